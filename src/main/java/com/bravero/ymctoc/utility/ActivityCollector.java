/*
 * Keeps a static list of activities in the order they were added. addActivity skips null and
 * duplicates, removeActivity drops one, and getActivity searches from the newest end.
 */
package com.bravero.ymctoc.utility;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive, in the order they were created. ActivityLifeMonitor adds each
 * activity when it is created and removes it when it is destroyed.
 */
public class ActivityCollector {

    /**
     * Static and shared by the whole process; an activity stays referenced here until
     * removeActivity is called for it.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The most recently created live activity of exactly this class, or null when there is none.
     */
    public static Activity getActivity(Class<?> clazz) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // An exact class match: an instance of a subclass does not match its parent class.
            if (activity.getClass().equals(clazz)) {
                return activity;
            }
        }
        return null;
    }
}
