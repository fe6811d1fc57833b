/*
 * Posts a self-rescheduling tick on the given handler. Each run checks the container's scrollState
 * first, so the chain stops by itself once DONE is set, and no call is needed to end it.
 */
package com.bravero.ymctoc.ui.widget;

import android.os.Handler;

/**
 * Drives ScrollViewContainer's page snap: while the container's scrollState is not DONE it sends
 * the handler one message every period milliseconds; the handler moves the pages one step per
 * message and sets DONE when they arrive.
 */
class AutoScroller {

    private final ScrollViewContainer container;
    private final Handler handler;
    private long period;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (container.scrollState == ScrollViewContainer.DONE) {
                return;
            }
            handler.sendEmptyMessage(0);
            handler.postDelayed(this, period);
        }
    };

    AutoScroller(ScrollViewContainer container, Handler handler) {
        this.container = container;
        this.handler = handler;
    }

    /**
     * Starts (or restarts) the steps, one every period milliseconds.
     */
    void startScroll(long period) {
        this.period = period;
        // Removing any pending tick first keeps a single chain running, so a restart changes the
        // period instead of doubling the step rate.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }
}
