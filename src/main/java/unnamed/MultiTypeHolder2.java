/*
 * Keeps a context and one system object or preference store side by side in two untyped fields,
 * and the `kind` chosen at construction decides which methods may be used. Kind 16 holds an
 * `AlarmManager` for scheduling and cancelling alarm broadcasts. Kind 19 holds `SharedPreferences`
 * for the settings getters and putters. Kind 8 holds a `Service` and `NotificationManager` for the
 * ringing-alarm notification. Kind 6 holds a `ContextWrapper` and later the active `Vibrator`.
 * Calling a method meant for another kind fails when `primary` or `secondary` is cast to the wrong
 * type.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Vibrator;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;

import com.cytatia.app.alarm.AlarmBroadcastReceiver;
import com.cytatia.app.alarm.activity.AlarmActivity;
import com.cytatia.app.alarm.activity.GameActivity;
import com.cytatia.app.alarm.activity.HomeActivity;
import com.cytatia.app.alarm.activity.MathActivity;
import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.service.AlarmService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * Instances are built by the constructor that matches their kind, and the static `getInstance`
 * caches one preferences holder.
 */
public final
class MultiTypeHolder2
{
    /**
     * Lazily set by `getInstance` to a kind 19 holder and then reused for every later call.
     */
    public static MultiTypeHolder2 instance;

    /**
     * Selects which meaning `primary` and `secondary` carry; it is fixed once the constructor
     * finishes.
     */
    public final int kind;

    /**
     * Holds a `Context` in every kind: the application context, the device protected context, the
     * `Service` or the wrapper.
     */
    public Object primary;

    /**
     * Holds the `AlarmManager`, `SharedPreferences` or `NotificationManager`, or, for kind 6, the
     * `Vibrator` between `vibrate` and `cancelVibration`; any other kind passed to the first
     * constructor leaves both fields null.
     */
    public Object secondary;

    /**
     * Kind 16 stores the application context and AlarmManager for the alarm methods. Kind 19
     * stores preferences.
     */
    public MultiTypeHolder2(Context context, int kind)
    {
        this.kind = kind;
        switch (kind)
        {
            case 16:
            {
                Context ctx = context.getApplicationContext();
                primary = ctx;
                secondary = ctx.getSystemService(Context.ALARM_SERVICE);
                break;
            }
            case 19:
            {
                // Preferences live in device protected storage; an old file is moved there first
                Context baseCtx = context.getApplicationContext();
                File oldSharedPrefFile = new File(baseCtx.getDataDir(), "shared_prefs/dataalarm.xml");
                Context deviceProtectedContext = baseCtx.
                    createDeviceProtectedStorageContext();
                // After a successful move the old file no longer exists, so later runs skip
                // straight to opening the preferences in device protected storage.
                if (oldSharedPrefFile.exists())
                    deviceProtectedContext.moveSharedPreferencesFrom(baseCtx, "dataalarm");
                primary = deviceProtectedContext;
                secondary = deviceProtectedContext.getSharedPreferences("dataalarm",
                    Context.MODE_PRIVATE);
                break;
            }
        }
    }

    /**
     * Kind 8 holder; it backs the notification methods, which cast `primary` to `Service`.
     */
    public MultiTypeHolder2(Service service)
    {
        kind = 8;
        this.primary = service;
        secondary = service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Kind 6 holder; `secondary` stays null until `vibrate` stores the `Vibrator` there.
     */
    public MultiTypeHolder2(ContextWrapper context)
    {
        kind = 6;
        this.primary = context;
    }

    /**
     * Only the context from the first call is used; later contexts are ignored once the cached
     * holder exists.
     */
    public static MultiTypeHolder2 getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new MultiTypeHolder2(context, 19);
        }
        return instance;
    }

    public static PendingIntent buildHomePendingIntent(Context context)
    {
        Intent intent = new Intent(context, HomeActivity.class);
        // These flags bring an existing `HomeActivity` to the top instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int requestCode = 5;

        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Gives each alarm two distinct request codes, one per slot index. For alarm id 3, index 0
     * gives (3+10)*10+0 = 130 and index 1 gives 131. The long id is truncated to int before the
     * arithmetic.
     */
    public static int computeAlarmId(int index, long alarmId)
    {
        return ((int) alarmId + 10) * 10 + index;
    }

    public int getTemperature()
    {
        SharedPreferences prefs = (SharedPreferences) secondary;
        // A stored value of -1000 means nothing has been saved yet, and it still passes through
        // the conversion below.
        int temp = prefs.getInt("temperature", -1000);

        if (prefs.getBoolean("doc_dof", true))
        {
            return temp;
        }
        else
        {
            // When "doc_dof" is false the value becomes temp*9/5+32. For example, 20 gives 68 and
            // -1000 gives -1768.
            return (int) Math.round(temp * (9.0 / 5.0) + 32);
        }
    }

    public int getThemeStyle()
    {
        // Theme colours 0 to 3 map to their own styles, and any other value, including negatives,
        // falls to `AppTheme_4`.
        switch (getThemeColor())
        {
            case 0:
            {
                return R.style.AppTheme;
            }
            case 1:
            {
                return R.style.AppTheme_1;
            }
            case 2:
            {
                return R.style.AppTheme_2;
            }
            case 3:
            {
                return R.style.AppTheme_3;
            }
            default:
            {
                return R.style.AppTheme_4;
            }
        }
    }

    public int getThemeColor()
    {
        return ((SharedPreferences) secondary).getInt("theme_color_v2", 1);
    }

    public int getWindUnit()
    {
        SharedPreferences prefs = (SharedPreferences) secondary;

        int unit = prefs.getInt("don_vi_wind", 0);
        // A stored 0 means unset. The unit is then chosen from the default locale: 3 for exactly
        // `Locale.US` and 1 otherwise.
        if (unit == 0)
        {
            if (Locale.getDefault().equals(Locale.US))
            {
                unit = 3;
            }
            else
            {
                unit = 1;
            }
        }

        return unit;
    }

    /**
     * Scales the stored float by a per-unit factor and truncates toward zero. A stored 5.0 gives
     * 18 for unit 1, 5 for unit 2 and 11 for any other unit. An unset value of -1 gives -3, -1 and
     * -2 respectively.
     */
    public int getWindSpeed()
    {
        SharedPreferences prefs = (SharedPreferences) secondary;
        float wind = prefs.getFloat("float_wind", -1);

        int unit = getWindUnit();
        float factor;

        switch (unit)
        {
            case 1:
            {
                factor = 18f / 5f;
                break;
            }
            case 2:
            {
                factor = 1;
                return (int) (wind * factor);
            }
            default:
            {
                factor = 2.236936f;
            }
        }

        return (int) (wind * factor);
    }

    public boolean is24HourFormat()
    {
        // The system 24-hour setting is only the default; a saved "24_gio" value overrides it.
        boolean is24HF = DateFormat.is24HourFormat((Context) primary);
        return ((SharedPreferences) secondary).
            getBoolean("24_gio", is24HF);
    }

    public void putBoolean(String name, boolean value)
    {
        SharedPreferences.Editor editor = ((SharedPreferences) secondary).edit();
        editor.putBoolean(name, value);
        // `apply` commits to memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        editor.apply();
    }

    /**
     * Takes the value before the key, unlike the other putters here.
     */
    public void putInt(int newValue, String key)
    {
        SharedPreferences.Editor editor = ((SharedPreferences) secondary).edit();
        editor.putInt(key, newValue);
        editor.apply();
    }

    public void putLong(String key, long value)
    {
        SharedPreferences.Editor editor = ((SharedPreferences) secondary).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void setTimerRunning(boolean isRun)
    {
        putBoolean("is_run_timer", isRun);
    }

    public void putString(String name, String value)
    {
        SharedPreferences.Editor editor = ((SharedPreferences) secondary).edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * Kind 16 only. The alarm fires at the absolute wall-clock time `afterTime`, and `id` is the
     * `PendingIntent` request code that `cancelAlarm` must reuse.
     */
    public void scheduleAlarmClock(Alarm alarm, int id, long afterTime, int repeatType,
        boolean isOnce)
    {
        AlarmManager alarmManager = (AlarmManager) secondary;

        if (alarmManager == null)
        {
            return;
        }

        // On Android 12 and later, when the app may not schedule exact alarms, the method returns
        // without scheduling and without any signal to the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && !alarmManager.canScheduleExactAlarms())
        {
            return;
        }

        // The second argument is the intent the system opens when the user taps the upcoming-alarm
        // indicator.
        AlarmManager.AlarmClockInfo alarmClockInfo =
            new AlarmManager.AlarmClockInfo(
                afterTime,
                buildHomePendingIntent((Context) primary));

        PendingIntent pendingIntent =
            buildAlarmPendingIntent(
                alarm,
                id,
                afterTime,
                repeatType,
                isOnce);

        alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
    }

    /**
     * 安排闹钟
     */
    public void scheduleAlarm(Alarm alarm, boolean nextDay)
    {
        // Both slots are cleared first, so an alarm that is disabled or has fewer repeat days
        // leaves no stale broadcast behind.
        cancelAlarm(alarm, computeAlarmId(0, alarm.id));
        cancelAlarm(alarm, computeAlarmId(1, alarm.id));

        if (alarm.enabled)
        {
            Calendar calendar;

            ArrayList<Long> alarmsTime = new ArrayList<>();
            boolean[] days = alarm.days;

            // `days` must hold at least 7 entries. Index 0 maps to `Calendar.SUNDAY` (value 1), so
            // `days[d]` is weekday d+1 in `Calendar` numbering.
            for (int day = 0;day < 7;++day)
            {
                if (days[day])
                {
                    calendar = Calendar.getInstance();
                    // Setting `DAY_OF_WEEK` moves within the current week, so a day already passed
                    // lands in the past. The check below pushes it one week forward.
                    calendar.set(Calendar.DAY_OF_WEEK, day + 1);
                    calendar.set(Calendar.HOUR_OF_DAY, alarm.hour);
                    calendar.set(Calendar.MINUTE, alarm.minute);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    if (calendar.getTimeInMillis() <= System.currentTimeMillis())
                    {
                        calendar.add(Calendar.WEEK_OF_YEAR, 1);
                    }
                    alarmsTime.add(calendar.getTimeInMillis());
                }
            }

            // Sorting ascending makes elements 0 and 1 the two nearest upcoming times. Only those
            // two are registered, presumably to be re-armed after each one fires.
            Collections.sort(alarmsTime);

            // The two nearest repeat days are scheduled
            if (alarmsTime.size() >= 2)
            {
                scheduleAlarmClock(alarm, computeAlarmId(0, alarm.id), alarmsTime.get(0), 0, false);
                scheduleAlarmClock(alarm, computeAlarmId(1, alarm.id), alarmsTime.get(1), 0, false);
            }
            else if (alarmsTime.size() == 1)
            { // 1 day of week
                scheduleAlarmClock(alarm, computeAlarmId(0, alarm.id), alarmsTime.get(0), 0, false);
            }
            // No repeat day: a one-time alarm at the next occurrence of the time
            else if (nextDay)
            {
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, alarm.hour);
                calendar.set(Calendar.MINUTE, alarm.minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // A time equal to the current millisecond counts as passed, so the alarm moves to
                // tomorrow rather than firing immediately.
                if (calendar.getTimeInMillis() <= System.currentTimeMillis())
                {
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }

                long afterTime = calendar.getTimeInMillis();
                scheduleAlarmClock(alarm, computeAlarmId(0, alarm.id), afterTime, 0, true);
            }
        }
    }

    public void vibrate()
    {
        // Stops any vibration started by an earlier call before a new `Vibrator` reference
        // replaces it in `secondary`.
        cancelVibration();

        Vibrator vibrator = (Vibrator) ((ContextWrapper) primary)
            .getSystemService(Context.VIBRATOR_SERVICE);
        secondary = vibrator;

        // The pattern waits 0 ms, vibrates 600 ms and pauses 500 ms.
        long[] pattern = {
            0, 600, 500
        };

        if (vibrator != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                vibrator.vibrate(ApiCompat2.waveform(pattern));
            }
            else
            {
                // Repeat index 0 loops the whole pattern until `cancel` is called.
                vibrator.vibrate(pattern, 0);
            }
        }
    }

    public void cancelVibration()
    {
        Vibrator vibrator = (Vibrator) secondary;
        if (vibrator != null)
        {
            vibrator.cancel();
            // Clearing the field makes a second cancel call a no-op.
            secondary = null;
        }
    }

    public void cancelAlarm(Alarm alarm, int id)
    {
        AlarmManager alarmManager = (AlarmManager) secondary;
        // Alarm `PendingIntent`s match on request code and intent identity (action and component),
        // not on extras. So passing zero time and repeat values still finds the one created by
        // `scheduleAlarmClock` with the same `id`.
        PendingIntent pendingIntent = buildAlarmPendingIntent(alarm, id, 0, 0, false);

        alarmManager.cancel(pendingIntent);
    }

    /**
     * A channel is created only when none exists for the id, so later calls never change an
     * existing channel.
     */
    public void createNotificationChannel(String id, String name, boolean useMaxImportance)
    {
        NotificationManager notificationManager = (NotificationManager) secondary;
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (notificationManager.getNotificationChannel(id) == null)
            {
                // High importance lets the alarm channel show heads-up and full-screen content;
                // the other channels stay low.
                int importance = useMaxImportance ? NotificationManager.IMPORTANCE_HIGH
                    : NotificationManager.IMPORTANCE_LOW;

                NotificationChannel channel = NotificationChannelFactory.createChannel(importance, id, name);
                // The channel has sound, lights and vibration disabled, so the notification itself
                // makes no noise.
                ApiCompat2.silenceSound(channel);
                ApiCompat2.disableLights(channel);
                ApiCompat2.disableVibration(channel);

                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public PendingIntent buildServicePendingIntent(int requestCode, int action, Class<?> service)
    {
        Service owner = (Service) primary;
        Intent intent = new Intent(owner, service);
        intent.putExtra("key_action", action);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // On Android 8 and later the intent is handed to the factory instead of `getService`.
            return NotificationChannelFactory.foregroundService(owner, requestCode, intent);
        }
        // `requestCode` keeps the cancel intent (4) and the snooze intent (3) apart; with one
        // request code, `FLAG_UPDATE_CURRENT` would overwrite one with the other.
        return PendingIntent.getService(owner, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public int getLauncher()
    {
        SharedPreferences prefs = (SharedPreferences) secondary;
        return prefs.getInt("launch", 2);
    }

    public int getFirstDayOfWeek()
    {
        SharedPreferences prefs = (SharedPreferences) secondary;

        int first = prefs.getInt("ngay_dau_tuan", 0);
        // A stored 0 means unset. `Locale.US` and `Locale.CANADA` then get 2 and every other
        // locale gets 1.
        if (first == 0)
        {
            Locale loc = Locale.getDefault();
            if (loc.equals(Locale.US) || loc.equals(Locale.CANADA))
            {
                first = 2;
            }
            else
            {
                first = 1;
            }
        }

        return first;
    }

    public String getDateFormat()
    {
        SharedPreferences prefs = (SharedPreferences) secondary;
        String format = prefs.getString("format_ngay_thang_nam", null);

        // The locale fallback returns the codes "usa", "ko" or "en" and never stores them, so it
        // is evaluated again on every call until a format is saved.
        if (format == null)
        {
            Locale locale = Locale.getDefault();
            if (locale.equals(Locale.US))
            {
                return "usa";
            }
            else if (locale.equals(Locale.KOREA)
                     || locale.equals(Locale.JAPAN))
            {
                return "ko";
            }
            else
            {
                return "en";
            }
        }
        else
        {
            return format;
        }
    }

    /**
     * Kind 8 only. `challengeType` 1 opens the math screen, 2 the game screen and any other value
     * the plain alarm screen, and the alarm id travels as "key_id_alarm".
     */
    public Notification buildAlarmNotification(int challengeType, long alarmId)
    {
        createNotificationChannel("service_ringtone_alarm", "Service ringtone alarm", true);
        Context context = (Service) primary;
        Intent intent;
        if (challengeType != 1)
        {
            if (challengeType != 2)
            {
                intent = new Intent(context, AlarmActivity.class);
            }
            else
            {
                intent = new Intent(context, GameActivity.class);
            }
        }
        else
        {
            intent = new Intent(context, MathActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_id_alarm", alarmId);
        // A fixed request code of 1 means each new notification replaces the extras of the
        // previous activity intent.
        PendingIntent activityIntent = PendingIntent.getActivity(context, 1, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Resources resources = context.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "service_ringtone_alarm");
        builder.setOngoing(true);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // The builder cuts both texts to 5120 characters.
        builder.setContentTitle(resources.getString(R.string.title_alarm_notification));
        builder.setSmallIcon(R.drawable.icon_notification);
        String text;
        if (challengeType != 1)
        {
            if (challengeType != 2)
            {
                text = context.getString(R.string.tap_to_open_alarm);
            }
            else
            {
                text = context.getString(R.string.dismiss_alarm_mini_game);
            }
        }
        else
        {
            text = context.getString(R.string.solve_to_dismiss_alarm);
        }
        builder.setContentText(text);
        builder.setContentIntent(activityIntent);
        // Only type 0 can be stopped from the notification. Swiping it away or tapping cancel
        // sends action 1, and sleep sends action 2, both to `AlarmService`. Challenge types
        // instead get a button that opens the challenge screen.
        if (challengeType == 0)
        {
            PendingIntent cancelIntent = buildServicePendingIntent(4, 1, AlarmService.class);
            builder.setDeleteIntent(cancelIntent);
            builder.addAction(R.drawable.ic_notification_alarm_cancel, resources.getString(R.string.cancel), cancelIntent);
            builder.addAction(R.drawable.ic_notification_alarm_sleep, resources.getString(R.string.sleep),
                buildServicePendingIntent(3, 2, AlarmService.class));
        }
        else
        {
            builder.addAction(R.drawable.ic_start_challenge, resources.getString(R.string.start_challenge), activityIntent);
        }
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Passing true marks the notification high priority, so the alarm screen can launch over
        // the lock screen.
        builder.setFullScreenIntent(activityIntent, true);
        builder.setCategory(NotificationCompat.CATEGORY_ALARM);
        builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        // Sound and vibration are cleared here as well as on the channel, so the notification adds
        // no sound or vibration of its own.
        builder.setVibrate(null);
        builder.setSound(null);
        return builder.build();
    }

    /**
     * Kind 16 only. Extras carry the one-time flag, repeat count, fire time and, when an alarm is
     * given, its id and style. A null alarm still yields a matching intent, which is enough for
     * cancelling.
     */
    public PendingIntent buildAlarmPendingIntent(Alarm alarm, int id, long afterTime, int repeatType,
        boolean isOnce)
    {
        Context context = (Context) primary;

        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.setAction("com.cytatia.app.alarm.START_ALARM");
        intent.putExtra("key_one_time_alarm", isOnce);
        intent.putExtra("key_count_repeat", repeatType);
        intent.putExtra("key_set_time_millis", afterTime);

        if (alarm != null)
        {
            intent.putExtra("key_id_alarm", alarm.id);
            intent.putExtra("key_style_alarm", alarm.style);
        }

        // `FLAG_UPDATE_CURRENT` refreshes the extras of an existing intent with the same request
        // code, so rescheduling a slot replaces its old time.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
