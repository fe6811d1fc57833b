/*
 * Builds the tile grid once, in the constructor. Tiles are taken in list order and every fourth
 * one starts a new horizontal row, so 6 tiles give rows of 4 and 2.
 */
package com.bravero.ymctoc.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravero.ymsdk.utility.DeviceInfoUtils;

import java.util.List;

/**
 * The picture tiles of a product or topic being published, four to a row in the order given (the
 * add tile last). Each tile keeps its own size and margins; rows after the first are set 12dp
 * apart.
 */
@SuppressLint("ViewConstructor")
public class PublicProductPicViewGroup extends LinearLayout {

    public static final int COLUMNS = 4;

    public PublicProductPicViewGroup(Activity activity, List<PublicProductShowPicItemLayout> picLayouts) {
        super(activity);
        setOrientation(VERTICAL);
        int rowSpace = DeviceInfoUtils.dip2px(activity, 12);
        LinearLayout row = null;
        for (int i = 0; i < picLayouts.size(); i++) {
            // Index 0 always starts a row, so row is set before the first tile is added.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(HORIZONTAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 12dp gap goes only above the second and later rows.
                if (i > 0) {
                    rowParams.topMargin = rowSpace;
                }
                addView(row, rowParams);
            }
            PublicProductShowPicItemLayout picLayout = picLayouts.get(i);
            // A view can have only one parent, so a tile still inside an earlier grid is detached
            // before it moves here.
            if (picLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) picLayout.getParent()).removeView(picLayout);
            }
            row.addView(picLayout);
        }
    }
}
