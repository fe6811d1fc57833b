package com.bravero.ymctoc.ui.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bravero.ymctoc.utility.ActivityCollector;

/**
 * Registered by the application to follow every activity: keeps ActivityCollector's list of live
 * activities and knows which activity is in front (resumed).
 */
public class ActivityLifeMonitor implements Application.ActivityLifecycleCallbacks {

    private static ActivityLifeMonitor instance;
    private static Activity currentActivity;

    private ActivityLifeMonitor() {
    }

    public static synchronized ActivityLifeMonitor getInstance() {
        if (instance == null) {
            instance = new ActivityLifeMonitor();
        }
        return instance;
    }

    /**
     * The activity in front, or null while none is resumed.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityCollector.addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityCollector.removeActivity(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
