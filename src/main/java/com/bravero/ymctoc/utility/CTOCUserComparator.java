/*
 * Turns single characters into lowercase ASCII pinyin with an ICU Transliterator, and pinyinprefix
 * builds section letters on top of wholepinyin. The transliterator is created lazily, once, and
 * then shared.
 */
package com.bravero.ymctoc.utility;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * The pinyin of names' characters, by which friend lists are grouped under A-Z and "#".
 */
public class CTOCUserComparator {

    private static Transliterator transliterator;

    private static synchronized Transliterator getTransliterator() {
        if (transliterator == null) {
            // The chain converts Han to Latin, strips accents and tone marks down to ASCII, then
            // lowercases.
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return transliterator;
    }

    /**
     * The whole pinyin of one character in lower case without tones, e.g. '张' gives "zhang". A
     * Latin letter or digit gives itself in lower case; anything else gives "".
     */
    public static String wholepinyin(char c) {
        // ASCII characters skip the transliterator: letters and digits map to themselves, and
        // symbols and spaces map to "".
        if (c < 128) {
            return Character.isLetterOrDigit(c) ? String.valueOf(c).toLowerCase(Locale.US) : "";
        }
        String result = getTransliterator().transliterate(String.valueOf(c)).trim();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < result.length(); i++) {
            char ch = result.charAt(i);
            // Keeps only a to z, dropping spaces and any leftover marks, so a character the chain
            // cannot convert gives "".
            if (ch >= 'a' && ch <= 'z') {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * The section letter of a character: the first letter of its pinyin in lower case, or "#"
     * when it has none (digits, symbols, unknown characters).
     */
    public static String pinyinprefix(char c) {
        String pinyin = wholepinyin(c);
        // A digit gives itself from wholepinyin, so '7' yields "7", fails the a-z test and lands
        // under "#".
        if (pinyin.length() > 0 && pinyin.charAt(0) >= 'a' && pinyin.charAt(0) <= 'z') {
            return pinyin.substring(0, 1);
        }
        return "#";
    }
}
