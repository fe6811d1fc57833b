/*
 * Shows a read-only view of a product's enrollment in a discount activity and lets the user cancel
 * it or agree to a price update. All data comes from the host DiscountEnrollActivity's mProduct.
 * onCreateView inflates the layout and binds the views, then onActivityCreated takes the host and
 * fills the views. Both buttons send the product id and the activity id found in the product's
 * discount stage through EnrollApis. On success they toast the server message, set RESULT_OK and
 * finish the host.
 */
package com.bravero.ymctoc.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.EnrollApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.DiscountStage;
import com.bravero.ymctoc.net.model.ExerciseProduct;
import com.bravero.ymctoc.net.model.ProductDiscountInfo;
import com.bravero.ymctoc.ui.activity.DiscountEnrollActivity;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.EnrollProductView;
import com.bravero.ymctoc.utility.RichTextUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.DateTimeUtils;

public class DiscountEnrollBrowserFragment extends BaseFragment {

    /**
     * Host screen, assigned in onActivityCreated; fillData and both button actions read the
     * product from it.
     */
    private DiscountEnrollActivity activity;

    private View reasonLayout;
    private TextView reasonText;
    private TextView reasonDetailText;
    private TextView priceText;
    private TextView productNumText;
    private TextView enrollDateText;
    private EnrollProductView productView;
    private TextView cancelButton;
    private TextView agreeUpdateButton;
    private View bottomLine;

    /**
     * Runs in onCreateView before activity is assigned; the listeners attached here only touch
     * activity when a button is clicked.
     */
    private void bindViews(View view) {
        reasonLayout = view.findViewById(R.id.ll_reason);
        reasonText = (TextView) view.findViewById(R.id.tv_reason);
        reasonDetailText = (TextView) view.findViewById(R.id.tv_reason_detail);
        priceText = (TextView) view.findViewById(R.id.tv_price);
        productNumText = (TextView) view.findViewById(R.id.tv_product_num);
        enrollDateText = (TextView) view.findViewById(R.id.tv_enroll_date);
        productView = (EnrollProductView) view.findViewById(R.id.view_enroll_product);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel_enroll);
        agreeUpdateButton = (TextView) view.findViewById(R.id.tv_agree_update_price);
        bottomLine = view.findViewById(R.id.view_line_bottom);
        setClickListeners();
    }

    private void setClickListeners() {
        cancelButton.setOnClickListener(clickListener);
        agreeUpdateButton.setOnClickListener(clickListener);
    }

    /**
     * Walks product, then discount info, then discount stage, and returns an empty string if any
     * link in that chain is null.
     */
    private String getActivityId() {
        String activityId = "";
        ExerciseProduct product = activity.mProduct;
        if (product != null) {
            ProductDiscountInfo discountInfo = product.getProductDiscountInfo();
            if (discountInfo != null) {
                DiscountStage discountStage = discountInfo.getDiscountStage();
                if (discountStage != null) {
                    activityId = discountStage.getActivityId();
                }
            }
        }
        return activityId;
    }

    private boolean isActivityIdEmpty() {
        return TextUtils.isEmpty(getActivityId());
    }

    private void agreeUpdatePrice() {
        // Without an activity id no request is sent and the click has no visible effect.
        if (!isActivityIdEmpty()) {
            activity.showLoadingProgress();
            EnrollApis.requestAgreeUpdatePrice(getActivityId(), activity.mProduct.getId(), new ResponseCallbackImpl(BaseResponse.class) {
                @Override
                public Object getContextOrFragment() {
                    return this;
                }

                @Override
                public void onSuccess(Object object) {
                    onAgreeUpdateResult((BaseResponse) object);
                }

                @Override
                public void onFailed(Throwable error, int errorNo) {

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    activity.hideLoadingProgress();
                }

            });
        }
    }

    private void onAgreeUpdateResult(BaseResponse response) {
        // An unsuccessful response leaves the screen open with no message from this method.
        if (response != null && response.isSucceeded()) {
            activity.showToast(response.getServerMsg());
            // The host returns RESULT_OK to whoever started it, then closes.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void cancelEnroll() {
        if (!isActivityIdEmpty()) {
            activity.showLoadingProgress();
            EnrollApis.requestCancelEnroll(getActivityId(), activity.mProduct.getId(), new ResponseCallbackImpl(BaseResponse.class) {
                @Override
                public Object getContextOrFragment() {
                    return this;
                }

                @Override
                public void onSuccess(Object object) {
                    onCancelResult((BaseResponse) object);
                }

                @Override
                public void onFailed(Throwable error, int errorNo) {

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    activity.hideLoadingProgress();
                }

            });
        }
    }

    private void onCancelResult(BaseResponse response) {
        if (response != null && response.isSucceeded()) {
            activity.showToast(response.getServerMsg());
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void fillData() {
        // With no product, every view keeps its layout defaults.
        if (activity.mProduct != null) {
            productView.fillDataToView(activity.mProduct);
            String state = activity.mProduct.getProductStateCase();
            String reason = activity.mProduct.getProductRefusedReasonDetail();
            String refusedTitle = activity.mProduct.getRefusedReasonDetailMarkStr();
            // With both state and reason, the two are shown on separate lines, and refusedTitle is
            // coloured through RichTextUtils. With only a state, the plain reason row is shown
            // instead. With no state, neither view's visibility is changed.
            if (!TextUtils.isEmpty(state) && !TextUtils.isEmpty(reason)) {
                reasonDetailText.setVisibility(View.VISIBLE);
                reasonLayout.setVisibility(View.GONE);
                reasonDetailText.setText(RichTextUtils.addColorToText(getContext(), state + "\n" + reason, refusedTitle));
            } else if (!TextUtils.isEmpty(state)) {
                reasonText.setText(state);
                reasonDetailText.setVisibility(View.GONE);
                reasonLayout.setVisibility(View.VISIBLE);
            }
            // Concatenating with an empty string turns the stock count into text before it is
            // shown.
            productNumText.setText("" + activity.mProduct.stockCount);
            ProductDiscountInfo discountInfo = activity.mProduct.getProductDiscountInfo();
            if (discountInfo != null) {
                // Price and start date are filled only when discount info exists, and the date
                // also needs a discount stage.
                priceText.setText(PriceUtils.formatPrice(discountInfo.getDiscountPrice()));
                if (discountInfo.getDiscountStage() != null) {
                    enrollDateText.setText(DateTimeUtils.formatDate(discountInfo.getDiscountStage().getStartTime()));
                }
            }
            updateButtonsByState();
        }
    }

    /**
     * ENROLL hides only the agree button. SUCESS_EXERCISE hides both buttons and the bottom line
     * and switches the title to the enroll-detail text. Any other state leaves both buttons
     * visible.
     */
    private void updateButtonsByState() {
        if (activity.mProduct.getState() == ExerciseProduct.ExerciseProductState.ENROLL) {
            agreeUpdateButton.setVisibility(View.GONE);
        } else if (activity.mProduct.getState() == ExerciseProduct.ExerciseProductState.SUCESS_EXERCISE) {
            agreeUpdateButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            activity.setTitleText(R.string.enroll_detail_title);
            bottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * Both buttons share this listener, which picks the action by view id.
     */
    NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel_enroll:
                    cancelEnroll();
                    break;
                case R.id.tv_agree_update_price:
                    agreeUpdatePrice();
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes the fragment is always hosted by DiscountEnrollActivity.
        this.activity = (DiscountEnrollActivity) getActivity();
        fillData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the view is attached by the fragment framework when returned.
        View view = inflater.inflate(R.layout.fragment_browser_discount_enroll, null);
        bindViews(view);
        return view;
    }
}
