/*
 * Image view for an ad position. It hides itself when there is no image URL; otherwise it sizes
 * itself, loads the image and handles clicks. A click follows the ad's URI when one is set.
 * Otherwise, if adClickable is on, it fetches the banner for the activity id, showing the host
 * activity's loading progress, and opens it. When an event label is set, opening a banner also
 * logs an analytics event.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bravero.ymctoc.liequnet.api.BannerAPi;
import com.bravero.ymctoc.net.http.response.BannerDetailResult;
import com.bravero.ymctoc.net.model.AdPosition;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

/**
 * 活动模块及banner数据广告位
 */

public class AdPositionImageView extends WebImageView {

    /**
     * Gates only the banner fetch; a non-empty URI still navigates when this is false.
     */
    private boolean adClickable = true;
    private String eventLabel;

    public AdPositionImageView(Context context) {
        super(context);
    }

    public AdPositionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdPositionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public void setAdPosition(final AdPosition adPosition, int maxWidth) {
        // The view is hidden when the ad, its image or the image URL is missing.
        if (adPosition == null || adPosition.getImage() == null || TextUtils.isEmpty(adPosition.getImage().getUrl())) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Sized before the URL is set, so the image loads into a view that already has its
            // final size.
            ImageUtils.resizeImage(this, adPosition.getImage(), maxWidth);
            setImageUrl(adPosition.getImage().getUrl());
            setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    // A direct URI takes precedence, and no request is made in that case.
                    if (!TextUtils.isEmpty(adPosition.getUri())) {
                        UiNavigation.handlUri(getContext(), adPosition.getUri());
                    } else if (adClickable) {
                        loadBannerAndOpen(adPosition.getActivityId());
                    }
                }
            });
        }
    }

    private void loadBannerAndOpen(String activityId) {
        ( (BaseActivity)getContext()).showLoadingProgress();
        BannerAPi.getBannerById(activityId, new ResponseCallbackImpl(BannerDetailResult.class) {
            @Override
            public Object getContextOrFragment() {
                return AdPositionImageView.this.getContext();
            }

            public void onBannerDetailLoaded(BannerDetailResult bannerDetailResult) {
                // Only a successful result with a banner opens anything; any other result closes
                // silently.
                if (bannerDetailResult != null && bannerDetailResult.isSucceeded() && bannerDetailResult.getBanner() != null) {
                    openBanner(bannerDetailResult.getBanner());
                }
            }

            @Override
            public void onSuccess(Object resultData) {
                onBannerDetailLoaded((BannerDetailResult) resultData);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                ( (BaseActivity)AdPositionImageView.this.getContext()).hideLoadingProgress();
            }

            @Override
            public void onFailed(Throwable throwable, int statusCode) {
            }
        });
    }

    private void openBanner(Banner banner) {
        if(!TextUtils.isEmpty(eventLabel)&&!TextUtils.isEmpty(banner.getBannerName())){
            // The label combines both parts with a dash, for example "home-NewArrivals". It is
            // logged only when both parts are non-empty.
            YmAnalysisUtils.customEventWithLable(this.getContext(),"83",eventLabel+"-"+banner.getBannerName());
        }
        UiNavigation.startBannerTypeActivity(getContext(), banner);
    }

    public void setAdClickable(boolean adClickable) {
        this.adClickable = adClickable;
    }
}
