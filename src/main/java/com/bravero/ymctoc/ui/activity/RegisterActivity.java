/*
 * First registration screen, where the user enters a phone number and submits it to the server.
 * The phone watcher enables the next button only while Utils.verifyPhone accepts the trimmed text.
 * Clicking next calls RegisterApis.registerSendPhoneNum, and a succeeded response opens
 * RegisterVerifyActivity for result with request code 111. When a child screen returns RESULT_OK,
 * this screen also finishes with RESULT_OK, so a completed registration closes the chain back to
 * its caller. One no-double-click listener routes clicks on the next button and the protocol link
 * through processClick.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.RegisterApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.Utils;

public class RegisterActivity extends BaseActivity {

    private YmTitleBar titleBar;
    private EditText phoneEdit;
    private View phoneBaseline;
    private TextView nextButton;
    private TextView protocolText;

    ResponseCallbackImpl<BaseResponse> registerCallback = new ResponseCallbackImpl(BaseResponse.class) {

        public void handleRegisterResponse(BaseResponse response) {
            if (response != null) {
                hideLoadingProgress();
                // A response that did not succeed only hides the progress and leaves the user here
                // without a message.
                if (response.isSucceeded()) {

                    // Rereads the phone field when the response arrives and passes it to the
                    // verify screen.
                    RegisterVerifyActivity.startActivityForResult(RegisterActivity.this,
                            phoneEdit.getText().toString().trim(), 111);
                }
            }
        }

        @Override
        public void onFailed(Throwable t, int failedCode) {
            // Transport failure: hides the progress and shows the network error toast, keeping the
            // user on this screen.
            hideLoadingProgress();
            showToast(R.string.network_error);
        }

        @Override
        public void onFinish() {
            hideLoadingProgress();
        }

        @Override
        public Object getContextOrFragment() {
            return RegisterActivity.this;
        }

        @Override
        public void onSuccess(Object o) {
            handleRegisterResponse((BaseResponse) o);
        }
    };

    //设置标题栏
    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setLeftDrawable(R.drawable.back_icon);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setTitleColor(R.color.black);
        titleBar.setTitle("输入手机号");
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // An explicit RESULT_CANCELED lets a caller that used startActivityForResult tell
                // a back press apart from a finished registration.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    private void findViews() {
        phoneEdit = (EditText) findViewById(R.id.register_phone_textview);
        nextButton = (TextView) findViewById(R.id.register_next_button);
        protocolText = (TextView) findViewById(R.id.register_protocal);
        phoneBaseline = (View) findViewById(R.id.phone_baseline);

        // Starts disabled; only phoneWatcher turns it on, once a number passes verification.
        nextButton.setEnabled(false);

    }

    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every change, so editing a valid number into one verifyPhone rejects
            // disables the button again.
            if (Utils.verifyPhone(phoneEdit.getText().toString().trim())) {
                nextButton.setEnabled(true);
                nextButton.setTextColor(getResources().getColor(R.color.white));
                nextButton.setBackgroundResource(R.drawable.btn_select);
            } else {
                nextButton.setEnabled(false);
                nextButton.setTextColor(getResources().getColor(R.color.c_7));
                nextButton.setBackgroundColor(getResources().getColor(R.color.c_cc));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void setListeners() {
        phoneEdit.addTextChangedListener(phoneWatcher);

        // One instance serves both views; processClick picks the action by view id.
        NoDoubleClickListener clickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                processClick(v);
            }
        };

        nextButton.setOnClickListener(clickListener);
        protocolText.setOnClickListener(clickListener);

        phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

    }

    //发送手机号
    private void sendPhoneNumber(){
        final String phoneNumber = phoneEdit.getText().toString().trim();
        // Non-cancelable progress, hidden again in handleRegisterResponse, onFailed or onFinish.
        showLoadingProgress(getString(R.string.loading), false, null);
        RegisterApis.registerSendPhoneNum(phoneNumber, registerCallback);
    }

    public static void startActivity(Context context){
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Use this form when the caller needs to know whether registration completed, since
     * onActivityResult passes RESULT_OK or RESULT_CANCELED back up.
     */
    public static void startActivityForResult(Activity context, int requestCode){
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is treated alike. A RESULT_OK from a child closes this screen with
        // RESULT_OK. Any other result sets RESULT_CANCELED but keeps the screen open, so the user
        // can change the number.
        if (resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }else{
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogonActivity.from = 0;
        setContentView(R.layout.activity_register);
        // setListeners must come after findViews because it attaches to the views findViews looks
        // up.
        initTitleBar();
        findViews();
        setListeners();
    }

    public void processClick(View view) {
        switch (view.getId()){
            case R.id.register_next_button:{
                sendPhoneNumber();
                break;
            }
            case R.id.register_protocal: {
                // Opens the registration agreement page in WebViewActivity, with its URL taken
                // from a string resource.
                WebViewActivity.startActivity(this, "猎趣注册协议"
                        , getResources().getString(R.string.url_service_agreement));
                break;
            }
        }
    }
}
