/*
 * Queries MediaStore for music on a worker thread and builds one RingtoneItem per row, all tinted
 * with the theme accent. It hands the finished list back to the UI thread through TaskRunnable
 * kind 18. On the first load it also copies the ringtone store's uris into the adapter's selected
 * set before that post, so the selection is already in place when the list arrives.
 */
package unnamed;

import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cytatia.app.alarm.activity.RingtoneSongListActivity;
import com.cytatia.app.alarm.clock.pro.R;

import java.util.ArrayList;

/**
 * Reads the device's songs, those whose title holds the query when one is given, on a pool
 * thread. The first load also ticks the songs already in the alarm's random playlist.
 */
public final class SongLoader implements Runnable {
    public final RingtoneSongListActivity activity;
    public final boolean firstLoad;
    public final String query;

    public SongLoader(RingtoneSongListActivity activity, boolean firstLoad, String query) {
        this.activity = activity;
        this.firstLoad = firstLoad;
        this.query = query;
    }

    @Override
    public void run() {
        // Read once before the query so every row shares one colour; getAccentColor caches it
        // after the first call.
        int color = ThemeColors.getAccentColor(activity);
        ArrayList<RingtoneItem> songs = new ArrayList<>();
        // With no query, only IS_MUSIC filters. With the query "ab", the selection gains TITLE
        // LIKE ? bound to "%ab%", so any title containing ab matches, and the text goes in as a
        // bound argument rather than into the SQL.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] args = null;
        if (query != null && !query.isEmpty()) {
            selection += " AND " + MediaStore.Audio.Media.TITLE + " LIKE ?";
            args = new String[]{"%" + query + "%"};
        }
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID},
                selection, args, MediaStore.Audio.Media.TITLE)) {
            // The null check ends the loop at once when the resolver gives no cursor, leaving the
            // list empty. Columns are read by their position in the projection: 0 id, 1 title, 2
            // album id.
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                songs.add(new RingtoneItem(cursor.getString(1), id,
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                        R.drawable.ic_image_song_list, AlarmLabelUtils.getArtwork(cursor.getLong(2)), color));
            }
        } catch (Exception e) {
            // A failed query is only recorded, and the songs read before the failure are still
            // posted below.
            CrashLogger.getInstance().recordException(e);
        }
        if (firstLoad) {
            activity.adapter.selectedUris.addAll(activity.ringtoneStore.getRingtoneUris());
        }
        activity.runOnUiThread(new TaskRunnable(18, activity, songs));
    }
}
