/*
 * Sizes and draws an image span so the drawable's vertical middle sits on the middle of the text,
 * halfway between ascent and descent. getSize widens the line metrics only when the image is
 * taller than the text, and draw places the image on that same centre.
 */
package com.bravero.ymsdk.widget.richtext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in a text, centred on the line's text rather than sitting on its baseline.
 */
public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        int height = drawable.getBounds().height();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int textCentre = (pfm.descent + pfm.ascent) / 2;
            // With ascent -30 and descent 10 the centre is -10. A 60 px image needs ascent -40 and
            // descent 20, while a 40 px one fits and leaves both unchanged.
            fm.ascent = Math.min(pfm.ascent, textCentre - height / 2);
            fm.descent = Math.max(pfm.descent, textCentre + height - height / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return drawable.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline, and the text's centre lies (ascent+descent)/2 from it; the image's
        // top goes half the image's height above that centre.
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
