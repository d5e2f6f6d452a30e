/*
 * Calling getClass on target makes call throw a NullPointerException when target is null.
 */
package unnamed;

public final class CallbackNullChecker implements ActionCallback {
    public final Subject target;

    public CallbackNullChecker(Subject target) {
        this.target = target;
    }

    @Override
    public final void call() {
        this.target.getClass();
    }
}
