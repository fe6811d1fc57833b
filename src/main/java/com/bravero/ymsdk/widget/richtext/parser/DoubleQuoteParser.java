/*
 * Scans the text once, left to right, and for each opening quote finds the nearest matching close
 * after it; the span covers both quotes. Scanning resumes after the close, so quotes never nest.
 * Every QuoteSpan reads the singleton's listener field when tapped, so one setOnClickSpanListener
 * call changes what all texts already parsed do.
 */
package com.bravero.ymsdk.widget.richtext.parser;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Marks the double-quoted parts of a text ("..." or “...”, quotes included) as blue tappable
 * parts; a tap calls the listener set at that moment.
 */
public class DoubleQuoteParser {

    public interface OnClickSpanListener {
        void onClickSpan();
    }

    /**
     * Opaque ARGB colour used for every quoted part.
     */
    private static final int SPAN_COLOR = 0xff0c85fe;

    private static final DoubleQuoteParser INSTANCE = new DoubleQuoteParser();

    private OnClickSpanListener onClickSpanListener;

    private DoubleQuoteParser() {
    }

    public static DoubleQuoteParser getInstance() {
        return INSTANCE;
    }

    /** Null removes the listener. */
    public void setOnClickSpanListener(OnClickSpanListener listener) {
        this.onClickSpanListener = listener;
    }

    /** The text with a tappable span over each quoted part; an unclosed quote stays plain. */
    public SpannableString parse(String text) {
        SpannableString result = new SpannableString(text == null ? "" : text);
        String s = result.toString();
        int i = 0;
        while (i < s.length()) {
            char open = s.charAt(i);
            char close;
            if (open == '"') {
                close = '"';
            } else if (open == '\u201c') {
                // A left curly quote closes only with a right curly quote, and a straight quote
                // only with another straight quote.
                close = '\u201d';
            } else {
                i++;
                continue;
            }
            int end = s.indexOf(close, i + 1);
            if (end < 0) {
                // In a "b" c “d the span covers 2 to 5. The “ at 8 has no ” after it, so scanning
                // stops and d stays plain.
                break;
            }
            result.setSpan(new QuoteSpan(), i, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            i = end + 1;
        }
        return result;
    }

    private class QuoteSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // Read when tapped, not when the text was parsed.
            OnClickSpanListener listener = onClickSpanListener;
            if (listener != null) {
                listener.onClickSpan();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(SPAN_COLOR);
            ds.setUnderlineText(false);
        }
    }
}
