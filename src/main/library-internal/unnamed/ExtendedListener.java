/*
 * Adds no members of its own, so implementers need only StateListener's methods.
 */
package unnamed;

public interface ExtendedListener extends StateListener {}
