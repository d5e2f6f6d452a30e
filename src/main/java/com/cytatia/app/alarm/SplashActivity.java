/*
 * Shows a full-screen splash with an animated title and a progress bar, then after 350 ms opens
 * MainActivity or BamGioActivity, chosen by a stored preference, and finishes. onStart schedules
 * the launch through a Handler, and openNextScreen refuses to run twice or once the activity is
 * finishing or destroyed.
 */
package com.cytatia.app.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytatia.app.alarm.clock.pro.R;

import androidx.appcompat.app.AppCompatActivity;
import util.ActivityStyler;
import app.shared.data.prefs.PreferenceStore;

public class SplashActivity extends AppCompatActivity {
    public ProgressBar progressBar;
    /**
     * Makes openNextScreen one-shot even if a posted launch and another call both reach it.
     */
    public boolean launched = false;
    public Handler delayHandler;
    public final Runnable launchRunnable = this::openNextScreen;

    public void openNextScreen() {
        if (isFinishing() || isDestroyed() || launched) return;
        launched = true;
        progressBar.setVisibility(View.GONE);
        cancelScheduledLaunch();

        Intent intent;
        // Defaults to true, so with no stored value MainActivity opens; false goes straight to
        // BamGioActivity.
        boolean alarmStopWhat = PreferenceStore.getInstance(this).getBoolean("alarm_stopwhat", true);
        if (alarmStopWhat) {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, BamGioActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.amin_in, R.anim.amin_out);

        finish();
    }

    public final void scheduleLaunch(long delayMs) {
        // Cancelling first keeps at most one launch pending, since onStart runs again each time
        // the activity returns to the foreground.
        cancelScheduledLaunch();
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here because onStart calls it.
        delayHandler = new Handler();
        delayHandler.postDelayed(launchRunnable, delayMs);
    }

    public void cancelScheduledLaunch() {
        if (delayHandler == null) return;
        delayHandler.removeCallbacks(launchRunnable);
        delayHandler = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_start_b);

        ActivityStyler.applyStyle(this);

        progressBar = findViewById(R.id.progressBar);
        TextView textHello = findViewById(R.id.text_title);

        Animation textAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.amin_text_splash);

        progressBar.setVisibility(View.VISIBLE);

        textHello.startAnimation(textAlphaAnimation);
    }

    @Override
    public void onStart() {
        super.onStart();
        int durationSplash = 350;
        scheduleLaunch(durationSplash);
    }
}
