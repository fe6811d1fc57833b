/*
 * One row of a timed-discount product list: image, title, a struck-through original price, the
 * discount price and one action button whose look and behaviour follow the product's discount
 * state. fillData chooses one of four states (reminder, panic buy, more coupons, sold out) and
 * binds the matching button. The reminder button toggles a remind subscription through
 * DiscountApis, sending the user to login first when needed, and reports the outcome through
 * OnRemindOrUnRemindFinishedListener. The product is kept as a view tag under R.string.product,
 * which the shared click listener and the public setOrCancelRemind read back.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.DiscountApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.DiscountStage;
import com.bravero.ymctoc.net.model.ProductDiscountInfo;
import com.bravero.ymctoc.net.model.Search;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

public class DiscountProductView extends LinearLayout {
    private WebImageView productImage;
    private WebImageView tagImage;
    private TextView titleText;
    private TextView oriPriceText;
    private TextView discountPriceText;
    private TextView pointPriceText;
    private Button panicBuyButton;
    private TextView soldOrRemindedText;
    private Button remindButton;
    private View dividerLine;
    private View fullDividerLine;
    /**
     * The hosting context, cast in initView; it shows and hides the loading progress around remind
     * requests.
     */
    private BaseActivity activity;
    private OnRemindOrUnRemindFinishedListener remindListener;
    /**
     * Shared by the row, its image and the panic-buy button; each of them carries its product as a
     * tag, and a view with no tag is ignored.
     */
    NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v.getTag(R.string.product)!=null) {
                BaseProduct product = (BaseProduct) v.getTag(R.string.product);
                ProductDetailActivity.startActivity(activity, product.id, product.tracing, product.tracking);
            }
        }
    };

    /**
     * onRemindOrUnRemindLogin receives this row when login is required and null once a request
     * goes out; onRemindOrUnRemindFinished receives the remind flag as it was before the toggle.
     */
    public interface OnRemindOrUnRemindFinishedListener{
        public void onRemindOrUnRemindFinished(boolean wasRemind);
        public void onRemindOrUnRemindLogin(DiscountProductView unlogInproductItem);
    }

    public DiscountProductView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public DiscountProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DiscountProductView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // The cast throws ClassCastException unless the view is created with a BaseActivity
        // context.
        activity = (BaseActivity) this.getContext();
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.item_discount, this);
        bindViews();
    }

    private void bindRemindButton(final BaseProduct product) {
        // Draws the button from the current flag, while setOrCancelRemind reads the flag again at
        // click time, so a click toggles whatever state the product holds then.
        updateRemindButton(product.getProductDiscountInfo().isRemindFlag());
        remindButton.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                setOrCancelRemind(product);

            }
        });

        soldOrRemindedText.setTextColor(getResources().getColor(R.color.c_99));
        // Shows in grey how many people have set a reminder.
        soldOrRemindedText.setText(activity.getString(R.string.set_remind_persons, product.getProductDiscountInfo().getRemindedNum()));

    }

    /**
     * Used for sold-out SUPER_STAR products that have a sold-out link: the button becomes a
     * red-outlined more-coupons action that logs an analytics event and follows that link through
     * UiNavigation.
     */
    private void bindMoreCoupons(final BaseProduct product, final ProductDiscountInfo productDiscountInfo) {
        panicBuyButton.setBackgroundResource(R.drawable.shape_white_stroke_red_1);
        panicBuyButton.setText(R.string.more_coupons);
        panicBuyButton.setTag(R.string.product, product);
        panicBuyButton.setTextColor(getResources().getColor(R.color.red));

        panicBuyButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                YmAnalysisUtils.customEventWithLable(activity, "112", "限时抢购-更多优惠");
                UiNavigation.handlUri(getContext(), productDiscountInfo.getSoldOutURI(), Search.SEARCH_FROM.DISCOUNT);
            }
        });

        // Falls back to an empty string, so a missing stock tip clears any text left from an
        // earlier bind.
        soldOrRemindedText.setText(TextUtils.isEmpty(productDiscountInfo.getStockTips()) ? "" : productDiscountInfo.getStockTips());
        soldOrRemindedText.setTextColor(activity.getResources().getColor(R.color.red));

    }

    /**
     * true means a reminder is set, so the button offers to cancel it in the outlined style; false
     * shows the filled style asking to set one.
     */
    private void updateRemindButton(boolean wasRemind) {

        if (wasRemind) {
            remindButton.setBackgroundResource(R.drawable.shape_rect_bg_white_stroke_0c85fe);
            remindButton.setText(R.string.cancel_remind_me);
            remindButton.setTextColor(getResources().getColor(R.color.c_0c85fe));
        } else {
            remindButton.setBackgroundColor(getResources().getColor(R.color.c_0c85fe));
            remindButton.setText(R.string.remind_me);
            remindButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void bindViews() {
        productImage = (WebImageView) findViewById(R.id.iv_product);
        tagImage = (WebImageView) findViewById(R.id.iv_product_tag);
        titleText = (TextView) findViewById(R.id.tv_product_title);
        oriPriceText = (TextView) findViewById(R.id.tv_ori_price);
        discountPriceText = (TextView) findViewById(R.id.tv_discount_price);
        pointPriceText = (TextView) findViewById(R.id.tv_discount_price_point);
        panicBuyButton = (Button) findViewById(R.id.btn_panic_buy);
        remindButton = (Button) findViewById(R.id.btn_remind);
        soldOrRemindedText = (TextView) findViewById(R.id.tv_sale_out_or_reminded_count);
        dividerLine = findViewById(R.id.view_line);
        fullDividerLine = findViewById(R.id.view_line_full);
    }

    /**
     * The normal buying state: a red panic-buy button that opens the product detail through the
     * shared listener, plus a red sold count.
     */
    private void bindPanicBuy(BaseProduct product) {
        panicBuyButton.setBackgroundResource(R.drawable.shape_common_red);
        panicBuyButton.setText(R.string.panic_buy);
        panicBuyButton.setTextColor(getResources().getColor(R.color.white));
        panicBuyButton.setTag(R.string.product, product);

        panicBuyButton.setOnClickListener(clickListener);

        soldOrRemindedText.setText(activity.getString(R.string.discount_sell_count, product.getProductDiscountInfo().getSoldNumDisplay()));
        soldOrRemindedText.setTextColor(activity.getResources().getColor(R.color.red));

    }

    private void bindSellOut(BaseProduct product, final ProductDiscountInfo productDiscountInfo) {
        panicBuyButton.setBackgroundColor(this.getResources().getColor(R.color.c_99));
        panicBuyButton.setText(R.string.sell_out);
        panicBuyButton.setTextColor(this.getResources().getColor(R.color.white));
        panicBuyButton.setTag(R.string.product, product);
        // Clearing the listener makes the grey sold-out button do nothing when tapped, while its
        // tag still holds the product.
        panicBuyButton.setOnClickListener(null);

        soldOrRemindedText.setText(TextUtils.isEmpty(productDiscountInfo.getStockTips()) ? "" : productDiscountInfo.getStockTips());

        soldOrRemindedText.setTextColor(activity.getResources().getColor(R.color.c_99));

    }

    /**
     * A null product leaves the row untouched; with null discount info only the image, title and
     * original price are bound, and the buttons and discount texts keep their state from any
     * earlier bind.
     */
    public void fillData(BaseProduct product) {
        if (product != null) {
            setTag(R.string.product, product);
            setOnClickListener(clickListener);

            productImage.setTag(R.string.product, product);
            productImage.setOnClickListener(clickListener);
            // mainImage may be absent, in which case a null URL is handed to WebImageView.
            productImage.setImageUrl(product.mainImage == null ? null : product.mainImage.getImageUrl());

            titleText.setText(product.getName());
            oriPriceText.setText(product.getFormatPrice());
            oriPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            ProductDiscountInfo productDiscountInfo = product.getProductDiscountInfo();
            if (productDiscountInfo != null) {
                // Same split as in other price views: for 99.9 the int cast gives "99" and
                // PriceUtils formats the decimal part.
                discountPriceText.setText(String.valueOf((int)productDiscountInfo.getDiscountPrice()));
                pointPriceText.setText(PriceUtils.formatPriceWithDecimal(productDiscountInfo.getDiscountPrice()));
                tagImage.setImageUrl(productDiscountInfo.getImageMark() == null ? null : productDiscountInfo.getImageMark().getImageUrl());

                DiscountStage discountStage = productDiscountInfo.getDiscountStage();
                // A negative remaining time on the stage switches the row to the reminder button;
                // zero, a positive value or no stage at all leads to the purchase states.
                if (discountStage != null && discountStage.getTimeRemain() < 0) {
                    remindButton.setVisibility(View.VISIBLE);
                    panicBuyButton.setVisibility(View.GONE);
                    bindRemindButton(product);
                } else {
                    remindButton.setVisibility(View.GONE);
                    panicBuyButton.setVisibility(View.VISIBLE);

                    // Example: soldRate 80 gives panic buy; soldRate 100 on a SUPER_STAR product
                    // with a non-empty sold-out URI gives more coupons; soldRate 100 with an empty
                    // URI or any other type gives sold out.
                    if (productDiscountInfo.getSoldRate() < 100) {
                        bindPanicBuy(product);
                    } else {
                        if (productDiscountInfo.getDiscountProductType() == ProductDiscountInfo.DiscountProductType.SUPER_STAR &&
                                !TextUtils.isEmpty(productDiscountInfo.getSoldOutURI())) {
                            bindMoreCoupons(product, productDiscountInfo);
                        } else {
                            bindSellOut(product, productDiscountInfo);
                        }

                    }
                }
            }


        }
    }

    public void hideLines() {
        fullDividerLine.setVisibility(GONE);
        dividerLine.setVisibility(GONE);
    }

    public void setOnRemindOrUnRemindFinishedListener(OnRemindOrUnRemindFinishedListener listener) {
        remindListener = listener;
    }

    /**
     * Reads the product stored by fillData, so it does nothing until fillData has bound a product.
     */
    public void setOrCancelRemind() {
        BaseProduct product = (BaseProduct) this.getTag(R.string.product);
        if(product != null) {
            setOrCancelRemind(product);
        }
    }

    private void setOrCancelRemind(final BaseProduct product) {

        // When not logged in, it opens LogonActivity with request code 20008, hands this row to
        // the listener and sends no request.
        if (!LoginUserManager.getInstance().isLogin()) {
            LogonActivity.startActivityForResult(activity, 20008, 0);
            if (remindListener != null) {
                remindListener.onRemindOrUnRemindLogin(DiscountProductView.this);
            }

        } else {
            if (remindListener != null) {
                remindListener.onRemindOrUnRemindLogin(null);
            }

            activity.showLoadingProgress();

            // The action comes from the flag as it is before the request, and wasRemind is
            // captured so the response handler knows which way the toggle went.
            final boolean wasRemind = product.getProductDiscountInfo().isRemindFlag();
            DiscountApis.RemindAction remindAction = wasRemind? DiscountApis.RemindAction.unremind : DiscountApis.RemindAction.remind;
            String pid = product.id;
            // A discount stage is required here; in the reminder state chosen by fillData one is
            // always present.
            String stageId = product.getProductDiscountInfo().getDiscountStage().getId();

            ResponseCallbackImpl responseCallback = new ResponseCallbackImpl(BaseResponse.class) {
                @Override
                public Object getContextOrFragment() {
                    return activity;
                }

                @Override
                public void onSuccess(Object object) {
                    handleRemindResponse((BaseResponse) object, product, wasRemind);
                }

                @Override
                public void onFailed(Throwable error, int errorCode) {
                }

                // The loading progress shown before the request is hidden here.
                @Override
                public void onFinish() {
                    super.onFinish();

                    activity.hideLoadingProgress();
                }
            };
            DiscountApis.requestSetDiscountRemind(remindAction, pid, stageId, responseCallback);

        }
    }
    /**
     * Only a succeeded response changes anything. Example: remindedNum 0 with wasRemind true gives
     * -1, which is clamped to 0; the flag is then flipped and the listener gets the previous
     * state.
     */
    private void handleRemindResponse(BaseResponse response, BaseProduct product, boolean wasRemind) {
        if (response != null && response.isSucceeded()) {
            int remindedNum = product.getProductDiscountInfo().getRemindedNum();
            if (wasRemind) {
                remindedNum = remindedNum - 1;
            } else {
                remindedNum = remindedNum + 1;
            }
            remindedNum = remindedNum < 0 ? 0 : remindedNum;
            product.getProductDiscountInfo().setRemindedNum(remindedNum);
            product.getProductDiscountInfo().setRemindFlag(wasRemind ? false : true);

            if (remindListener != null) {
                remindListener.onRemindOrUnRemindFinished(wasRemind);
            }
        }
    }

    /**
     * true shows the full-width divider and false the short one; hideLines hides both.
     */
    public void showDiffLine(boolean isDiffLine){
        if(isDiffLine){
            fullDividerLine.setVisibility(VISIBLE);
            dividerLine.setVisibility(GONE);
        }else{
            fullDividerLine.setVisibility(GONE);
            dividerLine.setVisibility(VISIBLE);
        }
    }
}
