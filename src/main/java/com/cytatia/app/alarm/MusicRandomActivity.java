/*
 * An activity that lists the device's audio from MediaStore so that the user can pick a set of
 * ringtones for one alarm and preview them. The selected ids are kept as a JSON array under
 * "jonson_id_ringtone_" plus the alarm index. The first load reads that array and queries all
 * audio on a worker thread; a search or a pull-to-refresh runs a title LIKE query with a copy of
 * the adapter's selection. Each worker puts selected rows first and hands its rows to the UI
 * thread, where refreshList rebinds the adapter. Leaving saves the adapter's selection as JSON and
 * returns result code 33 tagged "ringtone".
 */
package com.cytatia.app.alarm;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

import com.alarmclock.app.common.RingtoneUtils;
import util.MusicItem;
import app.shared.data.prefs.PreferenceStore;

public class MusicRandomActivity extends androidx.appcompat.app.AppCompatActivity implements RingtoneAdapter2.RingtoneAdapterListener, MusicPlayer.MusicPlayerListener {

    public RecyclerView recyclerView;
    public TextView countText;
    public TextView titleText;
    /**
     * Rows are MusicItem objects shared with the adapter. The list is replaced whole by
     * searchMusic and is added to only on the UI thread.
     */
    public ArrayList items;
    /**
     * Suffix of the stored selection key. It is 0 unless the "index_alarm" extra is given.
     */
    public int alarmIndex = 0;
    public ImageView iconImage;
    public SearchView searchView;
    public RingtoneAdapter2 adapter;
    public MusicPlayer player;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_random);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        getSupportActionBar().setTitle(null);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        countText = (TextView) findViewById(R.id.textViewSoMusic);
        ImageView deleteButton = (ImageView) findViewById(R.id.imageViewDeleteMusic);
        titleText = (TextView) findViewById(R.id.textViewTitleMusic);
        iconImage = (ImageView) findViewById(R.id.imageViewIcRandomMusic);
        // This activity is both the player's listener and the adapter's listener, receiving
        // onStopRequested and the row and selection callbacks.
        player = new MusicPlayer(this, this);
        items = new ArrayList<>();
        adapter = new RingtoneAdapter2(this);
        adapter.setItems(items);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        ((FastScroller) findViewById(R.id.fastScroller)).setRecyclerView(recyclerView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshListView);
        titleText.setSelected(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            alarmIndex = extras.getInt("index_alarm", 0);
        }
        // The spinner stays on until refreshList runs on the UI thread after the worker finishes.
        swipeRefresh.setRefreshing(true);
        deleteButton.setOnClickListener(this::onClearClick);
        swipeRefresh.setOnRefreshListener(this::onRefresh);
        startLoading();
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // An open search is closed first and the whole list reloaded; otherwise the
                // selection is saved.
                if (!MusicRandomActivity.this.searchView.isIconified()) {
                    // Collapsing the search view and querying "" matches every non-null title,
                    // because the LIKE pattern becomes "%%".
                    MusicRandomActivity.this.searchView.onActionViewCollapsed();
                    MusicRandomActivity.this.swipeRefresh.setRefreshing(true);
                    searchMusic("");
                } else {
                    saveSelectionAndFinish();
                }
            }
        });
    }

    public final void startLoading() {
        // The worker is given this list instance, so its rows land in the list the adapter
        // currently holds.
        ArrayList list = items;
        new Thread(() -> loadSelectedRingtones(list)).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any preview that is still playing when the screen is destroyed.
        player.stop();
    }

    @Override
    public void onPlayerReady() {
    }

    @Override
    public void onPlaybackStateChanged(boolean isPlaying) {
    }

    @Override
    public void onStopRequested() {
        // The player can report a stop after the activity is gone, so the adapter is not touched
        // then.
        if (isDestroyed()) return;
        adapter.setPlayingId(-1L);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        // A negative position, such as RecyclerView.NO_POSITION (-1), is ignored.
        if (position < 0) {
            return;
        }
        long id = ((MusicItem) items.get(position)).id;
        // A second tap on the row that is playing stops it; a tap on any other row switches
        // playback to that row. -1 marks that no row is playing.
        if (player.isPlaying() && id == adapter.getPlayingId()) {
            adapter.setPlayingId(-1L);
            player.stop();
        } else {
            Uri uri = RingtoneUtils.getMusicUri(id);
            adapter.setPlayingId(id);
            player.play(uri);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ringtone_random, menu);
        // searchView is set only here, once the options menu is created; the back handler and
        // onRefresh read it.
        SearchView searchView1 = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView = searchView1;
        searchView1.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false means typing alone never queries; only a submit does.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.setPlayingId(-1L);
                player.stop();
                // A null query becomes "", which gives the match-all pattern "%%".
                String filter = query == null ? "" : query;
                searchMusic(filter);
                return true;
            }
        });
        return true;
    }

    public final void searchMusic(String query) {
        // The old rows give way to a new, empty list that only this search's worker fills, so rows
        // that an earlier search or the first load bring later are not added to it. The worker
        // gets a copy of the selection, which taps change on this thread.
        ArrayList list = items = new ArrayList();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        HashSet selectedIds = adapter.getSelectedIds() == null ? new HashSet() : new HashSet(adapter.getSelectedIds());
        new Thread(() -> queryMusic(query, list, selectedIds)).start();
    }

    private void onClearClick(View view) {
        updateSelectionUi();
        player.stop();
        adapter.setPlayingId(-1L);
        // Empties the whole selection; updateSelectionUi then resets the count, title and icon.
        adapter.clearSelected();
        updateSelectionUi();
        adapter.notifyDataSetChanged();
    }

    private void onRefresh() {
        adapter.setPlayingId(-1L);
        player.stop();
        CharSequence query = searchView.getQuery();
        // Refresh reruns the query currently typed in the search box, so the filter is kept.
        searchMusic((query == null ? " " : query).toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            saveSelectionAndFinish();
        }
        return super.onOptionsItemSelected(item);
    }

    public final void saveSelectionAndFinish() {
        if (searchView != null) {
            searchView.setOnQueryTextListener(null);
        }
        // With a null selection, the stored JSON is left untouched. Otherwise it is overwritten,
        // and an empty set stores "[]". The set {12, 40} stores "[12,40]" or "[40,12]", because
        // HashSet order is not fixed.
        if (adapter.getSelectedIds() != null) {
            JSONArray jsonArray = new JSONArray();
            for (Long id : (HashSet<Long>) adapter.getSelectedIds()) {
                jsonArray.put(id.longValue());
            }
            PreferenceStore.getInstance(this).putString("jonson_id_ringtone_" + alarmIndex, jsonArray.toString());
        }
        Intent intent = new Intent();
        intent.putExtra("key", "ringtone");
        setResult(33, intent);
        finish();
    }

    private void loadSelectedRingtones(ArrayList list) {
        // Ids are read from the stored JSON. When no entry is stored, the default string does not
        // parse and the catch leaves this set empty.
        HashSet selectedIds = new HashSet();
        ArrayList unselected = new ArrayList();
        ArrayList selected = new ArrayList();
        String json = PreferenceStore.getInstance(this).getString("jonson_id_ringtone_" + alarmIndex, "");
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                // The isDestroyed checks let this worker stop early once the screen is gone.
                if (isDestroyed()) return;
                selectedIds.add(jsonArray.getLong(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashSet foundIds = new HashSet();
        // Android 10 (Q) and later use getContentUri("external"); older versions use
        // EXTERNAL_CONTENT_URI. Rows are sorted by title ignoring case.
        Cursor cursor = getContentResolver().query(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Audio.Media.getContentUri("external") : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"title", "_id"}, null, null, MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");
        if (cursor != null && cursor.moveToFirst()) {
            int titleCol = cursor.getColumnIndex("title");
            int idCol = cursor.getColumnIndex("_id");
            do {
                if (isDestroyed()) {
                    cursor.close();
                    return;
                }
                String title = cursor.getString(titleCol);
                long id = cursor.getLong(idCol);
                if (selectedIds.contains(id)) {
                    // Only stored ids that still exist on the device are collected. Passing them
                    // to refreshList drops ids of missing audio from the selection, and that
                    // reduced set is what gets saved on exit.
                    foundIds.add(id);
                    selected.add(new MusicItem(title, id));
                } else {
                    unselected.add(new MusicItem(title, id));
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        if (isDestroyed()) return;
        // Selected ringtones are listed first. The adapter's list changes on the UI thread only.
        runOnUiThread(() -> {
            list.addAll(selected);
            list.addAll(unselected);
            refreshList(foundIds);
        });
    }

    /**
     * The query text is bound through "?" rather than joined into the SQL. Any % or _ it holds
     * still acts as a LIKE wildcard.
     */
    private void queryMusic(String query, ArrayList list, HashSet selectedIds) {
        ArrayList others = new ArrayList();
        ArrayList selected = new ArrayList();
        ContentResolver resolver = getContentResolver();
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Audio.Media.getContentUri("external") : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.TITLE + " LIKE ?";
        String[] args = {"%" + query + "%"};
        Cursor cursor = resolver.query(uri, new String[]{"title", "_id"}, selection, args, MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");
        if (cursor != null && cursor.moveToFirst()) {
            int titleCol = cursor.getColumnIndex("title");
            int idCol = cursor.getColumnIndex("_id");
            do {
                if (isDestroyed()) {
                    cursor.close();
                    return;
                }
                String title = cursor.getString(titleCol);
                long id = cursor.getLong(idCol);
                // Uses the adapter's selection rather than the stored JSON, so picks not yet saved
                // stay marked and listed first.
                if (selectedIds.contains(id)) {
                    selected.add(new MusicItem(title, id));
                } else {
                    others.add(new MusicItem(title, id));
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        if (isDestroyed()) return;
        runOnUiThread(() -> {
            list.addAll(selected);
            list.addAll(others);
            // null keeps the adapter's current selection, which the search already used to order
            // the rows.
            refreshList(null);
        });
    }

    /**
     * Rebinds to the current items field and, when given, replaces the adapter's selection. It
     * then stops the spinner and refreshes the count and title row.
     */
    public final void refreshList(HashSet selectedIds) {
        adapter.setItems(items);
        if (selectedIds != null) {
            adapter.setSelectedIds(selectedIds);
        }
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
        updateSelectionUi();
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        updateSelectionUi();
    }

    /**
     * The count text is shown for every count. A count of 0 clears the title and icon; 1 shows the
     * title of the single selected id; 2 or more show the random-ringtone text and icon.
     */
    public final void updateSelectionUi() {
        int count = 0;
        if (adapter.getSelectedIds() != null) {
            count = adapter.getSelectedIds().size();
        }
        String countTextStr = count + " " + getResources().getString(R.string.music);
        countText.setText(countTextStr);
        switch (count) {
            case 0:
                titleText.setText("");
                iconImage.setImageDrawable(null);
                break;
            case 1:
                if (adapter.getSelectedIds() != null) {
                    for (Long id : (HashSet<Long>) adapter.getSelectedIds()) {
                        long longValue = id;
                        titleText.setText(RingtoneUtils.getRingtoneTitle(this, longValue));
                    }
                }
                iconImage.setImageDrawable(null);
                break;
            default:
                titleText.setText(getResources().getString(R.string.random_ringtone));
                iconImage.setImageResource(R.drawable.ic_random_music);
                break;
        }
    }
}
