/*
 * Abstract subclass of AlarmLabelUtils that adds no members and inherits everything.
 */
package unnamed;

public abstract class AbstractAlarmLabel extends AlarmLabelUtils {
}
