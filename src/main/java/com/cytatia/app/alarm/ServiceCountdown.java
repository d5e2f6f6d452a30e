/*
 * Runs a foreground countdown or stopwatch and shows it in an ongoing notification. Elapsed time
 * is rebuilt every second from a start timestamp and a carried-over total read from preferences.
 * onCreate enters the foreground and loads that state; onStartCommand either starts the one-second
 * timer or handles the play-ringtone and stop commands. Each timer tick moves to the main thread
 * to format the time, raise an alert in the last ten seconds and ring at zero. Ringing raises the
 * music volume, plays the chosen sound once with optional vibration, and stops the service when
 * playback completes or after two minutes. Up to Android 11, turning the screen off ends the
 * service, schedules an alarm-clock broadcast ten seconds before a countdown ends, and arms a
 * screen-on receiver that restarts the service.
 */
package com.cytatia.app.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

import com.cytatia.app.alarm.clock.pro.R;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AlarmRegistry;
import app.shared.data.prefs.PreferenceStore;

public class ServiceCountdown extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Non-null only while ticking; startTimer uses it as the guard against scheduling a second
     * task, and stopTimer clears it.
     */
    public Timer timer;
    public CountdownTask countdownTask;
    /**
     * Target length in ms for countdown mode; each tick computes remaining = countdownTime -
     * elapsedTime.
     */
    public long countdownTime;
    /**
     * A tick computes elapsed = now - startTime + accumulatedTime; e.g. now 100,000, start 40,000
     * and a carried 5,000 give 65,000 ms.
     */
    public long startTime;
    public long accumulatedTime;
    /**
     * Both are written on the main thread each tick; finishCountdown reads the last tick's
     * countdownRemaining rather than recomputing it.
     */
    public long elapsedTime;
    public long countdownRemaining;
    public boolean isCountdownMode;
    public Vibrator vibrator;
    public ScreenOffReceiver screenOffReceiver;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MediaPlayer mediaPlayer;
    /**
     * Music-stream volume captured before ringing; -1 means nothing to restore, so releaseAudio
     * leaves the volume alone.
     */
    public int savedVolume = -1;
    /**
     * Set in onDestroy and checked by the timer task (before and after its posted work) and by the
     * screen-off receiver, so late ticks and broadcasts do nothing after teardown.
     */
    public boolean stopped = false;

    /**
     * Static so other components can see whether an instance is alive; it is true from onCreate
     * until onDestroy or a stop command, and it gates both the near-end alert and the notification
     * updates.
     */
    public static boolean isRunning = false;

    //  NOTIFY
    public int notificationId = 120;
    /**
     * One-shot guard: the alert activity or full-screen notification is raised at most once per
     * service instance, even though the near-end branch runs on every tick of the last ten
     * seconds.
     */
    public boolean activityLaunched = false;

    // Tự stop sau 2 phút
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted for 120,000 ms when ringing starts, so the service stops itself after two minutes
     * even if playback never completes; releaseAudio removes it.
     */
    public final Runnable stopRunnable = this::stopSelf;
    /**
     * Keeps playRingtone to one run per instance, because both the zero tick and an
     * action_play_ringtone command can call it.
     */
    public boolean ringtoneStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is refused.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AlarmRegistry.getInstance().init(this);

        // service is running
        isRunning = true;

        // xác định loại đếm giờ (xuôi hay ngược)
        isCountdownMode = PreferenceStore.getInstance(this).getBoolean("b_dem_nguoc", false);

        // Must come early: a service launched through startForegroundService has to call
        // startForeground promptly, which the false argument does with a placeholder time.
        updateNotification(false, "00:00:00");


        // Init value
        countdownTime = PreferenceStore.getInstance(ServiceCountdown.this).getLong("time_countdown", 0);
        startTime = PreferenceStore.getInstance(ServiceCountdown.this).getLong("time_start_countdown" , 0);
        accumulatedTime = PreferenceStore.getInstance(ServiceCountdown.this).getLong("time_sawpbuff_countdown", 0);

        // The screen-off receiver is registered only up to Android 11; on newer versions turning
        // the screen off does not end the service.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            screenOffReceiver = new ScreenOffReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);

            // Not exported to other apps, but the system's screen-off broadcast still arrives;
            // onDestroy unregisters it.
            ContextCompat.registerReceiver(this, screenOffReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isRunning = false;
        // Set before stopTimer so that a tick already posted to the main thread returns without
        // touching the notification.
        stopped = true;


        stopTimer();

        // The vibration pattern repeats indefinitely once started, so it must be cancelled here.
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }

        // Also restores the saved volume and drops audio focus, not just the player.
        releaseAudio();


        // screenOffReceiver is null on Android 12+, where nothing was registered; unregister
        // errors are logged and ignored.
        try {
            if (screenOffReceiver != null) {
                unregisterReceiver(screenOffReceiver);
            }
            screenOffReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Commands arrive in the keyExtra string; a null intent or an unknown value falls through
        // to starting the timer.
        if (intent != null) {
            String command = intent.getStringExtra("keyExtra");
            if (command != null) {
                if (command.equals("action_play_ringtone")) {
                    playRingtone();
                    return START_NOT_STICKY;
                } else if (command.equals("stop")) {
                    // Clears the persisted flag so the screen-on receiver will not restart the
                    // service.
                    PreferenceStore.getInstance(this).putBoolean("is_start_stopwatch", false);
                    isRunning = false;
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
        }

        // Repeated start commands add no second timer, since startTimer returns while one exists.
        startTimer();
        // With NOT_STICKY, the system does not recreate the service by itself if the process is
        // killed.
        return START_NOT_STICKY;
    }

    public final void startTimer() {
        if (timer == null) {
            timer = new Timer();
            countdownTask = new CountdownTask();
            // The first tick runs immediately, then every 1000 ms at a fixed rate on the Timer's
            // own background thread.
            timer.scheduleAtFixedRate(countdownTask, 0, 1000);
        }
    }

    public final void stopTimer() {
        // Hủy bộ đếm giờ
        if (timer != null) {
            // cancel stops future runs, purge drops the cancelled task from the queue, and nulling
            // lets startTimer build a fresh timer later.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    public final PendingIntent createStopPendingIntent() {
        Intent stopIntent = new Intent(this, ServiceCountdown.class);
        stopIntent.putExtra("keyExtra", "stop");

        PendingIntent stopPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8+ this is a foreground-service intent, so tapping Cancel can start the
            // service from the background; the fixed request code 1234 with UPDATE_CURRENT makes
            // every notification share one stop intent.
            stopPendingIntent = PendingIntent.getForegroundService(this,
                    1234, stopIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            stopPendingIntent = PendingIntent.getService(this,
                    1234, stopIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return stopPendingIntent;
    }

    public final void showAlert(String time) {
        if (activityLaunched) return;
        activityLaunched = true;

        // From Android 10, starting an activity from the background needs the overlay permission;
        // without it, a full-screen notification is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // ANDROID 10+, chỉ mở activity nếu có quyền overlay
            if (!Settings.canDrawOverlays(this)) {
                // Không có quyền, hiện notification full-screen
                showFullScreenNotification(time);
                return;
            }
        }
        // ANDROID < 10, hoặc có quyền => mở activity bình thường
        Intent intent = new Intent(this, BamGioActivity.class);
        // NEW_TASK is required when starting an activity from a service; SINGLE_TOP and CLEAR_TOP
        // reuse an existing instance instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    /**
     *  chạy act full-screen trên màn hình khóa (Android 10+)
     */
    public final void showFullScreenNotification(String time) {
        // Changes the service-wide id, so every later updateNotification call posts under 130 and
        // replaces this notification's content.
        notificationId = 130;
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "Timer";

        Intent fullScreenIntent = new Intent(this, BamGioActivity.class);
        fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 12367,
                fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            // An existing channel is reused as is, because an app cannot change a channel's
            // importance after creating it.
            if (channel == null) {
                // High importance on Android 10+ lets the full-screen intent pop up; the channel
                // is kept silent because the ringtone is played separately.
                int importance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW;
                NotificationChannel newChannel = new NotificationChannel(channelId, channelId, importance);
                newChannel.setDescription("no sound");
                newChannel.setSound(null, null);
                newChannel.setShowBadge(false);
                newChannel.enableVibration(false);
                notificationManager.createNotificationChannel(newChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setContentTitle(getString(R.string.timer))
                .setSmallIcon(R.drawable.ic_notification_countdowntimer)
                .setVibrate(null)
                .setSound(null)
                .setContentIntent(fullScreenPendingIntent)
                .setContentText(time)
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_ALARM)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setFullScreenIntent(fullScreenPendingIntent, true);
        builder.setColor(0xFF272B3B);

        // Thêm nút cancel
        builder.addAction(R.drawable.ic_notification_alarm_cancel, getString(R.string.cancel),
                createStopPendingIntent());

        Notification notification = builder.build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Re-enters the foreground under the new id, passing the data-sync type on Android
            // 10+.
            startForeground(notificationId, notification,  ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(notificationId, notification);
        }
    }
    /**
     * Does no work on the Timer thread: it posts the calculation to the main looper, so fields,
     * notifications and activity launches are handled on the same thread as onDestroy.
     */
    public class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // Skips posting once destroyed; the check is repeated inside the posted block because
            // onDestroy may run between posting and execution.
            if (stopped) return;
            mainHandler.post(() -> {
                // Update elapsed time
                elapsedTime = System.currentTimeMillis() - startTime + accumulatedTime;
                String time = "";
                if (isCountdownMode) {
                    // Countdown mode
                    countdownRemaining = countdownTime - elapsedTime;
                    // Integer division truncates: 3,725,400 ms gives 1 h, 2 min and 5 s, shown as
                    // 01:02:05.
                    int hours = (int) (countdownRemaining / 1000 / 60 / 60);
                    int minutes = (int) (countdownRemaining / 1000 / 60 % 60);
                    int seconds = (int) (countdownRemaining / 1000) % 60;

                    time = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
                    // Nếu gần đến lúc hoạt động -> hiện đếm ngược full-screen
                    if (countdownRemaining < 10000 &&  isRunning) {
                        showAlert(time);
                    }

                    // Any remaining time at or below 200 ms, including a negative value after a
                    // late tick, rings and stops the timer; the display is forced to 00:00:00, so
                    // negative digits never show.
                    if (countdownRemaining <= 200) {
                        playRingtone();
                        stopTimer();
                        time = "00:00:00";
                    }

                } else {
                    // Stopwatch mode
                    int hours = (int) (elapsedTime / 1000 / 60 / 60);
                    int minutes = (int) (elapsedTime / 1000 / 60 % 60);
                    int seconds = (int) (elapsedTime / 1000) % 60;

                    time = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
                }

                if (stopped) return;

                // Ticks update through notify rather than startForeground, and are skipped after a
                // stop command.
                if (isRunning) {
                    updateNotification(true, time);
                }
            });
        }
    }

    public final void releaseAudio() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        timeoutHandler.removeCallbacks(stopRunnable);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Restores the level captured by playRingtone; while savedVolume is still -1 the user's
        // volume is untouched, and the flag suppresses feedback sound or vibration for the change.
        if (savedVolume >= 0 && audioManager != null)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        // Abandons audio focus on every call, whether or not focus was requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            AudioAttributes audioAttributes;
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            AudioFocusRequest audioFocusRequest;
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();

            if (audioManager != null) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
        }else {
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
            }
        }
    }

    public final void playRingtone() {
        if (ringtoneStarted) return;
        ringtoneStarted = true;

        // Cleared at once so that, after ringing, a screen-on event does not restart the service.
        PreferenceStore.getInstance(this).putBoolean("is_start_stopwatch", false);

        requestAudioFocus(this);

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            // The countdown volume falls back to the stream maximum; e.g. with a maximum of 15 and
            // no stored preference, the music stream is set to 15 and the old level is kept for
            // releaseAudio.
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int countdownVolume = PreferenceStore.getInstance(this).getInt("volume_countdown", maxVolume);
            // lưu volume trước đó
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, countdownVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }


       // chỉ Stop khi đang có báo chuông
        timeoutHandler.postDelayed(stopRunnable, 120000); // 2 phut

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.reset();
        }
        mediaPlayer = new MediaPlayer();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        mediaPlayer.setAudioAttributes(audioAttributes);

        // Uses the user-chosen sound if one is stored, otherwise a resource URI inside this
        // package.
        String uriStr = PreferenceStore.getInstance(this).getString("uri_ringtone_countdown",
                "android.resource://"
                        + this.getPackageName()
                        + "/2131755011");

        try {
            mediaPlayer.setDataSource(this, Uri.parse(uriStr));
            mediaPlayer.setLooping(false); // play once
            mediaPlayer.setOnCompletionListener(this::onRingtoneCompleted);
            // Preparation is asynchronous, so playback starts in the prepared callback; the end of
            // the single play stops the service, and its onDestroy releases the player.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            // prepareAsync to avoid blocking
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            // A bad URI is only logged; vibration and the two-minute stop still run.
            e.printStackTrace();
        }

        boolean vibratorCountdown = PreferenceStore.getInstance(this).getBoolean("vibrator_countdown", true);
        if (vibratorCountdown){
            vibrator = (Vibrator) ServiceCountdown.this.getSystemService(Context.VIBRATOR_SERVICE);
            // Start vibrating
            long[] pattern = {0, 600, 500};
            if (vibrator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Pattern {0, 600, 500} starts at once, vibrates 600 ms and pauses 500 ms;
                    // repeat index 0 loops it until onDestroy cancels it.
                    vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
                } else {
                    vibrator.vibrate(pattern, 0);
                }
            }
        }
    }

    /**
     * With looping off, the end of playback is the normal way the service finishes after ringing.
     */
    private void onRingtoneCompleted(MediaPlayer mp) {
        stopSelf();
    }

    /**
     * In this class it is called only from the screen-off receiver, which is registered only up to
     * Android 11.
     */
    public final void finishCountdown() {

        // Restart the service when the screen turns on again
        try {
            // Registered on the application context so it survives this service's destruction; it
            // unregisters itself on its first broadcast.
            OnOffSreenBroadcastReceiver onOffSreenBroadcastReceiver = new OnOffSreenBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            ContextCompat.registerReceiver(getApplicationContext(),
                    onOffSreenBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Start Stopwatch ở đây
        if (isCountdownMode) {
            // The alarm fires ten seconds early, the same threshold as the alert; e.g. 65,000 ms
            // remaining schedules it for 55,000 ms from now. Countdowns with ten seconds or less
            // left, and stopwatch mode, schedule nothing.
            if (countdownRemaining > 10000) {
                scheduleStartAlarm(countdownRemaining - 10000);
            }
        }

        // The service ends while the screen is off; because the start time stays in preferences, a
        // restarted instance continues the same count.
        stopSelf();
    }

    public final void scheduleStartAlarm(long delayMs) {

        // Request code 17 with UPDATE_CURRENT reuses one PendingIntent, so a new schedule replaces
        // the previous alarm instead of adding a second one.
        Intent intent = new Intent("com.cytatia.app.alarm.START_STOPWATCH");
        intent.setClass(this, StopWatchBroadcastReceiver.class);

        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 17, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Create an intent that would be launched if user presses the alarm in their
        // next alarm clock app.
        Intent showAlarm = new Intent(this, BamGioActivity.class);
        // The system shows this as the next alarm, and tapping it opens BamGioActivity.
        PendingIntent showIntent = PendingIntent.getActivity(this, 17, showAlarm,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // setAlarmClock takes wall-clock time, so the trigger is the current time plus the delay.
        long triggerTime = System.currentTimeMillis() + delayMs;
        AlarmManager.AlarmClockInfo alarmInfo = new AlarmManager.AlarmClockInfo(triggerTime, showIntent);

        // On Android 12+ without exact-alarm permission, nothing is scheduled and no error is
        // raised.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmMgr.canScheduleExactAlarms()) {
            alarmMgr.setAlarmClock(alarmInfo, alarmIntent);
        }
    }

    /**
     * Focus changes get no response; playback and vibration continue after focus is lost.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Precondition: context must implement OnAudioFocusChangeListener because it is cast to one
     * (the only call passes this service). Transient gain asks other players to pause while the
     * alarm sounds.
     */
    public final void requestAudioFocus(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            // Tạo AudioFocusRequest
            AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener((AudioManager.OnAudioFocusChangeListener) context)
                    .build();

            // Yêu cầu AudioFocus
            if (audioManager != null) {
                audioManager.requestAudioFocus(audioFocusRequest);
            }
        } else {
            if (audioManager != null) {
                audioManager.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) context, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        }
    }
    /**
     * With inForeground false it enters the foreground through startForeground (only onCreate does
     * this); with true it re-posts under the current notificationId on each tick.
     */
    public final void updateNotification(boolean inForeground, String time) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, BamGioActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 123,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // Both modes share one silent, low-importance channel, created on first use on Android 8+;
        // only the title and icon follow the mode.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Timer and stopwatch");
        if (isCountdownMode){
            builder.setContentTitle(getString(R.string.timer));
            builder.setSmallIcon(R.drawable.ic_notification_countdowntimer);
        }else{
            builder.setContentTitle(getString(R.string.stopwatch));
            builder.setSmallIcon(R.drawable.ic_notification_stopwatch);
        }
        builder.setContentIntent(pendingIntent)
                .setContentText(time);

        // Thêm nút cancel
        builder.addAction(R.drawable.ic_notification_alarm_cancel,
                getString(R.string.cancel), createStopPendingIntent());


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel("Timer and stopwatch");
            if (notificationChannel == null) {

                int channelImportance = NotificationManager.IMPORTANCE_LOW;

                notificationChannel = new NotificationChannel("Timer and stopwatch", "Timer and stopwatch", channelImportance);
                notificationChannel.setDescription("no sound");
                notificationChannel.setSound(null, null);
                notificationChannel.setShowBadge(false);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }else {
            // Before Android 8.0
            builder.setVibrate(null);
            builder.setSound(null);
            builder.setColor(0xFF272B3B);
        }
        Notification notification = builder.build();
        if (inForeground) {
            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // If the user has disabled notifications, tick updates are dropped silently.
                    if (!notificationManager.areNotificationsEnabled()) {
                        // User has disabled notifications in settings
                        return;
                    }
                }
                notificationManager.notify(notificationId, notification);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(notificationId, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(notificationId, notification);
            }

        }
    }


    public class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after onDestroy are ignored.
            if (stopped) return;

            if (intent != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                finishCountdown();
            }
        }
    }
}
