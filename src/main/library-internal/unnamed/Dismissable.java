/*
 * Listener interface extending BaseListener with one dismiss callback taking no arguments.
 */
package unnamed;

public interface Dismissable extends BaseListener
{
    void dismiss();
}
