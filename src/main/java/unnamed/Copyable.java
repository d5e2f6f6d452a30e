/*
 * Declares a single method that returns another Copyable as a copy of the object.
 */
package unnamed;

public interface Copyable {
    Copyable copy();
}
