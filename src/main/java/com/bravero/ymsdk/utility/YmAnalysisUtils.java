/*
 * Records page and event statistics as debug log lines. init and every page resume also tell
 * YmActivityManager which activity is in front.
 */
package com.bravero.ymsdk.utility;

import android.app.Activity;
import android.content.Context;

/**
 * Usage statistics: page views and events with a label. Here they are written to the log under
 * the tag YmAnalysis; no statistics service is reached.
 */
public class YmAnalysisUtils {

    private static final String TAG = "YmAnalysis";

    public static void init(Context context) {
        // Only an activity can be watched; an application context is just logged.
        if (context instanceof Activity) {
            YmActivityManager.getInstance().watch((Activity) context);
        }
        YmLog.d(TAG, "init " + context.getPackageName());
    }

    public static void customEventWithLable(Context context, String eventId, String label) {
        YmLog.d(TAG, "event " + eventId + " " + label);
    }

    public static void onFragmentActivityResume(String pageName, Activity activity) {
        // Resume is when this activity comes to the front, so it becomes the current one.
        YmActivityManager.getInstance().watch(activity);
        YmLog.d(TAG, "page start " + pageName);
    }

    public static void onFragmentActivityPause(String pageName, Activity activity) {
        YmLog.d(TAG, "page end " + pageName);
    }
}
