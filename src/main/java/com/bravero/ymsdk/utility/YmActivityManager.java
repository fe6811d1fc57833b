/*
 * Keeps a weak handle on the most recently resumed activity for code that has no activity of its
 * own. The first watch call records an activity and registers lifecycle callbacks on its
 * application. After that, every resume replaces the handle, and destroying that same activity
 * clears it. Reads go through getCurrentActivity, which also drops activities that are finishing.
 */
package com.bravero.ymsdk.utility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the activity in front. It watches the activities of the application once it has seen
 * one of them ({@link #watch(Activity)}, which {@link YmAnalysisUtils} calls on every page resume).
 */
public class YmActivityManager {

    private static final YmActivityManager INSTANCE = new YmActivityManager();

    /**
     * Weak, so holding the current activity never keeps a destroyed one in memory.
     */
    private WeakReference<Activity> current;
    /**
     * The application that already carries the callbacks; comparing against it keeps them from
     * being registered twice.
     */
    private Application watched;

    private YmActivityManager() {
    }

    public static YmActivityManager getInstance() {
        return INSTANCE;
    }

    /** The resumed activity, or null when none is known or it has been destroyed. */
    public Activity getCurrentActivity() {
        Activity activity = current == null ? null : current.get();
        // An activity that is finishing counts as gone, even though it is still referenced.
        return activity == null || activity.isFinishing() ? null : activity;
    }

    /** Takes the activity as the current one and, the first time, starts watching its application. */
    public synchronized void watch(Activity activity) {
        if (activity == null) {
            return;
        }
        current = new WeakReference<Activity>(activity);
        Application application = activity.getApplication();
        if (application == null || application == watched) {
            return;
        }
        watched = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                current = new WeakReference<Activity>(a);
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Only the activity held as current clears it; destroying a page that lost the
                // front earlier leaves the newer one in place.
                if (current != null && current.get() == a) {
                    current = null;
                }
            }
        });
    }
}
