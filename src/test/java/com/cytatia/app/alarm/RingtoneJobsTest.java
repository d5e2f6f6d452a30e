/*
 * Each test fills a fresh TestSupport.MediaProvider, registered under MediaStore.AUTHORITY,
 * through add, which returns each row's Uri, and opens the picker screens over it. Sounds to be
 * previewed are first registered with ShadowMediaPlayer. The helpers below wait for list rows to
 * bind, read which drawable an ImageView was made from, and advance the main looper's virtual
 * clock. Results move between activities by hand: the started intent comes from the caller's
 * shadow, and the callee's result code and intent go back through receiveResult.
 */
package com.cytatia.app.alarm;

import static com.cytatia.app.alarm.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytatia.app.alarm.activity.RingtoneActivity;
import com.cytatia.app.alarm.activity.RingtoneSongListActivity;
import com.cytatia.app.alarm.activity.SetAlarmActivity;
import com.cytatia.app.alarm.clock.pro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import unnamed.Alarm;
import unnamed.AlarmLabelUtils;
import unnamed.MultiTypeHolder2;
import unnamed.RingtoneAdapter;

/** The ringtone picker and the random-playlist song list, over a media provider that Robolectric hosts. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneJobsTest {
    final Context context = RuntimeEnvironment.getApplication();
    TestSupport.MediaProvider media;

    /**
     * Resetting the holder and registering a new provider keeps preferences and media rows from
     * one test out of the next.
     */
    @Before
    public void setUp() {
        MultiTypeHolder2.instance = null;
        media = Robolectric.setupContentProvider(TestSupport.MediaProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        MultiTypeHolder2.instance = null;
    }

    /**
     * Registers a 60000 ms sound with no preparation delay for this Uri, so the shadow player can
     * open and play it.
     */
    void playable(Uri uri) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * A holder exists only once the list has laid out and bound that position, hence the wait; the
     * cast assumes a RingtoneAdapter list.
     */
    static RingtoneAdapter.Holder row(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return (RingtoneAdapter.Holder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * The resource id the drawable was created from is how these tests tell selected from
     * unselected and play from pause.
     */
    static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void ringtoneIsPreviewedAndPickedForTheEditedAlarm() throws Exception {
        // Only Cuckoo carries the is_alarm flag; Chime is added without it and does not appear in
        // the picker.
        Uri cuckoo = media.add("internal", "Cuckoo", "is_alarm");
        media.add("internal", "Chime");
        playable(cuckoo);
        SetAlarmActivity setAlarm = Robolectric.buildActivity(SetAlarmActivity.class,
                new Intent().putExtra("key_alarm_data", AlarmLabelUtils.createAlarm(context, 0))).setup().get();
        setAlarm.findViewById(R.id.item_ringtone).performClick();
        Intent open = shadowOf(setAlarm).getNextStartedActivityForResult().intent;
        ActivityController<RingtoneActivity> controller = Robolectric.buildActivity(RingtoneActivity.class, open).setup();
        RingtoneActivity ringtones = controller.get();
        RecyclerView list = ringtones.findViewById(R.id.listViewRingtone);
        // Three rows: the random playlist, whose title counts its songs, the default ringtone, and
        // Cuckoo; a new alarm starts on the default in row 1.
        waitFor(() -> ringtones.adapter.getItemCount() == 3);
        assertEquals("Random playlist (0 song)", ringtones.adapter.ringtones.get(0).title);
        assertEquals(context.getString(R.string.default_ringtone), ringtones.adapter.ringtones.get(1).title);
        assertEquals("Cuckoo", ringtones.adapter.ringtones.get(2).title);
        assertEquals(R.drawable.ic_selected, image(row(list, 1).check));

        row(list, 2).play.performClick();
        // 600 ms of virtual time lets the preview start, after which the play button shows the
        // pause icon.
        idle(600);
        assertTrue(ringtones.player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_notification_pause, image(row(list, 2).play));
        // Tapping the row, not its play button, moves the tick from row 1 to row 2.
        row(list, 2).itemView.performClick();
        idle(300);
        assertEquals(R.drawable.ic_selected, image(row(list, 2).check));
        assertEquals(R.drawable.ic_unselected, image(row(list, 1).check));

        // Going back sets the result; pausing then releases the preview player, leaving it null.
        ringtones.getOnBackPressedDispatcher().onBackPressed();
        controller.pause();
        assertNull(ringtones.player.mediaPlayer);
        // Once the result is delivered, the chosen title and Uri appear in the edited alarm.
        shadowOf(setAlarm).receiveResult(open, shadowOf(ringtones).getResultCode(), shadowOf(ringtones).getResultIntent());
        assertEquals("Cuckoo", setAlarm.textRingtone.getText().toString());
        assertEquals(cuckoo.toString(), setAlarm.alarmData.ringtoneUri);
    }

    @Test
    public void randomPlaylistAsksToReadAudioThenOpensTheSongList() throws Exception {
        Uri song = media.add("external", "Aria", "is_music");
        RingtoneActivity ringtones = Robolectric.buildActivity(RingtoneActivity.class,
                new Intent().putExtra("key_alarm_data", AlarmLabelUtils.createAlarm(context, 0))).setup().get();
        RecyclerView list = ringtones.findViewById(R.id.listViewRingtone);
        // Without READ_MEDIA_AUDIO, tapping the playlist row asks for it; Robolectric records the
        // request as a started activity with ACTION_REQUEST_PERMISSIONS.
        row(list, 0).itemView.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(ringtones).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_AUDIO}, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(ringtones).getNextStartedActivityForResult().intent.getAction());

        // Granting through the shadow and then calling the callback by hand plays the user's
        // answer, after which the song list is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        ringtones.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent open = shadowOf(ringtones).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneSongListActivity.class.getName(), open.getComponent().getClassName());
        // Tapped again with access held, the row is chosen as it is (no song yet) and the list opens.
        row(list, 0).itemView.performClick();
        open = shadowOf(ringtones).getNextStartedActivityForResult().intent;
        RingtoneSongListActivity songs = Robolectric.buildActivity(RingtoneSongListActivity.class, open).setup().get();
        // Ticking the only song and going back returns the alarm; once it is delivered, the
        // playlist row, the alarm's title and the uri_ringtones array in its jonson field all
        // reflect one song.
        row(songs.findViewById(R.id.listViewRingtone), 0).itemView.performClick();
        songs.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(ringtones).receiveResult(open, shadowOf(songs).getResultCode(), shadowOf(songs).getResultIntent());
        assertEquals("Random playlist (1 song)", ringtones.adapter.ringtones.get(0).title);
        assertEquals("Random playlist (1 song)", ringtones.alarmData.ringtoneTitle);
        assertEquals(song.toString(), new JSONObject(ringtones.alarmData.jonson).getJSONArray("uri_ringtones").get(0));
    }

    @Test
    public void songsAreTickedSearchedPreviewedAndFastScrolled() throws Exception {
        Uri first = null;
        // First letters cycle through A to T, so each letter starts two titles; for example, i = 1
        // and i = 21 both give B. The first Uri is kept so the alarm can preselect it.
        for (int i = 0; i < 40; i++) {
            Uri uri = media.add("external", (char) ('A' + i % 20) + " song " + i, "is_music");
            if (i == 0) first = uri;
        }
        // Not flagged is_music, so it is left out and the list holds exactly 40 songs.
        media.add("external", "Voice memo");
        Alarm alarm = AlarmLabelUtils.createAlarm(context, 0);
        // uri_ringtones in the alarm's jonson holds the songs already chosen; with only the first
        // one, the count reads 1 song and row 0 is ticked.
        alarm.jonson = new JSONObject().put("uri_ringtones", new JSONArray().put(first.toString())).toString();
        RingtoneSongListActivity songs = Robolectric.buildActivity(RingtoneSongListActivity.class,
                new Intent().putExtra("key_alarm_data", alarm)).setup().get();
        RecyclerView list = songs.findViewById(R.id.listViewRingtone);
        waitFor(() -> songs.adapter.getItemCount() == 40);
        assertEquals("1 song", songs.countText.getText().toString());
        assertEquals(R.drawable.ic_selected, image(row(list, 0).check));

        // Tapping row 1 adds its song, taking the count from 1 to 2; the select-all box below then
        // ticks all 40.
        row(list, 1).itemView.performClick();
        idle(300);
        assertEquals("2 songs", songs.countText.getText().toString());
        assertEquals(R.drawable.ic_selected, image(row(list, 1).check));
        songs.findViewById(R.id.checkbox_all).performClick();
        assertEquals("40 songs", songs.countText.getText().toString());

        // Row 1's Uri is read from the adapter and registered so that its preview can play.
        Uri second = songs.adapter.ringtones.get(1).uri;
        playable(second);
        row(list, 1).play.performClick();
        idle(600);
        assertTrue(songs.player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_notification_pause, image(row(list, 1).play));

        FastScroller scroller = songs.findViewById(R.id.fast_scroller);
        waitFor(scroller::isShown);
        // A touch at 90% of the scroller's height jumps the list, with x and both times at 0.
        // After 100 ms the first visible row lies past 20, and the handle shows the first letter
        // of the title at the scroller's current position.
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, scroller.getHeight() * 0.9f, 0));
        idle(100);
        int position = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue(position > 20);
        assertEquals(songs.adapter.ringtones.get(scroller.currentPosition).title.substring(0, 1),
                scroller.handle.getText().toString());

        SearchView search = (SearchView) ((Toolbar) songs.findViewById(R.id.toolBar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Setting the query without submitting filters the list down to B song 1 and B song 21,
        // with B song 1 first.
        search.setQuery("B song", false);
        waitFor(() -> songs.adapter.getItemCount() == 2);
        assertEquals("B song 1", songs.adapter.ringtones.get(0).title);

        // The filter hides rows but not choices: the returned alarm still lists all 40 selected
        // Uris.
        songs.getOnBackPressedDispatcher().onBackPressed();
        Alarm back = shadowOf(songs).getResultIntent().getParcelableExtra("key_alarm_data", Alarm.class);
        assertEquals(40, new JSONObject(back.jonson).getJSONArray("uri_ringtones").length());
    }
}
