/*
 * Overlays a ring on the saturation-brightness area and reads the color under it. onLayout sets
 * the ring's radius and restores its position from saved fractions of the view size. A touch down
 * or move clamps the ring into the view and samples the linked ColorView's bitmap at that point in
 * updateSelectedColor. When the color changed, it is passed to the dialog's preview card.
 * setColorView must be called before the ring can sample anything.
 */
package com.cytatia.app.alarm.pickercolor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import unnamed.ColorSelectListener;
import unnamed.MultiTypeHolder2;

public class ColorSelectedView extends View {
    public Paint borderPaint;
    public Paint highlightPaint;

    /**
     * Reused on every frame to hold the ring's bounding box, so onDraw allocates nothing.
     */
    public RectF bounds;
    public float posX;
    public float posY;
    /**
     * 4% of the view width, for example 20 px for a 500 px wide view.
     */
    public int radius;

    public int selectedColor;

    public int width = 0;
    public int height = 0;

    public ColorSelectListener listener;
    public ColorView colorView;
    
    public ColorSelectedView(Context context) {
        super(context);
        initPaints();
    }

    public ColorSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Both stroke widths are converted from dp with the system display metrics.
     */
    public final void initPaints() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3,
                Resources.getSystem().getDisplayMetrics()
            )
        );
        borderPaint.setColor(Color.BLACK);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                5,
                Resources.getSystem().getDisplayMetrics()
            )
        );
        // onDraw draws this wider white stroke under the 3 dp black one, which leaves a 1 dp white
        // edge on each side of the black ring.
        highlightPaint.setColor(Color.WHITE);

        bounds = new RectF();
    }
  
    /**
     * The ring position is truncated to int and clamped to the bitmap, so a position equal to
     * width samples column width - 1. Without a bitmap the color is 0, which is fully transparent.
     */
    public final void updateSelectedColor() {
        if (colorView == null) return;

        int curentX = (int)posX;
        int currentY = (int)posY;
        Bitmap bitmap = colorView.bitmap;
        int color = 0;
        if (bitmap != null) {
            int safeX = Math.max(0, Math.min(bitmap.getWidth() - 1, curentX));
            int safeY = Math.max(0, Math.min(colorView.bitmap.getHeight() - 1, currentY));
            color = colorView.bitmap.getPixel(safeX, safeY);
        }

        // An unchanged color triggers no preview update and no redraw here; moveTo redraws the
        // ring itself.
        if (selectedColor == color) return;
        selectedColor = color;

        // The cast requires the listener to be a ColorPickerDialog.
        if (listener != null) {
            ((ColorPickerDialog) listener).colorPreview.setCardBackgroundColor(color);
        }
        invalidate();
    }

    public final void moveTo(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();
        // Clamped to 0..width and 0..height, so dragging outside the view keeps the ring on the
        // edge.
        posX = Math.min(width, Math.max(0, currentX));
        posY = Math.min(height, Math.max(0, currentY));
        updateSelectedColor();
        invalidate();
    }

    public int getColorSelected() {
        return selectedColor;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.left = posX - radius;
        bounds.top = posY - radius;
        bounds.right = posX + radius;
        bounds.bottom = posY + radius;
        canvas.drawOval(bounds, highlightPaint);
        canvas.drawOval(bounds, borderPaint);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int wNew = right - left;
        int hNew = bottom - top;
        // Computed before the size check, so it is refreshed on every layout pass.
        radius = (int)(wNew * 0.04f);

        // Width and height start at 0, so the first real layout always gets past this check and
        // restores the saved position.
        if (width == wNew && height == hNew) {
            return;
        }

        width = wNew;
        height = hNew;

        SharedPreferences prefs = (SharedPreferences) MultiTypeHolder2.getInstance(getContext())
                .secondary;
        // The position is saved as fractions of the size: 0.3 on a 500 px wide view gives posX
        // 150. With nothing saved, the ring starts at the top-left corner.
        posX = prefs.getFloat("x_position_picker_color", 0f) * width;
        posY = prefs.getFloat("y_position_picker_color", 0f) * height;
        invalidate();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN -> {
                // Stops a scrolling parent from intercepting the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(event);
                return true;
            }

            case MotionEvent.ACTION_MOVE -> {
                moveTo(event);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only stores the value; it neither moves the ring nor redraws.
     */
    public void setColorSelected(int color) {
        this.selectedColor = color;
    }

    public void setOnChangedColor(ColorSelectListener listener) {
        this.listener = listener;
    }

    public void setColorView(ColorView view) {
        this.colorView = view;
    }
}
