/*
 * Renders one product card with an image, a title with an optional discount corner label, a price,
 * a struck-through original price, a state notice, ad and direct-sale tags, and either stock tips
 * or a favourite count with location or inspection info. bindData stores the product and runs the
 * bind steps in order. The showLabel, showOriPrice and grouponMode flags steer those steps and are
 * set by the bindData and bindGrouponData overloads. Tapping the card or image opens the product
 * detail screen. Tapping the favourite area either starts login, passing this item along, or
 * toggles the favourite through MyFavoriteApis. The callbacks update the icon and count when the
 * server reports success. A lazily created ProgressDialog can be shown and hidden by callers.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.MyFavoriteApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.ManagerFavResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ProductDiscountInfo;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.util.SpanUtils;
import com.bravero.ymctoc.utility.RichTextUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

public class TwoColumnProductViewItem extends RelativeLayout {

    private WebImageView logoImage;
    private View favoriteLayout, supportCheckLayout, locationLayout;
    /**
     * These views are looked up once in initViews and reused each time the card is bound to
     * another product.
     */
    private TextView favoriteIcon, contentText, saleCountText, priceText, notifyText, provinceText, cityText, districtText, adTagText, originalPriceLabel, originalPriceText, directSaleTag;
    private ImageView supportCheckIcon, adImage;
    private View provinceCitySeparator, cityDistrictSeparator;
    /**
     * The product most recently bound. The favourite and click handlers read it at tap time, so
     * they act on whatever product is bound then.
     */
    private BaseProduct product;
    /**
     * Set to the current epoch milliseconds, as a string, each time the image click handler runs.
     * It stays null until the first click.
     */
    public String time = null;
    /**
     * Defaults to true, so the discount corner label appears unless a bindData overload turns it
     * off.
     */
    private boolean showLabel = true;
    private boolean showOriPrice = false;
    /**
     * Only bindGrouponData sets this to true, and no method here sets it back to false.
     */
    private boolean grouponMode = false;
    protected ProgressDialog mProgressDialog;


    public TwoColumnProductViewItem(Context context) {
        super(context);
        initViews();
    }

    public TwoColumnProductViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TwoColumnProductViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_two_column_product_item, this,
                true);
        logoImage = (WebImageView) findViewById(R.id.product_logo);
        favoriteLayout = findViewById(R.id.favorit_layout);
        notifyText = (TextView) findViewById(R.id.product_notify);
        favoriteIcon = (TextView) findViewById(R.id.favorit_icon);
        contentText = (TextView) findViewById(R.id.product_content);
        saleCountText = (TextView) findViewById(R.id.tv_sale_count);
        priceText = (TextView) findViewById(R.id.product_price);
        originalPriceLabel = (TextView) findViewById(R.id.ori_price);
        originalPriceText = (TextView) findViewById(R.id.product_ori_price);
        supportCheckLayout = findViewById(R.id.rl_tag_support_check_and_location);
        locationLayout = findViewById(R.id.ll_location);
        provinceText = (TextView) findViewById(R.id.tv_province);
        provinceCitySeparator = findViewById(R.id.view_separate_province_city);
        cityText = (TextView) findViewById(R.id.tv_city);
        cityDistrictSeparator = findViewById(R.id.view_separate_city_district);
        districtText = (TextView) findViewById(R.id.tv_district);
        supportCheckIcon = (ImageView) findViewById(R.id.iv_tag_support_check);
        adTagText = (TextView) findViewById(R.id.tv_ad_tag);
        adImage = (ImageView) findViewById(R.id.product_result_ad);
        directSaleTag = (TextView) findViewById(R.id.tv_direct_sale_shop_tag);

        // Each cell is square, with its side equal to half of the screen width minus the px6
        // dimension. For example, a 1080-pixel screen with px6 resolving to 6 pixels gives (1080 -
        // 6) / 2 = 537 pixels for both height and width.
        int width = (DeviceInfoUtils.getScreenWidth(getContext()) - getResources().getDimensionPixelSize(R.dimen.px6)) / 2;
        LayoutParams layoutParams = (LayoutParams) logoImage.getLayoutParams();
        layoutParams.height = width;
        layoutParams.width = width;
        logoImage.setLayoutParams(layoutParams);
        logoImage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The timestamp is recorded even when no product is bound, and the detail screen
                // opens only when one is.
                time = Long.toString(System.currentTimeMillis());
                if (product != null) {
                    ProductDetailActivity.startActivity(getContext(), product.getId(), product.tracing, product.tracking);
                }
            }
        });

        setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // A click anywhere on the card is forwarded to the image, so both routes share the
                // same timestamp and navigation logic.
                logoImage.performClick();
            }
        });

        favoriteLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {

                // Without a logged-in user, login is started with this item and its product, and
                // clearPendingLogon later clears LogonActivity's static reference to the item.
                // When logged in, the current fav flag decides whether to add or cancel. With no
                // product bound, nothing happens.
                if (!LoginUserManager.getInstance().isLogin()) {
                    LogonActivity.favoritesLogin(getContext(), product, TwoColumnProductViewItem.this);
                } else {
                    if (product != null) {
                        if (product.isFav()) {
                            cancelFavorite();
                        } else {
                            addFavorite();
                        }
                    }
                }
            }
        });

    }

    private void bindDirectSaleTag(BaseProduct product) {
        // Visibility is updated only when a seller is present. With no seller, the tag keeps the
        // visibility it had from the previous bind.
        if (product.getSeller() != null) {
            directSaleTag.setVisibility(product.getSeller().isDirectSaleShop() ? View.VISIBLE : View.GONE);
            directSaleTag.setText(SpanUtils.getCornerSpan("", getResources().getString(R.string.direct_sale_shop)));
        }
    }

    /**
     * Splits a hyphen-separated location into up to three parts. For example, "A-B-C" shows A,
     * then a separator and B, then a separator and C, while "A" shows only A.
     */
    private void bindLocation(String location) {
        // Resets all location views first, so leftovers from a longer previous location never stay
        // visible.
        provinceText.setVisibility(View.VISIBLE);
        provinceText.setText(location);
        provinceCitySeparator.setVisibility(View.GONE);
        cityText.setVisibility(View.GONE);
        cityDistrictSeparator.setVisibility(View.GONE);
        districtText.setVisibility(View.GONE);
        String[] locationArray = location.split("-");
        // An input such as "-" splits into an empty array. In that case the raw string set above
        // remains the only text shown.
        if (locationArray.length == 0) {
            return;
        }

        provinceText.setText(locationArray[0]);
        if (locationArray.length > 1) {
            provinceCitySeparator.setVisibility(View.VISIBLE);
            cityText.setVisibility(View.VISIBLE);
            cityText.setText(locationArray[1]);
        }
        if (locationArray.length > 2) {
            cityDistrictSeparator.setVisibility(View.VISIBLE);
            districtText.setVisibility(View.VISIBLE);
            districtText.setText(locationArray[2]);
        }
    }

    private void bindAdTag(BaseProduct product) {
        // Only Product instances carry the ad flag. For other BaseProduct types, both ad views
        // keep their previous visibility.
        if (product instanceof Product) {
            adTagText.setVisibility(((Product) product).isAdProduct() ? View.VISIBLE : View.GONE);
            adImage.setVisibility(((Product) product).isAdProduct() ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isGrouponMode() {
        return grouponMode;
    }

    /**
     * Drops the static LogonActivity reference to the item waiting for login, once a favourite
     * change has succeeded.
     */
    private void clearPendingLogon() {
        //清除登录前等待操作的商品
        if (LogonActivity.mTwoColumnProductViewItem != null) {
            LogonActivity.mTwoColumnProductViewItem = null;
        }
    }

    //库存不足提示
    private void bindStockTips(BaseProduct product) {
        // Hidden by default, and shown only when the discount info carries non-empty stock tips.
        saleCountText.setVisibility(View.GONE);
        if (product.getProductDiscountInfo() != null) {
            String stockTips = product.getProductDiscountInfo().getStockTips();
            if (!TextUtils.isEmpty(stockTips)) {
                saleCountText.setVisibility(View.VISIBLE);
                saleCountText.setText(stockTips);
            }
        }
    }

    private void bindImage(BaseProduct product) {
        logoImage
                .setImageUrl(product.mainImage == null ? null : product.mainImage.getImageUrl());
    }

    private void bindStateNotice(BaseProduct product) {
        String info = "";
        // A null state counts as on sale, and so does ON_SELL, so the notice is hidden.
        // OFF_THE_SHELF always gets the off-shelf text. Every other state gets the groupon
        // sold-out text in groupon mode, or the sold text otherwise.
        if (product.productState != null
                && product.productState != BaseProduct.ProductState.ON_SELL) {
            notifyText.setVisibility(View.VISIBLE);
            if (product.productState == BaseProduct.ProductState.OFF_THE_SHELF) {
                info = getContext().getResources().getString(R.string.selled_off);
            } else if (isGrouponMode()) {
                info = getContext().getResources().getString(R.string.groupon_sold_out);
            } else {
                info = getContext().getResources().getString(R.string.selled);
            }
            notifyText.setText(info);
        } else {
            notifyText.setVisibility(View.GONE);
        }
    }

    private void bindSupportCheck(BaseProduct product) {
        // Inspection support wins over location: its icon shows, and the location stays INVISIBLE
        // so the row keeps its height. Without support, a non-empty location shows in place of the
        // icon. With neither, the whole row is removed.
        supportCheckLayout.setVisibility(View.VISIBLE);
        if (product.isSupportCheckService()) {
            supportCheckIcon.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(INVISIBLE);
        } else {
            if (!TextUtils.isEmpty(product.getLocation())) {
                supportCheckIcon.setVisibility(INVISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
                bindLocation(product.getLocation());
            } else {
                supportCheckLayout.setVisibility(View.GONE);
            }
        }
    }

    private void bindFavorite(BaseProduct product) {
        favoriteLayout.setVisibility(VISIBLE);
        // Reads this.product rather than the parameter. bindData assigns this.product first, so
        // the two match only because of that order.
        setFavNumber(this.product.getFavNum());
        if (product.isFav()) {
            favoriteIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.favorited_icon,
                    0, 0, 0);
        } else {
            favoriteIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.favorite_icon,
                    0, 0, 0);
        }
    }

    private void bindPrice(BaseProduct product) {
        // 价格
        RichTextUtils.setPriceTextSpannable(priceText, PriceUtils.formatPrice(product.getPrice()),
                R.style.Font26Red, R.style.Font34Red, R.style.Font34Red);
        // The original price appears only when the flag allows it, the discount info and its type
        // are present, and the original price is non-zero. Any of these failing hides both the
        // label and the value.
        if (showOriPrice && product.getProductDiscountInfo() != null && product.getProductDiscountInfo().getType() != null
                && product.getOriPrice() != 0) {
            originalPriceLabel.setVisibility(VISIBLE);
            originalPriceText.setVisibility(VISIBLE);
            originalPriceText.setText(PriceUtils.formatPrice(product.getOriPrice()));
            originalPriceText.getPaint().setAntiAlias(true);
            // setFlags replaces the paint's current flags with exactly strike-through plus
            // anti-alias.
            originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                    | Paint.ANTI_ALIAS_FLAG);
        } else {
            originalPriceLabel.setVisibility(GONE);
            originalPriceText.setVisibility(GONE);
        }
    }

    private void bindTitle(BaseProduct product) {
        //标题
        if (showLabel) {
            // The name is used as the title, falling back to the title when the name is empty. The
            // discount corner label is attached only when labels are on and a discount type
            // exists.
            if (product.getProductDiscountInfo() != null && product.getProductDiscountInfo().getType() != null) {
                SpannableString span = SpanUtils.getCornerSpan(TextUtils.isEmpty(product.getName()) ? product
                        .getTitle() : product.getName(), getDiscountLabel(product));
                contentText.setText(span);
            } else {
                String label = TextUtils.isEmpty(product.getName()) ? product.getTitle() : product.getName();
                contentText.setText(label);
            }
        } else {
            String label = TextUtils.isEmpty(product.getName()) ? product.getTitle() : product.getName();
            contentText.setText(label);
        }

        if (isGrouponMode()) {
            // In groupon mode the title takes exactly two lines. Outside groupon mode the line
            // settings are left as they were.
            contentText.setLines(2);
            contentText.setMaxLines(2);
        }

    }

    @NonNull
    private String getDiscountLabel(BaseProduct product) {
        // Requires non-null discount info, which bindTitle checks before calling. In groupon mode
        // the label is formatted with the required member count. Otherwise the discount type maps
        // to a time-limit, price-limit or groupon string, and any other type gives an empty label.
        String label = "";
        if(isGrouponMode()){
            label = getContext().getString(R.string.common_groupon_count, product.getProductDiscountInfo().getSeveralMember());
        }else {
            if(product.getProductDiscountInfo().getType() == ProductDiscountInfo.DiscountType.TIME_LIMITED){
                label= getContext().getString(R.string.common_limit_time) ;
            }else if(product.getProductDiscountInfo().getType() == ProductDiscountInfo.DiscountType.PRICE_LITMED){
                label= getContext().getString(R.string.common_limit_price);
            }else if(product.getProductDiscountInfo().getType() == ProductDiscountInfo.DiscountType.GROUPON){
                label= getContext().getString(R.string.groupon);
            }
        }
        return label;
    }

    private void setFavNumber(int favNum) {
        // A positive count is shown and written back into the product. Zero or a negative count
        // shows blank text and leaves the product's stored count as it was.
        if (favNum > 0) {
            product.setFavNum(favNum);
            favoriteIcon.setText(String.valueOf(favNum));
        } else {
            favoriteIcon.setText("");
        }
    }

    private void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    private void setShowOriPrice(boolean showOriPrice) {
        this.showOriPrice = showOriPrice;
    }

    public synchronized void addFavorite() {
        //统计两列列表添加收藏
        YmAnalysisUtils.customEventWithLable(getContext(), "18", "两列列表添加收藏");
        MyFavoriteApis.requestAddFavorite(product.getId(),
                new ResponseCallbackImpl(ManagerFavResult.class) {

                    public void onAddFavoriteResult(
                            ManagerFavResult result) {
                        // The icon and count change only when the request succeeded and the
                        // returned id matches the current product, ignoring case. The id check
                        // matters because the card may have been rebound to another product while
                        // the request was in flight.
                        if (result.isSucceeded()) {
                            if (!TextUtils.isEmpty(result.getId())
                                    && result.getId().equalsIgnoreCase(product.getId())) {
                                clearPendingLogon();

                                favoriteIcon.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.favorited_icon, 0, 0,
                                        0);
                                // The fav flag comes from the server result rather than being
                                // forced to true, so the next tap toggles according to what the
                                // server reported.
                                product.setFav(result.isFav());
                                setFavNumber(result.getFavNum());
                            }
                        }
                    }

                    @Override
                    public Object getContextOrFragment() {
                        // Hands the request layer the view's context for the request's lifetime.
                        return TwoColumnProductViewItem.this.getContext();
                    }

                    @Override
                    public void onFailed(Throwable error, int code) {
                        YmToastUtils.showToast(TwoColumnProductViewItem.this.getContext(), "添加收藏失败，请稍后再试");
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onAddFavoriteResult((ManagerFavResult) result);
                    }
                });
    }

    /**
     * 绑定商品数据
     */
    public void bindData(BaseProduct product) {
        // Must be assigned before the bind steps, because bindFavorite and setFavNumber read the
        // field rather than the argument.
        this.product = product;
        //绑定图片
        bindImage(product);
        //绑定标题
        bindTitle(product);
        //绑定价格
        bindPrice(product);
        //绑定状态
        bindStateNotice(product);
        //绑定广告标签
        bindAdTag(product);
        //绑定直营店标签
        bindDirectSaleTag(product);

        // Groupon cards show stock tips in place of the favourite count and the inspection or
        // location row. Those views are left untouched here, so their visibility comes from the
        // layout or from an earlier bind.
        if (isGrouponMode()) {
            bindStockTips(product);
        } else {
            //绑定喜欢的数字
            bindFavorite(product);
            //绑定提货地址，是否支持验货服务
            bindSupportCheck(product);

        }

    }

    /**
     * @param product 数据源
     * @param hasConsymphony 是否显示优惠标签
     * @param showOriPrice   是否显示原价，无业务优惠不显示
     */
    public void bindData(BaseProduct product, boolean hasConsymphony, boolean showOriPrice) {
        // The flags persist on the item, so a later call to the one-argument bindData reuses them.
        setShowLabel(hasConsymphony);
        setShowOriPrice(showOriPrice);
        bindData(product);
    }

    public void bindGrouponData(BaseProduct product) {
        // Always turns the discount label on and the original price off for groupon cards.
        grouponMode = true;
        bindData(product, true, false);
    }

    public synchronized void cancelFavorite() {
        //取消喜欢
        MyFavoriteApis.requestCancelFaorite(product.getId(), new ResponseCallbackImpl(ManagerFavResult.class) {

            public void onCancelFavoriteResult(ManagerFavResult result) {
                // Unlike addFavorite, this does not compare the returned id with the current
                // product before updating the icon and count.
                if (result.isSucceeded())
                {
                    clearPendingLogon();
                    favoriteIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.favorite_icon,
                            0, 0, 0);
                    product.setFav(result.isFav());
                    setFavNumber(result.getFavNum());
                }
            }


            @Override
            public Object getContextOrFragment() {
                return TwoColumnProductViewItem.this.getContext();
            }

            @Override
            public void onFailed(Throwable error, int code) {
                YmToastUtils.showToast(TwoColumnProductViewItem.this.getContext(), "取消收藏失败，请稍后再试");
            }

            @Override
            public void onSuccess(Object result) {
                onCancelFavoriteResult((ManagerFavResult) result);
            }
        });
    }


    /**
     * Closes the dialog only if it exists and is showing. Any exception from dismiss is printed
     * rather than thrown.
     */
    public void hideLoadingProgress() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showLoadingProgress(String msg) {
        try {
            // When the dialog is already showing, only a non-empty message is applied. When it is
            // not showing, the dialog is created once if needed, indeterminate and cancelable, and
            // then shown without the message being set.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                if (!TextUtils.isEmpty(msg)) {
                    mProgressDialog.setMessage(msg);
                }
            } else {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(getContext());
                    mProgressDialog.setIndeterminate(true);
                }

                mProgressDialog.setCancelable(true);
                mProgressDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
