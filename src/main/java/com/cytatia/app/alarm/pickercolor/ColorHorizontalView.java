/*
 * Draws a horizontal hue strip and lets the user drag a vertical line across it to pick a hue.
 * onLayout renders the gradient into a bitmap the size of the view and places the line on the
 * first column that matches the saved color. Touches go to setCurentColor, which samples that
 * bitmap, moves the line, stores the color and pushes it to the picker's color area. The listener
 * must be a DialogHolder, because setCurentColor casts it to reach the picker.
 */
package com.cytatia.app.alarm.pickercolor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import unnamed.ColorChangedListener;
import unnamed.DialogHolder;
import unnamed.MultiTypeHolder2;

public class ColorHorizontalView extends View {
    public Paint fillPaint;
    public Paint strokePaint;

    public Bitmap gradientBitmap;
    /**
     * Starts as the saved color from initPaints and is compared by exact ARGB value with the
     * bitmap's pixels.
     */
    public int selectedColor;
    /**
     * Horizontal position of the indicator line in view pixels, kept between 0 and width.
     */
    public float indicatorX;

    public int width = 0;
    public int height = 0;

    public ColorChangedListener listener;

    public ColorHorizontalView(Context context) {
        super(context);
        initPaints();
    }

    public ColorHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Clamps x to a valid column before sampling. With a 300 px strip, x = -12 samples column 0
     * and x = 340 samples column 299. Row 1 is read, so the strip must be at least two pixels
     * tall. Nothing changes when the sampled color equals the current one.
     */
    private void setCurentColor(int curentX) {
        if (gradientBitmap == null) return;

        int safeX = Math.max(0, Math.min(gradientBitmap.getWidth() - 1, curentX));
        int color = gradientBitmap.getPixel(safeX, 1);

        if (selectedColor != color) {
            // Clamped to width rather than width - 1, so the line can rest on the right edge while
            // the color comes from the last column.
            indicatorX = Math.max(0, Math.min(width, curentX));
            selectedColor = color;

            // The cast requires the listener to be a DialogHolder; any other implementation throws
            // ClassCastException.
            if (listener != null) {
                // Push the hue to the picker's color area and refresh its selection
                PickerColor pickerColor = ((DialogHolder) listener).holder.pickerColor;
                pickerColor.colorView.setColor(color);
                pickerColor.selectedView.updateSelectedColor();
            }
            invalidate();
        }
    }

    public final void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        // 2 dp is converted to pixels with the system display metrics, not the view's own
        // resources.
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, Resources.getSystem().getDisplayMetrics()));

        // Red is the default, which matches both ends of the strip.
        SharedPreferences prefs = (SharedPreferences) MultiTypeHolder2.getInstance(getContext()).secondary;
        int color = prefs.getInt("color_selected_picker_color", Color.RED);
        selectedColor = color;
    }

    public int getColorSelected() {
        return selectedColor;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gradientBitmap == null) {
            return;
        }
        canvas.drawBitmap(gradientBitmap, 0, 0, fillPaint);
        canvas.drawLine(indicatorX, 0, indicatorX, height, strokePaint);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int wNew = right - left;
        int hNew = bottom - top;

        // A zero size would make createBitmap throw, so layout waits for a real size.
        if (wNew <= 0 || hNew <= 0) return;

        // The bitmap is rebuilt only when none exists yet or the size changed, so a plain relayout
        // keeps the indicator where the user left it.
        if (gradientBitmap != null && wNew == width && hNew == height) {
            return;
        }

        width = wNew;
        height = hNew;
        Paint pain = new Paint(Paint.ANTI_ALIAS_FLAG);
        pain.setStyle(Paint.Style.FILL);
        // Red repeats at both ends so the strip wraps around the hue circle, in six equal segments
        // across the width.
        int[] colors = new int[]{
                Color.RED,
                Color.YELLOW,
                Color.GREEN,
                Color.CYAN,
                Color.BLUE,
                Color.MAGENTA,
                Color.RED
        };
        LinearGradient gradient = new LinearGradient(
                0, 0,
                width, 0,
                colors,
                null,
                Shader.TileMode.MIRROR
        );
        pain.setShader(gradient);
        gradientBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(gradientBitmap);
        bitmapCanvas.drawRect(0, 0, width, height, pain);

        // Only an exact match counts. If no column carries the saved color, indicatorX keeps its
        // previous value, which is 0 on the first layout.
        for (int i = 0; i < gradientBitmap.getWidth(); i++) {
            if (selectedColor == gradientBitmap.getPixel(i, 1)) {
                indicatorX = i;
                break;
            }
        }
        invalidate();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int currentX = (int) event.getX();

        switch (event.getAction()) {
            // Once the finger is down, a scrolling parent can no longer take over the drag.
            case MotionEvent.ACTION_DOWN -> {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                setCurentColor(currentX);
                return true;
            }

            // Up and cancel also sample, so the final color is the one under the last reported
            // position.
            case MotionEvent.ACTION_MOVE,
                 MotionEvent.ACTION_UP,
                 MotionEvent.ACTION_CANCEL -> {
                setCurentColor(currentX);
                return true;
            }
        }
        // Other actions, such as extra pointers, fall back to the default View handling.
        return super.onTouchEvent(event);
    }

    public void setOnchangedColor(ColorChangedListener listener) {
        this.listener = listener;
    }
}
