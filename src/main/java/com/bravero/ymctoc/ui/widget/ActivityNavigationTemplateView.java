/*
 * Shows a tab strip for the activity's internal navigation, one tab per navigation item, labelled
 * with its name and using the same red icon. Selecting or reselecting a tab asks the hosting
 * ActivityFloorActivity to switch sections. That activity can move this strip back in step through
 * synchronousSwitchNavigation.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.activity.ActivityFloorActivity;
import com.bravero.ymctoc.ui.model.ActivityItem;
import com.bravero.ymctoc.ui.model.NavigationItem;
import com.bravero.ymctoc.ui.model.NavigationTemplate;
import com.bravero.ymctoc.ui.widget.slidingtab.CommonTabLayout;
import com.bravero.ymctoc.ui.widget.slidingtab.CustomTabEntity;
import com.bravero.ymctoc.ui.widget.slidingtab.OnTabSelectListener;
import com.bravero.ymctoc.ui.widget.slidingtab.TabEntity;

import java.util.ArrayList;

/**
 * 活动内部导航
 */

public class ActivityNavigationTemplateView extends FrameLayout implements OnTabSelectListener{

    private NavigationTemplate navigationTemplate;
    /**
     * Looked up once after inflation; the layout must contain navigation_view.
     */
    private final CommonTabLayout tabLayout;
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

    public ActivityNavigationTemplateView(Context context) {
        this(context, null);
    }

    public ActivityNavigationTemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityNavigationTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_activity_navigation_template, this);
        tabLayout = (CommonTabLayout) findViewById(R.id.navigation_view);
    }

    public void setData(ActivityItem activityItem) {
        navigationTemplate = activityItem.getNavigationTemplate();
        // A null or empty list returns early and leaves any earlier tabs in place.
        if (navigationTemplate.getNavigationItems() == null || navigationTemplate.getNavigationItems().isEmpty()) {
            return;
        }
        final ArrayList<NavigationItem> navigationItems = navigationTemplate.getNavigationItems();
        int navigationCount = navigationItems.size();

        // Clearing first stops repeated setData calls from appending duplicate tabs.
        tabEntities.clear();
        for (int i = 0; i < navigationCount; i++) {
            NavigationItem navigationItem = navigationItems.get(i);
            tabEntities.add(new TabEntity(navigationItem.getActivityNavigation().getName(), R.drawable.icon_red_navigation, 0));
        }
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(this);
    }

    @Override
    public void onTabSelect(int position) {
        // Only a host that is directly an ActivityFloorActivity is told; any other context is
        // ignored.
        if (getContext() instanceof ActivityFloorActivity) {
            ((ActivityFloorActivity) getContext()).synchronousSwitchNavigation(position);
        }
    }

    @Override
    public void onTabReselect(int position) {
        // Reselecting is handled like selecting, so tapping the current tab switches again.
        onTabSelect(position);
    }

    public void synchronousSwitchNavigation(int position) {
        tabLayout.setCurrentTab(position);
    }
}
