/*
 * Builds a vertical column of HomeFloorView instances, one per floor in the list passed to
 * setData, rebuilding it on each call and hiding itself when the list is null or empty.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bravero.ymctoc.net.model.HomeFloor;

import java.util.ArrayList;

/**
 * 首页楼层
 */
public class HomeFloorsView extends LinearLayout {

    private ArrayList<HomeFloor> floors;

    public HomeFloorsView(Context context) {
        this(context, null);
    }

    public HomeFloorsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeFloorsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
    }

    private void addFloorViews() {
        for (int i = 0; i < floors.size(); i++) {
            HomeFloor homeFloor = floors.get(i);
            HomeFloorView floorView = new HomeFloorView(getContext());
            addView(floorView);
            // Each floor gets its list position, which HomeFloorView turns into its analytics id
            // (position 0 becomes "401").
            floorView.setData(homeFloor, i);
        }
    }

    public void setData(ArrayList<HomeFloor> floors) {
        this.floors = floors;
        // Old floor views are removed before the empty check, so an empty list also clears them.
        removeAllViews();
        if (this.floors == null || this.floors.isEmpty())
            setVisibility(GONE);
        else {
            setVisibility(VISIBLE);
            addFloorViews();
        }

    }

}
