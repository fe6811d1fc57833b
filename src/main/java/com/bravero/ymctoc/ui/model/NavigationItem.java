/*
 * Pairs an activity navigation entry with an int position, with no checks; the position defaults
 * to 0 and the entry stays null until it is set.
 */
package com.bravero.ymctoc.ui.model;

import com.bravero.ymctoc.net.model.ActivityNavigation;
import com.bravero.ymsdk.net.model.BaseObject;

public class NavigationItem extends BaseObject {

    private ActivityNavigation activityNavigation;
    private int navigationPosition;

    public ActivityNavigation getActivityNavigation() {
        return activityNavigation;
    }

    public int getNavigationPosition() {
        return navigationPosition;
    }

    public void setActivityNavigation(ActivityNavigation activityNavigation) {
        this.activityNavigation = activityNavigation;
    }

    public void setNavigationPosition(int navigationPosition) {
        this.navigationPosition = navigationPosition;
    }
}
