/*
 * A ClickableSpan whose pressed flag is set on tap and cleared by a task posted PRESSED_MILLIS
 * later. Each change invalidates the widget, so updateDrawState, which reads the flag, repaints
 * the text and its background in the matching colours.
 */
package com.bravero.ymsdk.widget.richtext;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A tappable part of a text with its own text and background colours, shown in the pressed
 * colours for a moment when tapped. Needs LinkMovementMethod on the TextView.
 */
public class YmTextSpan extends ClickableSpan {

    private static final long PRESSED_MILLIS = 150;

    private final int textColor;
    private final int pressedTextColor;
    private final int bgColor;
    private final int pressedBgColor;
    private final View.OnClickListener listener;
    /**
     * Shared by every place this span instance is drawn; only onClick and its posted task change
     * it.
     */
    private boolean pressed;

    public YmTextSpan(int textColor, int pressedTextColor, int bgColor, int pressedBgColor,
                      View.OnClickListener listener) {
        this.textColor = textColor;
        this.pressedTextColor = pressedTextColor;
        this.bgColor = bgColor;
        this.pressedBgColor = pressedBgColor;
        this.listener = listener;
    }

    @Override
    public void onClick(final View widget) {
        pressed = true;
        widget.invalidate();
        widget.postDelayed(new Runnable() {
            @Override
            public void run() {
                pressed = false;
                widget.invalidate();
            }
        }, PRESSED_MILLIS);
        // Called right away, while the pressed colours are still showing.
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(pressed ? pressedTextColor : textColor);
        // TextPaint's bgColor fills the area behind the span's characters.
        ds.bgColor = pressed ? pressedBgColor : bgColor;
        ds.setUnderlineText(false);
    }
}
