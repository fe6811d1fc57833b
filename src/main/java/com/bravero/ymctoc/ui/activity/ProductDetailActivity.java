/*
 * Shows one product's detail page. onCreate reads the product id, group-buy id and tracking values
 * from the launch extras and fetches the product. bindProduct and showLoadedState then fill the
 * list header and description images, and show either the normal buy bar or the group-buy bar.
 * Scrolling the list fades the title bar in through updateTitleAlpha, and a second request appends
 * recommended products in pairs. Actions that need a signed-in user first start LogonActivity with
 * a request code, and onActivityResult resumes the same action under that code. Sending or
 * deleting a comment refetches the product and rebuilds the comment list.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.eventbus.AnimEvent;
import com.bravero.ymctoc.liequnet.api.GoodsCommentApis;
import com.bravero.ymctoc.liequnet.api.ProductApis;
import com.bravero.ymctoc.liequnet.api.ShoppingCartApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.DetailMoreResult;
import com.bravero.ymctoc.net.http.response.DetailProductResult;
import com.bravero.ymctoc.net.http.response.ShoppingCartAddResult;
import com.bravero.ymctoc.net.model.BargainMessage;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.IDCertInfo;
import com.bravero.ymctoc.net.model.OtherGroupon;
import com.bravero.ymctoc.net.model.Product;
import com.bravero.ymctoc.net.model.ProductDiscountInfo;
import com.bravero.ymctoc.net.model.UnReadMsgCount;
import com.bravero.ymctoc.net.model.YMComment;
import com.bravero.ymctoc.receiver.LocalBcManager;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.fragment.RateListFragment;
import com.bravero.ymctoc.ui.util.ActivityLifeMonitor;
import com.bravero.ymctoc.ui.util.BizierCheckout;
import com.bravero.ymctoc.ui.util.BizierEvaluator2Anim;
import com.bravero.ymctoc.ui.util.MsgCounterHelper;
import com.bravero.ymctoc.ui.widget.AuthToGoDialog;
import com.bravero.ymctoc.ui.widget.BackTopScrollView;
import com.bravero.ymctoc.ui.widget.CommonBottomFloatView;
import com.bravero.ymctoc.ui.widget.DetailSendCommentDialog;
import com.bravero.ymctoc.ui.widget.GrouponBottomView;
import com.bravero.ymctoc.ui.widget.GrouponJoinItem;
import com.bravero.ymctoc.ui.widget.ProductDetailHeaderView;
import com.bravero.ymctoc.ui.widget.ProductDetailListView;
import com.bravero.ymctoc.ui.widget.ProductSelectDialog;
import com.bravero.ymctoc.ui.widget.ProductSimpleInformation;
import com.bravero.ymctoc.ui.widget.RateCardView;
import com.bravero.ymctoc.ui.widget.TitleBarMorePopupWindow;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.GrouponToast;
import com.bravero.ymctoc.utility.ShareUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.ConfigUtils;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.utility.Utils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductDetailActivity extends BaseActivity implements BackTopScrollView.OnBackTopListener, ProductSimpleInformation.OnProductSimpleInformationListener, RateCardView.OnRateCardListener {
    /**
     * Extras for the optional dialog shown at start: when IS_SHOW_DIALOG_KEY is true, onCreate
     * reads a serialized BaseImage under AUTH_IMAGE_URL_KEY and passes it to AuthToGoDialog.
     */
    public static final String AUTH_IMAGE_URL_KEY = "auth_image_url";
    public static final String IS_SHOW_DIALOG_KEY = "isShowDialog";
    /**
     * These keys must match what onCreate reads. "productId", "grouponId" and "tracking" are
     * written through constants but read back as literals, so changing one side alone breaks the
     * hand-off.
     */
    private static final String PRODUCT_ID_KEY = "productId";
    private static final String GROUPON_ID_KEY = "grouponId";
    private static final String TRACKING_KEY = "tracking";
    /**
     * Scroll offset, in the pixels returned by getScrollY, above which the back-to-top button is
     * shown.
     */
    private static final int THRESHOLD_SCROLL_DESTINATION = 1080;
    /**
     * At or below this title alpha, updateTitleAlpha keeps the first icon set. Above it, the icons
     * switch to the other set and follow the other fade curve.
     */
    private static final int THRESHOLD_ICON_ALPHA = 170;

    /**
     * Delay in milliseconds before setViewsVisible shows a hidden bar again.
     */
    private static final int DELAYED_SHOW_INTERVAL = 300;
    /**
     * setSelection(0) runs ANIM_INTERVAL + 1 = 201 ms after the back-to-top smooth scroll starts,
     * so the list ends exactly at the first row even if the smooth scroll stops short.
     */
    private static final int ANIM_INTERVAL = 200;

    /**
     * Config key and expected value for the one-time publish-success dialog. showPubSuccessDialog
     * builds the dialog only while the stored value equals VERSION_NAME.
     */
    private static final String GUIDE_PUB_SUCCESS_VERSION_KEY = "guide_pub_success_version";
    private static final String VERSION_NAME = "第一次发布成功~";

    /**
     * Extra key that makes bindProduct scroll to the comment list once the product is bound.
     */
    private static final String IS_SCROLL_KEY = "is_scroll";

    /**
     * Maps the row index clicked in the comment action list to an action. The row order must match
     * what buildCommentActionItems adds for the same case. The trailing cancel row matches no
     * branch, so clicking it does nothing here.
     */
    private static enum CommentAction implements OnCommentActionItemClickListener {
        /**
         * Own comment: the rows are delete and cancel, so index 0 deletes.
         */
        ONLY_DEL {
            @Override
            public void onCommentActionItemClick(ProductDetailActivity activity, int index, YMComment data) {
                if (index == 0) {
                    activity.confirmDeleteComment(data);
                }
            }
        },
        /**
         * Another user's comment on a product the current user does not own: the rows are reply
         * and cancel, so index 0 opens the reply dialog.
         */
        ONLY_REPLY {
            @Override
            public void onCommentActionItemClick(ProductDetailActivity activity, int index, YMComment data) {
                if (index == 0) {
                    activity.showCommentDialog(data);
                }
            }
        },
        /**
         * Another user's comment on the current user's product: the rows are reply, delete and
         * cancel, so 0 replies and 1 deletes.
         */
        DEL_AND_REPLY {
            @Override
            public void onCommentActionItemClick(ProductDetailActivity activity, int index, YMComment data) {
                if (index == 0) {
                    activity.showCommentDialog(data);
                } else if (index == 1) {
                    activity.confirmDeleteComment(data);
                }
            }
        };
    }

    /**
     * Takes the activity as a parameter because the enum constants are static and hold no
     * reference to it.
     */
    public interface OnCommentActionItemClickListener {
        void onCommentActionItemClick(ProductDetailActivity activity, int index, YMComment data);
    }

    /**
     * Injector.inject fills these view fields in onCreate from the R.id in each annotation. They
     * are null before that call, so nothing may touch them earlier.
     */
    @From(R.id.view_bottom_groupon)
    private GrouponBottomView grouponBottomView;
    @From(R.id.rl_title)
    private View titleBar;
    @From(R.id.ivBackBG)
    private View backBackground;
    @From(R.id.ivShare)
    private ImageView shareIcon;
    @From(R.id.ivMoreBG)
    private View moreBackground;
    @From(R.id.ivBack)
    private ImageView backIcon;
    @From(R.id.ivMore)
    private ImageView moreIcon;
    @From(R.id.tvTitle)
    private TextView titleText;
    @From(R.id.viewLineTitle)
    private View titleLine;
    @From(R.id.detail_share_hongbao)
    private View shareRedPacket;
    @From(R.id.fl_container_rate)
    private FrameLayout rateContainer;
    @From(R.id.view_common_bottom_float)
    private CommonBottomFloatView bottomFloatView;
    @From(R.id.view_line_shop)
    private View shopLine;

    /**
     * initViews mutates these title bar and divider drawables, so changing their alpha does not
     * alter other views that share the same drawable resource.
     */
    private Drawable titleBackground;
    private Drawable titleLineBackground;
    /**
     * Current title opacity, 0 to 255, written by updateTitleAlpha. savedTitleAlpha keeps the
     * list-scroll value while the rating list forces the title to 255, and onBackPressed restores
     * it.
     */
    private int titleAlpha = 0;
    private int savedTitleAlpha = 0;
    /**
     * tracing and tracking are two separate extras, and both are forwarded to every product fetch.
     */
    private String productId, grouponId, tracing, tracking;
    /**
     * Passed through to getProductById. The shorter launchers leave it 0, and the buy-alone
     * group-buy action relaunches with 1.
     */
    private int needOriProduct;
    /**
     * Latest successful product response, replaced on each comment refetch. Many handlers
     * dereference productResult.product, so those paths assume a load has already succeeded.
     */
    private DetailProductResult productResult;
    private DetailMoreResult moreResult;
    /**
     * Result of the last sell-state check in loadProduct. showLoadedState(isOnSell) is called
     * again with it to restore the bottom bar after dialogs hide it.
     */
    private boolean isOnSell;
    private TitleBarMorePopupWindow morePopup;
    /**
     * Comment whose action list is waiting on sign-in. It is set before logon(5) so
     * onActivityResult can reopen its actions, and cleared afterwards.
     */
    private YMComment pendingComment;
    /**
     * buildCommentActionItems sets this just before the list dialog opens, and the row click reads
     * it, so those two steps must stay in that order.
     */
    private CommentAction commentAction;
    private DetailSendCommentDialog commentDialog;
    /**
     * Created once by initBuyDialog and reused; its product data is set only at that first
     * creation.
     */
    private ProductSelectDialog selectDialog;

    private ProductDetailListView detailListView;
    private ProductDetailListView.DetailAdapter detailAdapter;
    private ProductDetailHeaderView headerView;

    private Dialog pubSuccessDialog;
    /**
     * Added to rateContainer only on the first onShowRateList call; later calls just show the
     * container again.
     */
    private Fragment rateFragment = null;

    private GrouponToast grouponToast;
    /**
     * Read from IS_SCROLL_KEY. When true, bindProduct scrolls to the comments after every bind.
     */
    private boolean shouldScroll;
    // 回到顶部按钮当前是否显示
    private boolean backTopShown = false;

    /**
     * Set by showLoadedState from isGroupon. showOrHiddenBar uses it to pick which bottom bar to
     * toggle.
     */
    private boolean isGrouponMode = false;
    /**
     * Group-buy bar callbacks. Buying alone relaunches this page with needOriProduct 1 and no
     * group-buy id. The share action reuses the buy-now click path.
     */
    private GrouponBottomView.OnItemClickListener grouponItemListener = new GrouponBottomView.OnItemClickListener() {
        @Override
        public void onAloneClick() {
            startActivity(ProductDetailActivity.this, productId, 1, tracing, tracking);
        }

        @Override
        public void onShareClick() {
            // performClick runs the buy-now branch of onPerformClick, including its seller and
            // sign-in checks.
            buyNowText.performClick();
        }

        @Override
        public void onAbNormal() {
            showToast("很遗憾 ，您来晚啦~");
        }
    };
    /**
     * Counts reloads triggered by group-buy timers. When above 0, loadProduct skips the progress
     * dialog, and bindProduct skips the description images and the recommendation request, because
     * those rows are already in the list.
     */
    private int reloadCount = 0;

    // 加载猜你喜欢商品
    private ResponseCallbackImpl<DetailMoreResult> moreCallback = new ResponseCallbackImpl<DetailMoreResult>() {

        @Override
        public Object getContextOrFragment() {
            return ProductDetailActivity.this;
        }

        @Override
        public void onSuccess(DetailMoreResult data) {
            handleResult(data);
        }

        @Override
        public void onFailed(Throwable error, int errorCode) {

        }

        // Stores a successful recommendation response and appends it to the list. Failed or
        // unsuccessful responses leave the list untouched.
        private void handleResult(DetailMoreResult cacheData) {
            if (cacheData != null && cacheData.isSucceeded()) {
                moreResult = cacheData;
                initFindMore();
            }
        }
    };

    // 加载商品详情
    private void loadProduct() {
        // An empty product id closes the page with a toast instead of sending a request.
        if (!TextUtils.isEmpty(productId)) {
            if (reloadCount == 0) {
                showLoadingProgress();
            }
            ProductApis.getProductById(productId, needOriProduct, tracing, tracking, new ResponseCallbackImpl<DetailProductResult>() {

                @Override
                public Object getContextOrFragment() {
                    return ProductDetailActivity.this;
                }

                @Override
                public void onSuccess(DetailProductResult cacheData) {
                    handleResult(cacheData);
                }

                @Override
                public void onFailed(Throwable error, int errorCode) {
                    // A network failure closes the page after a toast; this screen has no retry.
                    YmToastUtils.showToast(ProductDetailActivity.this, getString(R.string.network_error));
                    hideLoadingProgress();
                    finish();
                }

                // Routes by sell state. On-sell, recommended and short-of-stock products bind as
                // on sale, and off-the-shelf products bind as shelved. Any other state, or an
                // unsuccessful response, shows the error text instead.
                private void handleResult(DetailProductResult cacheData) {
                    hideLoadingProgress();
                    if (cacheData != null && cacheData.isSucceeded()) {
                        productResult = cacheData;

                        if (BaseProduct.ProductState.ON_SELL.equals(productResult.product.productState)
                                || BaseProduct.ProductState.ON_RECOMMEND.equals(productResult.product.productState)
                                || BaseProduct.ProductState.SHORT_OF_STOCK.equals(productResult.product.productState)) {
                            // The assignment inside the call also records the state, which later
                            // showLoadedState calls reuse.
                            bindProduct(isOnSell = true);    //商品正常
                        } else if (BaseProduct.ProductState.OFF_THE_SHELF.equals(productResult.product.productState)) {
                            bindProduct(isOnSell = false);   //商品下架
                        } else {
                            showError("哎哟，宝贝已经找不到了");    //商品可能被删除了
                        }
                    } else {
                        showError("服务器出差了，晚点儿回来");
                    }
                }
            });
        } else {
            YmToastUtils.showToast(this, "没有这个商品了");
            finish();
        }
    }

    /**
     * The error state hides the list, both bottom bars and the share and more controls, leaving
     * only the error text and the back icon.
     */
    private void showError(String msg) {
        moreIcon.setVisibility(View.GONE);
        detailListView.setVisibility(View.GONE);
        bottomBuyLayout.setVisibility(View.GONE);
        grouponBottomView.setVisibility(View.GONE);
        moreBackground.setVisibility(View.GONE);
        shareIcon.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(msg);
    }

    @From(R.id.bottom_buy_layout)
    private RelativeLayout bottomBuyLayout;
    @From(R.id.deal_buy_layout)
    private LinearLayout dealBuyLayout;
    @From(R.id.product_shelved_layout)
    private LinearLayout shelvedLayout;
    @From(R.id.product_nothing_layout)
    private LinearLayout nothingLayout;
    @From(R.id.detail_error)
    private TextView errorText;

    /**
     * Binds the header, description images and bottom bar for the current productResult. Bargain
     * and contact styling depend on whether the seller is the signed-in user: own products hide
     * the bargain button and grey out contact. Click listeners and the floating view are set up
     * outside the null check on the product.
     */
    private void bindProduct(boolean isOnSell) {
        if (productResult.product != null) {
            updateTitleBarAndLists();
            bindDescImages();
            showLoadedState(isOnSell);
            // Recommendations are requested only on the first bind, so a timer reload does not
            // append them a second time.
            if (reloadCount == 0) {
                loadDetailMore();
            }

            Product product = productResult.product;
            shareIcon.setOnClickListener(clickListener);
            headerView.initCommentList(productResult);

            // Bargaining is offered only when the product supports it and the seller is not the
            // current user.
            if (product.isSupportBargain && !LoginUserManager.getInstance().isCurrentUser(productResult.product.seller)) {
                bargainText.setTextColor(getResources().getColor(
                        R.color.detail_bottom_btn_color_selector));
                bargainText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bargain_normal, 0, 0);
                bargainLayout.setVisibility(View.VISIBLE);
                shopLine.setVisibility(View.VISIBLE);
            } else {
                bargainText.setTextColor(getResources().getColor(
                        R.color.detail_bottom_btn_disable_color_selector));
                bargainText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_bargain_disable, 0, 0);
                bargainLayout.setVisibility(View.GONE);
                shopLine.setVisibility(View.GONE);
            }

            // Contact stays clickable on the user's own products; only its styling changes, and
            // onPerformClick shows the self-chat toast for that case.
            if (!LoginUserManager.getInstance().isCurrentUser(productResult.product.seller)) {   //是否为自己的商品
                contactSellerText.setTextColor(getResources().getColor(R.color.detail_bottom_btn_color_selector));
                contactSellerText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_contact_normal, 0, 0);
            } else {
                contactSellerText.setTextColor(getResources().getColor(R.color.detail_bottom_btn_disable_color_selector));
                contactSellerText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detail_contact_disable, 0, 0);
            }
        }

        bargainLayout.setOnClickListener(clickListener);
        buyNowText.setOnClickListener(clickListener);
        contactSellerLayout.setClickable(true);
        contactSellerLayout.setOnClickListener(clickListener);
        cartLayout.setOnClickListener(clickListener);
        addToCartText.setOnClickListener(clickListener);
        // Group-buy products also show the extra floating button, which opens the user's group-buy
        // list.
        if (isGroupon()) {
            bottomFloatView.showExtraView();
        }

        bottomFloatView.setOnClickBackUpViewListener(new CommonBottomFloatView.OnClickBackUpViewListener() {
            @Override
            public void onClickBackUpView() {
                detailListView.smoothScrollToPosition(0);
                YmApp.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        detailListView.setSelection(0);
                    }
                }, ANIM_INTERVAL + 1);
            }
        });

        bottomFloatView.setOnClickExtraViewListener(new CommonBottomFloatView.OnClickExtraViewListener() {
            @Override
            public void onClickExtraView() {
                YmAnalysisUtils.customEventWithLable(ProductDetailActivity.this, "117", "拼团商品详情页-我的团");
                MyGrouponActivity.startActivity(ProductDetailActivity.this);
            }
        }, true);

        // Runs after the header and bottom bar are bound, so the comment list has a screen
        // position to measure.
        if (shouldScroll) {
            scrollToComments();
        }
    }

    /**
     * After 500 ms, measures the comment list and the title bar on screen, then scrolls by the gap
     * between them over 500 ms. Example: comments at screen y 1500 and a title bar at screen y 0
     * with bottom 150 give a scroll of 1350 pixels, which leaves the comments just under the bar.
     */
    private void scrollToComments() {
        YmApp.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {

                int[] location = new int[2];
                headerView.getLLCommentList().getLocationOnScreen(location);
                int y = location[1];

                int[] location2 = new int[2];
                titleBar.getLocationOnScreen(location2);
                // getBottom is in the parent's coordinates, so adding the bar's screen y gives its
                // on-screen bottom edge when its top inside the parent is 0.
                int titleBarHeight = titleBar.getBottom();
                int screenY = location2[1] + titleBarHeight;
                y = y - screenY;

                detailListView.smoothScrollBy(y, 500);
            }
        }, 500);
    }

    /**
     * When a group-buy countdown in the header ends, increments reloadCount and reloads the
     * product so the header shows the new state.
     */
    private void updateTitleBarAndLists() {
        headerView.setData(productResult, new GrouponJoinItem.ITimeUpListener() {

            @Override
            public void onTimeUp() {
                reloadCount++;
                loadProduct();
            }
        });
    }

    /**
     * Adds a heading row and one row per description image, only on the first load so that reloads
     * do not duplicate them.
     */
    private void bindDescImages() {
        ArrayList<BaseImage> descImages = productResult.product.getDescImages();
        if (reloadCount == 0 && descImages != null && !descImages.isEmpty()) {
            detailListView.setDataOfText("图文详情");
            for (BaseImage image : descImages) {
                detailListView.setDataOfImage(image);
            }
            detailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses the bottom bar. Group-buy products get the group-buy bar: sold out when stock is 0
     * or less, otherwise create without a group-buy id and join with one. Prices come from the
     * first SKU range entry or from the product itself, and off-shelf products show finished.
     * Other products show exactly one of the buy, out-of-stock or shelved layouts.
     */
    private void showLoadedState(boolean isOnSell) {
        moreIcon.setVisibility(View.VISIBLE);
        detailListView.setVisibility(View.VISIBLE);

        // Applies the stored title alpha again, so the icons match the current scroll once the
        // views are visible.
        updateTitleAlpha(titleAlpha);
        errorText.setVisibility(View.GONE);
        isGrouponMode = isGroupon();
        if (isGrouponMode) {
            grouponBottomView.setVisibility(View.VISIBLE);
            if (isOnSell) {
                if (productResult.product.stockCount <= 0) {
                    grouponBottomView.bindData(GrouponBottomView.Status.SOLD_OUT, 0.0, 0.0, grouponItemListener);
                } else {
                    if (productResult.product.getSkuInfo() != null && !productResult.product.getSkuInfo().isEmpty()) {
                        grouponBottomView.bindData(TextUtils.isEmpty(grouponId) ? GrouponBottomView.Status.CREATE : GrouponBottomView.Status.JOIN,
                                ProductSelectDialog.getOriPriceRange(productResult.product)[0],
                                ProductSelectDialog.getPriceRange(productResult.product)[0],
                                grouponItemListener);
                    } else {
                        grouponBottomView.bindData(TextUtils.isEmpty(grouponId) ? GrouponBottomView.Status.CREATE : GrouponBottomView.Status.JOIN,
                                productResult.product.getOriPrice(),
                                productResult.product.getPrice(),
                                grouponItemListener);
                    }
                }
            } else {
                grouponBottomView.bindData(GrouponBottomView.Status.FINISHED, 0.0, 0.0, grouponItemListener);
            }
        } else {
            bottomBuyLayout.setVisibility(View.VISIBLE);
            if (isOnSell) {
                shelvedLayout.setVisibility(View.GONE);
                if (productResult.product.stockCount <= 0) {
                    nothingLayout.setVisibility(View.VISIBLE);
                    dealBuyLayout.setVisibility(View.GONE);
                } else {
                    nothingLayout.setVisibility(View.GONE);
                    dealBuyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                dealBuyLayout.setVisibility(View.GONE);
                nothingLayout.setVisibility(View.GONE);
                shelvedLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Group-buy products request recommendations with the "groupon" type, and others use the
     * default request. Both results go to moreCallback.
     */
    private void loadDetailMore() {
        if (isGroupon()) {
            ProductApis.getDetailMore(productId, "groupon", moreCallback);
        } else {
            ProductApis.getDetailMore(productId, moreCallback);
        }
    }

    /**
     * True until a product has loaded; the post-sign-in handlers return early on it.
     */
    private boolean isProductMissing() {
        return (productResult == null || productResult.product == null);
    }

    /**
     * Resumes the action that needed sign-in or another screen. Codes 1, 2, 5, 6, 7, 10, 11 and
     * 20014 are the ones this class passes to logon. After any OK result the comment list is
     * rebuilt. Any other result restores the bottom bar that the comment dialog hides.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (isProductMissing()) {
                    return;
                }
                // Each resumed action checks the seller again, because the account that just
                // signed in may be the seller.
                BaseUser seller = productResult.product.seller;
                if (seller != null && LoginUserManager.getInstance().isCurrentUser(seller)) {
                    YmToastUtils.showToast(this, "不能对自己的商品侃价");
                } else {
                    startBargain();
                }
            } else if (requestCode == 3) {
                if (isProductMissing()) {
                    return;
                }
                BaseUser seller = productResult.product.seller;
                if (seller != null && LoginUserManager.getInstance().isCurrentUser(seller)) {
                    YmToastUtils.showToast(this, "不能收藏自己的商品");
                } else if (productResult.product.isFav()) {
                    headerView.getProductSimpleInformation().cancelFavorite(productResult.product.id);
                } else {
                    headerView.getProductSimpleInformation().addFavorite(productResult.product.id);
                }
            } else if (requestCode == 2) {
                if (isProductMissing()) {
                    return;
                }
                BaseUser seller = productResult.product.seller;
                if (seller != null && LoginUserManager.getInstance().isCurrentUser(seller)) {
                    YmToastUtils.showToast(this, "不能购买自己发布的商品");
                } else if (!needsSpecSelection()) {
                    buyNow(1, null);
                } else {
                    showBuyDialog(true);
                }
            } else if (requestCode == 10) {
                // Codes 10 and 11 replay the original click now that the user is signed in.
                if (cartLayout != null) {
                    cartLayout.performClick();
                }
            } else if (requestCode == 11) {
                if (addToCartText != null) {
                    addToCartText.performClick();
                }
            } else if (requestCode == 4) {
                // Code 4 opens the dialog for a new top-level comment.
                showCommentDialog(null);
            } else if (requestCode == 5) {
                if (pendingComment != null) {
                    showCommentActions(pendingComment);
                }
                // Cleared after use, so a later sign-in result cannot reopen a stale comment.
                pendingComment = null;
            } else if (requestCode == 6) {
                if (isProductMissing()) {
                    return;
                }
                if (productResult.product.seller != null && LoginUserManager.getInstance().isCurrentUser(productResult.product.seller)) {
                    YmToastUtils.showToast(this, "不能和自己聊天");
                } else {
                    openPrivateMessage();
                }
            } else if (requestCode == 7) {
                if (isProductMissing()) {
                    return;
                }
                BaseUser seller = productResult.product.seller;
                if (seller != null && LoginUserManager.getInstance().isCurrentUser(seller)) {
                    YmToastUtils.showToast(this, "不能置换自己的商品");
                } else {
                    startSpecSelection(productResult.product);
                }
            } else if (requestCode == 20014) {
                if (isProductMissing()) {
                    return;
                }
                if (productResult.product.seller != null && LoginUserManager.getInstance().isCurrentUser(productResult.product.seller)) {
                    YmToastUtils.showToast(this, "不能举报自己的商品");
                } else {
                    ReportActivity.startActivity(this, productResult.product.getId(), ReportActivity.ReportType.PRODUCT);
                }
            } else if (requestCode == 9) {
                // Fetches the product whose id the returned intent carries, replaces productResult
                // with it and rebuilds the comment list; failures are ignored.
                if (data == null) {
                    return;
                }
                String productId = data.getStringExtra("productId");
                ProductApis.getProductById(productId, needOriProduct, tracing, tracking, new ResponseCallbackImpl<DetailProductResult>() {

                    @Override
                    public Object getContextOrFragment() {
                        return ProductDetailActivity.this;
                    }

                    @Override
                    public void onSuccess(DetailProductResult cacheData) {
                        handleResult(cacheData);
                    }

                    @Override
                    public void onFailed(Throwable error, int errorCode) {
                    }

                    private void handleResult(DetailProductResult cacheData) {
                        if (cacheData != null && cacheData.isSucceeded()) {
                            productResult = cacheData;
                            headerView.initCommentList(productResult);
                        }
                    }
                });
            } else if (requestCode == 10010) {
                MessageActivity.startActivity(this, true);
            } else if (requestCode == 20013) {
                // Reloads the product through loadProduct, then hides the progress indicator.
                loadProduct();
                hideLoadingProgress();
            } else if (requestCode == 8) {
                // Code 8 opens the installment screen with the product's installment info.
                UiNavigation.startZaInstallmentActivity(this, "mshua_user_center", productResult.product.getInstallmentInfo());
            }
            // Runs for every OK result that did not return early above.
            headerView.initCommentList(productResult);
        } else {
            // Non-OK results, such as a cancelled sign-in, restore the bottom bar layout.
            showLoadedState(isOnSell);
        }

        // 处理ImagePager
        if (resultCode == RESULT_OK && requestCode == 1006) {
            data.getIntExtra("extra_result_index", 0);
        }
        // The image pager returns the index it was left on, and the header pager moves there with
        // a smooth scroll.
        if (resultCode == RESULT_OK && requestCode == 1025) {
            int intExtra = data.getIntExtra("extra_result_index", 0);
            if (headerView.getViewpager() != null) {
                headerView.getViewpager().setCurrentItem(intExtra, true);
            }
        }
    }

    /**
     * Opens SelPermuteActivity with the product and seller ids, unless the seller has blocked the
     * user.
     */
    private void startSpecSelection(Product product) {
        if (!isSellerBlocked()) {
            SelPermuteActivity.startActivity(product.id, product.seller.id, this);
        }
    }

    /**
     * Acts as both guard and message: it returns true and shows the blocked toast when the
     * seller's block flag is set. A missing product or seller counts as not blocked.
     */
    private boolean isSellerBlocked() {
        boolean isBlocked = productResult != null && productResult.product != null && productResult.product.seller != null && productResult.product.seller.getBlockFlag();
        if (isBlocked) {
            showToast(R.string.blocked_by_others);
        }
        return isBlocked;
    }

    /**
     * The current user is both the buyer and the bargaining user, with userType 1 and the
     * detail-page flag set.
     */
    private void startBargain() {
        if (productResult != null && productResult.product != null) {
            BargainMessage bargainMessage = new BargainMessage();
            bargainMessage.userType = 1;
            bargainMessage.sellerUser = productResult.product.seller;
            bargainMessage.buyUser = LoginUserManager.getInstance().getCurrentUser();
            bargainMessage.bargainProduct = productResult.product;
            bargainMessage.bargainUser = LoginUserManager.getInstance().getCurrentUser();
            bargainMessage.isFromProductDetail = true;
            UiNavigation.startBargainTalkActivity(this, bargainMessage);
        }
    }

    /**
     * Setup order matters. EventBus registration is guarded against a second register.
     * Injector.inject must run before any view is used. The list and header must exist before
     * bindProduct or loadProduct fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Injector.inject(this);
        Bundle bundle = null;
        Intent intent = getIntent();
        // Launch extras take priority; the saved-state bundle is used only when the intent carries
        // none.
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (bundle == null) {
            bundle = savedInstanceState;
        }
        if (bundle != null) {
            productId = bundle.getString("productId");
            grouponId = bundle.getString("grouponId");
            needOriProduct = bundle.getInt("need_ori_product");
            tracing = bundle.getString("tracing");
            tracking = bundle.getString("tracking");
            shouldScroll = bundle.getBoolean(IS_SCROLL_KEY, false);
            if (bundle.getBoolean(IS_SHOW_DIALOG_KEY, false)) {
                BaseImage image = (BaseImage) bundle.getSerializable(AUTH_IMAGE_URL_KEY);
                showAuthDialog(image);
            }
        }
        initViews();
        initListView();
        if (productResult != null) {
            bindProduct(isOnSell);
        } else {
            loadProduct();
        }
        showPubSuccessDialog();
    }

    /**
     * Builds and shows AuthToGoDialog with the image from the launch extras.
     */
    private void showAuthDialog(BaseImage image) {
        new AuthToGoDialog(this).builder().setImage(image).show();
    }

    /**
     * The header and adapter are attached before setAdapter. The scroll listener drives both the
     * back-to-top button and the title fade.
     */
    private void initListView() {
        detailListView = (ProductDetailListView) findViewById(R.id.lv_product_details);
        detailAdapter = detailListView.getAdapter(this);

        addHeaderView();
        setupExtras();

        detailListView.setAdapter(detailAdapter);
        detailListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Returns early when the pager has no height, which also keeps the division below
                // from using 0. It also returns when getScrollY reads exactly 60, which happens
                // when the pager's screen top is at 0 or 120.
                if (getRange() == 0 || getScrollY() == 60) {
                    return;
                }
                if (getScrollY() > THRESHOLD_SCROLL_DESTINATION) {
                    showOrHiddenBackTop(true);
                } else {
                    showOrHiddenBackTop(false);
                }

                // Fraction of the pager height scrolled, clamped to 0..1 and scaled to 0..255.
                // Example: a range of 900 and a scroll of 450 give 0.5 and alpha 127.
                float percent = 0;
                if (getScrollY() <= 0) {
                    percent = 0.0f;
                } else if (getScrollY() >= getRange()) {
                    percent = 1.0f;
                } else {
                    percent = (float) getScrollY() / (float) getRange();
                }
                int alpha = (int) (255 * percent);
                updateTitleAlpha(alpha);

            }
        });
    }

    private void setupExtras() {
    }

    /**
     * The header holds the product images, the information block and the comment list, and is the
     * list's first row.
     */
    private void addHeaderView() {
        headerView = new ProductDetailHeaderView(this);
        detailListView.addHeaderView(headerView);
    }

    /**
     * Every overload ends in the nine-argument form. A missing group-buy id becomes "",
     * needOriProduct defaults to 0, and the dialog and scroll flags default to false.
     */
    public static void startActivity(Context context, String productId, int needOriProduct, String tracing, String tracking) {
        startActivity(context, productId, "", needOriProduct, tracing, tracking, false, null, false);
    }

    /**
     * Packs every value into one bundle under the keys onCreate reads.
     */
    public static void startActivity(Context context, String productId, String grouponId, int needOriProduct, String tracing, String tracking, boolean isShowDialog, BaseImage image, boolean isShouldScroll) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(PRODUCT_ID_KEY, productId);
        bundle.putString(GROUPON_ID_KEY, grouponId);
        bundle.putInt("need_ori_product", needOriProduct);
        bundle.putString("tracing", tracing);
        bundle.putString(TRACKING_KEY, tracking);
        bundle.putBoolean(IS_SHOW_DIALOG_KEY, isShowDialog);
        bundle.putSerializable(AUTH_IMAGE_URL_KEY, image);
        bundle.putBoolean(IS_SCROLL_KEY, isShouldScroll);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String productId, String tracing, String tracking) {
        startActivity(context, productId, "", 0, tracing, tracking, false, null, false);
    }

    public static void startActivity(Context context, String productId, String grouponId, String tracing, String tracking) {
        startActivity(context, productId, grouponId, 0, tracing, tracking, false, null, false);
    }

    public static void startActivity(Context context, String productId, String tracing,
                                     String tracking, boolean isShowDialog, BaseImage imageUrl, boolean isShouldScroll) {
        startActivity(context, productId, "", 0, tracing, tracking, isShowDialog, imageUrl, isShouldScroll);
    }

    /**
     * The title bar starts transparent with its text hidden and the share icon fully opaque;
     * updateTitleAlpha fades them later.
     */
    private void initViews() {
        backIcon.setOnClickListener(clickListener);
        moreIcon.setOnClickListener(clickListener);
        titleBackground = titleBar.getBackground();
        titleBackground.mutate().setAlpha(0);
        titleText.setAlpha(0);
        titleLineBackground = titleLine.getBackground();
        titleLineBackground.mutate().setAlpha(0);
        shareIcon.setAlpha(255);

        // Both branches hide the red-packet view.
        if (ShareUtils.needShowDetailSharePop()) {
            shareRedPacket.setVisibility(View.GONE);
        } else {
            shareRedPacket.setVisibility(View.GONE);
        }
    }

    // 滚动时根据高度变更标题栏
    private void updateTitleAlpha(int alpha) {
        // Fades the title bar in, and the round icon backgrounds out, as alpha rises. Up to
        // THRESHOLD_ICON_ALPHA the icons keep the first set at opacity 255 minus alpha. Above it
        // they switch set, the backgrounds drop to 0, and icon opacity becomes alpha minus 70 (at
        // least 0), except that 241 to 255 jumps to 255. Example: alpha 100 gives 155, 200 gives
        // 130, and 250 gives 255.
        titleAlpha = alpha;

        int backAlpha = 255 - alpha;
        if (backAlpha < 0) {
            backAlpha = 0;
        }

        if (backBackground.getBackground() != null)
            backBackground.getBackground().setAlpha(backAlpha);
        if (moreBackground.getBackground() != null)
            moreBackground.getBackground().setAlpha(backAlpha);

        if (titleBackground.mutate() != null)
            titleBackground.mutate().setAlpha(alpha);
        if (titleLineBackground.mutate() != null)
            titleLineBackground.mutate().setAlpha(alpha);

        final float percent = alpha * 1.0f / 255f;
        titleText.setAlpha(percent);

        // The more icon shows its notify variant whenever an unread count above 0 is stored
        // app-wide.
        UnReadMsgCount unReadMsgCount = YmApp.getInstance().getUnReadMsgCount();
        if (alpha <= THRESHOLD_ICON_ALPHA) {
            backIcon.setImageResource(R.drawable.user_back_icon);
            if (unReadMsgCount != null && unReadMsgCount.totalCount() > 0) {
                moreIcon.setImageResource(R.drawable.user_titlebar_more_notify);
            } else {
                moreIcon.setImageResource(R.drawable.titlebar_more_white);
            }
            if (titleAlpha == 0) {
                backAlpha = 255;
            }
            shareIcon.setImageResource(R.drawable.titlebar_share_black);
            shareIcon.setAlpha(backAlpha);
            backIcon.setAlpha(backAlpha);
            moreIcon.setAlpha(backAlpha);

        } else {
            int alpha2 = 0;
            shareIcon.setImageResource(R.drawable.titlebar_share_white);
            backIcon.setImageResource(R.drawable.back_icon);
            if (unReadMsgCount != null && unReadMsgCount.totalCount() > 0) {
                moreIcon.setImageResource(R.drawable.titlebar_more_notify_black);
            } else {
                moreIcon.setImageResource(R.drawable.title_bar_more_black);
            }
            if (alpha <= 240 || alpha > 255) {
                alpha2 = alpha - 70;
                if (alpha2 < 0) {
                    alpha2 = 0;
                }
            } else {
                alpha2 = 255;
            }
            shareIcon.setAlpha(alpha2);
            backIcon.setAlpha(alpha2);
            moreIcon.setAlpha(alpha2);
            if (backBackground.getBackground() != null) {
                backBackground.getBackground().setAlpha(0);
            }
            if (moreBackground.getBackground() != null) {
                moreBackground.getBackground().setAlpha(0);
            }
        }
    }

    /**
     * EventBus delivers this on the main thread; onCreate registers the activity and onDestroy
     * unregisters it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHandle(AnimEvent event) {
        showOrHiddenBar(event.isShowTitle, event.isShowBottom);
    }

    /**
     * While the page is hidden, clears the group-buy page marker and product id on the shared
     * message counter and dismisses any group-buy toast.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MsgCounterHelper.getInstance().setIsGrouponPage(false);
        MsgCounterHelper.getInstance().setProductId("");
        if (grouponToast != null) {
            grouponToast.dismiss();
        }
    }

    /**
     * While the page is visible, marks it and its product id on the shared message counter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MsgCounterHelper.getInstance().setIsGrouponPage(true);
        MsgCounterHelper.getInstance().setProductId(productId);
    }

    /**
     * Saves the product id and the whole product response.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PRODUCT_ID_KEY, productId);
        outState.putSerializable("detailProduct", productResult);
    }

    /**
     * Opens the rating list over the detail list. The fragment is created once, the list and
     * back-to-top button are hidden and the title text changes. The current title alpha is saved
     * before the title is forced to 255.
     */
    @Override
    public void onShowRateList() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (rateFragment == null) {
            rateFragment = RateListFragment.newInstance(productId);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.add(R.id.fl_container_rate, rateFragment);
            transaction.show(rateFragment);
            transaction.commit();
        }
        detailListView.setVisibility(View.GONE);
        bottomFloatView.hideBackUpView();
        rateContainer.setVisibility(View.VISIBLE);
        titleText.setText(R.string.appraisal);
        savedTitleAlpha = titleAlpha;
        updateTitleAlpha(255);

    }

    /**
     * Back first closes the rating list when it is visible, restoring the list, the back-to-top
     * button and the saved title alpha; otherwise the page finishes.
     */
    @Override
    public void onBackPressed() {
        titleAlpha = savedTitleAlpha;
        if (rateContainer.getVisibility() == View.VISIBLE) {
            detailListView.setVisibility(View.VISIBLE);
            showOrHiddenBackTop(backTopShown);
            rateContainer.setVisibility(View.GONE);
            titleText.setText(R.string.product_detail_title);
            updateTitleAlpha(titleAlpha);
        } else {
            finish();
        }
    }

    /**
     * Callback from the product information view that asks for a full reload.
     */
    @Override
    public void onRequest() {
        loadProduct();
    }

    /**
     * Stores the state so it can be applied again when the bars come back or the rating list
     * closes.
     */
    @Override
    public void showOrHiddenBackTop(boolean isShow) {
        backTopShown = isShow;
        if (isShow) {
            bottomFloatView.showBackUpView();
        } else {
            bottomFloatView.hideBackUpView();
        }
    }

    /**
     * The bottom bar toggled is either the group-buy bar or the normal buy bar, depending on
     * isGrouponMode.
     */
    public void showOrHiddenBar(final boolean isShowTitle, final boolean isShowBottom) {
        setViewsVisible(isShowTitle, titleBar);
        if (!isGrouponMode) {
            setViewsVisible(isShowBottom, bottomBuyLayout);
        } else {
            setViewsVisible(isShowBottom, grouponBottomView);
        }
    }

    /**
     * Showing acts on the first view only, and only when it is not already visible. It runs 300 ms
     * later and then applies the back-to-top state again. Hiding is immediate and covers every
     * view passed.
     */
    private void setViewsVisible(final boolean show, final View... views) {
        if (show) {
            if (views[0].getVisibility() != View.VISIBLE) {
                YmApp.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        views[0].setVisibility(View.VISIBLE);
                        showOrHiddenBackTop(backTopShown);
                    }
                }, DELAYED_SHOW_INTERVAL);
            }
        } else {
            for (View v : views) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the comment or reply dialog; a null comment starts a new top-level comment. The
     * buy-bar layouts stay hidden while the dialog is open, and showLoadedState restores them on
     * cancel or after a send. Empty content disables the send button and shows a toast instead of
     * sending.
     */
    public void showCommentDialog(YMComment comment) {
        if (productResult != null && productResult.product != null) {
            DetailSendCommentDialog.SendCommentParam param = new DetailSendCommentDialog.SendCommentParam();
            param.comment = comment;
            param.productId = productResult.product.id;
            dealBuyLayout.setVisibility(View.GONE);
            nothingLayout.setVisibility(View.GONE);
            shelvedLayout.setVisibility(View.GONE);
            commentDialog = new DetailSendCommentDialog(this, R.style.Detail_Dialog, param,
                    new DetailSendCommentDialog.CommendSendCallback() {
                        @Override
                        public void OnSendComment(TextView sendButton, String commentId, String content, String grade, String productId) {
                            if (TextUtils.isEmpty(content)) {
                                sendButton.setEnabled(false);
                                YmToastUtils.showToast(ProductDetailActivity.this, getString(R.string.comment_no_empty));
                            } else {
                                sendComment(sendButton, commentId, content, grade, productId);
                            }
                        }

                        @Override
                        public void cancel() {
                            showLoadedState(isOnSell);
                        }
                    }, -2);
        }
    }

    /**
     * 发送评论或回复
     *
     * @param productId 商品id
     */
    protected void sendComment(final TextView sendButton, final String commentId, String comment,
                               final String grade, final String productId) {
        // A blocked seller stops the send before the button is disabled.
        if (isSellerBlocked()) {
            return;
        }
        // Disabled to prevent duplicate sends; only a network failure enables it again.
        sendButton.setEnabled(false);
        GoodsCommentApis.sendGoodsComment(commentId, comment, grade, productId, new ResponseCallbackImpl<BaseResponse>() {

            @Override
            public Object getContextOrFragment() {
                return null;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                handleResponse(response);
            }

            @Override
            public void onFailed(Throwable error, int errorCode) {
                sendButton.setEnabled(true);
            }

            private void handleResponse(final BaseResponse response) {
                // Code 500107 takes the success path, except that the success toast is skipped
                // after the refetch.
                if (response != null && (response.isSucceeded() || response.getErrorCode() == 500107)) {
                    final int errorCode = response.getErrorCode();
                    commentDialog.dismiss();
                    showLoadedState(isOnSell);

                    // 重新加载商品以刷新评论列表
                    ProductApis.getProductById(productId, needOriProduct, tracing, tracking, new ResponseCallbackImpl<DetailProductResult>() {

                        @Override
                        public Object getContextOrFragment() {
                            return ProductDetailActivity.this;
                        }

                        @Override
                        public void onSuccess(DetailProductResult cacheData) {
                            handleResult(cacheData);
                        }

                        @Override
                        public void onFailed(Throwable error, int errorCode) {
                        }

                        private void handleResult(DetailProductResult cacheData) {
                            if (cacheData != null && cacheData.isSucceeded()) {
                                productResult = cacheData;
                                if (errorCode != 500107) {
                                    YmToastUtils.showToast(ProductDetailActivity.this, getString(R.string.send_comment_success));
                                }
                                headerView.initCommentList(productResult);
                            }
                        }
                    });

                } else {
                    // Any other response closes the dialog, restores the bottom bar and shows the
                    // server message from the response.
                    commentDialog.dismiss();
                    showLoadedState(isOnSell);
                    YmToastUtils.showToast(ProductDetailActivity.this, response.serverMsg);
                }
            }
        });

    }

    /**
     * Unregisters EventBus and the message receiver, dismisses the more popup, stops the header's
     * discount countdown and group-buy timers, and sets the share flag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        if (this.morePopup != null) {
            this.morePopup.dismiss();
        }
        if (headerView.getProductSimpleInformation() != null && headerView.getProductSimpleInformation().getViewDiscount() != null) {
            headerView.getProductSimpleInformation().getViewDiscount().stopCountDownTimer();
        }
        if (headerView.getGrouponItemView() != null) {
            headerView.getGrouponItemView().cancelTimers();
        }

        ShareUtils.setDetailShareShowFlag();

        LocalBcManager.unregisterReceiver(messageReceiver);
    }

    /**
     * Adds a heading row, then one row per two products, then a closing text row. Example: five
     * products give rows (0,1), (2,3) and (4, null), with null passed for the missing second
     * product.
     */
    private void appendRecommendations(
            ArrayList<BaseProduct> products) {
        if (products == null || products.isEmpty()) {
            return;
        }

        detailListView.setDataOfText("猜你喜欢");
        for (int i = 0; i < products.size(); i += 2) {
            if (i + 1 >= products.size()) {
                detailListView.setDataOfImagePair(products.get(i), null);
            } else {
                detailListView.setDataOfImagePair(products.get(i),
                        products.get(i + 1));
            }
        }
        detailListView.setDataOfText("看完了");
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the response has no recommended products.
     */
    protected void initFindMore() {
        if (moreResult == null || moreResult.findMoreProduct == null || moreResult.findMoreProduct.size() <= 0) {
            return;
        }
        appendRecommendations(moreResult.findMoreProduct);
    }

    /**
     * Measured height, so it is 0 before the header's first layout pass.
     */
    public int getHeaderHeight() {
        return headerView.getMeasuredHeight();
    }

    /**
     * Height of the header pager, used as the full scroll distance for the title fade; 0 when the
     * header has no pager.
     */
    public int getRange() {
        return headerView.getViewpager() == null ? 0 : headerView.getViewpager().getMeasuredHeight();
    }

    /**
     * Distance of the pager's screen top from 60 pixels, as a positive value. Example: a pager top
     * at -300 gives 360. This needs the pager to exist; onScroll checks getRange first.
     */
    public int getScrollY() {
        int location[] = new int[2];
        headerView.getViewpager().getLocationOnScreen(location);
        return Math.abs(location[1] - 60);
    }

    /**
     * Inflates one comment row, fills in the avatar, name, relative time and text, and appends the
     * row to the header's comment list. It returns the row's divider so the caller can adjust it.
     * Replies are prefixed with the nickname of the user replied to.
     */
    public View initCommentItem(final YMComment comment) {
        View item = RelativeLayout.inflate(
                ProductDetailActivity.this,
                R.layout.product_detail_comment_item, null);
        WebImageView image = (WebImageView) item
                .findViewById(R.id.comment_image);
        TextView userName = (TextView) item
                .findViewById(R.id.comment_username);
        TextView date = (TextView) item.findViewById(R.id.comment_date);
        TextView info = (TextView) item.findViewById(R.id.comment_info);
        View line = item.findViewById(R.id.comment_line);

        // The avatar loads as a circle with a default placeholder, and tapping it opens that
        // user's profile.
        image.setImageUrl(comment.user.avatar
                .getImageUrl(), R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);

        image.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //点击头像时跳转到该用户主页
                UserProfileActivity.startActivity(ProductDetailActivity.this, comment.user.id);

            }
        });

        userName.setText(comment.user.nickname);
        date.setText(DateTimeUtils.periodBetween(comment.commentTime));
        StringBuilder sb = new StringBuilder();
        if (comment.replyComment != null) {
            sb.append("回复了").append(comment.replyComment.user.nickname).append(":");
        }
        sb.append(comment.content);
        info.setText(sb);
        item.setClickable(true);
        // Signed-out users go to sign-in with code 5, after which onActivityResult opens the
        // actions for pendingComment.
        item.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                if (!LoginUserManager.getInstance().isLogin()) {
                    pendingComment = comment;
                    logon(5);
                } else {
                    pendingComment = comment;
                    showCommentActions(comment);

                }
            }
        });
        headerView.getLLCommentList().addView(item);
        return line;
    }

    /**
     * Requires sign-in, a loaded product and a seller id that matches the current user.
     */
    private boolean isOwnProduct() {
        return LoginUserManager.getInstance().isLogin()
                && productResult != null
                && productResult.product != null
                && LoginUserManager.getInstance().isCurrentUserId(productResult.product.seller.id);
    }

    /**
     * Requires sign-in and a comment whose user id matches the current user.
     */
    private boolean isOwnComment(YMComment comment) {
        return LoginUserManager.getInstance().isLogin() && (comment != null) && (comment.user != null)
                && LoginUserManager.getInstance().isCurrentUserId(comment.user.id);
    }

    /**
     * Builds the dialog rows and sets commentAction to match. An own comment gets delete. Another
     * user's comment gets reply on a product the user does not own, and reply plus delete on the
     * user's own product. Cancel is always the last row.
     */
    private String[] buildCommentActionItems(YMComment comment) {
        ArrayList<String> items = new ArrayList<String>();
        if (isOwnComment(comment)) {//自己的评论 只能删除
            items.add(getResources().getString(R.string.delete));
            commentAction = CommentAction.ONLY_DEL;
        } else if (!isOwnProduct()) {//别人的商品 回复对方的评论
            items.add(getResources().getString(R.string.comment_reply));
            commentAction = CommentAction.ONLY_REPLY;
        } else {
            items.add(getResources().getString(R.string.comment_reply));
            items.add(getResources().getString(R.string.delete));
            commentAction = CommentAction.DEL_AND_REPLY;
        }
        items.add(getResources().getString(R.string.cancel));
        return items.toArray(new String[0]);
    }

    /**
     * commentAction is set while the rows are built, before any click can read it.
     */
    private void showCommentActions(final YMComment comment) {
        DialogUtils.showListDialog(this, getString(R.string.comment_action), buildCommentActionItems(comment),
                null, null, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // i is the clicked row index, which commentAction maps to reply, delete or
                        // nothing.
                        commentAction.onCommentActionItemClick(ProductDetailActivity.this, i, comment);
                    }
                }).setCancelable(true);
    }

    /**
     * Deletes only after the user confirms in the dialog.
     */
    private void confirmDeleteComment(final YMComment comment) {
        DialogUtils.showDialog(this, R.string.comment_deleted_title, R.string.confirm_comment_deleted, R.string.cancel,
                null, R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteComment(comment);
                    }
                }).setCancelable(true);
    }

    /**
     * On success, refetches the product to rebuild the comment list and then shows the success
     * toast. An unsuccessful response shows the failure toast; a network failure shows nothing.
     */
    private void deleteComment(final YMComment comment) {
        GoodsCommentApis.deleteComment(comment.id, new ResponseCallbackImpl(BaseResponse.class) {

            @Override
            public Object getContextOrFragment() {
                return null;
            }

            @Override
            public void onSuccess(Object data) {
                BaseResponse response = (BaseResponse) data;
                handleResponse(response);
            }

            @Override
            public void onFailed(Throwable error, int errorCode) {

            }

            private void handleResponse(BaseResponse response) {
                if (response != null && response.isSucceeded()) {
                    // 重新加载商品以刷新评论列表
                    ProductApis.getProductById(productId, needOriProduct, tracing, tracking, new ResponseCallbackImpl<DetailProductResult>() {

                        @Override
                        public Object getContextOrFragment() {
                            return ProductDetailActivity.this;
                        }

                        @Override
                        public void onSuccess(DetailProductResult cacheData) {
                            handleResult(cacheData);
                        }

                        @Override
                        public void onFailed(Throwable error, int errorCode) {
                        }

                        private void handleResult(DetailProductResult cacheData) {
                            if (cacheData != null && cacheData.isSucceeded()) {
                                productResult = cacheData;
                                headerView.initCommentList(productResult);
                                YmToastUtils.showToast(ProductDetailActivity.this, getString(R.string.del_comment_success));
                            }
                        }
                    });
                } else {
                    YmToastUtils.showToast(ProductDetailActivity.this, getString(R.string.del_comment_fail));
                }
            }
        });
    }

    /**
     * Registered in onStart and unregistered in onDestroy. Each broadcast may show a group-buy
     * toast from its "common_obj" extra. For a signed-in user with unread messages, it also stores
     * the count app-wide and switches the more icon to the notify variant that matches the current
     * title alpha.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UnReadMsgCount unReadMsgCount = (UnReadMsgCount) intent.getSerializableExtra("msg_count");
            OtherGroupon grouponItem = (OtherGroupon) intent.getSerializableExtra("common_obj");
            showGrouponToast(grouponItem);
            if (LoginUserManager.getInstance().isLogin() && unReadMsgCount != null && unReadMsgCount.totalCount() > 0) {
                YmApp.getInstance().setUnReadMsgCount(unReadMsgCount);
                if (morePopup != null) {
                    morePopup.refreshData();
                }
                // Uses the same threshold as updateTitleAlpha, so the icon set stays consistent
                // with the title fade.
                if (titleAlpha <= THRESHOLD_ICON_ALPHA) {
                    moreIcon.setImageResource(R.drawable.user_titlebar_more_notify);
                } else {
                    moreIcon.setImageResource(R.drawable.titlebar_more_notify_black);
                }
            }
        }
    };

    /**
     * Shown only when this activity is the current one, a product has loaded and the error text is
     * not showing. The toast is created once and placed at fixed dimension offsets.
     */
    private void showGrouponToast(OtherGroupon othersGrouponItem) {
        if (ActivityLifeMonitor.getCurrentActivity() != this || productResult == null) {
            return;
        }
        if (!errorText.isShown()) {
            if (grouponToast == null) {
                grouponToast = new GrouponToast(this);
                grouponToast.setLocation(getResources().getDimensionPixelOffset(R.dimen.px24), getResources().getDimensionPixelOffset(R.dimen.px112));
            }
            grouponToast.setGroupon(othersGrouponItem).show();
        }
    }

    /**
     * Paired with the unregister in onDestroy rather than in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        LocalBcManager.registerReceiver(messageReceiver, new IntentFilter(SysConstant.INTENT_FILTER_FOR_MESSAGECOUNT_NAME));
    }

    /**
     * Signed-out users sign in with code 20014 first, and the seller cannot report their own
     * product.
     */
    private void reportProduct() {
        YmAnalysisUtils.customEventWithLable(this, "84", "举报");
        if (!LoginUserManager.getInstance().isLogin()) {
            logon(20014);
        } else {
            if (productResult == null || productResult.product == null) {
                return;
            }
            Product product = productResult.product;
            if (product.seller != null && LoginUserManager.getInstance().isCurrentUser(product.seller)) {
                YmToastUtils.showToast(this, "不能举报自己的商品");
            } else {
                ReportActivity.startActivity(this, product.getId(), ReportActivity.ReportType.PRODUCT);
            }
        }
    }

    /**
     * A new popup is built on each tap and kept in morePopup, so the receiver can refresh it and
     * onDestroy can dismiss it. Only item index 2, report, is handled.
     */
    private void showMorePopup() {
        morePopup = new TitleBarMorePopupWindow.Builder(this).setShowMoreType(TitleBarMorePopupWindow.ShowMoreType.productDetail).build();
        morePopup.showAtLocation(titleBar);
        morePopup.setOnClickMoreItemListener(new TitleBarMorePopupWindow.OnClickMoreItemListener() {
            @Override
            public void onClick(int index) {
                if (index == 2) { //举报
                    reportProduct();
                }
            }
        });
    }

    /**
     * Opens the private chat for this product, unless the seller has blocked the user.
     */
    private void openPrivateMessage() {
        if (!isSellerBlocked()) {
            YmAnalysisUtils.customEventWithLable(this, "34", "商品详情页私信");
            PrivateMsgTalkingActivity.startActivity(this, productResult.product);
        }
    }

    @From(R.id.bargain_id)
    private TextView bargainText;

    @From(R.id.bargain_id_layout)
    private View bargainLayout;

    @From(R.id.buy_at_once)
    private TextView buyNowText;

    @From(R.id.contact_seller_layout)
    private View contactSellerLayout;
    @From(R.id.contact_seller)
    private TextView contactSellerText;

    @From(R.id.tv_add_to_shopping_cart)
    private TextView addToCartText;
    @From(R.id.iv_shopping_cart)
    private ImageView cartIcon;
    @From(R.id.rl_shopping_cart)
    private View cartLayout;

    /**
     * Every button shares this listener, and onPerformClick routes each click.
     */
    NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            onPerformClick(v);
        }
    };

    /**
     * Starts sign-in for a result; the request code tells onActivityResult which action to resume.
     */
    public void logon(int requestCode) {
        Intent i = new Intent(this, LogonActivity.class);
        startActivityForResult(i, requestCode);
    }

    /**
     * Routes each click by id or by view identity. Buy and bargain check the seller's identity
     * before sign-in, while contact and cart check sign-in first.
     */
    public void onPerformClick(View view) {
        int id = view.getId();
        if (id == R.id.buy_at_once) {
            YmAnalysisUtils.customEventWithLable(this, "4", "立即购买");
            BaseUser seller = productResult.product.seller;
            // Buy now: the seller check first, then sign-in with code 2, then either a direct
            // one-piece buy or the selection dialog.
            if (seller != null && LoginUserManager.getInstance().isCurrentUserId(seller.id)) {
                YmToastUtils.showToast(this, "不能购买自己发布的商品");
            } else if (!LoginUserManager.getInstance().isLogin()) {
                logon(2);
            } else if (!needsSpecSelection()) {
                buyNow(1, null);
            } else {
                showBuyDialog(true);
            }
        } else if (view.equals(backIcon)) {
            onBackPressed();
        } else if (view.equals(moreIcon)) {
            showMorePopup();
        } else if (id == R.id.bargain_id_layout) {
            YmAnalysisUtils.customEventWithLable(this, "5", "侃价");
            // Products without bargaining show a toast; a product with bargaining but a null
            // seller does nothing.
            if (productResult.product.isSupportBargain) {
                BaseUser seller = productResult.product.seller;
                if (seller != null) {
                    if (LoginUserManager.getInstance().isCurrentUserId(seller.id)) {
                        YmToastUtils.showToast(this, "不能对自己的商品侃价");
                    } else if (!LoginUserManager.getInstance().isLogin()) {
                        logon(1);
                    } else {
                        startBargain();
                    }
                }
            } else {
                YmToastUtils.showToast(this, "该商品不支持侃价");
            }
        } else if (view.equals(contactSellerLayout)) {
            // Contact needs sign-in with code 6 first, then the seller check.
            if (!LoginUserManager.getInstance().isLogin()) {
                logon(6);
            } else {
                BaseUser seller = productResult.product.seller;
                if (seller != null && LoginUserManager.getInstance().isCurrentUserId(seller.id)) {
                    YmToastUtils.showToast(this, "不能和自己聊天");
                } else {
                    openPrivateMessage();
                }
            }
        } else if (id == R.id.contact_seller_layout) {
            if (!LoginUserManager.getInstance().isLogin()) {
                logon(7);
            } else {
                BaseUser seller = productResult.product.seller;
                if (seller != null && LoginUserManager.getInstance().isCurrentUserId(seller.id)) {
                    YmToastUtils.showToast(this, "不能和自己聊天");
                } else {
                    openPrivateMessage();
                }
            }
        } else if (id == R.id.rl_shopping_cart) {// 查看购物车
            // Viewing the cart needs sign-in, and the click is resumed with code 10.
            if (!LoginUserManager.getInstance().isLogin()) {
                logon(10);
            } else {
                ShoppingCartActivity.startActivity(this);
            }
        } else if (id == R.id.tv_add_to_shopping_cart) {// 加入购物车
            if (!LoginUserManager.getInstance().isLogin()) {
                logon(11);
            } else {
                BaseUser seller = productResult.product.seller;
                if (seller != null && LoginUserManager.getInstance().isCurrentUserId(seller.id)) {
                    YmToastUtils.showToast(this, "不能将自己的商品加入购物车");
                } else {
                    // Products without SKUs add one piece at once; SKU products choose a spec and
                    // quantity in the selection dialog first.
                    if (!hasSkuInfo()) {
                        addToCart(1, productResult.product.id, "");
                    } else {
                        showBuyDialog(false);
                    }
                }
                // The analytics event fires on every signed-in tap, even when the own-product
                // toast is shown.
                YmAnalysisUtils.customEventWithLable(view.getContext(), "301", "加入购物车");
            }
        } else if (id == R.id.ivShare) {
            // Share passes the saving, the original price minus the price, formatted by
            // PriceUtils.
            YmAnalysisUtils.customEventWithLable(this, "21", "商品详情分享");
            if (productResult != null && productResult.product != null) {
                ShareActivity.startActivity(this, productResult.product, productResult.product.seller, PriceUtils.formatPrice(productResult.product
                        .getOriPrice() - productResult.product.getPrice()));
            }
        }
    }

    /**
     * True when the product lists at least one SKU.
     */
    private boolean hasSkuInfo() {
        return productResult.getProduct().getSkuInfo() != null && !productResult.getProduct().getSkuInfo().isEmpty();
    }

    /**
     * Example: stock 1 without SKUs buys one piece directly; stock 3, or any SKU list, needs the
     * dialog.
     */
    private boolean needsSpecSelection() {
        return productResult.product.stockCount > 1 || hasSkuInfo();
    }

    /**
     * Also sets productId from the loaded product; addToCart later uses that id.
     */
    private void initBuyDialog() {
        if (selectDialog == null) {
            selectDialog = new ProductSelectDialog(this);
            productId = productResult.product.getId();
            selectDialog.setData(productResult.product);
        }
    }

    /**
     * Replaces the OK listener on every show, so one dialog serves both buy-now and add-to-cart.
     * Nothing happens unless validateSelected passes, and a quantity of 0 or less shows a toast.
     */
    private void showBuyDialog(final boolean isBuyNow) {
        initBuyDialog();
        selectDialog.setOkListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                int selectNumber = selectDialog.getSelectNumber();
                String selectedSpecId = selectDialog.getSelectedSpecId();
                if (selectDialog.validateSelected()) {
                    if (selectNumber <= 0) {
                        YmToastUtils.showToast(ProductDetailActivity.this, "购买件数不能为0");
                    } else {
                        if (isBuyNow) {
                            buyNow(selectNumber, selectedSpecId);
                        } else {
                            addToCart(selectNumber, productId, selectedSpecId);
                        }
                    }
                }
            }
        });
        selectDialog.show();
        selectDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * The callback given to BizierCheckout closes the selection dialog and shows the buy layout
     * again.
     */
    private void buyNow(final int amount, String selectedSpecId) {
        BizierCheckout.buyProduct(this, productResult.product, amount, selectedSpecId, new Runnable() {
            @Override
            public void run() {
                if (selectDialog != null && selectDialog.isShowing()) {
                    selectDialog.dismiss();
                }
                dealBuyLayout.setVisibility(View.VISIBLE);
                nothingLayout.setVisibility(View.GONE);
                shelvedLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows progress until the response arrives. On success it closes the selection dialog and
     * shows a toast for SKU products or the fly-to-cart animation otherwise. A network failure
     * also closes the dialog, while an unsuccessful response only hides progress.
     */
    private void addToCart(final int amount, final String productId, String selectedSpecId) {
        showLoadingProgress();
        ShoppingCartApis.addShoppingCartItem(productId, selectedSpecId, amount, productResult.product.tracking, new ResponseCallbackImpl<ShoppingCartAddResult>() {

            @Override
            public Object getContextOrFragment() {
                return ProductDetailActivity.this;
            }

            @Override
            public void onSuccess(ShoppingCartAddResult cacheData) {
                handleAddResult(cacheData);
            }

            @Override
            public void onFailed(Throwable error, int errorCode) {
                hideLoadingProgress();
                if (selectDialog != null && selectDialog.isShowing()) {
                    selectDialog.dismiss();
                }
            }

            private void handleAddResult(ShoppingCartAddResult cacheData) {
                hideLoadingProgress();
                if (cacheData != null && cacheData.isSucceeded()) {
                    if (selectDialog != null && selectDialog.isShowing()) {
                        selectDialog.dismiss();
                    }

                    if (hasSkuInfo()) {
                        YmToastUtils.showToast(ProductDetailActivity.this, R.string.add_shoppingcart_success);
                    } else {
                        animateAddToCart();
                    }
                }
            }

        });
    }

    /**
     * Builds an 80 by 80 pixel circular image of the main product photo and animates it from the
     * add button to the cart icon. Without a main image the view flies with no image set.
     */
    private void animateAddToCart() {
        WebImageView viewById = new WebImageView(this);
        viewById.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
        if (productResult != null) {
            Product product = productResult.getProduct();
            if (product != null && product.getMainImage() != null) {
                viewById.setImageUrl(product.getMainImage().getUrl(), 0, ImageProcesserFactory.ProcessType.CIRCLE);
            }

        }
        BizierEvaluator2Anim.startAnimation(this, viewById, addToCartText, cartIcon);
    }


    /**
     * Shown only while the stored config value equals VERSION_NAME. It fills the full screen width
     * and the screen height minus the status bar, anchored top-start. The stored value is then
     * overwritten with SysConstant.VERSION_NAME, so the dialog appears again only if that value
     * equals VERSION_NAME.
     */
    private void showPubSuccessDialog() {
        String pubVersion = ConfigUtils.getString(GUIDE_PUB_SUCCESS_VERSION_KEY);
        if (!TextUtils.isEmpty(pubVersion) && pubVersion.equals(VERSION_NAME)) {
            pubSuccessDialog = new Dialog(ProductDetailActivity.this, R.style.myDialogTheme);
            Window window = pubSuccessDialog.getWindow();
            // requestFeature must run before setContentView, and the order here keeps that.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            int statusBarHeight = Utils.getStatusBarHeight(ProductDetailActivity.this);
            pubSuccessDialog.setContentView(R.layout.dialog_pub_success);
            window.setGravity(Gravity.TOP | Gravity.START);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = SysConstant.SCREENWIDTH;
            lp.height = SysConstant.SCREENHEIGHT - statusBarHeight;
            window.setAttributes(lp);
            pubSuccessDialog.show();
            TextView certification = (TextView) pubSuccessDialog.findViewById(R.id.tv_certification);
            LinearLayout certificationLL = (LinearLayout) pubSuccessDialog.findViewById(R.id.ll_certification);
            TextView rankings = (TextView) pubSuccessDialog.findViewById(R.id.tv_rankings_content);
            TextView rankingsResult = (TextView) pubSuccessDialog.findViewById(R.id.tv_rankings);
            ImageView ivClose = (ImageView) pubSuccessDialog.findViewById(R.id.iv_close);

            // Signed-in users whose identity is authenticated do not see the certification row and
            // get different rankings text.
            if (LoginUserManager.getInstance().isLogin() && LoginUserManager.getInstance().getCurrentUser().authStatus == IDCertInfo.AuthStatus.AUTHED) {
                certificationLL.setVisibility(View.GONE);
                rankings.setText("在 ‘个人中心-我的发布’ 刷排名，能让你的商品排名大大提升，有机会在首页曝光!");
            }
            certification.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    YmAnalysisUtils.customEventWithLable(ProductDetailActivity.this, "109", "前往认证");
                    startActivity(new Intent(ProductDetailActivity.this, AuthVerifiedActivity.class));
                    pubSuccessDialog.dismiss();
                }
            });
            rankingsResult.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    YmAnalysisUtils.customEventWithLable(ProductDetailActivity.this, "109", "刷排名");
                    startActivity(new Intent(ProductDetailActivity.this, MyPubActivity.class));
                    pubSuccessDialog.dismiss();
                }
            });
            ivClose.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    pubSuccessDialog.dismiss();
                }
            });
            ConfigUtils.putString(GUIDE_PUB_SUCCESS_VERSION_KEY, SysConstant.VERSION_NAME);
        }

    }

    /**
     * Group-buy mode depends only on the product's discount type, and it needs a loaded product.
     */
    private boolean isGroupon() {
        return productResult.getProduct().getProductDiscountInfo() != null &&
                productResult.getProduct().getProductDiscountInfo().getType() == ProductDiscountInfo.DiscountType.GROUPON;
    }
}
