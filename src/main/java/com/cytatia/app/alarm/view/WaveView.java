/*
 * Draws a horizontal line with a wave of five bezier bumps in its middle, sized from the bounds
 * stored by onLayout. While animated is true, each draw picks new random heights and posts another
 * draw 200 ms later. When animated is false the wave is flat and no redraw is posted.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

import unnamed.ThemeColors;

public class WaveView extends View {
    public final Random random;
    public final Path path = new Path();

    public boolean animated;
    public Paint paint;

    public float strokeWidth;
    public int amplitude;
    public float centerY;
    public float edgePadding;
    public float segmentWidth;
    public float halfSegment;
    public float width;

    public boolean invalidating = false;

    public WaveView(Context context) {
        super(context);
        animated = false;
        random = new Random();

        initPaint(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animated = false;
        random = new Random();

        initPaint(context);
    }

    public final void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, context.getResources().getDisplayMetrics());
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(ThemeColors.getAccentColor(context));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skips drawing before layout and when the height is under 3 pixels, which makes amplitude
        // 0.
        if (width == 0 || amplitude <= 0) {
            invalidating = false;
            return;
        }

        final Path p = this.path;
        final float halfSW = strokeWidth;
        float lastX = halfSW + edgePadding;
        final Random random = this.random;

        p.reset();
        p.moveTo(halfSW, centerY);
        p.lineTo(lastX, centerY);

        float prevDy = 0, dy;

        float phase = 0f;
        float percent = 0f;

        for (int i = 0; i < 5; i++) {
            if (i <= 2) {
                // Phase runs 1/3, 2/3, 1, 2/3, 1/3 across the five bumps, so the middle bump may
                // swing highest.
                phase += (1f / 3f);
            } else {
                phase -= (1f / 3f);
            }

            int ampStep = (int) (amplitude * phase);
            // A random offset in [-ampStep, ampStep); amplitude 40 gives ampStep 13 and dy from
            // -13 to 12 on the first bump.
            dy = random.nextInt(Math.max(1, 2 * ampStep)) - ampStep;

            float sign = dy >= 0 ? 1f : -1f;
            // percent is 0, 0.2, 0.4, 0.2, 0 here, a minimum that makes each bump at least that
            // fraction of amplitude high.
            float desiredDy = Math.max(amplitude * percent, Math.abs(dy)) * sign;

            // Flips a bump to the side opposite the previous one, so the peaks alternate up and
            // down.
            if (prevDy > 0) {
                if (desiredDy > 0) {
                    desiredDy *= -1;
                }
            } else if (prevDy < 0) {
                if (desiredDy < 0) {
                    desiredDy = Math.abs(desiredDy);
                }
            }

            if (!animated) desiredDy = 0;

            float nextX = lastX + segmentWidth;
            float nextY = centerY + desiredDy;

            // Control points at the previous and next heights give a flat tangent at each peak.
            p.cubicTo(lastX + halfSegment, centerY + prevDy,
                    nextX - halfSegment, nextY,
                    nextX, nextY);

            if (i < 2) {
                percent += 0.2f;
            } else {
                percent -= 0.2f;
            }
            lastX = nextX;
            prevDy = desiredDy;
        }

        // A sixth segment brings the wave back to the centre line before the straight lead-out.
        float endX = lastX + segmentWidth;
        p.cubicTo(lastX + halfSegment, centerY + prevDy,
                endX - halfSegment, centerY,
                endX, centerY);

        p.lineTo(width - halfSW, centerY);

        canvas.drawPath(p, paint);

        if (animated) {
            postInvalidateDelayed(200);
            invalidating = true;
        } else {
            invalidating = false;
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = right - left;
        edgePadding = (width * 0.1f);
        // Splits the space between the padded ends into six equal segments, five bumps and the
        // closing one; halfSegment holds the full segment width until it is halved below. A width
        // of 600 and a stroke of 9 give edgePadding 60, segmentWidth 77 and halfSegment 38.5.
        halfSegment = (width - 2 * edgePadding - 2 * strokeWidth) / 6f;
        segmentWidth = halfSegment;
        centerY = (bottom - top) / 2f;
        amplitude = (int) ((bottom - top) * 0.4f);
        halfSegment = segmentWidth / 2f;
    }
}
