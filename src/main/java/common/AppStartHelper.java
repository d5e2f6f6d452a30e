/*
 * Decides when to show the Play in-app review flow, keeping two values in PreferenceStore: how
 * many prompts have been shown and the time the next one is due. The first qualifying call only
 * records a due time that many days ahead. Later calls ask for the review once that time has
 * passed, and they stop after maxTimes successful requests. start uses one day and five prompts,
 * and it only runs while the device is online.
 */
package common;

import android.app.Activity;
import android.content.Context;

import com.alarmclock.app.common.RingtoneUtils;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.shared.data.prefs.PreferenceStore;

/**
 * The in-app review prompt of the com.cytatia.app.alarm screens. It keeps ReviewPromptHelper's rule
 * and keys: the first prompt comes a day after the first check, and at most 5 are shown.
 */
public final class AppStartHelper {
    private AppStartHelper() {
    }

    /** The Play review flow needs the network. */
    public static boolean shouldShowAd(Context context) {
        return RingtoneUtils.isNetworkConnected(context);
    }

    public static void start(Activity activity) {
        if (shouldShowAd(activity)) show(activity, 1, 5);
    }

    /** Asks for a review once days have passed since the first call, at most maxTimes times. */
    public static void show(Activity activity, int days, int maxTimes) {
        PreferenceStore.init(activity);
        int count = PreferenceStore.getInt("key_review_rate_count_show", 0);
        long due = PreferenceStore.getLong("key_review_rate_time_delay_show", 0L);
        long now = System.currentTimeMillis();
        if (count >= maxTimes) return;
        // A zero due time means no call has recorded one yet, so this call only starts the wait.
        if (due == 0L) {
            // The 24L makes the product a long and keeps it from overflowing an int. For example,
            // days 1 gives now plus 86,400,000 ms.
            PreferenceStore.putLong("key_review_rate_time_delay_show", now + days * 24L * 60 * 60 * 1000);
            return;
        }
        if (due > now) return;
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            // Without the Play Store the task fails and the screen carries on.
            if (task.isSuccessful() && !activity.isFinishing()) {
                // The count rises only when the request succeeded and the screen is still open.
                // count holds the value that was read before the request.
                PreferenceStore.putInt("key_review_rate_count_show", count + 1);
                manager.launchReviewFlow(activity, task.getResult());
            }
        });
    }
}
