/*
 * Shows one order's details and offers the actions that fit its state and the viewer's role (buyer
 * or seller). onCreate reads the starting Order and a buyer flag from the intent, and onResume
 * calls loadOrderDetail, so every return to the screen fetches a fresh order. That result replaces
 * the order field, is posted on EventBus and is rendered by showOrderDetail. showOrderDetail ends
 * in updateBottomButtons, which attaches the listener fields to the buttons. Those listeners call
 * OrderApis and, on success, refreshData, which reloads and sets orderStateChanged; finish returns
 * that flag to the caller. Cancelling runs cancelButton → showCancelReasons → cancelWithReason →
 * cancelCouponAndOrders or showCancelOrderTips → cancelOrders.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.eventbus.OrderEvent;
import com.bravero.ymctoc.liequnet.api.CheckoutApis;
import com.bravero.ymctoc.liequnet.api.OrderApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.CancelOrderTipsResult;
import com.bravero.ymctoc.net.http.response.CheckoutResult;
import com.bravero.ymctoc.net.http.response.OrderCancelReasonResult;
import com.bravero.ymctoc.net.http.response.OrderDetailResult;
import com.bravero.ymctoc.net.http.response.OrdersResult;
import com.bravero.ymctoc.net.model.CheckService;
import com.bravero.ymctoc.net.model.Coupon;
import com.bravero.ymctoc.net.model.FilterOptions;
import com.bravero.ymctoc.net.model.Groupon;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.OrderCancelReason;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.util.CheckServiceUtil;
import com.bravero.ymctoc.ui.util.OrderCouponHelper;
import com.bravero.ymctoc.ui.widget.OrderCheckServiceView;
import com.bravero.ymctoc.ui.widget.ProductItemViewHolder;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.CTOCUtils;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.RichTextUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements View.OnClickListener so that cancelButton, logisticLayout, messageButton and, for a
 * completed order seen by its seller, rightButton can register this; onClick tells them apart by
 * comparing the clicked view.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {


    @From(R.id.order_action_name_layout)
    private LinearLayout actionNameLayout;
    @From(R.id.order_action_time_layout)
    private LinearLayout actionTimeLayout;
    @From(R.id.btn_cancel)
    private Button cancelButton;
    @From(R.id.address_location)
    private TextView addressLocation;
    @From(R.id.address_name)
    private TextView addressName;
    @From(R.id.address_phone)
    private TextView addressPhone;
    @From(R.id.btn_message)
    private TextView messageButton;
    @From(R.id.btn_right)
    private Button rightButton;
    @From(R.id.btn_left)
    private Button leftButton;
    @From(R.id.bottom_btns_layout)
    private View bottomButtonsLayout;
    @From(R.id.content_layout)
    private View contentLayout;
    @From(R.id.discount_sum)
    private TextView discountSum;
    @From(R.id.discount_sum_tv)
    private View discountSumLabel;
    @From(R.id.order_sum)
    private TextView orderSum;
    @From(R.id.order_pay_sum)
    private TextView paySum;
    @From(R.id.order_pay_sum_layout)
    private View paySumLayout;
    @From(R.id.order_detail_check_service_view)
    private OrderCheckServiceView checkServiceView;
    @From(R.id.order_detail_groupon_layout)
    private RelativeLayout grouponLayout;
    /**
     * Set first from the "order" intent extra and replaced by each successful load. Listeners read
     * this field when they are clicked, not when they are created, so they always act on the
     * latest order.
     */
    private Order order;
    @From(R.id.order_number_copy_btn)
    private View orderNumberCopyButton;
    @From(R.id.order_number)
    private TextView orderNumber;
    @From(R.id.products_sum)
    private TextView productsSum;
    @From(R.id.seller_name)
    private TextView sellerName;
    @From(R.id.seller_avater)
    private WebImageView sellerAvatar;
    @From(R.id.logistic_layout)
    private View logisticLayout;
    @From(R.id.logistic_info)
    private TextView logisticInfo;
    @From(R.id.logistic_info_updatetime)
    private TextView logisticUpdateTime;
    @From(R.id.order_words)
    private TextView orderWords;
    /**
     * Starts from the "buy_order" extra (default true) but showOrderDetail overwrites it by
     * checking whether the order's buyer is the logged-in user; all role branches below run after
     * that overwrite.
     */
    private boolean isBuyer;
    @From(R.id.order_prompt_explain_txt)
    private TextView promptText;
    @From(R.id.product_list)
    private LinearLayout productList;
    @From(R.id.scrollview)
    private ScrollView scrollView;
    @From(R.id.tv_freight)
    private TextView freightText;
    @From(R.id.order_state_des_layout)
    private LinearLayout stateDescLayout;
    @From(R.id.order_state_des)
    private TextView stateDesc;
    @From(R.id.order_state_des2)
    private TextView stateDesc2;
    @From(R.id.title_bar)
    private YmTitleBar titleBar;
    @From(R.id.countdown_time_layout)
    private TextView countdownTimeView;
    public FilterOptions options;
    public String key = "";
    public String labelWord = "";
    public String index = "";
    public String time = "";
    @From(R.id.order_seller_discount_tv)
    private TextView sellerDiscountLabel;
    @From(R.id.order_seller_discount)
    private TextView sellerDiscount;

    /**
     * Static, so the value is shared by every instance and outlives this one. This class only ever
     * sets it to true: in refreshData, in onActivityResult on RESULT_OK, and in
     * startRefundActivity.
     */
    public static Boolean isResult = false;

    // 订单状态是否有变化，退出时回传
    private boolean orderStateChanged = false;

    /**
     * 买家支付
     */
    private View.OnClickListener payListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            // Records an analytics event and then hands the current order to OrderCouponHelper,
            // which runs the whole payment flow; this screen learns of the outcome only when
            // onResume reloads it.
            YmAnalysisUtils.customEventWithLable(OrderDetailActivity.this, "17", "支付按钮");
            OrderCouponHelper.processClickPay(OrderDetailActivity.this, order);
        }
    };

    /**
     * 卖家发货
     */
    private View.OnClickListener sendGoodsListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            // The dialog receives the order itself, so any shipping it submits happens outside
            // this activity; the new state appears after the next load.
            DialogUtils.showSendGoodsDialog(OrderDetailActivity.this, order);
        }
    };

    /**
     * 修改承运人
     */
    private View.OnClickListener modifyCarrierListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            // Opens the same logistics-entry screen as sendGoodsPlatformListener. The seller only
            // sees this through cancelButton, when canModifyCourier is set on an order that is
            // waiting to be received.
            WriteLogisticActivity.startActivity(OrderDetailActivity.this, order, 0);

        }
    };

    /**
     * 再次购买
     */
    private View.OnClickListener buyAgainListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            // The loading indicator stays up until handleCheckout or onFailed hides it.
            showLoadingProgress();
            // Copies the order's seller into each item's product before checkout. This changes the
            // item objects held by the current order, not copies of them.
            for (ShoppingCartItem shoppingCartItem : order.getShoppingCartItems()) {
                shoppingCartItem.getProduct().setSeller(order.getSeller());
            }
            // Sends the order's own items to checkout. The items the result returns are treated as
            // the ones that can't be bought, which is how handleCheckout picks its branch.
            CheckoutApis.checkoutShoppingCartItems(order.getShoppingCartItems(), new ResponseCallbackImpl(CheckoutResult.class) {
                @Override
                public void onSuccess(Object obj) {
                    handleCheckout((CheckoutResult) obj);
                }

                @Override
                public void onFailed(Throwable error, int erroType) {
                    hideLoadingProgress();
                }

                @Override
                public Object getContextOrFragment() {
                    return OrderDetailActivity.this;
                }

                // Chooses by how many unavailable items come back. With an order of 3 items, an
                // empty list goes straight to order confirmation, 3 or more shows the "all
                // unavailable" notice, and 1 or 2 asks whether to continue with the rest. On a
                // failed result a toast with the server message appears only when items were
                // returned; otherwise nothing is shown.
                private void handleCheckout(final CheckoutResult result) {
                    hideLoadingProgress();
                    if (result.isSucceeded()) {
                        if (result.getShoppingCartItems() == null || result.getShoppingCartItems().isEmpty()) {
                            UiNavigation.startOrderConfirmActivity(OrderDetailActivity.this, result, "1");
                        } else if (result.getShoppingCartItems().size() >= order.getShoppingCartItems().size()) {
                            // The single button's listener is empty, so this dialog only informs
                            // and never navigates.
                            DialogUtils.showDialog(OrderDetailActivity.this, 0, R.string.shopping_cart_all_unavailable_product, R.string.common_i_know, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                        } else {
                            // Continuing opens order confirmation with the same checkout result,
                            // so the server's filtered data is reused without a second request.
                            DialogUtils.showDialog(OrderDetailActivity.this, 0, R.string.shopping_cart_exist_unavailable_product,
                                    R.string.continue_shopping, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            UiNavigation.startOrderConfirmActivity(OrderDetailActivity.this, result, "1");
                                        }
                                    },
                                    R.string.cancel, null);
                        }
                    } else {
                        if (result.getShoppingCartItems() != null && !result.getShoppingCartItems().isEmpty()) {
                            YmToastUtils.showToast(OrderDetailActivity.this, result.serverMsg);
                        }
                    }
                }
            });
        }
    };

    /**
     * 发货到验机平台
     */
    private View.OnClickListener sendGoodsPlatformListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            WriteLogisticActivity.startActivity(OrderDetailActivity.this, order, 0);
            YmAnalysisUtils.customEventWithLable(OrderDetailActivity.this, "100", "发货至验机平台");
        }
    };

    /**
     * 面交交易状态不确定提示
     */
    private View.OnClickListener sceneTradeWarningListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            DialogUtils.showScenesTradeWaringDialog(OrderDetailActivity.this);
        }
    };

    /**
     * 买家同意或拒绝面交
     */
    private View.OnClickListener sceneTradeListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            // Accept and reject share this listener; the right button means accept. This matches
            // setButtons in the buyer's SCENE_TRADE_CONFIRMING case, which puts reject on the left
            // and accept on the right.
            final boolean accept = v == rightButton;
            // Only the accept variant passes a title resource; both variants confirm through the
            // right-hand OK button.
            DialogUtils.showDialog(OrderDetailActivity.this,
                    accept ? R.string.scenes_order_title : 0,
                    accept ? R.string.scenes_order_dialog_accept_content : R.string.scenes_order_dialog_inject_content,
                    R.string.cancel, null,
                    R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            YmAnalysisUtils.customEventWithLable(OrderDetailActivity.this, "98", accept ? "买家同意面交" : "买家拒绝面交");
                            // The action is sent as the literal string "accept" or "reject"
                            // together with the order id.
                            OrderApis.acceptScene(order.getId(), accept ? "accept" : "reject", new ResponseCallbackImpl(BaseResponse.class) {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((BaseResponse) obj);
                                }

                                @Override
                                public void onFailed(Throwable error, int erroType) {
                                    hideLoadingProgress();
                                    showToast(R.string.operate_failed);
                                }

                                @Override
                                public Object getContextOrFragment() {
                                    return OrderDetailActivity.this;
                                }

                                // On a server-side failure nothing is shown; only a transport
                                // failure reaches onFailed and its toast.
                                private void handleResponse(BaseResponse response) {
                                    hideLoadingProgress();
                                    if (response.isSucceeded()) {
                                        showToast(R.string.operate_success);
                                        refreshData();
                                    }

                                }
                            });
                        }
                    });
        }
    };

    /**
     * 确认收货
     */
    private View.OnClickListener confirmReceiveListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            // Receipt is confirmed only after showConfirmReceiveDialog's dialog, whose wording
            // depends on whether the order has a refund.
            showConfirmReceiveDialog(order);
        }
    };

    private View.OnClickListener inviteFriendListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            // Shares the order's share info from the order-list origin. The buyer reaches it
            // through cancelButton while a group-buy is still open.
            ShareActivity.startActivity(OrderDetailActivity.this, order.getShareInfo(), 0, ShareActivity.FromPageOfShare.FROM_ORDER_LIST);
        }
    };

    /**
     * 延长收货
     */
    private View.OnClickListener prolongReceiveListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(final View v) {
            // The server's prolongReceive flag decides whether extending is allowed now. When it
            // is false a fixed toast is shown and no request is sent.
            if (order.prolongReceive) {
                DialogUtils.showDialog(OrderDetailActivity.this, R.string.prolong_receive_good_title, R.string.prolong_receive_good_content, R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prolongReceive(order, v);
                    }
                }, R.string.cancel, null);
            } else {
                YmToastUtils.showToast(getApplicationContext(), "距离结束前3天才可以申请");
            }

        }
    };

    /**
     * 同意买家取消
     */
    private View.OnClickListener agreeCancelListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            // Accepting the buyer's cancel request needs confirmation in a dialog; after success
            // acceptCancelOrder reloads, so the buttons change with the new state.
            DialogUtils.showDialog(OrderDetailActivity.this, R.string.confirm_accept_cancel_title, R.string.confirm_accept_cancel_content, R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    acceptCancelOrder(order);
                }
            }, R.string.cancel, null);
        }
    };

    /**
     * 评价
     */
    private View.OnClickListener rateListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            // rateState 1 opens RateSellerActivity and 3 opens RateSellerSecondActivity; any other
            // value does nothing. The same two values choose the button label in
            // updateBottomButtons.
            if (order.rateState == 1) {
                RateSellerActivity.startActivity(OrderDetailActivity.this, order);
            } else if (order.rateState == 3) {
                RateSellerSecondActivity.startActivity(OrderDetailActivity.this, order);
            }

        }
    };


    /**
     * Package-private, unlike the other listener fields. It is used for cancelled orders, for
     * completed orders with no rating step, and for failed group-buys.
     */
    View.OnClickListener deleteListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {

            DialogUtils.showDialog(OrderDetailActivity.this, 0, R.string.delete_order_dialog_confirm,
                    R.string.cancel, null, R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deleting does not call refreshData. On success the screen closes
                            // instead, because the order can no longer be loaded as usual.
                            OrderApis.deleteOrder(order.getId(), new ResponseCallbackImpl(BaseResponse.class) {
                                @Override
                                public void onSuccess(Object obj) {
                                    handleResponse((BaseResponse) obj);
                                }

                                @Override
                                public void onFailed(Throwable error, int erroType) {
                                    // Uses the error's message when there is one and a fixed text
                                    // otherwise, so a server rejection sent on from handleResponse
                                    // shows the server's own text.
                                    String tips = "删除失败";
                                    if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                                        tips = error.getMessage();
                                    }
                                    YmToastUtils.showToast(OrderDetailActivity.this, tips);
                                }

                                @Override
                                public Object getContextOrFragment() {
                                    return null;
                                }

                                private void handleResponse(BaseResponse response) {
                                    if (response.isSucceeded()) {
                                        YmToastUtils.showToast(OrderDetailActivity.this, "删除成功");
                                        // Marks the in-memory order deleted before posting it, so
                                        // EventBus subscribers receive the deleted state. finish
                                        // then returns orderStateChanged as it stands; this path
                                        // does not set it.
                                        order.state = Order.OrderState.ORDER_DELETED;
                                        EventBus.getDefault().post(new OrderEvent(order));
                                        finish();
                                    } else {
                                        // Turns a failed server response into the same toast path
                                        // as a transport failure, using the server message as the
                                        // error text.
                                        onFailed(new Throwable(response.getServerMsg()), 0);
                                    }
                                }
                            });
                        }
                    });
        }
    };

    /**
     * Both branches lead to confirmReceivedGoods after OK. An order with a refund gets a different
     * content string and no title resource, so the user is warned before confirming.
     */
    private void showConfirmReceiveDialog(final Order order) {
        if (order.isHaveRefund()) {
            DialogUtils.showDialog(this, 0, R.string.confirm_receive_good_have_refund_content, R.string.cancel, null, R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmReceivedGoods(order);
                        }
                    });
        } else {
            DialogUtils.showDialog(this, R.string.confirm_receive_good_title, R.string.confirm_receive_good_content,
                    R.string.cancel, null, R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmReceivedGoods(order);
                        }
                    });
        }
    }

    /**
     * Extends the receive period for the given order. On success it shows a toast and calls
     * refreshData, so the countdown and buttons reflect the new deadline.
     */
    private void prolongReceive(Order order, View v) {

        showLoadingProgress();
        OrderApis.buyProlongOrder(order.getId(), new ResponseCallbackImpl(BaseResponse.class) {
            @Override
            public void onSuccess(Object obj) {
                handleResponse((BaseResponse) obj);
            }

            @Override
            public void onFailed(Throwable error, int erroType) {
                hideLoadingProgress();
                showToast(R.string.operate_failed);
            }

            @Override
            public Object getContextOrFragment() {
                return OrderDetailActivity.this;
            }

            private void handleResponse(BaseResponse response) {
                hideLoadingProgress();
                // Checks the response for null as well as for success; a null or failed response
                // only hides the progress, with no toast.
                if (response != null && response.isSucceeded()) {
                    showToast(R.string.success_prolong_receive_goods);
                    refreshData();
                }
            }
        });
    }

    /**
     * Asks the server for an optional warning before cancelling. If the request itself fails, the
     * cancel goes ahead without a warning. If the server returns no success, it cancels directly.
     * Only a successful tips result makes the user choose between continuing and calling customer
     * service.
     */
    private void showCancelOrderTips(final Order order, final String reason) {
        showLoadingProgress();
        YmAnalysisUtils.customEventWithLable(this, "105", "订单详情页取消订单");
        OrderApis.getCancelOrderTips(new ResponseCallbackImpl(CancelOrderTipsResult.class) {
            @Override
            public void onSuccess(Object obj) {
                handleCancelTips((CancelOrderTipsResult) obj);
            }

            @Override
            public void onFailed(Throwable error, int erroType) {
                cancelOrder(order, reason);
            }

            @Override
            public Object getContextOrFragment() {
                return OrderDetailActivity.this;
            }

            // The progress is hidden here rather than in each branch, so it disappears whichever
            // of onSuccess or onFailed ran.
            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingProgress();
            }

            private void handleCancelTips(final CancelOrderTipsResult cancelOrderTipsResult) {
                if (cancelOrderTipsResult.isSucceeded()) {
                    final Dialog cancelTipsDialog = DialogUtils.showDialog(
                            OrderDetailActivity.this, cancelOrderTipsResult.getTipsTitle(),
                            cancelOrderTipsResult.getTipsContent(),
                            getString(R.string.order_cance_tips_continue), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelOrder(order, reason);
                                    YmAnalysisUtils.customEventWithLable(OrderDetailActivity.this, "105", "继续取消订单");
                                }
                            }, getString(R.string.order_cance_tips_service_contact), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    YmAnalysisUtils.customEventWithLable(OrderDetailActivity.this, "105", "联系客服");
                                    // Builds a tel: URI from the number the server sent and passes
                                    // it to ACTION_VIEW, which lets the system pick a dialer; the
                                    // cancel is not carried out on this path.
                                    Uri uri = Uri.parse("tel:" + cancelOrderTipsResult.getServicePhoneNum());
                                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                }
                            });

                    //设置居左
                    final TextView messageTextView = (TextView) cancelTipsDialog.findViewById(R.id.ymdialog_content);
                    messageTextView.setGravity(Gravity.LEFT);

                    //右侧按钮文字设为红色
                    final TextView buttonTextView = (TextView) cancelTipsDialog.findViewById(R.id.ymdialog_right_button);
                    buttonTextView.setTextColor(getResources().getColor(R.color.red_ff1122));

                } else {
                    cancelOrder(order, reason);
                }
            }

        });
    }

    /**
     * The coupon-aware path applies only to an unpaid order with an above-get-off coupon, since
     * such a coupon may be shared by other orders that must be cancelled with it. Every other case
     * goes through the single-order tips flow.
     */
    private void cancelWithReason(final String reason) {
        if (hasAboveGetOffCoupon() && order.getState() == Order.OrderState.READY_TO_PAY) {
            cancelCouponAndOrders(reason);
        } else {
            showCancelOrderTips(order, reason);
        }
    }

    /**
     * Shows only the left button and hides the right one. A null listener gets the gray style,
     * which marks the button as having no action.
     */
    private void setLeftButton(String txt, View.OnClickListener l) {

        if (l == null) {
            leftButton.setTextAppearance(this, R.style.OrderDetailBtnGray);
        }

        leftButton.setOnClickListener(l);
        leftButton.setText(txt);
        leftButton.setVisibility(View.VISIBLE);
        // 隐藏右端按钮
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Shows both buttons, each with its own listener and text, and grays whichever one has a null
     * listener. The parent is asked to lay out again because both visibilities and texts changed.
     */
    private void setButtons(String leftText, View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener) {
        rightButton.setOnClickListener(rightListener);
        rightButton.setText(rightText);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(leftListener);

        rightButton.setVisibility(View.VISIBLE);

        leftButton.setText(leftText);

        if (rightListener == null) {
            rightButton.setTextAppearance(this, R.style.OrderDetailBtnGray);
        }

        if (leftListener == null) {
            leftButton.setTextAppearance(this, R.style.OrderDetailBtnGray);
        }
        leftButton.getParent().requestLayout();

    }

    /**
     * Rebuilds the progress row from scratch on every load. Each entry inflates one item into
     * actionNameLayout. actionTimeLayout gets no children, only a content description of the form
     * "label:time " for each reached step, which the copy button reads later.
     */
    @SuppressLint("InflateParams")
    private void showOrderStateTimes(ArrayList<OrderStateTime> orderStateTimes) {
        if (actionNameLayout.getChildCount() > 0) {
            actionNameLayout.removeAllViews();
        }
        if (actionTimeLayout.getChildCount() > 0) {
            actionTimeLayout.removeAllViews();
        }

        // With exactly 3 entries (only a cancelled order pruned to 3 steps), each item takes
        // weightSum/3 of the row and its label gets a fixed 112dp width. Any other count gives
        // each item weight 1.
        int size = orderStateTimes.size();

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < size; i++) {
            OrderStateTime orderStateTime = orderStateTimes.get(i);

            if (!TextUtils.isEmpty(orderStateTime.time)) {
                sb.append(orderStateTime.label).append(":").append(orderStateTime.time).append(" ");
            }

            View timeLayout = LayoutInflater.from(this).inflate(R.layout.activity_order_detail_time_item, null);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, size == 3 ? actionNameLayout.getWeightSum() / size : 1);

            actionNameLayout.addView(timeLayout, layoutParams);

            final TextView actionNameText = (TextView) timeLayout.findViewById(R.id.state_name);

            if (size == 3) {
                actionNameText.getLayoutParams().width = DeviceInfoUtils.dip2px(this, 112);
                actionNameLayout.requestLayout();
            }
            final View focusLine = timeLayout.findViewById(R.id.state_focus_line);
            TextView actionTimeText = (TextView) timeLayout.findViewById(R.id.state_time);

            actionNameText.setText(orderStateTime.label);

            // An entry with no time is a step not yet reached: gray label and line, and the time
            // is made INVISIBLE rather than GONE so the item keeps its height. Reached steps are
            // drawn in red with their time shown.
            if (android.text.TextUtils.isEmpty(orderStateTime.time)) {
                actionNameText.setTextColor(getResources().getColor(R.color.c_92));
                focusLine.setVisibility(View.VISIBLE);
                focusLine.setBackgroundColor(getResources().getColor(R.color.c_da));
                actionTimeText.setVisibility(View.INVISIBLE);
            } else {
                actionNameText.setTextColor(getResources().getColor(R.color.red_ff0000));
                actionNameText.setVisibility(View.VISIBLE);
                focusLine.setVisibility(View.VISIBLE);
                focusLine.setBackgroundColor(getResources().getColor(R.color.red_ff0000));
                actionTimeText.setText(orderStateTime.time);
                actionTimeText.setVisibility(View.VISIBLE);
            }
        }

        // The time strings hold a newline from OrderStateTime's pattern, so the copied summary
        // spans several lines.
        actionTimeLayout.setContentDescription(sb.toString());

    }

    /**
     * Shows the server's HTML tips. The left button cancels every order in the list with the same
     * reason; the right button's label is red HTML and has no listener.
     */
    private void showCancelOrdersTips(final ArrayList<Order> orders, final String tips, final String reason) {
        DialogUtils.showDialogWithHtml(this, "取消订单提示", tips, "继续取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelOrders(orders, reason);
                YmAnalysisUtils.customEventWithLable(OrderDetailActivity.this, "105", "继续取消订单");
            }
        }, "<font color='red'>暂不取消</font>", null);
    }

    /**
     * Skips null orders and those with empty ids before joining, so cancelOrders never sends blank
     * ids. The joined format is whatever CTOCUtils.arrayConcatenationString produces.
     */
    private String joinOrderIds(ArrayList<Order> orders) {
        ArrayList<String> orderIds = new ArrayList<String>();
        for (Order order : orders) {
            if (order != null && !android.text.TextUtils.isEmpty(order.getId())) {
                orderIds.add(order.getId());
            }
        }
        return CTOCUtils.arrayConcatenationString(orderIds);
    }

    private void setupTitleBar() {
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setLeftDrawable(R.drawable.back_icon);
        titleBar.setRightVisible(View.VISIBLE);
        titleBar.setRightDrawable(R.drawable.title_bar_more_black);
        // Back goes through the overridden finish, so leaving by this button also returns the
        // orderStateChanged result.
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        showRightMore(titleBar);
        // Copies the order number label, the id and then the state-time summary that
        // showOrderStateTimes stored. The summary is therefore present only after a load has
        // rendered the order.
        orderNumberCopyButton.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.order_number)).append(order.getId()).append(" ");
                sb.append(actionTimeLayout.getContentDescription());
                CTOCUtils.copy(sb.toString(), OrderDetailActivity.this);
                YmToastUtils.showToast(OrderDetailActivity.this, "订单信息已复制");
            }
        });
    }

    /**
     * Confirms receipt of the given order and reloads on success so the screen moves on to the
     * completed state. A failed server response only hides the progress.
     */
    private void confirmReceivedGoods(final Order order) {
        showLoadingProgress();
        OrderApis.confirmReceivedGoods(order.getId(), new ResponseCallbackImpl(BaseResponse.class) {
            @Override
            public void onSuccess(Object obj) {
                handleResponse((BaseResponse) obj);
            }

            @Override
            public void onFailed(Throwable error, int erroType) {
                hideLoadingProgress();
                showToast(R.string.operate_failed);
            }

            @Override
            public Object getContextOrFragment() {
                return OrderDetailActivity.this;
            }

            private void handleResponse(BaseResponse response) {
                hideLoadingProgress();
                if (response.isSucceeded()) {
                    showToast(R.string.operate_success);
                    refreshData();
                }
            }
        });
    }

    /**
     * Wraps the single order in a list so that single and multi-order cancelling share
     * cancelOrders and its one request.
     */
    private void cancelOrder(final Order order, final String reason) {
        ArrayList<Order> orders = new ArrayList<Order>();
        orders.add(order);
        cancelOrders(orders, reason);
    }

    /**
     * Asks the server which orders are tied to this order's coupon for a cancel action. A
     * non-empty server message is taken as a warning and leads to cancelling all the returned
     * orders together; an empty one falls back to the single-order tips flow. On failure, or on a
     * result that is not successful, only the progress is hidden.
     */
    private void cancelCouponAndOrders(final String reason) {
        showLoadingProgress();
        OrderApis.getOrdersAboutCoupon(order.getCoupon().getId(), order.getId(), OrderApis.CouponAction.cancel, new ResponseCallbackImpl(OrdersResult.class) {
            @Override
            public void onSuccess(Object obj) {
                handleOrdersResult((OrdersResult) obj);
            }

            @Override
            public void onFailed(Throwable error, int erroType) {
                hideLoadingProgress();
            }

            @Override
            public Object getContextOrFragment() {
                return OrderDetailActivity.this;
            }

            private void handleOrdersResult(final OrdersResult ordersResult) {
                hideLoadingProgress();
                if (ordersResult != null && ordersResult.isSucceeded()) {
                    if (!android.text.TextUtils.isEmpty(ordersResult.getServerMsg())) {
                        showCancelOrdersTips(ordersResult.getOrders(), ordersResult.getServerMsg(), reason);
                    } else {
                        showCancelOrderTips(order, reason);
                    }
                }
            }
        });
    }

    /**
     * Shows only the right button and hides the left. A null listener also disables it and paints
     * a gray background, as for confirm-receipt while getConfirmReceiveGoodsFlag is false.
     */
    private void setRightButton(String txt, View.OnClickListener l) {

        if (l == null) {
            rightButton.setTextAppearance(this, R.style.OrderDetailBtnGray);
            rightButton.setEnabled(false);
            rightButton.setBackgroundColor(getResources().getColor(R.color.c_dd));
        } else {
            rightButton.setEnabled(true);
        }

        rightButton.setOnClickListener(l);
        rightButton.setText(txt);
        rightButton.setVisibility(View.VISIBLE);
        // 隐藏左端按钮
        leftButton.setVisibility(View.GONE);
    }

    /**
     * Sends all the ids joined in one cancel request with the chosen reason. On success it shows a
     * toast and reloads, so the screen shows the cancelled state.
     */
    private void cancelOrders(final ArrayList<Order> orders, final String reason) {
        showLoadingProgress();
        OrderApis.cancelOrder(joinOrderIds(orders), reason, new ResponseCallbackImpl(BaseResponse.class) {
            @Override
            public void onSuccess(Object obj) {
                handleResponse((BaseResponse) obj);
            }

            @Override
            public void onFailed(Throwable error, int erroType) {
                hideLoadingProgress();
                showToast(R.string.operate_failed);
            }

            @Override
            public Object getContextOrFragment() {
                return OrderDetailActivity.this;
            }

            private void handleResponse(BaseResponse response) {
                hideLoadingProgress();
                if (response.isSucceeded()) {
                    showToast(R.string.operate_success);
                    refreshData();
                }
            }
        });

    }

    /**
     * Orders with the check service get dark text on a white header and a bordered cancel button.
     * All others get white text on a colored header and a white-bordered cancel button. It runs
     * after stateDesc2's text is set; its highlight span keeps its own color.
     */
    private void updateStateDescStyle() {
        if (order.isSupportCheckService()) {
            promptText.setTextAppearance(this, R.style.Font32C33);
            stateDesc.setTextAppearance(this, R.style.Font32C33);
            stateDesc2.setTextAppearance(this, R.style.Font26C33);
            stateDescLayout.setBackgroundColor(getResources().getColor(R.color.white));

            cancelButton.setBackgroundResource(R.drawable.btn_ba_border_selector);
            cancelButton.setTextAppearance(this, R.style.Font28Black);
        } else {
            promptText.setTextAppearance(this, R.style.MediumNewWhiteText);
            stateDesc.setTextAppearance(this, R.style.MediumNewWhiteText);
            stateDesc2.setTextAppearance(this, R.style.Font26White);
            stateDescLayout.setBackgroundColor(getResources().getColor(R.color.c_f8736c));


            cancelButton.setBackgroundResource(R.drawable.btn_white_border);
            cancelButton.setTextAppearance(this, R.style.Font28White);
        }

    }

    private void acceptCancelOrder(final Order order) {
        showLoadingProgress();
        OrderApis.acceptCancelOrder(order.getId(), new ResponseCallbackImpl(BaseResponse.class) {
            @Override
            public void onSuccess(Object obj) {
                handleResponse((BaseResponse) obj);
            }

            @Override
            public void onFailed(Throwable error, int erroType) {
                hideLoadingProgress();
                showToast(R.string.operate_failed);
            }

            @Override
            public Object getContextOrFragment() {
                return OrderDetailActivity.this;
            }

            private void handleResponse(BaseResponse result) {
                hideLoadingProgress();
                if (result.isSucceeded()) {
                    showToast(R.string.operate_success);
                    refreshData();
                }

            }
        });
    }

    /**
     * 订单详情
     */
    private void showOrderDetail() {
        // Every role-dependent branch below reads this value, so it must be set before anything
        // else is rendered.
        isBuyer = LoginUserManager.getInstance().isCurrentUser(order.buyer);
        scrollView.setVisibility(View.VISIBLE);
        stateDesc.setText(order.stateDescription);

        // The second status line appears only when both the countdown text and the red notice are
        // present; otherwise it is hidden.
        if (android.text.TextUtils.isEmpty(order.countdownInfo) || android.text.TextUtils.isEmpty(order.orderRedNotice)) {
            stateDesc2.setVisibility(View.GONE);

        } else {
            stateDesc2.setVisibility(View.VISIBLE);
            // The highlight covers the first occurrence of the whole notice in countdownInfo, and
            // nothing is highlighted when it does not occur. Example: countdownInfo "剩余2天" with
            // orderRedNotice "2天" colours characters 2 to 4. Both strings are non-empty here
            // because of the check above.
            SpannableStringBuilder builder = new SpannableStringBuilder(order.countdownInfo);
            int index = order.countdownInfo.indexOf(order.orderRedNotice);
            int length = order.orderRedNotice.length();
            ForegroundColorSpan frc = new ForegroundColorSpan(order.isSupportCheckService() ? Color.RED : Color.WHITE);
            if (index >= 0) {
                builder.setSpan(frc, index, index + length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            stateDesc2.setText(builder);
        }
        updateStateDescStyle();

        // The buyer can cancel while the order is unpaid, while a meet-up trade awaits
        // confirmation, or while it awaits shipping and the buyer has not already asked to cancel.
        // Clicks reach onClick and then showCancelReasons. For sellers, visibility is left to
        // updateBottomButtons.
        if (isBuyer) {
            if ((order.state == Order.OrderState.READY_TO_SEND_GOODS && !order.isCancelledByBuyer())
                    || order.state == Order.OrderState.READY_TO_PAY || order.state == Order.OrderState.SCENE_TRADE_CONFIRMING) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(this);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        }
        // With receiveGoodsType 1 the logistics row shows for shipped and completed orders even
        // without tracking data, with placeholder text. With 2 the order notice may show, and the
        // row is hidden when there is no tracking content. Any other value leaves both untouched.
        if (order.receiveGoodsType == 1) {
            promptText.setVisibility(View.GONE);
            if (order.state == Order.OrderState.WAITING_TO_RECEIVE_GOODS || order.state == Order.OrderState.ORDER_COMPLETE) {
                logisticLayout.setVisibility(View.VISIBLE);
                logisticLayout.setOnClickListener(this);
                if (order.logistic != null && !android.text.TextUtils.isEmpty(order.logistic.lastUpdateContent)) {
                    logisticInfo.setText(order.logistic.lastUpdateContent);
                    logisticUpdateTime.setText(DateTimeUtils.formatDateTime(order.logistic.getLastUpdateTime(), true, 0));
                } else {
                    logisticInfo.setText(R.string.order_no_logistics_info);
                }
            } else {
                logisticLayout.setVisibility(View.GONE);
            }
        } else if (order.receiveGoodsType == 2) {
            if (android.text.TextUtils.isEmpty(order.getOrderNotice())) {
                promptText.setVisibility(View.GONE);
            } else {
                promptText.setText(order.getOrderNotice());
                promptText.setVisibility(View.VISIBLE);
            }

            if (order.state == Order.OrderState.WAITING_TO_RECEIVE_GOODS || order.state == Order.OrderState.ORDER_COMPLETE) {
                logisticLayout.setVisibility(View.VISIBLE);
                logisticLayout.setOnClickListener(this);
                if (order.logistic != null && !android.text.TextUtils.isEmpty(order.logistic.lastUpdateContent)) {
                    logisticInfo.setText(order.logistic.lastUpdateContent);
                    logisticUpdateTime.setText(DateTimeUtils.formatDateTime(order.logistic.getLastUpdateTime(), true, 0));
                } else {
                    logisticLayout.setVisibility(View.GONE);
                }
            } else {
                logisticLayout.setVisibility(View.GONE);
            }
        }

        // The seller_* views show the counterpart: a buyer sees the seller, a seller sees the
        // buyer. The message button's label changes to match.
        if (isBuyer) {
            if (order.seller != null) {
                sellerName.setText(order.seller.nickname);

                if (order.seller.getAvatar() != null) {
                    sellerAvatar.setImageUrl(order.seller.getAvatar().getImageUrl(), R.drawable.default_avatar_200px,
                            ImageProcesserFactory.ProcessType.CIRCLE);
                }

                messageButton.setText(R.string.contact_seller);
            }
        } else {
            sellerName.setText(order.buyer.nickname);

            if (order.buyer.getAvatar() != null) {
                sellerAvatar.setImageUrl(order.buyer.getAvatar().getImageUrl(), R.drawable.default_avatar_200px,
                        ImageProcesserFactory.ProcessType.CIRCLE);
                messageButton.setText(R.string.contact_buyer);
            }
        }

        // isBuyer is read when the name is clicked, so after a reload the counterpart's profile
        // still follows the current role.
        sellerName.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                if (isBuyer) {
                    UserProfileActivity.startActivity(OrderDetailActivity.this, order.seller.id);
                } else {
                    UserProfileActivity.startActivity(OrderDetailActivity.this, order.buyer.id);
                }
            }
        });
        sellerAvatar.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                if (isBuyer) {
                    UserProfileActivity.startActivity(OrderDetailActivity.this, order.seller.id);
                } else {
                    UserProfileActivity.startActivity(OrderDetailActivity.this, order.buyer.id);
                }
            }
        });
        messageButton.setOnClickListener(this);
        // renderProductList returns the sum of the items' product prices, compared below with the
        // order's own product sum.
        double productSum = renderProductList();

        // Negative when item prices add up to more than the order's product sum. For example,
        // items at 100 and 50 against a product sum of 130 give -20.
        double sellerDiscountPrice = order.getProductSum() - productSum;

        productsSum.setText("¥" + PriceUtils.formatPrice(order.getProductSum()));

        // Stays 0 when there is no coupon, so the total below then ignores coupons.
        double coupons = 0.00f;

        if (order.getCoupon() != null) {
            coupons = order.getCoupon().denomination;
        }

        // The order total is product sum minus the coupon (for the buyer only) plus freight. For
        // example, 130 minus a 10 coupon plus 8 freight shows ¥128.00 to the buyer and ¥138.00 to
        // the seller, assuming formatPrice shows two decimals.
        orderSum.setText("¥" + PriceUtils.formatPrice((order.getProductSum() - (isBuyer ? coupons : 0) + order.getFreight())));

        // The amount to pay appears only for an unpaid order viewed by its buyer.
        if (order.state == Order.OrderState.READY_TO_PAY && isBuyer) {
            RichTextUtils.setPaySumTextSpannable(paySum, order.getPaySum());
        } else {
            paySumLayout.setVisibility(View.GONE);
        }
        freightText.setText("¥" + PriceUtils.formatPrice(order.getFreight()));

        // For a buyer with a coupon, the product sum is rewritten with formatPriceAppendRMB and
        // the coupon value is shown as a negative discount. Sellers never see the coupon line.
        if (order.coupon != null && isBuyer) {
            productsSum.setText(PriceUtils.formatPriceAppendRMB(order.getProductSum()));
            discountSum.setText("-" + PriceUtils.formatPriceAppendRMB(order.coupon.denomination));
        } else {
            discountSumLabel.setVisibility(View.GONE);
            discountSum.setVisibility(View.GONE);
        }

        // Only a negative difference counts as a seller discount, and it is shown as its absolute
        // value. In the 150-versus-130 example the line reads "-" and then 20.
        if (sellerDiscountPrice < 0) {
            sellerDiscountLabel.setVisibility(View.VISIBLE);
            sellerDiscount.setVisibility(View.VISIBLE);
            sellerDiscount.setText("-" + PriceUtils.formatPriceAppendRMB(Math.abs(sellerDiscountPrice)));
        } else {
            sellerDiscountLabel.setVisibility(View.GONE);
            sellerDiscount.setVisibility(View.GONE);
        }

        // Builds the full address by joining province, city, district and street in that order,
        // skipping any region that is null. The check-service icon marks addresses that carry the
        // check-service flag.
        if (order.address != null) {
            addressName.setText(getString(R.string.order_detail_address_receipt_name) + order.address.getName());
            if (order.address.isCsAddressFlag()) {
                addressName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_service_icon, 0, 0, 0);
            } else {
                addressName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            addressPhone.setText(order.address.phoneNumber);
            StringBuffer sb = new StringBuffer();
            sb.append(getString(R.string.receive_address_colon));
            if (order.address.province != null) {
                sb.append(order.address.province.getName());
            }
            if (order.address.city != null) {
                sb.append(order.address.city.getName());
            }
            if (order.address.district != null) {
                sb.append(order.address.district.getName());
            }
            sb.append(order.address.address);
            addressLocation.setText(sb.toString());
            addressLocation.setTextIsSelectable(true);
        }
        if (order.message != null) {
            orderWords.setText(order.message.content);
        }

        orderNumber.setText(order.getId());

        // The four steps always start in this order; OrderStateTime leaves the time null for any
        // step whose timestamp is null.
        ArrayList<OrderStateTime> orderStateTimes = new ArrayList<OrderStateTime>();
        orderStateTimes.add(new OrderStateTime(getString(R.string.action_create_order), order.createAt));
        orderStateTimes.add(new OrderStateTime(getString(R.string.action_pay), order.paidAt));
        orderStateTimes.add(new OrderStateTime(getString(R.string.action_send_goods), order.sentAt));
        orderStateTimes.add(new OrderStateTime(getString(R.string.action_receive_goods), order.receivedAt));

        // A cancelled order drops the steps it never reached and adds a cancel step. The loop runs
        // backwards so that removing an entry doesn't shift ones not yet checked. For example, an
        // order created and paid but then cancelled becomes create, pay, cancel: 3 entries, which
        // triggers the fixed-width layout.
        if (order.state == Order.OrderState.ORDER_CANCELED) {
            for (int i = orderStateTimes.size() - 1; i >= 0; i--) {
                if (orderStateTimes.get(i).time == null) {
                    orderStateTimes.remove(i);
                }
            }
            orderStateTimes.add(new OrderStateTime(getString(R.string.action_cancel), order.cancelledAt));
        }

        showOrderStateTimes(orderStateTimes);

        if (android.text.TextUtils.isEmpty(order.countdownInfo)) {
            countdownTimeView.setVisibility(View.GONE);
        }
        // Runs after the header and totals, since the button setup can reuse cancelButton, whose
        // visibility was set above for buyers.
        updateBottomButtons();

        // The check-service panel gets the whole order and is shown only for orders that support
        // the service.
        if (order.isSupportCheckService()) {
            checkServiceView.setData(order);
            checkServiceView.setVisibility(View.VISIBLE);
        } else {
            checkServiceView.setVisibility(View.GONE);
        }

        //是否是拼团订单
        if (order.shoppingCartItems != null && !order.shoppingCartItems.isEmpty() && !android.text.TextUtils.isEmpty(order.shoppingCartItems.get(0).getGrouponId())) {
            // The group-buy panel is shown when the first item has a non-empty groupon id.
            grouponLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the list and adds one row per item through ProductItemViewHolder. Each row before the
     * last gets a 3dp bottom margin, set just before the next row is added. This relies on each
     * holder adding exactly one child to productList, because the margin is set on child index-1.
     */
    @SuppressLint("InflateParams")
    private double renderProductList() {
        if (productList.getChildCount() > 0) {
            productList.removeAllViews();
        }
        double productsSum = 0;
        int index = 0;
        for (final ShoppingCartItem item : order.shoppingCartItems) {
            if (index != 0 && index < order.shoppingCartItems.size()) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) productList
                        .getChildAt(index - 1).getLayoutParams();
                params.bottomMargin = DeviceInfoUtils.dip2px(getBaseContext(), 3);
            }
            index++;

            new ProductItemViewHolder(this, productList).setData(item, order);

            // Adds up the product list price, not the item's trade sum, so the result can differ
            // from the order's product sum.
            productsSum += item.getProduct().getPrice();
        }
        return productsSum;
    }

    private void updateBottomButtons() {
        // Shown first, then hidden by the states and roles that have no bottom action.
        bottomButtonsLayout.setVisibility(View.VISIBLE);

        if (isBuyer) {
            switch (order.state) {
                case READY_TO_PAY:
                    setRightButton(getString(R.string.to_pay), payListener);
                    break;
                // For a buyer waiting for shipment, the bar is hidden in every case except a
                // failed group-buy, which breaks early to keep a visible delete button. An open
                // group-buy turns cancelButton into "invite friends"; other group-buy states hide
                // it.
                case READY_TO_SEND_GOODS:
                    if (order.shoppingCartItems != null && !order.shoppingCartItems.isEmpty() && order.shoppingCartItems.get(0).getGrouponId() != null) {
                        if (order.shoppingCartItems.get(0).getGrouponStatus() == Groupon.GrouponStatus.OPENNING) {
                            cancelButton.setVisibility(View.VISIBLE);
                            cancelButton.setText(getString(R.string.groupon_invite_friend));
                            cancelButton.setOnClickListener(inviteFriendListener);
                        } else if(order.shoppingCartItems.get(0).getGrouponStatus() == Groupon.GrouponStatus.FAILURE){
                            setLeftButton(getString(R.string.delete_order), deleteListener);
                            break;
                        }else {
                            cancelButton.setVisibility(View.GONE);

                        }
                    }
                    bottomButtonsLayout.setVisibility(View.GONE);

                    break;
                // While a check-service inspection is past the three listed receive states,
                // CheckServiceUtil fills both buttons. Otherwise prolongReceiveGoods 0 offers
                // confirm-receipt plus an extend button, and 1 offers confirm-receipt alone.
                // Confirm-receipt is disabled while getConfirmReceiveGoodsFlag is false.
                case WAITING_TO_RECEIVE_GOODS:
                    if (order.isSupportCheckService() &&
                            (order.getCheckService() != null) &&
                            (order.getCheckService().getState() != CheckService.CheckServiceState.WAITING_BUYER_RECEIVE_GOODS
                                    && order.getCheckService().getState() != CheckService.CheckServiceState.WAITING_SELLER_RECEIVE_GOODS
                                    && order.getCheckService().getState() != CheckService.CheckServiceState.SELLER_RECEIVED_GOODS)) {
                        CheckServiceUtil.getCheckServiceStatusOnDetail(isBuyer, new TextView[]{leftButton, rightButton}, order);
                    } else {
                        if (order.prolongReceiveGoods == 0) {
                            if (order.getConfirmReceiveGoodsFlag()) {
                                setRightButton(getString(R.string.confirm_receive_goods), confirmReceiveListener);
                            } else {
                                setRightButton(getString(R.string.confirm_receive_goods), null);
                            }
                            cancelButton.setVisibility(View.VISIBLE);
                            cancelButton.setText(getString(R.string.action_prolong_receive_goods));
                            cancelButton.setOnClickListener(prolongReceiveListener);
                        } else if (order.prolongReceiveGoods == 1) {
                            if (order.getConfirmReceiveGoodsFlag()) {
                                setRightButton(getString(R.string.confirm_receive_goods), confirmReceiveListener);
                            } else {
                                setRightButton(getString(R.string.confirm_receive_goods), null);
                            }
                        }
                    }

                    break;
                // rateState 1 asks for a rating, 3 for a reply, and anything else offers deletion.
                // In all three cases cancelButton becomes "buy again".
                case ORDER_COMPLETE:
                    if (order.rateState == 1) {
                        setRightButton(getString(R.string.rate_seller), rateListener);
                    } else if (order.rateState == 3) {
                        setRightButton(getString(R.string.reply_rate_seller), rateListener);
                    } else {
                        setLeftButton(getString(R.string.delete_order), deleteListener);
                    }
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setText(getString(R.string.buy_again));
                    cancelButton.setOnClickListener(buyAgainListener);
                    break;
                case ORDER_CANCELED:
                    setLeftButton(getString(R.string.delete_order), deleteListener);
                    break;
                case SCENE_TRADE_CONFIRMING:
                    // Both buttons use sceneTradeListener, which checks whether the clicked view
                    // is rightButton to tell accept from reject.
                    setButtons(getString(R.string.sence_trade_action_reject), sceneTradeListener, getString(R.string.sence_trade_action_accept), sceneTradeListener);
                    break;
                default:
                    break;
            }
        } else {
            switch (order.state) {
                case READY_TO_PAY:
                    bottomButtonsLayout.setVisibility(View.GONE);
                    break;
                case READY_TO_SEND_GOODS:
                    // The seller may ship when the order has no items, or when the first item's
                    // group-buy status is null or SUCCESS; an unfinished or failed group-buy hides
                    // the bar. Check-service orders change both the label and the listener to
                    // shipping to the inspection platform.
                    if (order.shoppingCartItems == null || order.shoppingCartItems.isEmpty() || (order.shoppingCartItems.get(0).getGrouponStatus() == null || order.shoppingCartItems.get(0).getGrouponStatus() == Groupon.GrouponStatus.SUCCESS)) {
                        String sendGoodsTxt = getString(order.isSupportCheckService() ?
                                R.string.cs_seller_read_to_send_goods : R.string.send_goods);
                        View.OnClickListener onClickListener = order.isSupportCheckService() ?
                                sendGoodsPlatformListener : sendGoodsListener;
                        // If the buyer has asked to cancel, the seller gets "agree to cancel" on
                        // the left next to the shipping button. Otherwise the shipping button
                        // stands alone.
                        if (order.cancelledByBuyer) {
                            setButtons(getString(R.string.agree_cancel_order), agreeCancelListener,
                                    sendGoodsTxt, onClickListener);
                        } else {
                            setRightButton(sendGoodsTxt, onClickListener);
                        }
                    } else {
                        bottomButtonsLayout.setVisibility(View.GONE);
                    }

                    break;
                case WAITING_TO_RECEIVE_GOODS:
                    // CheckServiceUtil fills the buttons only outside the six listed inspection
                    // states; otherwise the bar is hidden. The courier check below runs either
                    // way.
                    if (order.isSupportCheckService() &&
                            (order.getCheckService() != null) &&
                            (order.getCheckService().getState() != CheckService.CheckServiceState.WAITING_BUYER_RECEIVE_GOODS)
                            && (order.getCheckService().getState() != CheckService.CheckServiceState.BUYER_REFUNDING)
                            && (order.getCheckService().getState() != CheckService.CheckServiceState.WAITING_PLATFORM_TO_SELLER)
                            && (order.getCheckService().getState() != CheckService.CheckServiceState.WAITING_SELLER_RECEIVE_GOODS)
                            && (order.getCheckService().getState() != CheckService.CheckServiceState.SELLER_RECEIVED_GOODS)
                            && (order.getCheckService().getState() != CheckService.CheckServiceState.BUYER_REFUND_TIMEOUT)) {
                        CheckServiceUtil.getCheckServiceStatusOnDetail(isBuyer, new TextView[]{leftButton, rightButton}, order);
                    } else {
                        bottomButtonsLayout.setVisibility(View.GONE);
                    }
                    // 修改承运人条件
                    if (order.canModifyCourier) {
                        cancelButton.setVisibility(View.VISIBLE);
                        cancelButton.setText(getString(R.string.modify_carrier_id));
                        cancelButton.setOnClickListener(modifyCarrierListener);
                    }
                    break;
                case ORDER_COMPLETE:
                    String moneyGoingString = "查看钱款去向";
                    // Passes this as the listener, so the click goes through onClick, where
                    // rightButton maps to moneyGoing.
                    setRightButton(moneyGoingString, this);
                    break;
                case ORDER_CANCELED:
                    bottomButtonsLayout.setVisibility(View.GONE);
                    break;
                case SCENE_TRADE_CONFIRMING:
                    setLeftButton(getString(R.string.common_show), sceneTradeWarningListener);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取订单详情
     */
    private void loadOrderDetail() {
        // Uses the id of the current order, which is the intent's order at first and the last
        // loaded one afterwards.
        showLoadingProgress();
        OrderApis.getOrderInfo(order.id,
                new ResponseCallbackImpl(OrderDetailResult.class) {

                    @Override
                    public void onSuccess(Object obj) {
                        handleOrderDetail((OrderDetailResult) obj);
                    }

                    // Any transport failure closes the screen. The network-error toast is shown
                    // only when erroType is nonzero, and uses the application context because the
                    // activity is already finishing.
                    @Override
                    public void onFailed(Throwable error, int erroType) {
                        hideLoadingProgress();
                        finish();
                        if (erroType != 0) {
                            YmToastUtils.showToast(getApplicationContext(),
                                    getString(R.string.network_error));
                        }
                    }

                    // The content is revealed in onFinish, so it is not left hidden whatever the
                    // outcome.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        contentLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return OrderDetailActivity.this;
                    }

                    // A successful result replaces the order, tells EventBus subscribers about the
                    // fresh copy and re-renders everything. A null or failed result closes the
                    // screen.
                    private void handleOrderDetail(OrderDetailResult result) {
                        hideLoadingProgress();
                        if (result != null && result.isSucceeded()) {
                            order = result.order;
                            EventBus.getDefault().post(new OrderEvent(order));
                            showOrderDetail();
                        } else {
                            finish();
                        }
                    }
                });
    }

    /**
     * Fetches the cancel reasons and shows their titles in a list dialog; the chosen title goes on
     * to cancelWithReason as the reason text. A null or empty list shows nothing, and a failed
     * request only hides the progress.
     */
    private void showCancelReasons() {
        showLoadingProgress();
        OrderApis.getCancelReasonList(new ResponseCallbackImpl(OrderCancelReasonResult.class) {
            @Override
            public void onSuccess(Object obj) {
                handleCancelReasons((OrderCancelReasonResult) obj);
            }

            @Override
            public void onFailed(Throwable error, int erroType) {
                hideLoadingProgress();
            }

            @Override
            public Object getContextOrFragment() {
                return OrderDetailActivity.this;
            }

            private void handleCancelReasons(OrderCancelReasonResult result) {
                hideLoadingProgress();
                if (result.getOrderCancelReasons() != null
                        && result.getOrderCancelReasons().size() > 0) {
                    int length = result.getOrderCancelReasons().size();
                    final String[] reasons = new String[length];
                    for (int i = 0; i < length; i++) {
                        reasons[i] = ((OrderCancelReason) result.getOrderCancelReasons().get(i)).title;
                    }
                    DialogUtils.showListDialog(OrderDetailActivity.this,
                            getString(R.string.cancel_order_dialog_title), reasons, null, null, -1,
                            new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position,
                                                        long id) {
                                    cancelWithReason(reasons[position]);
                                }

                            });
                }
            }
        });
    }

    /**
     * Returns false when there is no coupon or no coupon type, so cancelWithReason can call it for
     * any order.
     */
    private boolean hasAboveGetOffCoupon() {
        Coupon coupon = order.getCoupon();
        return coupon != null && coupon.getCouponType() != null
                && coupon.getCouponType() == Coupon.CouponType.ABOVE_GET_OFF_COUPON;
    }

    /**
     * 跳转到物流详情页面
     */
    private void openLogisticDetail() {
        // Passes the whole order and the fixed origin tag "orderDetail" to the logistics screen.
        LogisticDetailActivity.startActivity(this, order, "orderDetail");
    }

    private void openPrivateTalk() {
        UiNavigation.startPrivateTalking(this, order);
    }

    /**
     * Puts the order in as a Serializable extra, which onCreate reads back with
     * getSerializableExtra, and adds the role hint under "buy_order".
     */
    public static void startActivity(Context context, Order order, boolean isBuyOrder) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("buy_order", isBuyOrder);
        context.startActivity(intent);
    }

    /**
     * Same extras as startActivity; the caller's onActivityResult gets the "orderStateChange"
     * boolean that finish puts in.
     */
    public static void startActivityForResult(Activity activity, Order order, boolean isBuyOrder, int request) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("buy_order", isBuyOrder);
        activity.startActivityForResult(intent, request);
    }


    @Override
    public void finish() {
        // 回传订单状态是否有变化
        getIntent().putExtra("orderStateChange", orderStateChanged);
        setResult(RESULT_OK, getIntent());
        super.finish();
    }


    /**
     * MY_ACCOUNT opens the account screen. SETTLE_ORDER opens the settlement detail, which
     * receives only the order id string under "order". Any other direct type does nothing.
     */
    public void moneyGoing() {
        YmAnalysisUtils.customEventWithLable(this, "74", "查看钱款去向");
        if (order.getDirectType() == Order.OrderDirectType.MY_ACCOUNT) {
            MyAccountActivity.startActivity(this);
        } else if (order.directType == Order.OrderDirectType.SETTLE_ORDER) {
            Intent settleIntent = new Intent(this, SettlementDetailActivity.class);
            settleIntent.putExtra("order", order.id);
            startActivity(settleIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from a child screen sets the shared flag. Request code 10015 returns
        // before the superclass sees the result; all others are passed on.
        if (resultCode == RESULT_OK) {
        	isResult = true;
            if (requestCode == 10015) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Only views registered with this listener land here, and the comparison order decides the
     * handler. rightButton reaches moneyGoing only when updateBottomButtons gave it this listener.
     */
    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            showCancelReasons();
        } else if (v == logisticLayout) {
            openLogisticDetail();
        } else if (v == messageButton) {
            openPrivateTalk();
        } else if (v == rightButton) {
            moneyGoing();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before Injector.inject, because injection looks up the @From
        // ids in the inflated layout.
        setContentView(R.layout.activity_order_detail);
        Injector.inject(this);
        // No request is made here; the first load happens in onResume, which always follows
        // onCreate.
        order = (Order) getIntent().getSerializableExtra("order");
        isBuyer = getIntent().getBooleanExtra("buy_order", true);
        setupTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made on screens launched from here, such as
        // payment, rating or shipping.
        loadOrderDetail();
    }

    /**
     * Starts an async reload and at once marks the order as changed for finish and for the shared
     * isResult flag. The flags are set even if the reload later fails.
     */
    public void refreshData() {

        loadOrderDetail();

        orderStateChanged = true;
        //代表数据有更新
        isResult = true;
    }

    /**
     * Holds one progress step: its label and an already formatted time, or null when the step has
     * no timestamp. showOrderStateTimes treats null as not reached, and the cancelled-order
     * pruning removes it.
     */
    private class OrderStateTime {
        String label;
        String time;

        OrderStateTime(String label, Long time) {
            super();
            this.label = label;
            if (time != null) {
                // The pattern puts the date and the time on separate lines. The fixed GMT+08 zone
                // makes the result the same on any device: 0 ms formats as "1970-01-01\n08:00".
                SimpleDateFormat sf = new SimpleDateFormat();
                sf.applyPattern("yyyy-MM-dd\nHH:mm");
                sf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                this.time = sf.format(new Date(time));
            }
        }
    }

    /**
     * Opens the refund form for one item of the current order. The most that can be refunded is
     * the item's trade sum minus its coupon value, never below zero: 100 minus 30 gives 70, and
     * 100 minus 120 gives 0.0. hasCoupon is true only for a positive coupon value, and isResult is
     * set once the screen is launched.
     */
    public void startRefundActivity(ShoppingCartItem shoppingCartItem, int type, boolean canModifyType) {
        Intent intent = new Intent(this, RefundApplyActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("product", shoppingCartItem);

        double priceMax = shoppingCartItem.getTradeSum()
                - shoppingCartItem.getCouponValue();
        intent.putExtra("priceMax", priceMax <= 0.0 ? 0.0 : priceMax);
        intent.putExtra("hasCoupon", shoppingCartItem.getCouponValue() > 0.0 ? true : false);
        intent.putExtra("type", type);
        intent.putExtra("canModifyType", canModifyType);
        startActivity(intent);
        isResult = true;
    }

}
