/*
 * Horizontal row that inflates a single-column layout a set number of times, reading the count and
 * whether each copy shows its divider line from XML attributes.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;

/**
 * 底层使用LinearLayout，然后复制xml进行内部组装imageview
 */
public class HomeTemplateViewDuplicateImage extends LinearLayout {

    /**
     * Stays 1 when no attributes are given; a negative XML value is reset to 1, while 0 is kept
     * and adds no copies.
     */
    protected int mDuplicateViewCount = 1;

    /**
     * Defaults to true when read from XML, but stays false when the view is built without
     * attributes.
     */
    private boolean showDivider;

    public HomeTemplateViewDuplicateImage(Context context) {
        this(context, null);
    }

    public HomeTemplateViewDuplicateImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeTemplateViewDuplicateImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DuplicateViewSize);
            mDuplicateViewCount = array.getInt(0, 1);//判断是否设置批定item数目，默认是1个
            showDivider = array.getBoolean(1,true);
            if (mDuplicateViewCount < 0)
                mDuplicateViewCount = 1;
        }
        
        addDuplicateViews();
    }

    private void addDuplicateViews() {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < mDuplicateViewCount; i++) {
            // Inflated without a parent, so each copy receives this LinearLayout's default layout
            // params when added.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_floor_modal_single_column, null);
            view.findViewById(R.id.view_line).setVisibility(showDivider? VISIBLE : GONE);
            addView(view);
        }
    }
}
