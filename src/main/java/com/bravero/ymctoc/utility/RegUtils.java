/*
 * Validates publish and account input against three regular expressions, kept as lazily compiled
 * static patterns. Each verify method first calls initPattern, which compiles only the patterns
 * still missing under the class lock, then matches the whole string. Null input is always
 * rejected.
 */
package com.bravero.ymctoc.utility;

import java.util.regex.Pattern;

/**
 * Checks on what the user types when publishing and binding accounts.
 */
public class RegUtils {

    /** Characters a title or description may hold: CJK, letters, digits, spaces, line breaks and common punctuation. */
    private static final String DESC_REGEX = "^[\\u4e00-\\u9fa5\\u3000-\\u303f\\uff01-\\uff5e\\u2013\\u2014\\u2018-\\u201d\\u2026\\u00b7\\u00a5"
            + "a-zA-Z0-9\\s\\p{Punct}]*$";
    /** A price: digits with at most two decimals. */
    private static final String PRICE_REGEX = "^\\d+(\\.\\d{1,2})?$";
    /** An account number: digits only (empty passes, emptiness is checked apart). */
    private static final String NUMBER_REGEX = "^\\d*$";

    private static Pattern descPattern;
    private static Pattern pricePattern;
    private static Pattern numberPattern;

    /**
     * Compiles the patterns once; the verify methods also compile them on first use.
     */
    public static synchronized void initPattern() {
        if (descPattern == null) {
            descPattern = Pattern.compile(DESC_REGEX);
        }
        if (pricePattern == null) {
            pricePattern = Pattern.compile(PRICE_REGEX);
        }
        if (numberPattern == null) {
            numberPattern = Pattern.compile(NUMBER_REGEX);
        }
    }

    /**
     * False when the text holds a special character such as an emoji or a control character.
     */
    public static boolean verifyDesc(String desc) {
        initPattern();
        // The description is matched untrimmed, unlike price and number; an empty text passes
        // because the pattern allows zero characters.
        return desc != null && descPattern.matcher(desc).matches();
    }

    public static boolean verifyPrice(String price) {
        initPattern();
        // Trimmed first, so " 12.5 " passes, while "12.", ".5" and "12.345" fail.
        return price != null && pricePattern.matcher(price.trim()).matches();
    }

    public static boolean verifyNumber(String number) {
        initPattern();
        // Trimmed first, so a string of only whitespace becomes empty and passes.
        return number != null && numberPattern.matcher(number.trim()).matches();
    }
}
