/*
 * Lets the user choose between stopwatch and countdown and set the countdown length on three
 * number pickers, all seeded from the stored values. Nothing is saved until OK is tapped. OK
 * writes both settings, tells the host activity through TimerListener (first the new length, then
 * the mode) and closes the sheet.
 */
package a6;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.cytatia.app.alarm.clock.pro.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.shared.data.prefs.PreferenceStore;
import z5.TimerListener;

/**
 * Bottom sheet of BamGioActivity: stopwatch or countdown, and the countdown time. Both are stored
 * ("b_dem_nguoc", "time_countdown") and handed to the host activity, a TimerListener.
 */
public class CountdownDialog extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_set_countdown, container, false);
        PreferenceStore prefs = PreferenceStore.getInstance(requireContext());
        RadioButton countdownRadio = view.findViewById(R.id.radioCountdown);
        RadioButton stopwatchRadio = view.findViewById(R.id.radioStopwatch);
        // The stored length is in milliseconds, and its whole seconds are split across the
        // pickers: 3723000 ms gives 3723 s, which is 1 h, 2 min and 3 s.
        long seconds = prefs.getLong("time_countdown", 0) / 1000;
        // Hours go up to 99, so the longest length the pickers can give is 99:59:59.
        NumberPicker hour = picker(view, R.id.numberPickerHourCountdown, 99, (int) (seconds / 3600));
        NumberPicker minute = picker(view, R.id.numberPickerMinuteCountdown, 59, (int) (seconds / 60 % 60));
        NumberPicker second = picker(view, R.id.numberPickerSecondCountdown, 59, (int) (seconds % 60));
        (prefs.getBoolean("b_dem_nguoc", false) ? countdownRadio : stopwatchRadio).setChecked(true);
        view.findViewById(R.id.buttonOkCountdown).setOnClickListener(v -> {
            boolean countdown = countdownRadio.isChecked();
            // The long literals keep the sum in long arithmetic. 1 h 2 min 3 s gives (3600 + 120 +
            // 3) * 1000 = 3723000 ms, the same form that is read back above.
            long millis = (hour.getValue() * 3600L + minute.getValue() * 60L + second.getValue()) * 1000L;
            prefs.putLong("time_countdown", millis);
            prefs.putBoolean("b_dem_nguoc", countdown);
            // The host activity must implement TimerListener, or this cast throws
            // ClassCastException when OK is tapped.
            TimerListener listener = (TimerListener) requireActivity();
            listener.onCountdownTimeChanged(millis);
            listener.onTimerModeChanged(countdown);
            dismiss();
        });
        return view;
    }

    /**
     * The range is set before the value because NumberPicker keeps its value within its current
     * range. Each shown number is padded to two digits, so 5 reads as 05.
     */
    private static NumberPicker picker(View root, int id, int max, int value) {
        NumberPicker picker = root.findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(v -> String.format("%02d", v));
        picker.setValue(value);
        return picker;
    }
}
