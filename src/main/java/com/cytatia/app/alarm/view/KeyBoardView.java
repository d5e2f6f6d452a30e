/*
 * A numeric keypad with ten digit keys, a clear key and an OK key. Each digit key gets a
 * ColorItemClickListener carrying its digit and a final argument of 1, the same class DayView uses
 * with 0. The clear and OK keys share KeyBoardClickListener with indexes 0 and 1.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.Locale;

import unnamed.ColorItemClickListener;
import unnamed.KeyBoardClickListener;
import unnamed.KeyBoardListener;
import unnamed.ThemeColors;

public class KeyBoardView extends ConstraintLayout {

    public final ButtonNumberView okButton;
    public KeyBoardListener clickListener;

    public KeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_key_board, this, true);

        final ButtonNumberView[] buttons = new ButtonNumberView[10];
        buttons[0] = this.findViewById(R.id.button_number_0);
        buttons[1] = this.findViewById(R.id.button_number_1);
        buttons[2] = this.findViewById(R.id.button_number_2);
        buttons[3] = this.findViewById(R.id.button_number_3);
        buttons[4] = this.findViewById(R.id.button_number_4);
        buttons[5] = this.findViewById(R.id.button_number_5);
        buttons[6] = this.findViewById(R.id.button_number_6);
        buttons[7] = this.findViewById(R.id.button_number_7);
        buttons[8] = this.findViewById(R.id.button_number_8);
        buttons[9] = this.findViewById(R.id.button_number_9);
        // Array position equals the digit, so the loop labels each key and passes that same number
        // to its listener; digits follow the default locale's numbering system.
        for (int i = 0; i < buttons.length; i++) {
            final ButtonNumberView button = buttons[i];
            button.setText(String.format(Locale.getDefault(), "%01d", i));
            button.setOnClickListener(new ColorItemClickListener(this, i, 1));
        }

        final ButtonNumberView remove = this.findViewById(R.id.button_remove);
        remove.setOnClickListener(new KeyBoardClickListener(this, 0));
        remove.setIcon(R.drawable.ic_key_board_clear);

        this.okButton = this.findViewById(R.id.button_ok);
        // The OK label is literal text, not a string resource, and is drawn in the accent color
        // instead of the default text color.
        this.okButton.setText("OK");
        this.okButton.setColorText(ThemeColors.getAccentColor(context));
        this.okButton.setOnClickListener(new KeyBoardClickListener(this, 1));
    }

    public ButtonNumberView getButtonOK() {
        return this.okButton;
    }

    /**
     * An overload of View.setOnClickListener that only stores the listener; it does not register a
     * click handler on this view.
     */
    public void setOnClickListener(KeyBoardListener clickListener) {
        this.clickListener = clickListener;
    }
}
