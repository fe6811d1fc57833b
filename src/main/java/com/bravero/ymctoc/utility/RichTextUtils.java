/*
 * Builds styled price texts for TextViews by putting spans on plain strings. setPriceTextSpannable
 * splits "¥" + price at the first point into three text-appearance ranges. The pay, sum and
 * product setters share appendPrice, which appends the sign and the formatted number in two sizes
 * with the price red over both. The number strings for those three setters come from the SDK's
 * PriceUtils imported here, not from the PriceUtils in this package.
 */
package com.bravero.ymctoc.utility;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import com.bravero.ymsdk.net.utils.PriceUtils;

/**
 * Price and sum texts with the yuan sign, the integer part and the decimals styled apart.
 */
public class RichTextUtils {

    /**
     * A single char; the offsets 0..1 in setPriceTextSpannable and start..start + 1 in appendPrice
     * rely on that.
     */
    private static final String YUAN = "\u00A5";
    /** The app's price red. */
    private static final int PRICE_COLOR = 0xFFFF3B30;
    private static final int LABEL_COLOR = 0xFF333333;

    /**
     * The text with every occurrence of mark in the price red; the text unchanged when mark is
     * empty.
     */
    public static CharSequence addColorToText(Context context, String text, String mark) {
        // Null text gives an empty string rather than a spannable.
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        if (!TextUtils.isEmpty(mark)) {
            int from = text.indexOf(mark);
            while (from >= 0) {
                spannable.setSpan(new ForegroundColorSpan(PRICE_COLOR), from, from + mark.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after each match, so matches never overlap: mark "aa" in
                // "aaa" colours only the first two letters.
                from = text.indexOf(mark, from + mark.length());
            }
        }
        return spannable;
    }

    /**
     * Shows "¥" + price with the sign, the integer part and the decimals (with their point) each
     * in the text appearance given for it. E.g. "12.5" gives ¥ | 12 | .5.
     */
    public static void setPriceTextSpannable(TextView textView, String price, int yuanStyle,
                                             int integerStyle, int decimalStyle) {
        if (price == null) {
            price = "";
        }
        Context context = textView.getContext();
        String text = YUAN + price;
        SpannableString spannable = new SpannableString(text);
        // The first point in the whole text. In "¥12.5" it sits at 3, so the integer span covers
        // 1..3 and the decimal span covers 3..5, point included.
        int point = text.indexOf('.');
        int integerEnd = point < 0 ? text.length() : point;
        spannable.setSpan(new TextAppearanceSpan(context, yuanStyle), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Skipped when there are no integer digits, as with ".5" or an empty price, because a
        // zero-length EXCLUSIVE_EXCLUSIVE span throws.
        if (integerEnd > 1) {
            spannable.setSpan(new TextAppearanceSpan(context, integerStyle), 1, integerEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Only when a point exists, so "12" gets no decimal span.
        if (point >= 0) {
            spannable.setSpan(new TextAppearanceSpan(context, decimalStyle), point, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    /**
     * The amount to pay: "¥" + the sum with two decimals in red, the digits larger than the sign.
     */
    public static void setPaySumTextSpannable(TextView textView, double sum) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The sign is 14 dip and the digits 18 dip.
        appendPrice(builder, PriceUtils.formatPriceMatch(sum), 14, 18);
        textView.setText(builder);
    }

    /**
     * An order sum: "合计：" followed by "¥" + the sum with two decimals in red.
     */
    public static void setSumTextSpannable(TextView textView, double sum) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String label = "合计：";
        builder.append(label);
        // The label gets LABEL_COLOR before the price is appended after it.
        builder.setSpan(new ForegroundColorSpan(LABEL_COLOR), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        appendPrice(builder, PriceUtils.formatPriceMatch(sum), 12, 16);
        textView.setText(builder);
    }

    /**
     * A product price: "¥" + the price (trailing zeros dropped) in red, the sign smaller.
     */
    public static void setProductTextSpannable(TextView textView, double price) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendPrice(builder, PriceUtils.formatPrice(price), 12, 16);
        textView.setText(builder);
    }

    private static void appendPrice(SpannableStringBuilder builder, String price, int signSizeDip, int digitsSizeDip) {
        // start is the builder's current end, so the spans cover only what this call appends,
        // after any label already there.
        int start = builder.length();
        builder.append(YUAN);
        // The true argument makes the size count in dip, scaled by the screen density.
        builder.setSpan(new AbsoluteSizeSpan(signSizeDip, true), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(price);
        builder.setSpan(new AbsoluteSizeSpan(digitsSizeDip, true), start + 1, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The red covers sign and digits together and is added last, over both size spans.
        builder.setSpan(new ForegroundColorSpan(PRICE_COLOR), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
