/*
 * Two unrelated callbacks in one class, chosen by kind, with owner cast to the activity that kind
 * belongs to. It is a RingtoneActivity for the activity result and a RingtoneSongListActivity for
 * the checkbox. Each path writes that activity's fields and then redraws its adapter.
 */
package unnamed;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.IntentCompat;

import com.cytatia.app.alarm.activity.RingtoneActivity;
import com.cytatia.app.alarm.activity.RingtoneSongListActivity;

import java.util.ArrayList;

/**
 * Kind 13: RingtoneActivity takes the random playlist chosen in the song list and recounts its
 * row, and the chosen ringtone's title when the playlist is the one chosen. Kind 14: the song
 * list's "all" box ticks every song, or none.
 */
public final class RatingIndicator implements ActivityResultCallback<ActivityResult>, OnCheckedListener {
    public final int kind;
    public final Object owner;

    public RatingIndicator(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        RingtoneActivity activity = (RingtoneActivity) owner;
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        // The song list returns the whole alarm, but only its jonson, from which the playlist's
        // ringtone uris are read, is copied back.
        Alarm alarm = IntentCompat.getParcelableExtra(result.getData(), "key_alarm_data", Alarm.class);
        if (alarm == null) {
            return;
        }
        activity.alarmData.jonson = alarm.jonson;
        // The store is rebuilt from the new jonson so that getRingtoneUris counts the new
        // playlist.
        activity.ringtoneStore = new MultiTypeHolder(alarm.jonson);
        ArrayList<RingtoneItem> items = activity.adapter.ringtones;
        for (int i = 0; i < items.size(); i++) {
            // Only the random-playlist row (id -10) is replaced. For example, with 12 songs chosen
            // it is rebuilt by makeRandomPlaylistItem(12).
            if (items.get(i).id == -10) {
                RingtoneItem random = activity.makeRandomPlaylistItem(activity.ringtoneStore.getRingtoneUris().size());
                items.set(i, random);
                // When the alarm's ringtone is the playlist itself, its saved title is refreshed
                // to match the new row.
                if (random.uri.toString().equals(activity.alarmData.ringtoneUri)) {
                    activity.alarmData.ringtoneTitle = random.title;
                }
            }
        }
        activity.adapter.refresh();
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        RingtoneSongListActivity activity = (RingtoneSongListActivity) owner;
        // Clearing first makes both outcomes exact. Unchecking empties the selection, and checking
        // leaves every listed uri in it once, since the set holds no duplicates.
        activity.adapter.selectedUris.clear();
        if (checked) {
            for (RingtoneItem item : activity.adapter.ringtones) {
                activity.adapter.selectedUris.add(item.uri);
            }
        }
        // The count is updated before the rows are redrawn.
        activity.updateCount();
        activity.adapter.refresh();
    }
}
