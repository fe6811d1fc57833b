package com.bravero.ymctoc.ui.model;

import com.bravero.ymsdk.net.model.BaseObject;

import java.util.ArrayList;

public class NavigationTemplate extends BaseObject {
    private static final long serialVersionUID = 1L;

    public ArrayList<NavigationItem> navigationItems;

    public ArrayList<NavigationItem> getNavigationItems() {
        return navigationItems;
    }

    public void setNavigationItems(ArrayList<NavigationItem> navigationItems) {
        this.navigationItems = navigationItems;
    }
}
