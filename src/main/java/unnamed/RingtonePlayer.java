/*
 * Plays alarm sounds through one MediaPlayer using the alarm audio usage: a single URI, a shuffled
 * list, or a fixed package resource URI when those fail. Each play path requests audio focus,
 * rebuilds the player, and calls setSourceAndPrepare. Playback itself starts in onPrepared.
 * onCompletion and onError return to playList, which walks the list by nextUri's cursor and falls
 * back once playlistIndex reaches the list size. fadeToVolume records the alarm stream volume, and
 * stopAndReleaseFocus restores it, cancels pending handler tasks and abandons focus.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Toast;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public final class RingtonePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, AudioManager.OnAudioFocusChangeListener {
    public final Context context;
    public final AlarmStateListener callback;
    public final Handler mainHandler;
    public final AudioAttributes audioAttributes;

    public FocusChangeHandler audioFocusListener;
    /**
     * Set by requestFocus. onPrepared starts playback only while this is true, and pauses
     * otherwise.
     */
    public boolean focusRequested = false;
    /**
     * The alarm stream volume captured by fadeToVolume. The value -1 means nothing was captured,
     * so stopAndReleaseFocus restores nothing.
     */
    public int savedVolume = -1;

    public MediaPlayer mediaPlayer;
    /**
     * True from onPrepared until the next release, completion or error. pause, resume and
     * setPlayerVolume do nothing while it is false.
     */
    public boolean prepared;
    /**
     * Holds Uri entries. playShuffled stores the caller's list itself and shuffles it in place.
     */
    public ArrayList playlist;
    /**
     * Advanced on each failed entry. Once it reaches the list size, playList switches to the fixed
     * resource URI.
     */
    public int playlistIndex = 0;
    public ResetRunnable fadeInTask;
    public ResetRunnable stopTask;
    public Uri currentUri;
    public float targetVolume;
    public float currentVolume = 1f;
    /**
     * The next list position that nextUri reads.
     */
    public int cursor = 0;

    /**
     * While true, every caught exception is sent to CrashLogger.
     */
    public boolean logErrors = true;
    public boolean released = false;

    public RingtonePlayer(Context context, AlarmStateListener callback) {
        this.context = context;
        this.callback = callback;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
    }

    /**
     * Releases any previous player first, so only one exists at a time. It then builds a new one
     * with this object as the error, completion and prepared listener, and with a partial wake
     * lock held during playback.
     */
    public void createPlayer(boolean loop) {
        releasePlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(loop);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioAttributes(audioAttributes);
        } catch (Exception e) {
            if (logErrors) CrashLogger.getInstance().recordException(e);
        }
    }

    /**
     * With a non-empty list, it stores the entry at cursor in currentUri and advances the cursor,
     * wrapping to 0 when out of range. For example, with size 3 and cursor 3 it returns entry 0
     * and the cursor becomes 1. Without a list it returns currentUri unchanged, so single-URI
     * callers get back the URI they stored.
     */
    public Uri nextUri() {
        if (playlist != null && !playlist.isEmpty()) {
            if (cursor < 0 || cursor >= playlist.size()) cursor = 0;
            currentUri = (Uri) playlist.get(cursor);
            cursor++;
        }
        return currentUri;
    }

    // bắt đầu
    public void playList() {
        // With no list, or with failures already counted for every entry, it plays the fixed
        // package resource URI in a looping player instead.
        if (playlist == null || playlist.isEmpty() || playlistIndex >= playlist.size()) {
            createPlayer(true);
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131755008");
            setSourceAndPrepare(uri);
            return;
        }
        boolean ok = false;
        // The existing player is reset to idle so a new data source can be set. If there is no
        // player, or reset throws, the entry counts as failed.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                ok = true;
            }
        } catch (Exception e) {
            if (logErrors) CrashLogger.getInstance().recordException(e);
        }
        // Each failure advances playlistIndex and recurses. After as many failures as there are
        // entries, the first branch ends the recursion.
        if (!ok || !setSourceAndPrepare(nextUri())) {
            playlistIndex++;
            playList();
        }
    }

    // dừng
    public void pause() {
        try {
            if (prepared && mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            if (logErrors) CrashLogger.getInstance().recordException(e);
        }
        // The callback is told playback stopped even when nothing was playing.
        if (callback != null) callback.onPlaybackChanged(false);
    }

    public void resume() {
        try {
            if (prepared && mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            if (logErrors) CrashLogger.getInstance().recordException(e);
        }
        if (callback != null) callback.onPlaybackChanged(true);
    }

    public void toggle(Uri uri, boolean allowFallback) {
        requestFocus();
        // A second call with the current URI stops playback, clears the URI and frees the player
        // instead of restarting it.
        if (Objects.equals(currentUri, uri)) {
            currentUri = null;
            pause();
            releasePlayer();
            return;
        }
        currentUri = uri;
        createPlayer(true);
        // When the source can't be set, allowFallback decides between playing the fixed resource
        // URI and showing a short toast.
        if (!setSourceAndPrepare(nextUri())) {
            if (allowFallback) {
                createPlayer(true);
                Uri def = Uri.parse("android.resource://" + context.getPackageName() + "/2131755008");
                setSourceAndPrepare(def);
            } else {
                Toast.makeText(context, context.getString(R.string.this_ringtone_cannot), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void playUri(Uri uri) {
        requestFocus();
        currentUri = uri;
        createPlayer(true);
        // A failure goes through playList, which uses a stored list if there is one, and otherwise
        // the fixed resource URI.
        if (!setSourceAndPrepare(nextUri())) {
            playlistIndex++;
            playList();
        }
    }

    public void playShuffled(ArrayList uris) {
        requestFocus();
        playlist = uris;
        Collections.shuffle(playlist);
        // Only a one-entry list loops. Longer lists end at each track, so onCompletion can move on
        // to the next entry.
        boolean loop = playlist.size() == 1;
        createPlayer(loop);
        if (!setSourceAndPrepare(nextUri())) {
            playlistIndex++;
            playList();
        }
    }

    public void releasePlayer() {
        // Cleared first, so pause, resume and volume calls skip the player even if release throws.
        prepared = false;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            if (logErrors) CrashLogger.getInstance().recordException(e);
        }
    }

    public void stopAndReleaseFocus() {
        released = true;
        currentUri = null;
        // pause runs before release, so the callback still gets the stopped notice.
        pause();
        releasePlayer();

        // Pending handler tasks are removed so none fires against the released player.
        if (fadeInTask != null) {
            mainHandler.removeCallbacks(fadeInTask);
            fadeInTask = null;
        }
        if (stopTask != null) {
            mainHandler.removeCallbacks(stopTask);
            stopTask = null;
        }

        try {
            if (audioFocusListener != null) {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The abandon request is built the same way as in requestFocus, with the same
                    // attributes and listener.
                    AudioFocusRequest r = FocusRequests.completeBuilder(
                                    FocusRequests.setupBuilder(FocusRequests.newBuilder().setAudioAttributes(audioAttributes)))
                            .setOnAudioFocusChangeListener(audioFocusListener)
                            .build();
                    if (am != null) FocusRequests.abandonFocus(am, r);
                } else if (am != null) {
                    am.abandonAudioFocus(audioFocusListener);
                }
                audioFocusListener = null;
            }
        } catch (Exception e) {
            if (logErrors) CrashLogger.getInstance().recordException(e);
        }

        // The volume is restored only when fadeToVolume captured one.
        if (savedVolume >= 0) {
            try {
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audio.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } catch (Exception e) {
                if (logErrors) CrashLogger.getInstance().recordException(e);
            }
        }
    }

    // helpers
    public boolean setSourceAndPrepare(Uri uri) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.prepareAsync();
                return true;
            }
        } catch (Exception e) {
            if (logErrors) CrashLogger.getInstance().recordException(e);
        }
        return false;
    }

    public void fadeToVolume(float volumeFraction, boolean doFade) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Saves the current alarm stream volume before changing it, for stopAndReleaseFocus to
        // restore.
        savedVolume = am.getStreamVolume(AudioManager.STREAM_ALARM);

        targetVolume = volumeFraction;

        // With a fade, the stream starts at 0 and a task is posted to run after 4000 ms, but only
        // for a positive target. For example, a target of 0.8 sets the stream to 0 now. Without a
        // fade, the target is applied at once.
        if (doFade) {
            currentVolume = 0f;
            if (volumeFraction > 0f) {
                fadeInTask = new ResetRunnable(this, 0);
                mainHandler.postDelayed(fadeInTask, 4000L);
            }
        } else {
            currentVolume = volumeFraction;
        }

        setSystemVolume(currentVolume);
    }

    public void setPlayerVolume(float volume) {
        try {
            if (prepared && mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
        } catch (Exception e) {
            if (logErrors) CrashLogger.getInstance().recordException(e);
        }
    }

    public void setSystemVolume(float volumeFraction) {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            // The fraction is scaled to the stream's steps. For example, with a maximum of 7 and
            // 0.5, Math.round(3.5) gives step 4.
            int v = Math.round(max * volumeFraction);
            am.setStreamVolume(AudioManager.STREAM_ALARM, v, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception e) {
            if (logErrors) CrashLogger.getInstance().recordException(e);
        }
    }

    public void requestFocus() {
        focusRequested = true;
        try {
            // Focus is only requested once, while no listener is registered
            if (audioFocusListener == null) {
                audioFocusListener = new FocusChangeHandler(this);
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AudioFocusRequest r = FocusRequests.completeBuilder(
                                    FocusRequests.setupBuilder(FocusRequests.newBuilder().setAudioAttributes(audioAttributes)))
                            .setOnAudioFocusChangeListener(audioFocusListener)
                            .build();
                    if (am != null) FocusRequests.requestFocus(am, r);
                } else if (am != null) {
                    // Before API 26, focus is requested directly as transient gain on the alarm
                    // stream.
                    am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
            }
        } catch (Exception e) {
            if (logErrors) CrashLogger.getInstance().recordException(e);
        }
    }

    // AudioManager.OnAudioFocusChangeListener
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    // OnCompletionListener
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Completion does not advance playlistIndex, so only failures count toward the fallback.
        prepared = false;
        playList();
    }

    // OnErrorListener
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        prepared = false;
        Toast.makeText(context, context.getString(R.string.this_ringtone_cannot), Toast.LENGTH_SHORT).show();
        // The failed entry counts toward the fallback threshold in playList.
        playlistIndex++;
        playList();
        // Handled here: returning false would also fire onCompletion and skip the next entry.
        return true;
    }

    // OnPreparedListener
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Preparation has finished, so playback may start now, but only if focus was requested.
        prepared = true;
        if (focusRequested) {
            resume();
        } else {
            pause();
        }
    }
}
