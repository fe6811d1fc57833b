/*
 * A home-screen block for a timed discount activity: a background image, an hours, minutes and
 * seconds countdown, and a horizontal strip of product cards. setDiscountActivity drives all of it
 * by rebuilding the cards, replacing any running DiscountCountDownTimer and loading the stage
 * image. When the countdown ends it runs the Runnable given through setRefreshRunnable. Tapping a
 * card opens DiscountStageActivity with that product, while tapping the load-more view or
 * scrolling the strip to its end opens it with null.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.DiscountActivity;
import com.bravero.ymctoc.net.model.DiscountStage;
import com.bravero.ymctoc.ui.activity.DiscountStageActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.DiscountCountDownTimer;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.ArrayList;

/**
 * Listens to its own scroll view, so reaching the right end acts like tapping load more.
 */
public class DiscountActivityView extends RelativeLayout implements LqHorizontalScrollview.OnScrollToEndListener{

    private WebImageView bgImage;
    private TextView hourText;
    private TextView minutesText;
    private TextView secondsText;
    private LqHorizontalScrollview horizontalScrollView;
    private LayoutInflater inflater;
    private LinearLayout productContainer;
    private DiscountCountDownTimer countDownTimer;
    private View loadMoreView;
    private DiscountActivity discountActivity;

    public DiscountActivityView(Context context) {
        this(context, null);
    }

    public DiscountActivityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscountActivityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews(){
        inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates straight into this layout, so the findViewById calls below find the inflated
        // children.
        inflater.inflate(R.layout.home_discount_activity, this);

        productContainer = (LinearLayout) findViewById(R.id.activity_product_container);
        hourText = (TextView) findViewById(R.id.tv_hour);
        minutesText = (TextView) findViewById(R.id.tv_minutes);
        secondsText = (TextView) findViewById(R.id.tv_seconds);
        bgImage = (WebImageView) findViewById(R.id.image_bg);
        horizontalScrollView = (LqHorizontalScrollview) findViewById(R.id.scroll_view);
        horizontalScrollView.setOnScrollToEndListener(this);
        loadMoreView = findViewById(R.id.ll_load_more);
        loadMoreView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startDiscountStageActivity();
            }
        });

    }
    /**
     * Logs an analytics event before opening the stage screen; a null product opens it with no
     * product chosen.
     */
    private void openStageActivity(BaseProduct product){
        YmAnalysisUtils.customEventWithLable(getContext(), "91", "首页限时抢购位入口");
        DiscountStageActivity.startActivity(getContext(), product);
    }
    private void updateCountDownText(String hour,String minutes,String seconds){
        hourText.setText(hour);
        minutesText.setText(minutes);
        secondsText.setText(seconds);
    }

    /**
     * Clears the strip and hides load more first, so a null or empty list leaves an empty strip
     * with no load-more entry.
     */
    private void setData(ArrayList<BaseProduct> products) {
        loadMoreView.setVisibility(GONE);
        productContainer.removeAllViews();
        if(products == null || products.size() == 0) {
            return;
        }
        for (int i = 0; i < products.size(); i++) {
            final BaseProduct product = products.get(i);
            // Each card is inflated with no parent, so its layout comes from the explicit
            // WRAP_CONTENT params with a px15 left margin.
            View productView = LayoutInflater.from(getContext()).inflate(R.layout.home_discount_product, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.px15);
            productView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    openStageActivity(product);
                }
            });
            productContainer.addView(productView,params);
            WebImageView product_image = (WebImageView) productView.findViewById(R.id.product_image);
            WebImageView product_label = (WebImageView) productView.findViewById(R.id.product_label);
            TextView original_price = (TextView) productView.findViewById(R.id.original_price);
            TextView price = (TextView) productView.findViewById(R.id.price);
            TextView price_decimal = (TextView) productView.findViewById(R.id.price_decimal);

            if(product.getMainImage()!=null) {
                product_image.setImageUrl(product.getMainImage().getImageUrl());
            }
            // Each product shown here is expected to carry discount info, since it is read without
            // a null check.
            if (product.getProductDiscountInfo().getImageMark()!=null) {
                product_label.setImageUrl(product.getProductDiscountInfo().getImageMark().getImageUrl());
            }
            original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            original_price.setText(product.getFormatOriPrice());
            // The price is split over two views: for a price of 12.5 the int cast shows "12" and
            // PriceUtils formats the decimal part next to it.
            price.setText(String.valueOf((int) product.getPrice()));
            price_decimal.setText(PriceUtils.formatPriceWithDecimal(product.getPrice()));

        }
        // Load more appears only after at least one card has been added.
        loadMoreView.setVisibility(VISIBLE);
    }

    /**
     * The timer is stopped only here or when a new activity replaces it in setDiscountActivity.
     */
    public void cancelCountDownTimer(){
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    public LqHorizontalScrollview getHorizontalScrollView() {
        return horizontalScrollView;
    }

    @Override
    public void onScrollToEnd() {
        startDiscountStageActivity();
    }

    public void setDiscountActivity(DiscountActivity discountActivity) {
        this.discountActivity = discountActivity;
        // A null activity only clears the cards; the visibility, the countdown text and any
        // running timer stay as they were.
        if (discountActivity == null) {
            setData(null);
        } else {
            setVisibility(View.VISIBLE);

            setData(this.discountActivity.getProducts());

            // The previous timer is cancelled first, so two timers never write to the same text
            // views.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // A remaining time of zero starts no timer and leaves the last countdown values on
            // screen.
            if (this.discountActivity.getCurrStage().getTimeRemain() != 0) {
                countDownTimer = new DiscountCountDownTimer(this.discountActivity.getCurrStage().getTimeRemain());
                countDownTimer.setOnCountDownListener(new DiscountCountDownTimer.OnCountDownListener() {
                    @Override
                    public void onCountDown(String hour, String minutes, String seconds) {
                        if (DiscountActivityView.this.discountActivity != null && DiscountActivityView.this.discountActivity.getCurrStage() != null && DiscountActivityView.this.discountActivity.getCurrStage().getStatus() == DiscountStage.StageStatus.ongoing) {
                            updateCountDownText(hour, minutes, seconds);
                        } else {
                            updateCountDownText(hour, minutes, seconds);
                        }
                    }

                    @Override
                    public void onCountDownFinished() {
                        // The refresh runnable is optional; when it is unset, nothing more happens
                        // when the countdown ends.
                        if (refreshRunnable != null) {
                            refreshRunnable.run();
                        }
                    }
                });
                countDownTimer.start();
            }
            // Each activity passed in needs a stage image, since its URL is read without a null
            // check.
            ImageLoader.getInstance().displayImage(this.discountActivity.getStageImage().getImageUrl(), bgImage);
        }
    }


    /**
     * Set by the owner and read only when the countdown finishes.
     */
    private Runnable refreshRunnable;

    public void setRefreshRunnable(Runnable runnable){
        refreshRunnable = runnable;
    }
    public void startDiscountStageActivity(){
        openStageActivity(null);
    }
}
