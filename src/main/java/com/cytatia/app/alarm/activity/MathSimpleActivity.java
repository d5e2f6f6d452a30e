/*
 * Standalone math screen that shows over the lock screen and turns the screen on. It displays a
 * question passed in the Intent under "key_math_text", with a themed input field and an on-screen
 * keyboard. The keyboard and the toolbar's up button each get their own listener. Unlike
 * MathActivity, it always uses a single layout.
 */
package com.cytatia.app.alarm.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.view.KeyBoardView;

import unnamed.AlarmLabelUtils;
import unnamed.ClickListenerIndex;
import unnamed.LockScreenCompat;
import unnamed.MultiTypeHolder;
import unnamed.ThemeColors;

public class MathSimpleActivity extends MyActivity {
    public AppCompatEditText resultInput;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 27 the activity-level lock-screen calls are used. Older versions get the
        // equivalent window flags, which also keep the screen on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            // Cấu hình cho Android O_MR1 trở lên

            LockScreenCompat.showWhenLocked(this);
            LockScreenCompat.turnScreenOn(this);
        } else {
            // Cấu hình cho Android 8.0 trở xuống
            getWindow().addFlags(
                    android.view.WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                            android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON

            );
        }
        setContentView(R.layout.activity_key_board);
        KeyBoardView view = findViewById(R.id.key_board_view);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.solve_to_dismiss_alarm));
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The up arrow's icon comes from AlarmLabelUtils, and its clicks are handled by the
            // listener set on the toolbar below.
            actionBar.setHomeAsUpIndicator(AlarmLabelUtils.getNavigationIcon(this));
        }
        toolbar.setNavigationOnClickListener(new ClickListenerIndex(6, this));

        AppCompatTextView mathText = findViewById(R.id.text_show_math);
        resultInput = findViewById(R.id.edit_math_result);

        // Đọc dữ liệu từ Intent
        Intent intent = getIntent();
        // With no Intent or an empty extra, the question text keeps the layout's default.
        if (intent != null) {
            String mathQuestion = intent.getStringExtra("key_math_text");
            if (!TextUtils.isEmpty(mathQuestion)) {
                mathText.setText(mathQuestion);
            }
        }

        // The input background is tinted with the accent color, as in MathActivity's isSimpleMode
        // layout.
        int color = ThemeColors.getAccentColor(MathSimpleActivity.this);
        Drawable drawable = getDrawable(R.drawable.bg_edit_text);
        if (drawable != null)
            drawable.setTint(color);
        resultInput.setBackground(drawable);

        // Keyboard clicks go to a MultiTypeHolder bound to this activity, which can reach
        // resultInput through its public field.
        view.setOnClickListener(new MultiTypeHolder(23, this));
    }
}
