/*
 * Lists the bundled bell sound and the device ringtones so the user can preview one and choose the
 * countdown ringtone. onCreate sets up an empty list and adapter, then loadRingtones queries
 * RingtoneManager on a worker thread and hands the rows to the UI thread, where onRingtonesLoaded
 * marks the stored choice. Row taps either toggle a looping MediaPlayer preview through
 * playPreview and stopPlayback or change the adapter's selected URI. The choice is written to
 * PreferenceStore only in saveAndClose, reached from the toolbar home button and from Back. The
 * player field is shared by playback, stopping and onDestroy.
 */
package com.cytatia.app.alarm;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.ArrayList;

import app.shared.data.prefs.PreferenceStore;
import util.RingtoneItem;

public class MainRingtoneCountdown extends androidx.appcompat.app.AppCompatActivity
        implements RingtoneAdapter3.RingtoneListener, AudioManager.OnAudioFocusChangeListener {
    public RecyclerView ringtoneList;
    public ProgressBar progressBar;
    public RingtoneAdapter3 adapter;
    /**
     * Backing list shared with the adapter; it is only changed on the UI thread, in the
     * runOnUiThread block of loadRingtones.
     */
    public ArrayList<RingtoneItem> ringtones;
    /**
     * Stored ringtone URI, set by the worker thread and passed to the adapter once the rows
     * arrive.
     */
    public String selectedUri;
    /**
     * Current preview player, or null when nothing is playing; stopPlayback releases it before a
     * new one is made.
     */
    public MediaPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ringtone_countdown);

        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        bindViews();
        ringtones = new ArrayList<>();
        adapter = new RingtoneAdapter3(ringtones, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        ringtoneList.setLayoutManager(layoutManager);
        ringtoneList.setHasFixedSize(true);
        ringtoneList.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);

        startLoadingRingtones();

        // Back goes through the same save-and-close path as the toolbar home button, so the choice
        // is stored either way.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                saveAndClose();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    public final void bindViews() {
        ringtoneList = findViewById(R.id.listViewRingtone);
        progressBar = findViewById(R.id.progress_LitView_Ringtone);
    }

    public final void startLoadingRingtones() {
        progressBar.setVisibility(View.VISIBLE);

        // RingtoneManager is queried off the main thread so a slow media query does not hold up
        // the UI.
        Thread worker = new Thread(() -> loadRingtones());
        worker.start();
    }

    private void loadRingtones() {
        // The fallback is the same resource URI as the bell entry, so with nothing stored the bell
        // is preselected.
        selectedUri = PreferenceStore.getInstance(this).getString("uri_ringtone_countdown", "android.resource://" + getPackageName() + "/2131755011");

        // The bundled bell sound always comes first. The rows are collected here and handed to the
        // adapter's list on the UI thread.
        ArrayList<RingtoneItem> loaded = new ArrayList<>();
        loaded.add(new RingtoneItem("A bell", "android.resource://" + getPackageName() + "/2131755011", 0));

        Cursor ringtoneCursor = null;

        try {
            RingtoneManager ringtoneManager = new RingtoneManager(this.getApplicationContext());
            // If the manager throws, the cursor stays null and only the bell entry is listed.
            ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
            ringtoneCursor = ringtoneManager.getCursor();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // moveToFirst returns false on an empty cursor, so with no device ringtones the list holds
        // just the bell.
        if (ringtoneCursor != null && ringtoneCursor.moveToFirst()) {
            do {
                // Checked on every row so the loop stops early once the activity is gone, and no
                // rows are posted.
                if (isDestroyed()) {
                    return;
                }
                try {
                    // RingtoneManager's cursor holds the ID in column 0, the title in column 1 and
                    // the base URI in column 2; the playable URI is the base plus a slash plus the
                    // ID, e.g. base/17.
                    String name = ringtoneCursor.getString(1);
                    String uri = ringtoneCursor.getString(2) + "/" + ringtoneCursor.getString(0);

                    loaded.add(new RingtoneItem(name, uri, 0));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (ringtoneCursor.moveToNext());
        }

        // No UI work is posted for a destroyed activity.
        if (isDestroyed()) {
            return;
        }

        runOnUiThread(() -> {
            ringtones.addAll(loaded);
            onRingtonesLoaded();
        });
    }

    /**
     * Runs on the UI thread after the rows are added; the selection is set before the refresh so
     * the stored ringtone shows as chosen.
     */
    public final void onRingtonesLoaded() {

        adapter.setSelectedUri(selectedUri);
        adapter.notifyDataSetChanged();

        progressBar.setVisibility(View.GONE);
    }

    public final void saveAndClose() {
        stopPlayback();
        // A null selection leaves the stored URI unchanged.
        if (adapter.getSelectedUri() != null) {
            PreferenceStore.getInstance(this).putString("uri_ringtone_countdown", adapter.getSelectedUri());
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            saveAndClose();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRingtoneClicked(int position) {
        if (position >= 0 && position < ringtones.size()) {
            String uri = ringtones.get(position).uri;
            if (uri.equals(adapter.getPlayingUri()) && player != null && player.isPlaying()) {
                stopPlayback();
                adapter.setPlayingUri(null);
            } else {
                playPreview(uri);
                adapter.setPlayingUri(uri);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRandomOrItemChosen(int position) {
        if (position >= 0 && position < ringtones.size()) {
            adapter.setSelectedUri(ringtones.get(position).uri);
            adapter.notifyDataSetChanged();
        }
    }

    public final void playPreview(String uri) {
        // Any earlier player is stopped and released first, so at most one preview plays.
        stopPlayback();
        player = new MediaPlayer();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        player.setAudioAttributes(audioAttributes);
        // Looping keeps the preview going until the row is tapped again or the screen closes.
        player.setLooping(true);
        player.setOnErrorListener((mediaPlayer, what, extra) -> onPlaybackError(mediaPlayer, what, extra));


        // Both failure points set the same flag so the user sees one toast; if setDataSource
        // fails, prepareAsync is still tried and a throw from it is caught too.
        boolean failed = false;
        try {
            player.setDataSource(this, Uri.parse(uri));
        } catch (Exception e) {
            failed = true;
        }
        player.setOnPreparedListener(mediaPlayer -> onPlayerPrepared(mediaPlayer));
        try {
            if (player != null) {
                player.prepareAsync();
            }
        } catch (Exception e) {
            failed = true;
        }
        if (failed) {
            Toast.makeText(this, "Do not play music, try other tracks", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Playback starts only once the asynchronous prepare completes, and audio focus is requested
     * after start.
     */
    private void onPlayerPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        requestAudioFocus(this);
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so a completion listener, if
     * set, would be called next.
     */
    private boolean onPlaybackError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(this, "Do not play music, try other tracks", Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without save-and-close, as on a rotation, the looping preview would play on.
        stopPlayback();
        // A focus request with this activity as listener is rebuilt so it can be abandoned on API
        // 26 and later; older versions abandon by listener.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
            AudioFocusRequest audioFocusRequest = builder.setAudioAttributes(attributes)
                    .setAcceptsDelayedFocusGain(true).setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(this).build();
            if (audioManager != null) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
        } else if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * Does nothing when player is null, so the calls from saveAndClose and then onDestroy do not
     * release twice.
     */
    public final void stopPlayback() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * The context must implement OnAudioFocusChangeListener, since it is cast to one on both
     * paths; this activity passes itself. Focus is requested as transient gain with media
     * attributes on API 26 and later, and for the music stream before that.
     */
    public final void requestAudioFocus(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            AudioFocusRequest audioFocusRequest = builder
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener((AudioManager.OnAudioFocusChangeListener) context)
                    .build();
            if (audioManager != null) {
                audioManager.requestAudioFocus(audioFocusRequest);
            }
        } else {
            if (audioManager != null) {
                audioManager.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) context, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        }
    }
}
