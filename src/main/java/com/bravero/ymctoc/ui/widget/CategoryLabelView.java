/*
 * Lays out up to ten home-page labels in rows of five, each item showing an icon and a name.
 * setData trims the list and rebuilds the rows. buildRows makes one horizontal row per five
 * labels, and fillRow inflates, binds and sizes each item. Tapping an item logs an analytics event
 * with its position, then opens the label's link or, when that link is not handled, a product
 * search filtered by the label. Padding and spacing are static, so all instances share them and
 * each init rewrites them.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.http.request.SearchKeyword;
import com.bravero.ymctoc.net.model.Label;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.ui.activity.ProductResultActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的分类标签
 */
public class CategoryLabelView extends LinearLayout {

    private static int rowCount;
    private static int paddingLeft;
    private static int paddingRight;
    private static int paddingTop;
    private static int paddingBottom;
    
    /**
     * item间距
     */
    private static int itemSpacing;

    private List<Label> labels;

    public CategoryLabelView(Context context) {
        super(context);
        init();
    }

    public CategoryLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    private void init() {
        setOrientation(VERTICAL);

        paddingLeft = paddingRight = paddingTop = paddingBottom = 0;

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        itemSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.px14);
    }

    private void bindItem(View v, final Label label) {
        WebImageView image = (WebImageView) v.findViewById(R.id.ivLabelIcon);
        TextView text = (TextView) v.findViewById(R.id.tvLabelName);
        if (label != null) {
            image.setImageUrl(label.getIcon().getImageUrl());
            text.setText(label.getLabelName());
        }
    }

    private void fillRow(LinearLayout row, int rowIndex) {
        // fill this row
        for (int i = 0; i < 5; i++) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.view_category_label_item, null);

            // Row-major index; for example, the second row's third item is 2 + 1 * 5 = 7. Indices
            // past the end of the list are skipped, so the last row can be shorter.
            int productIndex = i + rowIndex * 5;
            if (productIndex < labels.size()) {
                final Label label = labels.get(productIndex);
                bindItem(v, label);

                // Copied into a final local so the click listener can log the one-based position;
                // for example, index 7 logs label 8.
                final int index = productIndex;
                v.setOnClickListener(new NoDoubleClickListener() {

                    @Override
                    public void onNoDoubleClick(View v) {
                        //统计
                        YmAnalysisUtils.customEventWithLable(getContext(), "9", "首页标签" + (index + 1));
                        String url = label.getUrl();
                        // A false return from handlUri means the URL was not handled, and a
                        // product search filtered by this label starts instead.
                        if (! UiNavigation.handlUri(getContext(), url, Search.SEARCH_FROM.HOME_TAG, "")) {
                            SearchKeyword filterBundle = new SearchKeyword();
                            filterBundle.setLabel(label);
                            ProductResultActivity.startActivity(getContext(), Search.SEARCH_FROM.HOME_TAG, filterBundle, 0);
                        }
                    }
                });

                row.addView(v, getNewsLayoutParams());
            }
        }
    }

    private void buildRows(List<Label> labels) {
        // Ceiling of size / 5. After the cap of ten this is at most 2; for example, 7 labels give
        // one full row and one row with two items.
        rowCount = ((labels.size() % 5) == 0) ? labels.size() / 5 : (labels.size() / 5) + 1;

        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            if (i == rowCount - 1) {
                itemSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.px14);
            } else {
                itemSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.px14);
            }

            // Every row, the last included, gets itemSpacing below it.
            rowLayoutParams.setMargins(0, 0, 0, itemSpacing);

            // Items are added before the row joins this view, and the row's layout params go in
            // with addView.
            fillRow(row, i);
            addView(row, rowLayoutParams);
        }
    }

    private ViewGroup.MarginLayoutParams getNewsLayoutParams() {
        // Each item gets a fifth of the screen width, for example 1080 / 5 = 216, so five items
        // fill one row; the height wraps the item's content.
        int w = DeviceInfoUtils.getScreenWidth(getContext()) / 5;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
        return lp;
    }

    public void setData(ArrayList<Label> labels) {
        this.labels = labels;
        if (this.labels == null || this.labels.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        if (labels.size() > 10) {
            // Keeps only the first ten labels; subList gives a view of the caller's list, not a
            // new list.
            this.labels = labels.subList(0, 10);
        }

        // Clears previous rows so that repeated calls replace the grid instead of stacking new
        // rows under it.
        removeAllViews();
        setVisibility(VISIBLE);

        buildRows(this.labels);
    }
}
