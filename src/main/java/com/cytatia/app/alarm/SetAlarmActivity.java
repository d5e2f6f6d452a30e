package com.cytatia.app.alarm;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;

import app.shared.data.prefs.PreferenceStore;
import com.alarmclock.app.common.RingtoneUtils;
import com.alarmclock.app.common.OverlayPermissionDialog;
import com.alarmclock.app.common.AlarmScheduler;
import com.cytatia.app.alarm.clock.pro.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Random;

public class SetAlarmActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {


    /**
     * -1 means no preview has captured a level. While a preview runs, this holds the alarm-stream
     * volume that stopMusic restores.
     */
    public int savedVolume = -1; // Biến lưu trạng thái âm lượng hệ thống trước khi bật nhạc
    public int alarmIndex; // Biến dùng để xác định vị trí của báo thức
    public boolean is24HourFormat;   // trang thai tuy chon 24h
    /**
     * True means AM is selected: the AM label sets it true, and saveAlarm adds 12 only when it
     * is false. For example, picker 7 with true saves 7, and picker 7 with false
     * saves 19.
     */
    public boolean isAm; // true khi đang chọn AM
    public boolean vibrate; // trạng thái rung
    public boolean overlayShown = false; // đã hiện hộp thoại quyền vẽ đè khi bật báo thức
    public TextView amTextView;
    public TextView pmTextView;
    public String musicPrefName = "data.alarm.music1";
    public int ringtoneId;
    public boolean musicPlaying; // trạng thái nhạc có đang bật hay không.
    /**
     * In 12-hour mode hour is the picker value 1..12, not the stored 0..23 hour. Only saveAlarm
     * and openStyleAlarm convert it back.
     */
    public int hour, minute; // lay gio va phut
    /**
     * This is indexed by day number minus one (0 = Sunday), not by position on screen.
     */
    public AppCompatTextView[] dayViews = new AppCompatTextView[7]; // mảng lưu ngày
    /**
     * The day keys are day_sunday_ for index 1 and day_2_..day_7_ for indexes 2..7. saveAlarm and
     * setupDays must keep this same numbering.
     */
    public boolean[] dayFlags = new boolean[8]; // phần tử 0: bật/tắt báo thức, 1..7: trạng thái ngày
    public SeekBar volumeSeekBar; // thanh seekbar âm lượng
    public ImageView playMusicButton; // biểu stop music, play music
    public MediaPlayer mediaPlayer; // được sử dụng để phát thử nhạc chuông.
    public int volumeLevel; // được sử dụng để lưu trữ giá trị âm lượng.
    public int styleType; // số nhận biết kiểu báo thức
    /**
     * It is set once in setupStyleLine. Cancel and Back compare it with styleType to decide
     * whether to return result 11.
     */
    public int initialStyleType; // số nhận biết kiểu báo thức trước khi chỉnh sửa
    public boolean increaseVolume; // âm lượng sẽ tăng dần từ nhỏ tới lớn
    public boolean systemVolume; // âm lượng báo thức theo hệ thống

    public BroadcastReceiver volumeReceiver;
    public boolean receiverRegistered;
    public ImageView soundIcon;
    public SwitchCompat onOffSwitch; // bật tăt báo thức


    public SetAlarmActivity() {
        volumeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
                if (audioManager == null) return;

                // The intent extras are ignored and the alarm stream is read again, so a volume
                // change on any stream refreshes the bar with the alarm level.
                onSystemVolumeChanged(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
            }
        };
    }

    /**
     Kiểm tra quyền truy cập bộ nhớ: trả về true nếu Android nhỏ hơn 6.0
     hoặc quyền READ_EXTERNAL_STORAGE đã được cấp, ngược lại trả về false.
     */
    public final boolean hasStoragePermission() {
        // Runtime permissions do not exist below API 23, so the permission counts as granted
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;

        return false;
    }

    /**
     Hiển thị thông báo lỗi: Nếu có lỗi trong quá trình chuẩn bị nhạc, hiển thị thông báo lỗi cho người dùng.
     Dừng nhạc: Gọi hàm stopMusic() để dừng nhạc đang phát.
     */
    public final void showMusicError() {

        Toast.makeText(SetAlarmActivity.this, "Do not play this music", Toast.LENGTH_SHORT).show();

        // The preview is marked as playing before it starts, so this resets it.
        stopMusic();
    }

    /** The alarm's saved songs, the media ids that MusicRandomActivity stores. */
    public final JSONArray savedSongs() {
        try {
            return new JSONArray(PreferenceStore.getString("jonson_id_ringtone_" + alarmIndex, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * đặt kết quả trả về là 11 kèm Intent tới MainActivity với dữ liệu là số thứ tự của báo thức, rồi đóng màn hình.
     */
    public final void returnToMain() {
        // Result 11 with key_set is used after Save, and after Cancel or Back when the style
        // changed.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("key_set", alarmIndex);
        setResult(11, intent);
        finish();
    }

    /**
     *  lấy giờ báo thức: Nếu chế độ 24 giờ không được kích hoạt, chuyển đổi giờ từ AM/PM sang dạng 24 giờ
     lưu lên từng giờ: Lưu giờ, phút, trạng thái bật/tắt và trạng thái của các ngày trong tuần,
     cùng các tùy chọn âm lượng, tăng dần âm lượng và rung.
     Cuối cùng gọi AlarmScheduler.setAlarm(getApplicationContext(), alarmIndex).
     */
    public final void saveAlarm() {
        // In 12-hour mode hour holds the picker value 1..12 and is converted back to 0..23 here.
        // In 24-hour mode it is saved as is.
        int hourToSave;

        if (is24HourFormat) {
            hourToSave = hour;
        } else {
            // 12 is the special case. 12 with AM saves 0 and 12 with PM stays 12, while 1..11 with
            // PM gain 12 (7 PM gives 19).
            if (hour == 12) {
                hourToSave = (isAm) ? 0 : 12;
            } else {
                hourToSave = (isAm) ? hour : hour + 12;
            }
        }

        String hourKey = "set_hour_" + alarmIndex;
        PreferenceStore.putInt(hourKey, hourToSave);

        String minuteKey = "set_minute_" + alarmIndex;
        PreferenceStore.putInt(minuteKey, minute);

        String enableKey = "set_alarm_" + alarmIndex;
        PreferenceStore.putBoolean(enableKey, dayFlags[0]);

        String day1Key = "day_sunday_" + alarmIndex;
        PreferenceStore.putBoolean(day1Key, dayFlags[1]);

        String day2Key = "day_2_" + alarmIndex;
        PreferenceStore.putBoolean(day2Key, dayFlags[2]);

        String day3Key = "day_3_" + alarmIndex;
        PreferenceStore.putBoolean(day3Key, dayFlags[3]);

        String day4Key = "day_4_" + alarmIndex;
        PreferenceStore.putBoolean(day4Key, dayFlags[4]);

        String day5Key = "day_5_" + alarmIndex;
        PreferenceStore.putBoolean(day5Key, dayFlags[5]);

        String day6Key = "day_6_" + alarmIndex;
        PreferenceStore.putBoolean(day6Key, dayFlags[6]);

        String day7Key = "day_7_" + alarmIndex;
        PreferenceStore.putBoolean(day7Key, dayFlags[7]);

        // The sound settings go under the alarm's own keys, which AlarmServiceMusic reads.
        PreferenceStore.putBoolean("system_volume_" + alarmIndex, systemVolume);

        PreferenceStore.putBoolean("ascending_" + alarmIndex, increaseVolume);

        PreferenceStore.putBoolean("vibrater_" + alarmIndex, vibrate);

        PreferenceStore.putInt("volume_alarm_" + alarmIndex, volumeLevel);

        AlarmScheduler.setAlarm(getApplicationContext(), alarmIndex);
    }

    /**
     Hàm prepareMusic được sử dụng để chuẩn bị và bắt đầu phát một bài nhạc từ danh sách nhạc đã lưu của báo thức dựa trên chỉ mục của nó.

     Dưới đây là mô tả ngắn gọn về hàm:

     Sinh chỉ số ngẫu nhiên: Nếu có nhiều hơn một bài, tạo một chỉ số ngẫu nhiên để chọn một bài nhạc.
     Xử lý bài nhạc từ ID hoặc đường dẫn: Kiểm tra xem bài nhạc được lưu trữ bằng ID hay đường dẫn.
     Nếu bài nhạc được lưu trữ bằng ID, lấy ID của bài nhạc từ SharedPreferences.
     Nếu không, lấy đường dẫn của bài nhạc từ SharedPreferences.
     Cố gắng chuẩn bị bài nhạc để phát: Nếu có quyền truy cập vào bộ nhớ và URI bài nhạc được xác định, đặt nguồn phát cho nó.
     Nếu quyền truy cập vào bộ nhớ không được cấp, đặt nguồn phát lỗi hoặc prepareAsync thất bại thì hiển thị thông báo lỗi.
     */
    public final void prepareMusic(int alarmNumber) {

        // alarmNumber is the alarm index. The songs come from savedSongs; the file data.alarm.music<alarmNumber> only
        // holds the older song links. This is called only from playRingtone, right after a new
        // MediaPlayer is created.
        boolean hasError = false;

        String nameUrl = "data.alarm.music" + alarmNumber;
        SharedPreferences sharedPreferences = getSharedPreferences(nameUrl, Context.MODE_PRIVATE);

        // With 0 or 1 saved songs the index stays 0. With a count of 3, nextInt gives 0, 1 or 2.
        JSONArray songs = savedSongs();
        int count = songs.length();

        int index = 0;
        if (count > 1) {
            Random random = new Random();
            index = random.nextInt(count);
        }

        long id = songs.optLong(index);

        Uri uri = null;

        // A positive id takes the getMusicUri route. 0 or less falls back to the stored link,
        // which reads "no" when absent.
        if (id > 0) {
            if (RingtoneUtils.canAccessMusic(SetAlarmActivity.this)) {
                uri = RingtoneUtils.getMusicUri(id);
            }
        } else {
            String nameLink = "music_link_" + index;
            String pathLoad = sharedPreferences.getString(nameLink, "no");
            if (RingtoneUtils.canAccessMusic(SetAlarmActivity.this)) {
                uri = RingtoneUtils.getUriFromLink(getContentResolver(), pathLoad);
            }
        }

        // uri stays null when canAccessMusic is false or nothing resolves. No data source is set
        // then and hasError stays false here, but prepareAsync below throws on the idle player,
        // which keeps showError true.
        if (hasStoragePermission()) {
            if (uri != null) {
                try {
                    mediaPlayer.setDataSource(SetAlarmActivity.this, uri);
                } catch (Exception e) {
                    hasError = true;
                }

            }
        } else {
            hasError = true;
        }


        // chỉ không báo lỗi khi prepareAsync chạy được và không có lỗi trước đó
        boolean showError = true;

        if (mediaPlayer != null) {

            // Thiết lập thuộc tính âm thanh báo thức
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                mediaPlayer.setAudioAttributes(audioAttributes);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            }


            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // saved songs do not loop. Each finished song calls playRingtone again, which
                    // releases this player and, with more than one saved song, draws a new random
                    // one.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) { // ket thuc bai nhac
                            playRingtone(ringtoneId);
                        }
                    });
                    mp.start();
                }
            });


            try {
                // showError turns false only when prepareAsync returned and no earlier step
                // failed. An exception leaves it true.
                mediaPlayer.prepareAsync();
                showError = hasError;
            } catch (Exception e) {

            }
        }


        if (showError) showMusicError();
    }

    /**
     * This requests transient focus for the preview only. onAudioFocusChange does nothing, so a
     * focus loss takes no action here.
     */
    public final void requestAudioFocus() {
        AudioManager mAudioManager;
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFocusRequest mFocusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                            .setAudioAttributes(mPlaybackAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setWillPauseWhenDucked(true)
                            .setOnAudioFocusChangeListener(this)
                            .build();
            if (mAudioManager != null) {
                mAudioManager.requestAudioFocus(mFocusRequest);
            }
        } else {
            if (mAudioManager != null) {
                mAudioManager.requestAudioFocus(this,
                        AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /*Đăng ký một broadcast receiver để nhận sự kiện thay đổi âm lượng trong ứng dụng. Broadcast receiver sẽ được kích hoạt khi có sự kiện VOLUME_CHANGED_ACTION xảy ra
    * */
    public final void registerVolumeReceiver() {

        // The flag is set before registering, so repeated calls register the receiver only once.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            registerReceiver(volumeReceiver, filter);
        }

    }

    //Hàm showOverlayPermissionDialog() hiển thị một hộp thoại khi từ Android 10 trở lên ứng dụng chưa có quyền vẽ đè lên các ứng dụng khác
    public final void showOverlayPermissionDialog() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // hộp thoại yêu cầu quyền vẽ đè lên trên các ứng dụng khác
            if (!Settings.canDrawOverlays(this)) {
                androidx.fragment.app.DialogFragment dlg = new OverlayPermissionDialog();
                dlg.setCancelable(false);
                dlg.show(getSupportFragmentManager(), "fragment_fullscreen");
            }
        }

    }


    /**
     chọn và phát một bản nhạc cụ thể từ nguồn âm thanh.

     Dưới đây là mô tả ngắn gọn về hàm:

     Nếu MediaPlayer không null, hàm sẽ dừng nhạc nếu đang phát và giải phóng MediaPlayer để chuẩn bị cho việc phát nhạc mới.
     Tạo MediaPlayer mới.
     Kiểm tra loại nguồn âm thanh bằng cách so sánh giá trị của ringtone với 0 hoặc 10.
     Nếu ringtone là 0 hoặc 10, gọi hàm prepareMusic() để chuẩn bị và phát nhạc đã lưu của báo thức.
     Nếu ringtone khác 0 và 10:
     Lấy URI nhạc chuông đã lưu. Nếu chưa có, sử dụng nhạc chuông mặc định.
     Chuẩn bị MediaPlayer để phát từ URI.
     Thiết lập các thuộc tính của MediaPlayer như thuộc tính âm thanh và lặp lại.
     Bắt đầu phát nhạc khi sẵn sàng.
     */
    public final void playRingtone(int ringtone) {

        //giải phóng mediaPlayer.
        if (mediaPlayer != null) {
            // Every call starts from a fresh player, and the old one is stopped and released
            // first. This is also how the completion listener in prepareMusic moves on to the next
            // song.
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = new MediaPlayer();

        // 0 and 10 play the alarm's saved songs. Any other id plays the single URI stored under
        // uri_ringtone_<n>, or the default ringtone when none was stored.
        if (ringtone == 0 || ringtone == 10) {  // nhạc đã lưu của báo thức (một bài hoặc ngẫu nhiên)
            prepareMusic(alarmIndex);

        } else { // nhạc chuông đã chọn
            String data = PreferenceStore.getString("uri_ringtone_" + alarmIndex, "no_ringtone");
            Uri uri;
            if ("no_ringtone".equals(data)) {
                uri = RingtoneUtils.getDefaultRingtoneUri();

            } else {
                uri = Uri.parse(data);
            }

            boolean hasError = false;
            try {
                mediaPlayer.setDataSource(SetAlarmActivity.this, uri);
            } catch (Exception e) {
                hasError = true;
            }

            if (!hasError) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();
                    mediaPlayer.setAudioAttributes(audioAttributes);
                } else {

                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                }
                // Looping keeps a single ringtone going until stopMusic, whereas saved songs chain
                // through the completion listener.
                mediaPlayer.setLooping(true);

                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        showMusicError();
                    }
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                } else showMusicError();

            } else showMusicError();
        }
    }

    /**
     Chỉ thực hiện khi nhạc đang được phát thử.
     Trả lại audio focus: Từ Android Oreo (API 26) trở lên dùng AudioFocusRequest với abandonAudioFocusRequest,
     phiên bản cũ hơn dùng abandonAudioFocus(this).
     Đặt biểu tượng của nút phát nhạc về play_music nếu playMusicButton không null.
     Dừng và giải phóng MediaPlayer nếu nó không null.
     Khôi phục âm lượng báo thức của hệ thống về savedVolume, đặt savedVolume về -1 và musicPlaying về false.
     */
    public final void stopMusic() {

        // Nothing happens unless a preview was started. That lets showMusicError, Cancel, Back,
        // Save and the style and ringtone lines all call this without checking first.
        if (musicPlaying) {

            AudioManager mAudioManager;
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes mPlaybackAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();

                AudioFocusRequest mFocusRequest =
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(mPlaybackAttributes)
                                .setAcceptsDelayedFocusGain(true)
                                .setWillPauseWhenDucked(true)
                                .setOnAudioFocusChangeListener(this)
                                .build();

                if (mAudioManager != null) mAudioManager.abandonAudioFocusRequest(mFocusRequest);

            } else {
                if (mAudioManager != null) mAudioManager.abandonAudioFocus(this);
            }

            if (playMusicButton != null) {
                playMusicButton.setImageResource(R.drawable.play_music);
            }

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (mAudioManager != null) {
                // This restores the level captured when the preview started, or the last system
                // level seen during it. FLAG_REMOVE_SOUND_AND_VIBRATE suppresses feedback sound or
                // vibration for this change.
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
            // This is reset only after the restore, so the next preview captures a fresh level.
            savedVolume = -1;

            musicPlaying = false;
        }
    }


    /**
     * hủy đăng ký broadcast receiver nhận sự kiện "android.media.VOLUME_CHANGED_ACTION".
     */
    public final void unregisterVolumeReceiver() {
        // The flag is cleared first so later calls do nothing, and an exception from
        // unregisterReceiver is swallowed.
        if (receiverRegistered) {
            receiverRegistered = false;
            if (volumeReceiver != null) {
                try {
                    unregisterReceiver(volumeReceiver);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     Lấy và hiển thị tiêu đề của nguồn âm thanh:
     Kiểm tra loại nguồn âm thanh với khóa "uri_ringtone_<n>".
     Nếu giá trị là "ringtone_random", tức là nguồn âm thanh là nhạc đã lưu của báo thức (một bài hoặc ngẫu nhiên), thì cập nhật hình ảnh và tiêu đề tương ứng.
     Nếu không, lấy tiêu đề nhạc chuông đã lưu "name_ringtone_<n>" (không có giá trị thì là tiêu đề nhạc chuông mặc định).
     Hiển thị tiêu đề và hình ảnh của nguồn âm thanh:
     Hiển thị tiêu đề của nguồn âm thanh trong TextView có id textViewRingtoneDialog.
     Hiển thị thông tin bổ sung của nguồn âm thanh (nếu có) trong TextView có id textViewRingtoneDialogMs.
     */
    public final void updateRingtoneView() {

        ImageView imView = (ImageView) findViewById(R.id.imageViewRingtone);
        String strTitle = null, strTitleMs = null;


        // MainSDRingtone stores "ringtone_random" for the saved songs, a ringtone's uri, or
        // nothing for the default ringtone.
        String uri = PreferenceStore.getString("uri_ringtone_" + alarmIndex, null);


        if ("ringtone_random".equals(uri)) { // nhạc đã lưu của báo thức

            JSONArray songs = savedSongs();
            int soLuongBaiHat = songs.length();

            // With 0 saved songs both titles stay null, so both text views are cleared and the
            // icon keeps its previous image.
            if (soLuongBaiHat == 1) {
                strTitle = RingtoneUtils.getRingtoneTitle(this, songs.optLong(0));
                imView.setImageResource(R.drawable.ic_setting_ringtone);
            } else if (soLuongBaiHat > 1) {
                imView.setImageResource(R.drawable.ic_setting_ringtone_random);
                strTitle = getString(R.string.random_ringtone);
                // For example, 3 songs shows "3 " followed by the music string.
                strTitleMs = soLuongBaiHat + " " + getString(R.string.music);

            }
        } else { // hiển thị nhạc chuông đã chọn
            strTitle = uri != null ? PreferenceStore.getString("name_ringtone_" + alarmIndex, "") :
                    RingtoneUtils.getRingtoneTitle(SetAlarmActivity.this, RingtoneUtils.getDefaultRingtoneUri());
            imView.setImageResource(R.drawable.ic_setting_ringtone);

        }
        TextView txView = (TextView) findViewById(R.id.textViewRingtoneDialog);
        txView.setText(strTitle);

        TextView txViewMs = (TextView) findViewById(R.id.textViewRingtoneDialogMs);
        txViewMs.setText(strTitleMs);

    }

    /** cập nhật hiển thị cho kiểu báo thức và tiêu đề dựa trên giá trị đã lưu của báo thức.
        Dưới đây là mô tả ngắn gọn về hàm:

        Lấy tham chiếu đến các thành phần UI: updateAlarmStyleView() đầu tiên lấy tham chiếu đến các thành phần UI như ImageView và TextView trong layout.
        Lấy và hiển thị tiêu đề của kiểu báo thức: Hàm đó lấy giá trị của kiểu báo thức đã lưu, sau đó gán biểu tượng và tiêu đề tương ứng cho từng kiểu báo thức.
        Trong trường hợp kiểu báo thức là mặc định, hiển thị thêm số lần lặp lại, độ dài và thời gian báo lại.
        Cập nhật TextView: Cuối cùng, tiêu đề được cập nhật cho TextView trong UI.
     */
    public final void updateAlarmStyleView() {
        String nameStyle = " ", messStyle = " ";    // mặc định là khoảng trắng
        ImageView imageView = (ImageView) findViewById(R.id.imageViewStyleAlarm);
        TextView txNameStyle = (TextView) findViewById(R.id.textViewStyleDialog);
        TextView txTitle = (TextView) findViewById(R.id.textViewStyleMS);

        // This also refreshes styleType. Cancel and Back compare it with initialStyleType, which
        // is how a style picked on the style screen gets reported back.
        styleType = PreferenceStore.getInt("type_alarm_" + alarmIndex, 0);

        // An unknown type leaves both texts as a single space and the icon unchanged.
        switch (styleType) {
            case 0: // mặc định
                imageView.setImageResource(R.drawable.icon_volume_defaul);
                nameStyle = getString(R.string.che_do_mac_dinh_bao_thuc);
                // Repeat count, length and snooze each default to 5 when not saved.
                messStyle = RingtoneUtils.getDefaultStyleText(getResources(),

                        PreferenceStore.getInt("number_repeat_" + alarmIndex, 5),
                        PreferenceStore.getInt("length_times_" + alarmIndex, 5),
                        PreferenceStore.getInt("snooze_times_" + alarmIndex, 5));

                break;

            case 1: // làm toán
                imageView.setImageResource(R.drawable.icon_volume_math);
                nameStyle = getString(R.string.lam_toan_tat_bao_thuc);
                int levelMath = PreferenceStore.getInt("lever_math_" + alarmIndex, 0);
                messStyle = RingtoneUtils.getMathLevelText(levelMath);

                break;


            case 2: // chơi game
                imageView.setImageResource(R.drawable.icon_volume_game);

                nameStyle = getString(R.string.choi_game_tat_bao_thuc);
                int levelGame = PreferenceStore.getInt("lever_game_" + alarmIndex, 1);
                messStyle = RingtoneUtils.getGameLevelText(levelGame) + " ☆ ";
                break;
        }
        txNameStyle.setText(nameStyle);
        txTitle.setText(messStyle);

    }

    /** cập nhật hiển thị của thanh seek bar âm lượng và biểu tượng âm thanh dựa trên giá trị âm lượng hệ thống được cung cấp.
        Dưới đây là mô tả ngắn gọn về hàm:

        Cập nhật tiến trình của thanh âm lượng (volumeSeekBar) với giá trị âm lượng hệ thống current.
        Nếu âm nhạc đang được chơi (musicPlaying là true), cập nhật savedVolume với âm lượng hệ thống current.
        Cập nhật biểu tượng âm thanh (soundIcon) dựa trên âm lượng hệ thống:
        Nếu current bằng 0, hiển thị biểu tượng âm thanh là biểu tượng âm thanh bị tắt.
        Ngược lại, hiển thị biểu tượng âm thanh thông thường.
     */
    public void onSystemVolumeChanged(int current) {

        // This is only reached through volumeReceiver, which is registered only in system-volume
        // mode.
        volumeSeekBar.setProgress(current);

        // During a preview in system-volume mode, a new system level replaces savedVolume.
        // stopMusic then restores the level the user last set rather than the one from before the
        // preview.
        if (musicPlaying) {  // luu volume he thong

            savedVolume = current;
        }

        if (current == 0) soundIcon.setImageResource(R.drawable.ic_sound_mute);
        else soundIcon.setImageResource(R.drawable.ic_sound);

    }

    /**
     Lấy tham chiếu đến switch: updateOnOffSwitch() bắt đầu bằng cách lấy tham chiếu đến SwitchCompat trong layout.
     Hiển thị giá trị ban đầu cho switch: Hàm đặt giá trị ban đầu cho switch dựa trên trạng thái của dayFlags[0].
     Xử lý sự kiện khi switch thay đổi trạng thái: Hàm cập nhật giá trị của dayFlags[0] dựa trên trạng thái của switch. Nếu switch được bật, hiển thị văn bản "Bật" và lần đầu bật sẽ hiện hộp thoại quyền vẽ đè; nếu tắt, hiển thị văn bản "Tắt".
     Thiết lập nút Hủy và nút Lưu.
     */
    public final void setupOnOffSwitch() {
        onOffSwitch = (SwitchCompat) findViewById(R.id.switchOnOff);
        // Hiển thị giá trị ban đầu cho switch
        onOffSwitch.setChecked(dayFlags[0]);

        // setChecked above runs before the listener is attached, so opening the screen never shows
        // the overlay dialog. That is why the text and colour are set here by hand.
        if (dayFlags[0]) {
            onOffSwitch.setText(getString(R.string.turn_on));
            onOffSwitch.setTextColor(androidx.core.content.ContextCompat.getColor(SetAlarmActivity.this,
                    R.color.colorAccent));

        } else {
            onOffSwitch.setText(getString(R.string.turn_off));

            onOffSwitch.setTextColor(androidx.core.content.ContextCompat.getColor(SetAlarmActivity.this,
                    R.color.colorText));
        }
        // switch xử lý sự kiện switch

        onOffSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            dayFlags[0] = isChecked;
            if (dayFlags[0]) { // Bật

                onOffSwitch.setText(getString(R.string.turn_on));

                onOffSwitch.setTextColor(androidx.core.content.ContextCompat.getColor(SetAlarmActivity.this,
                        R.color.colorAccent));
                // The overlay dialog is offered only the first time the switch is turned on while
                // this screen is open.
                if (!overlayShown) {
                    showOverlayPermissionDialog();
                }
                overlayShown = true;
            } else { //Tắt


                onOffSwitch.setText(getString(R.string.turn_off));

                onOffSwitch.setTextColor(androidx.core.content.ContextCompat.getColor(SetAlarmActivity.this,
                        R.color.colorText));
            }

        });

        FrameLayout frBtCancel = (FrameLayout) findViewById(R.id.buttonCancel);
        frBtCancel.setOnClickListener(v -> {
            stopMusic();
            // A changed style is reported with result 11 even though nothing else is saved.
            // Otherwise the screen closes with result 13.
            if (initialStyleType != styleType) {
                returnToMain();

            } else {
                setResult(13);
                finish();
            }

        });

        FrameLayout frBtSet = (FrameLayout) findViewById(R.id.buttonSave);
        frBtSet.setOnClickListener(v -> {
            // stopMusic runs first so the alarm-stream volume is restored before the screen
            // closes.
            stopMusic();
            saveAlarm();
            returnToMain();
        });
    }

    /**
     Trong hàm onActivityResult() này, các thành phần UI như nhạc chuông (ringtone) và kiểu báo thức (style) được cập nhật dựa trên kết quả trả về từ một hoạt động khác.

     Trong trường hợp resultCode là 22, hàm sẽ cập nhật hiển thị của phần nhạc chuông.
     Khi resultCode là 33, hàm sẽ cập nhật hiển thị của phần kiểu báo thức.
     Nếu resultCode có bất kỳ giá trị nào khác, hàm sẽ không thực hiện bất kỳ hành động nào.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This branches on resultCode, not requestCode. The ringtone screen must return 22 and the
        // style screen 33 for the matching view to refresh.
        switch (resultCode) {
            case 33:    //Chọn kiểu báo thức xong

                updateAlarmStyleView();

                break;
            case 22:    //Chọn nhạc chuông xong

                updateRingtoneView();

                break;

        }
    }

// if style của báo thức thay đổi thì trở về mainaticity và lưu lại kết quả
    // còn không thì kết thúc Activity
    @Override
    public void onBackPressed() {
        stopMusic();
        // When the style is unchanged, super.onBackPressed finishes without setting a result.
        if (initialStyleType != styleType) {
            returnToMain();
        } else {
            super.onBackPressed();
        }
    }


    /** Dưới đây là mô tả ngắn gọn về hàm:
     Khởi tạo giao diện người dùng: Thiết lập layout cho màn hình bằng cách sử dụng setContentView.
     Thiết lập dữ liệu ban đầu: Khởi tạo PreferenceStore và liên kết các yếu tố giao diện người dùng.
     Thiết lập giao diện người dùng: Cấu hình các thành phần giao diện người dùng như ngày trong tuần, chọn giờ báo thức, bật tắt báo thức, chọn kiểu báo thức, chọn nhạc chuông, và cấu hình âm lượng và rung.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alarm_edit);
        Context context = getApplicationContext();

        // The order of the steps below matters. bindViews sets alarmIndex, the AM/PM views,
        // volumeSeekBar and soundIcon, all of which the later steps read. setupDays fills
        // dayFlags[0] before setupOnOffSwitch shows it.
        PreferenceStore.init(context);


        bindViews();           // anh xa
        setupDays(); // ngày trong tuần
        setupTimePicker();// chọn giờ báo thức
        setupOnOffSwitch();// bat tat bao thuc
        setupStyleLine();  //Chọn kiểu báo thức
        setupRingtoneLine(); // Chọn nhạc chuông
        setupVolumeAndVibrate();// âm lượng và rung



    }

    @Override
    public void onDestroy() {
        // The receiver is registered only in system-volume mode. The flag makes this call do
        // nothing otherwise.
        unregisterVolumeReceiver();
        // A preview still playing ends with the screen, and the alarm volume is put back.
        stopMusic();
        super.onDestroy();
    }

    /**
        Mô tả ngắn gọn cho hàm setupDays():
        Thiết lập ngày đầu tuần: Xác định ngày đầu tuần từ PreferenceStore hoặc từ giá trị mặc định từ tài nguyên ứng dụng.
        Khởi tạo các cờ hiệu ngày: Đặt các cờ hiệu cho trạng thái bật/tắt và từng ngày trong tuần dựa trên thông tin từ AlarmScheduler.
        Thiết lập hiển thị các ngày trong tuần: Cấu hình các TextView để hiển thị các ngày trong tuần và đặt hình nền phù hợp dựa trên cờ hiệu của từng ngày.
     */
    public final void setupDays() {
        // ngay_dau_tuan picks the first day shown. 0 follows the ngay_dau_tuan string resource
        // ("true" starts on Sunday, anything else on Monday). 1 is Monday, 2 Sunday, 3 Friday, 4
        // Saturday, and any other value Sunday.
        int ngayDauTuan = PreferenceStore.getInt("ngay_dau_tuan", 0);
        int indDau = 0;

        // 1: chủ nhật, 2: thứ 2, ..., 7: thứ 7
        switch (ngayDauTuan) {
            case 0:

                String str = getResources().getString(R.string.ngay_dau_tuan);

                if (str.equals("true")) { // chu nhat bat dau
                    indDau = 1;
                } else { // thu 2 bat dau
                    indDau = 2;
                }
                break;
            case 1: // thu 2
                indDau = 2;
                break;
            case 2: // chu nhat
                indDau = 1;

                break;
            case 3: // thu 6
                indDau = 6;
                break;
            case 4: // thu 7
                indDau = 7;

                break;
            default: // chu nhat
                indDau = 1;
                break;
        }

        // Khởi tạo mảng check (dayFlags)
        for (int i = 0; i < dayFlags.length; i++) {
            // All eight slots are read, including index 0, the on/off state that setupOnOffSwitch
            // shows later.
            dayFlags[i] = AlarmScheduler.isDayEnabled(this, alarmIndex, i);
        }

        // i is the position on screen (1..7) and indDau is the day drawn there, with 1 = Sunday to
        // 7 = Saturday. Starting on Monday (2), positions 1..6 show Monday..Saturday and position
        // 7 wraps to 1, Sunday.
        for (int i = 1; i < 8; i++, indDau++) {

            if (indDau > 7) indDau = 1;
            // dayViews is indexed by day number minus one, not by screen position, so dayViews[0]
            // is always the Sunday view wherever it sits.
            int inds = indDau - 1;
            // Tìm theo ID
            dayViews[inds] = (AppCompatTextView) findViewById(getDayViewId(i));
            //Đặt tên ngày trong 1 tuần
            dayViews[inds].setText(getString(getDayNameRes(indDau)));

            if (dayFlags[indDau]) {
                dayViews[inds].setBackgroundResource(R.drawable.circle_check);
            } else {
                dayViews[inds].setBackgroundDrawable(null);
            }

            // indDau keeps changing as the loop runs, so the listener captures the day drawn in
            // this particular view.
            final int indReal = indDau;
            dayViews[inds].setOnClickListener(v -> {

                        if (dayFlags[indReal]) {
                            dayViews[inds].setBackgroundDrawable(null);
                        } else {
                            dayViews[inds].setBackgroundResource(R.drawable.circle_check);
                        }

                        // The background is chosen from the old flag value above, so the flag is
                        // flipped only after the background has changed.
                        dayFlags[indReal] = !dayFlags[indReal];

                    }
            );
        }
    }

    /** Khi người dùng bấm vào dòng nhạc chuông, hàm sẽ dừng phát âm thanh nếu đang phát và mở giao diện chọn nhạc chuông.
     Sau đó cập nhật hiển thị của phần nhạc chuông.
     */
    public final void setupRingtoneLine() {
        RelativeLayout lineRingtone = (RelativeLayout) findViewById(R.id.lineRingtone);
        lineRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMusic();
                openRingtonePicker();
            }
        });
        updateRingtoneView();
    }


    /**
     lấy định dạng thời gian từ PreferenceStore để xác định liệu người dùng đã chọn định dạng 24 giờ hay không. Sau đó, cấu hình TextView tùy theo định dạng chọn.

     Dưới đây là mô tả ngắn gọn về hàm:

     Khởi tạo và đặt giá trị ban đầu cho giờ và phút: Hàm bắt đầu bằng việc lấy giờ và phút đã lưu của báo thức. Đối với giờ, nó chuyển đổi giờ thành dạng 12 giờ nếu người dùng chọn định dạng 12 giờ.

     Cấu hình dựa trên định dạng giờ được chọn: Nếu là định dạng 12 giờ, hiển thị AM/PM và cập nhật màu sắc của TextView tương ứng.

     Cấu hình NumberPickers cho giờ và phút: Hàm cấu hình cả NumberPickers cho giờ và phút, bao gồm việc đặt giá trị tối thiểu và tối đa, đặt giá trị hiện tại, và đăng ký listener cho sự kiện thay đổi giá trị.

     Định dạng NumberPickers: NumberPickers được định dạng để hiển thị hai chữ số cho giờ và phút, ngay cả khi giá trị chỉ có một chữ số.

     Xử lý sự kiện thay đổi giá trị trên NumberPickers: Khi người dùng thay đổi giờ hoặc phút trên NumberPickers, hàm cập nhật giá trị tương ứng; khi giờ đi qua 11 và 12 thì đổi AM/PM.
     */
    public final void setupTimePicker() {
        //Khởi tạo và đặt giá trị ban đầu cho giờ và phút
        hour = AlarmScheduler.getHour(this, alarmIndex);
        minute = AlarmScheduler.getMinute(this, alarmIndex);

        //Chọn định dạng 24h?

        if (PreferenceStore.getBoolean("24_gio", DateFormat.is24HourFormat(this))) is24HourFormat = true;
        else {
            // 24-hour format is the default when 24_gio was never saved. The AM/PM labels become
            // visible only in 12-hour mode.
            is24HourFormat = false;
            amTextView.setVisibility(View.VISIBLE);
            pmTextView.setVisibility(View.VISIBLE);
        }

        if (!is24HourFormat) { // Nếu khong phải là 24h
            // PM is decided from the 0..23 value before it is reduced. Stored 0 becomes 12 with
            // AM, 12 stays 12 with PM, and 19 becomes 7 with PM.
            if (hour >= 12) {
                isAm = false;
                pmTextView.setTextColor(getResources().getColor(R.color.colorText));
                amTextView.setTextColor(getResources().getColor(R.color.colorXam));
            } else {
                isAm = true;
                pmTextView.setTextColor(getResources().getColor(R.color.colorXam));
                amTextView.setTextColor(getResources().getColor(R.color.colorText));
            }
            if (hour > 12) hour -= 12;
            if (hour == 0) hour = 12;

        }

        // Cấu hình NumberPicker cho giờ và phút
        NumberPicker numHour = (NumberPicker) findViewById(R.id.numberPickerHour);
        NumberPicker numMinute = (NumberPicker) findViewById(R.id.numberPickerMiute);

        numMinute.setMinValue(0);
        numMinute.setMaxValue(59);

        // The picker range must match how hour is held: 0..23 in 24-hour mode and 1..12 otherwise.
        if (is24HourFormat) {
            numHour.setMinValue(0);
            numHour.setMaxValue(23);
        } else {
            numHour.setMinValue(1);
            numHour.setMaxValue(12);
        }

        // Đặt giá trị hiện tại cho NumberPicker
        numMinute.setValue(minute);
        numHour.setValue(hour);

        // Định dạng NumberPicker
        numHour.setFormatter(new NumberPicker.Formatter() {

            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });

        numMinute.setFormatter(new NumberPicker.Formatter() {

            @Override
            public String format(int value) {

                return String.format("%02d", value);
            }
        });

        // xử lý sự kiện thay đổi trên NumberPickers
        numHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // hour keeps the raw picker value, and conversion happens only when saving or
                // opening the style screen.
                hour = newVal;
                if (!is24HourFormat) {

                    // Crossing between 11 and 12 in either direction flips AM/PM, as on a 12-hour
                    // clock. For example, 11 AM up to 12 becomes PM and 12 AM down to 11 becomes
                    // PM. Moving between 12 and 1 keeps the same half.
                    if (oldVal == 11 && newVal == 12) {

                        if (isAm) {
                            isAm = false;
                            pmTextView.setTextColor(SetAlarmActivity.this.getResources().getColor(R.color.colorText));
                            amTextView.setTextColor(SetAlarmActivity.this.getResources().getColor(R.color.colorXam));
                        } else {
                            isAm = true;
                            pmTextView.setTextColor(SetAlarmActivity.this.getResources().getColor(R.color.colorXam));
                            amTextView.setTextColor(SetAlarmActivity.this.getResources().getColor(R.color.colorText));
                        }

                    }
                    if (oldVal == 12 && newVal == 11) {

                        if (isAm) {
                            isAm = false;
                            pmTextView.setTextColor(SetAlarmActivity.this.getResources().getColor(R.color.colorText));
                            amTextView.setTextColor(SetAlarmActivity.this.getResources().getColor(R.color.colorXam));
                        } else {
                            isAm = true;
                            pmTextView.setTextColor(SetAlarmActivity.this.getResources().getColor(R.color.colorXam));
                            amTextView.setTextColor(SetAlarmActivity.this.getResources().getColor(R.color.colorText));
                        }

                    }
                }
            }
        });


        numMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minute = newVal;
            }
        });

        // xử lý sự kiện click
        amTextView.setOnClickListener(view -> {
            isAm = true;
            pmTextView.setTextColor(getResources().getColor(R.color.colorXam));
            amTextView.setTextColor(getResources().getColor(R.color.colorText));
        });

        pmTextView.setOnClickListener(view -> {
            isAm = false;
            pmTextView.setTextColor(getResources().getColor(R.color.colorText));
            amTextView.setTextColor(getResources().getColor(R.color.colorXam));
        });
    }

    /** là thiết lập sự kiện lắng nghe cho dòng kiểu báo thức (style alarm) khi người dùng tương tác với nó.
      Dưới đây là mô tả ngắn gọn về hàm setupStyleLine():

     Lắng nghe sự kiện khi người dùng chạm vào kiểu báo thức:
         Khi sự kiện xảy ra, đầu tiên, hàm gọi stopMusic() để dừng phát nhạc thử. Sau đó, hàm gọi openStyleAlarm() để mở MainStyleAlarm.
     Cập nhật hiển thị của kiểu báo thức:
          Hàm gọi updateAlarmStyleView() để cập nhật hiển thị của kiểu báo thức trên giao diện người dùng.
     Khởi tạo giá trị ban đầu cho kiểu báo thức:
          Cuối cùng, hàm lưu giá trị kiểu báo thức hiện tại (styleType) vào biến initialStyleType để biết kiểu báo thức có bị thay đổi hay không.
     */
    public final void setupStyleLine() {
        RelativeLayout lineStyle = (RelativeLayout) findViewById(R.id.lineStyleAlarm);
        lineStyle.setOnClickListener(v -> {
            stopMusic();
            openStyleAlarm();
        });

        updateAlarmStyleView();
        // This must run after updateAlarmStyleView so the baseline is the stored style rather than
        // the field's initial 0.
        initialStyleType = styleType;
    }


    /**
    Dưới đây là mô tả ngắn gọn về hàm setupVolumeAndVibrate():

    Cấu hình âm lượng theo hệ thống và thanh kéo âm lượng:
        Đọc tùy chọn âm lượng theo hệ thống và mức âm lượng đã lưu, đặt giá trị tối đa của SeekBar theo âm lượng báo thức tối đa.
        Khi bấm vào dòng âm lượng hệ thống, SeekBar sẽ bị vô hiệu hóa hoặc mở khóa, CheckBox được cập nhật, và nếu đang phát nhạc thử thì âm lượng báo thức được đặt lại tương ứng.
        Khi kéo SeekBar (không theo âm lượng hệ thống), mức âm lượng được cập nhật.
    Cấu hình rung:
        Đọc trạng thái rung đã lưu và hiển thị icon tương ứng.
        Khi bấm vào icon, bật hoặc tắt rung; khi bật, thiết bị rung 300ms để xác nhận.
    Cấu hình nút nghe thử nhạc:
        Khi bấm, phát thử nhạc chuông với âm lượng đã chọn hoặc dừng nhạc nếu đang phát.
    Cấu hình tăng dần âm lượng:
        Đọc trạng thái đã lưu và đảo trạng thái khi bấm vào dòng tương ứng.
     */
    public final void setupVolumeAndVibrate() {

        // Âm lượng theo hệ thống
        CheckBox checkBoxVolumeSystem = (CheckBox) findViewById(R.id.checkboxStVolume);
        systemVolume = PreferenceStore.getBoolean("system_volume_" + alarmIndex, false);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 30 is used only when no AudioManager is available, and the bar then runs 0..30.
        int maxVolume = 30;

        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        }

        volumeSeekBar.setMax(maxVolume);

        // Without a saved level, the own volume defaults to the stream maximum.
        volumeLevel = PreferenceStore.getInt("volume_alarm_" + alarmIndex, maxVolume);

        if (systemVolume) {
            checkBoxVolumeSystem.setChecked(true);
            volumeSeekBar.setAlpha(0.4f);
            volumeSeekBar.setEnabled(false);

            if (audioManager != null) {
                int systemv = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

                // No SeekBar listener is attached yet, so this does not reach onProgressChanged.
                volumeSeekBar.setProgress(systemv);

                if (systemv == 0)
                    soundIcon.setImageResource(R.drawable.ic_sound_mute);

            }

            // In system-volume mode the receiver keeps the bar following the system alarm level.
            registerVolumeReceiver();

        } else {
            checkBoxVolumeSystem.setChecked(false);
            // Nếu âm lượng = 0 thì cho biểu tượng im lặng
            if (volumeLevel == 0)
                soundIcon.setImageResource(R.drawable.ic_sound_mute);

            volumeSeekBar.setProgress(volumeLevel);

        }

        RelativeLayout lineCheckbox = (RelativeLayout) findViewById(R.id.relativeSystemVolume);
        lineCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int svolume = 0;
                // đang theo âm lượng hệ thống -> chuyển sang âm lượng riêng
                if (systemVolume) {
                    volumeSeekBar.setAlpha(1f);
                    // systemVolume is still true at this point, so onProgressChanged skips this
                    // setProgress and volumeLevel is not rewritten with itself through the
                    // listener.
                    volumeSeekBar.setProgress(volumeLevel);
                    volumeSeekBar.setEnabled(true);

                    systemVolume = false;
                    checkBoxVolumeSystem.setChecked(false);

                    if (volumeLevel == 0)
                        soundIcon.setImageResource(R.drawable.ic_sound_mute);
                    else soundIcon.setImageResource(R.drawable.ic_sound);


                    // The own-level mode no longer follows system volume changes.
                    unregisterVolumeReceiver();

                    if (musicPlaying) { // đang phát nhạc thử
                        AudioManager audioManager = (AudioManager)
                                getSystemService(AUDIO_SERVICE);

                        if (audioManager != null) {
                            // The preview switches to the own level at once, while savedVolume
                            // still holds the level to restore.
                            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volumeLevel, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        }
                    }

                } else {
                    volumeSeekBar.setAlpha(0.4f);
                    volumeSeekBar.setEnabled(false);

                    // systemVolume is set true before setProgress(svolume) below, so
                    // onProgressChanged ignores that call and volumeLevel keeps the user's own
                    // level.
                    systemVolume = true;
                    checkBoxVolumeSystem.setChecked(true);

                    AudioManager audioManager = (AudioManager)
                            getSystemService(AUDIO_SERVICE);

                    // nếu đang phát nhạc thử thì khôi phục âm lượng đã lưu trước đó, không thì lấy âm lượng thực của hệ thống
                    if (musicPlaying) {
                        // While previewing, the level from before the preview comes back
                        // immediately and the preview continues at it.
                        svolume = savedVolume;
                        if (audioManager != null) {
                            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, svolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        }
                    } else if (audioManager != null) {
                        svolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                    }

                    volumeSeekBar.setProgress(svolume);

                    if (svolume == 0)
                        soundIcon.setImageResource(R.drawable.ic_sound_mute);

                    else soundIcon.setImageResource(R.drawable.ic_sound);


                    registerVolumeReceiver();
                }
            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { // chinh am luong
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // onProgressChanged also fires for programmatic setProgress calls, because
                // fromUser is not checked. This guard is the only thing that stops system levels
                // shown in system mode from overwriting volumeLevel.
                if (!systemVolume) { // không theo âm lượng hệ thống
                    volumeLevel = progress;

                    if (volumeLevel == 0) {
                        soundIcon.setImageResource(R.drawable.ic_sound_mute);
                    } else
                        soundIcon.setImageResource(R.drawable.ic_sound);

                    if (musicPlaying) { // đang phát nhạc thử
                        AudioManager audioManager = (AudioManager)
                                getSystemService(AUDIO_SERVICE);

                        if (audioManager != null) {
                            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volumeLevel, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // cau hinh rung
        vibrate = PreferenceStore.getBoolean("vibrater_" + alarmIndex, true);
        final ImageView imViewIcon = (ImageView) findViewById(R.id.imViewIconvibaterDialog);
        if (vibrate) {
            imViewIcon.setImageResource(R.drawable.ic_vibater);
        } else {
            imViewIcon.setImageResource(R.drawable.ic_vibater_hind);
        }
        imViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vibrate) {
                    imViewIcon.setImageResource(R.drawable.ic_vibater_hind);
                    vibrate = false;
                } else {
                    imViewIcon.setImageResource(R.drawable.ic_vibater);
                    vibrate = true;

                    // rung 300ms để xác nhận
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (vibrator != null) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // A 300 ms one-shot confirms that vibration was turned on. Before
                            // Android O the plain duration form is used.
                            vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(300);
                        }
                    }
                }
            }
        });

        // nút nghe thử nhạc chuông
        playMusicButton = (ImageView) findViewById(R.id.imageViewPlayMusicDialog);
        playMusicButton.setOnClickListener(view -> {

            // The choice is read at each press, so a ringtone picked in the meantime is used. 0
            // plays the saved songs; 11 is neither 0 nor 10, so the single ringtone plays.
            ringtoneId = "ringtone_random".equals(PreferenceStore.getString("uri_ringtone_" + alarmIndex, null)) ? 0 : 11;
            if (!musicPlaying) {
                requestAudioFocus(); // yêu cầu audio focus từ hệ thống
                playMusicButton.setImageResource(R.drawable.stop_music);
                musicPlaying = true;

                AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
                if (manager != null) {
                    // The level is captured before the own level is applied, so stopMusic can put
                    // the alarm stream back.
                    savedVolume = manager.getStreamVolume(AudioManager.STREAM_ALARM);

                    // In system-volume mode the preview plays at whatever the system alarm level
                    // already is.
                    if (!systemVolume)
                        manager.setStreamVolume(AudioManager.STREAM_ALARM,
                                volumeLevel, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                // Started once the preview counts as playing, so a failure's stopMusic undoes it.
                playRingtone(ringtoneId); // phat nhac chuong

            } else stopMusic();
        });


        // cau hinh tang am luong
        increaseVolume = PreferenceStore.getBoolean("ascending_" + alarmIndex, true);
        CheckBox checkBoxVolumeAsc = (CheckBox) findViewById(R.id.checkBoxVolumeAscending);
        checkBoxVolumeAsc.setChecked(increaseVolume);

        RelativeLayout relativeLayoutAsc = (RelativeLayout) findViewById(R.id.relativeVolumeAscending);
        relativeLayoutAsc.setOnClickListener(view -> {
            // The value is toggled in memory only and is written out by saveAlarm on Save.
            increaseVolume = !increaseVolume;
            checkBoxVolumeAsc.setChecked(increaseVolume);
                });
    }

    /**
     Mở màn hình chọn nhạc chuông (MainSDRingtone) với cờ FLAG_ACTIVITY_SINGLE_TOP và FLAG_ACTIVITY_CLEAR_TOP,
     truyền số thứ tự báo thức alarmIndex và chờ kết quả với mã yêu cầu 22.
     */
    public final void openRingtonePicker() {
        Intent intent = new Intent(SetAlarmActivity.this, MainSDRingtone.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("keyExtra", alarmIndex);
        startActivityForResult(intent, 22);
    }

    /**
     Mở màn hình chọn kiểu báo thức (MainStyleAlarm):
     Truyền số thứ tự báo thức, các tùy chọn rung, âm lượng, ngày trong tuần và giờ (dạng 24 giờ), phút.
     Bắt đầu hoạt động với mã yêu cầu 33 để xử lý kết quả trong onActivityResult().
     */
    public final void openStyleAlarm() {

        Intent intent = new Intent(SetAlarmActivity.this, MainStyleAlarm.class);
        intent.putExtra("key_position", alarmIndex);
        intent.putExtra("key_vibrate", vibrate);
        intent.putExtra("key_volume_sytem", systemVolume);
        intent.putExtra("key_ascending", increaseVolume);
        intent.putExtra("key_volume", volumeLevel);
        // The whole array is passed, including index 0, the on/off state.
        intent.putExtra("key_data_day", dayFlags);

        // This follows the same rule as saveAlarm: 12 first becomes 0, then 12 is added for PM. So
        // 12 PM gives 12, 12 AM gives 0 and 7 PM gives 19.
        int h = hour;
        if (!is24HourFormat) {
            if (h == 12) h = 0;
            if (!isAm) h += 12;
        }

        intent.putExtra("key_hour", h);
        intent.putExtra("key_minutes", minute);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 33);
    }

    /**
     Tìm và liên kết các thành phần giao diện người dùng:
     Tìm các TextView AM/PM, SeekBar âm lượng, ImageView biểu tượng âm thanh và lưu trữ tham chiếu của chúng vào các biến tương ứng.
     Lấy dữ liệu được truyền từ Activity trước đó:
     Nếu có dữ liệu, lấy số báo thức vào alarmIndex và đặt tên dữ liệu cài đặt và dữ liệu nhạc theo số báo thức.
     Hiển thị tiêu đề Activity dựa trên số báo thức.
     */
    public final void bindViews() {
        amTextView = (TextView) findViewById(R.id.textViewDialogAM);
        pmTextView = (TextView) findViewById(R.id.textViewDialogPM);
        volumeSeekBar = (SeekBar) findViewById(R.id.seekBarVolumeDialog);
        soundIcon = (ImageView) findViewById(R.id.iconsound);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras alarmIndex stays 0 and musicPrefName keeps its initial value.
        if (bundle != null) {
            alarmIndex = bundle.getInt("data");
            musicPrefName = "data.alarm.music" + alarmIndex;
        }

        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(getString(R.string.alarm) + " " + alarmIndex);
    }


    /**
     Lựa chọn tài nguyên tên ngày dựa trên giá trị của ngày:
     1 là Chủ nhật, 2 là thứ Hai, 3 là thứ Ba, 4 là thứ Tư, 5 là thứ Năm, 6 là thứ Sáu, 7 là thứ Bảy.
     Giá trị khác trả về 0.
     */
    public final int getDayNameRes(int indDay) {
        switch (indDay) {
            case 1:
                return R.string.su;
            case 2:
                return R.string.mo;
            case 3:
                return R.string.tu;
            case 4:
                return R.string.we;
            case 5:
                return R.string.th;
            case 6:
                return R.string.fr;
            case 7:
                return R.string.sa;
            default:
                return 0;
        }
    }
//hàm trả về ID của View hiển thị ngày theo vị trí trên giao diện (1..7).
    public final int getDayViewId(int indDay) {
        switch (indDay) {
            case 1:
                return R.id.textViewDay1;
            case 2:
                return R.id.textViewDay2;
            case 3:
                return R.id.textViewDay3;
            case 4:
                return R.id.textViewDay4;
            case 5:
                return R.id.textViewDay5;
            case 6:
                return R.id.textViewDay6;
            case 7:
                return R.id.textViewDay7;
            default:
                return 0;
        }
    }
}
