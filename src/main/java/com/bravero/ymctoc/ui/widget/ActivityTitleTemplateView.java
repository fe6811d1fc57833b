/*
 * Shows a floor title either as text or as an image. Both views are hidden first. When the title
 * is visible, non-empty text takes priority. The image is shown only when the text is empty and an
 * image URL exists; otherwise nothing shows.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.ActivityFloor;
import com.bravero.ymctoc.ui.model.ActivityItem;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

/**
 * 标题
 */

public class ActivityTitleTemplateView extends FrameLayout {

    private ActivityFloor activityFloor;
    private TextView titleView;
    private WebImageView titleImageView;

    public ActivityTitleTemplateView(Context context) {
        this(context, null);
    }

    public ActivityTitleTemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityTitleTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_activity_title_template, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleImageView = (WebImageView) findViewById(R.id.iv_title);
    }

    /*设置数据*/
    public void setData(ActivityItem activityItem) {
        activityFloor = activityItem.getTitleTemplate();
        // Resetting both views keeps a reused view from showing the previous floor's title.
        titleView.setVisibility(GONE);
        titleImageView.setVisibility(GONE);
        if (activityFloor.isTitleVisible()) {
            if(!TextUtils.isEmpty(activityFloor.getTitle())){
                titleView.setVisibility(VISIBLE);
                titleView.setText(activityFloor.getTitle());
            }
            else if (activityFloor.getTitleUrl() != null && !TextUtils.isEmpty(activityFloor.getTitleUrl().getImageUrl())) {
                titleImageView.setVisibility(VISIBLE);
                titleImageView.setImageUrl(activityFloor.getTitleUrl().getImageUrl());
                // Uses the overload without a maximum width, unlike the template views.
                ImageUtils.resizeImage(titleImageView, activityFloor.getTitleUrl());
            }
        }
    }
}
