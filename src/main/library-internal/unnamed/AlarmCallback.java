/*
 * Adds nothing to BaseListener.
 */
package unnamed;

public interface AlarmCallback extends BaseListener {}
