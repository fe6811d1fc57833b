/*
 * Hands the token and encrypter made at init to the scheduler, and does nothing if init never
 * created a scheduler.
 */
package com.obsadex.smtracker;

import com.obsadex.utils.LogUtils;

/**
 * Starts the upload scheduler with the header token and encrypter made at init.
 */
class UploadStartRunnable implements Runnable {

    @Override
    public void run() {
        if (SmTracker.sUploadScheduler == null) {
            LogUtils.d("SmTracker", "upload scheduler not created");
            return;
        }
        SmTracker.sUploadScheduler.start(SmTracker.sHeaderToken, SmTracker.sEncrypter);
    }
}
