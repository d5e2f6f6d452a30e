/*
 * Runs one of several small jobs, chosen by kind, using two untyped operands that each branch
 * casts to its own types. The only constructor shown stores a recorder and a throwable for kind
 * 10, so instances of the other kinds come from elsewhere. run switches on kind, does one job and
 * returns; any kind without its own case falls into the view-tagging branch. Kinds 3, 11 and 12
 * wrap another task or callable, so that work happens on whichever thread calls run, inside the
 * try, finally or priority setup that this class adds. Kind 15 signals a CountDownLatch so a
 * waiting thread knows the upload attempt has ended.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.graphics.Typeface;
import android.os.StrictMode;
import android.util.Log;
import androidx.fragment.app.FragmentActivity;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Library-internal kinds of TaskRunnable (serial executor step, androidx.activity back dispatcher,
 * Firebase components and Crashlytics, thread priority, futures, datatransport jobs, font
 * callback, view tagging). No app code reaches them; kept out of the build.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Picks the branch in run: 3, 6 through 12, 14, 15 and 16 have their own cases, and every
     * other value, including 0, 13 and negatives, reaches the default view-tagging branch.
     */
    public final int kind;
    /**
     * First operand, cast in run to the type that kind expects; a mismatch throws
     * ClassCastException only when run executes, not at construction.
     */
    public final Object first;
    /**
     * Second operand, cast the same unchecked way; for the default branch it must be a View array.
     */
    public final Object second;

    /**
     * Builds a kind 10 job that records the throwable as a non-fatal event through the recorder.
     */
    public TaskRunnable(ExceptionRecorder recorder, Throwable throwable) {
        kind = 10;
        this.first = recorder;
        this.second = throwable;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                {
                    SerialExecutor executor = (SerialExecutor) this.first;
                    Runnable task = (Runnable) this.second;
                    // finally starts the next queued task even when this one throws. Without it,
                    // the SerialExecutor would keep a finished task as active and stall.
                    try {
                        task.run();
                    } finally {
                        executor.scheduleNext();
                    }
                    return;
                }

            case 6:
                {
                    FragmentActivity activity = (FragmentActivity) this.first;
                    ActivityCallback callback = (ActivityCallback) this.second;
                    // The callback is not invoked here; it is wrapped together with the activity
                    // in a ContextReadyListener and handed on.
                    activity.g.a(new ContextReadyListener(callback, activity));
                    return;
                }

            case 7:
                {
                    OptionalProvider provider = (OptionalProvider) this.first;
                    ComponentProvider value = (ComponentProvider) this.second;
                    // Provide may happen only once. The handler is taken and cleared under the
                    // lock, then called outside it with the new value, so it runs exactly once.
                    if (provider.delegate == OptionalProvider.EMPTY) {
                        ProviderHandler handler;
                        synchronized (provider) {
                            handler = provider.handler;
                            provider.handler = null;
                            provider.delegate = value;
                        }
                        // The handler was read under the lock, but handle runs after the lock is
                        // released, so code inside it does not hold the provider's monitor.
                        handler.handle(value);
                    } else {
                        // A second provide reaches this branch because the first one replaced
                        // EMPTY in delegate.
                        Errors.illegalState("provide() can be called only once.");
                    }
                    return;
                }

            case 8:
                {
                    LazyProviderSet set = (LazyProviderSet) this.first;
                    ComponentProvider provider = (ComponentProvider) this.second;
                    synchronized (set) {
                        // Until values exists, providers queue in pending. After that they are
                        // resolved at once, still under the set's lock.
                        if (set.values == null) {
                            set.pending.add(provider);
                        } else {
                            // provider.get() runs while the set's monitor is held, so a slow get
                            // delays other threads adding to or reading the same set.
                            set.values.add(provider.get());
                        }
                    }
                    return;
                }

            case 9:
                ((com.google.firebase.crashlytics.internal.common.a) this.first).c((String) this.second, Boolean.FALSE);
                return;

            case 10:
                {
                    ExceptionRecorder recorder = (ExceptionRecorder) this.first;
                    Throwable throwable = (Throwable) this.second;
                    // The event carries no custom keys: an empty map goes into the metadata.
                    Map map = Collections.EMPTY_MAP;
                    com.google.firebase.crashlytics.internal.common.a controller = recorder.controller;
                    // The thread and time are taken before any check, so they record when this
                    // runnable ran, not when the throwable was created.
                    Thread thread = Thread.currentThread();
                    long currentTimeMillis = System.currentTimeMillis();
                    CrashListener crashListener = controller.n;
                    // Nothing is written while the crash listener is handling a crash. The
                    // timestamp is whole seconds: 12,345,678 ms gives 12,345.
                    if (crashListener == null || !crashListener.handling.get()) {
                        long timestampSeconds = currentTimeMillis / 1000L;
                        String sessionId = controller.e();
                        // With no open session, only a warning is logged and the event is dropped.
                        if (sessionId == null) {
                            Log.w("FirebaseCrashlytics",
                                    "Tried to write a non-fatal exception while no session was open.", null);
                        } else {
                            EventMetadata metadata = new EventMetadata(sessionId, timestampSeconds, map);
                            SessionReporter reporter = controller.m;
                            String message = "Persisting non-fatal event for session ".concat(sessionId);
                            if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                                Log.v("FirebaseCrashlytics", message, null);
                            }
                            // The throwable is persisted with the captured thread, the fixed type
                            // string "error" and the metadata built just above.
                            reporter.persistEvent(throwable, thread, "error", metadata, false);
                        }
                    }
                    return;
                }

            case 11:
                {
                    PriorityThreadFactory factory = (PriorityThreadFactory) this.first;
                    Runnable task = (Runnable) this.second;
                    // Priority and StrictMode policy apply to the pool thread that runs the task,
                    // before the task starts; the policy is set only when one is configured.
                    android.os.Process.setThreadPriority(factory.priority);
                    StrictMode.ThreadPolicy policy = factory.threadPolicy;
                    if (policy != null) {
                        StrictMode.setThreadPolicy(policy);
                    }
                    task.run();
                    return;
                }

            case 12:
                {
                    Callable callable = (Callable) this.first;
                    MultiTypeHolder holder = (MultiTypeHolder) this.second;
                    try {
                        // call runs on the thread executing this runnable, so the holder completes
                        // on that thread.
                        Object result = callable.call();
                        // The holder's value is the future that this result completes.
                        SettableResult future = (SettableResult) holder.value;
                        // A null result is replaced by NULL_VALUE, so null in the slot still means
                        // "not completed". The compare-and-set from null completes the future
                        // once, and a result that arrives after it is set is dropped.
                        Object value = result == null ? FutureState.NULL_VALUE : result;
                        if (FutureState.HELPER.compareAndSetValue(future, null, value)) {
                            FutureState.complete(future);
                        }
                    } catch (Exception e) {
                        // Any exception from call fails the holder instead of escaping the
                        // runnable.
                        holder.setException(e);
                    }
                    return;
                }

            case 14:
                {
                    JobService service = (JobInfoSchedulerService) this.first;
                    JobParameters parameters = (JobParameters) this.second;
                    // false tells the job scheduler that no reschedule is wanted.
                    service.jobFinished(parameters, false);
                    return;
                }

            case 15:
                {
                    UploadTask task = (UploadTask) this.first;
                    CountDownLatch latch = (CountDownLatch) this.second;
                    try {
                        WeatherOverlay overlay = task.overlay;
                        // withPriority(Priority.HIGHEST) gives the context for this upload; the
                        // overlay's host must be a SendContext or the cast throws, which the catch
                        // below absorbs.
                        SendContext sendContext = ((SendContext) overlay.host).withPriority(Priority.HIGHEST);
                        // The upload uses the uploader of the shared RuntimeRegistry instance, not
                        // one held by the task.
                        RuntimeRegistry.getInstance().uploader.upload(sendContext, 1);
                    } catch (Exception e) {
                        // Failures are ignored; the latch is released either way
                    }
                    // countDown sits after the try, so a thread awaiting the latch is released
                    // whether or not the upload threw an Exception; an Error is not caught and
                    // would skip it.
                    latch.countDown();
                    return;
                }

            case 16:
                ((ReviewTasks) this.first).applyTypeface((Typeface) this.second);
                return;

            default:
                {
                    ViewTagger tagger = (ViewTagger) this.first;
                    View[] views = (View[]) this.second;
                    // An id of -1 means that tag is not configured. Clearing runs after stamping,
                    // so if both ids match, the tag ends up null.
                    if (tagger.timestampTagId != -1) {
                        for (View view : views) {
                            // Each view gets its own nanoTime reading, so values differ slightly
                            // across the array and measure elapsed time, not wall-clock time.
                            view.setTag(tagger.timestampTagId, Long.valueOf(System.nanoTime()));
                        }
                    }
                    if (tagger.clearTagId != -1) {
                        // An empty array makes both loops do nothing; the views are left
                        // unchanged.
                        int length = views.length;
                        for (int index = 0; index < length; index++) {
                            views[index].setTag(tagger.clearTagId, null);
                        }
                    }
                    return;
                }
        }
    }
}
