package com.cytatia.app.alarm.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.WindowInsetsControllerCompat;

import com.cytatia.app.alarm.MyApplication;
import com.cytatia.app.alarm.clock.pro.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActivityBackCallback;
import unnamed.AdConfig;
import unnamed.CrashLogger;
import unnamed.SplashCountDownTimer;
import unnamed.SplashRunnable;

/**
 * Launch screen. It shows the splash, runs the startup task, then hands over to HomeActivity.
 */
public class SplashActivity extends AppCompatActivity {
    public static final int DEFAULT_INT = 0;
    public boolean adLoading;
    public boolean adShown = false;
    public SplashCountDownTimer countDownTimer;
    public ProgressBar progressBar;

    /**
     * The adShown guard makes this run at most once. It is also a no-op once the activity is
     * finishing or destroyed.
     */
    public static void navigateToHome(SplashActivity activity) {
        if (!activity.adShown && !activity.isFinishing() && !activity.isDestroyed()) {
            // The fast path (app already in use) sets no layout, so it has no progress bar.
            if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
            activity.adShown = true;
            AdConfig.getInstance().adEnabled = false;
            Intent intent = new Intent(activity, HomeActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Initialize platform-specific splash screen.
        SplashScreen.installSplashScreen(this);
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        // Restore ad-shown state from instance state.
        if (savedInstanceState != null)
            adShown = savedInstanceState.getBoolean("key_show_ad", false);
        // Show the splash content unless a pending start name is set.
        if (adShown
                || TextUtils.isEmpty(MyApplication.currentActivityName)) {
            // The current orientation is kept while the splash is up.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            setContentView(R.layout.activity_start);
            progressBar = findViewById(R.id.progressBar);
            AppCompatImageView imageView = findViewById(R.id.icon_app);
            // A failure to load the icon is logged and the splash carries on without it.
            try {
                imageView.setImageResource(R.drawable.ic_splash);
            } catch (Exception e) {
                CrashLogger.getInstance().recordException(e);
            }
            // Animate app title only when enabled.
            if (AdConfig.getInstance().adEnabled) {
                AppCompatTextView textTitle = findViewById(R.id.text_title);
                Animation animation = AnimationUtils.loadAnimation(SplashActivity.this,
                        R.anim.amin_text_splash);
                textTitle.startAnimation(animation);
            }
            // Register back press handling.
            getOnBackPressedDispatcher().addCallback(this, new ActivityBackCallback(this, 6));
            // Configure system bar appearance.
            Window window = getWindow();
            View decor = window.getDecorView();
            // The controller picks its implementation by API level.
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decor);
            controller.setAppearanceLightStatusBars(false);
            controller.setAppearanceLightNavigationBars(false);
            // Run the startup task in the background when ad not yet shown.
            if (!adShown) {
                ExecutorService executor = Executors.newCachedThreadPool();
                executor.execute(new SplashRunnable(this, 1));
                executor.shutdown();
            }
        } else {
            // Otherwise run the start task after a short delay.
            new Handler(Looper.getMainLooper())
                    .postDelayed(new SplashRunnable(this, 0), 100);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Marking adShown makes any later navigateToHome a no-op. The timer is cancelled so it
        // cannot fire after destruction.
        adShown = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved so that a recreated splash skips the startup task instead of starting it again.
        outState.putBoolean("key_show_ad", adShown);
        super.onSaveInstanceState(outState);
    }
}
