/*
 * Helpers shared by the test classes: running the main looper and polling until work from the
 * app's worker threads has come back. It also sends a tap as raw touch events. A content provider
 * answers MediaStore audio queries from an in-memory table that the tests fill.
 */
package com.cytatia.app.alarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

/** What several tests share: the main looper, waiting for the app's worker threads, a tap, the device's audio. */
final class TestSupport {
    private TestSupport() {
    }

    static void idle() {
        // Runs only tasks already due. The looper's clock is not moved, so delayed posts stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Work handed to pool threads posts back to the main looper: it is run until the condition holds, for up to 30 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round runs the looper, checks the condition and then sleeps 10 ms. The deadline is
        // checked only after a failed check, so a condition met in the last round still passes.
        for (long end = System.currentTimeMillis() + 30_000; ; Thread.sleep(10)) {
            idle();
            if (done.getAsBoolean()) return;
            assertTrue("not reached within 30 s", System.currentTimeMillis() < end);
        }
    }

    /** A finger's press and release, which both the plain views and the skins' buttons take. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one event time at point (1, 1), so the view sees a short press rather
        // than a long one.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The device's audio: one table of MediaStore's audio columns, internal and external volumes. */
    public static class MediaProvider extends ContentProvider {
        /**
         * A null path gives an in-memory database that lives as long as this provider object.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, volume TEXT, title TEXT, title_key TEXT,"
                    + " album_id INTEGER, is_music INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0)");
            return true;
        }

        /** A sound of the volume, with the flags (is_music, is_alarm, is_ringtone) that it has. */
        Uri add(String volume, String title, String... flags) {
            ContentValues row = new ContentValues();
            row.put("volume", volume);
            row.put("title", title);
            row.put("title_key", title.toLowerCase());
            row.put("album_id", 1);
            // Flags not passed keep their column default of 0.
            for (String flag : flags) row.put(flag, 1);
            // Returns the volume's audio media Uri with the new row id appended, the shape that
            // query() takes apart.
            return MediaStore.Audio.Media.getContentUri(volume).buildUpon()
                    .appendPath(String.valueOf(db.insert("audio", null, row))).build();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            query.setTables("audio");
            query.appendWhere("volume = ");
            // The volume is the Uri's first path segment, quoted before it joins the WHERE clause.
            query.appendWhereEscapeString(uri.getPathSegments().get(0));
            // One sound's own Uri ends in its id.
            if (uri.getLastPathSegment().matches("\\d+")) query.appendWhere(" AND _id = " + uri.getLastPathSegment());
            // The caller's selection, arguments and sort order apply on top of the volume and id
            // filters.
            return query.query(db, projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
