/*
 * Debounces taps across the whole process with one shared timestamp, so a tap on any view within
 * MIN_CLICK_INTERVAL milliseconds of the last accepted tap is rejected.
 */
package com.bravero.ymctoc.utility;

import android.os.SystemClock;

public class ClickUtils {

    private static final long MIN_CLICK_INTERVAL = 800;

    private static long lastClickTime;
    private static boolean clicked = false;

    /**
     * True when this call comes within MIN_CLICK_INTERVAL of the previous accepted click; such a
     * click is not recorded, so the interval counts from the last click that went through.
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        // clicked makes the very first call always pass, whatever the clock reads.
        if (clicked && time - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        clicked = true;
        lastClickTime = time;
        return false;
    }
}
