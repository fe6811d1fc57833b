/*
 * Shows the summary block of a product detail screen: the title, the sale price range, and then
 * either a group-buying section or the normal section. The normal section has the favorite button,
 * the discount countdown, the original price, the brand, the view count, freight, update time and
 * location. initView runs from every constructor; it inflates the layout and caches its views.
 * bindData must then be called with a product before any click, because both bind paths and the
 * favorite handler read the stored product. The context is cast to ProductDetailActivity to start
 * login and to hide the loading indicator, so any other host throws ClassCastException. When the
 * discount countdown ends, the registered listener is asked to request new data.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.MyFavoriteApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.ManagerFavResult;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ProductDetailGroupon;
import com.bravero.ymctoc.net.model.ProductDiscountInfo;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.util.SpanUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

public class ProductSimpleInformation extends LinearLayout {

    private Context context;
    /**
     * Set by bindData and read by both bind paths and by the favorite handler; it is null until
     * bindData runs.
     */
    private Product product;
	private TextView title;
	private TextView salePrice;
    private TextView viewCount;
    private TextView favoriteButton;
    private DetailDiscountView discountView;

    private RelativeLayout originalPriceLayout;
    private TextView originalPriceLabel;
    private TextView originalPrice;
    private LinearLayout brandLayout;
    private TextView brand;
    /**
     * Second view-count label inside the original price row, used instead of viewCount whenever
     * that row is shown.
     */
    private TextView viewCountAlt;
    private RelativeLayout refundLayout;
    private TextView freight;
    private TextView updateTime;
    private TextView location;
    /**
     * Inflated at most once, the first time a group-buying product is bound; the two view fields
     * below are looked up only after that.
     */
    private ViewStub serviceDescStub;

    private LinearLayout serviceDescLayout;
    private WebImageView serviceDescImage;
    private RelativeLayout groupNumberLayout;
    private TextView normalPriceTitle;
    private TextView normalPrice;
    private TextView groupNumber;

    /**
     * Told when the discount countdown finishes; it may be null, in which case nothing is
     * requested.
     */
    private OnProductSimpleInformationListener listener;

    public interface OnProductSimpleInformationListener {
        public void onRequest();
    }

    /**
     * All three constructors end in initView, so the child views exist as soon as the widget is
     * built.
     */
    public ProductSimpleInformation(Context context) {
        super(context);
        initView(context);
    }

    public ProductSimpleInformation(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProductSimpleInformation(Context context,@Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Fills the non-group-buying section from the stored product; bindData calls it only after
     * storing the product. The original price row forced visible here may be hidden again further
     * down when neither brand nor original price is present.
     */
    private void bindNormalInfo() {
        this.favoriteButton.setVisibility(VISIBLE);
        this.discountView.setVisibility(VISIBLE);
        this.originalPriceLayout.setVisibility(VISIBLE);
        this.refundLayout.setVisibility(VISIBLE);
        // The icon mirrors the product's current favorite flag; the add and cancel callbacks
        // switch it later.
        if(this.product.isFav()) {
            this.favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favorited_icon, 0, 0);
        } else {
            this.favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favorite_icon, 0, 0);
        }
        this.favoriteButton.setOnClickListener(this.favoriteClickListener);
        discountView.fillDataToView(this.product);
        // Each bind replaces the countdown callback, which forwards to the listener only when one
        // is set.
        discountView.setOnCountDownFinished(new DetailDiscountView.OnCountDownFinished() {
            @Override public void onFinished() {
                if (listener != null) {
                    listener.onRequest();
                }
            }
        });

        // A zero or negative original price hides both the label and the value.
        if(product.getOriPrice() > 0) {
            originalPriceLabel.setVisibility(VISIBLE);
            originalPrice.setVisibility(VISIBLE);
            // strike through
            originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            originalPrice.setText(getResources().getString(R.string.money, PriceUtils.formatPriceMatch(product.getOriPrice())));
        } else {
            originalPriceLabel.setVisibility(GONE);
            originalPrice.setVisibility(GONE);
        }

        // A missing brand object or an empty brand name both hide the brand row.
        if(product.brand == null || TextUtils.isEmpty(product.brand.name)) {
            brandLayout.setVisibility(GONE);
        } else {
            brand.setText(product.brand.name);
            brandLayout.setVisibility(VISIBLE);
        }

        // if neither brand nor original price is shown, show the view count on its own.
        String viewcountStr = getResources().getString(R.string.product_detail_view_count, product.getBrowNum());
        if(brandLayout.getVisibility() == VISIBLE || originalPrice.getVisibility() == VISIBLE) {
            viewCount.setVisibility(GONE);
            viewCountAlt.setText(viewcountStr);
            originalPriceLayout.setVisibility(VISIBLE);
        } else {
            viewCount.setVisibility(VISIBLE);
            viewCount.setText(viewcountStr);
            originalPriceLayout.setVisibility(GONE);
        }
        freight.setText(product.getFreight());
        // An empty update time hides the label instead of leaving a blank one.
        if (!TextUtils.isEmpty(product.updateTime)) {
            this.updateTime.setVisibility(VISIBLE);
            this.updateTime.setText(String.format("%s", product.updateTime));
        } else {
            this.updateTime.setVisibility(GONE);
        }
        location.setText(product.location);
    }

    /**
     * Opens the login screen for a result. The cast means the context must be a
     * ProductDetailActivity, or it throws ClassCastException. The favorite handler passes 3 as the
     * request code.
     */
    private void startLogin(int requestCode) {
        Intent intent = new Intent(context, LogonActivity.class);
        ((ProductDetailActivity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Stores the context for later toasts, dialogs and casts. It then inflates
     * product_detail_content straight into this layout and caches every view that the bind methods
     * use.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.product_detail_content, this, true);
		title = (TextView)this.findViewById(R.id.detail_title);
		salePrice = (TextView)this.findViewById(R.id.sale_price_id);
        viewCount = (TextView)this.findViewById(R.id.brownum);
        favoriteButton = (TextView)this.findViewById(R.id.collect_product_iv);
        discountView = (DetailDiscountView)this.findViewById(R.id.view_detail_discount);

        groupNumberLayout = (RelativeLayout)findViewById(R.id.rl_group_number);
        normalPriceTitle = (TextView)findViewById(R.id.tv_normal_price_title);
        normalPrice = (TextView)findViewById(R.id.tv_normal_price);
        groupNumber = (TextView)findViewById(R.id.tv_group_number);

        originalPriceLayout = (RelativeLayout)findViewById(R.id.original_price_layout);
        originalPriceLabel = (TextView) findViewById(R.id.original_price_text);

        originalPrice = (TextView) findViewById(R.id.original_price);
        brandLayout = (LinearLayout) findViewById(R.id.brand_layout);
        brand = (TextView) findViewById(R.id.detail_brand);
        viewCountAlt = (TextView) findViewById(R.id.brownum1);
        refundLayout = (RelativeLayout) findViewById(R.id.rl_refund_address);
        freight = (TextView) findViewById(R.id.freight_fee);
        updateTime = (TextView) findViewById(R.id.product_date);
        location = (TextView) findViewById(R.id.product_address);
        serviceDescStub = (ViewStub) findViewById(R.id.vs_service_desc);
    }

    /**
     * Kept in a field so that each bind reuses one instance. The checks run in order: for the
     * user's own product it shows a refusal toast, a logged-out user is sent to login, and
     * otherwise the favorite state toggles.
     */
    private NoDoubleClickListener favoriteClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v.equals(favoriteButton)) {
                BaseUser seller = product.seller;
                // If the product has no seller, the tap does nothing.
                if (seller != null) {
                    if (LoginUserManager.getInstance().isCurrentUserId(seller.id)) {
                        YmToastUtils.showToast(context, "不能收藏自己发布的商品");
                    } else if (!LoginUserManager.getInstance().isLogin()) {
                        startLogin(3);
                    } else {
                        // The choice follows the stored flag, which the request callbacks update
                        // only after the server reports success.
                        if (product.isFav()) {
                            cancelFavorite(product.id);
                        } else {
                            addFavorite(product.id);
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds the price as one spannable string: a styled ¥ sign and the minimum price, plus a dash
     * and the maximum when max exceeds min. Each decimal part gets the decimal style.
     */
    private void setPriceText(TextView salePrice,double minPrice,double maxPrice) {
        String minPriceStr = PriceUtils.formatPriceMatch(minPrice);
        String maxPriceStr = PriceUtils.formatPriceMatch(maxPrice);

        StringBuilder builder = new StringBuilder("¥");
        SpannableString spannableString = null;
        // Equal prices, or a maximum below the minimum, show just the minimum.
        if(maxPrice <= minPrice) {
            spannableString = new SpannableString(builder.append(minPriceStr).toString());
        } else {
            builder.append(minPriceStr).append("-").append(maxPriceStr);
            spannableString = new SpannableString(builder.toString());
            // The start index skips the ¥, the minimum and the dash. Example: min "12.50" and max
            // "30.00" give "¥12.50-30.00"; 5 + 2 + 2 = 9, the dot of the maximum, so the span
            // covers ".00" up to the end at 12.
            if (maxPriceStr.contains(".")) {
                TextAppearanceSpan span = new TextAppearanceSpan(context, R.style.PriceStyleDecimal);
                spannableString.setSpan(span,minPriceStr.length() + 2 + maxPriceStr.indexOf("."),builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        TextAppearanceSpan span = new TextAppearanceSpan(context, R.style.PriceStyleRMB);
        spannableString.setSpan(span, 0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The offsets are shifted by one for the leading ¥. With min "12.50", indexOf gives 2, so
        // the span runs from 3 to 6 and covers ".50" in "¥12.50".
        if (minPriceStr.contains(".")) {
            TextAppearanceSpan spanDecimal = new TextAppearanceSpan(context, R.style.PriceStyleDecimal);
            spannableString.setSpan(spanDecimal, minPriceStr.indexOf(".")+1,minPriceStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        salePrice.setText(spannableString, TextView.BufferType.SPANNABLE);
    }



    /**
     * Fills the group-buying section. bindData calls it only when isGroupon is true, so the
     * discount info read below is non-null. The groupon argument must be non-null, because its tag
     * is read directly.
     */
    private void bindGrouponInfo(final ProductDetailGroupon groupon) {
        groupNumberLayout.setVisibility(View.VISIBLE);

        // A ViewStub leaves its parent once inflated, so a null parent means an earlier bind
        // already inflated it; the lookups below then find the inflated views.
        if(serviceDescStub.getParent() != null){
            serviceDescStub.inflate();
        }
        serviceDescLayout = (LinearLayout) findViewById(R.id.ll_service_desc);
        serviceDescImage = (WebImageView) findViewById(R.id.iv_service_desc);

        // Both reads call the same helper. The exact string "¥0.00" counts as no normal price and
        // hides both its title and its value.
        if (ProductSelectDialog.getOriPriceString(product).equals("¥0.00")) {
            normalPriceTitle.setVisibility(View.GONE);
            normalPrice.setVisibility(View.GONE);
        } else {
            normalPrice.setText(ProductSelectDialog.getOriPriceString(product));
        }

        // With no stock tips, the group-number text keeps whatever it showed before.
        if (!TextUtils.isEmpty(product.getProductDiscountInfo().getStockTips())) {
            groupNumber.setText(product.getProductDiscountInfo().getStockTips());
        }

        serviceDescImage.setImageUrl(groupon.getGrouponTag().getImageUrl());

        // Tapping the service row opens a bottom dialog with the groupon tag page URL wrapped in a
        // BaseImage.
        serviceDescLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override public void onNoDoubleClick(View v) {
                BaseImage baseImage = new BaseImage();
                baseImage.setUrl(groupon.getGrouponTagUrl());
                CommonBottomDialog.newInstanceAndShow(context, baseImage);
            }
        });
    }

    /**
     * True only when discount info exists and its type is GROUPON; any other type, or no info,
     * takes the normal path.
     */
    private boolean isGroupon(){
        return product.getProductDiscountInfo() != null && product.getProductDiscountInfo().getType() == ProductDiscountInfo.DiscountType.GROUPON;
    }

    /**
     * Stores the product, sets the price range from ProductSelectDialog, then binds one of the two
     * sections and builds the title with a red corner tag. The product's fields are read directly,
     * so it must be non-null.
     */
    public void bindData(Product product, ProductDetailGroupon groupon) {
        this.product = product;
        double[] minAndMaxPrice = ProductSelectDialog.getPriceRange(this.product);
        setPriceText(salePrice,minAndMaxPrice[0], minAndMaxPrice[1]);
        // groupon info
        if(isGroupon()) {
            this.bindGrouponInfo(groupon);
            // In this branch the corner tag is the member count formatted through
            // common_groupon_count.
            String groupBuyingNo = getResources().getString(R.string.common_groupon_count, this.product.getProductDiscountInfo().getSeveralMember());
            title.setText(SpanUtils.getCornerSpan(this.product.title, groupBuyingNo, Color.RED, 12, 6, 15));
        } else {   // normal info
            this.bindNormalInfo();
            String dateStr = this.product.getRecencyStr();
            // For direct-sale shops, the official shop label replaces the recency text.
            if(product.getSeller() != null && product.getSeller().isDirectSaleShop()) {
                dateStr = getResources().getString(R.string.official_direct_sale_shop);
            }
            title.setText(SpanUtils.getCornerSpan(this.product.title, dateStr, Color.RED, 12, 6, 15));
        }
	}

    /**
     * Logs an analytics event, then asks the server to add the favorite. Failures are ignored, so
     * the icon and the flag stay as they were.
     */
    public void addFavorite(String objectId) {
        YmAnalysisUtils.customEventWithLable(context, "19", "商品详情添加收藏");
        MyFavoriteApis.requestAddFavorite(objectId, new ResponseCallbackImpl(ManagerFavResult.class) {

            @Override
            public void onFailed(Throwable throwable, int errorCode) {
                // doNothing
            }

            @Override
            public void onSuccess(Object data) {
                handleFavResult((ManagerFavResult) data);
            }

            @Override
            public Object getContextOrFragment() {
                return context;
            }

            // Hides the host activity's loading indicator. On success it switches to the filled
            // icon and stores the server's favorite flag instead of assuming true.
            private void handleFavResult(ManagerFavResult result) {
                ((ProductDetailActivity) context).hideLoadingProgress();
                if (result.isSucceeded()) {
                    favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favorited_icon, 0, 0);
                    YmToastUtils.showToast(context.getApplicationContext(), "添加收藏成功");
                    product.setFav(result.isFav());
                }
            }
        });
    }

    /**
     * Works like addFavorite but logs no analytics event. On success the outline icon returns and
     * the flag is taken from the result.
     */
    public void cancelFavorite(String objectId) {
        MyFavoriteApis.requestCancelFaorite(objectId, new ResponseCallbackImpl(ManagerFavResult.class) {
            @Override
            public void onFailed(Throwable throwable, int errorCode) {
                // doNothing
            }

            @Override
            public void onSuccess(Object data) {
                handleFavResult((ManagerFavResult) data);
            }

            @Override
            public Object getContextOrFragment() {
                return context;
            }

            private void handleFavResult(ManagerFavResult result) {
                ((ProductDetailActivity) context).hideLoadingProgress();
                if (result.isSucceeded()) {
                    YmToastUtils.showToast(context.getApplicationContext(), "取消收藏成功");
                    favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favorite_icon, 0, 0);
                    product.setFav(result.isFav());
                }
            }
        });
    }

    /**
     * Exposes the same discount view that bindNormalInfo fills.
     */
    public DetailDiscountView getViewDiscount() {
        return this.discountView;
    }

    /**
     * The listener is read when the countdown ends, not when bindNormalInfo runs, so it may be set
     * before or after binding.
     */
    public void setListener(OnProductSimpleInformationListener listener) {
        this.listener = listener;
    }
}
