/*
 * Lets the user type a reason for rejecting a refund and sends that rejection to the server. The
 * caller launches it through startRefundReject, which passes a RefundDetail as an intent extra.
 * onCreate reads that extra back, wires the title bar and attaches a live character counter to the
 * reason field. The title bar's right button checks the trimmed reason and calls submitReject,
 * whose callback shows a toast and closes the screen. Because finish is overridden, any close
 * through finish reports RESULT_OK to the caller, including the left button and a failed
 * submission.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.RefundApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.RefundDetail;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

public class RefundRejectActivity extends BaseActivity {

    @From(R.id.title_bar)               private YmTitleBar titleBar;
    @From(R.id.edit_reject_reason)      private EditText   rejectReasonEdit;
    @From(R.id.reject_left_number)      private TextView   leftNumberText;
    @From(R.id.reject_right_number)     private TextView   rightNumberText;

    /**
     * Read from the launching intent in onCreate; submitReject sends its id, state and refund sum.
     */
    private RefundDetail refundDetail;
    /**
     * Trimmed reason captured when the right button is pressed, then sent by submitReject.
     */
    private String       rejectReason;

    private void setupReasonCounter() {
        rejectReasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 0 + s.length() is integer addition before the string concatenation, so 12 typed
                // characters show "12" on the left and "200" on the right. The watcher only
                // displays the counts; it never trims or cuts the text.
                leftNumberText.setText(0 + s.length() + "");
                rightNumberText.setText(200 + "");
            }
        });
    }

    //set titleBar listener
    private void setupTitleBarListeners() {
        // left button
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        //right button
        titleBar.setRightBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Trimming first means a reason of only spaces counts as empty and is refused with
                // a toast instead of being submitted.
                rejectReason = rejectReasonEdit.getText().toString().trim();
                if (rejectReason.length() < 1) {
                    YmToastUtils.showToast(getApplicationContext(), "拒绝原因不能为空");
                } else {
                    submitReject();
                }
            }
        });
    }

    private void submitReject(){
        // Hidden again in both handleResponse and onFailed.
        showLoadingProgress();
        RefundApis.rejectRefund(refundDetail.getId(), refundDetail.getState(), rejectReason,
                refundDetail.getRefundSum(), new ResponseCallbackImpl(BaseResponse.class) {
                    public void handleResponse(BaseResponse res) {
                        hideLoadingProgress();
                        if (res.isSucceeded()) {
                            YmToastUtils.showToast(getApplicationContext(), getString(R.string.operate_success));
                        } else {
                            // Error code 1 is the only failure whose server message reaches the
                            // user; any other code gets the generic failure text.
                            if (res.errorCode == 1) {
                                YmToastUtils.showToast(getApplicationContext(), res.serverMsg);
                            }else{
                                YmToastUtils.showToast(getApplicationContext(), getString(R.string.operate_failed));
                            }
                        }
                        // The screen closes after success and after a server-side failure alike;
                        // only onFailed leaves it open so the user can retry.
                        finish();
                    }

                    @Override
                    public void onFailed(Throwable t, int errorNo) {
                        hideLoadingProgress();
                        YmToastUtils.showToast(getApplicationContext(), getString(R.string.network_error));
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return RefundRejectActivity.this;
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The cast holds because BaseResponse.class is the type handed to the
                        // callback constructor.
                        handleResponse((BaseResponse) o);
                    }
                });
    }

    public static void startRefundReject(Activity activity, RefundDetail refundDetail, int requestCode) {
        Intent intent = new Intent();
        // The "refundDetail" key must match the one onCreate reads back with getSerializableExtra.
        intent.putExtra("refundDetail", refundDetail);
        intent.setClass(activity, RefundRejectActivity.class);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        // Because the result is set here, the caller sees RESULT_OK however the screen closes.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refund_reject);

        // Must follow setContentView so that the @From views exist in the inflated layout.
        Injector.inject(this);

        refundDetail = (RefundDetail) getIntent().getSerializableExtra("refundDetail");

        setupTitleBarListeners();

        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.getRightButton().setPadding(0,0,20,0);

        setupReasonCounter();
    }
}
