/*
 * Hands out theme colours, weekday names and drawable ids worked out from settings and small
 * numbers. The four theme colours are each looked up once from the theme index and then kept in
 * static fields, so later calls skip the preference read. Everything else is computed fresh on
 * each call. Only the theme index and the digit size are clamped to their tables; the other
 * indexes must already be in range.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.cytatia.app.alarm.clock.pro.R;

import java.text.DateFormatSymbols;

/**
 * Colours of the chosen theme (pref theme_color_v2, 0..4, the same index ThemesActivity shows)
 * and the images that depend on a setting or a number. The colours are cached until a theme change
 * clears the cached* fields.
 */
public final class ThemeColors {
    /**
     * Null means not computed yet; the first getter call fills it for the whole process.
     */
    public static Integer cachedAccent;
    public static Integer cachedBackground;
    public static Integer cachedText;
    public static Integer cachedCard;
    /** android:textColorSecondary of the first theme a ProgressVolumeView saw. */
    public static Integer secondaryTextColor;

    /**
     * The four colour tables run in parallel: entry n of each belongs to theme n, so adding a
     * theme needs an entry in all four.
     */
    private static final int[] ACCENT = {R.color.colorAccent, R.color.colorAccent_1,
            R.color.colorAccent_2, R.color.colorAccent_3, R.color.colorAccent_4};
    private static final int[] BACKGROUND = {R.color.color_background_default,
            R.color.color_background_default_1, R.color.color_background_default_2,
            R.color.color_background_default_3, R.color.color_background_default_4};
    private static final int[] TEXT = {R.color.colorText, R.color.colorText_1, R.color.colorText_2,
            R.color.colorText_3, R.color.colorText_4};
    private static final int[] CARD = {R.color.color_background_up, R.color.color_background_up_1,
            R.color.color_background_up_2, R.color.color_background_up_3,
            R.color.color_background_up_4};

    /** Screen colours 1..6 of the themes screen; 0 is the theme's own background. */
    private static final int[] SCREEN_COLORS = {0, 0xFF84AC86, 0xFF5C6BC0, 0xFFEF8354, 0xFF26A69A,
            0xFFAB47BC, 0xFF78909C};

    /**
     * Digit images by NumberView size: 0 big clock, 1 medium, 2 seconds, 3 weather, 4 math,
     * 5 game, 6 date, 7 stopwatch.
     */
    private static final int[][] DIGITS = {
            {R.drawable.ic_number_0, R.drawable.ic_number_1, R.drawable.ic_number_2, R.drawable.ic_number_3, R.drawable.ic_number_4,
                    R.drawable.ic_number_5, R.drawable.ic_number_6, R.drawable.ic_number_7, R.drawable.ic_number_8, R.drawable.ic_number_9},
            {R.drawable.ic_number_medium_0, R.drawable.ic_number_medium_1, R.drawable.ic_number_medium_2, R.drawable.ic_number_medium_3, R.drawable.ic_number_medium_4,
                    R.drawable.ic_number_medium_5, R.drawable.ic_number_medium_6, R.drawable.ic_number_medium_7, R.drawable.ic_number_medium_8, R.drawable.ic_number_medium_9},
            {R.drawable.ic_number_second_0, R.drawable.ic_number_second_1, R.drawable.ic_number_second_2, R.drawable.ic_number_second_3, R.drawable.ic_number_second_4,
                    R.drawable.ic_number_second_5, R.drawable.ic_number_second_6, R.drawable.ic_number_second_7, R.drawable.ic_number_second_8, R.drawable.ic_number_second_9},
            {R.drawable.ic_number_wt_0, R.drawable.ic_number_wt_1, R.drawable.ic_number_wt_2, R.drawable.ic_number_wt_3, R.drawable.ic_number_wt_4,
                    R.drawable.ic_number_wt_5, R.drawable.ic_number_wt_6, R.drawable.ic_number_wt_7, R.drawable.ic_number_wt_8, R.drawable.ic_number_wt_9},
            {R.drawable.ic_number_math_0, R.drawable.ic_number_math_1, R.drawable.ic_number_math_2, R.drawable.ic_number_math_3, R.drawable.ic_number_math_4,
                    R.drawable.ic_number_math_5, R.drawable.ic_number_math_6, R.drawable.ic_number_math_7, R.drawable.ic_number_math_8, R.drawable.ic_number_math_9},
            {R.drawable.ic_number_game_0, R.drawable.ic_number_game_1, R.drawable.ic_number_game_2, R.drawable.ic_number_game_3, R.drawable.ic_number_game_4,
                    R.drawable.ic_number_game_5, R.drawable.ic_number_game_6, R.drawable.ic_number_game_7, R.drawable.ic_number_game_8, R.drawable.ic_number_game_9},
            {R.drawable.ic_number_day_math_0, R.drawable.ic_number_day_math_1, R.drawable.ic_number_day_math_2, R.drawable.ic_number_day_math_3, R.drawable.ic_number_day_math_4,
                    R.drawable.ic_number_day_math_5, R.drawable.ic_number_day_math_6, R.drawable.ic_number_day_math_7, R.drawable.ic_number_day_math_8, R.drawable.ic_number_day_math_9},
            {R.drawable.ic_number_stw_0, R.drawable.ic_number_stw_1, R.drawable.ic_number_stw_2, R.drawable.ic_number_stw_3, R.drawable.ic_number_stw_4,
                    R.drawable.ic_number_stw_5, R.drawable.ic_number_stw_6, R.drawable.ic_number_stw_7, R.drawable.ic_number_stw_8, R.drawable.ic_number_stw_9}};

    /**
     * The index from getThemeColor is clamped into the table, so a stored 7 uses entry 4 and a
     * stored -1 uses entry 0. The chosen resource id is then resolved against the given context.
     */
    private static int themeColor(Context context, int[] colors) {
        int theme = MultiTypeHolder2.getInstance(context).getThemeColor();
        return context.getColor(colors[Math.max(0, Math.min(colors.length - 1, theme))]);
    }

    public static Integer getAccentColor(Context context) {
        // Once cached, a later theme change has no effect here until cachedAccent is set back to
        // null.
        if (cachedAccent == null) cachedAccent = themeColor(context, ACCENT);
        return cachedAccent;
    }

    /** The screen background of the theme. */
    public static int getBackgroundColor(Context context) {
        if (cachedBackground == null) cachedBackground = themeColor(context, BACKGROUND);
        return cachedBackground;
    }

    public static int getCardColor(Context context) {
        if (cachedCard == null) cachedCard = themeColor(context, CARD);
        return cachedCard;
    }

    /** Text, icon and drawing colour on the theme background. */
    public static int getColorOnSurface(Context context) {
        if (cachedText == null) cachedText = themeColor(context, TEXT);
        return cachedText;
    }

    /**
     * Read fresh from the context's theme on each call; Color.RED is returned when the theme has
     * no colorError.
     */
    public static int getErrorColor(Context context) {
        return resolve(context, R.attr.colorError, Color.RED);
    }

    /**
     * Resolves one attribute through a one-element TypedArray, hence index 0. The finally block
     * recycles the array even if getColor throws.
     */
    private static int resolve(Context context, int attr, int fallback) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }

    public static int getColorForIndex(Context context, int index) {
        // Index 0 follows the theme's background, and 1 to 6 read the fixed table, so 2 gives
        // SCREEN_COLORS[2]. The index is not clamped, so only 0 to 6 are valid.
        return index == 0 ? getBackgroundColor(context) : SCREEN_COLORS[index];
    }

    /**
     * The setting's first day (1 Monday, 2 Sunday, 3 Friday, 4 Saturday) as a Calendar weekday,
     * 1 = Sunday .. 7 = Saturday.
     */
    public static int getWeekdayIndex(int firstDayOfWeek) {
        // Maps the setting to Calendar's numbering. 2 becomes 1 (Sunday), 3 becomes 6 (Friday) and
        // 4 becomes 7 (Saturday). 1, or any unknown value, becomes 2 (Monday).
        switch (firstDayOfWeek) {
            case 2:
                return 1;
            case 3:
                return 6;
            case 4:
                return 7;
            default:
                return 2;
        }
    }

    /** Short weekday name, day 1 = Sunday .. 7 = Saturday. */
    public static String getDayName(Context context, int day) {
        // Uses the first locale of the current configuration. getShortWeekdays is indexed 1 to 7
        // to match Calendar, so day passes straight through and 1 gives Sunday's short name.
        return DateFormatSymbols.getInstance(context.getResources().getConfiguration().getLocales().get(0))
                .getShortWeekdays()[day];
    }

    public static int getDigitResource(int size, int digit) {
        // Size is clamped into the eight rows, so 9 uses the stopwatch row. digit is not clamped
        // and must be 0 to 9; getDigitResource(1, 4) gives the medium 4.
        return DIGITS[Math.max(0, Math.min(DIGITS.length - 1, size))][digit];
    }

    /** Style 1 math, 2 game, else the plain alarm; a disabled alarm shows the off icon. */
    public static int getStyleIconRes(int style, boolean enabled) {
        if (!enabled) return R.drawable.ic_alarm_off;
        // Any style besides 1 and 2, including 0 or a negative value, gives the default icon.
        switch (style) {
            case 1:
                return R.drawable.ic_style_math;
            case 2:
                return R.drawable.ic_style_game;
            default:
                return R.drawable.ic_style_default;
        }
    }

    /** While the mute countdown still runs (steps left above 0) the muted speaker shows. */
    public static int getVolumeIcon(int stepsLeft) {
        // With 3 steps left the muted icon shows; with 0 or fewer the normal speaker shows.
        return stepsLeft > 0 ? R.drawable.icon_loa_lam_toan_mute : R.drawable.ic_icon_loa_lam_toan;
    }

    /** MultiTypeHolder2.getWindUnit: 1 km/h, 2 m/s, 3 mph. */
    public static int getWindUnitIcon(Context context) {
        // The unit is read from settings on every call; 1 and any unknown value fall back to km/h.
        switch (MultiTypeHolder2.getInstance(context).getWindUnit()) {
            case 2:
                return R.drawable.icon_m_s;
            case 3:
                return R.drawable.icon_mph;
            default:
                return R.drawable.icon_km_h;
        }
    }
}
