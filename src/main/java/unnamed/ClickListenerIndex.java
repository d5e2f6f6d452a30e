/*
 * Back and mute buttons of several screens share this class, and kind decides which type owner is
 * cast to. Any kind other than 5 and 8 just finishes owner as an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cytatia.app.alarm.activity.MathActivity;
import com.cytatia.app.alarm.activity.RingtoneSongListActivity;

import org.json.JSONArray;

/**
 * Kind 5: MathActivity's mute button silences the alarm for a minute. Kind 6: MathSimpleActivity's
 * back arrow leaves without an answer. Kind 8: RingtoneSongListActivity's back arrow (and back
 * press) stores the ticked songs as the alarm's "uri_ringtones" and returns the alarm.
 */
public final class ClickListenerIndex implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public ClickListenerIndex(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 5:
                ((MathActivity) owner).snooze();
                return;
            case 8: {
                RingtoneSongListActivity activity = (RingtoneSongListActivity) owner;
                // Each ticked URI is stored as a string in a JSON array. With nothing ticked, an
                // empty array is still stored.
                JSONArray uris = new JSONArray();
                for (Uri uri : activity.adapter.selectedUris) {
                    uris.put(uri.toString());
                }
                activity.ringtoneStore.putJsonValue(uris, "uri_ringtones");
                // The store's whole JSON text is copied into alarmData.jonson, so the returned
                // alarm carries the new song list.
                activity.alarmData.jonson = activity.ringtoneStore.getJsonText();
                // The alarm comes back under key_alarm_data, the same key under which ClickHandler
                // sends it in.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("key_alarm_data", activity.alarmData));
                activity.finish();
                return;
            }
            default:
                ((Activity) owner).finish();
        }
    }
}
