/*
 * Groups stateless helpers for the alarm screens: a media-permission check, lookups of media-store
 * songs and system ringtones by id, path or Uri, summary texts for settings, a network check, and
 * the labelling of an alarm row's seven day views. Each method works alone. The media lookups
 * return null or an empty string instead of failing when nothing matches.
 */
package com.alarmclock.app.common;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.cytatia.app.alarm.clock.pro.R;

/** Ringtone and text helpers of the com.cytatia.app.alarm screens. */
public final class RingtoneUtils {
    /**
     * DAY_VIEW_IDS is in the order the views sit in a row, while DAY_NAMES is indexed by weekday
     * with Sunday first.
     */
    private static final int[] DAY_VIEW_IDS = {R.id.textViewDay1, R.id.textViewDay2, R.id.textViewDay3,
            R.id.textViewDay4, R.id.textViewDay5, R.id.textViewDay6, R.id.textViewDay7};
    private static final int[] DAY_NAMES = {R.string.su, R.string.mo, R.string.tu, R.string.we,
            R.string.th, R.string.fr, R.string.sa};

    private RingtoneUtils() {
    }

    public static boolean canAccessMusic(Context context) {
        // Android 13 replaced the storage read permission with READ_MEDIA_AUDIO for audio files.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static Uri getMusicUri(long id) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** The media Uri of the song stored at path, or null when the media store does not hold it. */
    public static Uri getUriFromLink(ContentResolver resolver, String path) {
        // Matches the stored file path against the DATA column. try-with-resources closes the
        // cursor on every return path.
        try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[]{path}, null)) {
            // Only the first match is used.
            if (cursor != null && cursor.moveToFirst()) return getMusicUri(cursor.getLong(0));
        }
        return null;
    }

    public static Uri getDefaultRingtoneUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    }

    public static String getRingtoneTitle(Context context, Uri uri) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        // RingtoneManager gives null for a Uri it cannot open, and that shows as an empty title.
        return ringtone == null ? "" : ringtone.getTitle(context);
    }

    /** The title of the song with this media id, or "" when the media store does not hold it. */
    public static String getRingtoneTitle(Context context, long id) {
        try (Cursor cursor = context.getContentResolver().query(getMusicUri(id),
                new String[]{MediaStore.Audio.Media.TITLE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        }
        return "";
    }

    /** Summary of the default style: repeat count, ring length and snooze, in minutes. */
    public static String getDefaultStyleText(Resources resources, int repeat, int length, int snooze) {
        return resources.getString(R.string.default_style_summary, repeat, length, snooze);
    }

    /** The kind of sum each math level asks, with two-digit numbers as MainLamToan draws them. */
    public static String getMathLevelText(int level) {
        // Levels other than 1 and 2, including 0 and negative values, fall to the easiest example.
        switch (level) {
            case 1:
                return "12 + 34 + 56";
            case 2:
                return "(12 x 34) + 56";
            default:
                return "12 + 34";
        }
    }

    /** The score a game level asks, as MainGame counts it. */
    public static String getGameLevelText(int level) {
        // Level 0 asks for 5 points, and any other level asks for ten per level, so level 3 gives
        // "30".
        return String.valueOf(level == 0 ? 5 : level * 10);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no service and having no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Names the seven day views of an alarm row from the chosen first day (ngay_dau_tuan: 0 the
     * locale's, 1 Monday, 2 Sunday, 3 Friday, 4 Saturday) and returns them by weekday: index 0
     * is Sunday wherever it sits.
     */
    public static AppCompatTextView[] getDayViews(Context context, int firstDayOfWeek, View row) {
        int day;
        switch (firstDayOfWeek) {
            case 0:
                // Setting 0 follows the ngay_dau_tuan string resource: "true" starts the week at
                // Sunday (1), and anything else starts it at Monday (2).
                day = context.getString(R.string.ngay_dau_tuan).equals("true") ? 1 : 2;
                break;
            case 1:
                day = 2;
                break;
            case 3:
                day = 6;
                break;
            case 4:
                day = 7;
                break;
            default:
                // Setting 2 and any unknown value start the week at Sunday.
                day = 1;
        }
        AppCompatTextView[] views = new AppCompatTextView[7];
        // day walks the weekdays and wraps from 7 to 1. From setting 3 (Friday, 6), positions 0 to
        // 6 get Fri, Sat, Sun, Mon, Tue, Wed, Thu, and Sunday's view lands in views[0].
        for (int position = 0; position < 7; position++, day = day % 7 + 1) {
            views[day - 1] = row.findViewById(DAY_VIEW_IDS[position]);
            views[day - 1].setText(DAY_NAMES[day - 1]);
        }
        return views;
    }
}
