/*
 * Lets the user pick the single ringtone for an alarm, or the random-playlist entry, from a list,
 * and preview entries before choosing. The alarm arrives as a Parcelable under "key_alarm_data"
 * and is handed back under the same key on Up navigation, and to the song-list screen opened from
 * the random entry. Adapter callbacks select or preview rows. Selection writes the title and URI
 * into the alarm. Preview goes through the RingtonePlayer, whose playback callback updates the
 * adapter. List redraws are posted through a shared handler and runnable after a short delay.
 */
package com.cytatia.app.alarm.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.BundleCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.Locale;

import unnamed.ActivityBackCallback;
import unnamed.Alarm;
import unnamed.AlarmLabelUtils;
import unnamed.AlarmStateListener;
import unnamed.AdHelper;
import unnamed.MultiTypeHolder;
import unnamed.PermissionCallback;
import unnamed.RatingIndicator;
import unnamed.RingtoneAdapter;
import unnamed.RingtoneItem;
import unnamed.RingtoneListener;
import unnamed.RingtonePlayer;
import unnamed.StringUtils;
import unnamed.ThemeColors;

public class RingtoneActivity extends MyActivity
        implements AudioManager.OnAudioFocusChangeListener,
        AlarmStateListener,
        RingtoneListener {

    public static final int DEFAULT_VALUE = 0;

    public RingtonePlayer player;
    public Alarm alarmData;
    public MultiTypeHolder ringtoneStore;
    public ProgressBar progressBar;
    public RingtoneAdapter adapter;
    public AdHelper adHelper;

    /**
     * Both launchers are registered in field initializers, so registration happens before the
     * activity starts, as the Activity Result API requires. The song-list result is delivered to
     * this RatingIndicator instance.
     */
    public final ActivityResultLauncher<Intent> songListLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new RatingIndicator(13, this));

    public final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    new PermissionCallback(this));

    /**
     * Delayed UI refreshes from selection and playback callbacks are posted here, so they run on
     * the thread that created the activity.
     */
    public final android.os.Handler handler = new android.os.Handler();

    public final unnamed.RefreshRunnable refreshRunnable = new unnamed.RefreshRunnable(this, 0);

    /**
     * Saved state is read before intent extras, so an alarm edited before recreation wins over the
     * one originally passed in. If neither holds one, a new alarm from createAlarm(this, 0) is
     * used, which keeps alarmData non-null for the rest of the class.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);

        final Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.ringtone));
        }
        toolbar.setNavigationIcon(AlarmLabelUtils.getNavigationIcon(this));

        progressBar = findViewById(R.id.progress_LitView_Ringtone);
        Bundle data = savedInstanceState;
        if (data == null) {
            Intent intent = getIntent();
            if (intent != null) {
                data = intent.getExtras();
            }
        }

        if (data != null) {
            // On API 34 and above the typed BundleCompat getter is used. Older versions use the
            // untyped getParcelable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                alarmData = BundleCompat.getParcelable(data, "key_alarm_data", Alarm.class);
            } else {
                alarmData = data.getParcelable("key_alarm_data");
            }
        }
        if (alarmData == null) {
            alarmData = AlarmLabelUtils.createAlarm(this, 0);
        }

        // This must follow the null fallback above, since it reads the alarm's jonson field.
        ringtoneStore = new MultiTypeHolder(alarmData.jonson);
        player = new RingtonePlayer(this, this);

        adapter = new RingtoneAdapter();
        adapter.listener = this;

        final RecyclerView recyclerView = findViewById(R.id.listViewRingtone);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The refresh task runs once on a pool thread. shutdown() lets that task finish but
        // refuses any further submissions.
        final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newCachedThreadPool();
        executor.execute(new unnamed.RefreshRunnable(this, 1));
        executor.shutdown();

        getOnBackPressedDispatcher().addCallback(this, new ActivityBackCallback(this, 2));
        FrameLayout contentAdd = findViewById(R.id.content_ad);
        adHelper = new AdHelper(11);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Written under the same key onCreate reads, so pending ringtone edits survive recreation.
        outState.putParcelable("key_alarm_data", alarmData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation returns the possibly edited alarm as RESULT_OK before finishing. Other
        // items fall through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("key_alarm_data", alarmData);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops any preview and releases audio focus so sound does not continue once the screen
        // leaves the foreground.
        player.stopAndReleaseFocus();
        adHelper.getClass();
    }

    @Override
    public final void onResume() {
        super.onResume();
        adHelper.getClass();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        adHelper.getClass();
    }

    /**
     * For the random entry, if media access is held, the song list opens when the store has no
     * saved URIs. The entry is then still selected below. Without access, the permission request
     * is launched and nothing is selected.
     */
    @Override
    public final void onRingtoneSelected(int index) {
        RingtoneItem item = adapter.ringtones.get(index);
        long itemId = item.id;
        Uri uri = item.uri;

        // -10 marks the random playlist entry
        if (itemId == -10) {
            // Media reads need READ_MEDIA_AUDIO from API 33 and READ_EXTERNAL_STORAGE below it.
            // needRequest is true when access is not held.
            boolean needRequest = AlarmLabelUtils.checkPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? "android.permission.READ_MEDIA_AUDIO"
                    : "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
            if (needRequest) {
                boolean granted = AlarmLabelUtils.checkPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? "android.permission.READ_MEDIA_AUDIO"
                        : "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    openSongList();
                    return;
                }
                permissionLauncher.launch(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? "android.permission.READ_MEDIA_AUDIO"
                        : "android.permission.READ_EXTERNAL_STORAGE");
                return;
            }
            if (ringtoneStore.getRingtoneUris().isEmpty()) {
                openSongList();
            }
        }

        // Clearing before adding keeps exactly one URI selected on this screen.
        adapter.selectedUris.clear();
        adapter.selectedUris.add(uri);
        alarmData.ringtoneTitle = item.title;
        alarmData.ringtoneUri = uri.toString();

        // Each call posts the same runnable again, so quick taps can queue several refreshes.
        handler.postDelayed(refreshRunnable, 200);
    }

    /**
     * Tapping preview on the random entry opens the song list, or requests media access, instead
     * of playing anything. Other entries are toggled in the player. The second argument is true
     * only for id -20.
     */
    @Override
    public final void onRingtonePreview(int index) {
        RingtoneItem item = adapter.ringtones.get(index);
        long itemId = item.id;
        Uri uri = item.uri;

        if (itemId == -10) {
            if (AlarmLabelUtils.checkPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? "android.permission.READ_MEDIA_AUDIO"
                    : "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                openSongList();
                return;
            }
            permissionLauncher.launch(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? "android.permission.READ_MEDIA_AUDIO"
                    : "android.permission.READ_EXTERNAL_STORAGE");
            return;
        }

        player.toggle(uri, itemId == -20);
        adapter.currentUri = uri;
    }

    @Override
    public final void onPlaybackChanged(boolean isPlaying) {
        // The playback callback can arrive after the activity is finishing. The guard avoids
        // touching the adapter or posting refreshes then.
        if (!isFinishing() && !isDestroyed()) {
            adapter.playing = isPlaying;
            handler.postDelayed(refreshRunnable, 500);
        }
    }

    public final void openSongList() {
        Intent intent = new Intent(this, RingtoneSongListActivity.class);
        intent.putExtra("key_alarm_data", alarmData);
        songListLauncher.launch(intent);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
    }

    /**
     * Builds the random-playlist row title from string resources. For example, count 3 gives
     * "<random_playlist> (3 <songs>)". Counts 0 and 1 both take the singular song string because
     * the test is count <= 1. "%01d" prints the number with locale digits and no padding.
     */
    public final RingtoneItem makeRandomPlaylistItem(int count) {
        return new RingtoneItem(
                StringUtils.join(new StringBuilder().append(getString(R.string.random_playlist))
                                .append(" (").append(String.format(Locale.getDefault(), "%01d", count)).append(" "),
                        getString(count <= 1 ? R.string.song : R.string.songs), ")"),
                -10,
                Uri.parse("ringtone_random"),
                R.drawable.ic_image_song_list,
                AlarmLabelUtils.getArtwork(-10),
                ThemeColors.getAccentColor(this));
    }
}
