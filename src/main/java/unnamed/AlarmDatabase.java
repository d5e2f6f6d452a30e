/*
 * Stores alarms in one SQLite table, ALARM_DATA, which lives in device-protected storage so it can
 * be opened before the user first unlocks the device. getInstance moves any copy of the database
 * found in ordinary storage into that area and then builds a helper on it. When the table is first
 * created, onCreate fills it from AlarmRepository. Every instance method that reads or writes rows
 * holds the shared static lock, and each one maps Alarm fields to columns one at a time. Rows with
 * type -1 are read only by getTemporaryAlarm, and rows with type 0 or more only by getAllAlarms.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;

public final class AlarmDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "my_database_alarm_vs2";
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared by getInstance and every instance. Migration, schema creation and each read or write
     * are therefore serialised across the process. Java monitors are reentrant, so onCreate can
     * take this lock again while a method that already holds it opens the database.
     */
    public static final Object lock = new Object();
    /**
     * When the helper is built through getInstance, this is the device-protected context. onCreate
     * hands it to AlarmRepository when it seeds the table.
     */
    public final Context context;

    @NonNull
    public static AlarmDatabase getInstance(@NonNull Context context) {
        synchronized (lock) {
            // Databases reached through this context are stored in device-protected storage.
            Context deviceContext = context.createDeviceProtectedStorageContext();

            // The path is checked with the caller's context, not deviceContext, so a database
            // still in ordinary storage is found here. Once it has been moved, the file no longer
            // exists at that path and later calls skip the move.
            File oldDb = context.getDatabasePath(DATABASE_NAME);
            if (oldDb.exists()) {
                deviceContext.moveDatabaseFrom(context, DATABASE_NAME);
            }
            // A new helper is built on every call. All helpers share the lock, but each opens its
            // own connection.
            return new AlarmDatabase(deviceContext);
        }
    }

    @Override
    public final void onCreate(@NonNull SQLiteDatabase db) {
        synchronized (lock) {
            // A column default applies only when an insert leaves that column out. insertAlarms
            // and insertAlarm set every column, so a null field value is stored as NULL rather
            // than the default.
            db.execSQL("CREATE TABLE IF NOT EXISTS ALARM_DATA (" +
                    "id_alarm INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "type INTEGER," +
                    "enable_alarm INTEGER," +
                    "style_alarm INTEGER," +
                    "hour INTEGER," +
                    "minute INTEGER," +
                    "jonson_alarm TEXT," +
                    "vibrate INTEGER DEFAULT 1," +
                    "title_ringtone TEXT," +
                    "uri_ringtone TEXT," +
                    "volume REAL DEFAULT 0.6," +
                    "increasing INTEGER DEFAULT 1," +
                    "reminder TEXT" +
                    ")");
            // This seeding runs only when the database file is first created, inside the open that
            // triggered onCreate. The rows are therefore in place before any caller can query the
            // table.
            ArrayList<Alarm> list = new AlarmRepository(context, (byte) 0).loadAlarms();
            insertAlarms(db, list);
        }
    }

    /**
     * Raising DATABASE_VERSION would make SQLiteOpenHelper call this for existing databases, and
     * it leaves the table as it is.
     */
    @Override
    public final void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the whole list in one transaction. endTransaction commits only if
     * setTransactionSuccessful was reached, so an exception on any row rolls back the entire
     * batch. SQLiteDatabase.insert signals a rejected row by returning -1 instead of throwing, so
     * such a row does not undo the others. id_alarm is left unset so AUTOINCREMENT assigns it. The
     * method takes no lock of its own, and an empty list commits an empty transaction.
     */
    public static void insertAlarms(SQLiteDatabase db, @NonNull ArrayList<Alarm> list) {
        db.beginTransaction();
        try {
            for (Alarm alarm : list) {
                ContentValues cv = new ContentValues();
                cv.put("type", alarm.type);
                cv.put("enable_alarm", alarm.enabled);
                cv.put("style_alarm", alarm.style);
                cv.put("jonson_alarm", alarm.jonson);
                cv.put("hour", alarm.hour);
                cv.put("minute", alarm.minute);
                cv.put("title_ringtone", alarm.ringtoneTitle);
                cv.put("uri_ringtone", alarm.ringtoneUri);
                cv.put("vibrate", alarm.vibrate);
                cv.put("volume", alarm.volume);
                cv.put("increasing", alarm.increasing);
                cv.put("reminder", alarm.reminder);
                db.insert("ALARM_DATA", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The database file is not touched here. It is created or opened on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public AlarmDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Writes every column except id_alarm and type to the rows matched by the caller's where
     * clause, with whereArgs filling the ? placeholders in order. Because type is never rewritten,
     * an update cannot move an alarm between the temporary row and the regular rows. Returns the
     * number of rows changed, which is 0 when nothing matches.
     */
    public final int updateAlarm(@NonNull Alarm alarm, @NonNull String whereCondition, String[] whereArgs) {
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("enable_alarm", alarm.enabled);
                cv.put("style_alarm", alarm.style);
                cv.put("jonson_alarm", alarm.jonson);
                cv.put("hour", alarm.hour);
                cv.put("minute", alarm.minute);
                cv.put("title_ringtone", alarm.ringtoneTitle);
                cv.put("uri_ringtone", alarm.ringtoneUri);
                cv.put("vibrate", alarm.vibrate);
                cv.put("volume", alarm.volume);
                cv.put("increasing", alarm.increasing);
                cv.put("reminder", alarm.reminder);
                int updatedRows = db.update("ALARM_DATA", cv, whereCondition, whereArgs);
                // The row count is captured before the commit. The finally block commits because
                // this line ran, or rolls back if update threw first.
                db.setTransactionSuccessful();
                return updatedRows;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Removes the row whose id_alarm equals id. An unknown id deletes nothing and is not reported.
     */
    public final void deleteAlarm(long id) {
        synchronized (lock) {
            getWritableDatabase().delete("ALARM_DATA", "id_alarm =? ",
                    new String[]{id + ""});
        }
    }

    /**
     * Uses the same column mapping as insertAlarms, but for a single alarm and without a
     * transaction. Returns the new id_alarm, or -1 if SQLite rejected the row.
     */
    public final long insertAlarm(@NonNull Alarm alarm) {
        synchronized (lock) {
            ContentValues cv = new ContentValues();
            cv.put("type", alarm.type);
            cv.put("enable_alarm", alarm.enabled);
            cv.put("style_alarm", alarm.style);
            cv.put("jonson_alarm", alarm.jonson);
            cv.put("hour", alarm.hour);
            cv.put("minute", alarm.minute);
            cv.put("title_ringtone", alarm.ringtoneTitle);
            cv.put("uri_ringtone", alarm.ringtoneUri);
            cv.put("vibrate", alarm.vibrate);
            cv.put("volume", alarm.volume);
            cv.put("increasing", alarm.increasing);
            cv.put("reminder", alarm.reminder);
            return getWritableDatabase().insert("ALARM_DATA", null, cv);
        }
    }

    public final void setAlarmEnabled(long id, boolean isEnabled) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // Only enable_alarm changes. A Boolean is bound as 1 or 0, which matches the == 1 test
            // the readers apply.
            values.put("enable_alarm", isEnabled);

            getWritableDatabase().update("ALARM_DATA", values, "id_alarm =? ",
                    new String[]{id + ""});
        }
    }

    /**
     * Returns the first row whose type is -1, or null when there is none. The query has no ORDER
     * BY, so if several such rows exist SQLite decides which one comes first.
     */
    public final Alarm getTemporaryAlarm() {
        synchronized (lock) {
            Alarm alarm = null;

            // Type -1 is kept apart from the regular alarms (type >= 0)
            Cursor cursor = getReadableDatabase().query("ALARM_DATA", null,
                    "type = ?", new String[]{"-1"}, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex("id_alarm");
                    int typeIndex = cursor.getColumnIndex("type");
                    int alarmEnableIndex = cursor.getColumnIndex("enable_alarm");
                    int styleIndex = cursor.getColumnIndex("style_alarm");
                    int jonsonIndex = cursor.getColumnIndex("jonson_alarm");
                    int hourIndex = cursor.getColumnIndex("hour");
                    int minuteIndex = cursor.getColumnIndex("minute");
                    int ringtoneTitleIndex = cursor.getColumnIndex("title_ringtone");
                    int ringtoneUriIndex = cursor.getColumnIndex("uri_ringtone");
                    int vibrateIndex = cursor.getColumnIndex("vibrate");
                    int volumeIndex = cursor.getColumnIndex("volume");
                    int volumeIncreasingIndex = cursor.getColumnIndex("increasing");
                    int reminderIndex = cursor.getColumnIndex("reminder");

                    // Only a stored 1 counts as true. A 0, a NULL (which getInt reads as 0) or any
                    // other number gives false, and vibrate and increasing follow the same rule.
                    boolean enabled = cursor.getInt(alarmEnableIndex) == 1;
                    String jonson = cursor.getString(jonsonIndex);
                    // The alarm's days are taken from a MultiTypeHolder built on the jonson_alarm
                    // text, and the raw text is also kept on the Alarm.
                    MultiTypeHolder options = new MultiTypeHolder(jonson);
                    alarm = new Alarm(cursor.getLong(idIndex), cursor.getInt(typeIndex),
                            enabled, cursor.getInt(styleIndex),
                            jonson, cursor.getInt(hourIndex),
                            cursor.getInt(minuteIndex), options.getDays(),
                            cursor.getString(ringtoneTitleIndex),
                            cursor.getString(ringtoneUriIndex),
                            cursor.getInt(vibrateIndex) == 1, cursor.getFloat(volumeIndex),
                            cursor.getInt(volumeIncreasingIndex) == 1,
                            cursor.getString(reminderIndex));
                }
                cursor.close();
            }
            return alarm;
        }
    }

    /**
     * Looks up one alarm by primary key. id_alarm is unique, so at most one row matches, and null
     * is returned when the id is not present.
     */
    public final Alarm getAlarm(long id) {
        synchronized (lock) {
            Alarm alarm = null;

            Cursor cursor = getReadableDatabase().query("ALARM_DATA", null,
                    "id_alarm = ?", new String[]{id + ""}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex("id_alarm");
                    int typeIndex = cursor.getColumnIndex("type");
                    int alarmEnableIndex = cursor.getColumnIndex("enable_alarm");
                    int styleIndex = cursor.getColumnIndex("style_alarm");
                    int jonsonIndex = cursor.getColumnIndex("jonson_alarm");
                    int hourIndex = cursor.getColumnIndex("hour");
                    int minuteIndex = cursor.getColumnIndex("minute");
                    int ringtoneTitleIndex = cursor.getColumnIndex("title_ringtone");
                    int ringtoneUriIndex = cursor.getColumnIndex("uri_ringtone");
                    int vibrateIndex = cursor.getColumnIndex("vibrate");
                    int volumeIndex = cursor.getColumnIndex("volume");
                    int volumeIncreasingIndex = cursor.getColumnIndex("increasing");
                    int reminderIndex = cursor.getColumnIndex("reminder");

                    boolean enabled = cursor.getInt(alarmEnableIndex) == 1;
                    String jonson = cursor.getString(jonsonIndex);
                    MultiTypeHolder options = new MultiTypeHolder(jonson);
                    // The same row-to-Alarm mapping appears in getTemporaryAlarm, getAlarm and
                    // getAllAlarms. A column change has to be made in all three and in the insert
                    // and update paths.
                    alarm = new Alarm(cursor.getLong(idIndex), cursor.getInt(typeIndex),
                            enabled, cursor.getInt(styleIndex),
                            jonson, cursor.getInt(hourIndex),
                            cursor.getInt(minuteIndex), options.getDays(),
                            cursor.getString(ringtoneTitleIndex),
                            cursor.getString(ringtoneUriIndex),
                            cursor.getInt(vibrateIndex) == 1, cursor.getFloat(volumeIndex),
                            cursor.getInt(volumeIncreasingIndex) == 1,
                            cursor.getString(reminderIndex));
                }
                cursor.close();
            }
            return alarm;
        }
    }

    /**
     * Returns every regular alarm (type 0 or above) in a new list, which is empty when there are
     * none; the type -1 row is never included. Rows are sorted by type descending, then by newest
     * id first. For example, rows (type 0, id 5), (type 1, id 3) and (type 1, id 7) come back as
     * id 7, id 3, id 5.
     */
    @NonNull
    public final ArrayList<Alarm> getAllAlarms() {
        synchronized (lock) {
            ArrayList<Alarm> list = new ArrayList<>();

            Cursor cursor = getReadableDatabase().query("ALARM_DATA", null,
                    "type >= ?", new String[]{"0"}, null, null
                    , "type DESC, id_alarm DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Alarm alarm;
                    // Column indices are looked up once before the loop and reused for every row.
                    int idIndex = cursor.getColumnIndex("id_alarm");
                    int typeIndex = cursor.getColumnIndex("type");
                    int alarmEnableIndex = cursor.getColumnIndex("enable_alarm");
                    int styleIndex = cursor.getColumnIndex("style_alarm");
                    int jonsonIndex = cursor.getColumnIndex("jonson_alarm");
                    int hourIndex = cursor.getColumnIndex("hour");
                    int minuteIndex = cursor.getColumnIndex("minute");
                    int ringtoneTitleIndex = cursor.getColumnIndex("title_ringtone");
                    int ringtoneUriIndex = cursor.getColumnIndex("uri_ringtone");
                    int vibrateIndex = cursor.getColumnIndex("vibrate");
                    int volumeIndex = cursor.getColumnIndex("volume");
                    int volumeIncreasingIndex = cursor.getColumnIndex("increasing");
                    int reminderIndex = cursor.getColumnIndex("reminder");

                    // A do-while is safe here because moveToFirst has already confirmed that at
                    // least one row exists.
                    do {
                        boolean enabled = cursor.getInt(alarmEnableIndex) == 1;
                        String jonson = cursor.getString(jonsonIndex);
                        MultiTypeHolder options = new MultiTypeHolder(jonson);
                        alarm = new Alarm(cursor.getLong(idIndex), cursor.getInt(typeIndex),
                                enabled, cursor.getInt(styleIndex),
                                jonson, cursor.getInt(hourIndex),
                                cursor.getInt(minuteIndex), options.getDays(),
                                cursor.getString(ringtoneTitleIndex),
                                cursor.getString(ringtoneUriIndex),
                                cursor.getInt(vibrateIndex) == 1, cursor.getFloat(volumeIndex),
                                cursor.getInt(volumeIncreasingIndex) == 1,
                                cursor.getString(reminderIndex));
                        list.add(alarm);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return list;
        }
    }
}
