/*
 * Renders the saturation-brightness square for one base color into a bitmap that ColorSelectedView
 * samples. The bitmap is rebuilt when the layout size changes and whenever setColor supplies a new
 * hue. onDraw then draws it unchanged.
 */
package com.cytatia.app.alarm.pickercolor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import unnamed.MultiTypeHolder2;

public class ColorView extends View {
    public Bitmap bitmap;
    public Paint paint;

    /**
     * Base hue, read at construction from the same saved-color preference that the hue strip uses.
     */
    public int color;
    public int width = 0;
    public int height = 0;
    
    public ColorView(Context context) {
        super(context);
        initPaint();
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Three layers go onto one bitmap: the solid base color, then white fading to transparent from
     * left to right, then black fading to transparent from bottom to top. The top-left corner ends
     * up white, the top-right the pure color and the bottom row black. Needs width and height
     * above 0.
     */
    public final void buildGradient() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The shader is cleared so the first rectangle is a flat fill in the base color.
        paint.setShader(null);
        paint.setColor(color);

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
      
        canvas.drawRect(0, 0, width, height, paint);
        
        int[] whiteGradient = {Color.WHITE, Color.TRANSPARENT};
        paint.setShader(new LinearGradient(
            0, 0, width, 0,
            whiteGradient,
            null,
            Shader.TileMode.MIRROR
        ));
        canvas.drawRect(0, 0, width, height, paint);
        
        int[] blackGradient = {Color.BLACK, Color.TRANSPARENT};
        paint.setShader(new LinearGradient(
            0, height, 0, 0,
            blackGradient,
            null,
            Shader.TileMode.MIRROR
        ));
        canvas.drawRect(0, 0, width, height, paint);
    }
      
    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        SharedPreferences prefs = (SharedPreferences) MultiTypeHolder2.getInstance(getContext())
                .secondary;
        color = prefs.getInt("color_selected_picker_color", Color.RED);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int wNew = right - left;
        int hNew = bottom - top;
        // Rebuilds only when the size is positive and either differs from the last one or no
        // bitmap exists yet.
        if (wNew > 0 && hNew > 0 && (bitmap == null || wNew != width || hNew != height)) {
            width = wNew;
            height = hNew;
  
            buildGradient();
            invalidate();
        }
    }

    public void setColor(int color) {
        this.color = color;

        // Before the first layout the color is only stored; onLayout builds the bitmap with it
        // later.
        if (width > 0 && height > 0) {
            buildGradient();
            invalidate();
        }
    }
}
