/*
 * Makes an image button that gives feedback at once on touch-down and reports the click on
 * release. ACTION_DOWN calls the TouchDownListener and tints the image with colorTintBT. It then
 * vibrates for 90 ms and plays am_button_alarm when the "vibrate" and "sound" preferences allow,
 * both defaulting to true. ACTION_UP and ACTION_CANCEL clear the tint, and only UP invokes the
 * ClickCallback.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.cytatia.app.alarm.clock.pro.R;

import unnamed.ApiCompat2;
import unnamed.ClickCallback;
import unnamed.MultiTypeHolder2;
import unnamed.SoundPlayer;
import unnamed.TouchDownListener;

public class ButtonAlarm extends AppCompatImageView {
    public final int tintColor;
    public ClickCallback clickCallback;
    public TouchDownListener touchDownListener;

    public ButtonAlarm(Context context, AttributeSet attrs) {
        super(context, attrs);
        tintColor = getContext().getColor(R.color.colorTintBT);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // DOWN must return true for the view to receive the matching UP; other actions, such as
        // moves, go to the default handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                setColorFilter(null);
                // Without a callback, UP falls to the break below and still returns true,
                // consuming the event.
                if (clickCallback != null) {
                    clickCallback.onClick();
                    return true;
                }
            }
            break;
            case MotionEvent.ACTION_DOWN: {
                if (touchDownListener != null) {
                    touchDownListener.onTouchDown();
                }
                setColorFilter(tintColor);
                MultiTypeHolder2 prefs = MultiTypeHolder2.getInstance(getContext());
                // The preferences are read from MultiTypeHolder2's secondary object, cast to
                // SharedPreferences.
                if (((SharedPreferences) prefs.secondary).getBoolean("vibrate", true)) {
                    final long time = 90L;
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        // VibrationEffect exists only from Android O; older versions use the plain
                        // duration overload.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(ApiCompat2.vibrationEffect(time));
                        } else {
                            vibrator.vibrate(time);
                        }
                    }
                }
                SoundPlayer soundPlayer = new SoundPlayer(getContext());
                if (((SharedPreferences) prefs.secondary).getBoolean("sound", true)) {
                    soundPlayer.play(R.raw.am_button_alarm);
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
                setColorFilter(null);
                return true;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    public void setOnclickDown(TouchDownListener onTouchDown) {
        this.touchDownListener = onTouchDown;
    }

    public void setOnclick(ClickCallback callback) {
        this.clickCallback = callback;
    }
}
