/*
 * Collects shipping details and sends them to the order or refund API that fits the case. Exactly
 * one of the order and refund extras drives the screen. onCreate sets up the views for the case,
 * and onActivityResult takes a picked company or address. loadDefaultAddress and guessCompany fill
 * fields in the background without overwriting a user's choice. submit validates the fields and
 * chooses the API.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.LogisticCompanyApis;
import com.bravero.ymctoc.liequnet.api.OrderApis;
import com.bravero.ymctoc.liequnet.api.RefundApis;
import com.bravero.ymctoc.liequnet.api.UserApis;
import com.bravero.ymctoc.net.http.response.AddressesResult;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.LogisticCompanyResult;
import com.bravero.ymctoc.net.model.LogisticCompany;
import com.bravero.ymctoc.net.model.Order;
import com.bravero.ymctoc.net.model.RefundDetail;
import com.bravero.ymctoc.net.model.YMCtoCAddress;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.UiNavigation;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

/**
 * Shipping form. For an order the seller either sends the goods with a courier (type 0: company
 * and tracking number, send_goods) or hands them over face to face (type 1, scene_trade_goods);
 * both carry the seller's return address, the default address until another is picked. For a
 * refund the buyer sends the goods back with a courier to the address the refund shows
 * (send_refund_goods). A sent form closes with RESULT_OK.
 */
public class WriteLogisticActivity extends BaseActivity {

    /**
     * Values of the type extra; only TYPE_SCENE hides the courier fields and skips their checks.
     */
    public static final int TYPE_COURIER = 0;
    public static final int TYPE_SCENE = 1;

    private static final String EXTRA_TYPE = "type";
    /**
     * Request codes for the company list and the address list; onActivityResult tells the two
     * answers apart by them.
     */
    private static final int REQUEST_COMPANY = 1;
    private static final int REQUEST_ADDRESS = 2;

    @From(R.id.title_bar)
    private YmTitleBar titleBar;
    @From(R.id.logistic_info_layout)
    private View logisticInfoLayout;
    @From(R.id.input_courier_number)
    private EditText courierNumberEdit;
    @From(R.id.input_company_layout)
    private View companyLayout;
    @From(R.id.input_company_name)
    private TextView companyNameText;
    @From(R.id.rl_refund_address)
    private View addressLayout;
    @From(R.id.tv_refund_address_tip)
    private TextView addressTipText;
    @From(R.id.tv_refund_empty)
    private TextView addressEmptyText;
    @From(R.id.tv_refund_name)
    private TextView addressNameText;
    @From(R.id.tv_refund_phone)
    private TextView addressPhoneText;
    @From(R.id.tv_refund_detail_address)
    private TextView addressDetailText;
    @From(R.id.btn_commit)
    private Button commitButton;

    /**
     * Exactly one of order and refundDetail is expected, set by whichever static starter opened
     * the screen; refundDetail takes priority everywhere it is checked.
     */
    private Order order;
    private RefundDetail refundDetail;
    private int type = TYPE_COURIER;
    /**
     * Null until the user picks a company or guessCompany finds one; submit needs it on the
     * courier path.
     */
    private LogisticCompany company;
    /**
     * The address sent with an order; showAddress is the only place that sets it, so field and
     * views stay in step.
     */
    private YMCtoCAddress address;

    /**
     * @param type TYPE_COURIER (0) or TYPE_SCENE (1), as the send-goods dialog lists them
     */
    public static void startActivity(Context context, Order order, int type) {
        Intent intent = new Intent(context, WriteLogisticActivity.class);
        intent.putExtra(EXTR_ORDER_OBJ, order);
        intent.putExtra(EXTRA_TYPE, type);
        // Starting from a context that is not an activity, such as an application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A refund always uses the courier form, so the type extra is fixed to TYPE_COURIER.
     */
    public static void startActivityResult(Activity activity, RefundDetail refundDetail, int requestCode) {
        Intent intent = new Intent(activity, WriteLogisticActivity.class);
        intent.putExtra(EXTR_REFUND_DETAIL, refundDetail);
        intent.putExtra(EXTRA_TYPE, TYPE_COURIER);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_logistic);
        // Called after setContentView, so the views named by @From are in the layout when they are
        // looked up.
        Injector.inject(this);

        order = (Order) getIntent().getSerializableExtra(EXTR_ORDER_OBJ);
        refundDetail = (RefundDetail) getIntent().getSerializableExtra(EXTR_REFUND_DETAIL);
        // A missing type extra falls back to courier.
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_COURIER);

        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setTitle(type == TYPE_SCENE ? "当面交易" : "填写物流信息");
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        // A face-to-face handover needs no tracking number or company, so that block is hidden.
        logisticInfoLayout.setVisibility(type == TYPE_SCENE ? View.GONE : View.VISIBLE);
        companyLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(WriteLogisticActivity.this, LogisticCompanyListActivity.class);
                // Passes the current company's name, or null when none is set yet.
                intent.putExtra("selectLogisticCompanyName", company != null ? company.companyName : null);
                startActivityForResult(intent, REQUEST_COMPANY);
            }
        });
        // Leaving the tracking-number field triggers a lookup of the company for that number.
        courierNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    guessCompany();
                }
            }
        });
        commitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submit();
            }
        });

        // This branch sets no click listener on the address row, so it cannot be changed.
        if (refundDetail != null) {
            // The goods go back to the address the refund names; the buyer cannot change it.
            addressTipText.setText("退货地址");
            showAddress(refundDetail.getAddress());
        } else {
            addressTipText.setText("退货地址");
            addressLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    UiNavigation.startAddressesActivity(WriteLogisticActivity.this,
                            address != null ? address.id : null, REQUEST_ADDRESS, FROM_SEND_GOODS);
                }
            });
            // The empty state shows first; loadDefaultAddress replaces it when the address list
            // arrives.
            showAddress(null);
            loadDefaultAddress();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers or answers without data leave company and address as they were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_COMPANY) {
            LogisticCompany picked = (LogisticCompany) data.getSerializableExtra("company");
            // A null pick leaves the previous company in place.
            if (picked != null) {
                company = picked;
                companyNameText.setText(company.companyName);
            }
        } else if (requestCode == REQUEST_ADDRESS) {
            YMCtoCAddress picked = (YMCtoCAddress) data.getSerializableExtra(EXTR_ADDRESS_OBJ);
            if (picked != null) {
                showAddress(picked);
            }
        }
    }

    /**
     * Passing null shows the empty hint and hides the name, phone and address lines; a value shows
     * those lines filled in.
     */
    private void showAddress(YMCtoCAddress newAddress) {
        address = newAddress;
        boolean hasAddress = address != null;
        addressEmptyText.setVisibility(hasAddress ? View.GONE : View.VISIBLE);
        addressNameText.setVisibility(hasAddress ? View.VISIBLE : View.GONE);
        addressPhoneText.setVisibility(hasAddress ? View.VISIBLE : View.GONE);
        addressDetailText.setVisibility(hasAddress ? View.VISIBLE : View.GONE);
        if (hasAddress) {
            addressNameText.setText(address.getName());
            addressPhoneText.setText(address.getPhoneNumber());
            addressDetailText.setText(address.getIntactAddress());
        }
    }

    /**
     * Shows the seller's default address (else the first) as the return address.
     */
    private void loadDefaultAddress() {
        UserApis.getAddressList(new ResponseCallbackImpl<AddressesResult>() {
            @Override
            public Object getContextOrFragment() {
                return WriteLogisticActivity.this;
            }

            @Override
            public void onSuccess(AddressesResult result) {
                // A non-null address means the user picked one before the list arrived, so the
                // default does not overwrite it. An empty or failed list leaves the empty state.
                if (address != null || result == null || !result.isSucceeded()
                        || result.addresses == null || result.addresses.isEmpty()) {
                    return;
                }
                // The first address is the fallback, and the first one flagged default wins. For
                // addresses A, B (default) and C, B is shown; with no flag, A is shown.
                YMCtoCAddress chosen = result.addresses.get(0);
                for (YMCtoCAddress item : result.addresses) {
                    if (item.isDefault) {
                        chosen = item;
                        break;
                    }
                }
                showAddress(chosen);
            }
        }, AddressesActivity.ADDRESS_TYPE);
    }

    /**
     * Fills in the company the tracking number belongs to, when none was picked.
     */
    private void guessCompany() {
        String number = courierNumberEdit.getText().toString().trim();
        // A company already set, by the user or an earlier guess, is kept, and an empty number
        // sends no request.
        if (company != null || TextUtils.isEmpty(number)) {
            return;
        }
        LogisticCompanyApis.getLogisticCompanyNameByNum(number, new ResponseCallbackImpl<LogisticCompanyResult>() {
            @Override
            public Object getContextOrFragment() {
                return WriteLogisticActivity.this;
            }

            @Override
            public void onSuccess(LogisticCompanyResult result) {
                // company is checked again because the user may pick one while the lookup is
                // pending; the pick then wins.
                if (company == null && result != null && result.isSucceeded()
                        && result.companyList != null && !result.companyList.isEmpty()) {
                    // Only the first matching company is used.
                    company = result.companyList.get(0);
                    companyNameText.setText(company.companyName);
                }
            }
        });
    }

    private void submit() {
        final String number = courierNumberEdit.getText().toString().trim();
        // Courier forms need both a tracking number and a company with a name; face-to-face forms
        // skip both checks.
        if (type != TYPE_SCENE) {
            if (TextUtils.isEmpty(number)) {
                showToast("请填写物流单号");
                return;
            }
            if (company == null || TextUtils.isEmpty(company.companyName)) {
                showToast("请选择物流公司");
                return;
            }
        }
        ResponseCallbackImpl<BaseResponse> callback = new ResponseCallbackImpl<BaseResponse>() {
            @Override
            public Object getContextOrFragment() {
                return WriteLogisticActivity.this;
            }

            @Override
            public void onSuccess(BaseResponse result) {
                hideLoadingProgress();
                // Success closes with RESULT_OK. Otherwise the server's message is shown if there
                // is one, or else a generic failure toast, and the form stays open.
                if (result != null && result.isSucceeded()) {
                    showToast(R.string.operate_success);
                    setResult(RESULT_OK);
                    finish();
                } else if (result != null && !TextUtils.isEmpty(result.serverMsg)) {
                    showToast(result.serverMsg);
                } else {
                    showToast(R.string.operate_failed);
                }
            }

            @Override
            public void onFailed(Throwable t, int errorNo) {
                // The callback wrapper has shown the server's refusal or the network error.
                hideLoadingProgress();
            }
        };
        // The progress is hidden by onSuccess or onFailed, whichever the request ends with.
        showLoadingProgress();
        // refundDetail is checked before type. A refund reaches this line only after the courier
        // checks, so company is non-null here.
        if (refundDetail != null) {
            RefundApis.sendRefundGoods(refundDetail.getId(), company.companyName, number, callback);
        } else if (type == TYPE_SCENE) {
            // The face-to-face call sends the order id and the shown address, without company or
            // number.
            OrderApis.sendGoodsScene(order.getId(), address, callback);
        } else {
            // The courier call sends company name, tracking number and the shown address for the
            // order.
            OrderApis.sendGoods(order.getId(), company.companyName, number, address, callback);
        }
    }
}
