/*
 * Offers a listener-based POI lookup whose result always reaches the listener through a post to
 * the main looper, never from inside getPoiAsync itself.
 */
package com.bravero.ymctoc.utility;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bravero.ymctoc.net.model.BasePoi;
import com.bravero.ymsdk.location.LocModel;

/**
 * Looks up the point of interest at a located position. The lookup needs the map service's POI
 * search, which this build has no access to, so every lookup reports that no POI was found (the
 * caller then publishes the located address without coordinates).
 */
public class PoiUtils {

    public interface OnLQPoiSearchListener {
        /** @param basePoi the POI found, or null when none was found */
        void onPoiSearched(BasePoi basePoi);
    }

    /**
     * Reports the result on the main thread, after the caller has returned.
     */
    public static void getPoiAsync(Activity activity, LocModel locModel, final OnLQPoiSearchListener listener) {
        // Without a listener, nothing is posted.
        if (listener == null) {
            return;
        }
        // Each call uses a fresh main-looper handler. Posting instead of calling directly means
        // the callback arrives on the main thread and only after getPoiAsync has returned, even
        // when it is called from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPoiSearched(null);
            }
        });
    }
}
