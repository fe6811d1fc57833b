/*
 * Lays out a category's sub-categories as a vertical stack of horizontal rows, three items per
 * row, each showing an icon and a name. setData picks the child list and the width. buildRows then
 * creates one row per three items, and fillRow inflates, binds and sizes each item through
 * bindItem and createItemLayoutParams. Tapping an item logs an analytics event and opens the
 * product result screen filtered by that sub-category. The padding and spacing fields are static,
 * so all instances share them and each init rewrites them.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.Category;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.ui.activity.ProductResultActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.List;

/**
 * 分类二级Grid
 */
public class CategoryChildView extends LinearLayout {

    /**
     * Number of rows built by the latest buildRows call; because it is static, all instances share
     * it.
     */
    private static int rowCount;
    private static int paddingLeft;
    private static int paddingRight;
    private static int paddingTop;
    private static int paddingBottom;
    
    /**
     * item间距
     */
    private static int itemSpacing;

    
    private List<Category> categories;

    private String categoryId;
    
    private int screenWidth;

    public CategoryChildView(Context context) {
        super(context);
        init();
    }

    public CategoryChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryChildView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Measure spec with no size limit, so an inflated item reports its natural height before it is
     * placed in a row.
     */
    int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED);

    /**
     * Width splits the screen into three columns after four gaps of itemSpacing; for example, a
     * screen 1080 wide with itemSpacing 16 gives each item (1080 - 64) / 3 = 338. Height is the
     * item's own measured height, and the right margin makes the gap to the next item.
     */
    private ViewGroup.MarginLayoutParams createItemLayoutParams( View view) {
        view.measure(unspecifiedSpec,unspecifiedSpec);
        
        // Falls back to the device screen width when setData was given zero or a negative width.
        if(screenWidth<=0){
            screenWidth =  DeviceInfoUtils.getScreenWidth(getContext());
        }
        
        int w = (screenWidth - itemSpacing * 4) / 3;

        int h = view.getMeasuredHeight();

        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(w, h);
        lp.rightMargin = itemSpacing;
        return lp;
    }

    private void init() {
        setOrientation(VERTICAL);

        paddingRight = 0;
        paddingTop = 0;
        Context context = getContext();
        Resources res = context.getResources();
        // One dimension value sets the left padding, the bottom padding and the item spacing, so
        // changing px16 changes all three.
        paddingBottom = paddingLeft = itemSpacing = res.getDimensionPixelOffset(R.dimen.px16);

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private void bindItem(View v, final Category category) {
        WebImageView image = (WebImageView) v.findViewById(R.id.category_item_image);
        TextView text = (TextView) v.findViewById(R.id.category_item_name);
        if (category != null) {
        	image.setImageUrl(category.getNormalIcon().getImageUrl());
            text.setText(category.getName());
        }
    }

    private void fillRow(LinearLayout row, int rowIndex) {
        // fill this row
        for (int i = 0; i < 3; i++) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.category_child_item, null);

            // Items are taken in row-major order, so row 2, column 1 is index 7. Slots past the
            // end of the list are not added, so the last row can hold fewer than three items.
            int productIndex = rowIndex * 3 + i;
            if (productIndex < categories.size()) {
                final Category item = categories.get(productIndex);
                bindItem(v, item);
                
                v.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        //统计 点击二级分类
                        YmAnalysisUtils.customEventWithLable(getContext(), "110", "分类页-类目");
                        FilterOptions filterBundle = new FilterOptions();
                        filterBundle.setCategory(item);
                        ProductResultActivity.startActivity(getContext(), Search.SEARCH_FROM.CATEGORY, filterBundle, 0);
                    }
                });
                
                row.addView(v, createItemLayoutParams(v));
            }
        }
    }

    private void buildRows(List<Category> categorys) {
        // Ceiling of size / 3; for example, 7 sub-categories give 3 rows, and the last row holds
        // one item.
        rowCount = ((categorys.size() % 3) == 0) ? categorys.size() / 3 : (categorys.size() / 3) + 1;

        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // Every row, the first included, sits itemSpacing below whatever is above it.
            rowLayoutParams.setMargins(0, itemSpacing, 0, 0);

            row.setLayoutParams(rowLayoutParams);
            addView(row);
            // fill this row
            fillRow(row, i);
        }
    }

    public void setData(Category category, int scrWidth) {
        // A null category keeps the sub-categories from the previous call, so the old list is
        // rebuilt with the new width.
        if (category != null) {
            categories = category.getSubCategory();
            categoryId = category.getId();
        }
        this.screenWidth = scrWidth;
        
        if (categories == null || categories.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        // Old rows are cleared first; otherwise each call would append another copy of the grid.
        removeAllViews();

        buildRows(categories);
    }

}
