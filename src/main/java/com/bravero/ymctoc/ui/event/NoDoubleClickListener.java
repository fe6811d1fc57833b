/*
 * Gates clicks by elapsed real time: onClick passes a click on to onNoDoubleClick only if it is
 * the first one, or if at least MIN_CLICK_DELAY_TIME ms have passed since the last click passed
 * on.
 */
package com.bravero.ymctoc.ui.event;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a second click arriving within MIN_CLICK_DELAY_TIME of the last
 * accepted one, so a fast double tap opens a screen or sends a request only once.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime;
    private boolean clicked = false;

    @Override
    public void onClick(View v) {
        // elapsedRealtime counts from boot and ignores wall-clock changes, so a clock adjustment
        // cannot block or release clicks.
        long currentTime = SystemClock.elapsedRealtime();
        // A dropped click does not move lastClickTime: clicks at 0, 600 and 1000 ms pass on the
        // first and the third.
        if (!clicked || currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            clicked = true;
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
