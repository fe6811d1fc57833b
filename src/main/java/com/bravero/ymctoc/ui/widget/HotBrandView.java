/*
 * Lays out brand icons in a three-column grid of square cells. setData splits the brand list into
 * horizontal rows, inflates one cell per brand and sizes each cell from the screen width. Tapping
 * a cell logs an analytics event when the brand has a name, then opens the product result screen
 * with a filter holding only that brand.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Brand;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.ui.activity.ProductResultActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类目 品牌模板
 */
public class HotBrandView extends LinearLayout {

    /**
     * These fields are static, so every HotBrandView shares them; initView resets the paddings and
     * spacing on each construction, and buildRows recalculates rowCount.
     */
    private static int rowCount = 0;
    private static int paddingLeft;
    private static int paddingRight;
    private static int paddingTop;
    private static int paddingBottom;
    private static int itemSpacing;
    /**
     * Set by setData; a value of 0 or less makes createItemParams fall back to the device screen
     * width.
     */
    private int screenWidth;
    private String title;
    private List<Brand> brands;

    int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);


    public HotBrandView(Context context) {
        super(context);
        initView();
    }

    public HotBrandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HotBrandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private ViewGroup.MarginLayoutParams createItemParams(View child) {
        child.measure(measureSpec, measureSpec);
        if(screenWidth <= 0)
            screenWidth = DeviceInfoUtils.getScreenWidth(getContext());
        // Three cells plus four gaps (left padding and one right margin per cell) fill the width:
        // 1080 px with 16 px spacing gives (1080 - 64) / 3 = 338 px square cells.
        int width = (screenWidth - itemSpacing * 4) / 3;
        LayoutParams layoutParams = new LayoutParams(width, width);
        layoutParams.rightMargin = itemSpacing;
        return layoutParams;
    }

    private void initView() {
        setOrientation(VERTICAL);
        paddingRight = 0;
        paddingTop = 0;
        // The px16 dimension sets left and bottom padding and the gap between cells and rows;
        // right and top padding are zero, so the last cell's right margin forms the right edge.
        paddingBottom = paddingLeft = itemSpacing = getContext().getResources().getDimensionPixelOffset(R.dimen.px16);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private void bindBrandImage(View view, final Brand brand) {
        WebImageView imageView = (WebImageView) view.findViewById(R.id.iv_label_image);
        if (brand != null) {
            imageView.setImageUrl(brand.getIcon().getUrl());
        }
    }

    private void addRowItems(LinearLayout row, int rowIndex) {
        for (int i = 0; i < 3; i++) {
            View child = LayoutInflater.from(getContext()).inflate(R.layout.hot_label_item, null);
            // Brands fill rows left to right: row 1, column 2 holds brand 5; slots past the list
            // end are never added, so a short last row stays left-aligned.
            int itemIndex = 3 * rowIndex + i;
            if (itemIndex < brands.size()) {
                final Brand brand = brands.get(itemIndex);
                bindBrandImage(child, brand);
                child.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        if(!TextUtils.isEmpty(brand.getName())) {
                            //添加类目页点击品牌label的统计点击
                            YmAnalysisUtils.customEventWithLable(getContext(), "111",
                                    "\u7c7b\u76ee-\u54c1\u724c");
                        }
                        FilterOptions condition = new FilterOptions();
                        ArrayList<Brand> brandList = new ArrayList<Brand>();
                        brandList.add(brand);
                        condition.setBrands(brandList);
                        ProductResultActivity.startActivity(getContext(), Search.SEARCH_FROM.BRAND, condition, 0);

                    }
                });
                row.addView(child, createItemParams(child));
            }
        }
    }

    private void buildRows(List<Brand> brands) {
        // Ceiling of size / 3: 7 brands give 3 rows, 6 give 2.
        rowCount = (brands.size() % 3 == 0) ? brands.size() / 3 : brands.size() / 3 + 1;
        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each row's top margin of one spacing, together with the bottom padding, spaces the
            // grid vertically.
            params.setMargins(0, itemSpacing, 0, 0);
            row.setLayoutParams(params);
            addView(row);
            addRowItems(row, i);
        }
    }

    public void setData(String title, List<Brand> brands, int screenWidth) {
        this.title = title;
        this.brands = brands;
        this.screenWidth = screenWidth;
        // A null or empty list only hides the view, leaving rows from an earlier call attached; a
        // non-empty list replaces them.
        if(brands == null || brands.isEmpty())
            setVisibility(GONE);
        else {
            setVisibility(VISIBLE);
            removeAllViews();
            buildRows(this.brands);
        }

    }
}
