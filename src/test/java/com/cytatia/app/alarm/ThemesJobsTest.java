/*
 * Robolectric tests that walk from the home screen to the themes screen, either through the shirt
 * button or through settings, and then check the rebuilt home screen's colours, layout mode and
 * stored choices. Every test leaves a screen the way the framework would: the controller is paused
 * and stopped, the next screen is built from the captured intent, its result is handed back with
 * receiveResult, and the first controller is restarted and resumed. The MultiTypeHolder2 singleton
 * and ThemeColors' static caches hold state across tests. They are cleared around each one, and
 * prefs() reads the stored choices through that singleton.
 */
package com.cytatia.app.alarm;

import static com.cytatia.app.alarm.TestSupport.tap;
import static com.cytatia.app.alarm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.cytatia.app.alarm.activity.HomeActivity;
import com.cytatia.app.alarm.activity.SettingActivity;
import com.cytatia.app.alarm.activity.ThemesActivity;
import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.view.ButtonNumberView;
import com.cytatia.app.alarm.view.ProgressVolumeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.MultiTypeHolder2;
import unnamed.ThemeColors;

/** The themes screen's choices, reached as the code reaches it, and the home screen rebuilt with them. */
@RunWith(RobolectricTestRunner.class)
public class ThemesJobsTest {
    /**
     * The application context that prefs() hands to MultiTypeHolder2.getInstance.
     */
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * This runs both before and after each test because the cleared fields are statics. Static
     * fields outlive a test in the same JVM, so a colour cached under one test's theme would
     * otherwise still be set in the next test.
     */
    @Before
    @After
    public void reset() {
        // Drops the holder left by an earlier test, so prefs() does not read through an old one.
        MultiTypeHolder2.instance = null;
        // The chained assignment sets all four cached colours to null in a single statement.
        ThemeColors.cachedAccent = ThemeColors.cachedBackground = ThemeColors.cachedText = ThemeColors.cachedCard = null;
        ThemeColors.secondaryTextColor = null;
    }

    SharedPreferences prefs() {
        // The cast fails with a ClassCastException if secondary holds anything other than
        // SharedPreferences. The tests read keys that the screens write through it, such as
        // "launch" and "color_screen".
        return (SharedPreferences) MultiTypeHolder2.getInstance(context).secondary;
    }

    /**
     * Only the direct children of content_layout are scanned, and the first ButtonNumberView is
     * returned. A null result is what the tests use to show that the shirt button has gone.
     */
    static ButtonNumberView shirt(HomeActivity home) {
        ViewGroup content = home.findViewById(R.id.content_layout);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ButtonNumberView) return (ButtonNumberView) content.getChildAt(i);
        }
        return null;
    }

    static int accent(Activity activity) {
        TypedValue value = new TypedValue();
        // Passing true to resolveAttribute follows references, so data holds the final ARGB colour
        // of colorAccent in the activity's current theme.
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true);
        return value.data;
    }

    static int secondaryText(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.textColorSecondary, value, true);
        // This reads resourceId rather than data and turns it into a colour with getColor, so the
        // attribute must point at a colour resource.
        return activity.getColor(value.resourceId);
    }

    /** The volume bar's track colour in an alarm row of the list. */
    static int track(RecyclerView list) throws InterruptedException {
        // A row's view holder exists only once the adapter has items and the list has been laid
        // out, so the helper waits for position 0 before reading that row's ProgressVolumeView.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        return ((ProgressVolumeView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.progress_volume)).trackColor;
    }

    @Test
    public void shirtButtonOpensThemesOnceAndHomeRestartsWithTheSkinAndColour() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The first click removes the shirt button at once. It also writes one_changed_themes as
        // false, which the read with a default of true proves.
        shirt(home).performClick();
        assertNull(shirt(home));
        assertFalse(prefs().getBoolean("one_changed_themes", true));
        // The themes screen is started for a result. Its intent is reused both to build
        // ThemesActivity and to match the result when it is handed back.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ThemesActivity.class.getName(), open.getComponent().getClassName());
        // Home is paused and stopped as if covered, so that restart().resume() later replays the
        // return path.
        controller.pause().stop();

        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class, open).setup().get();
        // Launcher 2 starts out checked, and the colour swatches are told apart by different
        // colour filters on their backgrounds.
        assertEquals(R.drawable.ic_check_launcher, shadowOf(themes.launcherSelection2.getDrawable()).getCreatedFromResId());
        assertNotEquals(themes.findViewById(R.id.item_color_1).getBackground().getColorFilter(),
                themes.findViewById(R.id.item_color_2).getBackground().getColorFilter());
        themes.findViewById(R.id.item_color_4).performClick();
        // Choosing launcher 4 moves the check mark, so launcher 2's drawable becomes null.
        themes.findViewById(R.id.image_selection_launcher_4).performClick();
        assertNull(themes.launcherSelection2.getDrawable());
        assertEquals(R.drawable.ic_check_launcher, shadowOf(themes.launcherSelection4.getDrawable()).getCreatedFromResId());
        // Colour 4 stores its colour from getColorForIndex and the index 4. Launcher 4 stores
        // "launch" as 3, and launcher 1 in the next test stores 0, so "launch" is one less than
        // the launcher's number.
        int screenColor = ThemeColors.getColorForIndex(themes, 4);
        assertEquals(screenColor, prefs().getInt("color_screen", 0));
        assertEquals(4, prefs().getInt("index_selected_color_screen", 1));
        assertEquals(3, prefs().getInt("launch", 2));
        themes.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(themes.isFinishing());

        // The themes screen's own result code and intent are delivered to home under the intent
        // that opened it.
        shadowOf(home).receiveResult(open, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());
        // On its return, home paints backgroundView in the new colour and then finishes, starting
        // a fresh HomeActivity.
        controller.restart().resume();
        assertEquals(screenColor, ((ColorDrawable) home.backgroundView.getBackground()).getColor());
        assertTrue(home.isFinishing());
        // The rebuilt home is not in simple mode and keeps the colour. It has no shirt button
        // because one_changed_themes is now false.
        HomeActivity rebuilt = Robolectric.buildActivity(HomeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertFalse(rebuilt.isSimpleMode);
        assertEquals(screenColor, ((ColorDrawable) rebuilt.backgroundView.getBackground()).getColor());
        assertNull(shirt(rebuilt));
    }

    @Test
    public void settingsEntryRebuildsHomeInThePlainLayoutWithFreshColours() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Before any theme change, the list row's volume track uses the theme's secondary text
        // colour.
        assertEquals(secondaryText(controller.get()), track(controller.get().alarmView));
        tap(controller.get().button1);
        // button1 opens settings for a result, and that intent is kept so the result can be routed
        // back to home.
        Intent openSettings = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        ActivityController<SettingActivity> settingsController =
                Robolectric.buildActivity(SettingActivity.class, openSettings).setup();
        settingsController.get().findViewById(R.id.item_themes).performClick();
        // Settings opens themes with a plain start rather than for a result, so the themes screen
        // sends nothing back to settings.
        Intent openThemes = shadowOf(settingsController.get()).getNextStartedActivity();
        settingsController.pause().stop();
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class, openThemes).setup().get();
        themes.findViewById(R.id.selection_theme_color_2).performClick();
        themes.findViewById(R.id.image_selection_launcher_1).performClick();
        // Launcher 1 gives a "launch" value of 0.
        assertEquals(0, prefs().getInt("launch", 2));
        themes.getOnBackPressedDispatcher().onBackPressed();

        // The settings screen rebuilds itself in the new theme, then reports the change to home.
        settingsController.restart().resume();
        // Idling runs any work the restart posted to the main looper before the new theme is read.
        shadowOf(Looper.getMainLooper()).idle();
        SettingActivity settings = settingsController.get();
        assertEquals(context.getColor(R.color.colorAccent_2), accent(settings));
        settings.getOnBackPressedDispatcher().onBackPressed();
        // Settings reports the theme change to home through the key_changed_setting extra.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("key_changed_setting", false));
        shadowOf(controller.get()).receiveResult(openSettings, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        // With "launch" at 0, home comes back in simple mode and shows its alarms in alarmListView
        // instead of alarmView.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivity home = controller.get();
        assertTrue(home.isSimpleMode);
        assertEquals(context.getColor(R.color.colorAccent_2), accent(home));
        assertEquals(secondaryText(home), track(home.alarmListView));
        // blendARGB weights the accent by 0.1 and the background by 0.9 in each channel, then
        // truncates. For a channel of 0x00 in the background and 0xFF in the accent, 255 × 0.1 =
        // 25.5 gives 25.
        assertEquals(ColorUtils.blendARGB(context.getColor(R.color.color_background_default_2),
                        context.getColor(R.color.colorAccent_2), 0.1f),
                ((CardView) home.findViewById(R.id.content_button)).getCardBackgroundColor().getDefaultColor());
    }
}
