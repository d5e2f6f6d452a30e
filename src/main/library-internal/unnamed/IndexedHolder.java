/*
 * Passes an int value to IntBaseHolder without adding any state.
 */
package unnamed;

public final class IndexedHolder extends IntBaseHolder {
    public IndexedHolder(int value) {
        super(value);
    }
}
