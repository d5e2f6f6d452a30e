/*
 * Wraps one MediaPlayer at a time on the alarm audio stream and reports to a listener.
 * prepare(index) reads the alarm's settings into ringtoneUri and randomIds. play() then picks the
 * Uri, and start builds a fresh player that prepares asynchronously and starts in onPrepared. On
 * the first error it retries once with the app's bundled alarm tone. A second error, or the end of
 * the song, releases the player and tells the listener to stop.
 */
package com.cytatia.app.alarm;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import com.alarmclock.app.common.RingtoneUtils;
import com.cytatia.app.alarm.clock.pro.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Random;

import app.shared.data.prefs.PreferenceStore;

/**
 * Plays the alarm ringtones on the alarm stream: an alarm's chosen ringtone
 * ("uri_ringtone_<n>"), a song of its random list ("jonson_id_ringtone_<n>") or the default
 * alarm tone, and any Uri handed to play for a preview.
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public interface MusicPlayerListener {
        void onPlaybackStateChanged(boolean playing);

        /** The player has started a song. */
        void onPlayerReady();

        /** The song ended or could not be played. */
        void onStopRequested();
    }

    private final Context context;
    private final MusicPlayerListener listener;
    private final Random random = new Random();
    /**
     * Null whenever nothing is loaded; each start releases the old player before replacing it.
     */
    private MediaPlayer mediaPlayer;
    private Uri ringtoneUri;
    private JSONArray randomIds = new JSONArray();
    /**
     * Kept so that onPrepared applies the last volume to a player created after setVolume was
     * called.
     */
    private float volume = 1f;
    /**
     * Set after the first error so the bundled tone is tried only once; play(Uri) clears it.
     */
    private boolean fallback;

    public MusicPlayer(Context context, MusicPlayerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Loads the ringtone choice of alarm index. */
    public void prepare(int index) {
        PreferenceStore.init(context);
        String uri = PreferenceStore.getString("uri_ringtone_" + index, null);
        // With nothing stored, the default alarm tone is used.
        ringtoneUri = uri == null ? RingtoneUtils.getDefaultRingtoneUri() : Uri.parse(uri);
        randomIds = new JSONArray();
        // The value ringtone_random is a marker, not a Uri. The id list is read instead, and the
        // default tone stays as the backup; bad JSON leaves the list empty.
        if ("ringtone_random".equals(uri)) {
            try {
                randomIds = new JSONArray(PreferenceStore.getString("jonson_id_ringtone_" + index, "[]"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ringtoneUri = RingtoneUtils.getDefaultRingtoneUri();
        }
    }

    /** Plays the prepared ringtone, or a song picked at random from the random list. */
    public void play() {
        Uri uri = ringtoneUri == null ? RingtoneUtils.getDefaultRingtoneUri() : ringtoneUri;
        if (randomIds.length() > 0) {
            // Picks one id uniformly at random; optLong gives 0 for an entry that is not a number.
            uri = RingtoneUtils.getMusicUri(randomIds.optLong(random.nextInt(randomIds.length())));
        }
        play(uri);
    }

    public void play(Uri uri) {
        fallback = false;
        start(uri);
    }

    private void start(Uri uri) {
        // Only one player lives at a time, so playing again stops the previous song.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(context, uri);
            // Prepares without blocking the caller; onPrepared then starts playback.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad source goes through the same fallback path as a playback error.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void pause() {
        // The listener hears false even when nothing was playing.
        if (isPlaying()) mediaPlayer.pause();
        listener.onPlaybackStateChanged(false);
    }

    public void stop() {
        release();
        listener.onPlaybackStateChanged(false);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setVolume(volume, volume);
        mp.start();
        listener.onPlaybackStateChanged(true);
        listener.onPlayerReady();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.onPlaybackStateChanged(false);
        // A song plays once; its end is reported as a stop and is not restarted here.
        listener.onStopRequested();
    }

    /** A song that cannot be played gives way once to the app's own alarm tone. */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (!fallback) {
            fallback = true;
            start(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm_default));
        } else {
            release();
            listener.onPlaybackStateChanged(false);
            listener.onStopRequested();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
