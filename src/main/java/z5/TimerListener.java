/*
 * Two separate calls, so a mode change and a new countdown length arrive independently.
 */
package z5;

/**
 * Told by CountdownDialog when the stopwatch/countdown mode or the countdown time is set.
 */
public interface TimerListener {
    void onTimerModeChanged(boolean isCountdown);

    void onCountdownTimeChanged(long millis);
}
