/*
 * Draws a circular progress indicator: a full ring as the track, then an arc on the same circle
 * whose sweep is the progress share of 360 degrees, starting at the top. onMeasure forces a square
 * size and rescales stroke width and radius to fit it, and setProgress triggers the redraw.
 */
package com.minofen.liveness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
    /**
     * Starts equal to max, so an untouched view shows a full ring.
     */
    private int progress = 100;
    private int max = 100;
    private int strokeWidth = 20;
    private int radius = 75;
    SweepGradient sweepGradient = null;
    private Paint paint = new Paint();
    private RectF arcBounds = new RectF();
    private final TextPaint textPaint = new TextPaint();

    public int getMax() {
        return max;
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        sweepGradient = new SweepGradient(getWidth() / 2, getHeight() / 2
                , new int[]{ 0xfffe9a8e, 0xff3fd1e4, 0xffdc968e },null);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff0081b1);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // The center sits at radius plus stroke width on both axes, which is the same circle the
        // arc bounds below describe.
        canvas.drawCircle(radius + strokeWidth, radius
                + strokeWidth, radius, paint);

        paint.setColor(0xff00f1e2);
        arcBounds.set(strokeWidth, strokeWidth, radius * 2
                + strokeWidth, radius * 2 + strokeWidth);

        // Starts at -90 degrees (the top) and sweeps clockwise; for progress 50 and max 100 the
        // float ratio is 0.5, giving 180 degrees.
        canvas.drawArc(arcBounds, -90, 360 * ((float) progress / max), false, paint);

        // Clears the paint so each draw pass sets its attributes from scratch.
        paint.reset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width > height) {
            width = height;
        }
        // scale stroke and radius by the same factor so the circle fits the square
        int total = strokeWidth + radius;
        // Integer math runs left to right: with the defaults and a 300 px square, 150*20/95 gives
        // stroke 31 and 150*75/95 gives radius 118. The fields are overwritten, so a later measure
        // pass rescales from these results.
        strokeWidth = width / 2 * strokeWidth / total;
        radius = width / 2 * radius / total;
        setMeasuredDimension(width, width);
    }

    public void setMax(int max) {
        // Does not invalidate, so a new max only shows on the next draw.
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

}
