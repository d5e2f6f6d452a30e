/*
 * Declares an empty annotation type with no members and default retention.
 */
package unnamed;

public @interface AlarmMarker {}
