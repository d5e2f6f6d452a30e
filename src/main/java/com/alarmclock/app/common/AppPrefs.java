package com.alarmclock.app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings file of the alarm being edited ("dataalarm.set.<n>"), opened the way
 * AlarmServiceMusic reads it. init names the file; the other members read and write it.
 */
public final class AppPrefs {
    private static SharedPreferences prefs;

    private AppPrefs() {
    }

    public static void init(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
