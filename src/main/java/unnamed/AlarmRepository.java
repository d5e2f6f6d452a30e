/*
 * Turns the three alarm slots kept in shared preferences into Alarm objects, and updates an
 * alarm's stored state after it has rung. loadAlarms reads each slot's settings through
 * MultiTypeHolder2, gathers the extra options into JSON text with MultiTypeHolder, and builds one
 * Alarm per slot. completeAlarm changes the row through the AlarmDatabase it is given, then flags
 * the home screen for a refresh and sends a broadcast to this app. Both methods depend on the held
 * context, which either constructor sets.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cytatia.app.alarm.activity.HomeActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gives alarm storage through a held Context.
 */
public final class AlarmRepository {
    /**
     * Used for system services, preferences and broadcasts. It is either the caller's context or
     * its application context, depending on the constructor.
     */
    public Context context;

    /**
     * Keeps the given context as it is; the byte only selects this overload.
     */
    public AlarmRepository(Context context, byte flag) {
        this.context = context;
    }

    /**
     * Both branches store the application context, so kind does not change the result.
     */
    public AlarmRepository(Context context, int kind) {
        switch (kind) {
            case 4:
                this.context = context.getApplicationContext();
                return;
            default:
                this.context = context.getApplicationContext();
                return;
        }
    }

    // Reads the three alarms kept in the old preference format
    public ArrayList loadAlarms() {
        ArrayList alarms = new ArrayList<>();
        MultiTypeHolder2 settings = MultiTypeHolder2.getInstance(context);
        // The music stream's maximum scales the stored volume.
        float maxVolume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Slots run from 1 to 3. Most keys are a base name followed by the slot number, for
        // example "set_hour_2" for slot 2.
        for (int index = 1; index <= 3; index++) {
            String enabledKey = StringConcat.concat(index, "set_alarm_");
            SharedPreferences prefs = (SharedPreferences) settings.secondary;
            boolean enabled = prefs.getBoolean(enabledKey, false);
            // A slot with no saved time defaults to 7:30.
            int hour = prefs.getInt("set_hour_" + index, 7);
            int minute = prefs.getInt("set_minute_" + index, 30);
            MultiTypeHolder options = new MultiTypeHolder(16);
            options.x = new JSONObject();
            boolean[] days = new boolean[7];
            // Day 1 has its own "day_sunday_" key, which defaults to false. Days 2 to 7 use keys
            // built by StringConcat and default to true.
            for (int day = 1; day <= 7; day++) {
                if (day == 1) {
                    days[day - 1] = prefs.getBoolean("day_sunday_" + index, false);
                } else {
                    days[day - 1] = prefs.getBoolean(StringConcat.concat("day_", day, "_", index), true);
                }
            }
            JSONArray dayArray = new JSONArray();
            for (int day = 0; day < 7; day++) {
                dayArray.put(days[day]);
            }
            // The day flags are stored in the options JSON as an array of seven booleans.
            options.putJsonValue(dayArray, "days");
            String ringtoneIds = prefs.getString("jonson_id_ringtone_" + index, "");
            ArrayList ringtoneUris = new ArrayList<>();
            // The stored string is a JSON array of media ids. Each id becomes a content URI under
            // external audio, using getContentUri(VOLUME_EXTERNAL) from API 29 and the older constant
            // below that.
            if (!TextUtils.isEmpty(ringtoneIds)) {
                try {
                    JSONArray idArray = new JSONArray(ringtoneIds);
                    for (int position = 0; position < idArray.length(); position++) {
                        long id = idArray.getLong(position);
                        ringtoneUris.add(ContentUris.withAppendedId(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                ? MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
                    }
                } catch (Exception e) {
                    // A malformed id list is recorded, and the URIs parsed before the failure are
                    // kept.
                    CrashLogger.getInstance().recordException(e);
                }
            }
            JSONArray uriArray = new JSONArray();
            int size = ringtoneUris.size();
            int position = 0;
            while (position < size) {
                Object item = ringtoneUris.get(position);
                position++;
                uriArray.put(item);
            }
            options.putJsonValue(uriArray, "uri_ringtones");
            // Repeat count, alarm length and snooze interval each default to 5 when unset.
            options.putJsonValue(prefs.getInt("number_repeat_" + index, 5), "repeat_count");
            options.putJsonValue(prefs.getInt("length_times_" + index, 5), "length_alarm");
            options.putJsonValue(prefs.getInt("snooze_times_" + index, 5), "time_repeat_alarm");
            options.putJsonValue(prefs.getInt("lever_math_" + index, 0), "lever_math");
            options.putJsonValue(prefs.getInt("lever_game_" + index, 1), "lever_game");
            String ringtone = prefs.getString("uri_ringtone_" + index, null);
            Uri uri;
            // A missing or empty ringtone falls back to the default alarm URI from
            // AlarmLabelUtils.
            if (TextUtils.isEmpty(ringtone)) {
                uri = AlarmLabelUtils.getDefaultAlarmUri(context);
            } else {
                uri = Uri.parse(ringtone);
            }
            String title = AlarmLabelUtils.getRingtoneTitle(context, uri);
            boolean vibrate = prefs.getBoolean("vibrater_" + index, true);
            int type = prefs.getInt("type_alarm_" + index, 0);
            float storedVolume = prefs.getInt("volume_alarm_" + index, 100);
            // Stored values run from 0 to 100 and default to 100. A value strictly between 0 and
            // 100 is divided by the music stream maximum: 10 with a maximum of 15 gives about
            // 0.667. A value of 0 or 100, or one outside that range, gives 0.7.
            float volume = storedVolume > 0.0F && storedVolume < 100.0F ? storedVolume / maxVolume : 0.7F;
            boolean ascending = prefs.getBoolean("ascending_" + index, true);
            // Each slot gives an Alarm with id 0 and its options as JSON text, so all three come
            // back in slot order.
            alarms.add(new Alarm(0L, 0, enabled, type, options.getJsonText(), hour, minute, new boolean[7], title,
                    uri.toString(), vibrate, volume, ascending, null));
        }
        return alarms;
    }

    /**
     * Called after an alarm has gone off. A null alarm does nothing. Type 1 deletes the alarm, and
     * an enabled type 0 alarm with no repeat days is disabled. A repeating alarm returns early,
     * with no refresh flag and no broadcast.
     */
    public void completeAlarm(AlarmDatabase database, Alarm alarm) {
        if (alarm != null) {
            int type = alarm.type;
            if (type == 1) {
                // Type 1 is deleted whether or not it is enabled.
                database.deleteAlarm(alarm.id);
            } else if (type == 0 && alarm.enabled) {
                // Repeating alarms stay enabled
                boolean[] days = alarm.days;
                int length = days.length;
                // A single repeat day is enough to return before the refresh flag and the
                // broadcast.
                for (int i = 0; i < length; i++) {
                    if (days[i]) {
                        return;
                    }
                }
                database.setAlarmEnabled(alarm.id, false);
            }
            // The flag is static on HomeActivity. The broadcast is limited to this app's package
            // and carries action code 4.
            HomeActivity.needsRefresh = true;
            Intent intent = new Intent("com.cytatia.app.alarm.ACTIVITY_ALARM");
            intent.setPackage(context.getPackageName());
            intent.putExtra("key_action", 4);
            context.sendBroadcast(intent);
        }
    }

}
