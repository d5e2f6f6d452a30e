/*
 * Lets the user choose several songs for an alarm's random playlist. Songs load on a background
 * thread through SongLoader while the progress bar is shown. Taps toggle each song's URI in the
 * adapter's selection set. After each toggle, the count label is rewritten and a delayed list
 * refresh is posted. Preview uses the same RingtonePlayer and delayed-refresh pattern as the
 * single-ringtone screen. The alarm comes from saved state or extras under "key_alarm_data", and a
 * search field and a check-all box feed handlers bound to this activity.
 */
package com.cytatia.app.alarm.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.BundleCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytatia.app.alarm.FastScroller;
import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.view.CheckBoxView;
import com.cytatia.app.alarm.view.IconDefaultView;

import java.util.Locale;

import unnamed.Alarm;
import unnamed.AlarmLabelUtils;
import unnamed.AlarmRegistry;
import unnamed.ActivityBackCallback;
import unnamed.AlarmStateListener;
import unnamed.ClickListenerIndex;
import unnamed.DispatchRunnable;
import unnamed.MultiTypeHolder;
import unnamed.RatingIndicator;
import unnamed.RingtoneAdapter;
import unnamed.RingtoneItem;
import unnamed.RingtoneListener;
import unnamed.RingtonePlayer;
import unnamed.AdHelper;

public class RingtoneSongListActivity extends MyActivity
        implements AudioManager.OnAudioFocusChangeListener,
        AlarmStateListener,
        RingtoneListener {

    public static final int DEFAULT_VALUE = 0;

    public RingtonePlayer player;
    public Alarm alarmData;
    public MultiTypeHolder ringtoneStore;
    public AppCompatTextView countText;
    public ProgressBar progressBar;
    public RingtoneAdapter adapter;
    public AdHelper adHelper;
    public IconDefaultView noAlarmIcon;

    /**
     * Delayed refresh posts from selection and playback callbacks run through this handler.
     */
    public final Handler handler = new Handler();

    public final DispatchRunnable refreshRunnable = new DispatchRunnable(18, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_song_list);

        noAlarmIcon = findViewById(R.id.icon_no_alarm);

        final Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.random_playlist));
        }
        toolbar.setNavigationIcon(AlarmLabelUtils.getNavigationIcon(this));
        toolbar.setNavigationOnClickListener(new ClickListenerIndex(8, this));

        CheckBoxView checkBoxView = findViewById(R.id.checkbox_all);
        countText = findViewById(R.id.text_count);
        progressBar = findViewById(R.id.progress_LitView_Ringtone);

        // Saved state takes precedence over intent extras. A new alarm is created if neither
        // carries one, so alarmData is never null after this block.
        Bundle data = savedInstanceState;
        if (data == null) {
            Intent intent = getIntent();
            if (intent != null) {
                data = intent.getExtras();
            }
        }

        if (data != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                alarmData = BundleCompat.getParcelable(data, "key_alarm_data", Alarm.class);
            } else {
                alarmData = data.getParcelable("key_alarm_data");
            }
        }
        if (alarmData == null) {
            alarmData = AlarmLabelUtils.createAlarm(this, 0);
        }

        // Reads the alarm's jonson field, so it must come after the fallback above.
        ringtoneStore = new MultiTypeHolder(alarmData.jonson);
        player = new RingtonePlayer(this, this);

        adapter = new RingtoneAdapter();
        adapter.listener = this;

        FastScroller fastScroller = findViewById(R.id.fast_scroller);
        RecyclerView recyclerView = findViewById(R.id.listViewRingtone);
        // The fast scroller is attached to the same RecyclerView that receives the adapter below.
        fastScroller.setRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        checkBoxView.setOnCheckedListener(new RatingIndicator(14, this));

        // The bar is made visible before the load is submitted, so it shows while SongLoader runs.
        progressBar.setVisibility(View.VISIBLE);
        final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newCachedThreadPool();
        executor.execute(new unnamed.SongLoader(this, true, null));
        executor.shutdown();

        getOnBackPressedDispatcher().addCallback(this, new ActivityBackCallback(this, 3));
        FrameLayout contentAdd = findViewById(R.id.content_ad);
        adHelper = new AdHelper(11);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the alarm under the key onCreate reads back.
        outState.putParcelable("key_alarm_data", alarmData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Preview playback is stopped and focus released whenever the screen is paused.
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
     * Unlike the single-ringtone screen, a tap toggles membership, so any number of URIs can be
     * selected. The count label updates immediately, and the list redraw follows after 200 ms.
     */
    @Override
    public final void onRingtoneSelected(int index) {
        RingtoneItem item = adapter.ringtones.get(index);
        Uri uri = item.uri;
        if (adapter.selectedUris.contains(uri)) {
            adapter.selectedUris.remove(uri);
        } else {
            adapter.selectedUris.add(uri);
        }

        updateCount();
        handler.postDelayed(refreshRunnable, 200);
    }

    /**
     * Plays or stops the tapped song. Recording currentUri lets the adapter mark which row is
     * previewing.
     */
    @Override
    public final void onRingtonePreview(int index) {
        RingtoneItem item = adapter.ringtones.get(index);
        Uri uri = item.uri;
        player.toggle(uri, item.id == -20);
        adapter.currentUri = uri;
    }

    @Override
    public final void onPlaybackChanged(boolean isPlaying) {
        // Skips adapter updates and posts once the activity is finishing or destroyed.
        if (!isFinishing() && !isDestroyed()) {
            adapter.playing = isPlaying;
            handler.postDelayed(refreshRunnable, 500);
        }
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ringtone_random, menu);
        View actionView = menu.findItem(R.id.action_search).getActionView();
        // The instanceof check also covers a null action view, so a menu item without a SearchView
        // just gets no query listener.
        if (actionView instanceof SearchView) {
            SearchView searchView = (SearchView) actionView;
            searchView.setOnQueryTextListener(new AlarmRegistry(5, this));
        }
        return true;
    }

    /**
     * Shows the number of selected URIs with the singular or plural word. For example, 0 or 1
     * gives "<n> <song>" and 5 gives "5 <songs>".
     */
    public final void updateCount() {
        int count = adapter.selectedUris.size();
        countText.setText(new StringBuilder()
                .append(String.format(Locale.getDefault(), "%01d", count))
                .append(" ")
                .append(getString(count <= 1 ? R.string.song : R.string.songs))
                .toString());
    }
}
