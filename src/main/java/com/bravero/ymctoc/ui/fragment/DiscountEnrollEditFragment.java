/*
 * Collects the price, quantity and, for discount activities, a date and agreement for enrolling
 * the host's product, then submits the enrollment. onCreateView takes the host
 * DiscountEnrollActivity before binding, because binding reads the product's stock and
 * isFromBanner. onActivityCreated then fills the product view and, outside the banner flow, loads
 * the protocol page. The price comes from PriceEditorDialog through priceDismissListener, the
 * quantity from NumberEditorView, and the date from setTextDate. submitEnroll validates these
 * fields and calls either the banner request or the discount request; on success the host is
 * finished with RESULT_OK.
 */
package com.bravero.ymctoc.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.EnrollApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.ui.activity.DiscountDateSelectedActivity;
import com.bravero.ymctoc.ui.activity.DiscountEnrollActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.EnrollProductView;
import com.bravero.ymctoc.ui.widget.NumberEditorView;
import com.bravero.ymctoc.ui.widget.PriceEditorDialog;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.TextUtils;

import java.text.DecimalFormat;

public class DiscountEnrollEditFragment extends BaseFragment {

    private DiscountEnrollActivity activity;
    private View setPriceLayout;
    private View enrollDateLayout;
    private TextView priceText;
    private TextView priceUnitText;
    private TextView enrollDateText;
    private CheckBox agreementCheckBox;
    private EnrollProductView productView;
    private NumberEditorView numberEditor;
    private TextView submitButton;
    private WebView protocolWebView;

    /**
     * Created once on first use and reused, so the maximum price is fixed from the values at that
     * first creation.
     */
    private PriceEditorDialog priceEditorDialog;

    private void bindViews(View view) {
        setPriceLayout = view.findViewById(R.id.rl_set_price_layout);
        enrollDateLayout = view.findViewById(R.id.rl_enroll_date);
        priceText = (TextView) view.findViewById(R.id.tv_price);
        priceUnitText = (TextView) view.findViewById(R.id.tv_price_unit);
        enrollDateText = (TextView) view.findViewById(R.id.tv_enroll_date);
        agreementCheckBox = (CheckBox) view.findViewById(R.id.cb_agreement);
        productView = (EnrollProductView) view.findViewById(R.id.view_enroll_product);
        numberEditor = (NumberEditorView) view.findViewById(R.id.number_editor);
        // Quantity is limited to the range 1 to the product's stock count.
        numberEditor.setMinNumber(1);
        numberEditor.setMaxNumber(activity.mProduct.getStockCount());
        protocolWebView = (WebView) view.findViewById(R.id.web_view);
        submitButton = (TextView) view.findViewById(R.id.tv_submit_commit);
        setListeners();
        // The banner flow hides the agreement and date rows; submitEnroll skips their checks on
        // that path too.
        if (activity.isFromBanner()) {
            view.findViewById(R.id.rl_agreement).setVisibility(View.GONE);
            enrollDateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Text that does not parse leaves the price at 0.0, so "abc", "0" and "-1" are invalid and
     * "12.5" is valid.
     */
    private boolean isPriceInvalid(String string) {
        double price = 0.0;
        try {
            price = Double.valueOf(string);
        } catch (NumberFormatException ignored) { }
        return price <= 0;
    }

    private void setListeners() {
        setPriceLayout.setOnClickListener(clickListener);
        enrollDateLayout.setOnClickListener(clickListener);
        numberEditor.setEditTextChangedListener(new NumberEditorView.onTextChangedListener() {
            @Override
            public void onNumberChanged(int number) {
                // Puts the lower bound back to 1 if it has dropped to 0 or below.
                if (numberEditor.getMinNumber() <= 0) {
                    numberEditor.setMinNumber(1);
                }
                // The minus button is disabled at 0 or below, and the plus button is disabled at
                // or above the maximum. With a maximum of 5, the number 3 enables both buttons and
                // 5 disables plus.
                if (number <= 0) {
                    numberEditor.setLeftEnable(false);
                    numberEditor.setRightEnable(true);
                } else if (number > 0 && number < numberEditor.getMaxNumber()) {
                    numberEditor.setLeftEnable(true);
                    numberEditor.setRightEnable(true);
                } else {
                    numberEditor.setLeftEnable(true);
                    numberEditor.setRightEnable(false);
                }
            }
        });
        submitButton.setOnClickListener(clickListener);
    }

    /**
     * Banner enrollments carry no date.
     */
    private void enroll(double price, int number) {
        enrollWithDate(price, number, null);
    }

    private void enrollWithDate(double price, int number, String date) {
        activity.showLoadingProgress();
        ResponseCallbackImpl callback = new ResponseCallbackImpl(BaseResponse.class) {
            @Override
            public Object getContextOrFragment() {
                return this;
            }

            @Override
            public void onSuccess(Object object) {
                onEnrollResult((BaseResponse) object);
            }

            @Override
            public void onFailed(Throwable error, int errorNo) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                activity.hideLoadingProgress();
            }
        };
        // The banner path sends the banner id and name; the discount path sends the discount
        // activity id and the chosen date.
        if (activity.isFromBanner()) {
            EnrollApis.requestEnroll(activity.mBanner.getBannerId(), activity.mBanner.getBannerName(), activity.mProduct.getId(), price, number, callback);
        } else {
            EnrollApis.requestEnrollDiscount(activity.mDiscountActivity.getId(), activity.mProduct.getId(), price, number, date, callback);
        }
    }

    private void onEnrollResult(BaseResponse response) {
        if (response != null && response.isSucceeded()) {
            // Falls back to a fixed success toast when the server message is empty.
            if (TextUtils.isEmpty(response.getServerMsg())) {
                activity.showToast("提交成功");
            } else {
                activity.showToast(response.getServerMsg());
            }
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void submitEnroll() {
        String price = priceText.getText().toString().trim();
        double priceDouble = 0;
        int number = 0;
        // An empty price shows a tip; a price that does not parse returns silently without one.
        if (TextUtils.isEmpty(price)) {
            activity.showToast(R.string.discount_price_null_tip);
            return;
        } else {
            try {
                priceDouble = Double.valueOf(price);
            } catch (Exception e) {
                return;
            }
        }
        number = numberEditor.getEditTextNumber();
        // A quantity below 1 is rejected with a tip.
        if (number < 1) {
            activity.showToast(R.string.discount_stack_zero_tip);
            return;
        }

        if (activity.isFromBanner()) {
            enroll(priceDouble, number);
        } else {
            // Only the discount path needs a date and a ticked agreement, and the date is checked
            // first.
            String date = enrollDateText.getText().toString().trim();
            if (TextUtils.isEmpty(date)) {
                activity.showToast(R.string.discount_date_null_tip);
                return;
            }
            if (!agreementCheckBox.isChecked()) {
                activity.showToast(R.string.discount_agreement_tip);
                return;
            }
            enrollWithDate(priceDouble, number, date);
        }
    }

    private void showPriceEditor() {
        if (priceEditorDialog == null) {
            priceEditorDialog = new PriceEditorDialog(getActivity());

            int maxRate = activity.getPercentDiscount();
            // The rate is capped at 100, and a rate of 0 leaves the factor at 1, meaning the full
            // price. A rate of 80 on a price of 50 gives 0.8 × 50 = 40.
            maxRate = maxRate < 100 ? maxRate : 100;

            // 最大价格必须为小数.
            float rate = 1;
            if (maxRate != 0) {
                rate = maxRate * 1.0f / 100;
            }
            double maxPrice = activity.mProduct.getPrice() * rate;
            priceEditorDialog.setMaxPrice(maxRate, maxPrice);
            priceEditorDialog.setDialogType(PriceEditorDialog.DialogType.enroll);
            priceEditorDialog.setOnEditorDismissListener(priceDismissListener);
        }

        priceEditorDialog.show();
    }

    private PriceEditorDialog.PriceEditorDismissListener priceDismissListener = new PriceEditorDialog.PriceEditorDismissListener() {
        @Override
        public void onPriceEdit(String price, String discount) {
            DecimalFormat decimalFormat = new DecimalFormat("######0.00");
            // An invalid price clears the text and shows the hint, so a later submit hits the
            // empty-price tip.
            if (isPriceInvalid(price)) {
                priceText.setText("");
                priceText.setHint(R.string.public_product_price_hint);
                priceUnitText.setVisibility(View.GONE);
            } else {
                // A value with a decimal point is formatted to two places, so "12.5" becomes
                // "12.50"; a whole number such as "12" is kept as an integer string.
                price = price.contains(".") ? decimalFormat.format(Double.valueOf(price)) : Integer.valueOf(price).toString();
                priceText.setText(price);
                priceText.setHint("");
                priceUnitText.setVisibility(View.VISIBLE);
            }
        }
    };

    private void fillData() {
        if (activity.mProduct != null) {
            productView.fillDataToView(activity.mProduct);
            //默认选中一件
            numberEditor.setText(1);
            // The protocol URL comes from mDiscountActivity, which the banner flow does not use.
            if (!activity.isFromBanner()) {
                loadProtocolPage();
            }
        }
    }

    private void loadProtocolPage() {
        protocolWebView.getSettings().setJavaScriptEnabled(true);
        protocolWebView.getSettings().setLoadWithOverviewMode(true);
        //显示最新的web内容而无需进行缓存.
        protocolWebView.getSettings().setAppCacheEnabled(false);
        protocolWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        protocolWebView.loadUrl(activity.mDiscountActivity.getEnrollProtocol());
        // Links tapped inside the protocol page are loaded in the same WebView.
        protocolWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.rl_set_price_layout:
                    showPriceEditor();
                    break;
                case R.id.rl_enroll_date:
                    // Opens the date picker with the discount activity and the product.
                    DiscountDateSelectedActivity.startActivity(activity, activity.mDiscountActivity, activity.mProduct);
                    break;
                case R.id.tv_submit_commit:
                    submitEnroll();
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fillData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_discount_enroll, null);
        // The host must be assigned before bindViews, which reads its product and isFromBanner.
        activity = (DiscountEnrollActivity) getActivity();
        bindViews(view);
        return view;
    }

    /**
     * An empty date is ignored, so any previously chosen date stays in place.
     */
    public void setTextDate(String date) {
        if (!TextUtils.isEmpty(date)) {
            enrollDateText.setText(date);
        }
    }
}
