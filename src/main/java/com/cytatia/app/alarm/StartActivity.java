/*
 * Entry screen that either hands off to the alarm service or routes to one of two screens.
 * onCreate makes the window fullscreen with no title and calls startAlarm, which chooses a branch
 * from a static flag on the music service. The launched field lets onResume close this screen once
 * it has routed onward.
 */
package com.cytatia.app.alarm;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.cytatia.app.alarm.clock.pro.R;

import androidx.appcompat.app.AppCompatActivity;
import alarm.app.common.util.AlarmNotifier;
import app.shared.data.prefs.PreferenceStore;

public class StartActivity extends AppCompatActivity {

    public boolean launched;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN
        );
        startAlarm();
    }

    /**
     * Runs from onCreate. When the music service reports an active alarm, the service is sent the
     * startAlarm command and no screen is shown. On API 26 and later it must be started as a
     * foreground service.
     */
    public final void startAlarm() {
        AlarmNotifier.prepare(this);
        if (AlarmServiceMusic.alarmActive==true) {
            Intent intent = new Intent(StartActivity.this,AlarmServiceMusic.class);
            intent.putExtra("keyExtra","startAlarm");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            finish();
        } else openNextScreen();
    }

    public final void openNextScreen() {
        PreferenceStore prefs = PreferenceStore.getInstance(this);
        // The preference defaults to true, so with nothing stored the user lands on MainActivity;
        // only a stored false routes to BamGioActivity.
        boolean alarmStopWhat = prefs.getBoolean("alarm_stopwhat", true);
        Intent intent = null;
        if (alarmStopWhat) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, BamGioActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.amin_in, R.anim.amin_out);
        finish();
        // Set after routing so that a later onResume finishes this screen instead of leaving it
        // shown.
        launched = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (launched) finish();
    }

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
}
