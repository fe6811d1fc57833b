/*
 * Keeps one SpannableStringBuilder as the view's content. Each addText appends a part, attaches
 * its spans over exactly the new characters, and sets the builder as the text again so the view
 * shows it. setRichText and reset clear the builder first. The tappable variants also install
 * LinkMovementMethod, which ClickableSpans need in order to receive taps.
 */
package com.bravero.ymsdk.widget.richtext;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bravero.ymsdk.widget.richtext.parser.DoubleQuoteParser;

/**
 * A TextView whose text is built from parts, each plain, coloured and sized, or coloured and
 * tappable. {@link #reset()} starts over.
 */
public class YmRichText extends TextView {

    private final SpannableStringBuilder content = new SpannableStringBuilder();

    public YmRichText(Context context) {
        super(context);
    }

    public YmRichText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YmRichText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Drops the parts added so far. */
    public void reset() {
        content.clear();
        // Spans are cleared too, so no span of an earlier part is left over.
        content.clearSpans();
        setText(content);
    }

    public void addText(String text) {
        // A null part adds nothing; plain parts carry no span.
        content.append(text == null ? "" : text);
        setText(content);
    }

    /** Adds a part in the colour that calls the listener when tapped. */
    public void addText(String text, final int color, final View.OnClickListener listener) {
        // An empty part would get a span over no characters, so it is skipped.
        if (text == null || text.length() == 0) {
            return;
        }
        // Taken before the append, so the span covers just this part; EXCLUSIVE_EXCLUSIVE keeps
        // later appended parts out of it.
        int start = content.length();
        content.append(text);
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // With a null listener the part is still coloured but does nothing when tapped.
                if (listener != null) {
                    listener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(content);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Adds a part in the text size (sp) and colour. */
    public void addText(String text, int textSize, int color) {
        if (text == null || text.length() == 0) {
            return;
        }
        int start = content.length();
        content.append(text);
        // With the flag set to true, textSize is read in density-independent units, not raw
        // pixels.
        content.setSpan(new AbsoluteSizeSpan(textSize, true), start, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(color), start, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(content);
    }

    /** Shows the text with the parts the parser marks (e.g. quoted ones) made tappable. */
    public void setRichText(String text, DoubleQuoteParser parser) {
        content.clear();
        content.clearSpans();
        // The parser turns null into empty text; the parsed text's spans are appended along with
        // its characters.
        content.append(parser.parse(text));
        setText(content);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
