/*
 * Lets the user set a one-off "quick" alarm that rings a chosen duration from now, and edit that
 * alarm's sound, volume, vibration and style options. onCreate first reads the alarm index from
 * the intent, and that index is the suffix of almost every preference key read or written here, so
 * it must come before the setup methods. The duration is saved as soon as a step button changes
 * it; the sound options stay in fields until Save calls saveAlarm. A preview player plays on the
 * alarm stream: starting it saves the stream volume in savedVolume and takes audio focus, and
 * stopMusic undoes all of that. Cancel finishes with result 13 and Save with result 11.
 */
package com.cytatia.app.alarm;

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
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SetAlarmFastActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Read from the "data" extra, 0 without extras; appended to the per-alarm preference keys such
     * as "volume_alarm_" and "uri_ringtone_".
     */
    public int alarmIndex;
    /**
     * The "ascending_" option; it changes in memory on each tap and is stored only by saveAlarm.
     */
    public boolean increaseVolume;
    public ImageView playMusicButton;
    public ImageView soundIcon;
    /**
     * When true, the seek bar is disabled and mirrors the live alarm-stream volume through
     * volumeReceiver instead of setting volumeLevel.
     */
    public boolean systemVolume;
    /**
     * Time from now until the alarm, in milliseconds. The step buttons keep it within
     * 60000..345600000; the delete button can set it to 0.
     */
    public long durationMillis;
    /**
     * The preview player, or null when none exists; playRingtone and stopMusic stop and release it
     * before dropping the reference.
     */
    public MediaPlayer mediaPlayer = null;
    public SwitchCompat switchOnOff = null;
    /**
     * Mirrors the on/off switch; saveAlarm schedules the alarm when it is true and cancels it when
     * it is false.
     */
    public boolean onOffSwitch = false;
    public SeekBar volumeSeekBar = null;
    public boolean vibrate = true;
    /**
     * The custom alarm-stream volume, from 0 up to the stream maximum that becomes the seek bar's
     * max.
     */
    public int volumeLevel = 0;
    /**
     * 0 for the saved song list and 11 for a single ringtone, as chosen in the play button; the
     * completion listener replays with it.
     */
    public int ringtoneId;
    /**
     * True from the moment a preview starts until stopMusic runs; stopMusic does nothing while it
     * is false.
     */
    public boolean playingMusic = false;
    public ImageView plusIcon = null;
    public ImageView minusIcon = null;
    public String musicPrefName = "data.alarm.music1";
    // true while the plus button is selected, false while the minus button is selected
    public boolean addingTime = true;
    /**
     * The last limit toast, cancelled before a new one so that rapid taps at a limit replace it
     * rather than queue up.
     */
    public Toast toast = null;
    /**
     * Guards against registering volumeReceiver twice or unregistering it when it was never
     * registered.
     */
    public boolean volumeReceiverRegistered = false;
    // stream volume to restore when the preview stops
    public int savedVolume = -1;
    /**
     * Registered only while systemVolume is on. The volume-changed broadcast can come for any
     * stream, so each one reads the alarm stream afresh and passes it to onVolumeChanged.
     */
    public BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // STREAM_ALARM is the same stream the preview plays on.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                SetAlarmFastActivity.this.onVolumeChanged(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
            }
        }
    };

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        unregisterVolumeReceiver();
        // A preview still playing ends with the screen, and the alarm volume is put back.
        stopMusic();
        super.onDestroy();
    }

    /**
     * Loads the saved duration, which is 1800000 ms, that is 30 minutes, the first time, and wires
     * the delete button, the plus/minus mode and ten step rows of 1, 5, 10, 15, 20, 25, 30, 60, 90
     * and 120 minutes.
     */
    public final void setupDurationButtons() {
        this.durationMillis = PreferenceStore.getLong("time_set_fast", 1800000L);
        updateTimeDisplay();
        this.plusIcon = (ImageView) findViewById(R.id.imageViewCong);
        this.minusIcon = (ImageView) findViewById(R.id.imageViewTru);
        LinearLayout step1Row = findViewById(R.id.lineSet1);
        LinearLayout step5Row = findViewById(R.id.lineSet5);
        LinearLayout step10Row = findViewById(R.id.lineSet10);
        LinearLayout step15Row = findViewById(R.id.lineSet15);
        LinearLayout step20Row = findViewById(R.id.lineSet20);
        LinearLayout step25Row = findViewById(R.id.lineSet25);
        LinearLayout step30Row = findViewById(R.id.lineSet30);
        LinearLayout step60Row = findViewById(R.id.lineSet60);
        LinearLayout step90Row = findViewById(R.id.lineSet90);
        LinearLayout step120Row = findViewById(R.id.lineSet120);
        // Delete sets 0 without saving. A following 1 minute step gives 60000 with no toast, and a
        // Save straight away lets saveAlarm raise the 0 to 60000.
        findViewById(R.id.imageDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAlarmFastActivity.this.durationMillis = 0L;
                SetAlarmFastActivity.this.updateTimeDisplay();
            }
        });
        // The starting dim state matches addingTime starting as true, so plus looks selected.
        this.minusIcon.setAlpha(0.3f);
        // Plus and minus only switch the mode and the icon alpha; they do not change the duration
        // themselves.
        this.plusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAlarmFastActivity.this.addingTime = true;
                SetAlarmFastActivity.this.minusIcon.setAlpha(0.3f);
                SetAlarmFastActivity.this.plusIcon.setAlpha(1.0f);
            }
        });
        this.minusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAlarmFastActivity.this.addingTime = false;
                SetAlarmFastActivity.this.minusIcon.setAlpha(1.0f);
                SetAlarmFastActivity.this.plusIcon.setAlpha(0.3f);
            }
        });
        // Every step button follows the same rule. It adds or subtracts its amount depending on
        // addingTime, clamps to 60000..345600000 ms (1 minute to 96 hours), shows the matching
        // limit toast when clamped, and saves the result at once. For example, 30 minutes minus 60
        // minutes would go negative, so it becomes 60000 and the minimum toast shows.
        step1Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.addingTime) {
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
        // 5 minutes is 300000 ms. In minus mode from 4 minutes, 240000 - 300000 is negative, so
        // the value becomes 60000 and the minimum toast shows.
        step5Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.addingTime) {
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
        step10Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.addingTime) {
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
        step15Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.addingTime) {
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
        // 20 minutes is 1200000 ms.
        step20Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.addingTime) {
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
        step25Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.addingTime) {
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
        step30Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.addingTime) {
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
        // 60 minutes is 3600000 ms.
        step60Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.addingTime) {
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
        step90Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.addingTime) {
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
        // 120 minutes is 7200000 ms. From 95 hours, 342000000 + 7200000 = 349200000 is above
        // 345600000, so the value is set to 96 hours and the maximum toast shows.
        step120Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetAlarmFastActivity.this.addingTime) {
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

    /**
     * The click stops any preview first, so the alarm volume is put back and the player released
     * before the picker opens.
     */
    public final void setupRingtoneLine() {
        findViewById(R.id.lineRingtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAlarmFastActivity.this.stopMusic();
                SetAlarmFastActivity.this.openRingtonePicker();
            }
        });
        updateRingtoneView();
    }

    /**
     * Fills the volume, vibration, preview and ascending controls from this alarm's preferences.
     * The seek bar's max is the alarm stream's maximum, or 30 when no AudioManager is available,
     * and volumeLevel defaults to that maximum.
     */
    public final void setupVolumeControls() {
        final CheckBox systemVolumeCheckBox = findViewById(R.id.checkboxStVolume);
        this.systemVolume = PreferenceStore.getBoolean("system_volume_" + this.alarmIndex, false);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int streamMaxVolume = audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) : 30;
        this.volumeSeekBar.setMax(streamMaxVolume);
        this.volumeLevel = PreferenceStore.getInt("volume_alarm_" + this.alarmIndex, streamMaxVolume);
        // In system mode the bar shows the current stream volume and is disabled; the stored
        // volumeLevel is still loaded so it can be restored when the mode is turned off.
        if (this.systemVolume) {
            systemVolumeCheckBox.setChecked(true);
            this.volumeSeekBar.setAlpha(0.4f);
            this.volumeSeekBar.setEnabled(false);
            if (audioManager != null) {
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                this.volumeSeekBar.setProgress(streamVolume);
                // Only the mute icon is set here; for a non-zero volume the icon keeps the one the
                // layout starts with.
                if (streamVolume == 0) {
                    this.soundIcon.setImageResource(R.drawable.ic_sound_mute);
                }
            }
            registerVolumeReceiver();
        } else {
            systemVolumeCheckBox.setChecked(false);
            if (this.volumeLevel == 0) {
                this.soundIcon.setImageResource(R.drawable.ic_sound_mute);
            }
            this.volumeSeekBar.setProgress(this.volumeLevel);
        }
        // Toggles system volume mode. Leaving it shows volumeLevel again, stops listening for
        // volume broadcasts and, during a preview, applies volumeLevel to the stream at once.
        findViewById(R.id.relativeSystemVolume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int volume;
                if (SetAlarmFastActivity.this.systemVolume) {
                    SetAlarmFastActivity.this.volumeSeekBar.setAlpha(1.0f);
                    // systemVolume is still true during this setProgress, so the seek bar listener
                    // returns early and volumeLevel is not rewritten.
                    SetAlarmFastActivity.this.volumeSeekBar.setProgress(SetAlarmFastActivity.this.volumeLevel);
                    SetAlarmFastActivity.this.volumeSeekBar.setEnabled(true);
                    SetAlarmFastActivity.this.systemVolume = false;
                    systemVolumeCheckBox.setChecked(false);
                    if (SetAlarmFastActivity.this.volumeLevel == 0) {
                        SetAlarmFastActivity.this.soundIcon.setImageResource(R.drawable.ic_sound_mute);
                    } else {
                        SetAlarmFastActivity.this.soundIcon.setImageResource(R.drawable.ic_sound);
                    }
                    SetAlarmFastActivity.this.unregisterVolumeReceiver();
                    if (SetAlarmFastActivity.this.playingMusic) {
                        AudioManager audioManager = (AudioManager) SetAlarmFastActivity.this.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, SetAlarmFastActivity.this.volumeLevel, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            return;
                        }
                        return;
                    }
                    return;
                }
                // systemVolume becomes true before the setProgress below, so the listener ignores
                // it and volumeLevel keeps the user's custom value.
                SetAlarmFastActivity.this.volumeSeekBar.setAlpha(0.4f);
                SetAlarmFastActivity.this.volumeSeekBar.setEnabled(false);
                SetAlarmFastActivity.this.systemVolume = true;
                systemVolumeCheckBox.setChecked(true);
                AudioManager audioManager = (AudioManager) SetAlarmFastActivity.this.getSystemService(Context.AUDIO_SERVICE);
                // During a preview the stream currently holds volumeLevel, so it goes back to
                // savedVolume, the level from before the preview; otherwise the live stream volume
                // is simply shown.
                if (SetAlarmFastActivity.this.playingMusic) {
                    volume = SetAlarmFastActivity.this.savedVolume;
                    if (audioManager != null) {
                        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }
                } else {
                    volume = audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_ALARM) : 0;
                }
                SetAlarmFastActivity.this.volumeSeekBar.setProgress(volume);
                if (volume == 0) {
                    SetAlarmFastActivity.this.soundIcon.setImageResource(R.drawable.ic_sound_mute);
                } else {
                    SetAlarmFastActivity.this.soundIcon.setImageResource(R.drawable.ic_sound);
                }
                // From now on, outside volume changes move the seek bar through volumeReceiver.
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
                // Also covers the setProgress calls made by onVolumeChanged and the mode toggle,
                // so system volumes never end up in volumeLevel.
                if (SetAlarmFastActivity.this.systemVolume) {
                    return;
                }
                SetAlarmFastActivity.this.volumeLevel = progress;
                if (SetAlarmFastActivity.this.volumeLevel == 0) {
                    SetAlarmFastActivity.this.soundIcon.setImageResource(R.drawable.ic_sound_mute);
                } else {
                    SetAlarmFastActivity.this.soundIcon.setImageResource(R.drawable.ic_sound);
                }
                // While previewing, seek bar moves apply to the alarm stream live, and
                // FLAG_REMOVE_SOUND_AND_VIBRATE keeps the change from making a feedback sound.
                if (SetAlarmFastActivity.this.playingMusic) {
                    AudioManager audioManager = (AudioManager) SetAlarmFastActivity.this.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, SetAlarmFastActivity.this.volumeLevel, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }
                }
            }
        });
        // The "vibrater_" option defaults to on; taps change only the field until saveAlarm writes
        // it.
        this.vibrate = PreferenceStore.getBoolean("vibrater_" + this.alarmIndex, true);
        final ImageView vibrateIcon = findViewById(R.id.imViewIconvibaterDialog);
        if (this.vibrate) {
            vibrateIcon.setImageResource(R.drawable.ic_vibater);
        } else {
            vibrateIcon.setImageResource(R.drawable.ic_vibater_hind);
        }
        vibrateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning vibration off gives no feedback; only turning it on vibrates.
                if (SetAlarmFastActivity.this.vibrate) {
                    vibrateIcon.setImageResource(R.drawable.ic_vibater_hind);
                    SetAlarmFastActivity.this.vibrate = false;
                    return;
                }
                vibrateIcon.setImageResource(R.drawable.ic_vibater);
                SetAlarmFastActivity.this.vibrate = true;
                // Vibrates for 300 ms as feedback, and only when vibration is turned on.
                Vibrator vibrator = (Vibrator) SetAlarmFastActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(300L, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(300L);
                    }
                }
            }
        });
        this.playMusicButton = findViewById(R.id.imageViewPlayMusicDialog);
        // One button both starts and stops the preview, depending on playingMusic.
        this.playMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved songs ("ringtone_random") read as 0, anything else as 11. ringtoneId is
                // kept so that the completion listener replays the same kind of source.
                int selectedRingtone = "ringtone_random".equals(PreferenceStore.getString("uri_ringtone_" + SetAlarmFastActivity.this.alarmIndex, null)) ? 0 : 11;
                SetAlarmFastActivity.this.ringtoneId = selectedRingtone;
                // savedVolume is read before volumeLevel is applied, so stopMusic can restore the
                // volume the user had before the preview. In system mode the stream volume is left
                // alone.
                if (!SetAlarmFastActivity.this.playingMusic) {
                    SetAlarmFastActivity.this.requestAudioFocus();
                    SetAlarmFastActivity.this.playMusicButton.setImageResource(R.drawable.stop_music);
                    SetAlarmFastActivity.this.playingMusic = true;
                    AudioManager audioManager = (AudioManager) SetAlarmFastActivity.this.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        SetAlarmFastActivity.this.savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                        if (!SetAlarmFastActivity.this.systemVolume) {
                            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, SetAlarmFastActivity.this.volumeLevel, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        }
                    }
                    // Started once the preview counts as playing, so a failure's stopMusic undoes it.
                    SetAlarmFastActivity.this.playRingtone(selectedRingtone);
                    return;
                }
                SetAlarmFastActivity.this.stopMusic();
            }
        });
        // The "ascending_" option defaults to on; the row toggles both the field and the check
        // box.
        this.increaseVolume = PreferenceStore.getBoolean("ascending_" + this.alarmIndex, true);
        final CheckBox ascendingCheckBox = findViewById(R.id.checkBoxVolumeAscending);
        ascendingCheckBox.setChecked(this.increaseVolume);
        findViewById(R.id.relativeVolumeAscending).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean ascending = !SetAlarmFastActivity.this.increaseVolume;
                SetAlarmFastActivity.this.increaseVolume = ascending;
                ascendingCheckBox.setChecked(ascending);
            }
        });
    }

    /**
     * Stops no preview itself; the ringtone row's click does that before calling here. The alarm
     * index goes out as "keyExtra", with request code 22.
     */
    public final void openRingtonePicker() {
        Intent intent = new Intent(this, MainSDRingtone.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("keyExtra", this.alarmIndex);
        startActivityForResult(intent, 22);
    }

    /**
     * As with the ringtone row, the click stops a preview before the style screen opens.
     */
    public final void setupStyleLine() {
        findViewById(R.id.lineStyleAlarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAlarmFastActivity.this.stopMusic();
                SetAlarmFastActivity.this.openStyleAlarm();
            }
        });
        updateStyleView();
    }

    /**
     * Writes the edited options under this alarm's keys and, with the switch on, schedules the
     * alarm and posts a notification with its time; with it off, cancels both.
     */
    public final void saveAlarm() {
        // Below 20000 ms can only come from the delete button's 0, since the step buttons keep at
        // least 60000. It is raised to one minute with the minimum toast.
        if (this.durationMillis < 20000) {
            this.durationMillis = 60000L;
            showLimitToast(false);
        }
        PreferenceStore.putLong("time_set_fast", this.durationMillis);
        PreferenceStore.putBoolean("system_volume_" + this.alarmIndex, this.systemVolume);
        PreferenceStore.putBoolean("ascending_" + this.alarmIndex, this.increaseVolume);
        PreferenceStore.putBoolean("vibrater_" + this.alarmIndex, this.vibrate);
        PreferenceStore.putInt("volume_alarm_" + this.alarmIndex, this.volumeLevel);
        if (this.onOffSwitch) {
            Calendar calendar = Calendar.getInstance();
            // The weekday is taken before the calendar moves ahead, for the day prefix below.
            int today = calendar.get(Calendar.DAY_OF_WEEK);
            calendar.setTimeInMillis(System.currentTimeMillis() + this.durationMillis);
            // Seconds are dropped from the trigger time. For example, now 10:37:45 plus 30 minutes
            // is 11:07:45, shown as 11:07, and 60000 more is stored, that is 11:08:00.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // A stored value above 0 is what setupButtons later reads as the alarm being on.
            PreferenceStore.putLong("time_set_alarm_fast", calendar.getTimeInMillis() + 60000);
            // The cast to int holds, since the largest duration the step buttons allow, 345600000,
            // is under the int maximum 2147483647.
            AlarmScheduler.setQuickAlarm(getApplicationContext(), (int) this.durationMillis);
            int alarmDay = calendar.get(Calendar.DAY_OF_WEEK);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            String amPm;
            // "24_gio" overrides the system 12/24 hour setting. In 12-hour form, 23 becomes 11
            // with the PM text, 0 becomes 12 AM, and 12 stays 12 PM.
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
            // A day name is added only when the alarm falls on another weekday. At most 96 hours
            // is 4 days, so the same weekday always means today.
            String dayPrefix = alarmDay != today ? AlarmNotifier.getDayName(this, alarmDay) + " / " : "";
            // Unlike the time shown on screen, the hour here is not padded to two digits; the
            // minute is, so 9:05 stays 9:05.
            AlarmNotifier.showNotification(this, getString(R.string.turn_on) + " " + getString(R.string.quick_alarm).toLowerCase() + " ( " + dayPrefix + hour + ":" + String.format("%02d", minute) + " " + amPm + " )");
        } else {
            AlarmNotifier.cancelNotification(this);
            // Storing 0 makes the switch open as off next time.
            PreferenceStore.putLong("time_set_alarm_fast", 0L);
            AlarmScheduler.cancelAlarm(getApplicationContext(), AlarmScheduler.FAST_ALARM);
        }
    }

    // ringtone 0 and 10 play the alarm's own music list, any other value the saved ringtone uri
    public final void playRingtone(int ringtone) {
        // Any earlier player is stopped and released before a new one is made, which keeps the
        // completion replays from piling up players.
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        this.mediaPlayer = new MediaPlayer();
        if (ringtone != 0 && ringtone != 10) {
            // "no_ringtone" is the fallback when nothing is stored, and it maps to the default
            // ringtone.
            String uriString = PreferenceStore.getString("uri_ringtone_" + this.alarmIndex, "no_ringtone");
            Uri uri;
            if ("no_ringtone".equals(uriString)) {
                uri = RingtoneUtils.getDefaultRingtoneUri();
            } else {
                uri = Uri.parse(uriString);
            }
            boolean failed = false;
            // A uri that cannot be opened ends the preview with the error toast and stopMusic.
            try {
                this.mediaPlayer.setDataSource(this, uri);
            } catch (Exception e) {
                failed = true;
            }
            if (!failed) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // USAGE_ALARM makes the preview play on the alarm stream that this screen
                    // adjusts. Before API 21 the same stream is set directly.
                    this.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                } else {
                    this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                }
                // A single ringtone loops, so its completion never fires; only the song list sets
                // a completion listener.
                this.mediaPlayer.setLooping(true);
                if (this.mediaPlayer != null) {
                    try {
                        this.mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        showMusicErrorAndStop();
                    }
                    this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            // Playback begins only once asynchronous preparation finishes.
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
        // The older music preferences file is named from the index parameter, so index 2 reads
        // "data.alarm.music2".
        String prefName = "data.alarm.music" + index;
        boolean failed = false;
        SharedPreferences sharedPreferences = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        JSONArray songs = savedSongs();
        int musicCount = songs.length();
        // Stays true unless prepareAsync returns normally, and then takes the value of failed.
        boolean showError = true;
        int position;
        if (musicCount > 1) {
            position = new Random().nextInt(musicCount);
        } else {
            position = 0;
        }
        // With an empty list, position is 0 and optLong(0) gives 0, so the music_link_0 path below
        // is tried.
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
        // Without storage permission the data source is never set, and the error is shown.
        if (hasStoragePermission()) {
            // A null uri leaves the player without a data source, in the idle state where
            // prepareAsync throws, so showError stays true and the error path runs.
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
        if (this.mediaPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            } else {
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            }
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Each finished song calls playRingtone again with ringtoneId. With 0 that
                    // makes a new player and draws a new random position, so the list keeps
                    // playing in random order.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer completedPlayer) {
                            SetAlarmFastActivity.this.playRingtone(SetAlarmFastActivity.this.ringtoneId);
                        }
                    });
                    player.start();
                }
            });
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

    /**
     * Shows a fixed message, then stopMusic resets the button, the player, audio focus and the
     * stream volume.
     */
    public final void showMusicErrorAndStop() {
        Toast.makeText(this, "Do not play this music", Toast.LENGTH_SHORT).show();
        stopMusic();
    }

    /**
     * Undoes a preview: gives up audio focus, restores the play icon, releases the player, puts
     * savedVolume back on the alarm stream and clears the flags. The playingMusic check makes
     * repeated calls, such as from both onBackPressed and onDestroy, do nothing after the first.
     */
    public final void stopMusic() {
        if (this.playingMusic) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioFocusRequest.Builder focusRequestBuilder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).setAcceptsDelayedFocusGain(true).setWillPauseWhenDucked(true);
                focusRequestBuilder.setOnAudioFocusChangeListener(this);
                if (audioManager != null) {
                    audioManager.abandonAudioFocusRequest(focusRequestBuilder.build());
                }
            } else if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
            }
            if (this.playMusicButton != null) {
                this.playMusicButton.setImageResource(R.drawable.play_music);
            }
            if (this.mediaPlayer != null) {
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            if (audioManager != null) {
                // savedVolume also follows outside volume changes made in system mode during the
                // preview, through onVolumeChanged.
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, this.savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
            this.savedVolume = -1;
            this.playingMusic = false;
        }
    }

    public final boolean hasStoragePermission() {
        // Below API 23 permissions are granted at install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests transient focus for alarm usage. Before API 26 the older call is used
     * with STREAM_ALARM.
     */
    public final void requestAudioFocus() {
        // Called only from the play button, before playback starts.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest.Builder focusRequestBuilder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).setAcceptsDelayedFocusGain(true).setWillPauseWhenDucked(true);
            focusRequestBuilder.setOnAudioFocusChangeListener(this);
            if (audioManager != null) {
                audioManager.requestAudioFocus(focusRequestBuilder.build());
                return;
            }
            return;
        }
        if (audioManager != null) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    /**
     * When there are no extras, alarmIndex stays 0 and musicPrefName keeps its "data.alarm.music1"
     * default. With extras, the name gets the index appended; index 3 gives "data.alarm.music3". A
     * missing "data" key reads as 0.
     */
    public final void readIntentExtras() {
        // The seek bar and sound icon are looked up here, before setupVolumeControls uses them.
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
        // With no stored string the default "[]" gives an empty array, and malformed JSON also
        // gives an empty array, so callers never get null.
        try {
            return new JSONArray(PreferenceStore.getString("jonson_id_ringtone_" + this.alarmIndex, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public final void setupButtons() {
        // Cancel stops the preview and leaves without saving, with result 13; the duration steps
        // were already stored as they were made.
        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAlarmFastActivity.this.stopMusic();
                SetAlarmFastActivity.this.setResult(13);
                SetAlarmFastActivity.this.finish();
            }
        });
        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopMusic runs first so that the alarm stream is back at its earlier volume
                // before the screen closes; saveAlarm then stores volumeLevel for the alarm
                // itself.
                SetAlarmFastActivity.this.stopMusic();
                SetAlarmFastActivity.this.saveAlarm();
                SetAlarmFastActivity.this.finishWithResult();
            }
        });
        this.switchOnOff = (SwitchCompat) findViewById(R.id.switchOnOff);
        // The switch reads as on when a trigger time above 0 is stored, that is, when a quick
        // alarm was last saved as on.
        if (PreferenceStore.getLong("time_set_alarm_fast", 0L) > 0) {
            this.onOffSwitch = true;
            this.switchOnOff.setText(getString(R.string.turn_on));
            this.switchOnOff.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            this.switchOnOff.setText(getString(R.string.turn_off));
            this.switchOnOff.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorText));
            this.onOffSwitch = false;
        }
        // setChecked comes before the listener is attached, so setting the starting state does not
        // open the overlay dialog.
        this.switchOnOff.setChecked(this.onOffSwitch);
        this.switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SetAlarmFastActivity.this.onOffSwitch = isChecked;
                if (SetAlarmFastActivity.this.onOffSwitch) {
                    SetAlarmFastActivity.this.switchOnOff.setText(SetAlarmFastActivity.this.getString(R.string.turn_on));
                    SetAlarmFastActivity.this.switchOnOff.setTextColor(androidx.core.content.ContextCompat.getColor(SetAlarmFastActivity.this, R.color.colorAccent));
                    // The dialog check runs at most once per screen instance: overlayDialogShown
                    // becomes true even when showOverlayPermissionDialog returns without showing
                    // anything.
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

    /**
     * Set by the switch listener the first time the switch turns on.
     */
    public boolean overlayDialogShown = false;

    public final void showOverlayPermissionDialog() {
        // The dialog appears only on API 29 and above and only when the app cannot draw overlays
        // yet; it cannot be dismissed by tapping outside or pressing back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(this)) {
            return;
        }
        androidx.fragment.app.DialogFragment overlayPermissionDialog = new OverlayPermissionDialog();
        overlayPermissionDialog.setCancelable(false);
        overlayPermissionDialog.show(getSupportFragmentManager(), "fragment_fullscreen");
    }

    /**
     * Shows the duration as hours:minutes, then the alarm time in parentheses at 0.6 times the
     * size. For example, 90 minutes at 22:50 in 24-hour form gives "01:30 (Day / 00:20 )" with
     * tomorrow's day name.
     */
    public void updateTimeDisplay() {
        String amPm;
        String dayPrefix;
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.setTimeInMillis(System.currentTimeMillis() + this.durationMillis);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int alarmDay = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Here both hour and minute are padded, so in 12-hour form 9 AM shows as "09:00 AM".
        if (PreferenceStore.getBoolean("24_gio", DateFormat.is24HourFormat(this))) {
            amPm = "";
        } else {
            amPm = hour >= 12 ? getResources().getString(R.string.p_m) : getResources().getString(R.string.a_m);
            if (hour > 12) {
                hour -= 12;
            }
            if (hour == 0) {
                hour = 12;
            }
        }
        if (alarmDay == today) {
            dayPrefix = "";
        } else {
            dayPrefix = AlarmNotifier.getDayName(this, alarmDay) + " / ";
        }
        String alarmTimeText = "(" + (dayPrefix + String.format("%02d", hour) + ":" + String.format("%02d", minute) + " " + amPm) + ")";
        // Hours are not taken modulo 24, so 96 hours shows "96:00"; minutes are taken modulo 60,
        // so 5400000 ms gives 1 hour and 90 % 60 = 30, that is "01:30".
        String durationText = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toHours(this.durationMillis), TimeUnit.MILLISECONDS.toMinutes(this.durationMillis) % TimeUnit.HOURS.toMinutes(1L));
        String fullText = durationText + " " + alarmTimeText;
        SpannableString spannableString = new SpannableString(fullText);
        // The span starts right after the duration text, so only the space and the alarm time are
        // shrunk.
        spannableString.setSpan(new RelativeSizeSpan(0.6f), durationText.length(), fullText.length(), 0);
        ((TextView) findViewById(R.id.textViewHourAndMinute)).setText(spannableString);
    }

    public final void openStyleAlarm() {
        // Sends the current in-memory values, which may not be saved yet, and uses request code
        // 33.
        Intent intent = new Intent(this, MainStyleAlarm.class);
        intent.putExtra("key_position", this.alarmIndex);
        intent.putExtra("key_vibrate", this.vibrate);
        intent.putExtra("key_volume_sytem", this.systemVolume);
        intent.putExtra("key_ascending", this.increaseVolume);
        intent.putExtra("key_volume", this.volumeLevel);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 33);
    }

    @Override
    public void onBackPressed() {
        // The result is not set here, unlike Cancel and Save, and stopMusic still runs as the
        // activity finishes.
        super.onBackPressed();
        stopMusic();
    }

    public final void updateStyleView() {
        ImageView styleIcon = findViewById(R.id.imageViewStyleAlarm);
        TextView titleText = findViewById(R.id.textViewStyleDialog);
        TextView detailText = findViewById(R.id.textViewStyleMS);
        // Type 0 is the default style with repeat, length and snooze counts that each default to
        // 5, type 1 the math style, and type 2 the game style. Any other type leaves the icon
        // unchanged and both texts as a single space.
        int alarmType = PreferenceStore.getInt("type_alarm_" + this.alarmIndex, 0);
        String title = " ";
        String detail;
        if (alarmType != 0) {
            if (alarmType != 1) {
                if (alarmType != 2) {
                    detail = " ";
                } else {
                    styleIcon.setImageResource(R.drawable.icon_volume_game);
                    title = getString(R.string.choi_game_tat_bao_thuc);
                    // The game level defaults to 1 and the math level to 0.
                    detail = RingtoneUtils.getGameLevelText(PreferenceStore.getInt("lever_game_" + this.alarmIndex, 1)) + " ☆ ";
                }
            } else {
                styleIcon.setImageResource(R.drawable.icon_volume_math);
                title = getString(R.string.lam_toan_tat_bao_thuc);
                detail = RingtoneUtils.getMathLevelText(PreferenceStore.getInt("lever_math_" + this.alarmIndex, 0));
            }
        } else {
            styleIcon.setImageResource(R.drawable.icon_volume_defaul);
            title = getString(R.string.che_do_mac_dinh_bao_thuc);
            detail = RingtoneUtils.getDefaultStyleText(getResources(), PreferenceStore.getInt("number_repeat_" + this.alarmIndex, 5), PreferenceStore.getInt("length_times_" + this.alarmIndex, 5), PreferenceStore.getInt("snooze_times_" + this.alarmIndex, 5));
        }
        titleText.setText(title);
        detailText.setText(detail);
        titleText.setSelected(true);
    }

    public final void updateRingtoneView() {
        ImageView ringtoneIcon = findViewById(R.id.imageViewRingtone);
        // "ringtone_random" reads this alarm's saved songs. One song shows its title, several show
        // the random label and the count, and none leaves both lines empty. A ringtone shows its
        // saved name, and no choice the default ringtone's title.
        String ringtoneUri = PreferenceStore.getString("uri_ringtone_" + this.alarmIndex, null);
        String title = null;
        String message;
        // With zero saved songs, title and message both stay null, so both text lines are empty
        // and the icon keeps its current image.
        if ("ringtone_random".equals(ringtoneUri)) {
            JSONArray songs = savedSongs();
            int musicCount = songs.length();
            if (musicCount == 1) {
                title = RingtoneUtils.getRingtoneTitle(this, songs.optLong(0));
                ringtoneIcon.setImageResource(R.drawable.ic_setting_ringtone);
                message = null;
            } else if (musicCount > 1) {
                ringtoneIcon.setImageResource(R.drawable.ic_setting_ringtone_random);
                title = getString(R.string.random_ringtone);
                message = musicCount + " " + getString(R.string.music);
            } else {
                message = null;
            }
        } else {
            title = ringtoneUri != null ? PreferenceStore.getString("name_ringtone_" + this.alarmIndex, "") : RingtoneUtils.getRingtoneTitle(this, RingtoneUtils.getDefaultRingtoneUri());
            ringtoneIcon.setImageResource(R.drawable.ic_setting_ringtone);
            message = null;
        }
        TextView titleText = findViewById(R.id.textViewRingtoneDialog);
        titleText.setText(title);
        ((TextView) findViewById(R.id.textViewRingtoneDialogMs)).setText(message);
        // Selecting the title lets a long name scroll, as marquee text needs the view selected;
        // the style title does the same.
        titleText.setSelected(true);
    }

    /**
     * true shows the 96 hour maximum text and false the 1 minute minimum text.
     */
    public final void showLimitToast(boolean isMaximum) {
        if (this.toast != null) {
            this.toast.cancel();
        }
        if (isMaximum) {
            this.toast = Toast.makeText(this, getString(R.string.max_96_hour), Toast.LENGTH_SHORT);
        } else {
            this.toast = Toast.makeText(this, getString(R.string.min_1_minute), Toast.LENGTH_SHORT);
        }
        this.toast.show();
    }

    /**
     * The flag is set before registering, so a second call while system volume mode stays on
     * returns straight away.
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

    /**
     * The flag is cleared first, and an exception from unregisterReceiver is ignored, so repeated
     * or late calls do not crash.
     */
    public final void unregisterVolumeReceiver() {
        if (this.volumeReceiverRegistered) {
            this.volumeReceiverRegistered = false;
            if (this.volumeReceiver != null) {
                try {
                    unregisterReceiver(this.volumeReceiver);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Runs only from volumeReceiver, that is in system mode, where the seek bar listener ignores
     * this setProgress. During a preview, an outside change also becomes savedVolume, so stopMusic
     * later restores the user's new level rather than the old one.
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
        // Result 11 carries the alarm index as "key_set" for the calling screen.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("key_set", this.alarmIndex);
        setResult(11, intent);
        finish();
    }
}
