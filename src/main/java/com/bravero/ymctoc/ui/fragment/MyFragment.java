/*
 * Builds the signed-in user's "my" page: a pull-to-refresh scroll view with a profile header,
 * rating figures, badge counts and rows that open other screens. When the user is logged in,
 * loadData sends two independent requests. The profile reply is stored in LoginUserManager and
 * currentUser and redraws the header through refreshUserInfo. The home reply is stored in
 * selfResult and myUser, redraws the counters through refreshCounters and ends the pull-to-refresh
 * indicator. setListener and both callbacks use view fields that initViews fills, so initView must
 * run before them; every row click goes through the single onClick switch on view id.
 */
package com.bravero.ymctoc.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.MyApis;
import com.bravero.ymctoc.liequnet.api.UserApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.SelfResult;
import com.bravero.ymctoc.net.http.response.UserInfoResult;
import com.bravero.ymctoc.net.model.IDCertInfo;
import com.bravero.ymctoc.net.model.PushMsg;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.receiver.PushProcess;
import com.bravero.ymctoc.ui.activity.AuthVerifiedActivity;
import com.bravero.ymctoc.ui.activity.ContactBraveroActivity;
import com.bravero.ymctoc.ui.activity.EditUserInfoActivity;
import com.bravero.ymctoc.ui.activity.ExpressCompanyListActivity;
import com.bravero.ymctoc.ui.activity.MyAccountActivity;
import com.bravero.ymctoc.ui.activity.MyFavoritesActivity;
import com.bravero.ymctoc.ui.activity.MyFriendActivity;
import com.bravero.ymctoc.ui.activity.MyGrouponActivity;
import com.bravero.ymctoc.ui.activity.MyPubActivity;
import com.bravero.ymctoc.ui.activity.OrderListActivity;
import com.bravero.ymctoc.ui.activity.RateListActivity;
import com.bravero.ymctoc.ui.activity.RefundListActivity;
import com.bravero.ymctoc.ui.activity.SettingActivity;
import com.bravero.ymctoc.ui.activity.ShoppingCartActivity;
import com.bravero.ymctoc.ui.activity.WebViewActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.UserDialogUtils;
import com.bravero.ymctoc.ui.widget.UserLevelView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.ClickUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

public class MyFragment extends Base2Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Handles the home request; built in the constructor so it already exists when the first
     * loadData runs.
     */
    ResponseCallbackImpl<SelfResult> selfCallback;
    /**
     * Handles the profile request; its reply replaces both the shared current user and this
     * fragment's copy.
     */
    ResponseCallbackImpl<UserInfoResult> userInfoCallback;
    private TextView authStatusText;
    private RelativeLayout authStatusLayout;
    private LinearLayout authLayout;
    private RelativeLayout helpLayout;
    private LinearLayout reliableInfoLayout;
    private RelativeLayout contactCustomerLayout;
    private RelativeLayout expressLayout;
    private RelativeLayout personalLayout;
    private RelativeLayout pubLayout;
    private RelativeLayout shoppingCartLayout;
    private RelativeLayout buyLayout;
    private RelativeLayout sellLayout;
    private RelativeLayout refundLayout;
    private RelativeLayout friendLayout;
    private RelativeLayout accountLayout;
    private RelativeLayout businessPolicyLayout;
    private RelativeLayout couponsLayout;
    private View grouponLayout;
    private View instalmentsLayout;
    /**
     * Holds 100, the same literal onClick passes when it opens the edit-profile screen for a
     * result.
     */
    private final int editUserRequestCode = 100;
    private WebImageView avatarImage;
    private TextView nicknameText;
    private TextView evaluatePercentText;
    private ImageView sexImage;
    private ImageView sexStrokeImage;
    private ImageView guaranteeImage;
    private UserLevelView userLevelView;
    private ImageView nickNameAuthedImage;
    private TextView reliableInfoIdText;
    private TextView shoppingCartCountText;
    private TextView reliableText;
    private TextView reliableGenerallyText;
    private TextView reliableNotText;
    private TextView couponsCountText;
    private TextView buyCountText;
    private TextView sellCountText;
    private TextView refundCountText;
    private TextView pubCountText;
    private TextView friendCountText;
    private YmTitleBar titleBar;
    private PullToRefreshScrollView scrollView;
    /**
     * Last home reply that reported success; null until one arrives, and refreshCounters reads it
     * without a null check, so it is called only after this field is set.
     */
    private SelfResult selfResult;
    /**
     * User object taken from selfResult; it supplies the refund, favorite, product, friend, coupon
     * and instalment figures and the id used to open the rating list.
     */
    private User myUser;
    /**
     * Derived from currentUser.authStatus in refreshUserInfo and handed to the verification page
     * on click; it stays null until refreshUserInfo has run with a non-null user.
     */
    private AuthVerifiedActivity.VerifiedType verifiedType;
    /**
     * Seeded from LoginUserManager in processLogic, then replaced by each profile reply; every
     * header field is drawn from it.
     */
    private User currentUser;

    public MyFragment() {
        this.userInfoCallback = new ResponseCallbackImpl<UserInfoResult>() {
            // Writes the user to the shared LoginUserManager first, so the manager and the header
            // hold the same object, then redraws the header.
            public void onUserInfoResult(UserInfoResult response) {
                LoginUserManager.getInstance().setCurrentUser(response.user);
                MyFragment.this.currentUser = response.user;
                MyFragment.this.refreshUserInfo();
            }

            // A failed profile request changes nothing, so the header keeps whatever it showed
            // before.
            @Override
            public void onFailed(Throwable ex, int result_code) {
            }

            @Override
            public void onSuccess(UserInfoResult response) {
                onUserInfoResult(response);
            }

            // Names this fragment as the owner of the request when the SDK asks for a context or
            // fragment.
            @Override
            public Object getContextOrFragment() {
                return MyFragment.this;
            }
        };
        this.selfCallback = new ResponseCallbackImpl<SelfResult>() {
            // Only a reply that reports success replaces selfResult and myUser; a failed one
            // leaves the previous counters on screen.
            public void onSelfResult(SelfResult response) {
                if (response.isSucceeded()) {
                    MyFragment.this.selfResult = response;
                    MyFragment.this.myUser = MyFragment.this.selfResult.user;
                    // refreshCounters reads resources through getActivity(), which needs the
                    // fragment to be attached, so a reply that arrives after detaching only
                    // updates the fields.
                    if (MyFragment.this.isAdded()) {
                        MyFragment.this.refreshCounters();
                    }
                }
            }

            @Override
            public void onFailed(Throwable ex, int result_code) {
            }

            // Stops the pull-to-refresh indicator when the home request finishes; the profile
            // callback never touches it, so the spinner follows this request alone.
            @Override
            public void onFinish() {
                MyFragment.this.scrollView.onRefreshComplete();
            }

            @Override
            public void onSuccess(SelfResult response) {
                onSelfResult(response);
            }

            @Override
            public Object getContextOrFragment() {
                return MyFragment.this;
            }
        };
    }

    /**
     * Sends nothing when no user is logged in. The two requests can complete in either order,
     * because each callback redraws only its own part of the page.
     */
    private void loadData() {
        if (LoginUserManager.getInstance().isLogin()) {
            MyApis.requestMyHome(this.selfCallback);
            UserApis.requestUserInfo(this.mActivity, this.userInfoCallback);
        }
    }

    /**
     * Looks up every view from the layout set in initView; it must run after setContentView, or
     * each lookup has no content to search.
     */
    private void initViews() {
        initTitleBar();
        this.scrollView = (PullToRefreshScrollView) getViewById(R.id.scroll_view);
        this.avatarImage = (WebImageView) getViewById(R.id.my_avatar);
        this.sexImage = (ImageView) getViewById(R.id.iv_user_sex);
        this.sexStrokeImage = (ImageView) getViewById(R.id.iv_user_sex_stroke);
        this.nicknameText = (TextView) getViewById(R.id.tv_user_nikename);
        this.reliableInfoLayout = (LinearLayout) getViewById(R.id.reliable_info_layout);
        this.reliableInfoIdText = (TextView) getViewById(R.id.reliable_info_id);
        this.evaluatePercentText = (TextView) getViewById(R.id.evaluate_percent_id);
        this.reliableText = (TextView) getViewById(R.id.reliable_id);
        this.reliableGenerallyText = (TextView) getViewById(R.id.reliable_generally_id);
        this.reliableNotText = (TextView) getViewById(R.id.reliable_not_id);
        this.buyCountText = (TextView) getViewById(R.id.my_buy_count);
        this.sellCountText = (TextView) getViewById(R.id.my_sell_count);
        this.refundCountText = (TextView) getViewById(R.id.my_refund_count);
        this.shoppingCartCountText = (TextView) getViewById(R.id.my_shoppingcart_count);
        this.pubCountText = (TextView) getViewById(R.id.my_pub_count);
        this.friendCountText = (TextView) getViewById(R.id.my_friend_count);
        this.shoppingCartLayout = (RelativeLayout) getViewById(R.id.my_shoppingcart_layout);
        this.buyLayout = (RelativeLayout) getViewById(R.id.my_buy_layout);
        this.pubLayout = (RelativeLayout) getViewById(R.id.my_pub_layout);
        // Kept as a plain View because the code only sets its visibility and click listener.
        this.grouponLayout = getViewById(R.id.rl_my_groupon);
        this.sellLayout = (RelativeLayout) getViewById(R.id.my_sell_layout);
        this.refundLayout = (RelativeLayout) getViewById(R.id.my_refund_layout);
        this.friendLayout = (RelativeLayout) getViewById(R.id.my_friend_layout);
        this.accountLayout = (RelativeLayout) getViewById(R.id.my_account_layout);
        this.authLayout = (LinearLayout) getViewById(R.id.ll_auth);
        this.nickNameAuthedImage = (ImageView) getViewById(R.id.nick_name_authed);
        this.guaranteeImage = (ImageView) getViewById(R.id.iv_user_guarantee);
        this.authStatusLayout = (RelativeLayout) getViewById(R.id.rl_auth_status);
        this.personalLayout = (RelativeLayout) getViewById(R.id.personal_layout);
        this.contactCustomerLayout = (RelativeLayout) getViewById(R.id.my_contact_customer_layout);
        this.helpLayout = (RelativeLayout) getViewById(R.id.my_help_layout);
        this.expressLayout = (RelativeLayout) getViewById(R.id.my_express_layout);
        this.businessPolicyLayout = (RelativeLayout) getViewById(R.id.my_business_policy_layout);
        this.userLevelView = (UserLevelView) getViewById(R.id.view_user_level);
        this.authStatusText = (TextView) getViewById(R.id.tv_auth_status);
        this.couponsLayout = (RelativeLayout) getViewById(R.id.rl_my_coupons);
        this.couponsCountText = (TextView) getViewById(R.id.tx_my_coupons_count);
        this.instalmentsLayout = getViewById(R.id.rl_my_instalments);
    }

    /**
     * Sets up the title bar: the left button opens settings for a result with request code 10006,
     * and the right button opens the shopping cart.
     */
    private void initTitleBar() {
        this.titleBar = (YmTitleBar) getViewById(R.id.title_bar);
        this.titleBar.requestLayout();
        // NoDoubleClickListener filters repeated taps on the title buttons, while the rows rely on
        // the ClickUtils check inside onClick instead.
        this.titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                SettingActivity.startActivityForResult(MyFragment.this.getActivity(), 10006);
            }
        });
        this.titleBar.setRightVisible(0);
        this.titleBar.setRightBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ShoppingCartActivity.startActivity(MyFragment.this.getActivity());
            }
        });
        // Makes the title text selectable, so the user can long-press it to copy it.
        this.titleBar.getTitleTv().setTextIsSelectable(true);
        ((ViewGroup.MarginLayoutParams) this.titleBar.getLeftButton().getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(R.dimen.px28);
    }

    /**
     * Does nothing while currentUser is null, so the header keeps its layout defaults until a user
     * is known.
     */
    private void refreshUserInfo() {
        if (this.currentUser != null) {
            this.nicknameText.setText(this.currentUser.nickname);
            this.avatarImage.setImageUrl(this.currentUser.avatar.getImageUrl(), (int) R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
            // Gender 1 shows the my_w drawable and 0 shows my_m; any other value hides both icons
            // with INVISIBLE, which keeps their space in the layout.
            if (this.currentUser.gender == 1) {
                this.sexImage.setVisibility(View.VISIBLE);
                this.sexStrokeImage.setVisibility(View.VISIBLE);
                this.sexImage.setBackgroundResource(R.drawable.my_w);
            } else if (this.currentUser.gender == 0) {
                this.sexImage.setVisibility(View.VISIBLE);
                this.sexStrokeImage.setVisibility(View.VISIBLE);
                this.sexImage.setBackgroundResource(R.drawable.my_m);
            } else {
                this.sexImage.setVisibility(View.INVISIBLE);
                this.sexStrokeImage.setVisibility(View.INVISIBLE);
            }
            // Numbers are joined with "" to make strings, because TextView.setText(int) would
            // treat an int as a string resource id.
            this.reliableInfoIdText.setText("" + this.currentUser.saleOrderCount);
            this.evaluatePercentText.setText(this.currentUser.evaluatePercent + "");
            this.reliableText.setText(this.currentUser.goodEvaluate.count + "");
            this.reliableGenerallyText.setText(this.currentUser.normalEvaluate.count + "");
            this.reliableNotText.setText(this.currentUser.badEvaluate.count + "");
            // Sets the level content here, but whether the view is shown at all is decided further
            // down, from the level data and the shop type.
            this.userLevelView.setUserLevel(this.currentUser.getLevel(), "我-等级说明");
            // Maps the auth status string to a VerifiedType, whose text id fills the status row;
            // the same value is later passed to the verification page.
            this.verifiedType = AuthVerifiedActivity.VerifiedType.fromString(this.currentUser.authStatus);
            this.authStatusText.setText(this.verifiedType.getUserStatusTextID());
            // The name badge appears when the user is verified or is a direct-sale shop; when both
            // hold, the direct-sale icon wins.
            if (this.currentUser.authStatus == IDCertInfo.AuthStatus.AUTHED || this.currentUser.isDirectSaleShop()) {
                this.nickNameAuthedImage.setVisibility(View.VISIBLE);
                if (this.currentUser.isDirectSaleShop()) {
                    this.nickNameAuthedImage.setImageResource(R.drawable.icon_official_direct_sale_shop);
                } else {
                    this.nickNameAuthedImage.setImageResource(R.drawable.nick_name);
                }
            } else {
                this.nickNameAuthedImage.setVisibility(View.GONE);
            }
            // The level view is hidden when there is no level, when showLevel is empty, or for a
            // direct-sale shop.
            if (this.currentUser.level == null || TextUtils.isEmpty(this.currentUser.level.showLevel) || this.currentUser.isDirectSaleShop()) {
                this.userLevelView.setVisibility(View.GONE);
            } else {
                this.userLevelView.setVisibility(View.VISIBLE);
            }
            // The guarantee icon is shown only when a guarantee is paid and the user is not a
            // direct-sale shop.
            if (!this.currentUser.paidGuarantee || this.currentUser.isDirectSaleShop()) {
                this.guaranteeImage.setVisibility(View.GONE);
            } else {
                this.guaranteeImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Redraws the badges and counts from selfResult and myUser, which onSelfResult sets just
     * before calling this method.
     */
    private void refreshCounters() {
        // Pixel size of the sp30 dimension, used as the badge height for the sell and refund
        // badges.
        int top_height = getActivity().getResources().getDimensionPixelSize(R.dimen.sp30);
        int margin;
        // Buy badge: above 99 it shows "99+" in an sp48-sized square, from 1 to 99 the number in a
        // px30-sized square, otherwise it is hidden. For example, 150 gives "99+" and 7 gives "7".
        if (this.selfResult.getBuying() > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.buyCountText.getLayoutParams();
            this.buyCountText.setBackgroundResource(R.drawable.view_button_tab_bg);
            if (this.selfResult.getBuying() > 99) {
                margin = getActivity().getResources().getDimensionPixelSize(R.dimen.sp48);
                this.buyCountText.setText("99+");
                this.buyCountText.setVisibility(View.VISIBLE);
            } else {
                margin = getActivity().getResources().getDimensionPixelSize(R.dimen.px30);
                this.buyCountText.setText(this.selfResult.getBuying() + "");
                this.buyCountText.setVisibility(View.VISIBLE);
            }
            params.width = margin;
            params.height = margin;
            this.buyCountText.setLayoutParams(params);
        } else {
            this.buyCountText.setVisibility(View.GONE);
        }
        // Sell badge: the width is sp48 for "99+" and sp30 otherwise, while the height is always
        // top_height. For example, 100 gives "99+" at sp48 by sp30.
        if (this.selfResult.getSelling() > 0) {
            this.sellCountText.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.sellCountText.getLayoutParams();
            this.sellCountText.setBackgroundResource(R.drawable.view_button_tab_bg);
            if (this.selfResult.getSelling() > 99) {
                margin = getActivity().getResources().getDimensionPixelSize(R.dimen.sp48);
                this.sellCountText.setText("99+");
            } else {
                margin = getActivity().getResources().getDimensionPixelSize(R.dimen.sp30);
                this.sellCountText.setText(this.selfResult.getSelling() + "");
            }
            params2.width = margin;
            params2.height = top_height;
            this.sellCountText.setLayoutParams(params2);
        } else {
            this.sellCountText.setVisibility(View.GONE);
        }
        // Refund badge: follows the same rule as the sell badge, but counts myUser.refundCount
        // instead of a figure from selfResult.
        if (this.myUser.refundCount > 0) {
            this.refundCountText.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) this.refundCountText.getLayoutParams();
            this.refundCountText.setBackgroundResource(R.drawable.view_button_tab_bg);
            if (this.myUser.refundCount > 99) {
                margin = getActivity().getResources().getDimensionPixelSize(R.dimen.sp48);
                this.refundCountText.setText("99+");
            } else {
                margin = getActivity().getResources().getDimensionPixelSize(R.dimen.sp30);
                this.refundCountText.setText("" + this.myUser.refundCount);
            }
            params3.width = margin;
            params3.height = top_height;
            this.refundCountText.setLayoutParams(params3);
        } else {
            this.refundCountText.setVisibility(View.GONE);
        }
        // The favorite count fills the text next to the row that opens favorites; zero or less
        // clears the text, but the row stays visible.
        if (this.myUser.getFavCount() > 0) {
            this.shoppingCartCountText.setText(this.myUser.getFavCount() + "");
        } else {
            this.shoppingCartCountText.setText("");
        }
        if (this.myUser.getProductCount() > 0) {
            this.pubCountText.setText(this.myUser.getProductCount() + "");
        } else {
            this.pubCountText.setText("");
        }
        if (this.myUser.friendNum > 0) {
            this.friendCountText.setText(this.myUser.friendNum + "");
        } else {
            this.friendCountText.setText("");
        }
        if (this.myUser.getCouponNum() > 0) {
            this.couponsCountText.setText(this.myUser.getCouponNum() + "");
        } else {
            this.couponsCountText.setText("");
        }
        // The instalment row is shown only when instalment info exists; its click handler passes
        // that same info on.
        if (this.myUser.getInstallmentInfo() != null) {
            this.instalmentsLayout.setVisibility(View.VISIBLE);
        } else {
            this.instalmentsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the layout before initViews, so that the view lookups find their targets.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView((int) R.layout.fragment_my);
        initViews();
    }

    /**
     * Taps that ClickUtils judges to be a fast double click are dropped; every case returns after
     * starting its single action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (!ClickUtils.isFastDoubleClick()) {
            switch (id) {
                // Logs an analytics event before opening the group-buy list.
                case R.id.rl_my_groupon:
                    YmAnalysisUtils.customEventWithLable(getContext(), "116", "我-我的团");
                    MyGrouponActivity.startActivity(this.mActivity);
                    return;
                case R.id.my_shoppingcart_layout:
                    MyFavoritesActivity.startActivity(this.mActivity);
                    return;
                case R.id.my_pub_layout:
                    MyPubActivity.startActivity(this.mActivity, 0);
                    return;
                // OrderListActivity gets true for the buy row and false for the sell row, so the
                // two rows open the same list in opposite modes.
                case R.id.my_buy_layout:
                    OrderListActivity.startActivity(this.mActivity, true);
                    return;
                case R.id.my_sell_layout:
                    OrderListActivity.startActivity(this.mActivity, false);
                    return;
                case R.id.my_refund_layout:
                    RefundListActivity.startActivity(this.mActivity);
                    return;
                case R.id.my_friend_layout:
                    MyFriendActivity.startActivity(this.mActivity);
                    return;
                case R.id.my_account_layout:
                    MyAccountActivity.startActivity(this.mActivity);
                    return;
                case R.id.personal_layout:
                    // Request code 100 matches editUserRequestCode.
                    EditUserInfoActivity.startActivityForResult(this.mActivity, 100);
                    return;
                case R.id.my_contact_customer_layout:
                    startActivity(new Intent(this.mActivity, ContactBraveroActivity.class));
                    return;
                // The rating list needs myUser's id, so taps made before the first successful home
                // reply do nothing.
                case R.id.reliable_info_layout:
                    if (this.myUser != null) {
                        RateListActivity.start(getActivity(), this.myUser.getId(), true);
                        return;
                    }
                    return;
                case R.id.my_help_layout:
                    // Opens a help web page with an empty title.
                    WebViewActivity.startActivity(getActivity(), "", "http://shop.example/Help/problem/platform/mobile/item/index");
                    return;
                case R.id.my_express_layout:
                    startActivity(new Intent(this.mActivity, ExpressCompanyListActivity.class));
                    YmAnalysisUtils.customEventWithLable(getActivity(), "36", "订单列表叫快递");
                    return;
                case R.id.my_business_policy_layout:
                    UiNavigation.startWebviewActivity(getActivity(), "http://shop.example/H5/do/name/zhaoshang");
                    return;
                // Logs an analytics event, then opens the verification page with the verifiedType
                // set by the last refreshUserInfo.
                case R.id.rl_auth_status:
                    YmAnalysisUtils.customEventWithLable(getActivity(), "80", "实名认证入口");
                    UiNavigation.startAuthVerifiedPage(this.mActivity, this.verifiedType, "", 0);
                    return;
                case R.id.rl_my_coupons:
                    UiNavigation.startMyCouponsActivity(getActivity());
                    return;
                // Passes myUser's instalment info; this row is visible only after refreshCounters
                // has found that info.
                case R.id.rl_my_instalments:
                    UiNavigation.startZaInstallmentActivity(getActivity(), "mshua_user_center", this.myUser.getInstallmentInfo());
                    return;
                case R.id.iv_user_guarantee:
                    UserDialogUtils.showUserGuaranteeDialog(getActivity(), "");
                    return;
                case R.id.nick_name_authed:
                    UserDialogUtils.showAuthUserDialog(getActivity(), "我-实名认证");
                    return;
                // Ids that are not listed above are ignored.
                default:
                    return;
            }
        }
    }

    /**
     * The first time the page becomes visible, it takes the same path as every later showing, so
     * it reloads both requests.
     */
    @Override
    protected void onFirstUserVisible() {
        onUserVisible();
    }

    /**
     * Casts the tapped item to a PushMsg and lets PushProcess build an intent tagged with this
     * class's simple name; when the intent is null, nothing is started.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = PushProcess.makeIntent(MyFragment.class.getSimpleName(), (PushMsg) adapterView.getItemAtPosition(i));
        if (intent != null) {
            getActivity().startActivity(intent);
        }
    }

    /**
     * Reloads both requests each time the page becomes visible again, so the counts reflect
     * changes made in other screens.
     */
    @Override
    public void onUserVisible() {
        loadData();
    }

    /**
     * Seeds currentUser from the cached login user before loading, so the verification state and
     * header data are available even before the profile reply arrives.
     */
    @Override
    protected void processLogic(Bundle savedInstanceState) {
        this.currentUser = LoginUserManager.getInstance().getCurrentUser();
        loadData();
    }

    /**
     * Registers this fragment as the click handler for the rows and icons that onClick switches
     * on, and hooks pull-to-refresh to loadData.
     */
    @Override
    protected void setListener() {
        this.shoppingCartLayout.setOnClickListener(this);
        this.pubLayout.setOnClickListener(this);
        this.grouponLayout.setOnClickListener(this);
        this.buyLayout.setOnClickListener(this);
        this.sellLayout.setOnClickListener(this);
        this.friendLayout.setOnClickListener(this);
        this.accountLayout.setOnClickListener(this);
        this.personalLayout.setOnClickListener(this);
        this.refundLayout.setOnClickListener(this);
        this.contactCustomerLayout.setOnClickListener(this);
        this.reliableInfoLayout.setOnClickListener(this);
        this.helpLayout.setOnClickListener(this);
        this.expressLayout.setOnClickListener(this);
        this.nickNameAuthedImage.setOnClickListener(this);
        this.guaranteeImage.setOnClickListener(this);
        this.businessPolicyLayout.setOnClickListener(this);
        this.authStatusLayout.setOnClickListener(this);
        // A pull re-sends both requests; only the home request's onFinish closes the indicator
        // again.
        this.scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                MyFragment.this.loadData();
            }
        });
        this.couponsLayout.setOnClickListener(this);
        this.instalmentsLayout.setOnClickListener(this);
    }
}
