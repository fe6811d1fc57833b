/*
 * Shows one refund: it takes the refund id from the launching intent, fetches the refund with
 * RefundApis, and fills the screen from the returned RefundDetail. loadRefundDetail stores the
 * result in refundDetail and calls resolveIsBuyer before fillViews, because the view filling and
 * updateActionButtons both branch on isBuyer. The action buttons get listeners that depend on the
 * refund state and on whether the viewer is the buyer. Each listener opens a confirmation dialog
 * or another screen, and most requests reload the refund when they succeed. The address field ties
 * three steps together: a seller accepting a refund with goods picks an address, and
 * onActivityResult then opens the accept dialog. While an address is pending, onResume skips the
 * reload, and requestAcceptRefund clears the address once its request ends.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.RefundApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.RefundDetailResult;
import com.bravero.ymctoc.net.http.response.RefundInstantResult;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.BaseRefund;
import com.bravero.ymctoc.net.model.RefundDetail;
import com.bravero.ymctoc.net.model.YMCtoCAddress;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.ProductItemViewHolder;
import com.bravero.ymctoc.ui.widget.RefundVoucherViewGroup;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.DateTimeUtils;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.ArrayList;

public class RefundDetailActivity extends BaseActivity{
    /**
     * This row is hidden in fillViews when the order freight is zero or less.
     */
    @From(R.id.freight_fee_layout)
    private View freightFeeLayout;

    @From(R.id.refund_number)
    private TextView refundNumber;
    @From(R.id.product_list)
    private LinearLayout productList;

    @From(R.id.btn_message)
    private TextView contactButton;
    @From(R.id.order_id_relayout)
    private View orderIdLayout;

    /**
     * Holds the last refund loaded successfully. It is null until the first load completes, and
     * most listeners and fillViews read it without a null check.
     */
    private RefundDetail refundDetail;
    /**
     * Comes from the "refundId" intent extra. The detail, edit, cancel and accept requests use it,
     * and it is shown as the refund number. The apply-service and receive-goods requests use
     * refundDetail.id instead.
     */
    private String refundId;
    @From(R.id.buyorseller_name1)
    private TextView sellerOrBuyerLabel;
    @From(R.id.buyorseller_name)
    private TextView buyerOrSellerName;
    @From(R.id.refund_order_id)
    private TextView refundOrderId;
    @From(R.id.refund_type)
    private TextView refundType;
    @From(R.id.refund_sum)
    private TextView refundSum;
    @From(R.id.refund_cause)
    private TextView refundCause;
    @From(R.id.refund_explain)
    private TextView refundExplain;

    @From(R.id.refund_explain_layout)
    private View refundExplainLayout;
    @From(R.id.refund_explain_line)
    private View refundExplainLine;
    @From(R.id.refund_voucher_layout)
    private View refundVoucherLayout;
    @From(R.id.refund_voucher_line)
    private View refundVoucherLine;
    @From(R.id.refund_apply_time)
    private TextView refundApplyTime;

    @From(R.id.refund_voucher)
    private LinearLayout refundVoucherContainer;
    @From(R.id.refund_scrollview)
    private PullToRefreshScrollView refundScrollView;


    /**
     * Holds the agree-refund dialog so that its own cancel handler can dismiss it. The field is
     * assigned before any button can be clicked.
     */
    private Dialog dialog2;

    /**
     * True when the logged-in user is the refund's buyer. It is recomputed on each successful load
     * and decides which party is shown, which buttons appear, which service API is called and the
     * role passed to the order detail screen.
     */
    private boolean isBuyer;
    @From(R.id.freight_fee)
    private TextView  freightFeeText;

    //---refund progress condition view start
    @From(R.id.refund_state_title)
    private TextView refundStateTitle;
    @From(R.id.refund_state_des)
    private TextView refundStateDes;
    /**
     * The primary, secondary and tertiary buttons are slots whose text, listener and visibility
     * updateActionButtons sets for each state. Visibility is only changed in some branches, so a
     * branch that leaves a button alone keeps whatever visibility it already had.
     */
    @From(R.id.refund_btn0)
    private Button refundPrimaryButton;
    @From(R.id.refund_btn1)

    private Button refundSecondaryButton;
    @From(R.id.refund_btn2)
    private Button refundTertiaryButton;
    @From(R.id.refund_btn_layout)
    private View refundButtonLayout;
    @From(R.id.logistic_layout)
    private View logisticLayout;

    @From(R.id.logistic_info_updatetime)
    TextView logisticInfoUpdateTime;
    @From(R.id.logistic_info)
    private TextView logisticInfo;
    @From(R.id.address_layout)
    private View addressLayout;
    @From(R.id.title_bar)
    private YmTitleBar titleBar29;
    /**
     * Request codes for startActivityForResult-style screens. onActivityResult only matches
     * requestCodeAddress and requestCodeReject. After the write-logistic screen, the reload comes
     * from onResume.
     */
    private final int requestCodeAddress = 1; // for address
    private final int requestCodeReject = 2; // for refund reject
    private final int requestCodeWriteLogistic = 3; // for write logistic

    /**
     * The return address the seller picked, passed to requestAcceptRefund. It is reset to null in
     * onCreate and after the accept request's response or failure. While it is non-null, onResume
     * does not reload.
     */
    private YMCtoCAddress address;

    @From(R.id.address_name)
    private TextView addressName;

    @From(R.id.address_phone)
    private TextView addressPhone;

    @From(R.id.address_location)
    private TextView addressLocation;

    /**
     * Used for the buyer's modify button in both WAIT_SELLER_DEAL and REJECT; it checks the refund
     * state on the server before opening the edit screen.
     */
    private View.OnClickListener refundModifyListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            requestEditRefund();
        }
    };
    /**
     * Used for the buyer's cancel button in WAIT_SELLER_DEAL, WAIT_BUYER_RETRUN and REJECT.
     */
    private View.OnClickListener cancelRefundListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            showCancelDialog();
        }
    };
    /**
     * Asks for confirmation, then applies for customer service through the buyer or seller API,
     * chosen by isBuyer.
     */
    private View.OnClickListener serviceListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            showServiceDialog();
        }
    };

    private View.OnClickListener writeLogisticListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // The current refundDetail is handed to the logistic entry screen; onActivityResult
            // has no branch for this request code.
            WriteLogisticActivity.startActivityResult(RefundDetailActivity.this, refundDetail, requestCodeWriteLogistic);

        }
    };

    /**
     * This is a plain OnClickListener, unlike the other listeners. It is the seller's primary
     * action only for REFUND_ONLY refunds.
     */
    private View.OnClickListener agreeRefundListener = new View.OnClickListener() {

        @Override

        public void onClick(View v) {
            // The message embeds the refund sum after a yen sign. Confirming goes straight to
            // requestCheckReceiveGoods, the same request the seller's confirm-receipt button
            // sends.
            dialog2= DialogUtils.showDialog(RefundDetailActivity.this, "同意退款后，\u00A5"
                    + PriceUtils.formatPrice(refundDetail.getRefundSum()) + "将退回买家账号", "",
                    "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog2.dismiss();
                        }
                    }, "确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestCheckReceiveGoods();
                        }
                    }
            );
        }
    };

    /**
     * Seller's path for accepting a refund with goods: an address is picked first, and the result
     * comes back in onActivityResult under requestCodeAddress, which stores it and opens the
     * accept dialog.
     */
    private View.OnClickListener addressSelectListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            UiNavigation.startAddressesActivity(RefundDetailActivity.this, null, requestCodeAddress, "refundDetail");

        }
    };

    /**
     * Opens the reject screen; on RESULT_OK for requestCodeReject, onActivityResult reloads the
     * refund.
     */
    private View.OnClickListener rejectListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            RefundRejectActivity.startRefundReject(RefundDetailActivity.this, refundDetail, requestCodeReject);

        }
    };

    private View.OnClickListener confirmReceiveListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            showConfirmReceiveDialog();
        }
    };
    //---refund progress condition view end

    public static void startRefundDetailActivity(Context context, String refundId) {
        // The extra key "refundId" must match the key read in initData.
        Intent intent = new Intent(context, RefundDetailActivity.class);
        intent.putExtra("refundId", refundId);
        context.startActivity(intent);
    }

    /**
     * Serves both the first load and pull-to-refresh. Every outcome ends the loading progress and
     * the refresh state, so the pull indicator never stays spinning. A non-null result that did
     * not succeed shows the server message and keeps the old views. A null result only ends the
     * progress.
     */
    private void loadRefundDetail() {
        showLoadingProgress();
        RefundApis.refundDetail(refundId, new ResponseCallbackImpl(RefundDetailResult.class) {
            public void handleResult(RefundDetailResult result) {
                hideLoadingProgress();
                refundScrollView.onRefreshComplete();
                if (result != null && result.isSucceeded()) {
                    // The order matters: resolveIsBuyer must run before fillViews, since fillViews
                    // and updateActionButtons read isBuyer.
                    refundDetail = result.getRefundDetail();
                    resolveIsBuyer();
                    fillViews();
                } else if (result != null) {
                    YmToastUtils.showToast(getApplication(), result.serverMsg);
                }
            }

            @Override
            public Object getContextOrFragment() {
                return RefundDetailActivity.this;
            }

            @Override
            public void onFailed(Throwable error, int statusCode) {
                hideLoadingProgress();
                refundScrollView.onRefreshComplete();
                YmToastUtils.showToast(getApplication(), getString(R.string.network_error));
            }

            @Override
            public void onSuccess(Object o) {
                // The cast matches the RefundDetailResult class given to the callback's
                // constructor.
                handleResult((RefundDetailResult) o);
            }
        });
    }


    /**
     * Must run before the first loadRefundDetail, which onResume triggers after onCreate;
     * otherwise refundId would still be null. The title bar gets an opaque white background
     * (0xffffffff).
     */
    private void initData() {
        refundId = getIntent().getStringExtra("refundId");
        titleBar29.setBackgroundColor(0xffffffff);

    }

    /**
     * Registers listeners that read refundDetail and isBuyer when they fire, so they always use
     * the latest loaded refund.
     */
    private void initListeners() {
        titleBar29.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        contactButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                PrivateMsgTalkingActivity.startActivity(RefundDetailActivity.this,refundDetail);
            }
        });
        orderIdLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The order detail screen gets the viewer's role, so it can show the buyer or
                // seller view.
                OrderDetailActivity.startActivity(RefundDetailActivity.this,refundDetail.getOrder(),isBuyer);
            }
        });
        logisticLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                openLogisticDetail();
            }
        });
        buyerOrSellerName.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The viewer sees the other party: a buyer opens the seller's profile and anyone
                // else opens the buyer's. The same logic is repeated for the label below.
                if (isBuyer) {
                    // 显示卖家
                    UserProfileActivity.startActivity(RefundDetailActivity.this, refundDetail.getSeller().id);
                } else {
                    // 显示买家
                    UserProfileActivity.startActivity(RefundDetailActivity.this, refundDetail.getBuyer().id);
                }
            }
        });
        sellerOrBuyerLabel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (isBuyer) {
                    // 显示卖家
                    UserProfileActivity.startActivity(RefundDetailActivity.this, refundDetail.getSeller().id);
                } else {
                    // 显示买家
                    UserProfileActivity.startActivity(RefundDetailActivity.this, refundDetail.getBuyer().id);
                }
            }
        });
        // Pulling down reloads the whole refund, which refills every view and button.
        refundScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadRefundDetail();
            }
        });
    }




    /**
     * Clears old rows first, so a reload does not stack product rows. At most one item is shown:
     * the refund's cart item together with its order. The holder is given productList, and no
     * addView happens here.
     */
    @SuppressLint("InflateParams")
    private void fillProductList() {
        if (productList.getChildCount() > 0) {
            productList.removeAllViews();
        }
        if (refundDetail.getRefundShoppingCartItem() != null) {
            ProductItemViewHolder producutItemViewHolder = new ProductItemViewHolder(RefundDetailActivity.this, productList);
            producutItemViewHolder.setData(refundDetail.getRefundShoppingCartItem(), refundDetail.getOrder());
        }
    }

    /**
     * Steps: freight, product, state title and description, buttons, logistics, address,
     * counterpart, then the refund fields. Several fields are used without null checks: order,
     * seller or buyer, explanation text and image list.
     */
    private void fillViews() {
        if(refundDetail.getOrder().getFreight() <=0.00){
            freightFeeLayout.setVisibility(View.GONE);
        }else{
            freightFeeText.setText("\u00A5"+ PriceUtils.formatPrice(refundDetail.getOrder().getFreight()));
        }
        fillProductList();

        refundStateTitle.setText(refundDetail.getStateStr());
        // When a highlight substring is given, the span starts at the first occurrence of its
        // first character in the full text and covers its length. For example, the text "Pay 30
        // now" with highlight "30" gives start 4 and end 4 + 2 = 6. Only that first character is
        // searched for.
        if(!TextUtils.isEmpty(refundDetail.getRefundDetailRed())){
            SpannableStringBuilder red = new SpannableStringBuilder(refundDetail.getRefundDetail());
            int start = refundDetail.getRefundDetail().indexOf(refundDetail.getRefundDetailRed().charAt(0));
            int end = refundDetail.getRefundDetailRed().length();
            red.setSpan(refundDetail.getRefundDetail(), start, start + end,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            refundStateDes.setText(red);
        }else{
            refundStateDes.setText(refundDetail.getRefundDetail());
        }
        // Buttons are set from the state before the logistic and address sections are filled.
        updateActionButtons();
        // The logistic row appears only when a logistic record with a non-empty id exists. It
        // prefers the last update text with its time. If there is no update but a company name, it
        // shows a fixed no-info string. Otherwise the text is left as it was.
        if (refundDetail.getLogistic() != null && !TextUtils.isEmpty(refundDetail.getLogistic().getId())) {
            logisticLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(refundDetail.getLogistic().lastUpdateContent)){
                logisticInfo.setText(refundDetail.getLogistic().lastUpdateContent);
                logisticInfoUpdateTime.setText(DateTimeUtils.formatDate(refundDetail.getLogistic().getLastUpdateTime(),true));
            }else if(!TextUtils.isEmpty(refundDetail.getLogistic().getCompanyName())){
                logisticInfo.setText(R.string.order_no_logistics_info);
            }
        } else {
            logisticLayout.setVisibility(View.GONE);
        }
        // The return address is shown only when one exists and the state is one of the four listed
        // (waiting for the buyer's return, the seller's receipt, the platform's refund, or
        // success). In every other case it is hidden.
        if(refundDetail.getAddress() != null){
            if (refundDetail.getState() == BaseRefund.RefundState.WAIT_BUYER_RETRUN ||
                    refundDetail.getState() == BaseRefund.RefundState.WAIT_SELLER_TAKE
                    || refundDetail.getState() == BaseRefund.RefundState.WAIT_PLATFORM_RETRUN
                    || refundDetail.getState() == BaseRefund.RefundState.SUCCESS
                    ) {
                addressLayout.setVisibility(View.VISIBLE);
                addressName.setText(getString(R.string.order_detail_address_receipt_name)+refundDetail.getAddress().getName());
                addressPhone.setText(refundDetail.getAddress().getPhoneNumber());
                addressLocation.setText(getString(R.string.receive_address_colon)+refundDetail.getAddress().getIntactAddress());
            } else {
                addressLayout.setVisibility(View.GONE);
            }
        } else {
            addressLayout.setVisibility(View.GONE);
        }

        // The counterpart name, its label and the contact button text all follow isBuyer. A buyer
        // sees the seller's details, and a seller sees the buyer's.
        if (isBuyer) {
            buyerOrSellerName.setText(refundDetail.getSeller().nickname);
            sellerOrBuyerLabel.setText("卖        家");
            contactButton.setText(R.string.contact_seller);
        } else {
            buyerOrSellerName.setText(refundDetail.getBuyer().nickname);
            sellerOrBuyerLabel.setText("买        家");
            contactButton.setText(R.string.contact_buyer);
        }
        refundOrderId.setText(refundDetail.getOrder().getId());
        // Shows the id from the intent, not a field of the loaded refund.
        refundNumber.setText(refundId);
        refundApplyTime.setText(DateTimeUtils.formatDateTime(refundDetail.getTime(), true, 2));
        refundSum.setText("\u00A5" + PriceUtils.formatPrice(refundDetail.getRefundSum()));
        refundCause.setText(refundDetail.getRefundReason());
        // An empty explanation hides both the explanation row and its divider line.
        if (refundDetail.getRefundExplain().length() < 1) {
            refundExplainLayout.setVisibility(View.GONE);
            refundExplainLine.setVisibility(View.GONE);
        } else {
            refundExplain.setText(refundDetail.getRefundExplain());
        }
        // A non-empty image list builds the voucher group. An empty list hides the voucher row and
        // its divider.
        if (refundDetail.getImages().size() > 0 ) {
            stupeVoucher(refundDetail.getImages());
        } else {
            refundVoucherLayout.setVisibility(View.GONE);
            refundVoucherLine.setVisibility(View.GONE);
        }
        // Only the two known refund types set a label; any other value leaves the previous text.
        if (refundDetail.refundType == RefundDetail.RefundType.REFUND_ONLY) {
            refundType.setText("仅退款");
        } else if(refundDetail.refundType == RefundDetail.RefundType.REFUND_WITH_GOODS){
            refundType.setText("退货退款");
        }
    }

    /**
     * First shows the button bar, then for each state either hides the bar or sets up the buttons
     * for the viewer's role. No buttons appear for the seller while the buyer must return goods,
     * for the buyer while the seller must take the goods, for anyone in the platform-refund,
     * success, customer-service and closed states, or for the seller after a rejection.
     */
    private void updateActionButtons() {

        refundButtonLayout.setVisibility(View.VISIBLE);
        switch (refundDetail.getState()) {
            case WAIT_SELLER_DEAL://卖家待处理
                if (isBuyer) {
                    refundSecondaryButton.setVisibility(View.VISIBLE);
                    refundTertiaryButton.setVisibility(View.GONE);

                    refundPrimaryButton.setText(getString(R.string.refund_modify));
                    refundPrimaryButton.setOnClickListener(refundModifyListener);
                    refundSecondaryButton.setText(getString(R.string.refund_cancel));
                    refundSecondaryButton.setOnClickListener(cancelRefundListener);


                } else {
                    // The seller's primary text depends on the refund type, while its listener
                    // splits on REFUND_ONLY versus everything else.
                    if(refundDetail.refundType == RefundDetail.RefundType.REFUND_ONLY){
                        refundPrimaryButton.setText("同意退款");
                    }else if(refundDetail.refundType == RefundDetail.RefundType.REFUND_WITH_GOODS){
                        refundPrimaryButton.setText(getString(R.string.agreee_refund_goods));
                    }
                    refundSecondaryButton.setText(getString(R.string.refuse));
                    refundTertiaryButton.setText(getString(R.string.refund_service));
                    // Refund-only is approved directly through the agree dialog. Any other type,
                    // such as a refund with goods, first needs a return address, so it goes
                    // through the address picker.
                    if (refundDetail.refundType == RefundDetail.RefundType.REFUND_ONLY) {
                        refundPrimaryButton.setOnClickListener(agreeRefundListener);

                    } else {
                        refundPrimaryButton.setOnClickListener(addressSelectListener);
                    }
                    refundSecondaryButton.setOnClickListener(rejectListener);
                    refundTertiaryButton.setOnClickListener(serviceListener);
                }
                break;
            case WAIT_BUYER_RETRUN://买家待退货
                if (isBuyer) {
                    refundSecondaryButton.setVisibility(View.VISIBLE);
                    refundTertiaryButton.setVisibility(View.GONE);

                    refundPrimaryButton.setText(getString(R.string.refund_goods));
                    refundSecondaryButton.setText(getString(R.string.refund_cancel));

                    // The buyer's return action opens the logistic entry screen for the returned
                    // goods.
                    refundPrimaryButton.setOnClickListener(writeLogisticListener);

                    refundSecondaryButton.setOnClickListener(cancelRefundListener);
                } else {
                    refundButtonLayout.setVisibility(View.GONE);
                }
                break;

            case WAIT_SELLER_TAKE://卖家待收货
                if (isBuyer) {
                    refundButtonLayout.setVisibility(View.GONE);
                } else {
                    refundTertiaryButton.setVisibility(View.GONE);

                    refundPrimaryButton.setText(getString(R.string.confirm_receive_goods));
                    refundPrimaryButton.setOnClickListener(confirmReceiveListener);
                    // Only a refund with the NORMAL_REFUND source offers customer service to the
                    // seller at this stage; other sources hide the secondary button.
                    if (refundDetail.getRefundSource() == RefundDetail.RefundSource.NORMAL_REFUND) {
                        refundSecondaryButton.setText(getString(R.string.refund_service));
                        refundSecondaryButton.setOnClickListener(serviceListener);
                    } else {
                        refundSecondaryButton.setVisibility(View.GONE);
                    }
                }
                break;
            case WAIT_PLATFORM_RETRUN://平台待退款
                refundButtonLayout.setVisibility(View.GONE);

                break;
            case SUCCESS:
                refundButtonLayout.setVisibility(View.GONE);
                break;
            case REJECT:
                if (isBuyer) {
                    // After a rejection the buyer sees all three slots: modify the amount,
                    // customer service and cancel.
                    refundSecondaryButton.setVisibility(View.VISIBLE);
                    refundTertiaryButton.setVisibility(View.VISIBLE);
                    refundPrimaryButton.setText(getString(R.string.refund_modify_money));
                    refundSecondaryButton.setText(getString(R.string.refund_service));
                    refundTertiaryButton.setText(getString(R.string.refund_cancel));
                    refundPrimaryButton.setOnClickListener(refundModifyListener);
                    refundSecondaryButton.setOnClickListener(serviceListener);
                    refundTertiaryButton.setOnClickListener(cancelRefundListener);
                } else {
                    refundButtonLayout.setVisibility(View.GONE);
                }
                break;
            case CUSTOMER_SERVICE:
                refundButtonLayout.setVisibility(View.GONE);
                break;
            case CLOSE:
                refundButtonLayout.setVisibility(View.GONE);
                break;
        }
    }

    // buyer modify refund
    private void requestEditRefund() {
        // Asks the server first whether the refund can still be edited. If the state has changed,
        // it shows the server's prompt and reloads instead of opening the edit screen. Otherwise
        // it passes the current refundDetail as "mRefundDetail" to the modify screen. A result
        // that did not succeed only ends the progress.
        showLoadingProgress();
        RefundApis.editRefundInstant(refundId, new ResponseCallbackImpl(RefundInstantResult.class) {
            public void handleResult(RefundInstantResult result) {
                hideLoadingProgress();
                if(result != null && result.isSucceeded()) {
                    if (result.isRefundStateChange()) {
                        YmToastUtils.showToast(getApplicationContext(), result.getPromptMessage());
                        loadRefundDetail();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ModifyrefundActivity.class);
                        intent.putExtra("mRefundDetail", refundDetail);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public Object getContextOrFragment() {
                return RefundDetailActivity.this;
            }

            @Override
            public void onFailed(Throwable error, int statusCode) {
                hideLoadingProgress();
                YmToastUtils.showToast(getApplicationContext(), getString(R.string.network_error));
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((RefundInstantResult) o);
            }
        });
    }

    private void showCancelDialog() {
        // The cancel button has no listener; only the OK button sends the cancellation.
        DialogUtils.showDialog(this, R.string.refund_cancel, R.string.refund_cancel_dialog_content,
                R.string.cancel, null, R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestCancelRefund();
                    }
                });
    }

    /**
     * Reloads after any response, whether or not it succeeded, so the screen shows the server's
     * state. Only a network failure shows an error toast.
     */
    private void requestCancelRefund() {
        showLoadingProgress();
        RefundApis.cancelRefund(refundId, new ResponseCallbackImpl(BaseResponse.class) {
            public void handleResult(BaseResponse result) {
                hideLoadingProgress();
                loadRefundDetail();
            }

            @Override
            public Object getContextOrFragment() {
                return RefundDetailActivity.this;
            }

            @Override
            public void onFailed(Throwable error, int statusCode) {
                hideLoadingProgress();
                YmToastUtils.showToast(getApplicationContext(), getString(R.string.network_error));

            }

            @Override
            public void onSuccess(Object o) {
                handleResult((BaseResponse) o);
            }
        });
    }

    private void showServiceDialog() {
        // OK and its listener come before cancel here, the reverse of the order in
        // showCancelDialog.
        DialogUtils.showDialog(this, R.string.refund_service, R.string.refund_service_dialog_content,
                R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestApplyService();
                    }
                }, R.string.cancel, null);
    }

    /**
     * Both roles send the refund's own id and current state, and the seller also sends the refund
     * sum. The buyer's call reloads only on success with errorCode 0, and it stays silent
     * otherwise. The seller's call shows the server message and reloads on errorCode 1, and shows
     * a generic failure toast on any other error.
     */
    private void requestApplyService() {
        showLoadingProgress();
        if (isBuyer) {
            RefundApis.applyServiceBuyer(refundDetail.id, refundDetail.getState(), new ResponseCallbackImpl(BaseResponse.class) {
                public void handleResult(BaseResponse result) {
                    hideLoadingProgress();
                    if (result.isSucceeded() && result.errorCode == 0) {
                        loadRefundDetail();
                    }

                }

                @Override
                public Object getContextOrFragment() {
                    return RefundDetailActivity.this;
                }

                @Override
                public void onFailed(Throwable error, int statusCode) {
                    hideLoadingProgress();
                    YmToastUtils.showToast(getApplicationContext(), getString(R.string.network_error));

                }

                @Override
                public void onSuccess(Object o) {
                    handleResult((BaseResponse) o);
                }
            });
        } else {
            RefundApis.applyServiceSeller(refundDetail.id, refundDetail.getState(), refundDetail.getRefundSum(), new ResponseCallbackImpl(BaseResponse.class) {
                public void handleResult(BaseResponse result) {
                    hideLoadingProgress();
                    if (result.isSucceeded() && result.errorCode == 0) {
                        loadRefundDetail();
                    } else if(result.errorCode == 1){
                        YmToastUtils.showToast(getApplicationContext(), result.serverMsg);
                        loadRefundDetail();
                    }else{
                        YmToastUtils.showToast(getApplicationContext(), R.string.operate_failed);

                    }

                }

                @Override
                public Object getContextOrFragment() {
                    return RefundDetailActivity.this;
                }

                @Override
                public void onFailed(Throwable error, int statusCode) {
                    hideLoadingProgress();
                    YmToastUtils.showToast(getApplicationContext(), getString(R.string.network_error));

                }

                @Override
                public void onSuccess(Object o) {
                    handleResult((BaseResponse) o);
                }
            });
        }
    }

    /**
     * Opened from onActivityResult once the seller has picked a return address.
     */
    private void showAcceptDialog() {
        DialogUtils.showDialog(this, R.string.refund_goods_accept_dialog_title, R.string.refund_goods_accept_dialog_content,
                R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestAcceptRefund();
                    }
                }, R.string.cancel, null);
    }

    /**
     * Sends the refund id, state, sum and the chosen address. On success with errorCode 0 it
     * reloads; errorCode 1 shows the server message and reloads. Other errors give no message. The
     * address is cleared on every outcome, so the next onResume reloads again.
     */
    private void requestAcceptRefund() {

        RefundApis.acceptRefund(refundId,refundDetail.getState(),refundDetail.getRefundSum(),address,new ResponseCallbackImpl(BaseResponse.class) {

            public void handleResult(BaseResponse result) {
                if (result.isSucceeded() && result.errorCode == 0) {
                    loadRefundDetail();
                } else if(result.errorCode == 1){
                    YmToastUtils.showToast(getApplicationContext(), result.serverMsg);
                    loadRefundDetail();
                }
                address = null;
            }

            @Override
            public void onFailed(Throwable error, int statusCode) {
                YmToastUtils.showToast(getApplicationContext(), getString(R.string.network_error));
                address = null;
            }

            @Override
            public Object getContextOrFragment() {
                return RefundDetailActivity.this;
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((BaseResponse) o);
            }
        });

    }

    /**
     * Used by the seller's confirm-receipt button while the refund waits for the seller to take
     * the goods.
     */
    private void showConfirmReceiveDialog() {
        DialogUtils.showDialog(this, R.string.confirm_receive_goods, R.string.confirm_receive_good_content1,
                R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestCheckReceiveGoods();
                    }
                }, R.string.cancel, null);
    }

    /**
     * Shared by the seller's confirm-receipt action and the refund-only agree action. The sum is
     * sent as a formatted string, unlike the other requests. errorCode 1 shows the server message
     * and reloads. Any other failure shows the server message without reloading.
     */
    private void requestCheckReceiveGoods() {
        showLoadingProgress();
        RefundApis.checkReceiveGoods(refundDetail.id, refundDetail.refundType,  PriceUtils.formatPrice(refundDetail.getRefundSum()),new ResponseCallbackImpl(BaseResponse.class) {
            public void handleResult(BaseResponse result) {
                hideLoadingProgress();
                if (result.isSucceeded() && result.errorCode == 0) {
                    loadRefundDetail();
                } else if(result.errorCode == 1){
                    YmToastUtils.showToast(getApplicationContext(), result.serverMsg);
                    loadRefundDetail();
                }else{
                    YmToastUtils.showToast(getApplicationContext(), result.serverMsg);
                }
            }

            @Override
            public Object getContextOrFragment() {
                return RefundDetailActivity.this;
            }

            @Override
            public void onFailed(Throwable error, int statusCode) {
                hideLoadingProgress();
                YmToastUtils.showToast(getApplicationContext(), getString(R.string.network_error));
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((BaseResponse) o);
            }
        });
    }

    private void openLogisticDetail() {
        // The logistic detail screen is opened with the tag "refundDetail" and the current refund.
        LogisticDetailActivity.startActivityFromRefund(RefundDetailActivity.this,refundDetail,"refundDetail");
    }

    /**
     * Anyone who is not the refund's buyer is treated as the seller.
     */
    private void resolveIsBuyer() {
        isBuyer = LoginUserManager.getInstance().isCurrentUser(refundDetail.getBuyer());
    }

    /**
     * An address picked under requestCodeAddress is read from the "address" extra and immediately
     * opens the accept dialog. This relies on data being non-null with RESULT_OK. A RESULT_OK from
     * the reject screen reloads the refund. All other results are ignored.
     */
    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCodeAddress && resultCode == Activity.RESULT_OK) {// 选择收货地址
            address = (YMCtoCAddress)data.getSerializableExtra("address");
            showAcceptDialog();

        } else if (requestCode == requestCodeReject && resultCode == Activity.RESULT_OK) { // 退款拒绝
            loadRefundDetail();
        }
    }

    /**
     * Injection must come before initData and initListeners, which use the bound views. Clearing
     * address lets the first onResume load the refund.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        Injector.inject(this);
        initData();
        initListeners();

        address = null;
    }

    /**
     * Reloads each time the screen comes back into view, which refreshes it after the modify,
     * logistic and other screens. The reload is skipped while an address is pending, so the accept
     * dialog opened by onActivityResult is not followed by a refill.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(address == null) {
            loadRefundDetail();
        }
    }

    /**
     * Builds the voucher thumbnails from the image list. A tap opens the full-size pictures for
     * the same list, starting at the position the group reports.
     */
    protected void stupeVoucher(final ArrayList<BaseImage> arrayList) {
        RefundVoucherViewGroup viewGroup = new RefundVoucherViewGroup(this, arrayList, new RefundVoucherViewGroup.OnFindMoreItemClicListener() {
            @Override
            public void click(int differentlyDisplayItemLocation) {
                ProductBigPicActivity.start(RefundDetailActivity.this, arrayList, differentlyDisplayItemLocation);
            }
        });
        viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The container is cleared first, so a reload replaces the voucher group.
        refundVoucherContainer.removeAllViews();
        refundVoucherContainer.addView(viewGroup);
        refundVoucherContainer.invalidate();
    }
}
