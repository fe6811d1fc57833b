/*
 * Header view for a group-buy detail screen, filled by bindData from a GrouponResult. bindData
 * stores the groupon and its list of other groupons, then dispatches on the group status to the
 * opening, success or failure builders. Each builder fills the product block, the member avatars,
 * a tip line and the main action button. An open group runs a one-second countdown that rewrites
 * the tip, and bindData cancels and rebuilds that timer each time. Buying goes through
 * onJoinClick, which blocks the seller, sends logged-out users to login with request code 1006
 * (resumed in onActionResult), and then buys one unit directly or opens a selection dialog.
 */
package com.bravero.ymctoc.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.GrouponResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.Groupon;
import com.bravero.ymctoc.net.model.OtherGroupon;
import com.bravero.ymctoc.net.model.ProductDiscountInfo;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.GroupOnDetailActivity;
import com.bravero.ymctoc.ui.activity.GrouponActivity;
import com.bravero.ymctoc.ui.activity.LogonActivity;
import com.bravero.ymctoc.ui.activity.ProductDetailActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.util.BizierCheckout;
import com.bravero.ymctoc.ui.util.ShareInfoUtils;
import com.bravero.ymctoc.ui.widget.slidingtab.GrouponAvatarView;
import com.bravero.ymctoc.utility.RichTextUtils;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class GroupOnDetailHeaderView extends LinearLayout {

    /**
     * Current group being shown; set by bindData and read by every builder, click handler and
     * timer callback, so none of them may run before bindData.
     */
    private Groupon groupon;

    /**
     * Other open groups of the product; the builders call isEmpty on it, so bindData must receive
     * a non-null list.
     */
    private ArrayList<OtherGroupon> otherGroupons;

    private WebImageView productImage;
    private TextView productTitle;
    private TextView descText;
    private TextView priceText;
    private WebImageView statusImage;
    private RelativeLayout basicInfoLayout;
    private LinearLayout basicInfoEmptyLayout;
    private TextView tipsText;
    private Button featuresButton;
    private LinearLayout avatarContainer;

    private RelativeLayout inviteLayout;
    private ImageView inviteWeixinIcon;
    private ImageView inviteWeixinFriendsIcon;
    private ImageView inviteQqIcon;

    private LinearLayout joinOthersLayout;

    private Context context;

    private GrouponItemView grouponItemView;

    /**
     * Avatar width is scaled by SCALE_ALL / (SCALE_ALL + SCALE_PART), which is 8/9. Each side
     * margin is width / SCALE_ALL / 2, so each avatar plus its margins takes 9/8 of its width.
     */
    public static final float SCALE_ALL = 8;

    /**
     * Always 1, since it divides SCALE_ALL by itself.
     */
    public static final float SCALE_PART = SCALE_ALL / SCALE_ALL;

    /**
     * Horizontal margin in dp taken off the screen width before the width is split among avatars.
     */
    public static final int LR_MARGIN = 28;
    
    /**
     * Receives the end-of-countdown callback; also passed down to grouponItemView for the other
     * groups.
     */
    private GrouponJoinItem.ITimeUpListener timeUpListener;

    public GroupOnDetailHeaderView(Context context) {
        super(context);
        initView(context);

    }

    public GroupOnDetailHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public GroupOnDetailHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    /**
     * Builds the "people still needed + time left" line from a string resource. The color spans
     * use fixed character positions: characters 0–1 in c_33, character 2 in red, the rest in c_33.
     * The formatted resource must therefore be at least three characters long, or setSpan throws.
     */
    private SpannableString buildTipText(int neededPersonCount, String timeRemain) {
        String s = getResources().getString(R.string.groupon_number_and_countdown, neededPersonCount,
                timeRemain);
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_33)),
                0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
                2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_33)),
                3, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Static, so one value is shared by every instance of this view. It holds the remaining time
     * in milliseconds that updateTip computed last, and startTimer reads it.
     */
    private static long remainMillis = 0;

    /*
     * 直接显示小时即可
     */
    @SuppressLint("DefaultLocale")
    private String formatRemainTime(long millis) {
        // Hours can exceed 23, so only minutes and seconds come from the formatter. The hour field
        // is replaced by the full hour count. Example: 90061000 ms is formatted as "01:01:01", s =
        // 25, the first two characters are deleted and "25" is inserted, giving "25:01:01".
        final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        // GMT keeps the formatter from adding a local zone offset to what is really a duration.
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        StringBuilder result = new StringBuilder(format.format(millis));
        long s = millis / (60 * 60 * 1000);
        result.delete(0, 2);
        result.insert(0, String.format("%02d", s));
        return result.toString();
    }

    /**
     * Fills the product image, title (name when the title is empty), savings line, price and
     * result badge. Product, main image and discount info must all be non-null.
     */
    private void bindProduct() {
        productImage.setImageUrl(groupon.getProduct().getMainImage().getImageUrl());
        productTitle.setText(TextUtils.isEmpty(groupon.getProduct().getTitle()) ? groupon
                .getProduct().getName() : groupon.getProduct().getTitle());
        // When the original price is higher than the price, the line shows member count plus the
        // amount saved. Otherwise it shows only the group size from a resource.
        if (groupon.getProduct().getOriPrice() - groupon.getProduct().getPrice() > 0) {
            descText.setText(groupon.getProduct().getProductDiscountInfo().getSeveralMember()
                    + "人团 " + "拼单省"
                    + PriceUtils.formatPrice((groupon.getProduct().getOriPrice() - groupon.getProduct().getPrice()))
                    + "元");
        } else {
            descText.setText(context.getString(R.string.common_groupon_count, groupon.getProduct()
                    .getProductDiscountInfo().getSeveralMember()));
        }
        RichTextUtils.setPriceTextSpannable(priceText,
                PriceUtils.formatPrice(groupon.getProduct().getPrice()), R.style.Font24Red,
                R.style.Font32Red, R.style.Font32Red);

        // Only SUCCESS and FAILURE set a badge; other statuses leave whatever image the view
        // already had.
        if (groupon.getStatus() == Groupon.GrouponStatus.SUCCESS) {
            statusImage.setImageResource(R.drawable.group_on_success);
        } else if (groupon.getStatus() == Groupon.GrouponStatus.FAILURE) {
            statusImage.setImageResource(R.drawable.group_on_failed);
        }

    }

    /**
     * Shared handler for the join and create buttons; strId is used only as the analytics label.
     * The checks run in order: the seller may not buy their own product; a logged-out user goes to
     * login with 1006; a product without buy options is bought as 1 unit with no spec; otherwise
     * the selection dialog opens.
     */
    private void onJoinClick(@StringRes int strId) {
        YmAnalysisUtils.customEventWithLable(getContext(), "114","拼团详情-" + getResources().getString(strId));
        BaseUser seller=groupon.getProduct().getSeller();
        if (seller != null && LoginUserManager.getInstance().isCurrentUserId(seller.id)) {
            YmToastUtils.showToast(context, "不能购买自己发布的商品");
        } else if (!LoginUserManager.getInstance().isLogin()) {
            logon(1006);
        } else if (!hasBuyOptions()) {
            buyProduct(1,null);
        }else{
            showProductSelectDialog();
        }
    }

    /**
     * Shared by all three constructors. Inflates the header layout into this view and caches its
     * children.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_group_on_product_details_header, this);

        // Initializes the screen metrics that bindMemberAvatars reads through SCREEN_WIDTH_DP and
        // dp2px.
        PtrLocalDisplay.init(context);

        basicInfoLayout = (RelativeLayout) findViewById(R.id.rl_basic_info);
        basicInfoEmptyLayout = (LinearLayout) findViewById(R.id.rl_basic_info_null);
        productImage = (WebImageView) findViewById(R.id.img_product);
        productTitle = (TextView) findViewById(R.id.tv_product_title);
        descText = (TextView) findViewById(R.id.tv_desc);
        priceText = (TextView) findViewById(R.id.tv_price);
        statusImage = (WebImageView) findViewById(R.id.img_status);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        featuresButton = (Button) findViewById(R.id.btn_features);
        avatarContainer = (LinearLayout) findViewById(R.id.ll_container);
        inviteLayout = (RelativeLayout) findViewById(R.id.rl_invite);
        inviteWeixinFriendsIcon = (ImageView) findViewById(R.id.iv_invite_by_weixin_friends);
        inviteWeixinIcon = (ImageView) findViewById(R.id.iv_invite_by_weixin);
        inviteQqIcon = (ImageView) findViewById(R.id.iv_invite_by_qq);
        joinOthersLayout = (LinearLayout) findViewById(R.id.ll_join_others);
        grouponItemView = (GrouponItemView) findViewById(R.id.view_item_groupon);

    }

    /**
     * Callback for QQ sharing: shows a toast on success and on error, and does nothing on cancel.
     */
    private IUiListener shareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            YmToastUtils.showToast(context, "分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            YmToastUtils.showToast(context, "分享失败");
        }
    };

    /**
     * Null whenever no countdown is running; cancelTimer resets it so that the next startTimer
     * builds a fresh timer.
     */
    private GrouponCountDownTimer countDownTimer;

    /**
     * Ticks once a second while a group is open, redrawing the tip with the people still needed
     * and the remaining time.
     */
    private class GrouponCountDownTimer extends CountDownTimer {

        GrouponCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Shows zero time, notifies timeUpListener, and then cancelTimer clears the field so a
         * later bind can start a new timer.
         */
        @Override
        public void onFinish() {
            // 剩余时间显示为"00:00:00", 所需人数改为未达到上限拼团的人数
            tipsText.setText(buildTipText(groupon.getProduct().getProductDiscountInfo()
                    .getSeveralMember() - groupon.getUsers().size(), "00:00:00"));
            // 通知倒计时结束
            if(timeUpListener!=null){
            	timeUpListener.onTimeUp();
            }
            cancelTimer();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tipsText.setText(buildTipText(groupon.getProduct().getProductDiscountInfo()
                    .getSeveralMember() - groupon.getUsers().size(),
                    formatRemainTime(millisUntilFinished)));
        }
    }

    /**
     * Tip variants. Each non-open variant supplies fixed text and a color resource that updateTip
     * applies directly.
     */
    private enum TipType {
        NOT_ALL("还差%1$d人拼团成功, 剩余%2$s", R.color.c_33), ALL("团已满额", R.color.c_ff9402), FAILURE(
                "拼团失败", R.color.red), FAILURE_MONEY("拼团失败, 款项将原路退还", R.color.red);

        private String msg;

        private @ColorRes
        int color;

        TipType(String msg, @ColorRes int color) {
            this.msg = msg;
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * For NOT_ALL, converts the groupon's remaining seconds to milliseconds, shows the needed
     * count and the time, and starts the countdown only when the time is not negative. A negative
     * time shows "00:00:00" with no timer. Other types just apply their message and color.
     */
    private void updateTip(TipType tipType) {
        if (tipType == TipType.NOT_ALL) {
            remainMillis = groupon.getTimeRemain() * 1000;
            tipsText.setText(buildTipText(groupon.getProduct().getProductDiscountInfo()
                    .getSeveralMember() - groupon.getUsers().size(),
                    remainMillis >= 0 ? formatRemainTime(remainMillis) : "00:00:00"));
            if (remainMillis >= 0) {
                startTimer();
            }
        } else {
            tipsText.setText(tipType.getMsg());
            tipsText.setTextColor(getResources().getColor(tipType.getColor()));
        }

    }

    /**
     * Draws one avatar slot for each slot in max(joined users, group size); slots past the joined
     * users show a join placeholder. Example: a 388 dp screen gives 388 − 28 = 360 dp; with 8
     * slots that is 45 dp each, and 45 × 8/9 = 40 dp of avatar, leaving 5 dp for margins. Widths
     * are capped at 49 dp.
     */
    private void bindMemberAvatars(ArrayList<BaseUser> list) {
        // Clearing first keeps repeated binds from stacking avatars.
        avatarContainer.removeAllViews();
        int targetMemberCount = groupon.getProduct().getProductDiscountInfo().getSeveralMember();
        int totallCount = Math.max(list.size(), targetMemberCount);
        float avatarWidthDp = (float) ((PtrLocalDisplay.SCREEN_WIDTH_DP - LR_MARGIN)
                / totallCount * (SCALE_ALL / (SCALE_ALL + SCALE_PART)));
        avatarWidthDp = avatarWidthDp > 49 ? 49 : avatarWidthDp;
        LayoutParams layoutParams = new LayoutParams(
                PtrLocalDisplay.dp2px(avatarWidthDp), PtrLocalDisplay.dp2px(avatarWidthDp));
        layoutParams.leftMargin = (int) (layoutParams.width / SCALE_ALL / 2.0);
        layoutParams.rightMargin = (int) (layoutParams.width / SCALE_ALL / 2.0);
        for (int i = 0; i < totallCount; i++) {
            GrouponAvatarView v = new GrouponAvatarView(context);
            if (i < list.size()) {
                // The first user is marked as captain and the others as members. Each user needs a
                // non-null avatar.
                v.bindData(list.get(i).getAvatar().getThumb_url(),
                        i == 0 ? GrouponAvatarView.Identity.Captain : GrouponAvatarView.Identity.Member);
            } else {
                v.bindData(R.drawable.groupon_join);
            }
            v.resize(PtrLocalDisplay.dp2px(avatarWidthDp));
            avatarContainer.addView(v, i, layoutParams);
        }
    }

    /**
     * Hiding only changes visibility. Showing also sets fresh click listeners for the three share
     * icons; each one logs an analytics event and shares groupon.getShareInfo().
     */
    private void showInviteButtons(boolean shouldShow) {
        if (!shouldShow) {
            inviteLayout.setVisibility(GONE);
        } else {
            inviteLayout.setVisibility(VISIBLE);
            inviteWeixinIcon.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    YmAnalysisUtils.customEventWithLable(getContext(), "116","拼团详情-立即邀请-微信");
                    ShareInfoUtils.shareToWeChat(context, groupon.getShareInfo(),
                            ShareInfoUtils.ShareType.MEG_WX_SHARE);
                }
            });
            inviteWeixinFriendsIcon.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    YmAnalysisUtils.customEventWithLable(getContext(), "116","拼团详情-立即邀请-朋友圈");
                    ShareInfoUtils.shareToWeChat(context, groupon.getShareInfo(),
                            ShareInfoUtils.ShareType.MSG_WX_CIRCLE_SHARE);
                }
            });
            inviteQqIcon.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    YmAnalysisUtils.customEventWithLable(getContext(), "116","拼团详情-立即邀请-QQ");
                    // The QQ share casts context to BaseActivity, so this view must live in one.
                    ShareInfoUtils.shareToQQ((BaseActivity) context, groupon.getShareInfo(),
                            ShareInfoUtils.ShareType.MSG_QQ, shareListener);
                }
            });
        }
    }

    /**
     * Success layout. isAttend shows "see more" and hides the other-groups list. For a non-member,
     * an on-sale product offers "create" and anything else offers "see more".
     */
    private void updateSuccessUI(boolean isAttend,BaseProduct.ProductState pState, GrouponJoinItem.ITimeUpListener x) {
        bindProduct();
        refreshMembers();
        updateTip(TipType.ALL);
        showInviteButtons(false);
        // 默认显示
        featuresButton.setVisibility(VISIBLE);
        if (!otherGroupons.isEmpty()) {
            joinOthersLayout.setVisibility(VISIBLE);
            grouponItemView.bindData(otherGroupons, "拼团详情",x);
            grouponItemView.setVisibility(VISIBLE);
        }
        // 团成功 发起或查看更多团
        if (isAttend) {
            featuresButton.setText(R.string.groupon_see_more);
            featuresButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    openGrouponList();
                }
            });
            grouponItemView.setVisibility(GONE);
        } else {
            if (pState == BaseProduct.ProductState.ON_SELL) {
                featuresButton.setText(R.string.groupon_create);
                featuresButton.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        onJoinClick(R.string.groupon_create);
                    }
                });
            } else {
                grouponItemView.setVisibility(GONE);
                featuresButton.setText(R.string.groupon_see_more);
                featuresButton.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        openGrouponList();
                    }
                });
            }
        }
        // Runs last so that, for products whose discount is not a group discount, it overrides
        // whatever button the branches above chose.
        if (groupon.getProduct().getProductDiscountInfo().getType() != ProductDiscountInfo.DiscountType.GROUPON) {
            featuresButton.setText(R.string.groupon_see_more);
            featuresButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    openGrouponList();
                }
            });
        }
    }

    /**
     * Open-group layout: starts the countdown through updateTip. Members get the share buttons and
     * no action button; others get a join button.
     */
    private void updateOpeningUI(boolean isAttend,GrouponJoinItem.ITimeUpListener x) {
        bindProduct();
        refreshMembers();
        updateTip(TipType.NOT_ALL);
        grouponItemView.setVisibility(VISIBLE);
        if (!otherGroupons.isEmpty()) {
            joinOthersLayout.setVisibility(VISIBLE);
            grouponItemView.bindData(otherGroupons, "拼团详情",x);
            grouponItemView.setVisibility(VISIBLE);
        }
        if (isAttend) {
            showInviteButtons(true);
            featuresButton.setVisibility(GONE);
        } else {
            featuresButton.setVisibility(VISIBLE);
            featuresButton.setText(R.string.groupon_join);
            featuresButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    onJoinClick(R.string.groupon_join);
                }
            });
        }
    }

    /**
     * Rebuilds the avatar row from the groupon's current user list.
     */
    private void refreshMembers() {
        bindMemberAvatars(groupon.getUsers());
    }

    /**
     * Starts checkout for this groupon's id. The callback dismisses the selection dialog if it is
     * still showing. The context must be a BaseActivity.
     */
    private void buyProduct(int amount, String specId) {
        BizierCheckout.buyProduct((BaseActivity) context, groupon.getProduct(), amount, specId,
                groupon.getId(), new Runnable() {
                    @Override
                    public void run() {
                    	if(selectDialog!=null&&selectDialog.isShowing()){
                    		selectDialog.dismiss();
                        }
                    }
                });

    }

    /**
     * Failure layout. For an on-sale product, members are told their payment goes back and offered
     * "create"; non-members are offered to create their own. For a deleted product, the product
     * block is swapped for its empty placeholder and bindProduct is skipped. Any other state shows
     * the product and "see more".
     */
    private void updateFailureUI(boolean isAttend,BaseProduct.ProductState pState, GrouponJoinItem.ITimeUpListener x) {
        refreshMembers();
        showInviteButtons(false);
        featuresButton.setVisibility(VISIBLE);
        if (!otherGroupons.isEmpty()) {
            joinOthersLayout.setVisibility(VISIBLE);
            grouponItemView.bindData(otherGroupons, "拼团详情",x);
            grouponItemView.setVisibility(VISIBLE);
        }
        if (pState==BaseProduct.ProductState.ON_SELL) {
            bindProduct();
            // The label differs by isAttend, but the click handler logs groupon_create in both
            // cases.
            featuresButton.setText(isAttend ? R.string.groupon_create
                    : R.string.groupon_create_by_me);
            updateTip(isAttend ? TipType.FAILURE_MONEY : TipType.FAILURE);
            featuresButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    onJoinClick(R.string.groupon_create);
                }
            });
        } else if (pState == BaseProduct.ProductState.DELETE) {
            basicInfoLayout.setVisibility(GONE);
            basicInfoEmptyLayout.setVisibility(VISIBLE);
            featuresButton.setText(R.string.groupon_see_more);
            updateTip(isAttend ? TipType.FAILURE_MONEY : TipType.FAILURE);
            featuresButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    openGrouponList();
                }
            });
        } else {
            bindProduct();
            featuresButton.setText(R.string.groupon_see_more);
            updateTip(isAttend ? TipType.FAILURE_MONEY : TipType.FAILURE);
            featuresButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    openGrouponList();
                }
            });
        }
        // Same override as in updateSuccessUI: when the discount type is not GROUPON, the button
        // always becomes "see more".
        if (groupon.getProduct().getProductDiscountInfo().getType() != ProductDiscountInfo.DiscountType.GROUPON) {
            featuresButton.setText(R.string.groupon_see_more);
            featuresButton.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    openGrouponList();
                }
            });
        }
    }

    /**
     * Reuses an existing timer, so remainMillis is read only when the timer is first created.
     * bindData's cancelTimer ensures that a new bind starts from the new value.
     */
    private void startTimer() {
        if (countDownTimer == null) {
            countDownTimer = new GrouponCountDownTimer(remainMillis, 1000);
        }
        countDownTimer.start();
    }

    private void openGrouponList() {
        YmAnalysisUtils.customEventWithLable(getContext(), "114", "拼团详情-看看更多拼团");
        GrouponActivity.startActivity(context);
    }

    /**
     * True when more than one unit is in stock or the product has SKU info. Either case needs the
     * dialog to pick a quantity or spec.
     */
    private boolean hasBuyOptions(){
        return (groupon.getProduct().getStockCount() > 1) || hasSkuInfo();
    }

    private boolean hasSkuInfo(){
        return (groupon.getProduct().getSkuInfo() != null) && (!groupon.getProduct().getSkuInfo().isEmpty());
    }

    private ProductSelectDialog selectDialog;

    private String productId;

    /**
     * The dialog is built and given product data only the first time; later calls reuse it with
     * the same product. The OK listener is replaced on every call. The order is: the selection is
     * validated, a zero or negative quantity shows a toast, and only then does the purchase run.
     */
    private void showProductSelectDialog() {
        if (selectDialog == null) {
            selectDialog = new ProductSelectDialog(context);
            productId = groupon.getProduct().getId();
            selectDialog.setData(groupon.getProduct());
        }
        selectDialog.setOkListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                int amount = selectDialog.getSelectNumber();
                String specId = selectDialog.getSelectedSpecId();
                if(selectDialog.validateSelected()){
                    if(amount<=0){
                        YmToastUtils.showToast(getContext(),"购买件数不能为0");
                    }else{
                        buyProduct(amount, specId);
                    }
                }
            }
        });
        selectDialog.show();
        selectDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Guard used after login returns, when the view may have lost its data.
     */
    private boolean isGrouponEmpty() {
        return groupon == null || groupon.getProduct() == null;
    }

    /**
     * Entry point: stores the result and the listener, and stops any running countdown before the
     * status builders run. The product-block click opens product detail and passes the group id
     * only for an open group the user has not joined; otherwise it passes an empty id.
     */
    public void bindData(GrouponResult result, GrouponJoinItem.ITimeUpListener x) {
        this.groupon = result.getGroupon();
        this.otherGroupons=result.getOtherGroupons();
        this.timeUpListener=x;
        cancelTimer();
        grouponItemView.hideTitle();
        updateUIByStatus(groupon.isAttend(),groupon.getStatus(), groupon.getProduct()
                .getProductState(),x);
        basicInfoLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ProductDetailActivity.startActivity(
                        context,
                        groupon.getProduct().getId(),
                        groupon.getStatus() == Groupon.GrouponStatus.OPENNING
                                && !groupon.isAttend() ? groupon.getId() : "",
                        groupon.getProduct().getTracing(),
                        groupon.getProduct().getTracking());
            }
        });
    }

    /**
     * Stops the countdown and nulls it. This is safe to call when no timer exists.
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * The context must be a GroupOnDetailActivity, which receives the login result.
     */
    public void logon(int requestCode) {
        Intent login = new Intent(context, LogonActivity.class);
        ((GroupOnDetailActivity) context).startActivityForResult(login, requestCode);
    }

    /**
     * Resumes the purchase after the login that onJoinClick started with request code 1006.
     * resultCode is not checked. If no groupon or product is present it returns. It then repeats
     * the seller check and the buy-option choice; other request codes are ignored.
     */
    public void onActionResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1006:
                if (isGrouponEmpty()) {
                    return;
                }
                BaseUser seller=groupon.getProduct().getSeller();
                if (seller != null && LoginUserManager.getInstance().isCurrentUser(seller)) {
                    YmToastUtils.showToast(context, "不能购买自己发布的商品");

                } else if (!hasBuyOptions()) {
                    buyProduct(1, null);
                } else {
                    showProductSelectDialog();
                }
                break;
        }

    }

    /**
     * 判断拼团状态
     * @param isAttend 当前用户是否为该拼团发起者或参与者
     * @param groupStatus 当前拼团状态
     * @param pState 当前商品状态
     */
    public void updateUIByStatus(boolean isAttend,Groupon.GrouponStatus groupStatus, BaseProduct.ProductState pState, GrouponJoinItem.ITimeUpListener x) {
        // UNOPEN and OPENNING share the opening layout. Any other status falls to default and
        // leaves the views unchanged.
        switch (groupStatus) {
            case UNOPEN:
            case OPENNING:
                updateOpeningUI(isAttend,x);
                break;
            case SUCCESS:
            	updateSuccessUI(isAttend,pState, x);
                break;
            case FAILURE:
            	updateFailureUI(isAttend,pState, x);
                break;
            default:
            	break;
        }
    }

}
