/*
 * Lays out the coupons of an ActivityItem's CouponTemplate as a vertical stack of horizontal rows,
 * rowNumber coupons per row. Each coupon's image is chosen by its state, falls back to the
 * not-received image, and is sized to screen width divided by rowNumber. Clicks go to one
 * listener, which is read at click time, so it can be set before or after setData. Each setData
 * call rebuilds all rows from scratch.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.CouponItem;
import com.bravero.ymctoc.net.model.CouponTemplate;
import com.bravero.ymctoc.ui.model.ActivityItem;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

/**
 * 活动优惠券模板
 */

public class ActivityCouponTemplateView extends LinearLayout {

    /**
     * Holds the template from the most recent setData call.
     */
    private CouponTemplate couponTemplate;
    private OnClickCouponCouponListener couponClickListener;

    public ActivityCouponTemplateView(Context context) {
        this(context, null);
    }

    public ActivityCouponTemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityCouponTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
    }

    public void setData(ActivityItem activityItem) {
        // Clearing first stops repeated calls from stacking rows. Because this runs before the
        // early returns, an empty list or a bad row size leaves the view empty.
        removeAllViews();
        couponTemplate = activityItem.getCouponTemplate();
        final ArrayList<CouponItem> couponList = couponTemplate.getCoupons();
        if (couponList == null || couponList.isEmpty()) {
            return;
        }
        final int rowNumber = couponTemplate.getRowNumber(); //每一行的coupon数量

        // This guard prevents division by zero in the row count and in the image width.
        if (rowNumber <= 0) {
            return;
        }
        // Rounds up so a partial last row is kept. For example, 7 coupons at 3 per row give 3
        // rows, and the last row shows only the seventh coupon.
        int rowCount = (couponList.size() + rowNumber - 1) / rowNumber; //行数

        for (int i = 0; i < rowCount; i++) {
            LinearLayout rowContainer = new LinearLayout(getContext());
            rowContainer.setOrientation(HORIZONTAL);
            addView(rowContainer);

            // The second condition stops at the end of the list on a partial last row. The flat
            // index is i * rowNumber + j, so with 3 per row, row i = 2 starts at coupon 6.
            for (int j = 0; j < rowNumber && i * rowNumber + j < couponList.size(); j++) {
                final CouponItem couponItem = couponList.get(i * rowNumber + j);
                BaseImage couponImage;
                // Any state other than not received or received, including an unknown one, uses
                // the end image.
                if (couponItem.getState() == CouponItem.CouponState.COUPON_NOT_RECEIVED) {
                    couponImage = couponItem.getNotReceivedImage();
                } else if (couponItem.getState() == CouponItem.CouponState.COUPON_RECEIVED) {
                    couponImage = couponItem.getReceivedImage();
                } else {
                    couponImage = couponItem.getEndImage();
                }
                // When the state's image is missing, the not-received image is used instead. This
                // can still be null.
                if (couponImage == null) {
                    couponImage = couponItem.getNotReceivedImage();
                }
                final WebImageView imageView = new WebImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Without a usable URL the view is still added and clickable, but it stays empty
                // and unsized.
                if (couponImage != null && !TextUtils.isEmpty(couponImage.getImageUrl())) {
                    imageView.setImageUrl(couponImage.getImageUrl());
                    // For example, a 1080px screen with 3 per row gives each image 360px.
                    int imageWidth = DeviceInfoUtils.getScreenWidth(getContext()) / rowNumber;
                    ImageUtils.resizeImage(imageView, couponImage, imageWidth);
                }

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (couponClickListener != null) {
                            couponClickListener.onClickCoupon(couponItem, imageView);
                        }
                    }
                });
                rowContainer.addView(imageView);
            }
        }
    }

    /**
     * There is only one click listener slot; a later call replaces the earlier listener, and null
     * disables clicks.
     */
    public void setOnUpdateCouponListener(OnClickCouponCouponListener onClickCouponListener) {
        this.couponClickListener = onClickCouponListener;
    }

    public interface OnClickCouponCouponListener {
        public void onClickCoupon(CouponItem couponItem, WebImageView imageView);
    }
}
