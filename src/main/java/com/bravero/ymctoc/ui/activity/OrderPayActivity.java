/*
 * Lets the user pick a payment channel for one or more orders, shows the pay sum plus any service
 * fee, submits the payment to the server and hands the returned data to the chosen channel.
 * onCreate reads the Payment extra, restores the last saved channel and builds the WeChat and
 * Alipay rows. PayInfoLoader then fetches pay info, which may add an installment row and start
 * loading the installment list. The confirm button checks the selection and calls submitPay, whose
 * result goes through handlePayResult to a channel launcher. Outcomes return through the Alipay
 * helper listener, local broadcasts or onActivityResult, and all of them reach afterPay, which on
 * success finishes and opens the success or groupon screen.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.OrderApis;
import com.bravero.ymctoc.liequnet.api.PayApis;
import com.bravero.ymctoc.net.http.response.InstallmentResult;
import com.bravero.ymctoc.net.http.response.OrderPayInfoResult;
import com.bravero.ymctoc.net.http.response.PayResult;
import com.bravero.ymctoc.net.http.response.PaymentResult;
import com.bravero.ymctoc.net.model.Installment;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.PayWeixinInfo;
import com.bravero.ymctoc.net.model.Payment;
import com.bravero.ymctoc.pay.PayAliAppHelper;
import com.bravero.ymctoc.pay.PayResultListener;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.InstallmentView;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.net.utils.TextUtils;
import com.bravero.ymsdk.utility.ConfigUtils;
import com.bravero.ymsdk.utility.YmAnalysisUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.YmDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started through the static startActivityForResult, which stores the Payment under
 * "order_payment_obj"; onCreate reads it back from the intent extras.
 */
public class OrderPayActivity extends BaseActivity {


    @From(R.id.titlebar)
    private YmTitleBar titleBar20;
    @From(R.id.linearlayout)
    private LinearLayout payTypeLayout;
    @From(R.id.fl_service_free)
    private FrameLayout serviceFeeContainer;
    @From(R.id.confirm_btn)
    private Button confirmButton;
    @From(R.id.order_confirm_sum)
    private TextView orderConfirmSumView;

    /**
     * Set only when the pay-info request succeeds. While it is null, loadInstallments and
     * loadInstallmentsIfNeeded return without doing anything.
     */
    private OrderPayInfoResult payInfo;
    /**
     * The last installment list the server returned; null or empty makes loadInstallmentsIfNeeded
     * fetch it again.
     */
    private ArrayList<Installment> installments;
    /**
     * True from the start of loadInstallments until its onFinish; loadInstallmentsIfNeeded checks
     * it so a second request is not started while one is in flight.
     */
    private boolean loadingInstallments;
    /**
     * Tips text from the installment response; when it is non-empty, confirming with za_app_pay
     * shows the agreement dialog before submitPay.
     */
    private String installmentPayTips;

    /**
     * Visible only while the installment channel is selected; its selected installment number, or
     * 0 when none is selected, is sent with payOrder.
     */
    @From(R.id.view_installment)
    private InstallmentView installmentView;

    /**
     * The amount shown as the total and used to request installments, for example a pay sum of
     * 100.00 plus a fee of 1.50 gives 101.50.
     */
    private double getPayTotal(OrderPayInfoResult payInfo) {
        return payInfo.getPaySum() + payInfo.getServiceFee();
    }

    /**
     * Holds the views of one inflated service-fee block. addServiceFeeView must run before
     * bindPayInfo, because bindPayInfo writes into the fields it sets; loadOrderPayInfo creates a
     * new instance for each load.
     */
    private class PayInfoLoader {
        TextView paySumView;
        TextView serviceFeeSumView;
        TextView totalView;
        TextView serviceFeeHelpView;
        View serviceFeeView;

        /**
         * Fills the fee block when the order carries a fee and hides it otherwise; in both cases
         * it then reveals the confirm button and the confirm sum.
         */
        private void bindPayInfo(final OrderPayInfoResult info) {
            if (info.isHasServiceFee()) {
                serviceFeeSumView.setText(PriceUtils.formatPrice(info.getServiceFee()));
                serviceFeeView.setVisibility(View.VISIBLE);
                paySumView.setText(PriceUtils.formatPrice(info.getPaySum()));

                // With a fee the total line shows pay sum plus fee, while paySumView shows the sum
                // without the fee.
                double total = getPayTotal(info);
                totalView.setText(PriceUtils.formatPrice(total) + "元");

                // The help text opens a dialog with the server's fee prompt and a single
                // acknowledge button.
                serviceFeeHelpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YmDialog.Builder builder = new YmDialog.Builder(OrderPayActivity.this);
                        builder.setContent(info.getServiceFeePrompt());
                        builder.setLeftBtn(R.string.common_i_know, null);
                        Dialog dialog = builder.createYmDialog();
                        // The content view is looked up after createYmDialog and before show, so
                        // the prompt can be left-aligned instead of using the dialog's own
                        // gravity.
                        TextView contentView = (TextView) dialog.findViewById(R.id.ymdialog_content);
                        contentView.setGravity(Gravity.LEFT);
                        dialog.show();
                    }
                });
                // The percent pattern multiplies the rate by 100 and keeps at most two decimals,
                // so a rate of 0.015 prints as "1.5%" and 0.2 prints as "20%".
                DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
                df.applyPattern("##.##%");
                serviceFeeHelpView.setText(getString(R.string.service_fee_text, df.format(info.getServiceFeeRate())));
            } else {
                // Without a fee the block goes from INVISIBLE to GONE, so it no longer takes up
                // space.
                serviceFeeView.setVisibility(View.GONE);
            }

            // The confirm sum stays hidden from onCreate until this point, so it only appears once
            // the pay info is known.
            confirmButton.setVisibility(View.VISIBLE);
            orderConfirmSumView.setText(getString(R.string.order_confirm_sum,
                    PriceUtils.formatPrice(getPayTotal(info))));
            orderConfirmSumView.setVisibility(View.VISIBLE);

        }

        /**
         * Each call inflates a new fee block and appends it to serviceFeeContainer before binding.
         */
        private void showPayInfo(final OrderPayInfoResult info) {
            addServiceFeeView(serviceFeeContainer);
            bindPayInfo(info);
        }

        /**
         * Adds the za_app_pay row after the WeChat and Alipay rows and loads the list at once, so
         * it is usually ready by the time the row is picked.
         */
        private void addInstallmentItem(OrderPayInfoResult info) {
            if(info.isSupportInstallment()) {
                addPayTypeItem(getString(R.string.pay_za_installment),
                        info.getInstallmentTip(), "za_app_pay");
               loadInstallments();
            }
        }

        /**
         * Inflates with a null root, so the block takes its layout params from parent.addView. It
         * starts INVISIBLE, keeping its space, until bindPayInfo shows it or hides it.
         */
        public void addServiceFeeView(ViewGroup parent) {
            serviceFeeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_pay_service_fee, null);
            parent.addView(serviceFeeView);
            paySumView = (TextView) serviceFeeView.findViewById(R.id.service_fee_order_sum);
            serviceFeeSumView = (TextView) serviceFeeView.findViewById(R.id.service_fee_sum);
            totalView = (TextView) serviceFeeView.findViewById(R.id.service_fee_totle);
            serviceFeeHelpView = (TextView) serviceFeeView.findViewById(R.id.service_fee_help);
            serviceFeeView.setVisibility(View.INVISIBLE);
        }

        /**
         * Shows progress and requests pay info for the given orders; onFinish hides the progress
         * whether the request succeeds or fails.
         */
        public void loadPayInfo(ArrayList<Order> orders) {
            showLoadingProgress();
            PayApis.getOrderPayInfo(orders, new ResponseCallbackImpl(OrderPayInfoResult.class) {
                @Override
                public void onSuccess(Object obj) {
                    onPayInfoLoaded((OrderPayInfoResult)obj);
                }

                // payInfo is assigned before addInstallmentItem runs, because loadInstallments
                // returns early while payInfo is null.
                public void onPayInfoLoaded(OrderPayInfoResult result) {
                    if (result.isSucceeded()) {
                        payInfo = result;
                        payTypeLayout.setVisibility(View.VISIBLE);
                        addInstallmentItem(result);
                        showPayInfo(result);
                    } else {
                        // A response that arrives but is not marked succeeded goes to the same
                        // failure dialog, with a null throwable and request id 0.
                        onFailed(null, 0);
                    }
                }

                @Override
                public void onFailed(Throwable throwable, int reqID) {
                    // The channel rows are shown even on failure; the dialog's OK button finishes
                    // the activity.
                    payTypeLayout.setVisibility(View.VISIBLE);
                    DialogUtils.showDialog(OrderPayActivity.this, 0, R.string.get_order_info_failure, R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 退出
                            finish();
                        }
                    });
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideLoadingProgress();
                }

                @Override
                public Object getContextOrFragment() {
                    return OrderPayActivity.this;
                }
            });
        }

    }

    /**
     * Set in onCreate from the first cart item of the first order when that item has a non-empty
     * groupon id. It decides where navigateAfterSuccess goes and whether onPaySuccess sets a
     * result intent.
     */
    private String grouponId;
    private Payment payment;
    private PayResult payResult;
    /**
     * Read from the "go_to_order" extra and false when that extra is absent; only exitAndNavigate
     * uses it.
     */
    private boolean goToOrder;

    /**
     * These three values match the cases of the switch in afterPay: 0 for success, 1 for failure
     * and 2 for cancel.
     */
    private final int resultSuccess = 0;
    private final int resultFail = 1;
    private final int resultCancel = 2;

    /**
     * The key of the selected channel; "none" means nothing is selected, and the confirm button
     * refuses to pay in that state.
     */
    private String payType = "none";
    /**
     * Holds one check box per row and is cleared together with the rows in refreshPayTypes; the
     * row listeners use it so that only one box stays checked.
     */
    private ArrayList<CheckBox> payTypeCheckBoxes = new ArrayList<CheckBox>();

    /**
     * The key is saved under "pay_type", so restorePayType can preselect it the next time the
     * screen opens.
     */
    private void savePayType(String payType) {
        ConfigUtils.putString("pay_type", payType);
    }

    /**
     * Inflates one channel row, tags it with its key, sets the icon and text, and wires the check
     * box so that it updates payType.
     */
    private void addPayTypeItem(String payTypeName, String payTypeNotify, final String payType) {
        View layout = LayoutInflater.from(this).inflate(R.layout.activity_order_pay_item, null);

        // Converts 67 dp to pixels; for example, a density of 2.0 gives a height of 134 px.
        int height = (int) (67 * SysConstant.SCREENDENSITY);
        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        layout.setTag(payType);
        payTypeLayout.addView(layout, lParams);

        TextView ali_pay_name = (TextView) layout.findViewById(R.id.pay_type_name);
        TextView ali_pay_notify = (TextView) layout.findViewById(R.id.pay_type_notify);
        ImageView icon = (ImageView) layout.findViewById(R.id.item_image);
        View separate =    layout.findViewById(R.id.view_separate);

        // The icon is picked by key; any other key keeps the default from the layout.
        if ("ali_wallet".equals(payType)) {
            icon.setBackgroundResource(R.drawable.alipay_icon);
        } else if ("union_mobile_pay".equals(payType)) {
            icon.setBackgroundResource(R.drawable.union_icon);
        } else if ("wechat_app_pay".equals(payType)) {
            icon.setBackgroundResource(R.drawable.weixin_icon);
        }else if("za_app_pay".equals(payType)){
            icon.setBackgroundResource(R.drawable.icon_pay_installment);
            // The installment row hides its separator, and the installment view appears below it
            // when selected.
            separate.setVisibility(View.GONE);
        }

        final CheckBox ali_pay = (CheckBox) layout.findViewById(R.id.pay_type_checkbox);
        ali_pay_name.setText(payTypeName);
        ali_pay_notify.setText(payTypeNotify);

        payTypeCheckBoxes.add(ali_pay);
        ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a checked row again unchecks it, which sets payType back to "none", and
                // the saved value follows.
                if (((CheckBox) v).isChecked()) {
                    OrderPayActivity.this.payType = payType;
                } else {
                    OrderPayActivity.this.payType = "none";
                }
                savePayType(OrderPayActivity.this.payType);

                // setChecked does not fire the other boxes' click listeners, so clearing them
                // changes neither payType nor the saved value.
                for (CheckBox cb : payTypeCheckBoxes) {
                    if (cb != v) {
                        cb.setChecked(false);
                    }
                }
                // Called after every tap so the installment view follows the new selection.
                updateInstallmentVisibility();
            }
        });

        // Preselects the row whose key matches the channel that restorePayType read back.
        ali_pay.setChecked(this.payType.equals(payType));
        layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row goes through performClick, so it toggles the box
                    // and runs the same listener as tapping the box itself.
                    ali_pay.performClick();
                }
            });
    }


    /**
     * Passed as the last argument of UPPayAssistEx.startPay in payByUnionPay.
     */
    private String unionPayMode = "00";

    /**
     * Shows installmentPayTips as HTML; the link handler opens the user agreement in
     * WebViewActivity, OK submits the payment and Cancel does nothing.
     */
    private void showAgreementDialog() {
        DialogUtils.showDialogWithHtml(this, "", installmentPayTips, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.startActivity(OrderPayActivity.this, "马上花用户协议", "https://one.minofen.com/fcp/fcp-sdk/useragreement?view=only&partnerNo=1");
            }
        }, getString(R.string.cancel),null,
                getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitPay();
                    }
                });
    }

    private void loadOrderPayInfo() {
        new PayInfoLoader().loadPayInfo(payment.getOrders());
    }

    /**
     * Rebuilds the row list from scratch with WeChat first and Alipay second; the installment row
     * is appended later by addInstallmentItem once pay info arrives.
     */
    private void refreshPayTypes() {
        payTypeLayout.removeAllViews();
        payTypeCheckBoxes.clear();
        addPayTypeItem(getString(R.string.pay_weixin), getString(R.string.pay_weixin_notify),
                "wechat_app_pay");
        addPayTypeItem(getString(R.string.pay_ali_wallet), getString(R.string.pay_ali_wallet_notify),
                "ali_wallet");
    }

    /**
     * Shows the installment view when the installment channel is selected, loading the list if
     * needed, and hides it for every other channel.
     */
    private void updateInstallmentVisibility() {
        if(payType == "za_app_pay") {
            installmentView.setVisibility(View.VISIBLE);
            loadInstallmentsIfNeeded();
        }else {
            installmentView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads again only when no list is held, no request is running and pay info exists, because
     * the request amount comes from payInfo.
     */
    private void loadInstallmentsIfNeeded() {
        boolean needLoad = installments == null || installments.isEmpty();
        if(needLoad && !loadingInstallments
                && payInfo != null){
            // This progress is hidden by the success or failure callback in loadInstallments.
            showLoadingProgress();
            loadInstallments();
        }
    }

    /**
     * Sends only the order ids, each copied into a fresh Order object, and on success replaces
     * payment with the server's version; a failure is ignored and the old payment is kept.
     */
    private void refreshPayment() {
        ArrayList<Order> orders = new ArrayList<Order>();
        for (Order order : payment.orders) {
            Order o = new Order();
            o.id = order.id;
            orders.add(o);
        }
        OrderApis.refreshOrderPayment(orders, new ResponseCallbackImpl(PaymentResult.class) {

            @Override
            public void onSuccess(Object obj) {
                onPaymentLoaded((PaymentResult) obj);
            }

            public void onPaymentLoaded(PaymentResult result) {
                payment = result.payment;
                // The "*" in the to_pay string is replaced with the new paySum, for example 88.5
                // becomes "88.5".
                String confirmButtonText = OrderPayActivity.this.getString(R.string.to_pay).replace("*", String.valueOf(payment.paySum));
                confirmButton.setText(confirmButtonText);
            }

            @Override
            public void onFailed(Throwable throwable, int reqID) {
            }

            @Override
            public Object getContextOrFragment() {
                return OrderPayActivity.this;
            }
        });
    }

    /**
     * Sends the orders, the channel key and the installment number, which is 0 for any channel
     * without a selected installment.
     */
    private void submitPay() {
        showLoadingProgress();
       final int installmentNo = getSelectedInstallmentNo();

        PayApis.payOrder(payment.orders, payType, installmentNo, new ResponseCallbackImpl(PayResult.class) {
            @Override
            public void onSuccess(Object obj) {
                onPayResultLoaded((PayResult) obj);
            }

            public void onPayResultLoaded(final PayResult payResult) {
                hideLoadingProgress();

                // With no sum-changed prompt the result is handled at once; otherwise the prompt
                // is shown first, and the payment continues only from its positive button.
                if (TextUtils.isEmpty(payResult.getTradeSumChangedPrompt())) {
                    handlePayResult(payResult);
                } else {
                    // Both dialog buttons share this listener, so closing with any button other
                    // than positive drops the result.
                    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                handlePayResult(payResult);
                            }
                        }
                    };
                    DialogUtils.showPayInofChangePrompt(OrderPayActivity.this, payResult.getTradeSumChangedPrompt(), dismissListener, dismissListener);
                }
            }


            @Override
            public void onFailed(Throwable throwable, int reqID) {
                // A failure hides the progress and shows a generic toast; payResult keeps whatever
                // value it had before.
                hideLoadingProgress();
                showToast(R.string.operate_failed);
            }

            @Override
            public Object getContextOrFragment() {
                return OrderPayActivity.this;
            }
        });
    }

    /**
     * Stores the result first because every launcher reads payResult. A response that is not
     * succeeded shows serverMsg; payCode 0 launches the selected channel; 99999999 opens the
     * changed-sum dialog; 88888888 goes straight to onPaySuccess with no channel step; any other
     * code shows payMessage.
     */
    private void handlePayResult(PayResult result) {
        payResult = result;
        if (!result.isSucceeded()) {
            showToast(result.serverMsg);
        } else if (result.payCode == 0) {
            if ("ali_wallet".equals(payType)) {
                payByAliWallet();
            } else if ("ali_app_wap".equals(payType)) {
                payByAliWap();
            } else if ("union_mobile_pay".equals(payType)) {
                payByUnionPay();
            } else if ("wechat_app_pay".equals(payType)) {
                payByWechat();
            }  else if ("za_app_pay".equals(payType)) {
                // The result's installment info goes to another screen; outcomes come back through
                // zaNotificationReceiver as PAY_SUCCESS or PAY_FAIL.
                UiNavigation.startZaInstallmentActivity(this,"mshua_pay",result.getInstallmentInfo());
            }
        } else if (result.payCode == 99999999) {
            showPayChangedDialog();
        } else if(result.payCode == 88888888){
            onPaySuccess();
        }else {
            showToast(result.payMessage);
        }
    }

   /**
    * Returns 0 when no installment is selected; for za_app_pay the confirm button stops with a
    * toast in that case.
    */
   private int getSelectedInstallmentNo(){
       return installmentView.getSelectedInstallment() != null
               ? installmentView.getSelectedInstallment().getInstallmentNo() : 0;
   }

    /**
     * Starts refreshPayment and shows the dialog at the same moment, so the button text may update
     * while the dialog is open. OK calls payByAliWallet with the current payResult.
     */
    private void showPayChangedDialog() {
        refreshPayment();
        DialogUtils.showDialog(this, R.string.notify_title, R.string.pay_pay_sum_changed, R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OrderPayActivity.this.payByAliWallet();
                dialog.dismiss();
            }
        }, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Without a groupon, the result is set to 10015 with the first order, so the payment must hold
     * at least one order here. Navigation is posted 300 ms later on the app handler and runs after
     * finish has been requested.
     */
    private void onPaySuccess() {
        if (TextUtils.isEmpty(grouponId)) {
            Intent i = new Intent();
            i.putExtra("order", (Serializable) payment.getOrders().get(0));
            setResult(10015, i);
        }
        YmApp.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateAfterSuccess();
            }
        }, 300);
        finish();
    }

    /**
     * Opens the groupon detail page when a groupon id is present. Otherwise it copies the paid sum
     * from payResult into payment, opens the success screen and sets OrderDetailActivity.isResult.
     */
    private void navigateAfterSuccess() {
        if (!TextUtils.isEmpty(grouponId)) {
            GroupOnDetailActivity.start(this, grouponId);
        }
        else {
            payment.paySum = payResult.paySum;
            OrderPaySuccessActivity.startActivity(this, payment);
            OrderDetailActivity.isResult = true;
        }
    }

    /**
     * The helper reports 1, 2 or 3, which map to success, failure and cancel; any other code is
     * ignored.
     */
    private void payByAliWallet() {
        PayAliAppHelper helper = new PayAliAppHelper(this);
        helper.setPayResult(payResult);
        helper.pay(new PayResultListener() {
            @Override
            public void onPayResult(int result, Object data) {
                if (result == 1) {
                    afterPay(resultSuccess);
                } else if (result == 2) {
                    afterPay(resultFail);
                } else if (result == 3) {
                    afterPay(resultCancel);
                }
            }
        });
    }

    /**
     * Lets onActivityResult tell the WAP payment screen apart from the other result sources.
     */
    public static final int REQUEST_CODE_WAP_PAY = 1001;

    private void payByAliWap() {
        AliWapPayActivity.startActivityForResult(this, payment, payResult.aliWapInfo.wapUrl, REQUEST_CODE_WAP_PAY);
    }

    /**
     * Returns silently when there is no UnionPay info. The outcome comes back through the generic
     * branch of onActivityResult as a "pay_result" of success, fail or cancel.
     */
    private void payByUnionPay() {
        if (payResult == null || payResult.unipayInfo == null) {
            return;
        }
        UPPayAssistEx.startPay(this, null, null, payResult.unipayInfo.paymentId, unionPayMode);
    }

    /**
     * The analytics event is logged before any check, so it is recorded even when the payment
     * never starts.
     */
    private void payByWechat() {
        YmAnalysisUtils.customEventWithLable(OrderPayActivity.this, "48", "微信支付");
        if (payResult == null || payResult.weixinInfo == null) {
            return;
        }

        // Both checks use the app-wide API from YmApp and stop with a toast before any request is
        // built.
        if (!YmApp.getWXAPI().isWXAppInstalled()) {
            showToast(R.string.weixin_not_installed);
            return;
        }
        if (!YmApp.getWXAPI().isWXAppSupportAPI()) {
            showToast(R.string.Weixin_not_support_API);
            return;
        }
        // Copies every signed field from the server's WeChat info into a PayReq; the outcome comes
        // back as a local broadcast that wechatPayReceiver handles.
        try {
            PayWeixinInfo data = payResult.getWeixinInfo();
            PayReq req = new PayReq();
            req.appId = data.appId;
            req.partnerId = data.partnerId;
            req.prepayId = data.prepayId;
            req.nonceStr = data.nonceStr;
            req.timeStamp = data.timeStamp;
            req.packageValue = data.packageValue;
            req.sign = data.sign;
            IWXAPI api = WXAPIFactory.createWXAPI(OrderPayActivity.this, "YOUR_WECHAT_APP_ID");
            api.sendReq(req);// 请求支付
        } catch (Exception e) {
            // Exceptions are only printed; no toast is shown, and the progress was already hidden
            // in onPayResultLoaded.
            e.printStackTrace();
        }
    }

    /**
     * Reads "errorcode" with a default of -1: 0 is success, -2 is cancel, and any other value,
     * including a missing extra, counts as failure.
     */
    private BroadcastReceiver wechatPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int errcode = intent.getIntExtra("errorcode", -1);
            if (errcode == 0) {
                afterPay(resultSuccess);
            } else if (errcode == -2) {
                afterPay(resultCancel);
            } else {
                afterPay(resultFail);
            }
        }
    };

    /**
     * Assigned in registerReceivers and used by unregisterReceivers, so registerReceivers must run
     * first, as it does at the end of onCreate.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Both receivers are registered with the same local broadcast manager instance, so they only
     * receive broadcasts sent inside this app.
     */
    private void registerReceivers() {
        IntentFilter wechatPayFilter = new IntentFilter("com.bravero.ym.broadcast_wechat_pay");
        LocalBroadcastManager.getInstance(this).registerReceiver(wechatPayReceiver, wechatPayFilter);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter zaFilter = new IntentFilter("ZAFSDKNotification");
        localBroadcastManager.registerReceiver(zaNotificationReceiver, zaFilter);
    }

    /**
     * Called from onDestroy before super, which removes both receivers when the screen goes away.
     */
    private void unregisterReceivers() {
        localBroadcastManager.unregisterReceiver(wechatPayReceiver);
        localBroadcastManager.unregisterReceiver(zaNotificationReceiver);
    }

    /**
     * Maps the saved key back to a channel; a missing or unknown value gives "none". A saved
     * za_app_pay is restored as wechat_app_pay, so the installment row never starts out selected.
     */
    private void restorePayType() {
        String lastPayType = ConfigUtils.getString("pay_type");
        if ("ali_pay".equals(lastPayType)) {
            payType = "ali_pay";
        } else if ("ali_app_wap".equals(lastPayType)) {
            payType = "ali_app_wap";
        } else if ("ali_wallet".equals(lastPayType)) {
            payType = "ali_wallet";
        } else if ("union_mobile_pay".equals(lastPayType)) {
            payType = "union_mobile_pay";
        } else if ("wechat_app_pay".equals(lastPayType)) {
            payType = "wechat_app_pay";
        }  else if ("za_app_pay".equals(lastPayType)) {
            payType = "wechat_app_pay";
        } else {
            payType = "none";
        }
    }

    /**
     * Puts the Payment under the key that onCreate reads, so callers need not know that key.
     */
    public static void startActivityForResult(Activity activity, Payment payment, int requestCode) {
        Intent intent = new Intent(activity, OrderPayActivity.class);
        intent.putExtra("order_payment_obj", payment);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Requests the installment list for the total including fees. On success it stores the list
     * and tips and passes the list to installmentView; error toasts are turned off, and the
     * loading flag is cleared in onFinish.
     */
    private void loadInstallments(){
        if(payInfo == null) return;
        loadingInstallments = true;
        PayApis.getInstallmentList(getPayTotal(payInfo), new ResponseCallbackImpl(InstallmentResult.class) {
            @Override
            public void onSuccess(Object obj) {
                onInstallmentLoaded((InstallmentResult) obj);
            }

            public void onInstallmentLoaded(InstallmentResult result) {
                // Hides the progress that loadInstallmentsIfNeeded may have shown.
                hideLoadingProgress();
                // A result that is not succeeded leaves the previous list in place; if that list
                // is empty, the next selection of the row tries again.
                if (result != null && result.isSucceeded()) {
                    installments = result.getInstallmentList();
                    installmentPayTips =  result.getInstallmentPayTips();
                    installmentView.setData(result.getInstallmentList());
                }
            }

            @Override
            public boolean isShowErrorToast() {
                return false;
            }

            @Override
            public void onFailed(Throwable throwable, int reqID) {
                hideLoadingProgress();
            }

            @Override
            public Object getContextOrFragment() {
                return OrderPayActivity.this;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingInstallments = false;
            }
        });
    }

    /**
     * Expects a "data" extra holding JSON with a "name" field: PAY_SUCCESS and PAY_FAIL go to
     * afterPay, other names are ignored, and JSON that cannot be parsed is only printed.
     */
    private  BroadcastReceiver zaNotificationReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if("ZAFSDKNotification".equals(intent.getAction())){
                String data = intent.getStringExtra("data");
                if(data != null){
                    try{
                        JSONObject jsonObject = new JSONObject(data);
                        String name = jsonObject.getString("name");
                        if(name.equals("PAY_SUCCESS")){
                            afterPay(resultSuccess);
                        }else if(name.equals("PAY_FAIL")){
                            afterPay(resultFail);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        }
    };


    /**
     * The steps run in this order: content view, extras, groupon id, view injection, listeners,
     * restoring the channel, building the rows, loading pay info, and finally registering the
     * receivers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);

        payment = (Payment) getIntent().getExtras().getSerializable("order_payment_obj");
        goToOrder = getIntent().getBooleanExtra("go_to_order", false);
        // Each part of the chain guards the next, so a payment without orders or cart items leaves
        // grouponId null.
        if (payment != null && !payment.getOrders().isEmpty() &&
                payment.getOrders().get(0).shoppingCartItems != null &&
                !payment.getOrders().get(0).shoppingCartItems.isEmpty() &&
                !TextUtils.isEmpty(payment.getOrders().get(0).shoppingCartItems.get(0).getGrouponId())) {
            grouponId = payment.getOrders().get(0).shoppingCartItems.get(0).getGrouponId();
        }

        Injector.inject(this);

        titleBar20.setBackgroundResource(R.color.white);
        titleBar20.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                exitAndNavigate();
            }
        });

        // The confirm sum stays hidden until bindPayInfo has values for it.
        orderConfirmSumView.setVisibility(View.INVISIBLE);
        confirmButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The checks run in order: a channel must be chosen, then for installments a
                // number and the accepted agreement; each failed check shows a toast and stops.
                if ("none".equals(payType)) {
                    showToast("请选择支付方式");
                } else {
                    if ("za_app_pay".equals(payType)) {
                        if (getSelectedInstallmentNo() == 0) {
                            showToast("请选择分期数");
                            return;
                        }
                        if (!installmentView.isSelectAgreement()) {
                            showToast("请阅读并接受服务协议");
                            return;
                        }
                    }
                    YmAnalysisUtils.customEventWithLable(OrderPayActivity.this, "15", "去支付按钮");
                    // For installments with tips, the agreement dialog takes the place of the fee
                    // confirmation, and its OK button calls submitPay directly.
                    if ("za_app_pay".equals(payType)&& !TextUtils.isEmpty(installmentPayTips)) {
                        showAgreementDialog();
                        return;
                    }
                    // With a fee, the user must confirm the server's fee prompt before paying;
                    // without one, the payment is submitted at once.
                    if (payInfo.isHasServiceFee()) {
                        YmDialog.Builder builder = new YmDialog.Builder(OrderPayActivity.this);
                        builder.setContent(payInfo.getServiceFeeConfirmPrompt());
                        builder.setLeftBtn(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setRightBtn(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                submitPay();
                            }
                        });
                        builder.createYmDialog().show();
                    } else {
                        submitPay();
                    }
                }
            }
        });

        // The channel is restored before the rows are built so the matching row starts checked,
        // and pay info is loaded after them so the installment row is appended last.
        restorePayType();
        refreshPayTypes();
        loadOrderPayInfo();
        registerReceivers();
    }

    /**
     * Common end point for every channel: success runs onPaySuccess and then sets
     * OrderDetailActivity.isResult, while failure and cancel only show a toast.
     */
    protected void afterPay(int resultCode) {
        switch (resultCode) {
        case 0:
            onPaySuccess();
            OrderDetailActivity.isResult = true;
            break;
        case 1:
            showToast(R.string.pay_faiue);
            break;
        case 2:
            showToast(R.string.pay_cancel);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is dropped, including results from the WAP payment
        // screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_WAP_PAY) {
            // From the WAP screen, only a "pay_result" equal to "0" is success; any other value,
            // or a missing one, counts as failure.
            String disPayMsg = data.getExtras().getString("pay_result");
            if(disPayMsg != null && disPayMsg.equals("0")){
                afterPay(resultSuccess);
            }else{
                afterPay(resultFail);
            }
            return;
        }
        // Other request codes read "pay_result" as success, fail or cancel, ignoring case; any
        // other value is ignored.
        if (data != null) {
            String payResultMsg = data.getExtras().getString("pay_result");
            if (payResultMsg.equalsIgnoreCase("success")) {
                afterPay(resultSuccess);
            } else if(payResultMsg.equalsIgnoreCase("fail")){
                afterPay(resultFail);
            } else if (payResultMsg.equalsIgnoreCase("cancel")) {
                afterPay(resultCancel);
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the title bar's back button.
        exitAndNavigate();
    }

    /**
     * Finishes first, then, only when goToOrder is set, opens the order detail for a single order
     * or the order list for several.
     */
    private void exitAndNavigate(){
        finish();

        if (goToOrder && payment != null && payment.getOrders() != null && !payment.getOrders().isEmpty()) {
            if (payment.getOrders().size() == 1){
                OrderDetailActivity.startActivity(this, payment.getOrders().get(0),true);
            }else{
                OrderListActivity.startActivity(OrderPayActivity.this, true);
            }
        }
    }
}
