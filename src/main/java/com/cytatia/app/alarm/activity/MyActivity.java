package com.cytatia.app.alarm.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsControllerCompat;

import unnamed.AlarmDefaultRunnable;
import unnamed.MultiTypeHolder2;

/**
 * Base activity. It applies the stored theme and decides isSimpleMode before any subclass builds
 * its layout.
 */
public class MyActivity extends AppCompatActivity {
    private static final int MODE_NONE = 0;

    public Handler handler;
    public AlarmDefaultRunnable themeHolder;
    public boolean isSimpleMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MultiTypeHolder2 prefs = MultiTypeHolder2.getInstance(this);

        // Theme and helper are applied before super.onCreate, so every view inflated afterwards
        // uses them.
        setTheme(prefs.getThemeStyle());
        EdgeToEdge.enable(this);
        // True only when getLauncher() returns 0. Subclasses read this right after
        // super.onCreate to pick their layout.
        isSimpleMode = prefs.getLauncher() == MODE_NONE;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (isSimpleMode) {
            // Theme color values above 1 switch the status and navigation bars to their light
            // style.
            boolean isColorfulMode = MultiTypeHolder2.getInstance(this).getThemeColor() > 1;
            Window window = getWindow();
            View rootView = window.getDecorView(); // Lấy root view của activity
            // The controller picks its implementation by API level.
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, rootView);

            controller.setAppearanceLightStatusBars(isColorfulMode);
            controller.setAppearanceLightNavigationBars(isColorfulMode);
        } else {
            Window window = this.getWindow();
            // Below API 29 the navigation bar is cleared directly. From API 29 on, the system's
            // contrast scrim is turned off.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                window.setNavigationBarColor(Color.TRANSPARENT);
            } else {
                window.setNavigationBarContrastEnforced(false);
            }
        }

    }


}
