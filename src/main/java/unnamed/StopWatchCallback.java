/*
 * Receives each tick's time from StopWatchCounter, plus its start, pause, reset and countdown-end
 * events.
 */
package unnamed;

/**
 * Told by StopWatchCounter as the stopwatch or countdown ticks and changes state.
 */
public interface StopWatchCallback {
    void onTick(long elapsed);

    void onFinish();

    void onStart();

    void onPause();

    void onReset();
}
