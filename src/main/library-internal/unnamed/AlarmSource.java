/*
 * Adds nothing to BaseProvider.
 */
package unnamed;

public interface AlarmSource extends BaseProvider {}
