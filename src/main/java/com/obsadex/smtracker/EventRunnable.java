/*
 * Captures one event's name, time and params when it is queued, and writes them later only if the
 * tracker is still running.
 */
package com.obsadex.smtracker;

import com.obsadex.utils.LogUtils;

import java.util.Map;

/**
 * Stores one tracked event in the local db, on the tracker's thread.
 */
class EventRunnable implements Runnable {

    private final String mEvent;
    private final long mTime;
    private final Map<String, Object> mParams;

    EventRunnable(String event, long time, Map<String, Object> params) {
        mEvent = event;
        mTime = time;
        mParams = params;
    }

    @Override
    public void run() {
        // The state is read when the task runs, not when it is queued, so events queued before a
        // stop are dropped here.
        if (SmTracker.sRtState != SmTracker.sRtStateRunning || SmTracker.sLocalDb == null) {
            LogUtils.d("SmTracker", "event dropped, tracker not running: " + mEvent);
            return;
        }
        try {
            // An insert failure is logged and does not escape to the tracker's thread.
            SmTracker.sLocalDb.insert(SmTracker.buildEventJson(mEvent, mTime, mParams));
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }
}
