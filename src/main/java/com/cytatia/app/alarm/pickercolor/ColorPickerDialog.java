/*
 * Shows a colour-picking dialog seeded with the caller's colour. The colour area is the
 * ColorSelectListener, so its picks reach this dialog, and the hue strip's change listener is a
 * DialogHolder wrapping this dialog. The preview card starts at the initial colour. Cancel only
 * closes the window. OK saves the hue and the ring's position to shared preferences, passes the
 * area's colour to the listener and closes. The views are looked up in onCreate, so pickerColor
 * and colorPreview stay null until the dialog is shown.
 */
package com.cytatia.app.alarm.pickercolor;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.cardview.widget.CardView;

import com.cytatia.app.alarm.clock.pro.R;

import unnamed.ColorSelectListener;
import unnamed.DialogHolder;
import unnamed.MultiTypeHolder2;

/**
 * Hosts the picker views: the hue strip (ColorHorizontalView), the colour area with its ring
 * (PickerColor) and a preview card. OK stores the hue and the ring's place for the next start and
 * hands the picked colour to the caller.
 */
public class ColorPickerDialog extends Dialog implements ColorSelectListener {
    public PickerColor pickerColor;
    public CardView colorPreview;
    private final int initialColor;
    private final OnColorPickedListener listener;

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

    public ColorPickerDialog(Context context, int initialColor, OnColorPickedListener listener) {
        super(context);
        this.initialColor = initialColor;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_picker);
        pickerColor = findViewById(R.id.pickerColor);
        colorPreview = findViewById(R.id.colorPreview);
        ColorHorizontalView hueView = findViewById(R.id.colorHorizontalView);
        pickerColor.setColorSelected(initialColor);
        pickerColor.setOnChangedColor(this);
        hueView.setOnchangedColor(new DialogHolder(this));
        colorPreview.setCardBackgroundColor(initialColor);
        findViewById(R.id.buttonCancelColor).setOnClickListener(v -> dismiss());
        findViewById(R.id.buttonOkColor).setOnClickListener(v -> {
            ColorSelectedView ring = pickerColor.selectedView;
            SharedPreferences prefs = (SharedPreferences) MultiTypeHolder2.getInstance(getContext()).secondary;
            // The ring's position is divided by the ring view's size before it is saved, so it no
            // longer depends on pixels. A zero width or height saves 0 instead of dividing by
            // zero.
            prefs.edit().putInt("color_selected_picker_color", hueView.getColorSelected())
                    .putFloat("x_position_picker_color", ring.width > 0 ? ring.posX / ring.width : 0f)
                    .putFloat("y_position_picker_color", ring.height > 0 ? ring.posY / ring.height : 0f)
                    .apply();
            // The colour handed back is the area's selection, not the hue strip's, and the
            // listener runs before the dialog is dismissed.
            listener.onColorPicked(pickerColor.getColorSelected());
            dismiss();
        });
    }
}
