/*
 * Backs a ListView of orders: each row shows the counterpart's name and avatar, the order's
 * products, freight and sum, and up to four action buttons picked from the order's state and from
 * sellerMode. Callers fill the list returned by getData; getView recycles rows through ViewHolder,
 * whose bind fills the header and products and whose bindButtons chooses the buttons. When
 * setPayBottomView has been called, every row also shows a checkbox, and refreshPayment rebuilds
 * the shared payment from the selected orders for the footer's merged-pay button. The delete,
 * prolong, confirm-receive and accept-cancel actions call OrderApis, change the Order in place and
 * redraw the list. Prolong, confirm-receive and accept-cancel then call
 * mRequestListener.setRequest, so setRequestListener must run first, and context must be a
 * BaseActivity for the loading and toast calls.
 */
package com.bravero.ymctoc.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.OrderApis;
import com.bravero.ymctoc.liequnet.api.PrivateMessageApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.IdResult;
import com.bravero.ymctoc.net.model.CTOCMessage;
import com.bravero.ymctoc.net.model.CheckService;
import com.bravero.ymctoc.net.model.Groupon;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.Payment;
import com.bravero.ymctoc.net.model.ShoppingCartItem;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.activity.ExpressCompanyListActivity;
import com.bravero.ymctoc.ui.activity.LogisticDetailActivity;
import com.bravero.ymctoc.ui.activity.OrderDetailActivity;
import com.bravero.ymctoc.ui.activity.OrderModifyPriceActivity;
import com.bravero.ymctoc.ui.activity.PrivateMsgTalkingActivity;
import com.bravero.ymctoc.ui.activity.RateSellerActivity;
import com.bravero.ymctoc.ui.activity.RateSellerSecondActivity;
import com.bravero.ymctoc.ui.activity.ShareActivity;
import com.bravero.ymctoc.ui.activity.UserProfileActivity;
import com.bravero.ymctoc.ui.activity.WriteLogisticActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.util.CheckServiceUtil;
import com.bravero.ymctoc.ui.util.OrderCouponHelper;
import com.bravero.ymctoc.ui.widget.ProductItemViewHolder;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.RichTextUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.WebImageView;
import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
    /**
     * The list getView draws from; getData hands out this same instance, and the delete and
     * notifyDataSetChanged(Order) paths remove from it directly.
     */
    private ArrayList<Order> orders = new ArrayList<Order>();
    /**
     * Set only by setPayBottomView; while it is false, bind leaves each row's checkbox listener
     * and visibility untouched.
     */
    private boolean payBottomVisible;
    /**
     * Rebuilt from scratch on every refreshPayment call, and null until the first one;
     * payClickListener reads it to decide between paying and showing a prompt.
     */
    Payment payment;
    private CheckBox allCheckBox;
    private TextView paySumText;
    /**
     * Footer select-all: copies the box's state into every order's isSelected, recomputes the
     * payment, and redraws so each row's checkbox picks up the new selection when bind runs.
     */
    private CompoundButton.OnCheckedChangeListener allCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            for (Order order : orders) {
                order.isSelected = isChecked;
            }
            refreshPayment();
            notifyDataSetChanged();
        }
    };
    private View bottomView;
    private Context context;
    private boolean sellerMode = false;

    /**
     * sellerMode picks which party bind shows and which button set bindButtons builds; context is
     * also cast to Activity or BaseActivity by several actions.
     */
    public OrderListAdapter(Context context, boolean sellerMode) {
        this.context = context;
        this.sellerMode = sellerMode;
    }

    public CompoundButton.OnCheckedChangeListener getAllCheckListener() {
        return allCheckListener;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    public ArrayList<Order> getData() {
        return orders;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Merged pay works only on what refreshPayment last collected; if nothing has been selected
     * yet, or the selection is empty, a prompt toast shows instead of payment.
     */
    private View.OnClickListener payClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (payment != null && payment.orders != null && !payment.orders.isEmpty()) {
                YmAnalysisUtils.customEventWithLable(v.getContext(), "303","合并支付");
                OrderCouponHelper.processClickPay(context, payment);
            } else {
                YmToastUtils.showToast(context, R.string.order_merge_pay_prompt);
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, null);
            holder = new ViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the first row shows the top divider line.
        if (position == 0) {
            holder.lineHead.setVisibility(View.VISIBLE);
        } else {
            holder.lineHead.setVisibility(View.GONE);
        }
        holder.bind(orders.get(position));

        return convertView;
    }

    /**
     * Merges a single changed order back into the cached list by id. A deleted order is removed;
     * otherwise only each cart item's refundState is copied, index by index. For example, a cached
     * order with 2 items takes refundState from changeOrder items 0 and 1. changeOrder must have
     * at least as many items as the cached order, and the cached id must be non-null. An empty
     * list skips the redraw.
     */
    public void notifyDataSetChanged(Order changeOrder) {
        if (orders != null && !orders.isEmpty()) {
            for (Order cacheOrder : orders) {
                if (!cacheOrder.id.equals(changeOrder.id)) {
                    continue;
                }

                if (changeOrder.state == Order.OrderState.ORDER_DELETED) {
                    // Removing inside the for-each is followed at once by the break below, so the
                    // iterator is never advanced after the change.
                    orders.remove(cacheOrder);
                } else {
                    int shoppingCartCount = cacheOrder.shoppingCartItems != null ? cacheOrder.shoppingCartItems.size() : 0;
                    for (int i = 0; i < shoppingCartCount; i++) {
                        ShoppingCartItem item = cacheOrder.shoppingCartItems.get(i);
                        item.refundState = changeOrder.shoppingCartItems.get(i).refundState;
                    }
                }
                break;
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Shows button as a black-styled delete action. After a confirmation dialog it calls
     * OrderApis.deleteOrder, and on success drops the order from the list and redraws.
     */
    public void setDeleteOrder(TextView button, final Order order) {
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.delete_order);
        button.setTextAppearance(button.getContext(),R.style.OrderListBtnBlack);
        button.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                DialogUtils.showDialog(context,
                        0,
                        R.string.delete_order_dialog_confirm,
                        R.string.cancel,
                        null,
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OrderApis.deleteOrder(order.getId(), new ResponseCallbackImpl(BaseResponse.class) {
                                    public void handleResponse(BaseResponse response) {
                                        if (response.isSucceeded()) {
                                            YmToastUtils.showToast(context,"删除成功");
                                            // order is the object captured when the row was bound,
                                            // so the list removes that same instance even if the
                                            // row has since been recycled.
                                            orders.remove(order);
                                            notifyDataSetChanged();
                                        } else {
                                            // A server-side refusal goes through the same toast
                                            // path as a network failure, carrying the server
                                            // message.
                                            onFailed(new Throwable(response.getServerMsg()), 0);
                                        }
                                    }

                                    @Override
                                    public void onFailed(Throwable e, int responseCode) {
                                        // Shows the error message when one exists and otherwise a
                                        // generic failure text.
                                        YmToastUtils.showToast(context, null != e && !com.bravero.ymsdk.net.utils.TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "删除失败");
                                    }

                                    @Override
                                    public Object getContextOrFragment() {
                                        return null;
                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        handleResponse((BaseResponse) o);
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * Must be called before any selection work, because refreshPayment writes to allCheckBox and
     * paySumText without null checks. It also turns on the per-row checkboxes through
     * payBottomVisible.
     */
    public void setPayBottomView(View bottomView) {
        this.bottomView = bottomView;
        allCheckBox = (CheckBox) bottomView.findViewById(R.id.checkbox);
        paySumText = (TextView) bottomView.findViewById(R.id.pay_sum_text);

        allCheckBox.setOnCheckedChangeListener(allCheckListener);
        View payBtn = this.bottomView.findViewById(R.id.pay_btn);
        payBtn.setOnClickListener(payClickListener);
        payBottomVisible = true;
    }

    /**
     * Sums getPaySum over the selected orders and records whether every order is selected. For
     * example, with pay sums 10, 20 and 5 and the first two selected, sum is 30, payment holds two
     * orders, and the all-check box is cleared. An empty list leaves sum 0 and the all-check box
     * ticked, because isAllCheck starts true.
     */
    private void refreshPayment() {
        payment = new Payment();
        payment.orders = new ArrayList<>();
        double sumPrice = 0;
        boolean isAllCheck = true;
        for (Order newOrder : orders) {
            if (newOrder.isSelected) {
                sumPrice += newOrder.getPaySum();
                payment.orders.add(newOrder);
            }
            isAllCheck = newOrder.isSelected && isAllCheck;
        }
        payment.sum = sumPrice;
        // The select-all listener is detached while the box is updated; otherwise setChecked would
        // fire allCheckListener and overwrite every order's selection with the box's value.
        allCheckBox.setOnCheckedChangeListener(null);
        allCheckBox.setChecked(isAllCheck);
        allCheckBox.setOnCheckedChangeListener(allCheckListener);
        RichTextUtils.setSumTextSpannable(paySumText, sumPrice);
    }

    private class ViewHolder {
        @From(R.id.order_seller_name) TextView sellerName;
        @From(R.id.talk_with_seller) View talkButton;
        @From(R.id.order_seller_avater) WebImageView sellerAvatar;
        @From(R.id.order_list_line_head) View lineHead;
        @From(R.id.order_time) TextView timeText;
        @From(R.id.order_product_list) LinearLayout productList;
        @From(R.id.tv_freight) TextView freightText;
        @From(R.id.order_sum) TextView sumText;
        @From(R.id.order_btn0) Button btn0;
        @From(R.id.order_btn1) Button btn1;
        @From(R.id.order_btn2) Button btn2;
        @From(R.id.order_btn3) Button btn3;
        @From(R.id.checkbox) CheckBox checkBox;
        @From(R.id.order_operation_layout) LinearLayout operationLayout;
        /**
         * Replaced on every bind; every listener below except checkAddressClick reads it when
         * clicked.
         */
        private Order order;

        private View.OnClickListener detailClickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Needs context to be an Activity; the result arrives under request code 10024,
                // the same code the express picker uses.
                OrderDetailActivity.startActivityForResult((Activity) context, order, sellerMode, 10024);
            }
        };

        private View.OnClickListener expressClickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                YmAnalysisUtils.customEventWithLable(context, "37","订单列表叫快递");
                ExpressCompanyListActivity.startActivityForResult((Activity) context, 10024);
            }
        };

        private View.OnClickListener shareClickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Shares the order's share info from the order-list page, used for the group-buy
                // invite button.
                ShareActivity.startActivity(context, order.getShareInfo(), 0, ShareActivity.FromPageOfShare.FROM_ORDER_LIST);
            }
        };

        private View.OnClickListener payClick = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                YmAnalysisUtils.customEventWithLable(context, "16","支付按钮");
                // Pays for this single order, unlike the footer's merged pay.
                OrderCouponHelper.processClickPay(context, order);
            }
        };

        private View.OnClickListener modifyPriceClick = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                YmAnalysisUtils.customEventWithLable(context, "38","订单改价");
                // Opens the price editor for a result under request code 10015.
                OrderModifyPriceActivity.startActivityForResult((Activity) context, order, 10015);
            }
        };

        private View.OnClickListener sendGoodsClick = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Sends goods through a dialog; used when the order has no check service.
                DialogUtils.showSendGoodsDialog(context, order);
            }
        };

        private View.OnClickListener sendGoodsPlatformClick = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                YmAnalysisUtils.customEventWithLable(context, "100","发货至验机平台");
                // Used when the order supports the check service, in place of sendGoodsClick.
                WriteLogisticActivity.startActivity(context, order, 0);
            }
        };

        private View.OnClickListener logisticClick = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                LogisticDetailActivity.startActivity(context, order, "orderDetail");
            }
        };
        private View.OnClickListener confirmReceiveClick = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // bindButtons shows this button even when the flag is false, only greyed out, so
                // the flag is checked again here and a refund-related toast shows instead of the
                // dialog.
                if (order.getConfirmReceiveGoodsFlag()) {
                    showConfirmReceiveDialog(order);
                } else {
                    YmToastUtils.showToast(context, R.string.confirm_receive_good_have_refund_content_prompt);
                }
            }
        };

        private View.OnClickListener prolongClick = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(final View view) {
                // Prolonging is offered only when prolongReceive is set; otherwise a toast tells
                // the user it can be requested only in the final 3 days.
                if (order.prolongReceive) {
                    DialogUtils.showDialog(context, R.string.prolong_receive_good_title, R.string.prolong_receive_good_content, R.string.cancel, null, R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            YmAnalysisUtils.customEventWithLable(context, "47","延长收货按钮");
                            prolongReceiveGoods(order, view);
                        }
                    });
                } else {
                    YmToastUtils.showToast(context, "距离结束前3天才可以申请");
                }
            }
        };

        private View.OnClickListener acceptCancelClick = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Accepting a buyer's cancellation needs a confirmation before acceptCancelOrder
                // runs.
                DialogUtils.showDialog(context, R.string.confirm_accept_cancel_title, R.string.confirm_accept_cancel_content, R.string.cancel, null, R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptCancelOrder(order);
                    }
                });

            }
        };
        private View.OnClickListener checkAddressClick = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Reads the order from the button's tag, set when bindButtons wires this listener,
                // instead of the holder's order field.
                final Order clickedOrder = (Order) view.getTag();
                // Builds the message from the address name, phone number, and the
                // province-city-district string followed by the street address.
                final String content = view.getContext().getResources().getString(R.string.order_address_confirm, clickedOrder.getAddress().getName(), clickedOrder.getAddress().getPhoneNumber(), clickedOrder.getAddress().getProvinceCityDistrict() + clickedOrder.getAddress().address);
                sendChatMsg(content, clickedOrder, view);
            }
        };

        /**
         * Sends content as a private message from the order's seller to its buyer, tied to the
         * order id. On success it offers a dialog that opens the conversation with the same text.
         * onFailed is empty, so a failed send shows nothing.
         */
        private void sendChatMsg(final String content, final Order order, final View view) {
            CTOCMessage readMessage = new CTOCMessage();
            readMessage.content = content;
            readMessage.receiver = order.getBuyer();
            readMessage.sender = order.getSeller();
            PrivateMessageApis.sendMessage(readMessage, order.getId(), null, null, null, null, new ResponseCallbackImpl(IdResult.class) {
                public void handleResult(IdResult result) {
                    DialogUtils.showDialog(context, 0, R.string.order_check_address_prompt, R.string.cancel, null, R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrivateMsgTalkingActivity.startActivity(view.getContext(), order, content);
                        }
                    });
                }

                @Override
                public void onFailed(Throwable e, int responseCode) {
                }

                @Override
                public Object getContextOrFragment() {
                    return null;
                }

                @Override
                public void onSuccess(Object o) {
                    handleResult((IdResult) o);
                }
            });
        }

        private View.OnClickListener rateClick = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // rateState 1 opens the first rating screen and 3 the second one; any other value
                // makes the click do nothing.
                if (order.rateState == 1) {
                    RateSellerActivity.startActivity(context, order);
                } else if (order.rateState == 3) {
                    RateSellerSecondActivity.startActivity(context, order);
                }
            }
        };

        /**
         * Turns button into a black-bordered "view order" action that opens the order detail.
         */
        private void setDetailButton(TextView button) {
            button.setText(R.string.order_list_show);
            button.setVisibility(View.VISIBLE);
            button.setTextAppearance(button.getContext(),R.style.OrderListBtnBlack);
            button.setBackgroundResource(R.drawable.btn_ba_border_selector);
            button.setOnClickListener(detailClickListener);
        }

        /**
         * Expects exactly btn0 to btn3 in that order, since slots are addressed by index. Every
         * slot is hidden first, because recycled rows keep the previous order's buttons. States
         * with no case below leave all four hidden while the operation bar stays visible.
         */
        private void bindButtons(TextView... buttons) {
            for (TextView tButton : buttons) {
                tButton.setVisibility(View.GONE);
            }
            operationLayout.setVisibility(View.VISIBLE);
            if (sellerMode) {
                switch (order.state) {
                    case READY_TO_PAY:
                        buttons[2].setVisibility(View.VISIBLE);
                        buttons[2].setText(R.string.pay);
                        buttons[2].setTextAppearance(buttons[2].getContext(),R.style.OrderListBtnRed);
                        buttons[2].setOnClickListener(payClick);
                        break;
                    case READY_TO_SEND_GOODS:
                        // A first cart item that belongs to a group buy still open replaces
                        // everything with an invite-friends share button; otherwise only the
                        // detail button shows.
                        if (order.shoppingCartItems != null && !order.shoppingCartItems.isEmpty() &&
                                order.shoppingCartItems.get(0).getGrouponId() != null &&
                                order.shoppingCartItems.get(0).getGrouponStatus() == Groupon.GrouponStatus.OPENNING) {
                            buttons[2].setVisibility(View.VISIBLE);
                            buttons[2].setText(R.string.groupon_invite_friend);
                            buttons[2].setTextAppearance(buttons[2].getContext(),R.style.OrderListBtnRed);
                            buttons[2].setTextColor(Color.RED);
                            buttons[2].setOnClickListener(shareClickListener);
                        } else {
                            setDetailButton(buttons[3]);
                        }
                        break;
                    case WAITING_TO_RECEIVE_GOODS:
                        if (order.receiveGoodsType == 1) {
                            buttons[1].setVisibility(View.VISIBLE);
                            buttons[1].setText(R.string.view_logistic);
                            buttons[1].setTextAppearance(buttons[1].getContext(),R.style.OrderListBtnBlack);
                            buttons[1].setBackgroundResource(R.drawable.btn_ba_border_selector);
                            buttons[1].setOnClickListener(logisticClick);
                            // When the check service is active and its state is none of the three
                            // listed, CheckServiceUtil sets the buttons, and the break skips the
                            // confirm and prolong buttons below. In the listed states the row
                            // falls through to the normal receive flow.
                            if (order.isSupportCheckService() && order.getCheckService() != null && order.getCheckService().getState() != CheckService.CheckServiceState.WAITING_BUYER_RECEIVE_GOODS
                                    && order.getCheckService().getState() != CheckService.CheckServiceState.SELLER_RECEIVED_GOODS
                                    && order.getCheckService().getState() != CheckService.CheckServiceState.REFUND_TIMEOUT_WAITING_BUYER_RECEIVE_GOODS) {
                                CheckServiceUtil.setCheckServiceStatusOnList(sellerMode, buttons, order, logisticClick, detailClickListener);
                                break;
                            }
                        } else if (order.receiveGoodsType == 2) {
                        }
                        // Reached for receiveGoodsType 1 without an active check service and for
                        // every other receive type. Slot 2 becomes confirm-receive, and slot 3
                        // becomes prolong only while prolongReceiveGoods is still 0.
                        buttons[2].setVisibility(View.VISIBLE);
                        if (order.prolongReceiveGoods == 0) {
                            buttons[3].setVisibility(View.VISIBLE);
                            buttons[3].setText(R.string.action_prolong_receive_goods);
                            buttons[3].setTextAppearance(buttons[3].getContext(),R.style.OrderListBtnBlack);
                            buttons[3].setOnClickListener(prolongClick);
                        }

                        if (order.getConfirmReceiveGoodsFlag()) {
                            buttons[2].setText(R.string.confirm_receive_goods);
                            buttons[2].setTextAppearance(buttons[3].getContext(),R.style.OrderListBtnRed);
                            buttons[2].setOnClickListener(confirmReceiveClick);
                        } else {
                            buttons[2].setText(R.string.confirm_receive_goods);
                            buttons[2].setTextAppearance(buttons[3].getContext(),R.style.OrderListBtnRed);
                            buttons[2].setBackgroundResource(R.drawable.btn_ee_border);
                            buttons[2].setTextColor(context.getResources().getColor(R.color.c_99));
                            buttons[2].setOnClickListener(confirmReceiveClick);
                        }

                        break;
                    case ORDER_COMPLETE:
                        // Delete appears in slot 3 for every rateState; only 1 and 3 add the rate
                        // or reply button in slot 1.
                        if (order.rateState == 1 || order.rateState == 3) {
                            buttons[1].setVisibility(View.VISIBLE);
                            buttons[1].setText((order.rateState == 1) ? R.string.rate_seller : R.string.reply_rate_seller);
                            buttons[1].setTextAppearance(buttons[1].getContext(),R.style.OrderListBtnRed);
                            buttons[1].setBackgroundResource(R.drawable.btn_f12_border_selector);
                            buttons[1].setOnClickListener(rateClick);
                            setDeleteOrder(buttons[3], order);
                        } else if (order.rateState == 2) {
                            setDeleteOrder(buttons[3], order);
                        } else {
                            setDeleteOrder(buttons[3], order);
                        }
                        break;
                    case ORDER_CANCELED:
                        setDeleteOrder(buttons[3], order);
                        break;
                    case SCENE_TRADE_CONFIRMING:
                        setDetailButton(buttons[3]);
                        break;
                }
            } else {
                switch (order.state) {
                    case READY_TO_PAY:
                        buttons[2].setVisibility(View.VISIBLE);
                        buttons[2].setText(R.string.modify_order_price);
                        buttons[2].setTextAppearance(buttons[2].getContext(),R.style.OrderListBtnRed);
                        buttons[2].setOnClickListener(modifyPriceClick);
                        break;
                    case READY_TO_SEND_GOODS:
                        // An open group buy leaves only the detail button, so goods are not sent
                        // before the group completes.
                        if (order.shoppingCartItems != null && !order.shoppingCartItems.isEmpty() &&
                                !com.bravero.ymsdk.net.utils.TextUtils.isEmpty(order.shoppingCartItems.get(0).getGrouponId()) &&
                                order.shoppingCartItems.get(0).getGrouponStatus() == Groupon.GrouponStatus.OPENNING) {
                            setDetailButton(buttons[3]);
                        } else {
                            // A buyer's cancel request turns slot 1 into an agree button;
                            // otherwise slot 1 sends the buyer a check-address message, with the
                            // order stored as the button's tag for checkAddressClick.
                            if (order.cancelledByBuyer) {
                                buttons[1].setText(R.string.agree);
                                buttons[1].setVisibility(View.VISIBLE);
                                buttons[1].setTextAppearance(buttons[1].getContext(),R.style.OrderListBtnBlack);
                                buttons[1].setBackgroundResource(R.drawable.btn_ba_border_selector);
                                buttons[1].setOnClickListener(acceptCancelClick);
                            } else {
                                buttons[1].setText(R.string.order_check_address);
                                buttons[1].setVisibility(View.VISIBLE);
                                buttons[1].setTextAppearance(buttons[1].getContext(),R.style.OrderListBtnBlack);
                                buttons[1].setBackgroundResource(R.drawable.btn_ba_border_selector);
                                buttons[1].setOnClickListener(checkAddressClick);
                                buttons[1].setTag(order);
                            }
                            buttons[0].setVisibility(View.VISIBLE);
                            buttons[0].setOnClickListener(expressClickListener);
                            buttons[2].setVisibility(View.VISIBLE);
                            // The check service decides both the label and whether sending goes to
                            // the platform logistics form or to the send-goods dialog.
                            buttons[2].setText(order.isSupportCheckService() ? R.string.cs_seller_read_to_send_goods : R.string.send_goods);
                            buttons[2].setTextAppearance(buttons[2].getContext(),R.style.OrderListBtnRed);
                            buttons[2].setOnClickListener(order.isSupportCheckService() ? sendGoodsPlatformClick : sendGoodsClick);
                        }
                        break;
                    case WAITING_TO_RECEIVE_GOODS:
                        buttons[1].setVisibility(View.VISIBLE);
                        if (order.receiveGoodsType == 1) {
                            // Unlike the other mode, only two check-service states are excluded
                            // here before CheckServiceUtil takes over the buttons.
                            if (order.isSupportCheckService() && order.getCheckService() != null && order.getCheckService().getState() != CheckService.CheckServiceState.WAITING_BUYER_RECEIVE_GOODS
                                    && order.getCheckService().getState() != CheckService.CheckServiceState.SELLER_RECEIVED_GOODS) {
                                CheckServiceUtil.setCheckServiceStatusOnList(sellerMode, buttons, order, logisticClick, detailClickListener);
                            } else {
                                buttons[1].setText(R.string.view_logistic);
                                buttons[1].setTextAppearance(buttons[1].getContext(),R.style.OrderListBtnBlack);
                                buttons[1].setBackgroundResource(R.drawable.btn_ba_border_selector);
                                buttons[1].setOnClickListener(logisticClick);
                            }
                        } else if (order.receiveGoodsType == 2) {
                            setDetailButton(buttons[1]);
                        }
                        break;
                    case ORDER_COMPLETE:
                        if (order.rateState == 1 || order.rateState == 3) {
                        } else if (order.rateState == 2) {
                        } else {
                        }
                        // Every completed order gets only the detail button in this mode, whatever
                        // its rateState.
                        setDetailButton(buttons[3]);
                        break;
                    case ORDER_CANCELED:
                        setDetailButton(buttons[3]);
                        break;
                    case SCENE_TRADE_CONFIRMING:
                        setDetailButton(buttons[3]);
                        break;
                }
            }
        }

        /**
         * Must run once per inflated row before bind; a tap on the row itself opens the order
         * detail.
         */
        void initViews(View rootView) {
            Injector.inject(this, rootView);
            rootView.setOnClickListener(detailClickListener);
        }

        /**
         * Fills one row from data and must be called for every reuse. With sellerMode true it
         * shows the seller's name and avatar, otherwise the buyer's. A tap on the name or avatar
         * opens that same party's profile.
         */
        void bind(final Order data) {
            order = data;
            if (sellerMode) {
                sellerName.setText(data.seller.nickname);
                // The avatar is loaded as a circle with a default image, and only when the party
                // has one.
                if (data.seller.getAvatar() != null) {
                    sellerAvatar.setImageUrl(data.seller.getAvatar().getImageUrl(), R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
                }
            } else {
                sellerName.setText(data.buyer.nickname);
                if (data.buyer.getAvatar() != null) {
                    sellerAvatar.setImageUrl(data.buyer.getAvatar().getImageUrl(), R.drawable.default_avatar_200px, ImageProcesserFactory.ProcessType.CIRCLE);
                }
            }
            sellerName.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (sellerMode) {
                        UserProfileActivity.startActivity(context, data.seller.id);
                    } else {
                        UserProfileActivity.startActivity(context, data.buyer.id);
                    }
                }
            });


            talkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivateMsgTalkingActivity.startActivity(context, data);
                }
            });

            sellerAvatar.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (sellerMode) {
                        UserProfileActivity.startActivity(context, data.seller.id);
                    } else {
                        UserProfileActivity.startActivity(context, data.buyer.id);
                    }
                }
            });

            // set desc.
            timeText.setText(data.getStateDescription());

            int productCount = 0;
            // shoppingCartItems must be non-null here, unlike in notifyDataSetChanged(Order),
            // which guards against null.
            int shoppingCartCount = data.shoppingCartItems.size();
            for (ShoppingCartItem cartItem : data.shoppingCartItems) {
                productCount += cartItem.count;
            }

            // sellerMode true shows the pay sum, the same figure refreshPayment adds up; otherwise
            // it shows getSum.
            RichTextUtils.setSumTextSpannable(sumText, sellerMode ? data.getPaySum() : data.getSum());
            freightText.setText(context.getString(R.string.order_list_freight_price, PriceUtils.formatPrice(data.getFreight())));

            // Default texts are set before bindButtons, which overrides them for the slots it
            // uses.
            btn0.setText(R.string.call_express);
            btn1.setText(R.string.view_logistic);
            btn2.setText(R.string.pay);
            bindButtons(btn0, btn1, btn2, btn3);

            // Product rows are rebuilt on each bind. From the second item on, the child at i - 1
            // is the row added on the previous pass; it gets a 3 dp bottom margin, so gaps fall
            // between items and none after the last.
            productList.removeAllViews();
            for (int i = 0, len = shoppingCartCount; i < len; i++) {
                if (i != 0 && i < data.shoppingCartItems.size()) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) productList.getChildAt(i - 1).getLayoutParams();
                    layoutParams.bottomMargin = DeviceInfoUtils.dip2px(productList.getContext(), 3);
                }
                ShoppingCartItem cartItem = data.shoppingCartItems.get(i);
                new ProductItemViewHolder(context, productList).setData(cartItem, data);
            }
            if (payBottomVisible) {
                // The new listener is attached before setChecked, so a state change caused by
                // recycling updates this order, not the one the row showed before, and the footer
                // sum is recomputed.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        data.isSelected = isChecked;
                        refreshPayment();
                    }
                });
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(data.isSelected);
            }
        }

    }

    /**
     * Orders with a refund get an untitled warning dialog; others get the titled confirmation.
     * Both lead to receiveGoods.
     */
    private void showConfirmReceiveDialog(final Order order) {
        if (order.isHaveRefund()) {
            DialogUtils.showDialog(context, 0, R.string.confirm_receive_good_have_refund_content, R.string.cancel, null, R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    receiveGoods(order);
                }
            });
        } else {
            DialogUtils.showDialog(context, R.string.confirm_receive_good_title, R.string.confirm_receive_good_content, R.string.cancel, null, R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    receiveGoods(order);
                }
            });
        }

    }

    /**
     * On success the order stays in the receive state with prolongReceiveGoods set to 1, so the
     * prolong button disappears on the next bind. A null or unsuccessful response only hides the
     * progress, with no toast.
     */
    private void prolongReceiveGoods(final Order order, final View view) {
        ((BaseActivity) context).showLoadingProgress();
        OrderApis.buyProlongOrder(order.getId(), new ResponseCallbackImpl(BaseResponse.class) {
            public void handleResponse(BaseResponse response) {
                ((BaseActivity) context).hideLoadingProgress();
                if (response == null || !response.isSucceeded()) {
                    return;
                }
                order.state = Order.OrderState.WAITING_TO_RECEIVE_GOODS;
                order.prolongReceiveGoods = 1;
                ((BaseActivity) context).showToast(R.string.success_prolong_receive_goods);
                notifyDataSetChanged();
                // Asks the host to reload; this throws if setRequestListener was never called.
                mRequestListener.setRequest();
            }

            @Override
            public void onFailed(Throwable e, int responseCode) {
                ((BaseActivity) context).hideLoadingProgress();
                ((BaseActivity) context).showToast(R.string.operate_failed);
            }

            @Override
            public Object getContextOrFragment() {
                return context;
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((BaseResponse) o);
            }
        });
    }

    /**
     * Marks the order complete on success, redraws, then opens the seller-rating screen and asks
     * the host to reload. A null or unsuccessful response only hides the progress.
     */
    private void receiveGoods(final Order order) {
        ((BaseActivity) context).showLoadingProgress();
        OrderApis.confirmReceivedGoods(order.getId(), new ResponseCallbackImpl(BaseResponse.class) {
            public void handleResponse(BaseResponse response) {
                ((BaseActivity) context).hideLoadingProgress();
                if (response == null || !response.isSucceeded()) {
                    return;
                }
                order.state = Order.OrderState.ORDER_COMPLETE;
                notifyDataSetChanged();
                ((BaseActivity) context).showToast(R.string.operate_success);
                RateSellerActivity.startActivity(context, order);
                mRequestListener.setRequest();
            }

            @Override
            public void onFailed(Throwable e, int responseCode) {
                ((BaseActivity) context).hideLoadingProgress();
                ((BaseActivity) context).showToast(R.string.operate_failed);
            }

            @Override
            public Object getContextOrFragment() {
                return context;
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((BaseResponse) o);
            }
        });
    }

    /**
     * The host reload is requested before the success check, so it happens even when the server
     * refuses. The response is not null-checked here. Only a successful response marks the order
     * cancelled and shows the success toast.
     */
    private void acceptCancelOrder(final Order order) {
        ((BaseActivity) context).showLoadingProgress();
        OrderApis.acceptCancelOrder(order.getId(), new ResponseCallbackImpl(BaseResponse.class) {
            public void handleResponse(BaseResponse response) {
                ((BaseActivity) context).hideLoadingProgress();
                mRequestListener.setRequest();
                if (!response.isSucceeded()) {
                    return;
                }

                ((BaseActivity) context).showToast(R.string.operate_success);
                order.state = Order.OrderState.ORDER_CANCELED;
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(Throwable e, int responseCode) {
                ((BaseActivity) context).hideLoadingProgress();
                ((BaseActivity) context).showToast(R.string.operate_failed);
            }

            @Override
            public Object getContextOrFragment() {
                return context;
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((BaseResponse) o);
            }
        });
    }

    /**
     * Set through setRequestListener; the three order-action callbacks call it after a response.
     */
    public RequestListener mRequestListener;

    public void setRequestListener(RequestListener requestListener) {
        mRequestListener = requestListener;
    }

    /**
     * Implemented by the host to reload orders after an action changes one on the server.
     */
    public interface RequestListener {
        public void setRequest();
    }
}
