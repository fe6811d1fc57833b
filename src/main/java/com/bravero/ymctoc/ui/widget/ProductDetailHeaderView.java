/*
 * Header of the product detail screen. The constructor only inflates the layout. setData then
 * binds a DetailProductResult in sequence: the image pager with dot indicators, summary
 * information, inspection options, description, guarantee image, ad slots, seller card, comment
 * controls, rate card, groupon block and installment entry. Most views are looked up inside these
 * bind methods. So setData must run before initCommentList or any click, because both read fields
 * that setData assigns. Most clicks go through one shared NoDoubleClickListener into
 * onPerformClick, which branches on view identity or id. The context is cast to
 * ProductDetailActivity in several places, so the view must be created with that activity.
 */
package com.bravero.ymctoc.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.DetailProductResult;
import com.bravero.ymctoc.net.model.AdPosition;
import com.bravero.ymctoc.net.model.IDCertInfo;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ProductDiscountInfo;
import com.bravero.ymctoc.net.model.UserReliable;
import com.bravero.ymctoc.ui.activity.GoodsCommentActivity;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.activity.UserProfileActivity;
import com.bravero.ymctoc.ui.activity.WebViewActivity;
import com.bravero.ymctoc.ui.adapter.BigPicAdapter;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.util.SpanUtils;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

public class ProductDetailHeaderView extends LinearLayout {

    // 简单参数介绍
    private ProductSimpleInformation simpleInformation;

    // 商品详情轮播图
    private ProductDetailViewPager viewPager;

    private BigPicAdapter bigPicAdapter;
    private LinearLayout dotsLayout;
    // 分期购
    private View installmentView;
    private TextView installmentTipText;

    // 检查项
    private ProductDetailCheckOptionView checkOptionView;
    private ImageView supportServiceIcon;

    /**
     * product and detailResult are reassigned by both setData and initCommentList. Click handlers
     * read whichever values were set last.
     */
    private Product product;
    private DetailProductResult detailResult;
    private Context context;
    private View descLayout;
    private TextView descText;

    //担保交易
    private WebImageView rightsImage;
    private LinearLayout adPositionLayout;
    // 检测服务的广告位
    private View checkServiceAdView;
    private AdPositionImageView checkServiceAdImage;
    // 普通广告位
    private View commonAdView;
    private AdPositionImageView commonAdImage;
    private View separateAdView;

    // 卖家可靠信息
    private LinearLayout reliableInfoLayout;
    private TextView onSellProductText;
    private TextView reliableInfoIdText;
    private TextView evaluatePercentText;
    private TextView reliableIdText;
    private TextView generallyText;
    private TextView notText;

    private LinearLayout sellerAuthLayout;
    private WebImageView sellerImage;
    private ImageView levelClickIcon;
    private TextView sellerName;
    private TextView nickAuthed;
    private UserLevelView userLevelView;
    private Button showShopButton;

    // 评论
    private LinearLayout commentLayout;
    private TextView commentCountText;
    private ImageView commentSendButton;
    private TextView emptyCommentText;
    private LinearLayout commentList;   //放评论子项
    private TextView seeCommentListText;

    // 信誉卡
    private RateCardView rateCardView;

    // 拼团
    private GrouponItemView grouponItemView;

    public GrouponItemView getGrouponItemView() {
        return grouponItemView;
    }

    public View getInstallmentView() {
        return installmentView;
    }

    public LinearLayout getLLCommentList() {
        return commentList;
    }

    public ProductSimpleInformation getProductSimpleInformation() {
        return simpleInformation;
    }

    /**
     * Shared by most clickable children so that a single dispatch method, onPerformClick, handles
     * their clicks.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            onPerformClick(v);
        }
    };

    /**
     * Only the layout is inflated here. No child view is looked up until setData runs.
     */
    public ProductDetailHeaderView(Context context) {
        super(context);
        this.context = context;
        inflateLayout(context);
    }

    public ProductDetailViewPager getViewpager() {
        return this.viewPager;
    }

    /**
     * Builds the pager adapter from product.images and draws one dot per image, but only when
     * there are at least two images. The first dot starts enabled. On each page selection, only
     * the dot whose index equals the selected page is enabled. For example, with 3 images,
     * selecting page 2 enables the third dot and disables the other two.
     */
    private void initPicViewPager() {
        viewPager = (ProductDetailViewPager) findViewById(R.id.detail_viewpager);
        dotsLayout = (LinearLayout) findViewById(R.id.view_dots_layout);
        bigPicAdapter = new BigPicAdapter(context, product.images, false);
        viewPager.setAdapter(bigPicAdapter);

        // Cleared before adding, so binding again does not stack a second set of dots.
        dotsLayout.removeAllViews();
        if (product.images != null && product.images.size() > 1) {
            int size = getResources().getDimensionPixelSize(R.dimen.px14);
            // All dots share one LayoutParams object: a px14 square with raw 8-pixel side margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = 8;
            lp.rightMargin = 8;
            for (int i = 0; i < product.images.size(); i++) {
                ImageView dot = new ImageView(context);
                dot.setLayoutParams(lp);
                dot.setScaleType(ImageView.ScaleType.CENTER_CROP);
                dot.setImageResource(R.drawable.detail_view_dot_selector);
                if (i == 0) {
                    dot.setEnabled(true);
                } else {
                    dot.setEnabled(false);
                }
                dot.setTag(i);
                dotsLayout.addView(dot, i);
            }
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // With zero or one image there are no dots, so this loop never runs.
                if (dotsLayout != null && dotsLayout.getChildCount() > 0) {
                    for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                        ImageView dot = (ImageView) dotsLayout.getChildAt(i);
                        if (i == arg0) {
                            dot.setEnabled(true);
                        } else {
                            dot.setEnabled(false);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }


    /**
     * The login screen is started from the activity, so its result comes back to that activity
     * with the given request code.
     */
    private void startLogonForResult(int requestCode) {
        Intent intent = new Intent(context, LogonActivity.class);
        ((ProductDetailActivity) context).startActivityForResult(intent, requestCode);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_product_details_lv_header, this);
    }

    /**
     * A null ad hides the inspection-service ad slot. Otherwise the slot is shown and its image is
     * sized to the screen width. Whether this slot is showing later decides what a tap on the
     * support-service icon does.
     */
    private void bindCsAdPosition(AdPosition adPosition) {
        if (adPosition != null) {
            checkServiceAdView.setVisibility(View.VISIBLE);
            checkServiceAdImage = (AdPositionImageView) checkServiceAdView.findViewById(R.id.iv_ad_position);
            checkServiceAdImage.setAdPosition(adPosition, DeviceInfoUtils.getScreenWidth(context));
            checkServiceAdImage.setEventLabel("商品详情页");
        } else {
            checkServiceAdView.setVisibility(View.GONE);
        }
    }

    /**
     * The groupon block is made visible and filled only for a groupon discount. In any other case
     * its visibility is left as it is.
     */
    private void bindGroupon(GrouponJoinItem.ITimeUpListener grouponTimeListener) {
        grouponItemView = (GrouponItemView) findViewById(R.id.view_item_groupon);
        if (isGrouponDiscount()) {
            grouponItemView.setVisibility(View.VISIBLE);

            grouponItemView.bindData(detailResult.getProductDetailGroupon().getOtherGroupons(),
                    getResources().getString(R.string.product_detail_title),
                    detailResult.getProductDetailGroupon().getGrouponDesc(),
                    grouponTimeListener);
        }
    }

    /**
     * Uses the groupon detail from detailResult, so detailResult must already be set, as setData
     * does first.
     */
    private void bindSimpleInformation() {
        simpleInformation = (ProductSimpleInformation) findViewById(R.id.view_simple_information);
        simpleInformation.bindData(product, detailResult.getProductDetailGroupon());
        simpleInformation.setListener((ProductDetailActivity) context);
    }

    /**
     * Same pattern as the inspection-service slot, applied to the general ad slot.
     */
    private void bindAdPosition(AdPosition adPosition) {
        if (adPosition != null) {
            commonAdView.setVisibility(View.VISIBLE);

            commonAdImage = (AdPositionImageView) commonAdView.findViewById(R.id.iv_ad_position);
            commonAdImage.setAdPosition(adPosition, DeviceInfoUtils.getScreenWidth(context));
            commonAdImage.setEventLabel("商品详情页");
        } else {
            commonAdView.setVisibility(View.GONE);
        }
    }

    /**
     * The tip text combines two string resources through SpanUtils. The whole entry is shown only
     * when the product has installment info. Its click opens the installment dialog in
     * onPerformClick.
     */
    private void bindInstallment() {

        installmentView = findViewById(R.id.ll_installment);
        installmentView.setOnClickListener(noDoubleClickListener);

        installmentTipText = (TextView) findViewById(R.id.tv_installment_tip);
        installmentTipText.setText(SpanUtils.getBigCornerSpan(getContext().getString(R.string.installment_product_detail_tip),
                getContext().getString(R.string.installment)));

        if (product.getInstallmentInfo() == null) {
            installmentView.setVisibility(GONE);
        } else {
            installmentView.setVisibility(VISIBLE);
        }
    }

    /**
     * The support-service icon is visible only for products that support the inspection service.
     * The check-option view receives both the base options and the quality options.
     */
    private void bindCheckOptions() {
        checkOptionView = (ProductDetailCheckOptionView) findViewById(R.id.view_check_option_view);
        supportServiceIcon = (ImageView) findViewById(R.id.iv_support_service_icon);
        supportServiceIcon.setVisibility(product.isSupportCheckService() ? View.VISIBLE : View.GONE);
        supportServiceIcon.setOnClickListener(noDoubleClickListener);
        checkOptionView.setData(product.getBaseOptions(), product.getQualityOptions());
    }

    /**
     * The description row is shown only for a non-empty desc, so an empty or null desc leaves no
     * blank block.
     */
    private void bindDesc() {
        descLayout = findViewById(R.id.ll_product_desc);
        descText = (TextView) findViewById(R.id.tv_product_desc);
        if (!TextUtils.isEmpty(product.desc)) {
            descLayout.setVisibility(VISIBLE);
            descText.setText(product.desc);
        } else {
            descLayout.setVisibility(GONE);
        }
    }

    /**
     * The click listener is set even without an image. The URL and resize are applied only when
     * rightsImage is present.
     */
    private void bindRightsImage() {
        rightsImage = (WebImageView) findViewById(R.id.iv_danbao);
        rightsImage.setOnClickListener(noDoubleClickListener);
        if (product.getRightsImage() != null) {
            rightsImage.setImageUrl(product.getRightsImage().getImageUrl());
            ImageUtils.resizeImage(rightsImage, product.getRightsImage());
        }
    }

    /**
     * These views must be found before updateAdVisibility runs, because the bind methods it calls
     * toggle them directly.
     */
    private void findAdViews() {
        adPositionLayout = (LinearLayout) findViewById(R.id.ll_ad_position);
        checkServiceAdView = findViewById(R.id.view_ad_check_service);
        separateAdView = findViewById(R.id.view_separate_ad);
        commonAdView = findViewById(R.id.view_ad_common);
        updateAdVisibility();
    }

    /**
     * Binds the seller card. The avatar loads as a circle with a default placeholder. The avatar,
     * name, auth layout, reliability block and shop button all lead to the seller profile through
     * onPerformClick. The level icon and auth badge have their own listeners.
     */
    private void bindSellerInfo() {
        reliableInfoLayout = (LinearLayout) findViewById(R.id.reliable_info_layout);
        onSellProductText = (TextView) findViewById(R.id.tv_on_sell_product);
        reliableInfoIdText = (TextView) findViewById(R.id.reliable_info_id);
        evaluatePercentText = (TextView) findViewById(R.id.evaluate_percent_id);
        reliableIdText = (TextView) findViewById(R.id.reliable_id);
        generallyText = (TextView) findViewById(R.id.reliable_generally_id);
        notText = (TextView) findViewById(R.id.reliable_not_id);

        sellerAuthLayout = (LinearLayout) findViewById(R.id.ll_seller_auth);
        sellerImage = (WebImageView) findViewById(R.id.seller_image);
        levelClickIcon = (ImageView) findViewById(R.id.iv_level_click);
        sellerName = (TextView) findViewById(R.id.seller_name);
        nickAuthed = (TextView) findViewById(R.id.nick_authed);
        userLevelView = (UserLevelView) findViewById(R.id.view_user_level);
        showShopButton = (Button) findViewById(R.id.show_shop_btn);

        sellerAuthLayout.setOnClickListener(noDoubleClickListener);
        if (product.seller != null && product.seller.avatar != null) {
            sellerImage.setImageUrl(product.seller.avatar.getImageUrl(), R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
        }
        sellerImage.setClickable(true);
        sellerImage.setOnClickListener(noDoubleClickListener);
        sellerName.setText(product.seller.nickname);
        sellerName.setClickable(true);
        sellerName.setOnClickListener(noDoubleClickListener);

        // The badge appears for authenticated sellers or direct-sale shops. If both apply, the
        // direct-sale text is used.
        if (product.seller.authStatus == IDCertInfo.AuthStatus.AUTHED || product.seller.isDirectSaleShop()) {
            nickAuthed.setVisibility(View.VISIBLE);
            if (product.seller.isDirectSaleShop()) {
                nickAuthed.setText(R.string.official_direct_sale_shop);
            } else {
                nickAuthed.setText(R.string.auth_verified_title);
            }
        } else {
            nickAuthed.setVisibility(View.GONE);
        }
        // A tap on the badge opens the authentication dialog only for sellers that are not
        // direct-sale shops. For direct-sale shops it does nothing.
        nickAuthed.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (!product.seller.isDirectSaleShop()) {
                    UserDialogUtils.showAuthUserDialog(context, "商品详情实名认证");
                }
            }
        });
        reliableInfoLayout.setOnClickListener(noDoubleClickListener);

        // Counts are converted with String.valueOf, so setText does not treat the int as a string
        // resource id.
        onSellProductText.setText(String.valueOf(product.seller.saleProductCount));
        reliableInfoIdText.setText(String.valueOf(product.seller.saleOrderCount));
        UserReliable goodReliable = product.seller.goodEvaluate;
        // Evaluation counts are shown only when a good-evaluation record exists. Without one, the
        // counts and the whole reliability block are hidden.
        if (goodReliable != null) {
            reliableIdText.setVisibility(View.VISIBLE);
            reliableIdText.setText(String.valueOf(goodReliable.count));
            evaluatePercentText.setText(String.valueOf(product.seller.evaluatePercent));
            UserReliable normalReliable = product.seller.normalEvaluate;

            // The normal and bad counts are made visible only when their records exist. A missing
            // record leaves that view's visibility unchanged.
            if (normalReliable != null) {
                generallyText.setVisibility(View.VISIBLE);
                generallyText.setText(String.valueOf(normalReliable.count));
            }
            UserReliable badReliable = product.seller.badEvaluate;
            if (badReliable != null) {
                notText.setVisibility(View.VISIBLE);
                notText.setText(String.valueOf(badReliable.count));
            }

            // The level view is set only for sellers that are not direct-sale shops. The level
            // info icon and its dialog appear only when showLevel is present.
            if (product.seller != null && !product.seller.isDirectSaleShop()) {
                userLevelView.setUserLevel(product.seller.level, "商品详情等级说明");
                if (product.seller.level != null && product.seller.level.showLevel != null) {
                    NoDoubleClickListener clickListener = new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            UserDialogUtils.showLevelDialog(context, product.seller.level, "商品详情等级说明");
                        }
                    };
                    levelClickIcon.setVisibility(View.VISIBLE);
                    levelClickIcon.setOnClickListener(clickListener);
                }
            }
        } else {
            reliableIdText.setVisibility(View.GONE);
            generallyText.setVisibility(View.GONE);
            notText.setVisibility(View.GONE);
            reliableInfoLayout.setVisibility(View.GONE);
        }
        showShopButton.setOnClickListener(noDoubleClickListener);
    }

    /**
     * Only wires the send and see-all controls. The list content is filled later by
     * initCommentList, which depends on the fields assigned here.
     */
    private void bindCommentSection() {
        commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
        commentCountText = (TextView) findViewById(R.id.comment_count);
        commentSendButton = (ImageView) findViewById(R.id.comment_send_btn);
        emptyCommentText = (TextView) findViewById(R.id.tv_empty_comment);
        commentList = (LinearLayout) findViewById(R.id.comment_list);
        seeCommentListText = (TextView) findViewById(R.id.see_comment_list_tv);

        commentSendButton.setOnClickListener(noDoubleClickListener);
        seeCommentListText.setOnClickListener(noDoubleClickListener);
    }

    private void bindRateCard() {
        rateCardView = (RateCardView) findViewById(R.id.view_rate_card);
        rateCardView.bindData(product);
        rateCardView.setListener((ProductDetailActivity) context);
    }

    /**
     * Binds both ad slots, then derives the container state from the two ads. The separator shows
     * only when both ads exist, and the container hides only when neither exists. For example,
     * with only the general ad present, the container is visible, the separator is hidden and the
     * inspection slot is gone. Nothing changes while detailResult is null.
     */
    private void updateAdVisibility() {
        if (detailResult != null) {
            AdPosition csAdPosition = detailResult.getCsAdPostion();
            bindCsAdPosition(csAdPosition);
            AdPosition adPosition = detailResult.getAdPosition();
            bindAdPosition(adPosition);
            if (adPosition != null && csAdPosition != null)
                separateAdView.setVisibility(View.VISIBLE);
            else
                separateAdView.setVisibility(View.GONE);

            if (adPosition == null && csAdPosition == null)
                adPositionLayout.setVisibility(View.GONE);
            else
                adPositionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when the product has discount info whose type is GROUPON. Without discount info it
     * returns false.
     */
    private boolean isGrouponDiscount() {
        return product.getProductDiscountInfo() != null
                && product.getProductDiscountInfo().getType() == ProductDiscountInfo.DiscountType.GROUPON;
    }

    /**
     * Fills the comment section from a result and ignores a null result. It also replaces
     * detailResult and product. During a groupon discount the whole comment section is hidden. It
     * reads views assigned in bindCommentSection, so setData must have run first.
     */
    public void initCommentList(DetailProductResult result) {
        if (result == null) {
            return;
        }
        detailResult = result;
        product = result.product;

        // 拼团时隐藏留言
        if (isGrouponDiscount()) {
            commentLayout.setVisibility(View.GONE);
        } else if (result.comments != null && result.comments.size() > 0) {
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            String countText;
            // When commentCount is below 2, a fixed title without a number is used. Otherwise the
            // count is formatted into the string resource, so a count of 5 puts 5 into that text.
            if (result.commentCount < 2) {
                countText = "猎人留言";
            } else {
                countText = String.format(getResources().getString(R.string.product_leave_message), result.commentCount);
            }
            commentCountText.setText(countText);
            // Old items are removed first, so repeated calls do not duplicate comments.
            commentList.removeAllViews();
            commentList.setVisibility(View.VISIBLE);
            seeCommentListText.setVisibility(View.VISIBLE);

            // Each comment view is built by the activity. Any non-null view returned is set to
            // GONE here.
            for (int i = 0; i < result.comments.size(); i++) {
                View view = ((ProductDetailActivity) context).initCommentItem(result.comments.get(i));
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }

            // The see-all link is kept only when there is more than one comment. This overrides
            // the VISIBLE set just above.
            if (result.commentCount > 1) {
                seeCommentListText.setVisibility(View.VISIBLE);
            } else {
                seeCommentListText.setVisibility(View.GONE);
            }
            emptyCommentText.setVisibility(View.GONE);

        } else {
            // No comments: shows the empty hint with the plain title, and hides the list and the
            // see-all link.
            emptyCommentText.setVisibility(View.VISIBLE);
            commentCountText.setText("猎人留言");
            commentList.setVisibility(View.GONE);
            seeCommentListText.setVisibility(View.GONE);
        }
    }

    /**
     * Central click dispatcher for the shared listener. The icon and the shop button are matched
     * by id, and the other views by reference to the fields assigned during setData.
     */
    public void onPerformClick(View v) {
        if (v.getId() == R.id.iv_support_service_icon) {
            // When the inspection-service ad slot is on screen, the tap is forwarded to that ad
            // image. Otherwise a fixed description page opens in the web view with an empty title.
            if (checkServiceAdView.isShown()) {
                checkServiceAdImage.performClick();
            } else {
                WebViewActivity.startActivity(context, "", "http://shop.example/H5/do/name/inspectiondesc");
            }
        } else if (v.equals(rightsImage)) {  //  保证信息
            // The analytics event is always sent. The prompt dialog opens only when both results
            // are loaded and the product has a prompt image.
            YmAnalysisUtils.customEventWithLable(context, "72", "详情-担保交易");
            if (detailResult != null && product != null) {
                if (product.saftTranPromptImage != null) {
                    CommonBottomDialog.newInstanceAndShow(context, product.saftTranPromptImage);
                }
            }
        } else if (v.equals(sellerImage) || v.equals(sellerName) || v.equals(sellerAuthLayout)
                || v.equals(reliableInfoLayout) || (v.getId() == R.id.show_shop_btn)) {
            // All of these views open the same seller profile, keyed by the seller id.
            UserProfileActivity.startActivity(context, product.getSeller().getId());
        } else if (v.equals(commentSendButton)) {
            // Commenting requires login. A logged-out user goes to the login screen with request
            // code 4, and a logged-in user gets the comment dialog.
            if (!LoginUserManager.getInstance().isLogin()) {
                startLogonForResult(4);
            } else {
                ((ProductDetailActivity) context).showCommentDialog(null);
            }
        } else if (v.equals(seeCommentListText)) {
            // Opens the full comment list for this product with request code 9.
            GoodsCommentActivity.startActivityForResult((ProductDetailActivity) context, product, 9);
        } else if (v.equals(installmentView)) {  //分期购
            // The dialog content comes from the installment info, so the method returns early when
            // any of the three values is missing.
            if (detailResult == null || product == null || product.getInstallmentInfo() == null) {
                return;
            }

            CommonBottomDialog dialog = CommonBottomDialog.newInstanceAndShow(context, product.getInstallmentInfo().getInstallmentDesc(), R.string.installment_of_mine);
            // The dialog's bottom button sends a logged-out user to login with request code 8.
            // Otherwise it opens the installment screen with the product's installment info.
            dialog.setOnClickBottomButtonListener(new CommonBottomDialog.OnClickBottomButtonListener() {
                @Override
                public void onClickBottomButton() {
                    if (!LoginUserManager.getInstance().isLogin()) {

                        LogonActivity.startActivityForResult((Activity) getContext(), 8);
                    } else {
                        UiNavigation.startZaInstallmentActivity(getContext(), "mshua_user_center", product.getInstallmentInfo());
                    }
                }
            });
        }
    }

    /**
     * Entry point for binding. The result must be non-null because its product is read at once.
     * detailResult and product are assigned first because every bind step reads them. findAdViews
     * must run before any ad toggling, and bindCommentSection must run before initCommentList is
     * called.
     */
    public void setData(DetailProductResult result, GrouponJoinItem.ITimeUpListener grouponTimeListener) {
        detailResult = result;
        product = result.product;
        initPicViewPager();

        bindSimpleInformation();

        bindCheckOptions();

        bindDesc();

        bindRightsImage();

        findAdViews();
        bindSellerInfo();
        bindCommentSection();
        bindRateCard();
        bindGroupon(grouponTimeListener);

        bindInstallment();
    }
}
