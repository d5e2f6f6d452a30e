/*
 * A Callable that puts a fatal flag of 1 and the stored timestamp into a Bundle, hands it to the
 * reporter's k field through a, and returns null.
 */
package unnamed;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class FatalEventTask implements Callable {
    public final com.google.firebase.crashlytics.internal.common.a reporter;
    /**
     * Passed through unchanged under the Bundle key timestamp.
     */
    public final long timestamp;

    public FatalEventTask(com.google.firebase.crashlytics.internal.common.a reporter, long timestamp) {
        this.reporter = reporter;
        this.timestamp = timestamp;
    }

    @Override
    public final Object call() {
        Bundle bundle = new Bundle();
        bundle.putInt("fatal", 1);
        bundle.putLong("timestamp", this.timestamp);
        com.google.firebase.crashlytics.internal.common.a target = this.reporter;
        target.k.a(bundle);
        return null;
    }
}
