/*
 * Draws a volume bar as a thick line with round caps: a full-width track and, on top of it, a
 * progress segment sized by progress out of max. onLayout derives the geometry from the view's
 * height. The progress segment grows from the right end when the default locale is right-to-left.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.Locale;

import unnamed.ThemeColors;

public class ProgressVolumeView extends View {
    /**
     * Read once from the default locale at construction, so this view does not pick up a later
     * locale change.
     */
    public final boolean rtl;
    public final Paint paint;
    public final int progressColor,
            trackColor;
    public int max;
    public int progress;
    public float barWidth;
    public float centerY;
    public float startX;
    public float viewWidth;

    public ProgressVolumeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        max = 100;
        progress = 50;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PROGRESS_VOLUME_VIEW);
        try {
            progressColor = typedArray.getColor(R.styleable.PROGRESS_VOLUME_VIEW_volumeFrontColor, ThemeColors.getAccentColor(context));
            // Cache the theme's secondary text color, with a grey fallback
            if (ThemeColors.secondaryTextColor == null) {
                TypedValue value = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.textColorSecondary, value, true);
                // The attribute names a colour list, whose default colour is the track's.
                int data = value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
                ThemeColors.secondaryTextColor = data;
                // Data of 0 means the theme attribute did not resolve, so grey is used instead.
                // The value is cached statically until a theme change clears it.
                if (data == 0) {
                    ThemeColors.secondaryTextColor = -7566196;
                }
            }
            trackColor = typedArray.getColor(R.styleable.PROGRESS_VOLUME_VIEW_volumeBackColor, ThemeColors.secondaryTextColor);
        } finally {
            typedArray.recycle();
        }

        rtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(trackColor);
        canvas.drawLine(startX, centerY, startX + barWidth, centerY, paint);

        // A progress of 0 draws only the track; otherwise barWidth 260, max 100 and progress 50
        // give a 130-pixel segment.
        if (progress > 0) {
            //Vẽ màu lên slider volume
            final float progressWidth = barWidth / max * progress;
            // viewWidth - startX equals startX + barWidth, the track's right end, so in
            // right-to-left layouts the segment runs leftward from there.
            final float startXProgress = rtl ? viewWidth - startX : startX;
            final float stopXProgress = rtl ? startX + barWidth - progressWidth : startX + progressWidth;
            paint.setColor(progressColor);

            canvas.drawLine(startXProgress, centerY, stopXProgress, centerY, paint);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        // Half the height serves as the centre line, the stroke width and the inset. The round
        // caps stick out by half a stroke, a quarter of the height, so the inset keeps them inside
        // the view. A height of 40 and width of 300 give stroke 20, inset 20 and barWidth 260.
        startX = centerY = (bottom - top) / 2f;
        paint.setStrokeWidth(centerY);
        barWidth = viewWidth - (startX * 2f);
    }

    /**
     * Takes effect on the next draw, because it does not invalidate.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }
}
