/*
 * The constructor stores the app and settings arguments, logs that initialisation has started, and
 * then looks up the app's application context. When that context is an Application, it registers
 * the given lifecycle callbacks on it and launches FirebaseSessions$1 in a scope built from the
 * background dispatcher. Otherwise it logs an error naming the context's class and neither
 * registers nor launches.
 */
package com.google.firebase.sessions;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import unnamed.LifecycleCallbacks;
import unnamed.ObjectsUtil;
import unnamed.Scope;
import unnamed.SerialUtils;

public final class a {
    public final com.google.firebase.a a;
    public final com.google.firebase.sessions.settings.b b;

    public a(com.google.firebase.a firebaseApp, com.google.firebase.sessions.settings.b settings, Scope backgroundDispatcher, LifecycleCallbacks lifecycleCallbacks) {
        Application application;
        this.a = firebaseApp;
        this.b = settings;
        Log.d("FirebaseSessions", "Initializing Firebase Sessions 3.0.5.");
        firebaseApp.a();
        Context applicationContext = firebaseApp.a.getApplicationContext();
        // Any context that is not an Application leaves application null and leads to the error
        // branch.
        if (applicationContext instanceof Application) {
            application = (Application) applicationContext;
        } else {
            application = null;
        }
        if (application != null) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            // The launch happens only after registration succeeds, and the early return keeps the
            // error log for the failure case.
            ObjectsUtil.launch(SerialUtils.createScope(backgroundDispatcher), new FirebaseSessions$1(this, lifecycleCallbacks, null));
            return;
        }
        Log.e("FirebaseSessions", "Failed to register lifecycle callbacks, unexpected context " + applicationContext.getClass() + ".");
    }
}
