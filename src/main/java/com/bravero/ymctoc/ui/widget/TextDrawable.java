/*
 * Paints a short label onto a rounded rectangle: the ShapeDrawable base fills the RoundRectShape
 * with the colour given at build time, and draw() then strokes an optional border and centres the
 * text on top. One Builder object serves as both the config stage and the shape stage of the
 * fluent chain. The constructor copies the builder's settings into final fields and paints, so
 * changing the builder afterwards leaves drawables already built unchanged. The caller sets the
 * bounds, and both the automatic text size and the text position are worked out from them on every
 * draw.
 */
package com.bravero.ymctoc.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * A drawable of a short text on a filled rounded rectangle with an optional border, e.g. a tag
 * badge in front of a title. Built with
 * TextDrawable.builder().beginConfig()...endConfig().buildRoundRect(text, color, radius); the
 * caller sets its bounds.
 */
public class TextDrawable extends ShapeDrawable {

    /**
     * Paint for the label; its text size is set again on every draw because it may follow the
     * bounds.
     */
    private final Paint textPaint;
    private final Paint borderPaint;
    private final String text;
    private final int fontSize;
    private final int borderThickness;
    private final float radius;

    private TextDrawable(Builder builder, String text, int color, float radius) {
        // The eight values are the x and y radius of each of the four corners, so all corners
        // round equally; the two nulls mean there is no inner cut-out.
        super(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius},
                null, null));
        this.text = text;
        this.fontSize = builder.fontSize;
        this.borderThickness = builder.borderThickness;
        this.radius = radius;

        textPaint = new Paint();
        textPaint.setColor(builder.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        borderPaint = new Paint();
        borderPaint.setColor(builder.borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);

        // getPaint() is the base class's fill paint, so this colour fills the shape before the
        // border and the text go on top.
        getPaint().setColor(color);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        if (borderThickness > 0) {
            RectF rect = new RectF(bounds);
            // A stroke is centred on its path, so the rect is inset by half its width; with
            // thickness 4 it shrinks by 2 on each side and the border stays fully inside the
            // bounds.
            float half = borderThickness / 2f;
            rect.inset(half, half);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
        // The shape and border are still drawn for a null or empty text.
        if (text == null || text.length() == 0) {
            return;
        }
        // A positive fontSize is used as is; otherwise the text takes half the shorter side, so 40
        // by 100 bounds give size 20.
        textPaint.setTextSize(fontSize > 0 ? fontSize : Math.min(bounds.width(), bounds.height()) / 2f);
        // ascent is negative and descent positive, so subtracting their half-sum moves the
        // baseline down to centre the glyphs vertically; with ascent -15 and descent 5 the
        // baseline sits 5 below the middle.
        float baseline = bounds.top + bounds.height() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.left + bounds.width() / 2f, baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha goes to all three paints so the text, border and fill fade together.
        textPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
        super.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because rounded corners can leave parts of the bounds unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    public interface IConfigBuilder {
        IConfigBuilder fontSize(int size);

        IConfigBuilder withBorder(int thickness);

        IConfigBuilder setBorderColor(int color);

        IConfigBuilder textColor(int color);

        IShapeBuilder endConfig();
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        /**
         * @param color  fill colour of the shape (0 for none)
         * @param radius corner radius in pixels
         */
        TextDrawable buildRoundRect(String text, int color, int radius);
    }

    private static class Builder implements IConfigBuilder, IShapeBuilder {

        /**
         * Any fontSize up to 0, as with this default of -1, makes draw() size the text from the
         * bounds; a borderThickness of 0 skips the border.
         */
        private int fontSize = -1;
        private int borderThickness = 0;
        private int borderColor = Color.GRAY;
        private int textColor = Color.WHITE;

        @Override
        public IConfigBuilder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        @Override
        public IConfigBuilder withBorder(int thickness) {
            this.borderThickness = thickness;
            return this;
        }

        @Override
        public IConfigBuilder setBorderColor(int color) {
            this.borderColor = color;
            return this;
        }

        @Override
        public IConfigBuilder textColor(int color) {
            this.textColor = color;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public TextDrawable buildRoundRect(String text, int color, int radius) {
            // The int radius widens to float; the builder's current settings are read here, so one
            // builder can build several drawables.
            return new TextDrawable(this, text, color, radius);
        }
    }
}
