/*
 * Shows a bargaining conversation about one product between a buyer and a seller. It lets the
 * current user send a price offer and/or a reason, and lets the receiving side accept, reject or
 * move on to ordering. onCreate builds the list header, the input checks, the title bar and the
 * listeners, then loads the newest page of messages. The message passed in the launching intent
 * fills the header until a server result replaces it. Offers, accepts, rejects and unread-message
 * broadcasts all end in a reload through loadMessages, which updates the shared messages list, the
 * header and the adapter.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.BargainApis;
import com.bravero.ymctoc.liequnet.api.CheckoutApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BargainResult;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.CheckoutResult;
import com.bravero.ymctoc.net.model.BargainMessage;
import com.bravero.ymctoc.net.model.BaseProduct;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.UnReadMsgCount;
import com.bravero.ymctoc.receiver.LocalBcManager;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.TitleBarMorePopupWindow;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.CTOCUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymctoc.utility.ViewHolderUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;
import com.bravero.ymsdk.widget.richtext.YmRichText;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class BargainTalkActivity extends BaseActivity
{
    /** 标题栏 */
    @From(R.id.bargain_talk_titlebar)
    private YmTitleBar titleBar;
    /** 聊天列表 */
    @From(R.id.bargain_talk_listview)
    private PullToRefreshListView listView;
    /** 发送出价 */
    @From(R.id.bargain_offer)
    private TextView offerButton;
    /** 编辑 */
    @From(R.id.bargain_dialog_offer_edit)
    private EditText offerEdit;
    /** 编辑 */
    @From(R.id.bargain_dialog_cause_edit)
    private EditText causeEdit;
    /** 切换软键盘 */
    @From(R.id.rl_hide)
    private View hideLayout;
    /** 商品图标 */
    private WebImageView goodsLogo;
    /** 商品详情 */
    private RelativeLayout goodsLayout;
    /** 商品描述 */
    private YmRichText goodsDescription;
    /** 商品价格 */
    private TextView goodsPrice;
    /** 当前会话 */
    private BargainMessage currentMessage;
    /** 商品 */
    public BaseProduct bargainProduct;

    /**
     * Created in initGoodsHeader. refreshAdapter hands it the same list object as messages, so
     * after each load the activity and the adapter read one shared list.
     */
    private BargainTalkActivity.MessageAdapter2 adapter;
    /**
     * A load from offset 0 replaces this reference with the server's list. A load from any other
     * offset inserts its page at index 0, in front of the rows already held.
     */
    private ArrayList<BargainMessage> messages = new ArrayList<BargainMessage>();
    /** 商讨数据是否改变 */
    private boolean dataChanged = false;

    public FilterOptions options;
    public String key = "";
    public String labelWord = "";
    public String index = "";
    public String time = "";

    /**
     * Fetches up to limit messages starting at offset start for the conversation in
     * currentMessage. async only decides whether the full-screen loading progress is shown; the
     * pull-to-refresh callers pass false.
     */
    private void loadMessages(final int start, int limit, boolean async)
    {
        if (async)
        {
            showLoadingProgress();
        }
        BargainApis.getBarginTalk(currentMessage, limit, start, new ResponseCallbackImpl(BargainResult.class)
        {
            @Override
            public Object getContextOrFragment()
            {
                return BargainTalkActivity.this;
            }

            @Override
            public void onSuccess(Object result)
            {
                handleResult((BargainResult) result);
            }

            @Override
            public void onFailed(Throwable error, int statusCode)
            {
                // On failure the spinner is hidden and the pull-to-refresh state is ended, so the
                // indicator does not stay open. The current messages are left unchanged.
                hideLoadingProgress();
                listView.onRefreshComplete();
            }

            public void handleResult(BargainResult result)
            {
                hideLoadingProgress();
                listView.onRefreshComplete();
                // A failed response, or one without a product, only ends the spinner and the
                // refresh state.
                if (result != null && result.isSucceeded() && result.bargainProduct != null)
                {
                    bargainProduct = result.bargainProduct;
                    if (start == 0)
                    {
                        // This replaces the reference, so the adapter still holds the old list
                        // until refreshAdapter below passes it the new one.
                        messages = result.bargainMessages;
                    }
                    else
                    {
                        messages.addAll(0, result.bargainMessages);
                    }

                    if (start == 0)
                    {
                        // 滚动到底部
                        scrollToBottom();
                    }
                    else
                    {
                        // 保持原来的位置
                        listView.getRefreshableView().setSelection(listView.getTop());
                    }

                    // A page shorter than the 20 every caller requests is taken as the end of the
                    // history. Then only the pull at the end, which reloads from 0, stays enabled.
                    // For example, 12 rows returned gives PULL_FROM_END, and 20 rows gives BOTH.
                    if (result.bargainMessages.size() < 20)
                    {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    }
                    else
                    {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // refreshHeader reads messages.get(0), so it has to run after messages has
                    // been assigned above.
                    refreshHeader();
                    refreshAdapter();
                }
            }
        });
    }

    /**
     * 购买议价商品并跳转确认订单
     */
    private void buyProduct(int type, final String bargainId, final int bargainTalkId)
    {
        // 下单
        showLoadingProgress();
        // Every caller in this class passes type 1. On a result with errorCode 0, the bargain ids
        // are copied into the checkout result before the order confirmation screen opens with the
        // literal "2".
        CheckoutApis.buyBargainProduct(bargainId, bargainTalkId, type, new ResponseCallbackImpl(CheckoutResult.class)
        {
            @Override
            public Object getContextOrFragment()
            {
                return BargainTalkActivity.this;
            }

            @Override
            public void onSuccess(Object result)
            {
                handleCheckout((CheckoutResult) result);
            }

            @Override
            public void onFailed(Throwable error, int statusCode)
            {
                hideLoadingProgress();
                YmToastUtils.showToast(getApplicationContext(), "下单失败");
            }

            private void handleCheckout(CheckoutResult result)
            {
                hideLoadingProgress();
                // Only errorCode 0 counts as success, and a null result is treated as a failed
                // order.
                if (result == null || result.errorCode != 0)
                {
                    YmToastUtils.showToast(getApplicationContext(), "下单失败");
                    return;
                }
                // The order confirmation screen receives the bargain ids inside the same object as
                // the checkout data.
                result.bargainId = bargainId;
                result.bargainTalkId = bargainTalkId;
                UiNavigation.startOrderConfirmActivity(BargainTalkActivity.this, result, "2");
            }
        });
    }

    /**
     * Fills the header from the intent's message before any server data arrives. A null message or
     * product leaves the header untouched. The title shows the other party: when the current user
     * is the buyer, the seller's nickname is shown with the _seller hint; otherwise the buyer's
     * nickname is shown with the _buyer hint.
     */
    private void updateHeader(BargainMessage message)
    {
        if (message == null || message.bargainProduct == null)
        {
            return;
        }
        goodsDescription.setText(message.bargainProduct.name);
        goodsPrice.setText(PriceUtils.formatPrice(message.bargainProduct.getPrice()));
        goodsLogo.setImageUrl(
                message.bargainProduct.mainImage != null ? message.bargainProduct.mainImage.getImageUrl() : null,
                R.drawable.head_default_150);
        StringBuilder builder = new StringBuilder();
        if (LoginUserManager.getInstance().isCurrentUser(message.buyUser))
        {
            causeEdit.setHint(R.string.bargain_dialog_cause_hint_seller);
            builder.append(message.sellerUser.nickname);
        }
        else
        {
            causeEdit.setHint(R.string.bargain_dialog_cause_hint_buyer);
            builder.append(message.buyUser.nickname);
        }
        if (builder != null)
        {
            // An empty nickname keeps whatever title is already set, unlike refreshHeader, which
            // always overwrites it.
            if (!TextUtils.isEmpty(builder.toString()))
            {
                titleBar.setTitle(builder.toString());
            }
        }
    }

    /**
     * 用户推动listview更新
     */
    public void onListPullDown(PullToRefreshBase<ListView> refreshView)
    {
        // Pulling at the start uses the number of rows already held as the offset. For example,
        // with 20 rows shown it requests offset 20 with limit 20 and puts that page in front.
        loadMessages(messages.size(), 20, false);
    }

    public void onListPullUp(PullToRefreshBase<ListView> refreshView)
    {
        // Pulling at the end always reloads from offset 0, which replaces the whole list.
        loadMessages(0, 20, false);
    }

    /**
     * 要约
     */
    private void offerPrice(String price, String cause)
    {
        // userType is 1 when the current user is the buyer and 2 otherwise, the same rule
        // initTitleBar applies. The price is an empty string when only a reason is sent.
        showLoadingProgress();

        int userType;
        if (LoginUserManager.getInstance().isCurrentUser(currentMessage.buyUser))
        {
            userType = 1;
        }
        else
        {
            userType = 2;
        }

        // The product and user ids come from currentMessage as delivered by the intent, not from
        // the messages loaded later.
        BargainApis.offerPrice(currentMessage.bargainProduct.id, price, cause, currentMessage.buyUser.id,
                currentMessage.sellerUser.id, userType, new ResponseCallbackImpl(BaseResponse.class)
                {
                    @Override
                    public Object getContextOrFragment()
                    {
                        return BargainTalkActivity.this;
                    }

                    @Override
                    public void onSuccess(Object result)
                    {
                        handleResponse((BaseResponse) result);
                    }

                    @Override
                    public void onFailed(Throwable error, int statusCode)
                    {
                        hideLoadingProgress();
                        YmToastUtils.showToast(getApplicationContext(), "侃价失败");
                    }

                    public void handleResponse(BaseResponse result)
                    {
                        hideLoadingProgress();
                        if (result == null || !result.isSucceeded())
                        {
                            YmToastUtils.showToast(getApplicationContext(), result.serverMsg);
                            return;
                        }

                        // Both inputs are cleared only after the server accepted the offer, so a
                        // failed send keeps the typed text. The following reload replaces the list
                        // without the spinner.
                        causeEdit.setText("");
                        offerEdit.setText("");
                        loadMessages(0, 20, false);
                    }
                });
    }

    private boolean isOwnMessage(BargainMessage message)
    {
        // Ownership is decided by comparing the message's bargainUser id with equals against the
        // current user id. The result picks the left or right cell and which action buttons
        // appear.
        return message.bargainUser.id.equals(LoginUserManager.getInstance().getCurrentUserId());
    }

    /**
     * 初始化顶部商品信息
     */
    private void initGoodsHeader()
    {
        // The header is inflated without a parent and then added to the list as a header view.
        View goodsHeader = RelativeLayout.inflate(getApplicationContext(), R.layout.bargain_talk_goods, null);
        goodsLogo = (WebImageView) goodsHeader.findViewById(R.id.goods_logo);
        goodsLayout = (RelativeLayout) goodsHeader.findViewById(R.id.bargain_talk_goods_layout);
        goodsDescription = (YmRichText) goodsHeader.findViewById(R.id.goods_description);
        goodsPrice = (TextView) goodsHeader.findViewById(R.id.goods_price);

        try
        {
            // Typeface.createFromAsset throws a RuntimeException when the font asset cannot be
            // loaded. Catching it lets the price fall back to the default typeface.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DINCond-Bold.otf");
            goodsPrice.setTypeface(typeface);
        }
        catch (RuntimeException e)
        {
            Log.e("BargainTalkActivity", "字体未找到");
        }
        adapter = new MessageAdapter2(getApplicationContext());

        // The header is added before setAdapter; older Android versions only accept header views
        // on a ListView before an adapter is set. Header views also take the first item positions.
        listView.getRefreshableView().addHeaderView(goodsHeader);
        listView.setAdapter(adapter);
    }

    /**
     * 初始化监听器
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListeners()
    {
        titleBar.setLeftBtnListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                finish();
            }
        });
        titleBar.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                listView.getRefreshableView().setSelection(listView.getTop());
            }
        });
        // Touching the overlay hides it and asks imm to hide the soft input. Returning false lets
        // the touch continue to other handlers.
        hideLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hideLayout.setVisibility(View.GONE);
                imm.hideSoftInputFromInputMethod(v.getWindowToken(), 0);
                return false;
            }
        });
        // Any touch on the rows dismisses the keyboard. Returning false keeps scrolling and item
        // clicks working.
        listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
                return false;
            }
        });
        // OnRefreshListener2 separates the two directions: a pull at the start loads further
        // messages, and a pull at the end reloads the newest page.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                onListPullDown(refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                onListPullUp(refreshView);
            }
        });
        goodsLayout.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Uses bargainProduct, which initTitleBar sets from the intent and each successful
                // load replaces.
                ProductDetailActivity.startActivity(BargainTalkActivity.this, bargainProduct.id, bargainProduct.tracing,
                        bargainProduct.tracking);
            }
        });
        offerEdit.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Tapping either input field shows the overlay that dismisses the keyboard and
                // scrolls to the newest message.
                hideLayout.setVisibility(View.VISIBLE);
                scrollToBottom();
            }
        });
        causeEdit.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                hideLayout.setVisibility(View.VISIBLE);
                scrollToBottom();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only position 2 reacts. It opens the explanation page with the URL from the
                // first message. ListView item positions count header views as well.
                if (position == 2)
                {
                    WebViewActivity.startActivity(BargainTalkActivity.this, "侃价说明", messages.get(0).getPermuteUrl());
                }
            }
        });
    }

    /**
     * Reached from a row's navigation button. It marks the data as changed so that finish returns
     * the conversation. SELLER_ACCEPT starts a purchase with type 1. BUYER_OFFER_ORDERED opens the
     * order detail, with the flag true when the message's userType is 1. Other states only set
     * dataChanged.
     */
    private void handleOrderAction(BargainMessage message)
    {
        dataChanged = true;
        if (message.bargainState.equals(BargainMessage.BargainState.SELLER_ACCEPT))
        {
            YmAnalysisUtils.customEventWithLable(BargainTalkActivity.this, "13", "去下单");
            buyProduct(1, message.id, message.bargainTalkId);
        }
        else if (message.bargainState.equals(BargainMessage.BargainState.BUYER_OFFER_ORDERED))
        {
            OrderDetailActivity.startActivity(BargainTalkActivity.this, message.order, message.userType == 1);
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar()
    {
        titleBar.setBackgroundResource(R.color.white);
        showRightMore(titleBar, TitleBarMorePopupWindow.ShowMoreType.privateTalk, YmTitleBar.ShowDrawableType.black);
        titleBar.setOnClickPopWindowListener(new YmTitleBar.OnClickPopWindowListener()
        {

            @Override
            public void onClick(int index)
            {

                // Popup item 0 opens MainActivity with 1. Item 1 first sets LogonActivity.from to
                // 3, then opens MainActivity with 4. Any other index does nothing.
                if (index == 0)
                {
                    MainActivity.startActivity(BargainTalkActivity.this, 1);
                    YmAnalysisUtils.customEventWithLable(BargainTalkActivity.this, "107", "首页");
                }
                else if (index == 1)
                {
                    LogonActivity.from = 3;
                    MainActivity.startActivity(BargainTalkActivity.this, 4);
                    YmAnalysisUtils.customEventWithLable(BargainTalkActivity.this, "107", "我的猎趣");
                }

            }
        });
        // The conversation arrives as the "bargain_list_obj" extra, the same key finish writes it
        // back under. The code assumes getExtras is not null.
        currentMessage = (BargainMessage) getIntent().getExtras().get("bargain_list_obj");
        if (currentMessage != null)
            bargainProduct = currentMessage.bargainProduct;
        updateHeader(currentMessage);

        // buyUser is read without a null check, so the extra has to be present. The computed
        // userType is stored on the message itself.
        int userType;
        if (LoginUserManager.getInstance().isCurrentUser(currentMessage.buyUser))
        {
            userType = 1;
        }
        else
        {
            userType = 2;
        }
        currentMessage.userType = userType;
    }

    /**
     * Both agree buttons lead here. SELLER_OFFER_PRICE, whose button is labelled confirm, goes
     * straight to buying. Any other state asks the server to accept and then reloads with the
     * spinner. dataChanged is set before the outcome is known, so a failed request still makes
     * finish return RESULT_OK.
     */
    private void sellerAgree(final BargainMessage message)
    {
        dataChanged = true;
        if (message.bargainState == BargainMessage.BargainState.SELLER_OFFER_PRICE)
        {
            buyProduct(1, message.id, message.bargainTalkId);
        }
        else
        {
            showLoadingProgress();
            BargainApis.sellerAccept(message.id, message.bargainTalkId, new ResponseCallbackImpl(BaseResponse.class)
            {
                @Override
                public Object getContextOrFragment()
                {
                    return BargainTalkActivity.this;
                }

                @Override
                public void onSuccess(Object result)
                {
                    handleResponse((BaseResponse) result);
                }

                @Override
                public void onFailed(Throwable error, int statusCode)
                {
                    hideLoadingProgress();
                    YmToastUtils.showToast(BargainTalkActivity.this, "失败");
                }

                public void handleResponse(BaseResponse result)
                {
                    hideLoadingProgress();
                    if (result == null || !result.isSucceeded())
                    {
                        YmToastUtils.showToast(BargainTalkActivity.this, "同意失败");
                        return;
                    }
                    // The reload starts from offset 0, so the list is replaced with the newest
                    // page.
                    loadMessages(0, 20, true);
                    YmToastUtils.showToast(BargainTalkActivity.this, "同意成功");
                }
            });
        }
    }

    private void initOfferInput()
    {
        // The filter tests the old text followed by the new input (dest plus source), not the text
        // as it would be at the cursor. For example, typing "a" into "12" tests "12a". When
        // CTOCUtils.isDecimal rejects it, returning the replaced range of dest leaves the field
        // unchanged; returning null accepts the input as typed.
        offerEdit.setFilters(new InputFilter[] { new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                if (!CTOCUtils.isDecimal(dest + "" + source))
                {
                    return dest.subSequence(dstart, dend);
                }
                return null;
            }
        } });

        offerButton.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                YmAnalysisUtils.customEventWithLable(BargainTalkActivity.this, "12", "发送按钮");
                // 这边需要判断原因和出价 不能同时没有
                if (android.text.TextUtils.isEmpty(offerEdit.getText().toString())
                        && android.text.TextUtils.isEmpty(causeEdit.getText().toString().trim()))
                {
                    YmToastUtils.showToast(getApplicationContext(), "请输入价格或理由");
                    return;
                }

                String price = "";
                // The price is checked only when it is non-blank after trimming. A parse failure
                // leaves num at 0, which the num <= 0 test rejects. With a product price of 100, 0
                // is rejected, 100 is accepted and 100.5 is rejected. The upper bound is skipped
                // while bargainProduct is null.
                if (!android.text.TextUtils.isEmpty(offerEdit.getText().toString().trim()))
                {
                    double num = 0;
                    try
                    {
                        num = Double.valueOf(offerEdit.getText().toString().trim());
                    }
                    catch (NumberFormatException e)
                    {

                    }
                    if (num <= 0 || (bargainProduct != null && num > bargainProduct.getPrice()))
                    {
                        YmToastUtils.showToast(getApplicationContext(), "亲，金额需大于0且小于等于商品售价");
                        return;
                    }
                    // The untrimmed text is sent as the price. When the field is blank, price
                    // stays empty and only the reason goes out.
                    price = offerEdit.getText().toString();
                }
                String cause = causeEdit.getText().toString();
                offerPrice(price, cause);
            }
        });
    }

    private void sellerReject(BargainMessage message)
    {
        showLoadingProgress();
        // Asks the server to reject this offer, and on success reloads from offset 0 with the
        // spinner. dataChanged is not touched on this path.
        BargainApis.sellerReject(message.id, message.bargainTalkId, new ResponseCallbackImpl(BaseResponse.class)
        {
            @Override
            public Object getContextOrFragment()
            {
                return BargainTalkActivity.this;
            }

            @Override
            public void onSuccess(Object result)
            {
                handleResponse((BaseResponse) result);
            }

            @Override
            public void onFailed(Throwable error, int statusCode)
            {
                hideLoadingProgress();
                YmToastUtils.showToast(BargainTalkActivity.this, "失败");
            }

            public void handleResponse(BaseResponse result)
            {
                hideLoadingProgress();
                if (result == null || !result.isSucceeded())
                {
                    YmToastUtils.showToast(BargainTalkActivity.this, "拒绝失败");
                    return;
                }
                // This uses the same reload offset as after sellerAgree, always 0.
                loadMessages(0, 20, true);
                YmToastUtils.showToast(BargainTalkActivity.this, "拒绝成功");
            }
        });
    }

    /**
     * Rebuilds the header from the latest server product and from the first message in the list;
     * the local currentMessage shadows the field. It expects messages to be non-empty, because it
     * reads buyUser from that message. The title is set even when the nickname is empty.
     */
    private void refreshHeader()
    {

        BargainMessage currentMessage = null;
        if (messages.size() > 0)
        {
            currentMessage = messages.get(0);
        }
        goodsDescription.setText(bargainProduct.name);
        goodsPrice.setText(PriceUtils.formatPrice(bargainProduct.getPrice()));
        goodsLogo.setImageUrl(bargainProduct.mainImage != null ? bargainProduct.mainImage.getImageUrl() : null,
                R.drawable.head_default_150);
        StringBuilder builder = new StringBuilder();
        if (LoginUserManager.getInstance().isCurrentUser(currentMessage.buyUser))
        {
            causeEdit.setHint(R.string.bargain_dialog_cause_hint_seller);
            builder.append(currentMessage.sellerUser.nickname);
        }
        else
        {
            causeEdit.setHint(R.string.bargain_dialog_cause_hint_buyer);
            builder.append(currentMessage.buyUser.nickname);
        }
        titleBar.setTitle(builder.toString());
    }

    private void refreshAdapter()
    {
        // Passes the list reference and then notifies the adapter, so every visible row is
        // rebound.
        adapter.setMessages(messages);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows come in three types: 3 is a system notice, 1 is a message from the current user using
     * the right cell, and 2 is anyone else's message using the left cell.
     */
    @SuppressLint("InflateParams")
    private class MessageAdapter2 extends BaseAdapter
    {
        private Context context;
        private ArrayList<BargainMessage> messages;

        public MessageAdapter2(Context context)
        {
            this.context = context;
        }

        public void setMessages(ArrayList<BargainMessage> messages)
        {
            this.messages = messages;
        }

        @Override
        public int getCount()
        {
            return null == messages ? 0 : messages.size();
        }

        @Override
        public Object getItem(int position)
        {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getItemViewType(int position)
        {
            // getUserType() == 3 wins over ownership, so an own message with user type 3 is still
            // drawn as a system notice.
            return messages.get(position).getUserType() == 3 ? 3 : isOwnMessage(messages.get(position)) ? 1 : 2;
        }

        @Override
        public int getViewTypeCount()
        {
            // View types must be below getViewTypeCount. Because the types used are 1 to 3, the
            // count is 4, and 0 is never returned.
            return 4;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            int type = getItemViewType(position);

            // getItemViewType makes the list recycle a view only into a row of the same type, so
            // the tag casts below match the inflated layout.
            if (convertView == null)
            {
                if (type == 3)
                {
                    convertView = LayoutInflater.from(context).inflate(R.layout.bargain_talk_system_info, null);
                    SystemViewHolder viewHolder = new SystemViewHolder();
                    viewHolder.richContent = (YmRichText) ViewHolderUtils.get(convertView, R.id.bargain_sys_content);
                    convertView.setTag(viewHolder);
                }
                else if (type == 1)
                {
                    // 右边
                    convertView = LayoutInflater.from(context).inflate(R.layout.bargain_talk_right_cell, null);
                    // The ViewHolder constructor stores itself as the view's tag, so the new
                    // instance needs no variable.
                    new ViewHolder(convertView);
                }
                else if (type == 2)
                {
                    convertView = LayoutInflater.from(context).inflate(R.layout.bargain_talk_left_cell, null);
                    new ViewHolder(convertView);
                }

            }
            if (type == 3)
            {
                SystemViewHolder viewHolder = (SystemViewHolder) convertView.getTag();
                BargainMessage currentMessage = messages.get(position);
                String content = currentMessage.content;
                // Splits the notice at the first "《": the text before it stays plain, and the rest
                // is blue and clickable. For example, "read 《terms》 now" becomes "read " and
                // "《terms》 now". reset clears the content left over from a recycled view.
                if (content.length() > 0 && content.contains("《"))
                {
                    String s1 = content.substring(0, content.indexOf("《"));
                    String s2 = content.substring(content.indexOf("《"));
                    viewHolder.richContent.reset();
                    viewHolder.richContent.addText(s1);
                    viewHolder.richContent.addText(s2,
                            BargainTalkActivity.this.getResources().getColor(R.color.blue_0c85fe),
                            new NoDoubleClickListener()
                            {
                                @Override
                                public void onNoDoubleClick(View v)
                                {
                                    // The link always uses the URL from the first message in the
                                    // adapter's list, not from this row.
                                    WebViewActivity.startActivity(BargainTalkActivity.this, "侃价说明", MessageAdapter2.this.messages.get(0).getPermuteUrl());
                                }
                            });
                }
                else
                {
                    if (content != null)
                        viewHolder.richContent.setText(content);
                }
            }
            else
            {
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();

                bindView(viewHolder, messages.get(position));
            }

            return convertView;
        }

        /**
         * Sets the text and the base visibility from the message, then lets the branch for its
         * bargainState override the visibility. Listeners are attached again on every bind, so
         * they act on this row's message rather than one left over from a recycled view.
         */
        private void bindView(ViewHolder viewHolder, final BargainMessage message)
        {
            // 设置基本的聊天信息
            StringBuilder nickName = new StringBuilder();
            nickName.append(message.bargainUser.nickname);
            // Nicknames longer than 7 characters are cut to 7 plus "...". For example,
            // "abcdefghij" becomes "abcdefg... " once the space is added.
            if (nickName.length() > 7)
            {
                nickName.replace(7, nickName.length(), "...");
            }
            nickName.append(" ");
            if (message.bargainState.equals(BargainMessage.BargainState.SELLER_ACCEPT)
                    || message.bargainState.equals(BargainMessage.BargainState.SELLER_REJECT))
            {
                // 如果是卖家同意或者拒绝不需要显示价格
                viewHolder.priceText.setText(nickName + message.content);
            }
            else
            {

                // userType picks buyerPrice for 1 and sellerPrice otherwise. The price is appended
                // with a "¥" prefix only when it is above 0; otherwise nothing is added.
                if (message.userType == 1)
                {
                    // 买家
                    String price = message.buyerPrice > 0 ? "¥" + message.buyerPrice : "";
                    viewHolder.priceText.setText(nickName + message.content + price);
                }
                else
                {
                    // 卖家
                    String price = message.sellerPrice > 0 ? "¥" + message.sellerPrice : "";
                    viewHolder.priceText.setText(nickName + message.content + price);
                }
            }

            viewHolder.priceText.setVisibility(View.VISIBLE);
            viewHolder.causeText.setText(message.bargainCause != null ? message.bargainCause + "" : "");
            viewHolder.timeText.setText(DateTimeUtils.formatDateTime(message.bargainTime, true, 0));
            viewHolder.avatarLogo.setImageUrl(message.bargainUser.avatar.getThumb_url(),
                    R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);

            // An empty reason hides the reason text and its divider. The state branches below may
            // hide them again or, for reason-only messages, show the reason.
            if (android.text.TextUtils.isEmpty(message.bargainCause))
            {
                viewHolder.causeText.setVisibility(View.GONE);
                viewHolder.priceLine.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.causeText.setVisibility(View.VISIBLE);
                viewHolder.priceLine.setVisibility(View.VISIBLE);
            }

            // 需要根据不同类型做不同的处理
            if (message.bargainState.equals(BargainMessage.BargainState.BUYER_OFFER_PRICE))
            {
                // For a buyer's offer, the receiving side gets the agree/reject bar with the agree
                // label, while the sender sees no actions.
                if (isOwnMessage(message))
                {
                    viewHolder.statusLayout.setVisibility(View.GONE);
                    viewHolder.separators.setVisibility(View.GONE);
                }
                else
                {
                    viewHolder.statusLayout.setVisibility(View.VISIBLE);
                    viewHolder.separators.setVisibility(View.VISIBLE);
                    viewHolder.priceLine.setVisibility(View.GONE);
                    viewHolder.agreeButton.setText(context.getString(R.string.agree));
                    viewHolder.statusLine.setVisibility(View.VISIBLE);
                }
                viewHolder.orderLayout.setVisibility(View.GONE);
            }
            else if (message.bargainState.equals(BargainMessage.BargainState.BUYER_OFFER_ORDERED))
            {
                // 买家是否是本人下单
                viewHolder.statusLayout.setVisibility(View.GONE);
                viewHolder.priceLine.setVisibility(View.GONE);
                viewHolder.separators.setVisibility(View.GONE);
                viewHolder.causeText.setVisibility(View.GONE);
                viewHolder.priceText.setText(nickName + message.content);
                if (LoginUserManager.getInstance().isCurrentUser(message.bargainUser))
                {
                    viewHolder.orderLayout.setVisibility(View.GONE);
                }
                else
                {
                    viewHolder.orderLayout.setVisibility(View.VISIBLE);
                    viewHolder.separators.setVisibility(View.VISIBLE);
                    viewHolder.navigationButton.setText(context.getString(R.string.bargain_order_btn_navigation));
                }
            }
            else if (message.bargainState.equals(BargainMessage.BargainState.BARGAIN_INVALID))
            {
                viewHolder.statusLayout.setVisibility(View.GONE);
                viewHolder.separators.setVisibility(View.GONE);
                viewHolder.orderLayout.setVisibility(View.GONE);
            }
            else if (message.bargainState.equals(BargainMessage.BargainState.SELLER_OFFER_PRICE))
            {
                // For a seller's counter-offer, the receiving side gets a single confirm button
                // with reject hidden, and sellerAgree turns that tap directly into a purchase.
                if (isOwnMessage(message))
                {
                    viewHolder.statusLayout.setVisibility(View.GONE);
                    viewHolder.orderLayout.setVisibility(View.GONE);
                    viewHolder.causeText.setVisibility(View.GONE);
                    viewHolder.priceLine.setVisibility(View.GONE);
                }
                else
                {
                    viewHolder.statusLayout.setVisibility(View.VISIBLE);
                    viewHolder.separators.setVisibility(View.VISIBLE);
                    viewHolder.priceLine.setVisibility(View.GONE);
                    viewHolder.statusLine.setVisibility(View.GONE);
                    viewHolder.agreeButton.setText(context.getString(R.string.bargain_order_confirm));
                    viewHolder.rejectButton.setVisibility(View.GONE);
                }
                viewHolder.orderLayout.setVisibility(View.GONE);
            }
            else if (message.bargainState.equals(BargainMessage.BargainState.SELLER_ACCEPT))
            {
                viewHolder.statusLayout.setVisibility(View.GONE);
                viewHolder.priceLine.setVisibility(View.GONE);
                viewHolder.causeText.setVisibility(View.GONE);
                // After the seller accepts, the other side gets the confirm button on the order
                // bar, which starts the purchase through handleOrderAction.
                if (isOwnMessage(message))
                {
                    viewHolder.orderLayout.setVisibility(View.GONE);
                    viewHolder.separators.setVisibility(View.GONE);
                }
                else
                {
                    viewHolder.orderLayout.setVisibility(View.VISIBLE);
                    viewHolder.separators.setVisibility(View.VISIBLE);
                    viewHolder.navigationButton.setText(context.getString(R.string.bargain_order_confirm));
                }
            }
            else if (message.bargainState.equals(BargainMessage.BargainState.SELLER_REJECT))
            {
                viewHolder.statusLayout.setVisibility(View.GONE);
                viewHolder.priceLine.setVisibility(View.GONE);
                viewHolder.separators.setVisibility(View.GONE);
                viewHolder.causeText.setVisibility(View.GONE);
                viewHolder.orderLayout.setVisibility(View.GONE);
            }
            else if (message.bargainState.equals(BargainMessage.BargainState.BUYER_BARGAIN_CAUSE)
                    || message.bargainState.equals(BargainMessage.BargainState.SELLER_BARGAIN_CAUSE))
            {
                // Reason-only messages hide the price line and every action bar, showing just the
                // reason text.
                viewHolder.priceText.setVisibility(View.GONE);
                viewHolder.statusLayout.setVisibility(View.GONE);
                viewHolder.causeText.setVisibility(View.VISIBLE);
                viewHolder.priceLine.setVisibility(View.GONE);
                viewHolder.orderLayout.setVisibility(View.GONE);
            }

            // The buttons are wired whatever their visibility; only the visible ones can be
            // tapped.
            viewHolder.agreeButton.setOnClickListener(new NoDoubleClickListener()
            {
                @Override
                public void onNoDoubleClick(View v)
                {
                    // 同意
                    sellerAgree(message);
                }
            });

            viewHolder.rejectButton.setOnClickListener(new NoDoubleClickListener()
            {
                @Override
                public void onNoDoubleClick(View v)
                {
                    sellerReject(message);
                }
            });

            viewHolder.avatarLogo.setOnClickListener(new NoDoubleClickListener()
            {
                @Override
                public void onNoDoubleClick(View v)
                {
                    UiNavigation.startUserProfileActivity(context, message.bargainUser.id);
                }
            });

            viewHolder.navigationButton.setOnClickListener(new NoDoubleClickListener()
            {
                @Override
                public void onNoDoubleClick(View v)
                {
                    handleOrderAction(message);
                }
            });
        }

        /**
         * 系统聊天
         */
        class SystemViewHolder
        {
            YmRichText richContent;
        }

        /**
         * 左右聊天
         */
        class ViewHolder
        {
            /** 头像 */
            WebImageView avatarLogo;
            /** 状态操作布局 */
            View statusLayout;
            /** 订单操作layout */
            View orderLayout;
            /** 时间 */
            TextView timeText;
            /** 原因 */
            TextView causeText;
            /** 价格分隔线 */
            View priceLine;
            /** 状态分割线 */
            View statusLine;
            /** 价格 */
            TextView priceText;
            /** 分割线 */
            View separators;
            /** 同意 */
            TextView agreeButton;
            /** 拒绝 */
            TextView rejectButton;
            /** 订单操作按钮 */
            TextView navigationButton;

            public ViewHolder(View view)
            {
                // Looks up each child of the chat cell once, so later binds do not search the view
                // tree again.
                avatarLogo = (WebImageView) ViewHolderUtils.get(view, R.id.bargain_user_logo);
                causeText = (TextView) ViewHolderUtils.get(view, R.id.bargain_cause);
                agreeButton = (TextView) ViewHolderUtils.get(view, R.id.bargain_agreen);
                rejectButton = (TextView) ViewHolderUtils.get(view, R.id.bargain_reject);
                timeText = (TextView) ViewHolderUtils.get(view, R.id.bargain_time);
                navigationButton = (TextView) ViewHolderUtils.get(view, R.id.bargain_order_navigation);
                statusLayout = ViewHolderUtils.get(view, R.id.bargain_status_layout);
                orderLayout = ViewHolderUtils.get(view, R.id.bargain_order_layout);
                priceLine = ViewHolderUtils.get(view, R.id.bargain_price_line);
                statusLine = ViewHolderUtils.get(view, R.id.bargain_status_line);
                priceText = (TextView) ViewHolderUtils.get(view, R.id.bargain_price);
                separators = ViewHolderUtils.get(view, R.id.bargain_separators);
                view.setTag(this);
            }
        }
    }

    /**
     * 识别未读消息通知
     */
    private BroadcastReceiver unreadReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Reads the "msg_count" extra and reloads the newest page with the spinner only when
            // the user is logged in and the bargain count is above 0.
            UnReadMsgCount msgCount = (UnReadMsgCount) intent.getSerializableExtra("msg_count");
            if (LoginUserManager.getInstance().isLogin() && msgCount.getBargain() > 0)
            {
                loadMessages(0, 20, true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bargain_talk);
        Injector.inject(this);

        // The order matters: initGoodsHeader creates goodsLayout and the adapter that
        // initListeners uses, and initTitleBar sets currentMessage, which loadMessages sends to
        // the server.
        initGoodsHeader();
        initOfferInput();
        initTitleBar();
        initListeners();
        loadMessages(0, 20, true);
        // Registered after the first load is started, and unregistered in onDestroy.
        LocalBcManager.registerReceiver(unreadReceiver, new IntentFilter(
                SysConstant.INTENT_FILTER_FOR_MESSAGECOUNT_NAME));
    }

    private void scrollToBottom()
    {
        // The Handler is created on the main thread, so it posts to the main looper. The 600 ms
        // delay lets the selection run after refreshAdapter, which loadMessages calls after
        // scrollToBottom, so it applies to the updated list.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                listView.getRefreshableView().setSelection(listView.getBottom());
            }
        }, 600);
    }

    @Override
    public void finish()
    {
        // Only after an accept or order action is the conversation written back under
        // "bargain_list_obj" and returned with RESULT_OK. Otherwise the result is left untouched.
        if (dataChanged)
        {
            getIntent().putExtra("bargain_list_obj", currentMessage);
            setResult(RESULT_OK, getIntent());
        }
        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LocalBcManager.unregisterReceiver(unreadReceiver);
        // Clears the app's cached unread count when the screen is destroyed.
        YmApp.getInstance().setUnReadMsgCount(null);
    }

    /**
     * Searches the owner's class and its superclasses, stopping before Object, for a declared
     * method with the given name and parameter types, and the first match wins. It makes the
     * method accessible and invokes it with args. It returns the method's result, or null when
     * owner is null, nothing matches, or invoking throws.
     */
    public Object invokeMethod(Object owner, String methodName, Object[] args, Class<?>[] parameters)
    {
        if (null == owner)
        {
            return null;
        }
        Method method = null;
        // getDeclaredMethod also sees private methods, but only those of a single class, so the
        // loop walks up the hierarchy.
        for (Class<?> clazz = owner.getClass(); clazz != Object.class; clazz = clazz.getSuperclass())
        {
            try
            {
                method = clazz.getDeclaredMethod(methodName, parameters);
                break;
            }
            catch (NoSuchMethodException e)
            {

            }
            catch (SecurityException e)
            {
            }
        }
        if (null != method)
        {
            method.setAccessible(true);
            try
            {
                return method.invoke(owner, args);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                return null;
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                return null;
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void scrollVertical(final ListView listView, Activity mActivity, final int dy)
    {
        if (listView != null)
        {
            // Posts to the UI thread a reflective call of "trackMotionScroll" on the list with two
            // int arguments, both -dy. Nothing happens when listView is null.
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Class<?>[] parameters =
                    { int.class, int.class };
                    invokeMethod(listView, "trackMotionScroll", new Object[]
                    { -dy, -dy }, parameters);
                }
            });
        }
    }

}
