/*
 * Foreground service that plays, vibrates and shows an alarm, then snoozes or stops it. A key,
 * from the start intent's keyExtra or from the one-shot key_alarm_type_v1 preference, picks the
 * alarm index and whether it is a preview that skips the alarm screen; handleAlarmType turns a new
 * index into a CMD_START. Player and volume work runs as commands on a lazily created
 * HandlerThread in posting order, while the timeout, the mute wake-up and the notifications run on
 * the main thread. The timeout or a notification action ends in snoozeOrDismiss, which reschedules
 * or cancels through AlarmScheduler and AlarmNotifier, tells open alarm screens to finish and
 * stops the service. onDestroy then queues CMD_RELEASE to restore the volume and quit the thread.
 */
package com.cytatia.app.alarm;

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
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cytatia.app.alarm.clock.pro.R;

import util.ActivityStyler;
import unnamed.AlarmRegistry;
import alarm.app.common.util.AlarmNotifier;
import com.alarmclock.app.common.AlarmScheduler;
import app.shared.data.prefs.PreferenceStore;

/**
 * MusicPlayer reports back through the listener methods below; the ones that act do so by posting
 * commands to the handler thread rather than calling the player directly.
 */
public class AlarmServiceMusic extends Service implements MusicPlayer.MusicPlayerListener {

    public MusicPlayer player;
    public HandlerThread handlerThread;
    public AlarmHandler messageHandler;
    /**
     * Static, so a vibration started by one service instance can still be cancelled by
     * stopVibration in a later one.
     */
    public static Vibrator vibrator;
    /**
     * Static flag checked by the volume receiver and ensureAlarmShown; set by onCreate and
     * onStartCommand, cleared in onDestroy.
     */
    public static boolean alarmActive;
    /**
     * Set once the first index is handled, so each later index first sends the finish broadcast to
     * close the previous alarm's screen.
     */
    public boolean started;
    /**
     * Read from ascending_<index> in startAlarmSequence; onPlayerReady uses it to post a fade-in
     * and then clears it.
     */
    public boolean ascending;
    /**
     * Volatile because the main thread sets it (postCommand, onDestroy) while fadeInVolume polls
     * it on the handler thread.
     */
    public volatile boolean stopped = false;
    /**
     * True between a mute command and the 61 s wake-up in ensureAlarmShown.
     */
    public boolean muted;
    public int alarmType = 0;
    /**
     * Starts at -1, a value no p or s key maps to, so the first such key is never skipped as a
     * repeat in handleAlarmType.
     */
    public int alarmIndex = -1;
    public boolean previewMode = false;
    public boolean firstStart = true;
    /**
     * Set by either notification method once startForeground has run; onStartCommand skips its own
     * notification calls once it is set.
     */
    public boolean foregroundStarted = false;
    /** The user's alarm volume, put back when the alarm ends; -1 when there is none to put back. */
    public int savedVolume = -1;
    /**
     * Lets onDestroy unregister volumeReceiver only when startAlarmSequence registered it.
     */
    public boolean volumeReceiverRegistered;
    /**
     * Target alarm-stream level for the ringing alarm; at zero, startAlarmSequence does not start
     * playback.
     */
    public int alarmVolume;

    /**
     * Main-thread handler for the 61 s mute wake-up; removing alarmCheckTask cancels a pending
     * one.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Runnable alarmCheckTask = this::ensureAlarmShown;

    public final void startVibration() {
        try {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Waits 0 ms, vibrates 600 ms, pauses 500 ms; repeat index 0 loops the pattern until
            // stopVibration cancels it.
            long[] pattern = {0, 600, 500};

            if (vibrator != null) {
                // API 26 and up take a VibrationEffect; older versions use the long[] overload
                // with the same repeat index.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
                } else {
                    //noinspection deprecation
                    vibrator.vibrate(pattern, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Playback state changes are ignored.
     */
    @Override
    public void onPlaybackStateChanged(boolean isPlaying) {
    }

    @Override
    public void onStopRequested() {
        // Answers the player's stop request by posting CMD_PLAY, so playback is started again on
        // the handler thread.
        postCommand(CMD_PLAY);
    }

    @Override
    public void onPlayerReady() {
        // Both flags are cleared after the first ready callback, so CMD_FADE_IN is posted at most
        // once per service instance.
        if (ascending && firstStart) postCommand(CMD_FADE_IN);
        firstStart = false;
        ascending = false;
    }

    public final void stopVibration() {
        // Clears the static reference too, so a second call does nothing.
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * Runs on the main thread 61 s after a mute: clears muted, restarts playback unless the alarm
     * has ended, and outside preview brings the alarm back into view, as a high-importance
     * notification on API 29+ without overlay permission, or as the alarm activity otherwise.
     */
    public final void ensureAlarmShown() {
        muted = false;
        if (!alarmActive) return;
        postCommand(CMD_PLAY);
        if (previewMode) return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                && !Settings.canDrawOverlays(this)) {
            showNotification(true);
        } else {
            startAlarmActivity();
        }
    }

    // Keeps the alarm stream from being turned down below the chosen volume
    public final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!alarmActive) return;
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Only raises the level: if the user turns the alarm stream to 2 while alarmVolume is
            // 6, it is set back to 6; levels at or above 6 are left as they are.
            if (am != null && am.getStreamVolume(AudioManager.STREAM_ALARM) < alarmVolume) {
                am.setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        AlarmRegistry.getInstance().init(this);
        if (player == null) {
            player = new MusicPlayer(this, this);
        }
        alarmActive = true;
        String key = PreferenceStore.getInstance(this).getString("key_alarm_type_v1", "preview");
        // The key hands one preview over from MainStyleAlarm, so a later alarm must not read it.
        PreferenceStore.getInstance(this).putString("key_alarm_type_v1", "preview");
        // With the default "preview" key handleAlarmType returns at once, so nothing rings until a
        // start command delivers a p or s key.
        handleAlarmType(key);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        alarmActive = true;
        if (player == null) {
            player = new MusicPlayer(this, this);
        }

        // A null intent or missing extras leave keyExtra null, which is handled below from the
        // preference.
        Bundle extra = intent != null ? intent.getExtras() : null;
        String keyExtra = extra != null ? extra.getString("keyExtra") : null;

        if (keyExtra != null) {
            switch (keyExtra) {
                case "s0":
                case "startintent":
                    // Takes the index from rung_chuong (default 0) without starting anything;
                    // handleAlarmType ignores these keys, so only the foreground notification
                    // follows.
                    alarmIndex = PreferenceStore.getInstance(this).getInt("rung_chuong", 0);
                    break;
                case "stop_alarm":
                    // Resets the snooze count, closes alarm screens and stops the service;
                    // onDestroy then releases the rest.
                    PreferenceStore.getInstance(this).putInt("number_active_alarm", 0);
                    sendFinishBroadcast();
                    stopSelf();
                    break;
                case "startAlarm":
                    startAlarmActivity();
                    break;
                case "mute":
                    // A second mute restarts the 61 s wait instead of queuing another wake-up; the
                    // player is paused directly from the main thread.
                    if (muted) {
                        mainHandler.removeCallbacks(alarmCheckTask);
                    }
                    muted = true;
                    mainHandler.postDelayed(alarmCheckTask, 61000L);
                    player.pause();
                    break;
                case "setRepeat":
                    // The notification's snooze action puts 5 in key_repeat, and 5 is also the
                    // default; extra is non-null here because keyExtra was read from it.
                    int repeatMinutes = extra.getInt("key_repeat", 5);
                    snoozeOrDismiss(true, repeatMinutes);
                    break;
            }
        }

        // Only an intent without a key makes this read and reset the one-shot preference, in the
        // same way onCreate does.
        if (keyExtra == null) {
            keyExtra = PreferenceStore.getInstance(this).getString("key_alarm_type_v1", "preview");
            PreferenceStore.getInstance(this).putString("key_alarm_type_v1", "preview");
        }
        // Action keys such as "mute" or "stop_alarm" reach the default case of handleAlarmType and
        // change nothing there.
        handleAlarmType(keyExtra);

        // If neither this call nor an earlier one put the service in the foreground, exactly one
        // notification is shown: the alarm one outside preview, the preview one otherwise.
        if (!previewMode && !foregroundStarted) {
            showAlarmNotification();
        }

        if (!foregroundStarted) {
            showPreviewNotification();
        }

        // Asks the system to restart the service with the last intent if the process is killed
        // before it finishes.
        return START_REDELIVER_INTENT;
    }

    /**
     * Maps p1–p4 and s1–s4 to index 1–4, p meaning preview; any other key returns before any state
     * changes.
     */
    public final void handleAlarmType(String key) {
        int index = 4;
        switch (key) {
            case "p1":
                previewMode = true;
                // fall through
            case "s1":
                index = 1;
                break;
            case "p2":
                previewMode = true;
                // fall through
            case "s2":
                index = 2;
                break;
            case "p3":
                previewMode = true;
                // fall through
            case "s3":
                index = 3;
                break;
            case "p4":
                previewMode = true;
                // fall through
            case "s4":
                index = 4;
                break;
            default:
                return;
        }
        // Recomputed from the prefix, so an s key clears a preview flag left by an earlier p key;
        // e.g. "p2" gives index 2 in preview, then "s3" gives index 3 as a real alarm.
        previewMode = key.startsWith("p");

        // A key for the index already handled is ignored, so when onCreate and onStartCommand
        // deliver the same key the alarm starts only once.
        if (alarmIndex == index) return;
        alarmIndex = index;

        // The flag selects where the type is read: the per-index key in PreferenceStore that
        // MainStyleAlarm writes (also while the flag is unset), or the type_alarm entry of a
        // per-alarm preferences file.
        if (PreferenceStore.getInstance(this).getBoolean("is_backup_vs1", true)) {
            alarmType = PreferenceStore.getInstance(this).getInt("type_alarm_" + alarmIndex, 0);
        } else {
            alarmType = getSharedPreferences("dataalarm.set." + index, Context.MODE_PRIVATE).getInt("type_alarm", 0);
        }

        // From the second index on, screens of the previous alarm are told to finish before the
        // new one is shown.
        if (started) sendFinishBroadcast();
        started = true;

        if (!previewMode) {
            showAlarmNotification();
            // Before API 29, or with overlay permission, the activity is started directly;
            // otherwise the full-screen intent of the high-importance notification shown above has
            // to bring it up.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q
                    || Settings.canDrawOverlays(this)) {
                startAlarmActivity();
            }
        }
        // The rest of the start-up runs on the handler thread, queued behind any earlier command.
        postCommand(CMD_START);
    }

    /**
     * Runs on the handler thread for CMD_START: prepares the player for alarmIndex, sets the
     * alarm-stream volume, arms the timeout, then plays and vibrates according to the per-index
     * preferences.
     */
    public final void startAlarmSequence() {
        AlarmScheduler.restoreAlarms(getApplicationContext());
        ActivityStyler.applyStyle(this);
        player.prepare(this.alarmIndex);

        ascending = PreferenceStore.getInstance(this).getBoolean("ascending_" + alarmIndex, false);

        boolean systemVolume = PreferenceStore.getInstance(this).getBoolean("system_volume_" + alarmIndex, false);
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);

        // With the system volume option the current level becomes the target and savedVolume is
        // reset to -1, so releaseResources restores nothing.
        if (systemVolume) {
            if (audio != null) {
                alarmVolume = audio.getStreamVolume(AudioManager.STREAM_ALARM);
            }
            savedVolume = -1;
        } else {
            // Without a stored level the stream maximum is used, or 30 when there is no
            // AudioManager.
            alarmVolume = PreferenceStore.getInstance(this).getInt("volume_alarm_" + alarmIndex, getDefaultVolume(audio));
            if (audio != null) {
                try {
                    // The current level is saved first so that releaseResources can put it back
                    // when the alarm ends. An alarm that replaces a ringing one keeps the level
                    // saved before the first.
                    if (savedVolume < 0) savedVolume = audio.getStreamVolume(AudioManager.STREAM_ALARM);
                    audio.setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Type 0 rings for length_times_<index> minutes (default 5); other types ring for 20
        // minutes.
        int minutesLimit;
        if (alarmType == 0) {
            minutesLimit = PreferenceStore.getInstance(this).getInt("length_times_" + alarmIndex, 5);
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            // Registered only for non-zero alarm types. onDestroy unregisters it once registered,
            // whatever type a later alarm has.
            ContextCompat.registerReceiver(this, volumeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            volumeReceiverRegistered = true;
            // Minigame: cố định 20 phút
            minutesLimit = 20;
        }

        // Clears AlarmNotifier's notification for index 4 or while a snooze count is stored.
        if (alarmIndex == 4 || PreferenceStore.getInstance(this).getInt("number_active_alarm", 0) > 0) {
            AlarmNotifier.cancelNotification(getApplicationContext());
        }

        // Any earlier timeout is removed first, so a replacing alarm gets a fresh limit; e.g. 5
        // minutes posts snoozeAlarm after 300000 ms on the main thread.
        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler.postDelayed(timeoutTask, minutesLimit * 60L * 1000L);

        // At zero volume the player is prepared but not started; vibration below still follows its
        // own preference, which defaults to on.
        if (alarmVolume > 0) {
            player.play();
        }

        boolean enableVibration = PreferenceStore.getInstance(this).getBoolean("vibrater_" + alarmIndex, true);
        if (enableVibration) {
            startVibration();
        } else {
            stopVibration();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopped ends a running fade-in, and CMD_RELEASE is queued behind any pending command, so
        // the volume is restored and the thread quit after those commands have run.
        stopped = true;
        stopVibration();
        alarmActive = false;
        mainHandler.removeCallbacks(alarmCheckTask);
        timeoutHandler.removeCallbacks(timeoutTask);

        if (volumeReceiverRegistered) {
            try {
                // Guarded because unregistering a receiver that is not registered throws
                // IllegalArgumentException.
                unregisterReceiver(volumeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        postCommand(CMD_RELEASE);
        AlarmRegistry.getInstance().release();
    }

    public final void showAlarmNotification() {
        // Picks the high-importance notification on API 29+ when the app cannot draw overlays, so
        // its full-screen intent can show the alarm screen instead.
        boolean noOverlay = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                && !Settings.canDrawOverlays(this);
        showNotification(noOverlay);
    }

    public final void showNotification(boolean highImportance) {
        Intent intent = null;
        switch (alarmType) {
            case 0: // Bảo thức
                intent = new Intent(this, MainBaoThuc.class);
                break;
            case 1:
                intent = new Intent(this, MainLamToan.class);
                break;
            case 2:
                intent = new Intent(this, MainGame.class);
                break;
        }

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("keyExtra", "s" + alarmIndex);
        }

        // Request code 222 is shared with the preview notification; FLAG_UPDATE_CURRENT makes an
        // existing PendingIntent take these extras.
        PendingIntent openApp = PendingIntent.getActivity(this, 222, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId;
        String channelName;
        NotificationCompat.Builder builder;

        // Two channel ids, because the app cannot change a channel's importance once it exists;
        // the first is created high, the second low.
        if (highImportance) {
            channelId = "service_ringtone_alarm";
            channelName = "Service Ringtone Alarm";
        } else {
            channelId = "service_ringtone_alarms";
            channelName = "Service Ringtone Alarms";
        }

        builder = new NotificationCompat.Builder(this, channelId);
        builder.setContentTitle(getString(R.string.title_alarm_notifi))
               .setSmallIcon(R.drawable.icon_notification)
               .setContentText(getString(R.string.cham_de_tat_Alarm))
               .setContentIntent(openApp);

        // Only type 0 gets the snooze action (request 555, five minutes); every type gets the
        // cancel action (request 666).
        if (alarmType == 0) {
            PendingIntent snoozeAction = buildActionIntent(555, false);
            builder.addAction(R.drawable.ic_notification_alarm_sleep, getString(R.string.sleep), snoozeAction);
        }

        PendingIntent cancelAction = buildActionIntent(666, true);
        builder.addAction(R.drawable.ic_notification_alarm_cancel, getString(R.string.cancel), cancelAction);

        if (highImportance && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setFullScreenIntent(openApp, true);
            builder.setCategory(NotificationCompat.CATEGORY_ALARM);
            // The full content shows on the lock screen.
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Channels are created on first use only; sound and vibration are turned off on them,
            // leaving both to this service's player and vibrator.
            if (nm.getNotificationChannel(channelId) == null) {
                // High importance lets the full-screen intent appear.
                int importance = (highImportance && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                        ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW;
                NotificationChannel ch = new NotificationChannel(channelId, channelName, importance);
                ch.setSound(null, null);
                ch.setShowBadge(false);
                ch.enableVibration(false);
                nm.createNotificationChannel(ch);
            }
        } else {
            // Before API 26 the same silence is set on the builder.
            builder.setSound(null);
            builder.setVibrate(null);
        }

        Notification notification = builder.build();

        // Both notification methods use id 7234455, so each call replaces the notification shown
        // before; on API 29+ the media playback foreground type is given.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            startForeground(7234455, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(7234455, notification);
        }
        foregroundStarted = true;
    }

    /**
     * Shown when onStartCommand has not yet gone foreground; its content intent opens the screen
     * for alarmType with a p key, and it offers only the cancel action.
     */
    public final void showPreviewNotification() {
        Intent previewIntent = new Intent(this, alarmType == 1 ? MainLamToan.class : alarmType == 2 ? MainGame.class : MainBaoThuc.class);
        previewIntent.putExtra("keyExtra", "p" + alarmIndex);

        PendingIntent openApp = PendingIntent.getActivity(this, 222, previewIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "service_preview";
        String channelName = "Service Ringtone Preview";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setContentTitle(getString(R.string.title_alarm_notifi))
               .setSmallIcon(R.drawable.icon_notification)
               .setContentText("Preview Alarm Clock")
               .setContentIntent(openApp)
               .setColor(0xFF272B3B);

        PendingIntent cancelAction = buildActionIntent(666, true);
        builder.addAction(R.drawable.ic_notification_alarm_cancel, getString(R.string.cancel), cancelAction);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm.getNotificationChannel(channelId) == null) {
                // A low-importance silent channel of its own, apart from the alarm channels.
                NotificationChannel previewChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                previewChannel.setDescription("no sound");
                previewChannel.setSound(null, null);
                previewChannel.setShowBadge(false);
                previewChannel.enableVibration(false);
                nm.createNotificationChannel(previewChannel);
            }
        } else {
            builder.setSound(null);
            builder.setVibrate(null);
        }

        Notification notification = builder.build();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            startForeground(7234455, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(7234455, notification);
        }
        foregroundStarted = true;
    }

    /**
     * Builds an intent back to this service: stop_alarm for cancel, or setRepeat with five minutes
     * for snooze; the distinct request codes keep the two PendingIntents apart.
     */
    public final PendingIntent buildActionIntent(int requestCode, boolean stopAlarm) {
        Intent action = new Intent(this, AlarmServiceMusic.class);
        if (stopAlarm) {
            action.putExtra("keyExtra", "stop_alarm");
        } else {
            action.putExtra("key_repeat", 5);
            action.putExtra("keyExtra", "setRepeat");
        }

        // On API 26+ the service is started as a foreground service, which must then call
        // startForeground; onStartCommand does so when it is not yet in the foreground.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(this, requestCode, action,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return PendingIntent.getService(this, requestCode, action,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Commands for postCommand, run in posting order on the handler thread. */
    private static final int CMD_FADE_IN = 10;
    private static final int CMD_PLAY = 11;
    private static final int CMD_RELEASE = 12;
    private static final int CMD_START = 13;

    /**
     * Setting stopped first makes a running fadeInVolume return, so the new command does not wait
     * behind the whole fade; the thread is created on first use or after releaseResources has
     * cleared it.
     */
    public final void postCommand(int command) {
        stopped = true;
        if (handlerThread == null || messageHandler == null) {
            handlerThread = new HandlerThread("ServiceRingtone");
            handlerThread.start();
            messageHandler = new AlarmHandler(handlerThread.getLooper());
        }
        // arg1 carries the command; messages run one at a time in posting order.
        Message msg = messageHandler.obtainMessage();
        msg.arg1 = command;
        messageHandler.sendMessage(msg);
    }

    public final class AlarmHandler extends Handler {
        public AlarmHandler(Looper looper) { super(looper); }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 values other than the four commands are ignored.
            switch (msg.arg1) {
                case CMD_FADE_IN:
                    fadeInVolume();
                    break;
                case CMD_PLAY:
                    player.play();
                    break;
                case CMD_RELEASE:
                    releaseResources();
                    break;
                case CMD_START:
                    startAlarmSequence();
                    break;
            }
        }
    }

    public final void sendFinishBroadcast() {
        Intent finishIntent = new Intent("finish.Activity.Alarm");
        // setPackage limits the finish.Activity.Alarm broadcast to receivers in this package.
        finishIntent.setPackage(getPackageName());
        sendBroadcast(finishIntent);
    }

    /**
     * Main-thread timer that ends a ringing alarm after its limit by snoozing it.
     */
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public final Runnable timeoutTask = this::snoozeAlarm;

    private void snoozeAlarm() {
        // snooze_times_<index> (default 5) gives the minutes until the alarm rings again.
        int snoozeMinutes = PreferenceStore.getInstance(this).getInt("snooze_times_" + alarmIndex, 5);
        snoozeOrDismiss(false, snoozeMinutes);
    }

    /**
     * For type 0 the stored count grows by one per call: with number_active_alarm 4 and
     * number_repeat_<index> 5, count is 5, so a timeout (dismiss false) stops rescheduling and
     * stores 0, while the snooze action (dismiss true) reschedules after minutes and stores 5.
     * Other types only clear the notification; in every case alarm screens are told to finish and
     * the service stops.
     */
    public final void snoozeOrDismiss(boolean dismiss, int minutes) {
        if (alarmType == 0) {
            int newCount = 0;
            int count = PreferenceStore.getInstance(this).getInt("number_active_alarm", 0) + 1;

            if (!dismiss && count >= PreferenceStore.getInstance(this).getInt("number_repeat_" + alarmIndex, 5)) {
                AlarmNotifier.cancelNotification(this);
            } else {
                AlarmScheduler.scheduleAlarm(getApplicationContext(), alarmIndex, minutes);
                AlarmNotifier.showSnoozed(this, minutes);
                newCount = count;
            }
            PreferenceStore.getInstance(this).putInt("number_active_alarm", newCount);
        } else {
            AlarmNotifier.cancelNotification(this);
        }

        sendFinishBroadcast();
        stopSelf();
    }

    /**
     * The last command on the handler thread: pauses the player, puts back savedVolume and quits
     * the looper; quitSafely still runs messages already due.
     */
    public final void releaseResources() {
        player.pause();
        try {
            // savedVolume is -1 when the system volume was used or no alarm rang, so nothing is
            // restored in that case.
            if (savedVolume >= 0) {
                AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                if (am != null) {
                    am.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (handlerThread != null) {
                handlerThread.quitSafely();
                // After this, postCommand sees the null thread and creates a new one if another
                // command arrives.
                handlerThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only types 0, 1 and 2 have a screen; it receives the index as an s key, and other types
     * start nothing.
     */
    public final void startAlarmActivity() {
        Intent activity = null;
        switch (alarmType) {
            case 0: // Bảo thức
                activity = new Intent(this, MainBaoThuc.class);
                break;
            case 1:
                activity = new Intent(this, MainLamToan.class);
                break;
            case 2:
                activity = new Intent(this, MainGame.class);
                break;
        }

        if (activity != null) {
            activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.putExtra("keyExtra", "s" + alarmIndex);
            startActivity(activity);
        }
    }

    public final int getDefaultVolume(AudioManager audio) {
        if (audio != null) {
            return audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        }
        // Fallback when no AudioManager is available.
        return 30;
    }

    // Raises the volume step by step, waiting less after each step
    public final void fadeInVolume() {
        // Cleared here because postCommand set it when this fade was queued.
        stopped = false;
        float vol = 0f;
        // Steps of 0.05 until the sum reaches 1; each step waits 5000 − 4000 × vol ms, e.g. 4800
        // ms at 0.05, 3000 ms at 0.5 and 1200 ms at 0.95, about a minute in all.
        while (vol <= 1f && (vol += 0.05f) < 1f) {
            try {
                if (stopped) return;
                player.setVolume(vol);
                long endTime = System.currentTimeMillis() + (long) (5000f - 4000f * vol);
                // Busy-waits on the handler thread, checking stopped so a new command or onDestroy
                // ends the fade at the next check.
                while (System.currentTimeMillis() < endTime) {
                    if (stopped) return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when the fade was not stopped.
        player.setVolume(1f);
    }
}
