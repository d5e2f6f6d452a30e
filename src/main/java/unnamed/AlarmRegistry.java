/*
 * Serves two unrelated roles, depending on how it was built. The shared INSTANCE (kind 0, no
 * owner) holds at most one partial wake lock: init creates it and release drops it. Both methods
 * are synchronized, so the receiver and service threads see the same lock. Instances built with a
 * RingtoneSongListActivity as owner act as its search listener and reload songs on a background
 * thread.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;

import androidx.appcompat.widget.SearchView;

import com.cytatia.app.alarm.activity.RingtoneSongListActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the CPU awake from the moment an alarm fires until the service that rings it ends, as the
 * receiver hands over to that service. The lock times out after 10 minutes if nothing releases it,
 * for example when a missed alarm starts no service. Kind 5 is RingtoneSongListActivity's search
 * box instead: each change of the query reloads the songs whose title holds it.
 */
public final class AlarmRegistry implements SearchView.OnQueryTextListener {
    private static final AlarmRegistry INSTANCE = new AlarmRegistry(0, null);
    private PowerManager.WakeLock wakeLock;
    public final int kind;
    public final Object owner;

    public AlarmRegistry(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // A fresh pool is made for each change. shutdown lets the queued SongLoader finish and
        // then frees its thread, so the main thread never waits on the load.
        ExecutorService executor = Executors.newCachedThreadPool();
        executor.execute(new SongLoader((RingtoneSongListActivity) owner, false, query));
        executor.shutdown();
        return true;
    }

    public static AlarmRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // A second init while a lock exists keeps the first lock and its timeout instead of
        // acquiring again.
        if (wakeLock == null) {
            PowerManager powerManager =
                    (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alarm:ring");
            // 10 * 60 * 1000 = 600000 ms, so the lock frees itself after ten minutes even if
            // release is never called.
            wakeLock.acquire(10 * 60 * 1000L);
        }
    }

    public synchronized void release() {
        if (wakeLock != null) {
            // The timeout may already have released the lock, and releasing a lock that is not
            // held throws, hence the isHeld check.
            if (wakeLock.isHeld()) wakeLock.release();
            // Clearing the field lets the next init create and acquire a new lock.
            wakeLock = null;
        }
    }
}
