/*
 * Wraps one SharedPreferences held in a static field and offers static typed getters and setters
 * on it. init fills the field from MultiTypeHolder2's secondary member. init, or getInstance
 * (which calls it every time), must run before any getter or setter. The instance holds no state
 * of its own, so calls made through getInstance(ctx) reach the same static field.
 */
package app.shared.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.MultiTypeHolder2;

/**
 * The settings of the com.cytatia.app.alarm screens and services: the device-protected "dataalarm"
 * preferences that MultiTypeHolder2.getInstance opens, so every screen reads one store. Callers
 * either call init once and then the static members, or reach them through getInstance(ctx).
 */
public final class PreferenceStore {
    private static final PreferenceStore INSTANCE = new PreferenceStore();
    /**
     * Null until the first init; before that, every getter and setter throws NullPointerException.
     */
    private static SharedPreferences prefs;

    private PreferenceStore() {
    }

    public static void init(Context context) {
        // Each call replaces the stored reference with whatever the holder gives now.
        prefs = (SharedPreferences) MultiTypeHolder2.getInstance(context).secondary;
    }

    public static PreferenceStore getInstance(Context context) {
        init(context);
        return INSTANCE;
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply changes memory at once and writes to disk in the background, so a read right
        // afterwards already sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
