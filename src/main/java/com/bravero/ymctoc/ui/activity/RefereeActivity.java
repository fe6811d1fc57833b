/*
 * Screen where the user enters a referral code and submits it through SettingApis.setRefereeNum,
 * reporting the outcome to the caller as an activity result. The back button returns
 * RESULT_CANCELED. Only a successful server response returns RESULT_OK and closes the screen.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.SettingApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class RefereeActivity extends BaseActivity {

    /**
     * The caller gets this requestCode back in its onActivityResult, with RESULT_OK or
     * RESULT_CANCELED.
     */
    public static void startActivityForResult(Activity ctx,int requestCode){
        Intent intent = new Intent(ctx, RefereeActivity.class);
        ctx.startActivityForResult(intent,requestCode);
    }

    private EditText refereeCodeInput;
    private TextView submitButton;
    private YmTitleBar titleBar;
    /**
     * Silences lint's ResourceAsColor check, which flags the R.color id given to setTitleColor
     * below.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referee);
        refereeCodeInput = (EditText) findViewById(R.id.refree_code);
        submitButton = (TextView) findViewById(R.id.refree_submit);
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleColor(R.color.black);
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setLeftDrawable(R.drawable.back_icon);
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        submitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Empty input never reaches the server; a toast is shown instead.
                if (!TextUtils.isEmpty(refereeCodeInput.getText().toString())){
                    SettingApis.setRefereeNum(refereeCodeInput.getText().toString(), new ResponseCallbackImpl(BaseResponse.class) {
                        public void handleResponse(BaseResponse response) {
                            // A null or unsuccessful response leaves the screen open with no
                            // message. onFailed is empty, so a network failure also keeps the user
                            // here.
                            if (response != null && response.isSucceeded()) {
                                // On success the server's own message is shown before the result
                                // is set and the screen closes.
                                showToast(response.serverMsg);
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }

                        @Override
                        public void onFailed(Throwable throwable, int errorNo) {

                        }

                        @Override
                        public void onSuccess(Object response) {
                            handleResponse((BaseResponse) response);
                        }

                        @Override
                        public Object getContextOrFragment() {
                            return RefereeActivity.this;
                        }
                    });
                }else {
                    showToast("推荐码不能为空");
                }
            }
        });

    }
}
