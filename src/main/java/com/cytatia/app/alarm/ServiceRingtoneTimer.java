/*
 * Plays a finished-countdown alert as a foreground service. onCreate marks the service running,
 * stops ServiceCountdown if its flag is set, then startCountdownRingtone requests transient audio
 * focus, plays one ringtone at a stored volume and starts a repeating vibration. The service stops
 * itself when playback completes or after two minutes, whichever comes first. onStartCommand puts
 * it in the foreground with one of three notifications that share one id, and onDestroy releases
 * the player, vibrator, saved volume and audio focus through releaseResources.
 */
package com.cytatia.app.alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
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

import androidx.core.app.NotificationCompat;

import app.shared.data.prefs.PreferenceStore;

import com.cytatia.app.alarm.clock.pro.R;

import java.io.IOException;

public class ServiceRingtoneTimer extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * True from onCreate until onDestroy, so it reflects whether an instance of this service is
     * alive.
     */
    public static boolean running;

    /**
     * Kept so releaseResources can cancel the repeating vibration; it stays null when the
     * vibration preference is off.
     */
    public Vibrator vibrator;
    // -1 means no volume was saved, so nothing is restored on release
    public int savedVolume = -1;
    /**
     * Bound to the main looper, so stopRunnable runs on the main thread regardless of which thread
     * posts it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a two-minute delay in startCountdownRingtone and removed in releaseResources, so
     * an already destroyed service is not asked to stop again.
     */
    public Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            ServiceRingtoneTimer.this.stopSelf();
        }
    };

    /**
     * Only assigned when the stored volume is above zero; it stays null otherwise and
     * releaseResources skips it.
     */
    public MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The store is initialised before any of its reads below and in startCountdownRingtone,
        // since onCreate may run before anything else in the process has done so.
        PreferenceStore.init(getApplicationContext());
        ServiceRingtoneTimer.running = true;
        // Shuts down the countdown service that led here, clearing its flag first so its state
        // reads as stopped right away.
        if (ServiceCountdown.isRunning) {
            ServiceCountdown.isRunning = false;
            this.stopService(new Intent(this, ServiceCountdown.class));

        }
        startCountdownRingtone();
    }

    public final void startCountdownRingtone() {
        // Focus is requested before the volume is read or playback starts, and it is requested as
        // transient gain so other audio can resume after release.
        requestAudioFocus(this);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Stays 0 when no AudioManager is available, which skips playback below; so whenever
        // volume is above 0, audioManager is known to be non-null in that block.
        int volume = 0;
        if (audioManager != null) {
            volume = PreferenceStore.getInt("volume_countdown", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }

        // 2 * 60 * 1000L is 120000 ms, a hard cap of two minutes for both sound and vibration.
        handler.postDelayed(stopRunnable, 2 * 60 * 1000L);

        if (volume > 0) {
            // The current music volume is captured before it is changed in onPrepared, so
            // releaseResources can put it back.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Covers a repeated call on the same instance: an existing player is stopped and reset
            // before it is replaced.
            if (player != null) {
                if (player.isPlaying()) player.stop();
                player.reset();
            }
            player = new MediaPlayer();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                player.setAudioAttributes(audioAttributes);
            } else {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            // Uses the stored ringtone URI, or a default android.resource URI built from this
            // package name and a fixed number when none is stored.
            String uri = PreferenceStore.getString("uri_ringtone_countdown", "android.resource://" + this.getPackageName() + "/2131755011");
            try {
                player.setDataSource(this, Uri.parse(uri));
                // Without looping, the completion listener fires once, and stopping the service
                // there also ends the vibration through onDestroy.
                player.setLooping(false);

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        ServiceRingtoneTimer.this.stopSelf();
                    }
                });

                final int targetVolume = volume;
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer preparedPlayer) {
                        // The volume is raised only once the source is ready, right before start,
                        // and the flag removes any queued sound or vibration from the volume
                        // change itself.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        preparedPlayer.start();
                    }
                });
                // prepareAsync returns at once, so the vibration below starts without waiting for
                // the media to load.
                player.prepareAsync();
            } catch (IOException e) {
                // ignore
            }
        }

        boolean vibrate = PreferenceStore.getBoolean("vibrator_countdown", true);
        if (vibrate) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // With delay 0, 600 ms on and 500 ms off, and repeat index 0, the cycle restarts every
            // 1100 ms until cancelled.
            long[] pattern = {0, 600, 500};
            if (vibrator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));

                } else {
                    vibrator.vibrate(pattern, 0);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each branch calls startForeground with id 5, so each start command replaces the one
        // notification instead of adding another.
        if (intent != null) {
            String extra = intent.getStringExtra("keyExtra");
            // The extra selects the low-importance notification on the shared channel, skipping
            // the overlay check below.
            if (extra != null && "no_show_notifi".equals(extra)) {
                showStopwatchNotification("00:00:00");
                return START_NOT_STICKY;
            }
        }
        // On Android Q and later with overlay permission, the low-importance "Timers" notification
        // is shown; otherwise the high-priority one with a full-screen intent is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Settings.canDrawOverlays(this)) {
            showTimersNotification("00:00:00");
        } else {
            showTimerNotification("00:00:00");
        }
        // Not sticky, so the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Uses request code 123 and a channel created on every call; recreating an existing channel
     * leaves its user-changed settings in place.
     */
    public final void showStopwatchNotification(String time) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notifiIntent = new Intent(this, BamGioActivity.class);
        notifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 123, notifiIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Timer and stopwatch");
        builder.setContentTitle(getString(R.string.timer));
        builder.setSmallIcon(R.drawable.ic_notification_countdowntimer);
        builder.setContentIntent(pendingIntent);
        builder.setContentText(time);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Sound and vibration are turned off on the channel because the service plays its own
            // ringtone and vibration.
            NotificationChannel notificationChannel = new NotificationChannel("Timer and stopwatch", "Timer and stopwatch", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("no sound");
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableVibration(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder.setChannelId("Timer and stopwatch");
        } else {
            // Before Android O there are no channels, so silence is set on the builder itself.
            builder.setVibrate(null);
            builder.setSound(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder.setColor(0xff272b3b);
        }

        this.startForeground(5, builder.build());
    }

    /**
     * The context must implement OnAudioFocusChangeListener or the casts throw ClassCastException;
     * this class passes itself.
     */
    public final void requestAudioFocus(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final AudioAttributes audioAttributes =
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();

            final AudioFocusRequest focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                            .setAudioAttributes(audioAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setWillPauseWhenDucked(true)
                            .setOnAudioFocusChangeListener((AudioManager.OnAudioFocusChangeListener) context)
                            .build();

            if (audioManager != null) {
                audioManager.requestAudioFocus(focusRequest);
            }

        } else {
            if (audioManager != null) {
                audioManager.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) context,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        }
    }

    /**
     * Shares request code 12367 with showTimersNotification; FLAG_CANCEL_CURRENT cancels any
     * earlier PendingIntent with that code before making the new one.
     */
    public final void showTimerNotification(String time) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notifiIntent = new Intent(this, BamGioActivity.class);
        notifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 12367, notifiIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                if (notificationManager.getNotificationChannel("Timer") == null) {
                    // Importance is high on Q and later, and low below Q, and it is set only when
                    // the channel is first created, since the check skips creation afterwards.
                    NotificationChannel notificationChannel = new NotificationChannel("Timer", "Timer", Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.setDescription("no sound");
                    notificationChannel.setSound(null, null);
                    notificationChannel.setShowBadge(false);
                    notificationChannel.enableVibration(false);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Timer");
        builder.setContentTitle(getString(R.string.timer));
        builder.setSmallIcon(R.drawable.ic_notification_countdowntimer);
        builder.setVibrate(null);
        builder.setSound(null);
        builder.setContentIntent(pendingIntent);
        builder.setContentText(time);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_ALARM);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // The full-screen intent, along with the alarm category and public visibility, lets the
        // activity appear over the lock screen instead of only as a banner.
        builder.setFullScreenIntent(pendingIntent, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setColor(0xff272b3b);
        this.startForeground(5, builder.build());
    }

    /**
     * Same as showTimerNotification but on a low-importance channel with no full-screen intent or
     * alarm category, so it only appears in the shade.
     */
    public final void showTimersNotification(String time) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notifiIntent = new Intent(this, BamGioActivity.class);
        notifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 12367, notifiIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                if (notificationManager.getNotificationChannel("Timers") == null) {
                    NotificationChannel notificationChannel = new NotificationChannel("Timers", "Timers", NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.setDescription("no sound");
                    notificationChannel.setSound(null, null);
                    notificationChannel.setShowBadge(false);
                    notificationChannel.enableVibration(false);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Timers");
        builder.setContentTitle(getString(R.string.timer));
        builder.setSmallIcon(R.drawable.ic_notification_countdowntimer);
        builder.setVibrate(null);
        builder.setSound(null);
        builder.setContentIntent(pendingIntent);
        builder.setContentText(time);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setColor(0xff272b3b);
        this.startForeground(5, builder.build());
    }

    /**
     * Called from onDestroy and safe to call after any partial start, since each resource is
     * checked before it is released.
     */
    public final void releaseResources() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (handler != null) {
            // Removing the pending stop keeps the delayed stopSelf from running after the service
            // is already gone.
            handler.removeCallbacks(stopRunnable);
        }
        if (player != null) {
            if (player.isPlaying()) player.stop();
            player.release();
            player = null;
        }

        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }

        // The volume is restored only if it was saved in startCountdownRingtone; with a stored
        // volume of 0 it stays -1 and the user's level is left alone.
        if (savedVolume >= 0 && audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

        // On O and later focus is abandoned through a request object built here with this service
        // as listener; older versions abandon by listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            AudioFocusRequest focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(audioAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setWillPauseWhenDucked(true)
                            .setOnAudioFocusChangeListener(this)
                            .build();

            if (audioManager != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } else {
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
            }
        }
    }

    /**
     * Focus changes are ignored, so playback continues through a loss of focus until the service
     * stops.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceRingtoneTimer.running = false;
        // Clears this stored flag every time the service is destroyed, whichever path stopped it.
        PreferenceStore.putBoolean("is_start_stopwatch", false);
        releaseResources();
    }
}
