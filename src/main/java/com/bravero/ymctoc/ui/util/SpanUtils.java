/*
 * Builds SpannableStrings that can prefix content with a small rounded, bordered badge showing
 * short text, drawn as a centred image span. The shorter overloads only supply defaults: red
 * 0xffff0000 for text and border, and dp sizes for font, extra width and height. They all end in
 * the six-argument version, which converts every size with dip2px against the application context.
 */
package com.bravero.ymctoc.ui.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;

import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.ui.widget.TextDrawable;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.widget.richtext.CenterImageSpan;

public class SpanUtils {

    /**
     * The large badge uses 12dp text, 6dp extra width and 15dp height, against 10, 4 and 13 for
     * the normal badge.
     */
    public static SpannableString getBigCornerSpan(String content, String text) {
        return getCornerSpan(content, text, 0xffff0000, 12, 6, 15);
    }

    public static SpannableString getCornerSpan(String content, String text) {
        return getCornerSpan(content, text, 0xffff0000);
    }

    public static SpannableString getCornerSpan(String content, String text, int color) {
        return getCornerSpan(content, text, color, 10, 4, 13);
    }

    public static SpannableString getCornerSpan(String content, String text, int color, int textSize, int offsetWidth, int height) {
        SpannableString sp;
        if (TextUtils.isEmpty(text)) {
            sp = new SpannableString(content);
        } else {
            // The leading "d" is a placeholder that the image span covers (index 0 to 1), and the
            // space keeps the badge apart from the content. A null or empty badge text returns the
            // content as it is, with no placeholder.
            sp = new SpannableString("d " + content);
            TextDrawable drawable = TextDrawable.builder().beginConfig()
                    .fontSize(DeviceInfoUtils.dip2px(YmApp.getInstance().getApplicationContext(), textSize))
                    .withBorder(DeviceInfoUtils.dip2px(YmApp.getInstance().getApplicationContext(), (float) 0.5))
                    .setBorderColor(color)
                    .textColor(color)
                    .endConfig()
                    .buildRoundRect(text, 0, DeviceInfoUtils.dip2px(YmApp.getInstance().getApplicationContext(), 2.0F));

            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(DeviceInfoUtils.dip2px(YmApp.getInstance().getApplicationContext(), textSize));

            // Width is the badge text measured at the same font size plus offsetWidth dp of
            // padding; height is fixed. For example, text measuring 30px with 4dp at 3x density
            // gives 30 + 12 = 42px.
            drawable.setBounds(0, 0, (int) textPaint.measureText(text) + DeviceInfoUtils.dip2px(YmApp.getInstance().getApplicationContext(), offsetWidth), DeviceInfoUtils.dip2px(YmApp.getInstance().getApplicationContext(), height));
            sp.setSpan(new CenterImageSpan(drawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

}
