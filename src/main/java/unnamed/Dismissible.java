/*
 * Declares one callback, dismiss, for implementers to supply.
 */
package unnamed;

public interface Dismissible {
    void dismiss();
}
