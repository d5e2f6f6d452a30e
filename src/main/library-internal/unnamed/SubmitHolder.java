/*
 * Forwards its HolderSource to HolderBase and holds a shared TypedAction of code 22.
 */
package unnamed;

public final class SubmitHolder extends HolderBase {

    public SubmitHolder(HolderSource diffCallback) {
        super(diffCallback);
    }

    public static final TypedAction DEFAULT_INSTANCE = new TypedAction(22);
}
