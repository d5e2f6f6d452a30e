/*
 * A CountDownTimer used only for its end: onTick does nothing, and onFinish moves the splash on to
 * the home screen.
 */
package unnamed;

import android.os.CountDownTimer;

import com.cytatia.app.alarm.activity.SplashActivity;

/**
 * How long the splash stays up (1.5 s); then the home screen opens. SplashActivity cancels it in
 * onDestroy.
 */
public final class SplashCountDownTimer extends CountDownTimer {
    public final SplashActivity activity;

    public SplashCountDownTimer(SplashActivity activity) {
        // The 500 ms interval only paces onTick, which is empty, so only the 1500 ms total
        // matters.
        super(1500L, 500L);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        SplashActivity.navigateToHome(activity);
    }
}
