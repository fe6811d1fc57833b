/*
 * Forwards debug and error lines to android.util.Log under the caller's tag.
 */
package com.bravero.ymsdk.utility;

import android.util.Log;

/**
 * Log lines of the app, written to the Android log. Null messages are logged as "null".
 */
public class YmLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
