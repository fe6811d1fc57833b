/*
 * Shows a share sheet with a fading backdrop and sends a product, a pay result or a prepared share
 * info to WeChat friends or moments, Weibo, QQ or QZone. Each static startActivity overload packs
 * one kind of payload into the intent extras. processLogic reads them back and picks a
 * ShareContentType, whose constant-specific methods route each button click to the matching
 * private share method. WeChat and Weibo shares load the image on the WorkingThreadPool and post
 * the built send parameter to the handler as a Message, whose what code selects the SDK call. QQ
 * shares go straight to QQUtility with this activity as the IUiListener, Weibo results are handed
 * to SinaWBUtility in onNewIntent, and a local broadcast on the WXSHARE action closes the
 * activity.
 */
package com.bravero.ymctoc.ui.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.PaySuccessInfoResult;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.net.model.ProductDiscountInfo;
import com.bravero.ymctoc.net.model.ShareInfo;
import com.bravero.ymctoc.thread.WorkingThreadPool;
import com.bravero.ymctoc.ui.util.ShareInfoUtils;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmLog;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.utility.thirdparty.qq.QQSendParam;
import com.bravero.ymsdk.utility.thirdparty.qq.QQUtility;
import com.bravero.ymsdk.utility.thirdparty.sinawb.SWBSendParam;
import com.bravero.ymsdk.utility.thirdparty.sinawb.SinaWBUtility;
import com.bravero.ymsdk.utility.thirdparty.wx.WXSendParam;
import com.bravero.ymsdk.utility.thirdparty.wx.WXUtility;

/**
 * The handler field is an anonymous Handler subclass, which is what this lint suppression covers.
 */
@SuppressLint("HandlerLeak")
public class ShareActivity extends BaseNewActivity implements View.OnClickListener,
        IWeiboHandler.Response,
        IUiListener {

    public static final String TAG = ShareActivity.class.getSimpleName();
    /**
     * Local broadcast action. An intent with this action sent through LocalBroadcastManager closes
     * the activity through the receiver registered in setListener.
     */
    public static final String WXSHARE = "wxshare";

    /**
     * Each constant maps the five buttons to one family of private share methods, passing 0 for
     * WeChat friend, 1 for moments, 3 for QQ and 4 for QZone. The chosen constant is stored in
     * contentType, so onClick needs no switch on the payload kind.
     */
    public enum ShareContentType implements ShareToThird {

        /**
         * Used for launches with a product and a seller; its methods read product, seller and
         * extraPrice.
         */
        SHARE_PRODUCT {
            @Override
            public void shareWeChatFriend(ShareActivity activity) {
                activity.shareProductToWeChat(0);
            }

            @Override
            public void shareWeChatMoments(ShareActivity activity) {
                activity.shareProductToWeChat(1);
            }

            @Override
            public void shareToWeiBo(ShareActivity activity) {
                activity.shareProductToWeibo();
            }

            @Override
            public void shareToQQ(ShareActivity activity) {
                activity.shareProductToQQ(3);
            }

            @Override
            public void shareToQZone(ShareActivity activity) {
                activity.shareProductToQQ(4);
            }

        }, SHARE_SHARE_INFO {
            @Override
            public void shareWeChatFriend(ShareActivity activity) {
                activity.shareShareInfoToWeChat(0);
            }

            @Override
            public void shareWeChatMoments(ShareActivity activity) {
                activity.shareShareInfoToWeChat(1);
            }

            @Override
            public void shareToWeiBo(ShareActivity activity) {
                activity.shareShareInfoToWeibo();
            }

            @Override
            public void shareToQQ(ShareActivity activity) {
                activity.shareShareInfoToQQ(3);
            }

            @Override
            public void shareToQZone(ShareActivity activity) {
                activity.shareShareInfoToQQ(4);
            }

        }, SHARE_PAY_INFO {
            @Override
            public void shareWeChatFriend(ShareActivity activity) {
                activity.sharePayInfoToWeChat(0);
            }

            @Override
            public void shareWeChatMoments(ShareActivity activity) {
                activity.sharePayInfoToWeChat(1);
            }

            @Override
            public void shareToWeiBo(ShareActivity activity) {
                activity.sharePayInfoToWeibo();
            }

            @Override
            public void shareToQQ(ShareActivity activity) {
                activity.sharePayInfoToQQ(3);
            }

            @Override
            public void shareToQZone(ShareActivity activity) {
                activity.sharePayInfoToQQ(4);
            }
        };
    }

    /**
     * Implemented by the ShareContentType constants. Each method receives the activity because
     * enum constants are static and cannot reach its private share methods otherwise.
     */
    public interface ShareToThird {
        void shareWeChatFriend(ShareActivity activity);

        void shareWeChatMoments(ShareActivity activity);

        void shareToWeiBo(ShareActivity activity);

        void shareToQQ(ShareActivity activity);

        void shareToQZone(ShareActivity activity);
    }

    @From(R.id.share_weixin)
    private TextView weixinView;

    @From(R.id.share_weixincircle)
    private TextView weixinCircleView;

    @From(R.id.share_sinaweibo)
    private TextView sinaWeiboView;

    @From(R.id.share_qq)
    private TextView qqView;

    @From(R.id.share_qzone)
    private TextView qzoneView;

    @From(R.id.cancel_layout)
    private LinearLayout cancelLayout;

    @From(R.id.transparent_tv)
    private TextView transparentView;

    @From(R.id.tv_groupon_remain_count)
    private TextView grouponRemainView;

    /**
     * Payload fields filled in processLogic from the intent extras; which of them are non-null
     * decides contentType.
     */
    private BaseProduct product;
    private BaseUser seller;
    private PaySuccessInfoResult payResult;
    private ShareInfo shareInfo;
    /**
     * processLogic reassigns this in every branch, so the initial value only matters before it
     * runs.
     */
    private ShareContentType contentType = ShareContentType.SHARE_PRODUCT;
    /**
     * Registered in setListener and unregistered in onDestroy when non-null.
     */
    BroadcastReceiver finishReceiver;
    /**
     * Remaining groupon count from the launch extras. A value above zero shows grouponRemainView
     * and raises targetAlpha.
     */
    private int remainCount = 0;
    /**
     * Final backdrop opacity for animateTransparentView: 0.6 by default, 0.8 when remainCount is
     * above zero.
     */
    private float targetAlpha = 0.6f;

    /**
     * Identifies the launching page. getFromPageName returns a string resource id, and its text
     * prefixes the analytics labels sent by the share-info methods.
     */
    public enum FromPageOfShare {
        FROM_GROUPON_DETAIL {
            @Override
            public int getFromPageName() {
                return R.string.groupon_detail_title;
            }
        }, FROM_GROUPON_PRODUCT_DETIAL {

            @Override
            public int getFromPageName() {
                return R.string.groupon_product_detail;
            }
        }, FROM_MY_GROUPON {
            @Override
            public int getFromPageName() {
                return R.string.groupon_mine;
            }
        }, FROM_ORDER_LIST {
            @Override
            public int getFromPageName() {
                return R.string.buy_order_list;
            }
        }, FROM_ORDER_DETAIL {
            @Override
            public int getFromPageName() {
                return R.string.buy_order_detail;
            }
        };

        public abstract int getFromPageName();

    }

    /**
     * Null for launches without a page, for example the two-argument ShareInfo overload. A null
     * value skips the analytics events.
     */
    private FromPageOfShare fromPage;

    /**
     * Only the product launch overload sets this extra; it is read by grouponShareText.
     */
    private String extraPrice;

    /**
     * Product launch. processLogic reads the extras back under the same keys, so a key renamed
     * here must be renamed there too.
     */
    public static void startActivity(Context context, BaseProduct product, BaseUser seller,
            String extraPrice) {
        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", product);
        bundle.putSerializable("seller", seller);
        bundle.putString("extra_price", extraPrice);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Pay-result launch. A non-null paySuccessInfoResult takes priority over every other payload
     * in processLogic.
     */
    public static void startActivity(Context context, PaySuccessInfoResult payResult) {
        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("paySuccessInfoResult", payResult);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, ShareInfo shareInfo) {
        // Delegates with remainCount 0 and no page, so the remain banner stays hidden and no
        // analytics event is logged.
        startActivity(context, shareInfo, 0, null);
    }

    /**
     * The common_* keys carry the share info, the remaining groupon count and the source page.
     */
    public static void startActivity(Context context, ShareInfo shareInfo, int remainCount,
            FromPageOfShare fromPage) {
        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("common_obj", shareInfo);
        bundle.putInt("common_count", remainCount);
        bundle.putSerializable("common_enum", fromPage);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * A QQ cancellation shows nothing.
     */
    @Override
    public void onCancel() {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.share_layout);
        // Fills the @From fields from the inflated layout. The fields stay null until this runs,
        // so it must follow setContentView.
        Injector.inject(this);
    }

    @Override
    protected void setListener() {
        transparentView.setOnClickListener(this);
        weixinView.setOnClickListener(this);
        weixinCircleView.setOnClickListener(this);
        sinaWeiboView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        qzoneView.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this); // 获取实例
        // Closes the sheet when the WXSHARE local broadcast arrives.
        finishReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        broadcastManager.registerReceiver(finishReceiver, new IntentFilter(WXSHARE));
    }

    @Override
    protected void processLogic() {
        // Payload priority is pay result, then share info, then product. The product path needs
        // both product and seller because its share methods read seller.id.
        Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (bundle != null) {
            product = (BaseProduct) bundle.getSerializable("product");
            seller = (BaseUser) bundle.getSerializable("seller");
            payResult = (PaySuccessInfoResult) bundle.getSerializable("paySuccessInfoResult");
            shareInfo = (ShareInfo) bundle.getSerializable("common_obj");
            remainCount = bundle.getInt("common_count");
            fromPage = (FromPageOfShare) bundle.getSerializable("common_enum");
            extraPrice = bundle.getString("extra_price");
        }
        if (payResult != null) {
            contentType = ShareContentType.SHARE_PAY_INFO;
        } else if (shareInfo != null) {
            contentType = ShareContentType.SHARE_SHARE_INFO;
        } else {
            contentType = ShareContentType.SHARE_PRODUCT;
            // Without a product or a seller nothing can be shared. The method finishes and returns
            // before the banner and the animation are set up.
            if (product == null || seller == null) {
                YmLog.e(TAG, "product or seller is null");
                finish();
                return;
            }
        }
        // Example: remainCount 2 shows the banner with groupon_remain_number formatted with 2 as
        // HTML and fades the backdrop to 0.8. remainCount 0 hides the banner and the fade stops at
        // 0.6.
        if (remainCount > 0) {
            targetAlpha = 0.8f;
            grouponRemainView.setVisibility(View.VISIBLE);
            grouponRemainView
                    .setText(Html.fromHtml(getString(R.string.groupon_remain_number, remainCount)));
        } else {
            // INVISIBLE keeps the banner's layout space, unlike GONE.
            grouponRemainView.setVisibility(View.INVISIBLE);
        }

        animateTransparentView();
    }

    private void animateTransparentView() {
        // Fades the backdrop from fully transparent to targetAlpha over 1000 ms, so targetAlpha
        // must be settled before this call.
        ObjectAnimator animator = ObjectAnimator.ofFloat(transparentView, "alpha", 0f, targetAlpha);
        animator.setDuration(1000);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        // Views are matched with equals, and a share button delegates to the current contentType.
        // Every branch falls through to the final finish(), so any click closes the sheet,
        // including one that has just started a share.
        if (v.equals(weixinView)) {
            contentType.shareWeChatFriend(this);
        } else if (v.equals(weixinCircleView)) {
            contentType.shareWeChatMoments(this);
        } else if (v.equals(sinaWeiboView)) {
            contentType.shareToWeiBo(this);
        } else if (v.equals(qqView)) {
            contentType.shareToQQ(this);
        } else if (v.equals(qzoneView)) {
            contentType.shareToQZone(this);
        } else if (v.equals(transparentView)) {
            finish();
            transparentView.setVisibility(View.INVISIBLE);
        } else if (v.equals(cancelLayout)) {
            transparentView.setVisibility(View.INVISIBLE);
            finish();
        }
        finish();
    }

    @Override
    public void onComplete(Object response) {
        // Success callback for QQ and QZone shares, reached through the IUiListener passed to
        // QQUtility.
        YmToastUtils.showToast(this, "分享成功");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if setListener created the receiver.
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public void onError(UiError e) {
        // Failure callback for QQ and QZone shares.
        YmToastUtils.showToast(this, "分享失败");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns its result through a new intent. This activity is passed as the
        // IWeiboHandler.Response so that its onResponse can show the result.
        SinaWBUtility.getInstance().handleWeiboMsgResponse(this, "YOUR_WEIBO_APP_KEY",
                intent, this);
    }

    /**
     * 接收微博客户端返回的分享结果。
     *
     * @see IWeiboHandler.Response#onResponse(BaseResponse)
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Only codes 0 and 2 produce a toast; any other code is ignored.
        switch (baseResp.errCode) {
            case 0:
                YmToastUtils.showToast(this, "分享成功");
                break;
            case 2:
                YmToastUtils.showToast(this, "分享失败");
                break;
            default:
                break;
        }
    }

    /**
     * flag is 0 for friends and 1 for moments. The text is chosen in order: groupon first, then
     * the current user selling their own item, else a buyer-facing line. Example: a formatted
     * price of 9.9 and title X give the title 在惠享只要9.9元：X.
     */
    private void shareProductToWeChat(final int flag) {
        final String title;
        final String text;
        if (isGroupon()) {
            title = grouponTitle();
            text = grouponShareText();
        } else if (LoginUserManager.getInstance().isCurrentUserId(seller.id)) {
            title = "我在惠享卖·" + product.getTitle();
            text = "更多超值好物，尽在惠享。";
        } else {
            title = "在惠享只要" + product.getFormatPrice() + "元：" + product.getTitle();
            text = "我在惠享发现了一个超值商品，快来看看吧。";
        }
        // moments (flag 1) get no description
        final String description = flag == 1 ? "" : text;
        // The boolean passed to the builder is true only for moments, and it travels inside the
        // built WXSendParam. flag itself becomes the message what.
        final WXSendParam.Builder builder = new WXSendParam.Builder(3, description,
                flag == 1 ? true : false)
                .webUrl(product.url)
                .title(title);

        // A missing main image becomes an empty URL passed to the image loader.
        loadImageForWeChat(product.mainImage == null ? "" : product.mainImage.getImageUrl(), flag,
                builder);

    }

    private void sharePayInfoToWeChat(final int flag) {

        // Reads payResult fields directly, so productImageUrl must be non-null for this path.
        String text = payResult.productName;
        final WXSendParam.Builder builder =
                new WXSendParam.Builder(3, text,
                        flag == 1 ? true : false).webUrl(payResult.productUrl)
                        .title("快来看看我刚刚在惠享上买到的商品，超划算~");

        loadImageForWeChat(payResult.productImageUrl.getImageUrl(), flag, builder);
    }

    private void shareShareInfoToWeChat(final int flag) {
        // The analytics event is logged only when the source page is known. Its label is the page
        // name, then -分享按钮-, then the channel, for example 朋友圈 for flag 1.
        if (fromPage != null) {
            YmAnalysisUtils.customEventWithLable(this, "116",
                    getString(fromPage.getFromPageName()) + "-分享按钮-"
                            + (flag == 1 ? "朋友圈" : "微信"));
        }
        ShareInfoUtils.shareToWeChat(this, shareInfo,
                (flag == 1 ? ShareInfoUtils.ShareType.MSG_WX_CIRCLE_SHARE
                        : ShareInfoUtils.ShareType.MEG_WX_SHARE));
    }

    /**
     * Loads the image on the WorkingThreadPool. On completion it builds the parameter with the
     * bitmap and posts it to the handler with what set to shareType (0 or 1). A failed or
     * cancelled load posts nothing, so the share never reaches WeChat.
     */
    private void loadImageForWeChat(final String imageUrl, final int shareType,
            final WXSendParam.Builder builder) {
        WorkingThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Message msg = Message.obtain();
                        msg.obj = builder.bitmap(loadedImage).build();
                        msg.what = shareType;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        });
    }

    /**
     * Uses the same three cases as the WeChat path, but with product.name, and embeds product.url
     * in the text itself.
     */
    private void shareProductToWeibo() {
        String content;
        if (isGroupon()) {
            content = grouponTitle();
        } else if (LoginUserManager.getInstance().isCurrentUserId(seller.id)) {
            content = "我在@惠享APP 卖·" + product.name + "，只要" + product.getFormatPrice()
                    + "元，点击查看：" + product.url;
        } else {
            content = "发现了一个超值商品，只要" + product.getFormatPrice() + "元：" + product.name
                    + "，点击查看：" + product.url;
        }

        // pathUrl gets the same image URL that sendWeiboWithImage loads, and actionUrl is left
        // empty.
        final SWBSendParam.Builder builder = new SWBSendParam.Builder(SWBSendParam.SWEType.TYPE_WEB).text(
                content).pathUrl(product.mainImage == null ? "" : product.mainImage.getImageUrl())
                .actionUrl("");

        sendWeiboWithImage(product.mainImage == null ? "" : product.mainImage.getImageUrl(), builder);
    }

    private void sharePayInfoToWeibo() {
        String content = "我在@惠享APP 上刚刚买到了商品【" + payResult.getProductName() + "】，到手才¥【"
                + payResult.getProductPrice() + "】，物超所值哦~，快来瞧瞧吧";

        final SWBSendParam.Builder builder = new SWBSendParam.Builder(SWBSendParam.SWEType.TYPE_WEB).text(
                content).pathUrl(payResult.getProductImageUrl().getUrl()).actionUrl(payResult
                .getProductUrl());

        // The bitmap comes from getImageUrl, while pathUrl above uses getUrl.
        sendWeiboWithImage(payResult.productImageUrl.getImageUrl(), builder);
    }

    private void shareShareInfoToWeibo() {
        // Analytics are logged only for a known source page, labeled with the page name followed
        // by -分享按钮-微博.
        if (fromPage != null) {
            YmAnalysisUtils.customEventWithLable(this, "116", getString(fromPage.getFromPageName())
                    + "-分享按钮-微博");
        }
        // Text fallback: the Weibo content, else the general content, else the title. Example:
        // when the Weibo content and the content are both empty, the title is posted.
        String content = shareInfo.getWeiboContent();
        if (TextUtils.isEmpty(content)) {
            if (!TextUtils.isEmpty(shareInfo.getContent())) {
                content = shareInfo.getContent();
            } else {
                content = shareInfo.getTitle();
            }
        }

        final SWBSendParam.Builder builder = new SWBSendParam.Builder(SWBSendParam.SWEType.TYPE_WEB).text(
                content)
                .pathUrl(shareInfo.image == null ? "" : shareInfo.image.getImageUrl()).actionUrl(
                        shareInfo.url);
        sendWeiboWithImage(shareInfo.image == null ? "" : shareInfo.image.getImageUrl(), builder);
    }

    /**
     * With an empty URL the message is posted at once, without a bitmap. Otherwise the bitmap is
     * loaded first and posted on completion. Both paths use what 2, and a failed or cancelled load
     * posts nothing.
     */
    private void sendWeiboWithImage(final String url, final SWBSendParam.Builder builder) {
        if (TextUtils.isEmpty(url)) {
            Message msg = Message.obtain();
            msg.obj = builder.build();
            msg.what = 2;
            handler.sendMessage(msg);
        } else {
            WorkingThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Message msg = Message.obtain();
                            msg.obj = builder.bitmap(loadedImage).build();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the same titles and summaries as shareProductToWeChat. flag 3 goes to QQ and any
     * other value to QZone, and this activity receives onComplete, onError and onCancel.
     */
    private void shareProductToQQ(int flag) {
        String title;
        String text;
        if (isGroupon()) {
            title = grouponTitle();
            text = grouponShareText();
        } else if (LoginUserManager.getInstance().isCurrentUserId(seller.id)) {
            title = "我在惠享卖·" + product.getTitle();
            text = "更多超值好物，尽在惠享。";
        } else {
            title = "在惠享只要" + product.getFormatPrice() + "元：" + product.getTitle();
            text = "我在惠享发现了一个超值商品，快来看看吧。";
        }
        QQSendParam param = new QQSendParam();
        param.setTitle(title);
        param.setSummary(text);
        param.setImageUrl(product.mainImage == null ? "" : product.mainImage.getImageUrl());
        param.setTargetUrl(product.url);
        param.setAppName(getString(R.string.app_name));

        if (flag == 3) {
            QQUtility.getInstance().shareToQQ(this, param, this);
        } else {
            QQUtility.getInstance().shareToQZone(this, param, this);
        }

    }

    /**
     * Uses getPrice rather than the formatted price. Example: price 19 and title X give 快来19元拼X.
     */
    private String grouponTitle() {
        return "快来" + product.getPrice() + "元拼" + product.getTitle();
    }

    /**
     * True only when the product has discount info of type GROUPON. Null discount info
     * short-circuits to false before getType is called.
     */
    private boolean isGroupon() {
        return product.getProductDiscountInfo() != null
                && product.getProductDiscountInfo().getType() == ProductDiscountInfo.DiscountType.GROUPON;
    }

    /**
     * Example: extraPrice 5 gives 惠享超值拼团商品，立省5元，快来拼单吧～.
     */
    private String grouponShareText() {
        return "惠享超值拼团商品，立省" + extraPrice + "元，快来拼单吧～";
    }

    /**
     * The pay-info counterpart of shareProductToQQ, with a fixed title and the product name as
     * summary. It needs payResult.productImageUrl to be non-null.
     */
    private void sharePayInfoToQQ(int flag) {
        String text = payResult.productName;
        QQSendParam param = new QQSendParam();
        param.setTitle("快来看看我刚刚在惠享上买到的商品，超划算~");
        param.setSummary(text);
        param.setImageUrl(payResult.productImageUrl.getImageUrl());
        param.setTargetUrl(payResult.productUrl);
        param.setAppName(getString(R.string.app_name));

        if (flag == 3) {
            QQUtility.getInstance().shareToQQ(this, param, this);
        } else {
            QQUtility.getInstance().shareToQZone(this, param, this);
        }
    }

    private void shareShareInfoToQQ(int flag) {
        // Analytics are logged only for a known page. flag 3 maps to ShareType.MSG_QQ and any
        // other value to MSG_QZONE.
        if (fromPage != null) {
            YmAnalysisUtils.customEventWithLable(this, "116", getString(fromPage.getFromPageName())
                    + "-分享按钮-" + (flag == 3 ? "QQ" : "QQ好友"));
        }
        ShareInfoUtils.shareToQQ(this, shareInfo,
                flag == 3 ? ShareInfoUtils.ShareType.MSG_QQ
                        : ShareInfoUtils.ShareType.MSG_QZONE, this);
    }

    // what: 0 = WeChat friend, 1 = WeChat moments, 2 = Weibo
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 and 1 both go to WXUtility, because the friend or moments choice already
            // lives inside the WXSendParam. The handler is created with the activity, so these SDK
            // calls run on the main thread even though the images load on worker threads.
            super.handleMessage(msg);

            if (msg.what == 0) {
                WXSendParam param = (WXSendParam) msg.obj;
                WXUtility.getInstance().sendMessage(ShareActivity.this, param);
            } else if (msg.what == 1) {
                WXSendParam param = (WXSendParam) msg.obj;
                WXUtility.getInstance().sendMessage(ShareActivity.this, param);
            } else if (msg.what == 2) {
                SWBSendParam param = (SWBSendParam) msg.obj;
                SinaWBUtility.getInstance().sendMessage(ShareActivity.this, "YOUR_WEIBO_APP_KEY",
                        param);
            }
        }
    };
}
