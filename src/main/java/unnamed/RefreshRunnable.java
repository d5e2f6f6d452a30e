/*
 * Runnable for RingtoneActivity with two jobs picked by kind: a plain list redraw, or loading the
 * ringtone rows. The load builds a fresh list and never touches the adapter itself. It passes the
 * list through runOnUiThread to TaskRunnable kind 17.
 */
package unnamed;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;

import com.cytatia.app.alarm.activity.RingtoneActivity;
import com.cytatia.app.alarm.clock.pro.R;

import java.util.ArrayList;

/**
 * Jobs of RingtoneActivity. Kind 0 redraws the list. Kind 1 (on a pool thread) builds the rows,
 * random playlist, bundled tone and the device's alarm tones, and hands them to the UI thread.
 */
public final class RefreshRunnable implements Runnable {
    public final RingtoneActivity activity;
    public final int kind;

    public RefreshRunnable(RingtoneActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            activity.adapter.refresh();
            return;
        }
        int color = ThemeColors.getAccentColor(activity);
        ArrayList<RingtoneItem> items = new ArrayList<>();
        // The playlist row comes first and the bundled tone second, so those two rows sit at
        // indexes 0 and 1, above the system tones.
        items.add(activity.makeRandomPlaylistItem(activity.ringtoneStore.getRingtoneUris().size()));
        Uri bundled = AlarmLabelUtils.getDefaultAlarmUri(activity);
        items.add(new RingtoneItem(AlarmLabelUtils.getRingtoneTitle(activity, bundled), -20, bundled,
                R.drawable.ic_ringtone, null, color));
        try {
            RingtoneManager manager = new RingtoneManager(activity);
            // Only alarm-type tones are listed.
            manager.setType(RingtoneManager.TYPE_ALARM);
            Cursor cursor = manager.getCursor();
            while (cursor.moveToNext()) {
                // getRingtoneUri takes the cursor's current position, so it must be called while
                // the cursor is on that row.
                items.add(new RingtoneItem(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX),
                        cursor.getLong(RingtoneManager.ID_COLUMN_INDEX),
                        manager.getRingtoneUri(cursor.getPosition()), R.drawable.ic_ringtone, null, color));
            }
        } catch (Exception e) {
            CrashLogger.getInstance().recordException(e);
        }
        activity.runOnUiThread(new TaskRunnable(17, activity, items));
    }
}
