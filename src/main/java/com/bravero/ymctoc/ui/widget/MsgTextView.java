/*
 * Unread-count badge: setUnReadCount hides the view for an empty count; otherwise it applies the
 * colour styling, sets the text and shows the view.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bravero.ymctoc.R;

/**
 * Badge with the number of unread messages: hidden while the count text is empty, otherwise the
 * text on a background of the given colour.
 */
public class MsgTextView extends TextView {

    public enum TipColorType {
        RED
    }

    public MsgTextView(Context context) {
        super(context);
    }

    public MsgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * count is the text to show ("" or null for none, "99+" for many).
     */
    public void setUnReadCount(String count, TipColorType colorType) {
        // Null and "" both hide the badge, and GONE also frees its space in the parent layout.
        if (TextUtils.isEmpty(count)) {
            setText("");
            setVisibility(View.GONE);
            return;
        }
        // Only RED sets a background and a text colour. Any other type keeps whatever styling the
        // view already has, for example from an earlier RED call.
        if (colorType == TipColorType.RED) {
            setBackgroundResource(R.drawable.circle_ff1122);
            setTextColor(getResources().getColor(R.color.white));
        }
        setText(count);
        setVisibility(View.VISIBLE);
    }
}
