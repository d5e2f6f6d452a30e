/*
 * Keeps one clock as three stored values and works out its time from them on every read, so the
 * count stays correct even while no ticks run. startCounting begins the clock, tick reports the
 * time and may end a countdown, and reset zeroes it. Every change is written by saveState before
 * the callbacks run, so a counter built later reads the same state.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The stopwatch or countdown clock behind StopWatchService. While running it ticks every interval
 * on the main thread through DispatchRunnable kind 21 and reports the time to its callback. Its
 * state lives in the "dataalarm" preferences, so every counter built from it agrees: the mode,
 * the wall time of the last start (0 while stopped) and the time counted before it, which for a
 * countdown is the time left ("timer_millis_part_v2", reset by AlarmActionRunnable when the
 * countdown is edited).
 */
public final class StopWatchCounter {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DispatchRunnable tickRunnable = new DispatchRunnable(21, this);
    public StopWatchCallback callback;
    public long interval = 1000L;
    public boolean countDown;
    public boolean running;
    public boolean paused;
    /**
     * While true, startTicking posts nothing.
     */
    public boolean released;
    /**
     * Wall-clock milliseconds of the last start, or 0 when stopped. The constructor treats any
     * positive value as running.
     */
    public long startTime;
    public long pausedTime;

    public StopWatchCounter(Context context) {
        this.context = context;
        SharedPreferences prefs = (SharedPreferences) MultiTypeHolder2.getInstance(context).secondary;
        countDown = prefs.getBoolean("timer_count_down_v2", false);
        startTime = prefs.getLong("timer_start_time_v2", 0L);
        pausedTime = prefs.getLong("timer_millis_part_v2", 0L);
        running = startTime > 0L;
    }

    /** Time counted so far, or for a countdown the time left (never below 0). */
    public long currentElapsed() {
        // A countdown with pausedTime 60000 started 15000 ms ago gives max(0, 60000 - 15000) =
        // 45000, while a stopwatch with the same values gives 75000. When stopped (startTime 0),
        // the banked value is returned unchanged.
        long sinceStart = startTime > 0L ? System.currentTimeMillis() - startTime : 0L;
        return countDown ? Math.max(0L, pausedTime - sinceStart) : pausedTime + sinceStart;
    }

    public void startCounting() {
        // A startTime already set is kept, so calling this while running does not restart the
        // count.
        if (startTime == 0L) startTime = System.currentTimeMillis();
        running = true;
        paused = false;
        saveState();
        notifyStateChanged();
        startTicking();
    }

    public void startTicking() {
        // Removing first means repeated calls leave at most one tick queued.
        handler.removeCallbacks(tickRunnable);
        if (running && !released) handler.post(tickRunnable);
    }

    public void stopTicking() {
        handler.removeCallbacks(tickRunnable);
        running = false;
    }

    /** One tick: reports the time; a countdown that reached 0 stops and reports the finish. */
    public void tick() {
        long elapsed = currentElapsed();
        if (callback != null) callback.onTick(elapsed);
        // Because currentElapsed clamps at 0, a countdown finishes on the first tick at or past
        // its end, and onTick has already reported 0 just before onFinish.
        if (countDown && elapsed <= 0L) {
            stopTicking();
            startTime = 0L;
            pausedTime = 0L;
            saveState();
            if (callback != null) callback.onFinish();
        }
    }

    /** Back to zero and stopped, for the stopwatch's Reset and the countdown's Cancel. */
    public void reset() {
        // Both stored values are cleared, so the next startCounting begins from 0 with a fresh
        // startTime.
        stopTicking();
        startTime = 0L;
        pausedTime = 0L;
        saveState();
        if (callback != null) callback.onReset();
    }

    /**
     * apply writes the preferences in the background; this counter's fields already hold the new
     * values.
     */
    public void saveState() {
        ((SharedPreferences) MultiTypeHolder2.getInstance(context).secondary).edit()
                .putBoolean("timer_count_down_v2", countDown)
                .putLong("timer_start_time_v2", startTime)
                .putLong("timer_millis_part_v2", pausedTime)
                .apply();
    }

    /**
     * Chooses onStart or onPause from running alone.
     */
    public void notifyStateChanged() {
        if (callback == null) return;
        if (running) {
            callback.onStart();
        } else {
            callback.onPause();
        }
    }
}
