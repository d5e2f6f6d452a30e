package com.cytatia.app.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;

import com.cytatia.app.alarm.clock.pro.R;

import app.shared.data.prefs.PreferenceStore;
import com.alarmclock.app.common.RingtoneUtils;
import com.alarmclock.app.common.OverlayPermissionDialog;
import alarm.app.common.util.AlarmNotifier;
import com.alarmclock.app.common.AlarmScheduler;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Quick-alarm screen that sets an alarm a chosen delay from now and previews the ringtone at the
 * chosen volume. It listens for focus changes during the preview.
 */
public class SetAlarmFastActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {
    public int alarmIndex;
    public boolean isAscaningSound;
    public ImageView playMusicButton;
    public ImageView soundIcon;
    public boolean systemVolume;
    /**
     * Delay in ms. The step buttons keep it within 60000..345600000, and the delete button sets it
     * to 0.
     */
    public long durationMillis;
    public MediaPlayer mediaPlayer = null;
    public SwitchCompat switchOnOff = null;
    public boolean onOffSwitch = false;
    public SeekBar volumeSeekBar = null;
    public boolean vibrate = true;
    /**
     * Custom alarm-stream volume in 0..getStreamMaxVolume(STREAM_ALARM). It is applied only while
     * systemVolume is false.
     */
    public int volumeLevel = 0;
    public int ringtoneId;
    public boolean playingMusic = false;
    public ImageView plusIcon = null;
    public ImageView minusIcon = null;
    public String musicPrefName = "data.alarm.music1";
    // true while the plus button is selected, false while the minus button is selected
    public boolean ischeangdind = true;
    public Toast toast = null;
    public boolean volumeReceiverRegistered = false;
    // stream volume to restore when the preview stops
    public int savedVolume = -1;
    public BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stream 4 is STREAM_ALARM, the same stream the preview plays on.
            AudioManager audioManager = (AudioManager) context.getSystemService("audio");
            if (audioManager != null) {
                SetAlarmFastActivity.this.onVolumeChanged(audioManager.getStreamVolume(4));
            }
        }
    };

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes depend on the result code: 22 redraws the ringtone line and 33 the style line.
        // Any other result leaves the views as they are.
        if (resultCode == 22) {
            updateRingtoneView();
        } else if (resultCode == 33) {
            updateStyleView();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_set_alarm_fast);
        PreferenceStore.init(getApplicationContext());
        readIntentExtras();
        setupDurationButtons();
        setupButtons();
        setupStyleLine();
        setupRingtoneLine();
        setupVolumeControls();
    }

    @Override
    public void onDestroy() {
        // The volume receiver is unregistered before destruction so that it does not outlive the
        // activity.
        unregisterVolumeReceiver();
        // A preview still playing ends with the screen, and the alarm volume is put back.
        stopMusic();
        super.onDestroy();
    }

    public final void setupDurationButtons() {
        // The default of 1800000 ms is 30 minutes.
        this.durationMillis = PreferenceStore.getLong("time_set_fast", 1800000L);
        updateTimeDisplay();
        this.plusIcon = (ImageView) findViewById(R.id.imageViewCong);
        this.minusIcon = (ImageView) findViewById(R.id.imageViewTru);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lineSet1);
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.lineSet5);
        LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.lineSet10);
        LinearLayout linearLayout4 = (LinearLayout) findViewById(R.id.lineSet15);
        LinearLayout linearLayout5 = (LinearLayout) findViewById(R.id.lineSet20);
        LinearLayout linearLayout6 = (LinearLayout) findViewById(R.id.lineSet25);
        LinearLayout linearLayout7 = (LinearLayout) findViewById(R.id.lineSet30);
        LinearLayout linearLayout8 = (LinearLayout) findViewById(R.id.lineSet60);
        LinearLayout linearLayout9 = (LinearLayout) findViewById(R.id.lineSet90);
        LinearLayout linearLayout10 = (LinearLayout) findViewById(R.id.lineSet120);
        ((ImageView) findViewById(R.id.imageDelete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAlarmFastActivity.this.durationMillis = 0L;
                SetAlarmFastActivity.this.updateTimeDisplay();
            }
        });
        this.minusIcon.setAlpha(0.3f);
        this.plusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAlarmFastActivity.this.ischeangdind = true;
                SetAlarmFastActivity.this.minusIcon.setAlpha(0.3f);
                SetAlarmFastActivity.this.plusIcon.setAlpha(1.0f);
            }
        });
        this.minusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAlarmFastActivity.this.ischeangdind = false;
                SetAlarmFastActivity.this.minusIcon.setAlpha(1.0f);
                SetAlarmFastActivity.this.plusIcon.setAlpha(0.3f);
            }
        });
        // Every step button follows the same rule. It adds or subtracts its amount depending on
        // ischeangdind, clamps to 60000..345600000 ms (1 minute to 96 hours), shows the matching
        // limit toast when clamped, and saves the result at once. For example, 30 minutes minus 60
        // minutes would go negative, so it becomes 60000 and the minimum toast shows.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.ischeangdind) {
                    SetAlarmFastActivity.this.durationMillis += 60000;
                    if (SetAlarmFastActivity.this.durationMillis > 345600000) {
                        SetAlarmFastActivity.this.durationMillis = 345600000L;
                        SetAlarmFastActivity.this.showLimitToast(true);
                    }
                } else {
                    SetAlarmFastActivity.this.durationMillis -= 60000;
                    if (SetAlarmFastActivity.this.durationMillis < 60000) {
                        SetAlarmFastActivity.this.durationMillis = 60000L;
                        SetAlarmFastActivity.this.showLimitToast(false);
                    }
                }
                PreferenceStore.putLong("time_set_fast", SetAlarmFastActivity.this.durationMillis);
                SetAlarmFastActivity.this.updateTimeDisplay();
            }
        });
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.ischeangdind) {
                    SetAlarmFastActivity.this.durationMillis += 300000;
                    if (SetAlarmFastActivity.this.durationMillis > 345600000) {
                        SetAlarmFastActivity.this.durationMillis = 345600000L;
                        SetAlarmFastActivity.this.showLimitToast(true);
                    }
                } else {
                    SetAlarmFastActivity.this.durationMillis -= 300000;
                    if (SetAlarmFastActivity.this.durationMillis < 60000) {
                        SetAlarmFastActivity.this.durationMillis = 60000L;
                        SetAlarmFastActivity.this.showLimitToast(false);
                    }
                }
                PreferenceStore.putLong("time_set_fast", SetAlarmFastActivity.this.durationMillis);
                SetAlarmFastActivity.this.updateTimeDisplay();
            }
        });
        linearLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.ischeangdind) {
                    SetAlarmFastActivity.this.durationMillis += 600000;
                    if (SetAlarmFastActivity.this.durationMillis > 345600000) {
                        SetAlarmFastActivity.this.durationMillis = 345600000L;
                        SetAlarmFastActivity.this.showLimitToast(true);
                    }
                } else {
                    SetAlarmFastActivity.this.durationMillis -= 600000;
                    if (SetAlarmFastActivity.this.durationMillis < 60000) {
                        SetAlarmFastActivity.this.durationMillis = 60000L;
                        SetAlarmFastActivity.this.showLimitToast(false);
                    }
                }
                PreferenceStore.putLong("time_set_fast", SetAlarmFastActivity.this.durationMillis);
                SetAlarmFastActivity.this.updateTimeDisplay();
            }
        });
        linearLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.ischeangdind) {
                    SetAlarmFastActivity.this.durationMillis += 900000;
                    if (SetAlarmFastActivity.this.durationMillis > 345600000) {
                        SetAlarmFastActivity.this.durationMillis = 345600000L;
                        SetAlarmFastActivity.this.showLimitToast(true);
                    }
                } else {
                    SetAlarmFastActivity.this.durationMillis -= 900000;
                    if (SetAlarmFastActivity.this.durationMillis < 60000) {
                        SetAlarmFastActivity.this.durationMillis = 60000L;
                        SetAlarmFastActivity.this.showLimitToast(false);
                    }
                }
                PreferenceStore.putLong("time_set_fast", SetAlarmFastActivity.this.durationMillis);
                SetAlarmFastActivity.this.updateTimeDisplay();
            }
        });
        linearLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.ischeangdind) {
                    SetAlarmFastActivity.this.durationMillis += 1200000;
                    if (SetAlarmFastActivity.this.durationMillis > 345600000) {
                        SetAlarmFastActivity.this.durationMillis = 345600000L;
                        SetAlarmFastActivity.this.showLimitToast(true);
                    }
                } else {
                    SetAlarmFastActivity.this.durationMillis -= 1200000;
                    if (SetAlarmFastActivity.this.durationMillis < 60000) {
                        SetAlarmFastActivity.this.durationMillis = 60000L;
                        SetAlarmFastActivity.this.showLimitToast(false);
                    }
                }
                PreferenceStore.putLong("time_set_fast", SetAlarmFastActivity.this.durationMillis);
                SetAlarmFastActivity.this.updateTimeDisplay();
            }
        });
        linearLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.ischeangdind) {
                    SetAlarmFastActivity.this.durationMillis += 1500000;
                    if (SetAlarmFastActivity.this.durationMillis > 345600000) {
                        SetAlarmFastActivity.this.durationMillis = 345600000L;
                        SetAlarmFastActivity.this.showLimitToast(true);
                    }
                } else {
                    SetAlarmFastActivity.this.durationMillis -= 1500000;
                    if (SetAlarmFastActivity.this.durationMillis < 60000) {
                        SetAlarmFastActivity.this.durationMillis = 60000L;
                        SetAlarmFastActivity.this.showLimitToast(false);
                    }
                }
                PreferenceStore.putLong("time_set_fast", SetAlarmFastActivity.this.durationMillis);
                SetAlarmFastActivity.this.updateTimeDisplay();
            }
        });
        linearLayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.ischeangdind) {
                    SetAlarmFastActivity.this.durationMillis += 1800000;
                    if (SetAlarmFastActivity.this.durationMillis > 345600000) {
                        SetAlarmFastActivity.this.durationMillis = 345600000L;
                        SetAlarmFastActivity.this.showLimitToast(true);
                    }
                } else {
                    SetAlarmFastActivity.this.durationMillis -= 1800000;
                    if (SetAlarmFastActivity.this.durationMillis < 60000) {
                        SetAlarmFastActivity.this.durationMillis = 60000L;
                        SetAlarmFastActivity.this.showLimitToast(false);
                    }
                }
                PreferenceStore.putLong("time_set_fast", SetAlarmFastActivity.this.durationMillis);
                SetAlarmFastActivity.this.updateTimeDisplay();
            }
        });
        linearLayout8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.ischeangdind) {
                    SetAlarmFastActivity.this.durationMillis += 3600000;
                    if (SetAlarmFastActivity.this.durationMillis > 345600000) {
                        SetAlarmFastActivity.this.durationMillis = 345600000L;
                        SetAlarmFastActivity.this.showLimitToast(true);
                    }
                } else {
                    SetAlarmFastActivity.this.durationMillis -= 3600000;
                    if (SetAlarmFastActivity.this.durationMillis < 60000) {
                        SetAlarmFastActivity.this.durationMillis = 60000L;
                        SetAlarmFastActivity.this.showLimitToast(false);
                    }
                }
                PreferenceStore.putLong("time_set_fast", SetAlarmFastActivity.this.durationMillis);
                SetAlarmFastActivity.this.updateTimeDisplay();
            }
        });
        linearLayout9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.ischeangdind) {
                    SetAlarmFastActivity.this.durationMillis += 5400000;
                    if (SetAlarmFastActivity.this.durationMillis > 345600000) {
                        SetAlarmFastActivity.this.durationMillis = 345600000L;
                        SetAlarmFastActivity.this.showLimitToast(true);
                    }
                } else {
                    SetAlarmFastActivity.this.durationMillis -= 5400000;
                    if (SetAlarmFastActivity.this.durationMillis < 60000) {
                        SetAlarmFastActivity.this.durationMillis = 60000L;
                        SetAlarmFastActivity.this.showLimitToast(false);
                    }
                }
                PreferenceStore.putLong("time_set_fast", SetAlarmFastActivity.this.durationMillis);
                SetAlarmFastActivity.this.updateTimeDisplay();
            }
        });
        linearLayout10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.ischeangdind) {
                    SetAlarmFastActivity.this.durationMillis += 7200000;
                    if (SetAlarmFastActivity.this.durationMillis > 345600000) {
                        SetAlarmFastActivity.this.durationMillis = 345600000L;
                        SetAlarmFastActivity.this.showLimitToast(true);
                    }
                } else {
                    SetAlarmFastActivity.this.durationMillis -= 7200000;
                    if (SetAlarmFastActivity.this.durationMillis < 60000) {
                        SetAlarmFastActivity.this.durationMillis = 60000L;
                        SetAlarmFastActivity.this.showLimitToast(false);
                    }
                }
                PreferenceStore.putLong("time_set_fast", SetAlarmFastActivity.this.durationMillis);
                SetAlarmFastActivity.this.updateTimeDisplay();
            }
        });
    }

    public final void setupRingtoneLine() {
        ((RelativeLayout) findViewById(R.id.lineRingtone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview is stopped, and the stream volume restored, before another screen
                // opens.
                SetAlarmFastActivity.this.stopMusic();
                SetAlarmFastActivity.this.openRingtonePicker();
            }
        });
        updateRingtoneView();
    }

    public final void setupVolumeControls() {
        final CheckBox checkBox = (CheckBox) findViewById(R.id.checkboxStVolume);
        this.systemVolume = PreferenceStore.getBoolean("system_volume_" + this.alarmIndex, false);
        AudioManager audioManager = (AudioManager) getSystemService("audio");
        // Falls back to 30 when no AudioManager is available. volumeLevel defaults to the stream
        // maximum.
        int streamMaxVolume = audioManager != null ? audioManager.getStreamMaxVolume(4) : 30;
        this.volumeSeekBar.setMax(streamMaxVolume);
        this.volumeLevel = PreferenceStore.getInt("volume_alarm_" + this.alarmIndex, streamMaxVolume);
        // In system-volume mode the bar is dimmed and disabled and shows the current alarm stream
        // volume. The receiver keeps it in step with later changes.
        if (this.systemVolume) {
            checkBox.setChecked(true);
            this.volumeSeekBar.setAlpha(0.4f);
            this.volumeSeekBar.setEnabled(false);
            if (audioManager != null) {
                int streamVolume = audioManager.getStreamVolume(4);
                this.volumeSeekBar.setProgress(streamVolume);
                if (streamVolume == 0) {
                    this.soundIcon.setImageResource(R.drawable.ic_sound_mute);
                }
            }
            registerVolumeReceiver();
        } else {
            checkBox.setChecked(false);
            if (this.volumeLevel == 0) {
                this.soundIcon.setImageResource(R.drawable.ic_sound_mute);
            }
            this.volumeSeekBar.setProgress(this.volumeLevel);
        }
        ((RelativeLayout) findViewById(R.id.relativeSystemVolume)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int volume;
                // Leaving system-volume mode during a preview applies the custom volumeLevel to
                // the stream at once. The receiver is dropped so that stream changes stop moving
                // the bar.
                if (SetAlarmFastActivity.this.systemVolume) {
                    SetAlarmFastActivity.this.volumeSeekBar.setAlpha(1.0f);
                    SetAlarmFastActivity.this.volumeSeekBar.setProgress(SetAlarmFastActivity.this.volumeLevel);
                    SetAlarmFastActivity.this.volumeSeekBar.setEnabled(true);
                    SetAlarmFastActivity.this.systemVolume = false;
                    checkBox.setChecked(false);
                    if (SetAlarmFastActivity.this.volumeLevel == 0) {
                        SetAlarmFastActivity.this.soundIcon.setImageResource(R.drawable.ic_sound_mute);
                    } else {
                        SetAlarmFastActivity.this.soundIcon.setImageResource(R.drawable.ic_sound);
                    }
                    SetAlarmFastActivity.this.unregisterVolumeReceiver();
                    if (SetAlarmFastActivity.this.playingMusic) {
                        AudioManager audioManager2 = (AudioManager) SetAlarmFastActivity.this.getSystemService("audio");
                        if (audioManager2 != null) {
                            audioManager2.setStreamVolume(4, SetAlarmFastActivity.this.volumeLevel, 8);
                            return;
                        }
                        return;
                    }
                    return;
                }
                SetAlarmFastActivity.this.volumeSeekBar.setAlpha(0.4f);
                SetAlarmFastActivity.this.volumeSeekBar.setEnabled(false);
                SetAlarmFastActivity.this.systemVolume = true;
                checkBox.setChecked(true);
                AudioManager audioManager3 = (AudioManager) SetAlarmFastActivity.this.getSystemService("audio");
                // Entering system-volume mode during a preview puts the stream back to
                // savedVolume, the user's own volume. The bar then shows that value rather than
                // the custom level.
                if (SetAlarmFastActivity.this.playingMusic) {
                    volume = SetAlarmFastActivity.this.savedVolume;
                    if (audioManager3 != null) {
                        audioManager3.setStreamVolume(4, volume, 8);
                    }
                } else {
                    volume = audioManager3 != null ? audioManager3.getStreamVolume(4) : 0;
                }
                SetAlarmFastActivity.this.volumeSeekBar.setProgress(volume);
                if (volume == 0) {
                    SetAlarmFastActivity.this.soundIcon.setImageResource(R.drawable.ic_sound_mute);
                } else {
                    SetAlarmFastActivity.this.soundIcon.setImageResource(R.drawable.ic_sound);
                }
                SetAlarmFastActivity.this.registerVolumeReceiver();
            }
        });
        this.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // In system-volume mode the seek bar only mirrors the stream, including
                // setProgress calls from onVolumeChanged. Returning here keeps those updates from
                // overwriting the custom volumeLevel.
                if (SetAlarmFastActivity.this.systemVolume) {
                    return;
                }
                SetAlarmFastActivity.this.volumeLevel = progress;
                if (SetAlarmFastActivity.this.volumeLevel == 0) {
                    SetAlarmFastActivity.this.soundIcon.setImageResource(R.drawable.ic_sound_mute);
                } else {
                    SetAlarmFastActivity.this.soundIcon.setImageResource(R.drawable.ic_sound);
                }
                // While previewing, seek bar moves apply to the alarm stream live. Flag 8 is
                // FLAG_REMOVE_SOUND_AND_VIBRATE, so the volume change makes no feedback sound.
                if (SetAlarmFastActivity.this.playingMusic) {
                    AudioManager audioManager2 = (AudioManager) SetAlarmFastActivity.this.getSystemService("audio");
                    if (audioManager2 != null) {
                        audioManager2.setStreamVolume(4, SetAlarmFastActivity.this.volumeLevel, 8);
                    }
                }
            }
        });
        this.vibrate = PreferenceStore.getBoolean("vibrater_" + this.alarmIndex, true);
        final ImageView imageView = (ImageView) findViewById(R.id.imViewIconvibaterDialog);
        if (this.vibrate) {
            imageView.setImageResource(R.drawable.ic_vibater);
        } else {
            imageView.setImageResource(R.drawable.ic_vibater_hind);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.vibrate) {
                    imageView.setImageResource(R.drawable.ic_vibater_hind);
                    SetAlarmFastActivity.this.vibrate = false;
                    return;
                }
                imageView.setImageResource(R.drawable.ic_vibater);
                SetAlarmFastActivity.this.vibrate = true;
                // Vibrates for 300 ms as feedback, and only when vibration is turned on. -1 is
                // DEFAULT_AMPLITUDE.
                Vibrator vibrator = (Vibrator) SetAlarmFastActivity.this.getSystemService("vibrator");
                if (vibrator != null) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        vibrator.vibrate(VibrationEffect.createOneShot(300L, -1));
                    } else {
                        vibrator.vibrate(300L);
                    }
                }
            }
        });
        ImageView imageView2 = (ImageView) findViewById(R.id.imageViewPlayMusicDialog);
        this.playMusicButton = imageView2;
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved songs ("ringtone_random") read as 0, anything else as 11. ringtoneId is
                // kept so that the completion listener replays the same kind of source.
                int selectedRingtone = "ringtone_random".equals(PreferenceStore.getString("uri_ringtone_" + SetAlarmFastActivity.this.alarmIndex, null)) ? 0 : 11;
                SetAlarmFastActivity.this.ringtoneId = selectedRingtone;
                if (!SetAlarmFastActivity.this.playingMusic) {
                    SetAlarmFastActivity.this.requestAudioFocus();
                    SetAlarmFastActivity.this.playMusicButton.setImageResource(R.drawable.stop_music);
                    SetAlarmFastActivity.this.playingMusic = true;
                    // The alarm stream volume is read into savedVolume before it is overwritten
                    // with volumeLevel. stopMusic relies on this value to put the stream back. The
                    // override only happens when the custom volume is in use.
                    AudioManager audioManager2 = (AudioManager) SetAlarmFastActivity.this.getSystemService("audio");
                    if (audioManager2 != null) {
                        SetAlarmFastActivity.this.savedVolume = audioManager2.getStreamVolume(4);
                        if (!SetAlarmFastActivity.this.systemVolume) {
                            audioManager2.setStreamVolume(4, SetAlarmFastActivity.this.volumeLevel, 8);
                        }
                    }
                    // Started once the preview counts as playing, so a failure's stopMusic undoes it.
                    SetAlarmFastActivity.this.playRingtone(selectedRingtone);
                    return;
                }
                SetAlarmFastActivity.this.stopMusic();
            }
        });
        this.isAscaningSound = PreferenceStore.getBoolean("ascending_" + this.alarmIndex, true);
        final CheckBox checkBox2 = (CheckBox) findViewById(R.id.checkBoxVolumeAscending);
        checkBox2.setChecked(this.isAscaningSound);
        ((RelativeLayout) findViewById(R.id.relativeVolumeAscending)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the in-memory flag changes here. Like vibrate, it is written to preferences
                // only by saveAlarm.
                boolean ascending = !SetAlarmFastActivity.this.isAscaningSound;
                SetAlarmFastActivity.this.isAscaningSound = ascending;
                checkBox2.setChecked(ascending);
            }
        });
    }

    public final void openRingtonePicker() {
        Intent intent = new Intent(this, MainSDRingtone.class);
        // 603979776 is 0x24000000, which is FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP.
        intent.setFlags(603979776);
        intent.putExtra("keyExtra", this.alarmIndex);
        startActivityForResult(intent, 22);
    }

    public final void setupStyleLine() {
        ((RelativeLayout) findViewById(R.id.lineStyleAlarm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAlarmFastActivity.this.stopMusic();
                SetAlarmFastActivity.this.openStyleAlarm();
            }
        });
        updateStyleView();
    }

    /**
     * Persists every setting on this screen and then either schedules or cancels the quick alarm,
     * following onOffSwitch.
     */
    public final void saveAlarm() {
        // The delete button can leave the duration at 0 and bypasses the one-minute floor of the
        // step buttons. Any value under 20 seconds is raised to one minute here, before it is
        // saved or scheduled.
        if (this.durationMillis < 20000) {
            this.durationMillis = 60000L;
            showLimitToast(false);
        }
        PreferenceStore.putLong("time_set_fast", this.durationMillis);
        PreferenceStore.putBoolean("system_volume_" + this.alarmIndex, this.systemVolume);
        PreferenceStore.putBoolean("ascending_" + this.alarmIndex, this.isAscaningSound);
        PreferenceStore.putBoolean("vibrater_" + this.alarmIndex, this.vibrate);
        PreferenceStore.putInt("volume_alarm_" + this.alarmIndex, this.volumeLevel);
        if (this.onOffSwitch) {
            Calendar calendar = Calendar.getInstance();
            // Calendar fields used here: 7 is DAY_OF_WEEK, 11 HOUR_OF_DAY, 12 MINUTE, 13 SECOND,
            // 14 MILLISECOND.
            int today = calendar.get(7);
            calendar.setTimeInMillis(System.currentTimeMillis() + this.durationMillis);
            calendar.set(13, 0);
            calendar.set(14, 0);
            // The stored trigger is the target truncated to the whole minute plus one more minute.
            // For example, now 10:15:40 plus 30 minutes gives 10:45:40, which is truncated to
            // 10:45:00 and stored as 10:46:00, while the notification text below shows 10:45. Any
            // value above zero here is what setupButtons reads back as "switch on".
            PreferenceStore.putLong("time_set_alarm_fast", calendar.getTimeInMillis() + 60000);
            // The cast to int is lossless because durationMillis never exceeds 345600000 (96
            // hours), which is well below Integer.MAX_VALUE.
            AlarmScheduler.setQuickAlarm(getApplicationContext(), (int) this.durationMillis);
            int alarmDay = calendar.get(7);
            int hour = calendar.get(11);
            int minute = calendar.get(12);
            String amPm;
            if (!PreferenceStore.getBoolean("24_gio", DateFormat.is24HourFormat(this))) {
                amPm = hour >= 12 ? getResources().getString(R.string.p_m) : getResources().getString(R.string.a_m);
                if (hour > 12) {
                    hour -= 12;
                }
                if (hour == 0) {
                    hour = 12;
                }
            } else {
                amPm = "";
            }
            String dayPrefix = alarmDay != today ? AlarmNotifier.getDayName(this, alarmDay) + " / " : "";
            // The notification pads only the minute, whereas updateTimeDisplay pads the hour as
            // well.
            AlarmNotifier.showNotification(this, getString(R.string.turn_on) + " " + getString(R.string.quick_alarm).toLowerCase() + " ( " + dayPrefix + hour + ":" + String.format("%02d", Integer.valueOf(minute)) + " " + amPm + " )");
        } else {
            // Switching off clears the notification and cancels the scheduled alarm. It also
            // zeroes the stored time, so the next open reads as off.
            AlarmNotifier.cancelNotification(this);
            PreferenceStore.putLong("time_set_alarm_fast", 0L);
            AlarmScheduler.cancelAlarm(getApplicationContext(), 4);
        }
    }

    // ringtone 0 and 10 play the alarm's own music list, any other value the saved ringtone uri
    public final void playRingtone(int ringtone) {
        // Any previous player is stopped and released first, so only one preview ever sounds at a
        // time.
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        this.mediaPlayer = new MediaPlayer();
        if (ringtone != 0 && ringtone != 10) {
            String uriString = PreferenceStore.getString("uri_ringtone_" + this.alarmIndex, "no_ringtone");
            Uri uri;
            if ("no_ringtone".equals(uriString)) {
                // "no_ringtone" marks that no uri was saved, and the default ringtone is used
                // instead.
                uri = RingtoneUtils.getDefaultRingtoneUri();
            } else {
                uri = Uri.parse(uriString);
            }
            boolean failed = false;
            try {
                this.mediaPlayer.setDataSource(this, uri);
            } catch (Exception e) {
                failed = true;
            }
            if (!failed) {
                if (Build.VERSION.SDK_INT >= 21) {
                    // Usage 4 is USAGE_ALARM and content type 2 is CONTENT_TYPE_MUSIC, so the
                    // preview plays on the alarm stream that this screen adjusts. Before API 21
                    // the same stream (STREAM_ALARM, 4) is set directly.
                    this.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(4).setContentType(2).build());
                } else {
                    this.mediaPlayer.setAudioStreamType(4);
                }
                // The single ringtone loops until stopMusic. The music-list path instead restarts
                // through its completion listener.
                this.mediaPlayer.setLooping(true);
                MediaPlayer mediaPlayer2 = this.mediaPlayer;
                if (mediaPlayer2 != null) {
                    try {
                        mediaPlayer2.prepareAsync();
                    } catch (Exception e) {
                        showMusicErrorAndStop();
                    }
                    this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            player.start();
                        }
                    });
                    return;
                }
                showMusicErrorAndStop();
            } else {
                showMusicErrorAndStop();
            }
        } else {
            playMusicFromPrefs(this.alarmIndex);
        }
    }

    /**
     * Picks one of the alarm's saved songs (savedSongs). The position is random in [0, count) when
     * more than one song is saved, and 0 otherwise. A positive id is resolved as a media id,
     * otherwise music_link_ of the older music preference file is resolved as a path. Both need
     * canAccessMusic, and the uri is null without it.
     */
    public final void playMusicFromPrefs(int index) {
        String prefName = "data.alarm.music" + index;
        boolean failed = false;
        SharedPreferences sharedPreferences = getSharedPreferences(prefName, 0);
        JSONArray songs = savedSongs();
        int musicCount = songs.length();
        boolean showError = true;
        int position;
        if (musicCount > 1) {
            position = new Random().nextInt(musicCount);
        } else {
            position = 0;
        }
        long musicId = songs.optLong(position);
        Uri uri;
        if (musicId > 0) {
            if (RingtoneUtils.canAccessMusic(this)) {
                uri = RingtoneUtils.getMusicUri(musicId);
            } else {
                uri = null;
            }
        } else {
            String link = sharedPreferences.getString("music_link_" + position, "no");
            if (RingtoneUtils.canAccessMusic(this)) {
                uri = RingtoneUtils.getUriFromLink(getContentResolver(), link);
            } else {
                uri = null;
            }
        }
        // Without the storage permission, or when setDataSource throws, failed is set. The error
        // toast then runs after prepareAsync has been tried.
        if (hasStoragePermission()) {
            if (uri != null) {
                try {
                    this.mediaPlayer.setDataSource(this, uri);
                } catch (Exception e) {
                    failed = true;
                }
            }
        } else {
            failed = true;
        }
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                this.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(4).setContentType(2).build());
            } else {
                mediaPlayer.setAudioStreamType(4);
            }
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Looping is not set on this path. Each finished track calls playRingtone
                    // again, which releases this player and picks a track afresh, possibly a
                    // different random one.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer completedPlayer) {
                            SetAlarmFastActivity setAlarmFastActivity = SetAlarmFastActivity.this;
                            setAlarmFastActivity.playRingtone(setAlarmFastActivity.ringtoneId);
                        }
                    });
                    player.start();
                }
            });
            // showError is cleared only when prepareAsync returns and no earlier step failed. With
            // a null uri no data source is set, so prepareAsync throws on an idle player and the
            // error path runs.
            try {
                this.mediaPlayer.prepareAsync();
                showError = failed;
            } catch (Exception e) {
            }
        }
        if (showError) {
            showMusicErrorAndStop();
        }
    }

    public final void showMusicErrorAndStop() {
        Toast.makeText(this, "Do not play this music", 0).show();
        stopMusic();
    }

    /**
     * Does nothing unless a preview is marked as playing. In order, it gives up audio focus,
     * resets the button, releases the player, restores the stream volume, and then clears
     * savedVolume to -1 and the flag.
     */
    public final void stopMusic() {
        if (this.playingMusic) {
            AudioManager audioManager = (AudioManager) getSystemService("audio");
            if (Build.VERSION.SDK_INT >= 26) {
                // Focus is given back through a request with the same audio attributes and
                // listener as requestAudioFocus.
                AudioFocusRequest.Builder willPauseWhenDucked = new AudioFocusRequest.Builder(1).setAudioAttributes(new AudioAttributes.Builder().setUsage(4).setContentType(2).build()).setAcceptsDelayedFocusGain(true).setWillPauseWhenDucked(true);
                willPauseWhenDucked.setOnAudioFocusChangeListener(this);
                if (audioManager != null) {
                    audioManager.abandonAudioFocusRequest(willPauseWhenDucked.build());
                }
            } else if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
            }
            ImageView imageView = this.playMusicButton;
            if (imageView != null) {
                imageView.setImageResource(R.drawable.play_music);
            }
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            if (audioManager != null) {
                audioManager.setStreamVolume(4, this.savedVolume, 8);
            }
            this.savedVolume = -1;
            this.playingMusic = false;
        }
    }

    public final boolean hasStoragePermission() {
        // Below API 23 permissions are granted at install. 0 is PERMISSION_GRANTED.
        return Build.VERSION.SDK_INT < 23 || checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == 0;
    }

    /**
     * Requests transient focus (gain type 2) for alarm usage. Before API 26 the older call is used
     * with STREAM_ALARM.
     */
    public final void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService("audio");
        if (Build.VERSION.SDK_INT >= 26) {
            AudioFocusRequest.Builder willPauseWhenDucked = new AudioFocusRequest.Builder(2).setAudioAttributes(new AudioAttributes.Builder().setUsage(4).setContentType(2).build()).setAcceptsDelayedFocusGain(true).setWillPauseWhenDucked(true);
            willPauseWhenDucked.setOnAudioFocusChangeListener(this);
            if (audioManager != null) {
                audioManager.requestAudioFocus(willPauseWhenDucked.build());
                return;
            }
            return;
        }
        if (audioManager != null) {
            audioManager.requestAudioFocus(this, 4, 2);
        }
    }

    /**
     * Focus changes are ignored, so the preview keeps playing after a focus loss.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    /**
     * When there are no extras, alarmIndex stays 0 and musicPrefName keeps its "data.alarm.music1"
     * default. With extras, the name gets the index appended; index 3 gives "data.alarm.music3". A
     * missing "data" key reads as 0.
     */
    public final void readIntentExtras() {
        this.volumeSeekBar = (SeekBar) findViewById(R.id.seekBarVolumeDialog);
        this.soundIcon = (ImageView) findViewById(R.id.iconsound);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.alarmIndex = extras.getInt("data");
            this.musicPrefName = "data.alarm.music" + this.alarmIndex;
        }
    }

    /** The alarm's saved songs, the media ids that MusicRandomActivity stores. */
    public final JSONArray savedSongs() {
        try {
            return new JSONArray(PreferenceStore.getString("jonson_id_ringtone_" + this.alarmIndex, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public final void setupButtons() {
        ((FrameLayout) findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAlarmFastActivity.this.stopMusic();
                // Cancel returns 13 without saving anything. Save returns 11 with the alarm index
                // under "key_set".
                SetAlarmFastActivity.this.setResult(13);
                SetAlarmFastActivity.this.finish();
            }
        });
        ((FrameLayout) findViewById(R.id.buttonSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview is stopped and the volume restored before settings are saved and the
                // screen closes.
                SetAlarmFastActivity.this.stopMusic();
                SetAlarmFastActivity.this.saveAlarm();
                SetAlarmFastActivity.this.finishWithResult();
            }
        });
        this.switchOnOff = (SwitchCompat) findViewById(R.id.switchOnOff);
        // The switch state comes only from the stored trigger time being above zero, not from a
        // separate flag.
        if (PreferenceStore.getLong("time_set_alarm_fast", 0L) > 0) {
            this.onOffSwitch = true;
            this.switchOnOff.setText(getString(R.string.turn_on));
            this.switchOnOff.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            this.switchOnOff.setText(getString(R.string.turn_off));
            this.switchOnOff.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorText));
            this.onOffSwitch = false;
        }
        this.switchOnOff.setChecked(this.onOffSwitch);
        this.switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SetAlarmFastActivity.this.onOffSwitch = isChecked;
                if (SetAlarmFastActivity.this.onOffSwitch) {
                    SetAlarmFastActivity.this.switchOnOff.setText(SetAlarmFastActivity.this.getString(R.string.turn_on));
                    SetAlarmFastActivity.this.switchOnOff.setTextColor(androidx.core.content.ContextCompat.getColor(SetAlarmFastActivity.this, R.color.colorAccent));
                    // The overlay permission dialog is offered at most once per activity instance,
                    // and only when switching on.
                    if (!SetAlarmFastActivity.this.overlayDialogShown) {
                        SetAlarmFastActivity.this.showOverlayPermissionDialog();
                    }
                    SetAlarmFastActivity.this.overlayDialogShown = true;
                    return;
                }
                SetAlarmFastActivity.this.switchOnOff.setText(SetAlarmFastActivity.this.getString(R.string.turn_off));
                SetAlarmFastActivity.this.switchOnOff.setTextColor(androidx.core.content.ContextCompat.getColor(SetAlarmFastActivity.this, R.color.colorText));
            }
        });
    }

    public boolean overlayDialogShown = false;

    public final void showOverlayPermissionDialog() {
        // Shown only on API 29 and above, and only while the overlay permission is not granted.
        if (Build.VERSION.SDK_INT < 29 || Settings.canDrawOverlays(this)) {
            return;
        }
        androidx.fragment.app.DialogFragment overlayPermissionDialog = new OverlayPermissionDialog();
        overlayPermissionDialog.setCancelable(false);
        overlayPermissionDialog.show(getSupportFragmentManager(), "fragment_fullscreen");
    }

    public void updateTimeDisplay() {
        String amPm;
        String dayPrefix;
        Calendar instance = Calendar.getInstance();
        int today = instance.get(7);
        // The target is now plus the duration, with seconds and milliseconds zeroed. The shown
        // minute is therefore the truncated one, independent of the current second.
        instance.setTimeInMillis(System.currentTimeMillis() + this.durationMillis);
        instance.set(13, 0);
        instance.set(14, 0);
        int alarmDay = instance.get(7);
        int hour = instance.get(11);
        int minute = instance.get(12);
        if (PreferenceStore.getBoolean("24_gio", DateFormat.is24HourFormat(this))) {
            amPm = "";
        } else {
            // Conversion to 12-hour time: hour 0 becomes 12 AM, 12 stays 12 PM, and 13..23 become
            // 1..11 PM.
            String string = hour >= 12 ? getResources().getString(R.string.p_m) : getResources().getString(R.string.a_m);
            if (hour > 12) {
                hour -= 12;
            }
            if (hour == 0) {
                hour = 12;
            }
            amPm = string;
        }
        // The duration is at most 96 hours, so a matching weekday always means the same calendar
        // day. A different weekday gets its name prefixed.
        if (alarmDay == today) {
            dayPrefix = "";
        } else {
            dayPrefix = AlarmNotifier.getDayName(this, alarmDay) + " / ";
        }
        String alarmTimeText = "(" + (dayPrefix + String.format("%02d", Integer.valueOf(hour)) + ":" + String.format("%02d", Integer.valueOf(minute)) + " " + amPm) + ")";
        // Hours are not wrapped at 24. For example, 345600000 ms shows "96:00" and 1800000 ms
        // shows "00:30"; minutes are taken modulo 60.
        String durationText = String.format("%02d:%02d", Long.valueOf(TimeUnit.MILLISECONDS.toHours(this.durationMillis)), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(this.durationMillis) % TimeUnit.HOURS.toMinutes(1L)));
        String fullText = durationText + " " + alarmTimeText;
        SpannableString spannableString = new SpannableString(fullText);
        // Everything after the duration text is drawn at 60% size.
        spannableString.setSpan(new RelativeSizeSpan(0.6f), durationText.length(), fullText.length(), 0);
        ((TextView) findViewById(R.id.textViewHourAndMinute)).setText(spannableString);
    }

    public final void openStyleAlarm() {
        // The current unsaved vibrate, volume and ascending settings are handed to the style
        // screen.
        Intent intent = new Intent(this, MainStyleAlarm.class);
        intent.putExtra("key_position", this.alarmIndex);
        intent.putExtra("key_vibrate", this.vibrate);
        intent.putExtra("key_volume_sytem", this.systemVolume);
        intent.putExtra("key_ascending", this.isAscaningSound);
        intent.putExtra("key_volume", this.volumeLevel);
        intent.setFlags(603979776);
        startActivityForResult(intent, 33);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super, so leaving by back still stops the preview and restores the
        // stream volume.
        stopMusic();
    }

    public final void updateStyleView() {
        ImageView imageView = (ImageView) findViewById(R.id.imageViewStyleAlarm);
        TextView textView = (TextView) findViewById(R.id.textViewStyleDialog);
        TextView textView2 = (TextView) findViewById(R.id.textViewStyleMS);
        // Type 0 shows the default mode with its repeat, length and snooze counts. Types 1 and 2
        // show their level text, and any other type leaves the detail blank.
        int alarmType = PreferenceStore.getInt("type_alarm_" + this.alarmIndex, 0);
        String title = " ";
        String detail;
        if (alarmType != 0) {
            if (alarmType != 1) {
                if (alarmType != 2) {
                    detail = " ";
                } else {
                    imageView.setImageResource(R.drawable.icon_volume_game);
                    title = getString(R.string.choi_game_tat_bao_thuc);
                    detail = RingtoneUtils.getGameLevelText(PreferenceStore.getInt("lever_game_" + this.alarmIndex, 1)) + " ☆ ";
                }
            } else {
                imageView.setImageResource(R.drawable.icon_volume_math);
                title = getString(R.string.lam_toan_tat_bao_thuc);
                detail = RingtoneUtils.getMathLevelText(PreferenceStore.getInt("lever_math_" + this.alarmIndex, 0));
            }
        } else {
            imageView.setImageResource(R.drawable.icon_volume_defaul);
            title = getString(R.string.che_do_mac_dinh_bao_thuc);
            detail = RingtoneUtils.getDefaultStyleText(getResources(), PreferenceStore.getInt("number_repeat_" + this.alarmIndex, 5), PreferenceStore.getInt("length_times_" + this.alarmIndex, 5), PreferenceStore.getInt("snooze_times_" + this.alarmIndex, 5));
        }
        textView.setText(title);
        textView2.setText(detail);
        textView.setSelected(true);
    }

    public final void updateRingtoneView() {
        ImageView imageView = (ImageView) findViewById(R.id.imageViewRingtone);
        // "ringtone_random" reads this alarm's saved songs. One song shows its title, several show
        // the random label and the count, and none leaves both lines empty. A ringtone shows its
        // saved name, and no choice the default ringtone's title.
        String ringtoneUri = PreferenceStore.getString("uri_ringtone_" + this.alarmIndex, null);
        String title = null;
        String message;
        if ("ringtone_random".equals(ringtoneUri)) {
            JSONArray songs = savedSongs();
            int musicCount = songs.length();
            if (musicCount == 1) {
                title = RingtoneUtils.getRingtoneTitle(this, songs.optLong(0));
                imageView.setImageResource(R.drawable.ic_setting_ringtone);
                message = null;
            } else if (musicCount > 1) {
                imageView.setImageResource(R.drawable.ic_setting_ringtone_random);
                title = getString(R.string.random_ringtone);
                message = musicCount + " " + getString(R.string.music);
            } else {
                message = null;
            }
        } else {
            title = ringtoneUri != null ? PreferenceStore.getString("name_ringtone_" + this.alarmIndex, "") : RingtoneUtils.getRingtoneTitle(this, RingtoneUtils.getDefaultRingtoneUri());
            imageView.setImageResource(R.drawable.ic_setting_ringtone);
            message = null;
        }
        TextView textView = (TextView) findViewById(R.id.textViewRingtoneDialog);
        textView.setText(title);
        ((TextView) findViewById(R.id.textViewRingtoneDialogMs)).setText(message);
        textView.setSelected(true);
    }

    /**
     * The previous toast is cancelled so that repeated taps at a limit replace it instead of
     * queueing.
     */
    public final void showLimitToast(boolean isMaximum) {
        Toast toast = this.toast;
        if (toast != null) {
            toast.cancel();
        }
        if (isMaximum) {
            this.toast = Toast.makeText(this, getString(R.string.max_96_hour), 0);
        } else {
            this.toast = Toast.makeText(this, getString(R.string.min_1_minute), 0);
        }
        this.toast.show();
    }

    /**
     * The flag prevents double registration. Unregistering clears the flag first and ignores
     * errors from the platform call.
     */
    public final void registerVolumeReceiver() {
        if (this.volumeReceiverRegistered) {
            return;
        }
        this.volumeReceiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(this.volumeReceiver, intentFilter);
    }

    public final void unregisterVolumeReceiver() {
        if (this.volumeReceiverRegistered) {
            this.volumeReceiverRegistered = false;
            BroadcastReceiver broadcastReceiver = this.volumeReceiver;
            if (broadcastReceiver != null) {
                try {
                    unregisterReceiver(broadcastReceiver);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * While a preview plays, a volume change from outside also replaces savedVolume. That way
     * stopMusic restores the user's latest choice rather than the volume from before the preview
     * started.
     */
    public void onVolumeChanged(int volume) {
        this.volumeSeekBar.setProgress(volume);
        if (this.playingMusic) {
            this.savedVolume = volume;
        }
        if (volume == 0) {
            this.soundIcon.setImageResource(R.drawable.ic_sound_mute);
        } else {
            this.soundIcon.setImageResource(R.drawable.ic_sound);
        }
    }

    public final void finishWithResult() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("key_set", this.alarmIndex);
        setResult(11, intent);
        finish();
    }
}
