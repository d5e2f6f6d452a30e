/*
 * Runs one splash step chosen by kind. Kind 1 runs off the main thread and hops back by posting a
 * new kind-2 instance to a main-looper Handler, so the timer is built and started on the main
 * thread. The new instance keeps the same activity, so the adShown check happens on the main
 * thread at the moment the timer would start.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.cytatia.app.alarm.activity.SplashActivity;

/**
 * The splash screen's steps. Kind 1 is its start task, run on a pool thread: the ad start it
 * carried is not part of this app (AdConfig), so it only has the splash timer started on the main
 * thread (kind 2). Kind 0 goes straight on to the home screen.
 */
public final class SplashRunnable implements Runnable {
    public final int kind;
    public final SplashActivity activity;

    public SplashRunnable(SplashActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SplashActivity.navigateToHome(activity);
                return;
            case 1:
                new Handler(Looper.getMainLooper()).post(new SplashRunnable(activity, 2));
                return;
            // Every kind other than 0 and 1 lands here, not only 2.
            default:
                // A splash already left or gone (adShown) starts no timer.
                if (!activity.adShown) {
                    activity.countDownTimer = new SplashCountDownTimer(activity);
                    activity.countDownTimer.start();
                }
        }
    }
}
