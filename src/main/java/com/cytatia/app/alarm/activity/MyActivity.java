package com.cytatia.app.alarm.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.AlarmDefaultRunnable;
import unnamed.AlarmRegistry;
import unnamed.Api26StatusBarController;
import unnamed.Api30StatusBarController;
import unnamed.Api35StatusBarController;
import unnamed.LegacyStatusBarController;
import unnamed.MultiTypeHolder2;
import unnamed.NavigationBarCompat;
import unnamed.StatusBarController;
import unnamed.ThemeHelper;

/**
 * Base activity. It applies the stored theme and decides isNightMode before any subclass builds
 * its layout.
 */
public class MyActivity extends AppCompatActivity {
    private static final int MODE_NONE = 0;

    public Handler handler;
    public AlarmDefaultRunnable themeHolder;
    public boolean isNightMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MultiTypeHolder2 prefs = MultiTypeHolder2.getInstance(this);

        // Theme and helper are applied before super.onCreate, so every view inflated afterwards
        // uses them.
        setTheme(prefs.getThemeStyle());
        ThemeHelper.applyTheme(this);
        // True only when getLaunchCount() returns 0. Subclasses read this right after
        // super.onCreate to pick their layout.
        isNightMode =   prefs.getLaunchCount() == MODE_NONE;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (isNightMode) {
            // Theme color values above 1 switch the status and navigation bars to their light
            // style.
            boolean isColorfulMode = MultiTypeHolder2.getInstance(this).getThemeColor() > 1;
            Window window = getWindow();
            View rootView = window.getDecorView(); // Lấy root view của activity
            AlarmRegistry insetsHelper = new AlarmRegistry(rootView);

            int sdk = Build.VERSION.SDK_INT;
            StatusBarController controller;
            // Controller chosen by API level: 35 and up, 30 to 34, 26 to 29, below 26.
            if (sdk >= 35) {
                controller = new Api35StatusBarController(window, insetsHelper);
            } else if (sdk >= 30) {
                controller = new Api30StatusBarController(window, insetsHelper);
            } else if (sdk >= 26) {
                controller = new Api26StatusBarController(window, insetsHelper);
            } else {
                controller = new LegacyStatusBarController(window, insetsHelper);
            }

            controller.setLightStatusBars(isColorfulMode);
            controller.setLightNavigationBars(isColorfulMode);
        } else {
            Window window = this.getWindow();
            // Below API 29 the navigation bar is cleared directly. From API 29 on, the helper does
            // it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                window.setNavigationBarColor(Color.TRANSPARENT);
            } else {
                NavigationBarCompat.applyTransparent(window);
            }
        }

    }


}
