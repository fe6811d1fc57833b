/*
 * For each line of a layout, draws a filled rounded rectangle behind the part of the span's
 * character range that falls on that line, so a part that wraps gets one rectangle per line. The
 * builder copies the text into a new SpannableString and attaches one span per addBackground call.
 * Each span bakes in the padding and radius set at that moment. The spans keep absolute start and
 * end offsets and compare them with each line's range.
 */
package com.bravero.ymsdk.widget.richtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;

/**
 * Draws a rounded background behind a part of a text, a little wider than the part by the text
 * padding on each side. Parts are put apart by {@link #DEFAULT_SEPARATOR}, which leaves room for
 * that padding. Built with {@link EntireTextBuilder}.
 */
public class RoundedCornersBackgroundSpan implements LineBackgroundSpan {

    /** Text to put between two parts that get backgrounds. */
    public static final String DEFAULT_SEPARATOR = "   ";

    private final int color;
    private final int textPadding;
    private final int cornersRadius;
    /**
     * Offsets into the whole text, not into one line; drawBackground intersects them with each
     * line's range.
     */
    private final int start;
    private final int end;

    private RoundedCornersBackgroundSpan(int color, int textPadding, int cornersRadius, int start, int end) {
        this.color = color;
        this.textPadding = textPadding;
        this.cornersRadius = cornersRadius;
        this.start = start;
        this.end = end;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int lineStart, int lineEnd, int lineNumber) {
        int from = Math.max(start, lineStart);
        int to = Math.min(end, lineEnd);
        // The line holds none of this part's characters, for example a part from 10 to 15 on a
        // line from 20 to 40.
        if (from >= to) {
            return;
        }
        // Measured with the line's paint from the line start, so x is where the part's first
        // character begins.
        float x = left + paint.measureText(text, lineStart, from);
        float width = paint.measureText(text, from, to);
        // The same paint is used for the text drawn afterwards, so its colour and style are put
        // back below.
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // Covers the line's full height and reaches textPadding past both ends, which is why
        // neighbouring parts need a separator between them.
        canvas.drawRoundRect(new RectF(x - textPadding, top, x + width + textPadding, bottom),
                cornersRadius, cornersRadius, paint);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }

    /** Collects backgrounds over parts of one text and builds the spanned text. */
    public static class EntireTextBuilder {

        private final SpannableString text;
        private int textPadding;
        private int cornersRadius;

        /** The context is the one the text is shown in; sizes are given in pixels. */
        public EntireTextBuilder(Context context, CharSequence text) {
            this.text = new SpannableString(text);
        }

        /** Padding in pixels on each side of a part. */
        public EntireTextBuilder setTextPadding(int px) {
            this.textPadding = px;
            return this;
        }

        /** Corner radius in pixels. */
        public EntireTextBuilder setCornersRadius(int px) {
            this.cornersRadius = px;
            return this;
        }

        /** A background of the colour behind the characters from start up to end. */
        public EntireTextBuilder addBackground(int color, int start, int end) {
            // Clamps the range to the text; an empty or reversed range adds nothing.
            int from = Math.max(0, start);
            int to = Math.min(text.length(), end);
            if (from < to) {
                // Padding and radius are read here, so set them before adding the parts they
                // should apply to.
                text.setSpan(new RoundedCornersBackgroundSpan(color, textPadding, cornersRadius, from, to),
                        from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return this;
        }

        public Spanned build() {
            // Returns the same object every time, so later addBackground calls also change a text
            // already built.
            return text;
        }
    }
}
