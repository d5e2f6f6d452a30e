package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.cytatia.app.alarm.activity.FullScreenActivity;
import com.cytatia.app.alarm.activity.RingtoneActivity;
import com.cytatia.app.alarm.activity.RingtoneSongListActivity;
import com.cytatia.app.alarm.activity.SettingActivity;
import com.cytatia.app.alarm.activity.StopWatchActivity;
import com.cytatia.app.alarm.view.AlarmListView;
import com.cytatia.app.alarm.view.AlarmView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * One Runnable for many small jobs. kind selects the branch, and first and second are cast to
 * whatever that branch expects, so a mismatched pair fails with ClassCastException when it runs.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public TaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Builds a kind 10 job that records the throwable as a non-fatal event through the recorder.
     */
    public TaskRunnable(ExceptionRecorder recorder, Throwable throwable) {
        kind = 10;
        Map map = Collections.EMPTY_MAP;
        this.first = recorder;
        this.second = throwable;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // 8 is View.GONE and 0 is View.VISIBLE, as used by the visibility calls below.
        int gone = 8;
        int index = 0;
        switch (kind) {
            case 0:
                {
                    AlarmListView listView = (AlarmListView) this.first;
                    ArrayList alarms = (ArrayList) this.second;
                    AlarmListAdapter adapter = listView.adapter;
                    adapter.items = alarms;
                    adapter.refresh();
                    AlarmListCallback listener = listView.listener;
                    // The empty view is touched only when a listener is set; it shows only while
                    // the adapter has no items.
                    if (listener != null) {
                        ArrayList items = listView.adapter.items;
                        ((AlarmListListener) listener).home.emptyView.setVisibility(items.isEmpty() ? 0 : gone);
                    }
                    return;
                }
            case 1:
                {
                    View view = (AlarmView) this.first;
                    Alarm alarm = (Alarm) this.second;
                    int state = AlarmView.INITIAL_STATE;
                    // Reads every alarm and closes the database. The result is then posted to the
                    // main looper as kind 2, so the view is updated on the UI thread.
                    AlarmDatabase database = AlarmDatabase.getInstance(view.getContext());
                    ArrayList list = database.getAllAlarms();
                    if (alarm != null) {
                        // Move the given alarm to the top, replacing its stored copy
                        long id = alarm.id;
                        // Only the first stored copy with the same id is removed. If none matches,
                        // the alarm is still put on top, so the list grows by one.
                        for (int i = 0; i < list.size(); i++) {
                            if (id == ((Alarm) list.get(i)).id) {
                                list.remove(i);
                                break;
                            }
                        }
                        list.add(0, alarm);
                    }
                    database.close();
                    new Handler(Looper.getMainLooper()).post(new TaskRunnable(2, view, list));
                    return;
                }
            case 2:
                AlarmView.showAlarms((AlarmView) this.first, (ArrayList) this.second);
                return;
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
            case 4:
                {
                    AlarmItemListener itemListener = (AlarmItemListener) this.first;
                    View view = (View) this.second;
                    if (view != null) {
                        // The background is applied through kind 5 on the main thread. A null view
                        // or a null drawable leaves the background unchanged.
                        BitmapDrawable drawable = AlarmItemListener.loadBackground((FullScreenActivity) itemListener.owner);
                        if (drawable != null) {
                            new Handler(Looper.getMainLooper()).post(new TaskRunnable(5, view, drawable));
                        }
                    }
                    return;
                }
            case 5:
                ((View) this.first).setBackground((BitmapDrawable) this.second);
                return;
            case 6:
                {
                    FragmentActivity activity = (FragmentActivity) this.first;
                    ActivityCallback callback = (ActivityCallback) this.second;
                    int state = ComponentActivity.A;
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
                        handler.handle(value);
                    } else {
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
                    Map map = Collections.EMPTY_MAP;
                    com.google.firebase.crashlytics.internal.common.a controller = recorder.controller;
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
                            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                                Log.v("FirebaseCrashlytics", message, null);
                            }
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
                        Object result = callable.call();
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
            case 13:
                {
                    AlarmRepository repository = (AlarmRepository) this.first;
                    Alarm alarm = (Alarm) this.second;
                    // The database is opened just for this completion and closed right after.
                    AlarmDatabase database = AlarmDatabase.getInstance(repository.context);
                    repository.completeAlarm(database, alarm);
                    database.close();
                    return;
                }
            case 14:
                {
                    JobService service = (JobInfoSchedulerService) this.first;
                    JobParameters parameters = (JobParameters) this.second;
                    int state = JobInfoSchedulerService.g;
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
                        Priority priority = Priority.HIGHEST;
                        // The upload is sent with the highest priority.
                        SendContext sendContext = ((SendContext) overlay.host).withPriority(priority);
                        RuntimeRegistry.getInstance().uploader.upload(sendContext, 1);
                    } catch (Exception e) {
                        // Failures are ignored; the latch is released either way
                    }
                    latch.countDown();
                    return;
                }
            case 16:
                ((ReviewTasks) this.first).applyTypeface((Typeface) this.second);
                return;
            case 17:
                {
                    RingtoneActivity activity = (RingtoneActivity) this.first;
                    ArrayList ringtones = (ArrayList) this.second;
                    RingtoneAdapter adapter = activity.adapter;
                    adapter.ringtones = ringtones;
                    adapter.selectedUris.clear();
                    // After the reset exactly one URI is selected. An empty ringtone selects the
                    // placeholder "no" URI.
                    Uri uri = Uri.parse(TextUtils.isEmpty(activity.alarmData.ringtoneUri) ? "no" : activity.alarmData.ringtoneUri);
                    activity.adapter.selectedUris.add(uri);
                    activity.adapter.refresh();
                    activity.progressBar.setVisibility(8);
                    return;
                }
            case 18:
                {
                    RingtoneSongListActivity activity = (RingtoneSongListActivity) this.first;
                    ArrayList songs = (ArrayList) this.second;
                    RingtoneAdapter adapter = activity.adapter;
                    adapter.ringtones = songs;
                    adapter.refresh();
                    activity.progressBar.setVisibility(8);
                    activity.updateCount();
                    // The no-alarm icon shows only when the song list is empty.
                    boolean empty = songs.isEmpty();
                    View view = activity.noAlarmIcon;
                    if (empty) {
                        view.setVisibility(0);
                    } else {
                        view.setVisibility(8);
                    }
                    return;
                }
            case 19:
                ((MultiTypeHolder2) this.first).scheduleAlarm((Alarm) this.second, true);
                return;
            case 20:
                {
                    SettingActivity activity = (SettingActivity) this.first;
                    String city = (String) this.second;
                    int state = SettingActivity.DEFAULT_STATE;
                    // The city is stored before the two updates, which read it from settings.
                    MultiTypeHolder2.getInstance(activity).putString("city", city);
                    activity.updateCityText();
                    activity.updateDeleteLocationVisibility();
                    return;
                }
            case 21:
                {
                    StopWatchActivity activity = (StopWatchActivity) this.first;
                    Alarm alarm = (Alarm) this.second;
                    int state = StopWatchActivity.DEFAULT_STATE;
                    String reminder = alarm.reminder;
                    // A reminder shows only when it is non-empty, and then it takes the place of
                    // the lap view.
                    if (!TextUtils.isEmpty(reminder)) {
                        activity.reminderShown = true;
                        activity.contentReminder.setVisibility(0);
                        activity.textReminder.setText(reminder);
                        activity.lapView.setVisibility(8);
                    }
                    return;
                }
            default:
                {
                    ViewTagger tagger = (ViewTagger) this.first;
                    View[] views = (View[]) this.second;
                    // An id of -1 means that tag is not configured. Clearing runs after stamping,
                    // so if both ids match, the tag ends up null.
                    if (tagger.timestampTagId != -1) {
                        for (View view : views) {
                            view.setTag(tagger.timestampTagId, Long.valueOf(System.nanoTime()));
                        }
                    }
                    if (tagger.clearTagId != -1) {
                        int length = views.length;
                        for (; index < length; index++) {
                            views[index].setTag(tagger.clearTagId, null);
                        }
                    }
                    return;
                }
        }
    }
}
