/*
 * Callback that turns a Task into an arbitrary result object.
 */
package unnamed;

public interface ValueMapper {
    Object map(Task task);
}
