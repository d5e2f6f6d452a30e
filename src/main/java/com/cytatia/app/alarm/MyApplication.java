/*
 * Records in a static field the simple class name of the most recently resumed activity, clearing
 * it when an activity of that same name is destroyed. The Application registers itself for these
 * callbacks in onCreate and releases the AlarmRegistry in onTerminate.
 */
package com.cytatia.app.alarm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import unnamed.AlarmRegistry;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * An empty string means no activity is tracked; since names are simple class names, two
     * instances of one activity class share a value.
     */
    public static String currentActivityName = "";

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // The field is cleared only when the destroyed activity's name matches, so destroying some
        // other activity leaves the current name in place.
        if (currentActivityName.equals(activity.getClass().getSimpleName())) {
            currentActivityName = "";
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        currentActivityName = activity.getClass().getSimpleName();
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Registering in onCreate, before any activity starts, lets the callbacks see every
        // activity.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        AlarmRegistry.getInstance().release();
    }
}
