/*
 * Tests of version B's per-alarm editors that drive each screen with clicks, or through turn, drag
 * and pick, which fire the listeners that setting a value from code does not reach. A screen is
 * built from an intent carrying the alarm's number. The number comes back as the suffix of every
 * PreferenceStore key it writes, such as "set_hour_2", and as "s" plus the number in the scheduled
 * alarm's keyExtra. Each screen reports through its result code: 11 from the editors, 22 from the
 * ringtone picker and 33 from the style and random-song screens. A parent screen updates itself
 * only when that result is handed back with receiveResult.
 */
package com.cytatia.app.alarm;

import static com.cytatia.app.alarm.TestSupport.idle;
import static com.cytatia.app.alarm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.data.prefs.PreferenceStore;

import com.cytatia.app.alarm.clock.pro.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import java.time.Duration;
import java.util.Calendar;

import unnamed.MultiTypeHolder2;

/**
 * Version B's alarm editors as MainActivity's dialogs start them (SetAlarmActivity with "data" 1
 * to 3, SetAlarmFastActivity with 4) and the screens they open for one alarm: MainStyleAlarm,
 * MainSDRingtone and, from it, MusicRandomActivity. The device's songs come from TestSupport.MediaProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionBAlarmEditTest {
    /**
     * The application used for system services, permissions and PreferenceStore.getInstance.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The device's songs: Alpha song, Beta song and Gamma, ids 1 to 3, also listed as ringtones. */
    static final String SONGS = "content://media/external/audio/media";

    @Before
    public void setUp() {
        // Clears the settings holder so values written by an earlier test are not reused.
        MultiTypeHolder2.instance = null;
        TestSupport.MediaProvider media = Robolectric.setupContentProvider(TestSupport.MediaProvider.class, MediaStore.AUTHORITY);
        for (String title : new String[]{"Alpha song", "Beta song", "Gamma"}) media.add("external", title, "is_music", "is_ringtone");
        // Allows exact alarms, so that saving an alarm registers it with the alarm manager and a
        // next alarm clock can be read.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Every data source reports a 60-second length and a preparation delay of 0. Preparing
        // then finishes at once, so playback can be checked with isPlaying after idling.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    @After
    public void tearDown() {
        MultiTypeHolder2.instance = null;
    }

    @Test
    public void setAlarmEditsOneAlarmAndSchedulesIt() {
        // The 24-hour setting hides the AM/PM text.
        PreferenceStore.getInstance(app).putBoolean("24_gio", true);
        SetAlarmActivity screen = Robolectric.buildActivity(SetAlarmActivity.class,
                new Intent().putExtra("data", 2)).setup().get();
        assertEquals(View.GONE, screen.amTextView.getVisibility());
        // The hour and minute are set to 06:45, and turn fires each picker's change listener.
        turn(screen.findViewById(R.id.numberPickerHour), 6);
        turn(screen.findViewById(R.id.numberPickerMiute), 45);
        // Mondays to Saturdays are on by default; only Wednesday stays.
        for (int day : new int[]{1, 2, 4, 5, 6}) {
            // Clicking a day toggles it off, so only the day at index 3 is left on.
            screen.dayViews[day].performClick();
        }
        // The switch is clicked so that saving schedules the alarm, which the checks below read
        // back.
        screen.onOffSwitch.performClick();
        // The vibration toggle is clicked, and vibrater_2 is then read back as false.
        screen.findViewById(R.id.imViewIconvibaterDialog).performClick();
        screen.findViewById(R.id.buttonSave).performClick();

        // The editor answers with code 11 and names the alarm it changed in key_set.
        assertEquals(11, shadowOf(screen).getResultCode());
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("key_set", 0));
        assertEquals(6, PreferenceStore.getInt("set_hour_2", 0));
        assertFalse(PreferenceStore.getBoolean("vibrater_2", true));
        // The next alarm clock is read back as the day, hour and minute that were set: Wednesday
        // at 06:45.
        AlarmManager.AlarmClockInfo next = ((AlarmManager) app.getSystemService(AlarmManager.class)).getNextAlarmClock();
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(next.getTriggerTime());
        assertEquals(Calendar.WEDNESDAY, ring.get(Calendar.DAY_OF_WEEK));
        assertEquals(6, ring.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, ring.get(Calendar.MINUTE));
        // The pending intent's saved intent carries keyExtra "s2" for alarm 2.
        Intent rings = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("s2", rings.getStringExtra("keyExtra"));
    }

    @Test
    public void setAlarmFollowsTheClocksTwelveHourFormatAndSavesAmAndPm() {
        // A stored hour of 19, with no 24-hour setting, is shown in 12-hour form: the picker reads
        // 7 and the AM/PM text is visible.
        PreferenceStore.getInstance(app).putInt("set_hour_3", 19);
        SetAlarmActivity screen = Robolectric.buildActivity(SetAlarmActivity.class,
                new Intent().putExtra("data", 3)).setup().get();
        assertEquals(View.VISIBLE, screen.amTextView.getVisibility());
        assertEquals(7, ((NumberPicker) screen.findViewById(R.id.numberPickerHour)).getValue());
        // Saving without a change writes 19 back unchanged.
        screen.findViewById(R.id.buttonSave).performClick();
        assertEquals(19, PreferenceStore.getInt("set_hour_3", 0));

        screen = Robolectric.buildActivity(SetAlarmActivity.class, new Intent().putExtra("data", 3)).setup().get();
        // Reopening the screen and clicking the AM/PM text switches the half of the day, so 7 PM
        // is saved as hour 7.
        screen.amTextView.performClick();
        screen.findViewById(R.id.buttonSave).performClick();
        assertEquals(7, PreferenceStore.getInt("set_hour_3", 0));
    }

    @Test
    public void theStyleChosenForAnAlarmReachesItsOwnKeysAndTheEditor() {
        SetAlarmActivity editor = Robolectric.buildActivity(SetAlarmActivity.class,
                new Intent().putExtra("data", 2)).setup().get();
        editor.findViewById(R.id.lineStyleAlarm).performClick();
        // The style screen is opened without a request for a result, but its answer is still
        // delivered below under this intent.
        Intent open = shadowOf(editor).getNextStartedActivity();
        MainStyleAlarm style = Robolectric.buildActivity(MainStyleAlarm.class, open).setup().get();

        // The linelamToan style stores type_alarm_2 as 1, and dragging its seek bar to 2 stores
        // lever_math_2 as 2.
        style.findViewById(R.id.linelamToan).performClick();
        drag(style.findViewById(R.id.seekBarLamToan), 2);
        style.findViewById(R.id.btRepeatTime).performClick();
        // Choosing "never" for the repeat stores number_repeat_2 as 0 and disables the
        // snooze-length button.
        pick(R.id.itemNever);
        assertFalse(style.findViewById(R.id.btSnoozeLength).isEnabled());
        style.findViewById(R.id.btLenghtTimes).performClick();
        // Choosing the 10 item stores length_times_2 as 10 and shows the muoi_phut text.
        pick(R.id.item10);
        assertEquals(app.getString(R.string.muoi_phut), ((TextView) style.findViewById(R.id.textLenght)).getText().toString());
        style.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(33, shadowOf(style).getResultCode());

        assertEquals(1, PreferenceStore.getInt("type_alarm_2", 0));
        assertEquals(2, PreferenceStore.getInt("lever_math_2", 0));
        assertEquals(0, PreferenceStore.getInt("number_repeat_2", 5));
        assertEquals(10, PreferenceStore.getInt("length_times_2", 5));
        // The editor's style label changes only once the code-33 result is delivered.
        shadowOf(editor).receiveResult(open, 33, shadowOf(style).getResultIntent());
        assertEquals(app.getString(R.string.lam_toan_tat_bao_thuc),
                ((TextView) editor.findViewById(R.id.textViewStyleDialog)).getText().toString());
        // Cancel also returns 11.
        editor.findViewById(R.id.buttonCancel).performClick();
        assertEquals(11, shadowOf(editor).getResultCode());
    }

    @Test
    public void mainSdRingtonePreviewsAndChoosesTheRingtoneOfTheEditedAlarm() throws Exception {
        SetAlarmActivity editor = Robolectric.buildActivity(SetAlarmActivity.class,
                new Intent().putExtra("data", 3)).setup().get();
        editor.findViewById(R.id.lineRingtone).performClick();
        Intent open = shadowOf(editor).getNextStartedActivity();
        MainSDRingtone picker = Robolectric.buildActivity(MainSDRingtone.class, open).setup().get();
        RecyclerView list = picker.findViewById(R.id.listViewRingtone);
        // The picker lists five rows for the three songs, and Beta song is at child 3.
        waitForRows(list, 5);
        View beta = list.getChildAt(3);
        assertEquals("Beta song", ((TextView) beta.findViewById(R.id.textViewNameRingtone)).getText().toString());

        // The first click on a row starts its preview. Clicking the same row again stops it, and
        // idling for 100 ms lets the stop take effect before isPlaying is read.
        beta.performClick();
        idle();
        assertTrue(picker.player.isPlaying());
        beta.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(picker.player.isPlaying());
        // The radio button chooses Beta as the alarm's ringtone.
        list.getChildAt(3).findViewById(R.id.radioRingtone).performClick();
        // Row 0 opens the random list; coming back with it still empty leaves Beta chosen.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(0).performClick();
        // An empty code-33 result from the random list keeps Beta selected, so the selected URI is
        // still SONGS + "/2".
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), 33, new Intent());
        assertEquals(SONGS + "/2", picker.adapter.getSelectedUri());
        picker.getOnBackPressedDispatcher().onBackPressed();
        // Going back returns 22 and stores the chosen URI under uri_ringtone_3.
        assertEquals(22, shadowOf(picker).getResultCode());
        assertEquals(SONGS + "/2", PreferenceStore.getString("uri_ringtone_3", null));

        // Once the code-22 result is delivered, the editor shows the song's title.
        shadowOf(editor).receiveResult(open, 22, shadowOf(picker).getResultIntent());
        assertEquals("Beta song", ((TextView) editor.findViewById(R.id.textViewRingtoneDialog)).getText().toString());
    }

    @Test
    public void musicRandomKeepsTheChosenSongsOfTheAlarmAndSearches() throws Exception {
        // The audio permission is granted before the picker is built.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        MainSDRingtone picker = Robolectric.buildActivity(MainSDRingtone.class,
                new Intent().putExtra("keyExtra", 1)).setup().get();
        RecyclerView rows = picker.findViewById(R.id.listViewRingtone);
        waitForRows(rows, 5);
        // Row 0's radio button opens MusicRandomActivity, passing the picker's keyExtra of 1 on as
        // index_alarm.
        rows.getChildAt(0).findViewById(R.id.radioRingtone).performClick();
        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("index_alarm", 0));

        ActivityController<MusicRandomActivity> controller = Robolectric.buildActivity(MusicRandomActivity.class, open).setup();
        MusicRandomActivity songs = controller.get();
        RecyclerView list = songs.findViewById(R.id.recyclerview);
        waitForRows(list, 3);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkBoxMusic)).performClick();
        ((CheckBox) list.getChildAt(2).findViewById(R.id.checkBoxMusic)).performClick();
        // Two ticked songs show as "2 " followed by the music string.
        assertEquals("2 " + app.getString(R.string.music), songs.countText.getText().toString());
        assertEquals(app.getString(R.string.random_ringtone), songs.titleText.getText().toString());

        // The search view is expanded so the queries below run.
        songs.searchView.setIconified(false);
        // A second search before the first one's rows arrive: only its own rows are listed.
        songs.searchView.setQuery("Alpha", true);
        songs.searchView.setQuery("Beta", true);
        // After the second search shows one row, the 200 ms sleep and idle give any rows from the
        // first search time to arrive late. The count is then checked again and stays at 1.
        waitForRows(list, 1);
        Thread.sleep(200);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Beta song", songs.adapter.getSectionName(0));
        // The first back press only closes the search, which reloads all three songs and stops the
        // refresh indicator.
        songs.getOnBackPressedDispatcher().onBackPressed();
        waitForRows(list, 3);
        assertFalse(songs.swipeRefresh.isRefreshing());

        // The second back press leaves with 33, having saved the two ticked ids as a JSON array
        // and set the ringtone to "ringtone_random".
        songs.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(33, shadowOf(songs).getResultCode());
        JSONArray saved = new JSONArray(PreferenceStore.getString("jonson_id_ringtone_1", "[]"));
        assertEquals(2, saved.length());
        assertEquals("ringtone_random", PreferenceStore.getString("uri_ringtone_1", null));
    }

    @Test
    public void setAlarmPreviewsTheRingtoneAtItsVolumeAndUndoesAFailedPreview() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The alarm stream starts at 2 and the alarm's own volume is set to 5, so the preview's
        // raising and restoring of the volume can be told apart.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        PreferenceStore.getInstance(app).putInt("volume_alarm_1", 5);
        PreferenceStore.getInstance(app).putString("uri_ringtone_1", SONGS + "/1");
        ActivityController<SetAlarmActivity> controller = Robolectric.buildActivity(SetAlarmActivity.class,
                new Intent().putExtra("data", 1)).setup();
        SetAlarmActivity screen = controller.get();
        // Playing the preview raises the alarm stream to the alarm's volume of 5, and stopping it
        // puts the stream back to 2.
        screen.playMusicButton.performClick();
        idle();
        assertTrue(screen.mediaPlayer.isPlaying());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        screen.playMusicButton.performClick();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        PreferenceStore.getInstance(app).putString("uri_ringtone_1", "content://broken/1");
        // addException makes the player throw an IOException for this URI. The screen then shows
        // its toast, clears musicPlaying, restores the play icon and leaves the volume at 2.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse("content://broken/1")), new IOException("unplayable"));
        screen.playMusicButton.performClick();
        assertEquals("Do not play this music", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.musicPlaying);
        assertEquals(R.drawable.play_music, shadowOf(screen.playMusicButton.getDrawable()).getCreatedFromResId());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // A preview still playing when the screen is destroyed, as by a rotation, ends with it.
        PreferenceStore.getInstance(app).putString("uri_ringtone_1", SONGS + "/1");
        screen.playMusicButton.performClick();
        idle();
        MediaPlayer preview = screen.mediaPlayer;
        // Destroying the screen releases the playing preview, so its state is END and the stream
        // is back at 2.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void setAlarmFastPreviewEndsWithTheScreen() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        PreferenceStore.getInstance(app).putInt("volume_alarm_4", 5);
        PreferenceStore.getInstance(app).putString("uri_ringtone_4", SONGS + "/1");
        ActivityController<SetAlarmFastActivity> controller = Robolectric.buildActivity(SetAlarmFastActivity.class,
                new Intent().putExtra("data", 4)).setup();
        controller.get().playMusicButton.performClick();
        idle();
        MediaPlayer preview = controller.get().mediaPlayer;
        // The fast editor's preview also raises the stream to 5, and destroying the screen undoes
        // both the playback and the volume.
        assertTrue(preview.isPlaying());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void mainSdRingtonePreviewEndsWithTheScreen() throws Exception {
        ActivityController<MainSDRingtone> controller = Robolectric.buildActivity(MainSDRingtone.class,
                new Intent().putExtra("keyExtra", 2)).setup();
        RecyclerView list = controller.get().findViewById(R.id.listViewRingtone);
        waitForRows(list, 5);
        // Child 3 is Beta song, and clicking it starts a preview that the screen's destruction
        // must stop.
        list.getChildAt(3).performClick();
        idle();
        assertTrue(controller.get().player.isPlaying());
        controller.pause().stop().destroy();
        assertFalse(controller.get().player.isPlaying());
    }

    @Test
    public void setAlarmFastRingsOnceAfterTheChosenDelayWithinOneMinuteAndNinetySixHours() {
        SetAlarmFastActivity screen = Robolectric.buildActivity(SetAlarmFastActivity.class,
                new Intent().putExtra("data", 4)).setup().get();
        // From the screen's starting value, one lineSet60 tap gives 90 minutes.
        screen.findViewById(R.id.lineSet60).performClick();
        assertEquals(90 * 60_000L, screen.durationMillis);
        screen.findViewById(R.id.imageViewTru).performClick();
        // After imageViewTru, the next lineSet120 tap would take the delay below one minute. It is
        // held at 60 000 ms and the min_1_minute toast is shown.
        screen.findViewById(R.id.lineSet120).performClick();
        assertEquals(60_000L, screen.durationMillis);
        assertEquals(app.getString(R.string.min_1_minute), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.imageViewCong).performClick();
        // After imageViewCong, 49 taps of 120 minutes would reach 1 + 5880 = 5881 minutes, past
        // the 5760 minutes of 96 hours. The delay stops at that cap and the max_96_hour toast is
        // shown.
        for (int i = 0; i < 49; i++) {
            screen.findViewById(R.id.lineSet120).performClick();
        }
        assertEquals(96 * 3_600_000L, screen.durationMillis);
        assertEquals(app.getString(R.string.max_96_hour), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.imageDelete).performClick();
        // imageDelete clears the delay, so lineSet5 then leaves exactly 5 minutes, which is stored
        // as time_set_fast.
        screen.findViewById(R.id.lineSet5).performClick();

        long before = System.currentTimeMillis();
        screen.switchOnOff.performClick();
        screen.findViewById(R.id.buttonSave).performClick();
        assertEquals(11, shadowOf(screen).getResultCode());
        long at = app.getSystemService(AlarmManager.class).getNextAlarmClock().getTriggerTime();
        // The window allows the trigger to be set on a whole minute: later than four minutes after
        // the save began, and no later than five minutes from now.
        assertTrue(at > before + 4 * 60_000L && at <= System.currentTimeMillis() + 5 * 60_000L);
        assertEquals("s4", shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation)
                .getSavedIntent().getStringExtra("keyExtra"));
        assertEquals(5 * 60_000L, PreferenceStore.getLong("time_set_fast", 0));
    }

    static void turn(NumberPicker picker, int value) {
        // setValue on its own does not call the change listener, so the helper fires the listener
        // with the old and new values, as a scroll would.
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // The shadow's listener is told that tracking stopped, as at the end of a real drag.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    static void pick(int itemId) {
        // This acts on the most recently shown popup menu, so the click that opens that menu must
        // come first.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
    }

    /** Waits for a list filled on a worker thread, then lays it out. */
    static void waitForRows(RecyclerView list, int rows) throws InterruptedException {
        // This waits for the exact number of items, then idles the main looper for 100 ms so the
        // rows are laid out and getChildAt can return them.
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
