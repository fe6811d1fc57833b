/*
 * Shows a looping image carousel with page dots and loads its content through BannerAPi. A
 * successful fetch feeds setData, which builds one WebImageView per banner and one dot per real
 * page, installs BannerPagerAdapter and, for more than one banner, starts auto-advance.
 * Auto-advance is a Handler loop: scheduleNextPage posts message 0 after three seconds, and
 * BannerHandler forwards it to sendHandleMessage. That method steps one page forward unless the
 * user is dragging, then posts again. Tapping an image fetches that banner's detail and opens it;
 * stopHandler ends the loop.
 */
package com.bravero.ymctoc.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.BannerAPi;
import com.bravero.ymctoc.net.http.response.BannerDetailResult;
import com.bravero.ymctoc.net.http.response.BannerResult;
import com.bravero.ymctoc.net.model.Banner;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.loopviewpager.LoopViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class BannerView extends FrameLayout implements ViewPager.OnPageChangeListener {

    private Context context;
    /**
     * One indicator per real page, held in mTipsGroup and rebuilt on every setData call.
     */
    private ImageView[] dotViews;
    private WebImageView[] imageViews;
    /**
     * True while the user drags the pager; auto-advance skips its step during that time.
     */
    private boolean isScrolling;
    public ViewGroup mTipsGroup;

    public LoopViewPager viewPager;
    public RelativeLayout viewPagerLayout;
    /**
     * Set to 2 when a two-banner list has been duplicated, otherwise 0; onPageSelected uses it to
     * fold pager positions back onto the two dots.
     */
    private int realPageCount;
    private ArrayList<Banner> banners = new ArrayList<Banner>();
    /**
     * Parallel to banners: entry i is the image of banner i, so imageViews and banners share
     * indexes.
     */
    private ArrayList<BaseImage> bannerImages = new ArrayList<BaseImage>();
    private int currentPosition = 0;
    private int maxSize = 20;
    private Handler handler;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.handler = new BannerHandler(this);
        initView();
    }


    /**
     * Unlike the XML constructor, this one also starts the banner request itself.
     */
    public BannerView(Context context) {
        super(context);
        this.context = context;
        this.handler = new BannerHandler(this);
        requestBannerData();
        initView();
    }

    /**
     * 延迟发送消息
     */
    private void scheduleNextPage() {
        // Clearing any pending message first keeps only one timer running, even when this is
        // called repeatedly.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Holds the view through a weak reference so queued messages do not keep it alive; once the
     * view is collected, messages are ignored.
     */
    private static class BannerHandler extends Handler {
        private WeakReference<BannerView> viewRef;

        public BannerHandler(BannerView view) {
            viewRef = new WeakReference<BannerView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewRef.get() != null) {
                viewRef.get().sendHandleMessage();
            }
        }
    }

    private class BannerItemClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            // With zero images there is no banner to look up.
            if (imageViews.length == 0) {
                return;
            }
            // The current pager position selects the banner, and its name is logged before the
            // detail request.
            int currentPos = viewPager.getCurrentItem();
            YmAnalysisUtils.customEventWithLable(context, "70", banners.get(currentPos).getBannerName());
            loadBannerDetail(banners.get(currentPos).getBannerId());
        }
    }


    private void openBanner(Banner banner) {
        UiNavigation.startBannerTypeActivity(this.getContext(), banner);
    }

    /**
     * 通过BannerId获取详情页
     */
    private void loadBannerDetail(String bannerID) {
        // The tapped banner is not opened directly: it is fetched again by id, and only a
        // succeeded result with a non-null banner is opened. Failures do nothing.
        BannerAPi.getBannerById(bannerID, new ResponseCallbackImpl(BannerDetailResult.class) {
            @Override
            public Object getContextOrFragment() {
                return BannerView.this.getContext();
            }

            @Override
            public void onSuccess(Object response) {
                BannerDetailResult result = (BannerDetailResult) response;
                handleDetailResult(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailed(Throwable error, int code) {
            }

            private void handleDetailResult(BannerDetailResult result) {
                if (result == null || !result.isSucceeded() || result.getBanner() == null) {
                    return;
                }
                openBanner(result.getBanner());
            }
        });
    }

    private void setImageBackground(int selectItems) {
        // Only the dot at selectItems gets the checked drawable; an index past the array leaves
        // every dot normal.
        for (int i = 0; i < dotViews.length; i++) {
            if (i == selectItems) {
                dotViews[i].setImageResource(R.drawable.detail_pic_dot_checked);
            } else {
                dotViews[i].setImageResource(R.drawable.detail_pic_dot_normal);
            }
        }
    }

    private void setViewPageHeight(int screenWidth) {
        // Both the wrapper and the pager get 40% of the width, truncated; a 1080-pixel screen
        // gives 432 pixels.
        viewPagerLayout.getLayoutParams().height = (int) (screenWidth * 0.4);
        viewPager.getLayoutParams().height = (int) (screenWidth * 0.4);
    }

    public LoopViewPager getViewPager() {
        return viewPager;
    }

    @SuppressLint("InflateParams")
    public void initView() {
        // The view is inflated without a parent and added by hand, so the layout root's own layout
        // parameters are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.banner_view, null);
        viewPagerLayout = (RelativeLayout) view.findViewById(R.id.viewgrouplayout);
        viewPager = (LoopViewPager) view.findViewById(R.id.viewPager);
        mTipsGroup = (ViewGroup) view.findViewById(R.id.viewGroup);
        addView(view);
    }


    @Override
    public void onPageScrollStateChanged(int status) {
        switch (status) {
            // Only idle and dragging change the flag; settling leaves it as it was.
            case ViewPager.SCROLL_STATE_IDLE:
                isScrolling = false;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                isScrolling = true;
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        // Folds positions onto the dots when the list was duplicated: with two banners expanded to
        // eight pages, position 5 selects dot 5 % 2 = 1. Otherwise the index is used as is.
        if (realPageCount != 0) {
            index = index % realPageCount;
        }
        setImageBackground(index);
    }

    public void requestBannerData() {
        BannerAPi.getBanner(new ResponseCallbackImpl(BannerResult.class) {
            @Override
            public Object getContextOrFragment() {
                return BannerView.this.getContext();
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onSuccess(Object response) {
                BannerResult result = (BannerResult) response;
                handleBannerResult(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailed(Throwable error, int code) {
                // A failed refresh keeps an existing multi-page carousel rotating by rearming the
                // timer.
                if ((viewPager != null) && (viewPager.getAdapter() != null) && (viewPager.getAdapter().getCount() > 1)) {
                    scheduleNextPage();
                }
            }


            @SuppressLint("ClickableViewAccessibility")
            public void handleBannerResult(BannerResult result) {
                // An unsuccessful result leaves the current carousel untouched.
                if (result == null || !result.isSucceeded()) {
                    return;
                }
                banners.clear();
                mTipsGroup.removeAllViews();

                // A missing or empty list hides both the pager and the dots.
                if (result.bannerList == null || result.bannerList.size() <= 0) {
                    viewPager.setVisibility(View.GONE);
                    mTipsGroup.setVisibility(View.GONE);
                } else {
                    setData(result.bannerList);
                }
            }

        });
    }

    public void sendHandleMessage() {
        // While the user drags, the step is skipped but the next message is still posted, so
        // rotation resumes three seconds later.
        if (!isScrolling) {
            if (banners.size() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        }
        // Posted without clearing first, so this keeps the loop alive; only stopHandler or
        // scheduleNextPage remove it.
        handler.sendEmptyMessageDelayed(0, 3000);//3秒切换一张图
    }


    public void setData(ArrayList<Banner> baseImages) {

        bannerImages.clear();
        banners.clear();
        mTipsGroup.removeAllViews();

        // From here on, banners is the caller's list itself, so the duplication below also grows
        // that list.
        this.banners = baseImages;

        //当只有两张轮播图的时候，进行数据复制
        if (banners.size() == 2) {
            // ArrayList.addAll copies its source before appending, so adding the list to itself
            // doubles it: two banners become four, then eight, while realPageCount stays 2 for the
            // dots.
            this.banners.addAll(banners);
            this.banners.addAll(banners);
            realPageCount = 2;
        } else {
            realPageCount = 0;
        }

        for (int i = 0; i < this.banners.size(); i++) {
            bannerImages.add(this.banners.get(i).newBannerImages);
        }

        // Normally there is one dot per image, but a duplicated list gets only two; three banners
        // give three dots, while two banners give two dots over eight images.
        dotViews = new ImageView[realPageCount == 0 ? bannerImages.size() : realPageCount];
        for (int i = 0; i < dotViews.length; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            imageView.setLayoutParams(params);
            dotViews[i] = imageView;
            // The first dot starts checked to match setCurrentItem(0) below.
            if (i == 0) {
                dotViews[i].setImageResource(R.drawable.detail_pic_dot_checked);
            } else {
                dotViews[i].setImageResource(R.drawable.detail_pic_dot_normal);
            }
            mTipsGroup.addView(imageView);
        }


        imageViews = new WebImageView[bannerImages.size()];
        int screenWidth = DeviceInfoUtils.getScreenWidth(context);
        for (int i = 0; i < imageViews.length; i++) {
            WebImageView imageView = new WebImageView(context);
            imageViews[i] = imageView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Images without a URL still become pages; they are just left empty.
            if (bannerImages.get(i) != null && bannerImages.get(i).getUrl() != null) {
                imageView.setImageUrl(bannerImages.get(i).getUrl());
            }
            imageView.setOnClickListener(new BannerItemClickListener());
        }

        viewPager.setId(new Random().nextInt((100)));
        setViewPageHeight(screenWidth);

        // Several banners loop, show dots and start auto-advance. A single banner is shown without
        // looping, dots or a timer. No banners hide the carousel.
        if (this.banners.size() > 1) {
            viewPager.setVisibility(View.VISIBLE);
            mTipsGroup.setVisibility(View.VISIBLE);
            viewPager.enableLoop(true);
            viewPager.setOnPageChangeListener(this);
            viewPager.setAdapter(new BannerPagerAdapter());
            viewPager.setCurrentItem(0);
            scheduleNextPage();
        } else {
            if (this.banners.size() == 1) {
                mTipsGroup.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                viewPager.enableLoop(false);
                viewPager.setOnPageChangeListener(this);
                viewPager.setAdapter(new BannerPagerAdapter());
            } else {
                viewPager.setVisibility(View.GONE);
                mTipsGroup.setVisibility(View.GONE);
            }
        }
    }

    class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // The page count comes from imageViews, which includes the duplicated copies.
            return imageViews != null ? imageViews.length : 0;
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            // Returns the prebuilt view for the position. Any exception from addView, such as for
            // a view that still has a parent, is swallowed, and the same view is returned anyway.
            WebImageView imageView = imageViews[arg1];
            try {
                ((ViewPager) arg0).addView(imageView);
            } catch (Exception e) {

            }
            return imageView;
        }

        /**
         * Pages are never removed, so each prebuilt view stays attached and is reused when
         * instantiated again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the view itself as the key.
            return view == object;
        }
    }

    /**
     * 停止轮播图
     */
    public void stopHandler() {
        // Stops the rotation loop; scheduleNextPage, setData or a failed refresh with several
        // pages starts it again.
        handler.removeMessages(0);
    }

}
