/*
 * Performs the tracker's setup steps in a fixed order on its thread.
 */
package com.obsadex.smtracker;

import com.obsadex.utils.LogUtils;

/**
 * Runs on the tracker's thread after init: encrypter, upload header, local db, upload scheduler,
 * crash tracking, then starts the uploads. On a failure the tracker goes idle and keeps no
 * events.
 */
class InitRunnable implements Runnable {

    @Override
    public void run() {
        // The steps run in sequence, and a Throwable from any one skips all later ones. A failed
        // encrypter therefore means no db, no scheduler and no uploads.
        try {
            SmTracker.initEncrypter();
            SmTracker.prepareUploadHeader();
            SmTracker.initLocalDb();
            SmTracker.initUploadScheduler();
            SmTracker.initCrashTracking();
            SmTracker.startUploadScheduler();
        } catch (Throwable e) {
            LogUtils.e(e);
            SmTracker.sRtState = SmTracker.sRtStateIdle;
        }
    }
}
