/*
 * Tests a string for emptiness; whitespace-only text counts as not empty.
 */
package com.bravero.ymsdk.net.utils;

public class TextUtils {

    /** True for null and for "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
