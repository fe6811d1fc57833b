/*
 * First step of password recovery: the user enters a phone number, and the next button becomes
 * usable only while that number passes Utils.verifyPhone. Tapping it requests an SMS code. If the
 * request succeeds, the second step opens for a result with the same trimmed number. When the
 * second step returns RESULT_OK, this screen passes RESULT_OK to its own caller and closes, so the
 * whole flow ends at once; the back button reports RESULT_CANCELED instead.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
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
import com.bravero.ymctoc.liequnet.api.SmsVerifyApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.Utils;

public class ForgetPasswordActivity1 extends BaseActivity {

    private EditText phoneEdit;
    private TextView nextButton;


    private void initViews() {
        phoneEdit = (EditText)findViewById(R.id.phone_edittext);
        nextButton = (TextView)findViewById(R.id.next_textview);
    }

    private void initListeners() {
        nextButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                requestSmsCode();
            }
        });
        phoneEdit.addTextChangedListener(phoneWatcher);
    }

    /**
     * Rechecks the whole trimmed field on every edit and switches the button between enabled with
     * the selected style and disabled with grey colors.
     */
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phoneStr = phoneEdit.getText().toString().trim();
            boolean phoneFormatRight = Utils.verifyPhone(phoneStr);//验证手机号是否正确
            //验证发送短信按钮是否可用
            if(phoneFormatRight){
                nextButton.setEnabled(true);
                nextButton.setTextColor(getResources().getColor(R.color.white));
                nextButton.setBackgroundResource(R.drawable.btn_select);
            }else{
                nextButton.setEnabled(false);
                nextButton.setTextColor(getResources().getColor(R.color.c_7));
                nextButton.setBackgroundColor(getResources().getColor(R.color.c_cc));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void requestSmsCode() {
        // Sends the trimmed number with type 3; the response arrives in smsCallback.
        SmsVerifyApis.requestSmsVerify(phoneEdit.getText().toString().trim(), 3, smsCallback);

    }


    /**
     * Kept as a field so every request shares one callback, which refers back to this activity
     * through getContextOrFragment.
     */
    ResponseCallbackImpl<BaseResponse> smsCallback = new ResponseCallbackImpl<BaseResponse>() {
        @Override
        public Object getContextOrFragment() {
            return ForgetPasswordActivity1.this;
        }

        @Override
        public void onFailed(Throwable t, int errorNo) {
            // On a network failure only a toast is shown, and the user stays on this step to try
            // again.
            showToast("获取验证码失败");
        }

        @Override
        public void onSuccess(BaseResponse result) {
            handleSmsResponse(result);
        }
        @Override
        public void onFinish() {
            // onFinish hides the progress indicator after both success and failure.
            hideLoadingProgress();
        }
        public void handleSmsResponse(BaseResponse smsResponse) {
            // A response that is not a success is ignored silently; only success moves to the next
            // step.
            if(smsResponse.isSucceeded()){
                // The number sent on is trimmed the same way as for the SMS request, so the second
                // step receives exactly the number the code was sent to.
                ForgetPasswordActivity2.startActivityForResult(ForgetPasswordActivity1.this, phoneEdit.getText().toString().trim(),1001);
            }
        }
    };


    public static void startActivity(Activity context){
        Intent m = new Intent(context,ForgetPasswordActivity1.class);
        context.startActivity(m);
    }
    /**
     * Uses request code 1001, the same code this screen uses when it opens the second step.
     */
    public static void startActivityForResult(Activity context){
        Intent m = new Intent(context,ForgetPasswordActivity1.class);
        context.startActivityForResult(m,1001);
    }

    @SuppressLint("ResourceAsColor")
    public void initTitleBar(){
        YmTitleBar titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftDrawable(R.drawable.back_icon);
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setTitleColor(R.color.black);
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK, whatever its request code, is passed back to the caller, and this screen
		// then closes.
		if(resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password1);
        // The title bar is configured first; initListeners needs the views found in initViews.
        initTitleBar();
        initViews();
        initListeners();
    }
}
