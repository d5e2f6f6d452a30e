/*
 * Shows the ringtone list for one alarm, lets the user preview rows and saves the chosen one in
 * PreferenceStore under "uri_ringtone_" plus the alarm index. A background thread builds the list:
 * a random-list row first, the default ringtone second, then every system ringtone from
 * RingtoneManager. The UI thread then hands the list to the adapter. Choosing the random row goes
 * through a storage or media permission check before MusicRandomActivity opens, and its result is
 * read back from preferences. Back and the toolbar home button both stop the preview and finish
 * with result code 22.
 */
package com.cytatia.app.alarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import com.alarmclock.app.common.RingtoneUtils;
import app.shared.data.prefs.PreferenceStore;
import util.RingtoneItem;

public class MainSDRingtone extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener, RingtoneAdapter3.RingtoneListener,
        MusicPlayer.MusicPlayerListener {
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public ArrayList<RingtoneItem> ringtones;
    /**
     * Stays 1 only when the intent has no extras; if extras exist but lack "keyExtra", it becomes
     * 0.
     */
    public int alarmIndex = 1;

    public RingtoneAdapter3 adapter;
    public MusicPlayer player;

    /**
     * Set when the random row is chosen without permission, so that a later grant also saves
     * random as the selection.
     */
    public String pendingSelection = null;

    /**
     * This callback and the next two do nothing; preview state is tracked only through
     * setPlayingUri on the adapter.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    @Override
    public void onPlayerReady() {
    }

    @Override
    public void onPlaybackStateChanged(boolean playing) {
    }

    @Override
    public void onStopRequested() {
        // "no" marks that no row is previewing: no row uri built here equals it, since rows use
        // "ringtone_random", null or a path containing "/".
        adapter.setPlayingUri("no");
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops playback before leaving so the preview does not outlive the screen; the caller gets
     * code 22 with extra key "rt".
     */
    public final void finishWithResult() {
        player.stop();
        Intent data = new Intent();
        data.putExtra("key", "rt");
        setResult(22, data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sdringtone);

        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(null);
        }
        toolbar.setNavigationIcon(R.drawable.ic_back);
        bindViews();

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            // The extra picks which alarm's preference keys every read and write below uses.
            this.alarmIndex = intentExtras.getInt("keyExtra", 0);
        }

        player = new MusicPlayer(this, this);
        player.prepare(alarmIndex);
        ringtones = new ArrayList<>();

        adapter = new RingtoneAdapter3(this, this);
        adapter.setItems(ringtones);

        // A null result means no stored choice, which matches the default row's null uri, so that
        // row shows as selected.
        String currentUri = PreferenceStore.getInstance(this).getString("uri_ringtone_" + alarmIndex, null);
        adapter.setSelectedUri(currentUri);
        adapter.setPlayingUri("no");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Runs only after the adapter is attached, because the posted updateRingtoneList uses
        // adapter and progressBar.
        startLoading();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                MainSDRingtone.this.finishWithResult();
            }
        });
    }

    public final void startLoading() {
        // The cursor query and title lookups run off the UI thread; loadRingtones posts its result
        // back itself.
        new Thread(this::loadRingtones).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.stop();
    }

    public final void bindViews() {
        recyclerView = findViewById(R.id.listViewRingtone);
        progressBar = findViewById(R.id.progress_LitView_Ringtone);
    }

    /**
     * Builds a fresh list and only replaces the ringtones field at the end, so clicks handled
     * meanwhile still index the old list.
     */
    private void loadRingtones() {
        ArrayList<RingtoneItem> result = new ArrayList<>();
        
        // The first entry reflects the saved random list
        String idsJson = PreferenceStore.getInstance(this).getString("jonson_id_ringtone_" + alarmIndex, "");
        JSONArray ids;
        long firstId = 0L;
        int size = 0;
        try {
            ids = new JSONArray(idsJson);
            size = ids.length();
            if (size > 0) {
                firstId = ids.getLong(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the stored id list is missing or fails to parse, size stays 0. One id shows that
        // ringtone's title, and two or more show the generic random label.
        if (size == 0) {
           result.add(new RingtoneItem(getResources().getString(R.string.ringtones_list), "ringtone_random", size));
        } else if (size == 1) {
           result.add(new RingtoneItem(RingtoneUtils.getRingtoneTitle(this, firstId), "ringtone_random", size));
        } else {
           result.add(new RingtoneItem(getResources().getString(R.string.random_ringtone), "ringtone_random", size));
        }

        // The default row carries a null uri; click and choose handlers map null to the system
        // default ringtone.
        String defaultItemName = RingtoneUtils.getRingtoneTitle(this, RingtoneUtils.getDefaultRingtoneUri());
        RingtoneItem defaultItem = new RingtoneItem(defaultItemName, null, 0);
        result.add(defaultItem);

        try {
            RingtoneManager rm = new RingtoneManager(getApplicationContext());
            rm.setType(RingtoneManager.TYPE_RINGTONE);
            Cursor cursor = rm.getCursor();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Stops building mid-cursor once the activity is finishing, and never posts a
                    // partial list.
                    if (isFinishing()) return;
                    // RingtoneManager cursor columns are id (0), title (1) and base uri (2), so a
                    // row with id 42 gets its base uri followed by "/42" as its uri.
                    RingtoneItem sdItem = new RingtoneItem(cursor.getString(1), cursor.getString(2) + "/" + cursor.getString(0), 0);
                    result.add(sdItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Skips publishing if the activity was destroyed while loading, since the UI thread update
        // would touch dead views.
        if (isDestroyed()) return;
        ringtones = result;
        runOnUiThread(this::updateRingtoneList);
    }

    /**
     * Hides the progress bar only once the loaded list is in the adapter.
     */
    public final void updateRingtoneList() {
        adapter.setItems(ringtones);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes with the result but still falls through to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRingtoneClicked(int position) {
        if (position < 0)
            return;

        // Row 0 opens the random picker instead of previewing. If permission is missing,
        // hasStoragePermission has already launched the request.
        if (position == 0) {
            if (hasStoragePermission()) {
                openRandomPicker();
                pendingSelection = null;
            }
        } else {
            String rowUri = ringtones.get(position).uri;
            // This compares against the row being previewed (getPlayingUri). A null uri on both
            // sides counts as the same row, so the default row is handled without equals on null.
            boolean otherClicked = rowUri == null ? adapter.getPlayingUri() != null : !rowUri.equals(adapter.getPlayingUri());
            // Tapping the previewed row while it plays stops the preview. Any other tap starts a
            // preview of the tapped row.
            if (player.isPlaying() && !otherClicked) {
                player.stop();
                adapter.setPlayingUri("no");
            } else {
                // The default row (null uri) previews the system default ringtone, while other
                // rows parse their stored uri string.
                Uri uri = rowUri == null ? RingtoneUtils.getDefaultRingtoneUri() : Uri.parse(rowUri);
                adapter.setPlayingUri(rowUri);
                player.play(uri);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRandomOrItemChosen(int position) {
        // Unlike a click on row 0, choosing it marks random as selected. It opens the picker only
        // when no ids are stored yet.
        if (position < 0) return;
        if (position == 0) {
            if (hasStoragePermission()) {
                if (getRingtoneCount() == 0) openRandomPicker();
                PreferenceStore.getInstance(this).putString("uri_ringtone_" + alarmIndex, "ringtone_random");
                adapter.setSelectedUri("ringtone_random");
            } else {
                pendingSelection = "ringtone_random";
            }
        } else if (position == 1) {
            // Choosing the default row removes the key rather than storing a value, which the
            // activity later reads back as null.
            SharedPreferences.Editor editor = PreferenceStore.getInstance(this).getPrefs().edit();
            editor.remove("uri_ringtone_" + alarmIndex);
            editor.apply();
            adapter.setSelectedUri(null);
        } else {
            // Saves the title along with the uri under "name_ringtone_" so the name is available
            // without a new lookup.
            String uri = ringtones.get(position).uri;
            PreferenceStore.getInstance(this).putString("uri_ringtone_" + alarmIndex, uri);
            PreferenceStore.getInstance(this).putString("name_ringtone_" + alarmIndex, ringtones.get(position).name);
            adapter.setSelectedUri(uri);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Counts the stored random ids. Missing or unparsable data counts as 0.
     */
    public final int getRingtoneCount() {
        String idsJson = PreferenceStore.getInstance(this).getString("jonson_id_ringtone_" + alarmIndex, "");
        JSONArray ids;
        try {
            ids = new JSONArray(idsJson);
            return ids.length();
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Android 13 and later need READ_MEDIA_AUDIO, older versions READ_EXTERNAL_STORAGE. On denial
     * this also launches the request, so a false return means a prompt is underway.
     */
    public boolean hasStoragePermission() {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE";
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(permission);
            return false;
        }
        return true;
    }

    public final void requestStoragePermission() {
        // The settings dialog appears only when the platform reports no rationale should be shown;
        // otherwise a denial ends here silently.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Permission");
            builder.setMessage(getString(R.string.cap_quyen_bo_nho));
            builder.setPositiveButton("YES", this::openAppSettings);
            builder.setNegativeButton("NO", MainSDRingtone::ignoreDialogClick);
            builder.show();
        }
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        // Opens this app's system details page, where the permission can be granted by hand.
        Intent settings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getPackageName(), null));
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(settings);
    }

    public static void ignoreDialogClick(DialogInterface dialog, int which) {
        // Ignore
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires.
     */
    public final androidx.activity.result.ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            granted -> {
                if (granted) {
                    openRandomPicker();
                    // A grant always opens the picker. Random is also saved as the selection only
                    // if a choose action was waiting on the permission.
                    if (pendingSelection != null) {
                        PreferenceStore.getInstance(this).putString("uri_ringtone_" + alarmIndex, "ringtone_random");
                        adapter.setSelectedUri("ringtone_random");
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    requestStoragePermission();
                }
            });

    /**
     * The result itself is ignored; onMusicPicked re-reads the random id list from preferences
     * instead.
     */
    public final androidx.activity.result.ActivityResultLauncher<Intent> musicPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onMusicPicked);

    /**
     * Stops any preview first so audio does not keep playing behind the picker. CLEAR_TOP with
     * SINGLE_TOP reuses an existing picker instance.
     */
    public final void openRandomPicker() {
        player.stop();
        adapter.setPlayingUri("no");
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(this, MusicRandomActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("index_alarm", alarmIndex);
        musicPickerLauncher.launch(intent);
    }

    /**
     * Repeats the row-0 title rules from loadRingtones so the first row reflects whatever the
     * picker saved.
     */
    private void onMusicPicked(androidx.activity.result.ActivityResult result) {
        // Refresh UI after returning from MusicRandomActivity
        // Check the random list size to update the title
        String idsJson = PreferenceStore.getInstance(this).getString("jonson_id_ringtone_" + alarmIndex, "");
        JSONArray ids;
        long firstId = 0L;
        int size = 0;
        try {
            ids = new JSONArray(idsJson);
            size = ids.length();
            if (size > 0) {
                firstId = ids.getLong(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        if (size == 0) {
            // Check if the random option is currently selected and reset it (no random enabled)
            String currentUri = PreferenceStore.getInstance(this).getString("uri_ringtone_" + alarmIndex, null);
            // An emptied random list cannot stay selected, so the stored choice is removed, the
            // same state the default row writes.
            if ("ringtone_random".equals(currentUri)) {
                SharedPreferences.Editor editor = PreferenceStore.getInstance(this).getPrefs().edit();
                editor.remove("uri_ringtone_" + alarmIndex);
                editor.apply();
                adapter.setSelectedUri(null);
            }
            // Before loading finishes the list is empty and only the adapter refresh runs;
            // loadRingtones then builds row 0 from the same preferences.
            if (ringtones != null && ringtones.size() > 0) {
                ringtones.set(0, new RingtoneItem(getResources().getString(R.string.ringtones_list), "ringtone_random", size));
            }
        } else if (size == 1) {
            if (ringtones != null && ringtones.size() > 0) {
                ringtones.set(0, new RingtoneItem(RingtoneUtils.getRingtoneTitle(this, firstId), "ringtone_random", size));
            }
        } else {
            if (ringtones != null && ringtones.size() > 0) {
                ringtones.set(0, new RingtoneItem(getResources().getString(R.string.random_ringtone), "ringtone_random", size));
            }
        }
        adapter.notifyDataSetChanged();
    }
}
