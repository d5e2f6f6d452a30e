/*
 * Serves both as the click callback of the math screen's buttons and as the result callback of the
 * keypad screen. Both paths write fields of the same MathActivity: dismissCount is the value the
 * result stores and the OK button checks.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.cytatia.app.alarm.activity.MathActivity;
import com.cytatia.app.alarm.activity.MathSimpleActivity;

/**
 * The skin math screen's round buttons and its keypad result. Kind 0 mutes for a minute, kind 1
 * ("=") opens the keypad with the question, kind 3 shows the typed answer in the result row,
 * where it stays 10 s, and kind 2 ("OK") stops the alarm when that answer is right, or clears it.
 */
public final class KeypadListener implements ClickCallback, ActivityResultCallback<ActivityResult> {
    public final MathActivity activity;
    public final int kind;

    public KeypadListener(MathActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick() {
        switch (kind) {
            case 0:
                activity.snooze();
                return;
            case 1:
                // The keypad screen gets the question under "key_math_text" and sends its answer
                // back under "key_result", which onActivityResult below reads.
                activity.answerLauncher.launch(new Intent(activity, MathSimpleActivity.class)
                        .putExtra("key_math_text", activity.questionText));
                return;
            // Any value other than the answer goes to resetAutoStop, including the initial one
            // before any answer has come back.
            default:
                if (activity.dismissCount == activity.answer) {
                    activity.stopAlarmService();
                } else {
                    activity.resetAutoStop();
                }
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // A cancelled keypad, or one returning no intent, leaves the shown answer and the timer as
        // they were.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        activity.dismissCount = result.getData().getIntExtra("key_result", 0);
        // Any animation running on the result row is cleared before the new number is drawn.
        activity.resultNumber.clearAnimation();
        activity.resultNumber.setNumberPadded(activity.answer, activity.dismissCount);
        // The deadline is set ten seconds, 10000 ms, from the moment the answer arrives.
        activity.autoStopTime = System.currentTimeMillis() + 10000L;
    }
}
