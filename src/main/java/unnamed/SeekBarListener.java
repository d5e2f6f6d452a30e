/*
 * Seek bar listener on SetAlarmActivity that writes every progress change straight into alarmData;
 * the start and end of a drag are ignored.
 */
package unnamed;

import android.widget.SeekBar;

import com.cytatia.app.alarm.activity.SetAlarmActivity;
import com.cytatia.app.alarm.clock.pro.R;

/**
 * The volume bar: 0..100 becomes the alarm's volume 0..1, and 0 shows the muted icon.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final SetAlarmActivity activity;
    public final int kind;

    public SeekBarListener(SetAlarmActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Float division keeps the fraction: progress 35 gives 0.35. fromUser is not checked, so
        // progress set from code is written too.
        activity.alarmData.volume = progress / 100f;
        // Only exactly 0 shows the mute icon; 1 already shows the normal one.
        activity.iconVolume.setImageResource(progress == 0 ? R.drawable.ic_volume_mute : R.drawable.ic_volume);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
