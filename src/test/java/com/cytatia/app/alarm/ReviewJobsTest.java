/*
 * Drives the review prompt through two stored values, read from the SharedPreferences that
 * MultiTypeHolder2 holds: the earliest time the prompt may show, and how often it has shown. One
 * test runs with no store, where the flow request fails. The other checks the one-day wait and the
 * five-show limit, then plants a FakeReviewManager so that HomeActivity launches the prompt once
 * for a saved alarm.
 */
package com.cytatia.app.alarm;

import static com.cytatia.app.alarm.TestSupport.tap;
import static com.cytatia.app.alarm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.cytatia.app.alarm.activity.HomeActivity;
import com.cytatia.app.alarm.activity.SetAlarmActivity;
import com.cytatia.app.alarm.clock.pro.R;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AlarmLabelUtils;
import unnamed.MultiTypeHolder2;
import unnamed.ReviewPromptHelper;

/** The in-app review: prepared by SetAlarmActivity, launched by HomeActivity after alarms are saved. */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Running both before and after keeps a holder or helper made by one test, with its cached
     * preferences, from leaking into the next.
     */
    @Before
    @After
    public void reset() {
        MultiTypeHolder2.instance = null;
        ReviewPromptHelper.instance = null;
    }

    /**
     * getInstance recreates the holder after the reset, so this reads the current application's
     * preferences.
     */
    SharedPreferences prefs() {
        return (SharedPreferences) MultiTypeHolder2.getInstance(context).secondary;
    }

    SetAlarmActivity openSetAlarm() {
        return Robolectric.buildActivity(SetAlarmActivity.class,
                new Intent().putExtra("key_alarm_data", AlarmLabelUtils.createAlarm(context, 0))).setup().get();
    }

    @Test
    public void withoutTheStoreTheRequestFailsAndHomeCarriesOn() throws Exception {
        // A delay time of 1 ms after the epoch is long past, so the helper may ask for a review
        // flow.
        prefs().edit().putLong("key_review_rate_time_delay_show", 1L).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Alarms load asynchronously; the count taken once the list is filled is the baseline the
        // saved alarm must raise by one.
        waitFor(() -> home.alarmView.adapter.getItemCount() > 0);
        int listed = home.alarmView.adapter.getItemCount();
        tap(home.button3);
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        SetAlarmActivity setAlarm = Robolectric.buildActivity(SetAlarmActivity.class, open).setup().get();
        // Once queued work has run, the helper holds a manager but no ReviewInfo and nothing
        // pending, because with no store behind it the request fails.
        shadowOf(Looper.getMainLooper()).idle();
        ReviewPromptHelper helper = ReviewPromptHelper.instance;
        assertNotNull(helper.reviewManager);
        assertNull(helper.reviewInfo);
        assertFalse(helper.pendingShow);

        setAlarm.findViewById(R.id.button_save).performClick();
        waitFor(setAlarm::isFinishing);
        shadowOf(home).receiveResult(open, shadowOf(setAlarm).getResultCode(), shadowOf(setAlarm).getResultIntent());
        // The new row proves the save went through, while the show count stays 0 and HomeActivity
        // stays open, so the failed request does not disturb the flow.
        waitFor(() -> home.alarmView.adapter.getItemCount() == listed + 1);
        assertEquals(0, prefs().getInt("key_review_rate_count_show", 0));
        assertFalse(home.isFinishing());
    }

    @Test
    public void promptWaitsADayShowsAtMostFiveTimesAndHomeCountsEachLaunch() throws Exception {
        long before = System.currentTimeMillis();
        openSetAlarm();
        // A first open with no stored time pushes the earliest showing to at least now plus
        // 86400000 ms, one day, and creates no manager before then.
        assertTrue(prefs().getLong("key_review_rate_time_delay_show", 0) >= before + 86400000L);
        assertNull(ReviewPromptHelper.instance.reviewManager);

        // Cleared so the next SetAlarmActivity builds a fresh helper from the updated preferences:
        // the day has passed, but with five shows stored it is disabled and again makes no
        // manager.
        ReviewPromptHelper.instance = null;
        prefs().edit().putLong("key_review_rate_time_delay_show", 1L).putInt("key_review_rate_count_show", 5).commit();
        openSetAlarm();
        assertFalse(ReviewPromptHelper.instance.enabled);
        assertNull(ReviewPromptHelper.instance.reviewManager);

        // A store that answers: home launches the prompt once and counts it.
        prefs().edit().putInt("key_review_rate_count_show", 2).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A helper set up by hand in the state a successful request leaves: showCount matches the
        // stored 2, and the fake manager's flow request yields a ReviewInfo at once.
        ReviewPromptHelper helper = ReviewPromptHelper.instance = new ReviewPromptHelper(home);
        helper.showCount = 2;
        helper.reviewManager = new FakeReviewManager(home);
        helper.reviewInfo = helper.reviewManager.requestReviewFlow().getResult();
        helper.pendingShow = true;
        // This extra marks the result as a saved alarm, which is what lets HomeActivity launch a
        // pending prompt.
        Intent saved = new Intent().putExtra("key_changed_list", "reload_alarm");
        // Launching through resultLauncher registers the request, so receiveResult below can
        // deliver to it.
        home.resultLauncher.launch(new Intent(home, SetAlarmActivity.class));
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, saved);
        // The first result launches the prompt, raises the stored count from 2 to 3 and clears
        // pendingShow; the second identical result finds nothing pending, so the count stays 3.
        assertEquals(3, prefs().getInt("key_review_rate_count_show", 0));
        assertFalse(helper.pendingShow);
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, saved);
        assertEquals(3, prefs().getInt("key_review_rate_count_show", 0));
    }
}
