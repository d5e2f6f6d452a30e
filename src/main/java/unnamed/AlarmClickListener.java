/*
 * Reacts to an alarm being chosen, receiving the chosen Alarm itself.
 */
package unnamed;

/**
 * A tap on an alarm row of AlarmView (HomeNavListener kind 4 opens it for editing).
 */
public interface AlarmClickListener {
    void onAlarmClick(Alarm alarm);
}
