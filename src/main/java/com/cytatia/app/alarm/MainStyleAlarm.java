/*
 * An activity that edits the alarm style settings for one alarm. It covers the alarm type
 * (default, math or game), the math and game levels, the repeat count and the length and snooze
 * minutes. Every value is read from and written straight to PreferenceStore under a key that ends
 * with alarmIndex, and the default-style summary text is rebuilt after each change. onCreate binds
 * views, reads the index and loads the stored values before it attaches listeners, because the
 * listeners and row texts depend on both. Leaving by back or by the toolbar arrow returns result
 * code 33 tagged "sty".
 */
package com.cytatia.app.alarm;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.cytatia.app.alarm.clock.pro.R;

import com.alarmclock.app.common.RingtoneUtils;
import app.shared.data.prefs.PreferenceStore;

public class MainStyleAlarm extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Suffix of every preference key this screen reads or writes, so index 3 uses keys such as
     * "type_alarm_3". It stays 1 when there are no extras. If extras exist but lack
     * "key_position", Bundle.getInt returns 0.
     */
    public int alarmIndex = 1;
    /**
     * Kept as a field because the game seek bar listener stores this value on release. The math
     * level is read back from its seek bar instead.
     */
    public int gameLevel;
    /**
     * lengthMinutes, repeatCount and snoozeMinutes mirror their stored values and feed
     * getDefaultStyleText each time the summary is rebuilt.
     */
    public int lengthMinutes;
    public int repeatCount;
    public int snoozeMinutes;

    public TextView defaultSummaryText;
    public TextView gameScoreText;
    public SeekBar gameSeekBar;
    /**
     * Indexed by the stored type value: 0 is default, 1 is math and 2 is game. highlightType
     * relies on this order.
     */
    public CardView[] cardViews;
    public ImageView settingButton;
    public SeekBar mathSeekBar;
    public TextView mathLevelText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style_alarm);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        getSupportActionBar().setTitle(null);

        // Must run first, because loadSettings and the setup methods write into these views.
        bindViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            alarmIndex = extras.getInt("key_position");
        }
        loadSettings();
        setupListeners();
        // Runs after loadSettings because it renders the repeat, length and snooze rows from the
        // fields loadSettings filled.
        setupRepeatAndLength();
        setupSettingButton();
        // Back press is routed through returnResult, so the caller gets result 33 instead of the
        // default result.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                returnResult();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow leaves the same way as back, with result 33.
        if (item.getItemId() == android.R.id.home) {
            returnResult();
        }
        return super.onOptionsItemSelected(item);
    }

    public final void loadSettings() {
        // Defaults apply when nothing is stored: 5 for repeat, length and snooze, 0 for the math
        // level, 1 for the game level and 0 for the type. A fresh alarm therefore shows the
        // default card highlighted and a summary built from (5, 5, 5).
        repeatCount = PreferenceStore.getInstance(this).getInt("number_repeat_" + alarmIndex, 5);
        lengthMinutes = PreferenceStore.getInstance(this).getInt("length_times_" + alarmIndex, 5);
        snoozeMinutes = PreferenceStore.getInstance(this).getInt("snooze_times_" + alarmIndex, 5);
        int mathLevel = PreferenceStore.getInstance(this).getInt("lever_math_" + alarmIndex, 0);
        gameLevel = PreferenceStore.getInstance(this).getInt("lever_game_" + alarmIndex, 1);

        defaultSummaryText.setText(RingtoneUtils.getDefaultStyleText(getResources(), repeatCount, lengthMinutes, snoozeMinutes));
        highlightType(PreferenceStore.getInstance(this).getInt("type_alarm_" + alarmIndex, 0));
        // The seek bar listeners are attached only later in setupListeners, so these setProgress
        // calls update no labels. The level texts are set explicitly just below.
        gameSeekBar.setProgress(gameLevel);
        mathSeekBar.setProgress(mathLevel);
        mathLevelText.setText(RingtoneUtils.getMathLevelText(mathLevel));
        gameScoreText.setText(RingtoneUtils.getGameLevelText(gameLevel));
    }

    public final void bindViews() {
        // Fixed at three cards; highlightType loops over exactly these three slots.
        cardViews = new CardView[3];
        cardViews[0] = (CardView) findViewById(R.id.cardViewDefault);
        cardViews[1] = (CardView) findViewById(R.id.cardViewMath);
        cardViews[2] = (CardView) findViewById(R.id.cardViewGame);
        gameSeekBar = (SeekBar) findViewById(R.id.seekBarChoiGame);
        mathSeekBar = (SeekBar) findViewById(R.id.seekBarLamToan);
        mathLevelText = (TextView) findViewById(R.id.textLamToan);
        gameScoreText = (TextView) findViewById(R.id.textDiemChoiGame);
        defaultSummaryText = (TextView) findViewById(R.id.textDefault);
    }

    public final void setupListeners() {
        LinearLayout defaultRow = (LinearLayout) findViewById(R.id.lineBaoThucMacDinh);
        LinearLayout mathRow = (LinearLayout) findViewById(R.id.linelamToan);
        LinearLayout gameRow = (LinearLayout) findViewById(R.id.lineChoiGame);
        // A tap on a type row highlights its card and stores its type value immediately, with no
        // confirm step.
        defaultRow.setOnClickListener(this::selectDefaultType);
        mathRow.setOnClickListener(this::selectMathType);
        gameRow.setOnClickListener(this::selectGameType);

        // Preview buttons open the alarm screen and start its music service
        ImageView defaultPreview = (ImageView) findViewById(R.id.imageViewPreViewMacDinh);
        ImageView mathPreview = (ImageView) findViewById(R.id.imageViewPreViewLamToan);
        ImageView gamePreview = (ImageView) findViewById(R.id.imageViewPreViewGame);
        defaultPreview.setOnClickListener(this::startBaoThucPreview);
        mathPreview.setOnClickListener(this::startLamToanPreview);
        gamePreview.setOnClickListener(this::startGameAlarm);

        // The level label follows the thumb while it is dragged, but the value is stored only when
        // the touch ends, so programmatic setProgress calls store nothing.
        mathSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mathLevelText.setText(RingtoneUtils.getMathLevelText(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PreferenceStore.getInstance(MainStyleAlarm.this).putInt("lever_math_" + alarmIndex, seekBar.getProgress());
            }
        });

        gameSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The field tracks every change so that onStopTrackingTouch can store the last
                // value shown.
                gameLevel = progress;
                gameScoreText.setText(RingtoneUtils.getGameLevelText(gameLevel));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PreferenceStore.getInstance(MainStyleAlarm.this).putInt("lever_game_" + alarmIndex, gameLevel);
            }
        });
    }

    public final void setupRepeatAndLength() {
        RelativeLayout repeatRow = (RelativeLayout) findViewById(R.id.btRepeatTime);
        RelativeLayout lengthRow = (RelativeLayout) findViewById(R.id.btLenghtTimes);
        RelativeLayout snoozeRow = (RelativeLayout) findViewById(R.id.btSnoozeLength);
        repeatRow.setOnClickListener(this::showRepeatMenu);
        lengthRow.setOnClickListener(this::showLengthMenuForLength);
        snoozeRow.setOnClickListener(this::showLengthMenuForSnooze);

        // Uses the values loadSettings read. setRepeatText also enables or dims the snooze row to
        // match the repeat count.
        setRepeatText(repeatCount);
        setLengthText(R.id.textLenght, lengthMinutes);
        setLengthText(R.id.textSnooze, snoozeMinutes);
        defaultSummaryText.setText(RingtoneUtils.getDefaultStyleText(getResources(), repeatCount, lengthMinutes, snoozeMinutes));
    }

    public final void setupSettingButton() {
        settingButton = (ImageView) findViewById(R.id.imageViewSetting);
        settingButton.setOnClickListener(this::toggleSettingPanel);
    }

    private void selectDefaultType(View view) {
        highlightType(0);
        PreferenceStore.getInstance(this).putInt("type_alarm_" + alarmIndex, 0);
    }

    private void selectMathType(View view) {
        highlightType(1);
        PreferenceStore.getInstance(this).putInt("type_alarm_" + alarmIndex, 1);
    }

    private void selectGameType(View view) {
        highlightType(2);
        PreferenceStore.getInstance(this).putInt("type_alarm_" + alarmIndex, 2);
    }

    /**
     * Gives the card at index the checked color and every other card the item background. An index
     * outside 0..2 leaves all three cards unchecked; for example, a stored type of 1 colors only
     * the math card.
     */
    public final void highlightType(int index) {
        for (int i = 0; i < 3; i++) {
            if (i == index) {
                cardViews[i].setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorCheckAlarm));
            } else {
                cardViews[i].setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorBGItem));
            }
        }
    }

    /**
     * The "p"+alarmIndex tag goes both to the opened screen as "keyExtra" and into
     * "key_alarm_type_v1", where AlarmServiceMusic can find which alarm is previewed. The service
     * is started with startForegroundService on Android 8.0 (O) and later, and with startService
     * before that.
     */
    private void startBaoThucPreview(View view) {
        Intent intent = new Intent(this, MainBaoThuc.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("keyExtra", "p" + alarmIndex);
        startActivity(intent);
        Intent music = new Intent(this, AlarmServiceMusic.class);
        PreferenceStore.getInstance(this).putString("key_alarm_type_v1", "p" + alarmIndex);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(music);
        } else {
            startService(music);
        }
    }

    private void startLamToanPreview(View view) {
        Intent intent = new Intent(this, MainLamToan.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("keyExtra", "p" + alarmIndex);
        startActivity(intent);
        Intent music = new Intent(this, AlarmServiceMusic.class);
        PreferenceStore.getInstance(this).putString("key_alarm_type_v1", "p" + alarmIndex);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(music);
        } else {
            startService(music);
        }
    }

    private void startGameAlarm(View view) {
        Intent intent = new Intent(this, MainGame.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("keyExtra", "p" + alarmIndex);
        startActivity(intent);
        Intent music = new Intent(this, AlarmServiceMusic.class);
        PreferenceStore.getInstance(this).putString("key_alarm_type_v1", "p" + alarmIndex);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(music);
        } else {
            startService(music);
        }
    }

    private void showLengthMenuForLength(View view) {
        showLengthMenu(view, true);
    }

    private void showLengthMenuForSnooze(View view) {
        showLengthMenu(view, false);
    }

    /**
     * isLength selects which field a menu pick changes: true for lengthMinutes, false for
     * snoozeMinutes. Both rows share one popup menu resource.
     */
    public final void showLengthMenu(View anchor, final boolean isLength) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenuInflater().inflate(R.menu.popup_menu_lenght, menu.getMenu());
        menu.setOnMenuItemClickListener(item -> onLengthItemSelected(isLength, item));
        menu.show();
    }

    /**
     * Maps the six menu item ids to 1, 2, 5, 10, 15 or 20 minutes. Example: on the snooze menu,
     * item10 sets snoozeMinutes to 10, updates textSnooze, stores 10 under
     * "snooze_times_"+alarmIndex and rebuilds the summary. Any other id leaves the field unchanged
     * but still rewrites and stores it.
     */
    private boolean onLengthItemSelected(boolean isLength, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item1) {
            if (isLength) {
                lengthMinutes = 1;
            } else {
                snoozeMinutes = 1;
            }
        } else if (id == R.id.item2) {
            if (isLength) {
                lengthMinutes = 2;
            } else {
                snoozeMinutes = 2;
            }
        } else if (id == R.id.item5) {
            if (isLength) {
                lengthMinutes = 5;
            } else {
                snoozeMinutes = 5;
            }
        } else if (id == R.id.item10) {
            if (isLength) {
                lengthMinutes = 10;
            } else {
                snoozeMinutes = 10;
            }
        } else if (id == R.id.item15) {
            if (isLength) {
                lengthMinutes = 15;
            } else {
                snoozeMinutes = 15;
            }
        } else if (id == R.id.item20) {
            if (isLength) {
                lengthMinutes = 20;
            } else {
                snoozeMinutes = 20;
            }
        }
        // Only the value the menu was opened for is redrawn and stored; the other one is kept as
        // it was.
        if (isLength) {
            setLengthText(R.id.textLenght, lengthMinutes);
            PreferenceStore.getInstance(this).putInt("length_times_" + alarmIndex, lengthMinutes);
        } else {
            setLengthText(R.id.textSnooze, snoozeMinutes);
            PreferenceStore.getInstance(this).putInt("snooze_times_" + alarmIndex, snoozeMinutes);
        }
        defaultSummaryText.setText(RingtoneUtils.getDefaultStyleText(getResources(), repeatCount, lengthMinutes, snoozeMinutes));
        // Returning true marks the click as consumed.
        return true;
    }

    /**
     * Only 1, 2, 5, 10, 15 and 20 have strings. Any other minute count leaves the view's current
     * text untouched.
     */
    public final void setLengthText(int viewId, int minutes) {
        TextView textView = (TextView) findViewById(viewId);
        switch (minutes) {
            case 1:
                textView.setText(getString(R.string.mot_phut));
                break;
            case 2:
                textView.setText(getString(R.string.hai_phut));
                break;
            case 5:
                textView.setText(getString(R.string.nam_phut));
                break;
            case 10:
                textView.setText(getString(R.string.muoi_phut));
                break;
            case 15:
                textView.setText(getString(R.string.muoi_nam_phut));
                break;
            case 20:
                textView.setText(getString(R.string.hai_muoi_phut));
                break;
        }
    }

    public final void showRepeatMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenuInflater().inflate(R.menu.popup_menu_repeat, menu.getMenu());
        menu.setOnMenuItemClickListener(this::onRepeatItemSelected);
        menu.show();
    }

    /**
     * itemNever stores 0. The other items store 2, 5 or 10, and an unknown id keeps the current
     * count.
     */
    private boolean onRepeatItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.itemNever) {
            repeatCount = 0;
        } else if (id == R.id.item2times) {
            repeatCount = 2;
        } else if (id == R.id.item5times) {
            repeatCount = 5;
        } else if (id == R.id.item10times) {
            repeatCount = 10;
        }
        setRepeatText(repeatCount);
        PreferenceStore.getInstance(this).putInt("number_repeat_" + alarmIndex, repeatCount);
        defaultSummaryText.setText(RingtoneUtils.getDefaultStyleText(getResources(), repeatCount, lengthMinutes, snoozeMinutes));
        return true;
    }

    /**
     * Only 0, 2, 5 and 10 have strings; other counts keep the current text. The snooze-row state
     * below is applied for every count.
     */
    public final void setRepeatText(int times) {
        TextView textView = (TextView) findViewById(R.id.texttimesRepeat);
        switch (times) {
            case 0:
                textView.setText(getString(R.string.mot_lan));
                break;
            case 2:
                textView.setText(getString(R.string.hai_lan));
                break;
            case 5:
                textView.setText(getString(R.string.nam_lan));
                break;
            case 10:
                textView.setText(getString(R.string.muoi_lan));
                break;
        }
        // Snooze length only applies when the alarm repeats
        RelativeLayout snoozeRow = (RelativeLayout) findViewById(R.id.btSnoozeLength);
        // A disabled row fires no click, so the snooze menu cannot open. The alpha of 0.3 shows
        // the row dimmed.
        if (times == 0) {
            snoozeRow.setEnabled(false);
            snoozeRow.setAlpha(0.3F);
        } else {
            snoozeRow.setEnabled(true);
            snoozeRow.setAlpha(1.0F);
        }
    }

    /**
     * Only GONE counts as hidden. Any other visibility, INVISIBLE included, is treated as shown
     * and switches the panel to GONE, and the button icon swaps to match the panel state.
     */
    private void toggleSettingPanel(View view) {
        LinearLayout settingPanel = (LinearLayout) findViewById(R.id.lineSetting);
        if (settingPanel.getVisibility() == View.GONE) {
            settingPanel.setVisibility(View.VISIBLE);
            settingButton.setImageResource(R.drawable.ic_mui_ten_setting);
        } else {
            settingPanel.setVisibility(View.GONE);
            settingButton.setImageResource(R.drawable.ic_setting_stype);
        }
    }

    /**
     * Every setting was stored when it changed, so the result carries only the "sty" tag. Code 33
     * is also what MusicRandomActivity returns, with its own tag.
     */
    public final void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("key", "sty");
        setResult(33, intent);
        finish();
    }
}
