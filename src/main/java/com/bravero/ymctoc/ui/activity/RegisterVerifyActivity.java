/*
 * Shows a screen where the user types an SMS verification code for a phone number received through
 * the launching Intent, and starts a 60-second resend countdown on creation. A TextWatcher enables
 * the next button only while the trimmed code is non-empty. The next button sends phone plus code
 * through RegisterApis; a successful token opens RegisterAccountActivity with request code 110.
 * Its result decides whether this screen finishes with RESULT_OK or clears the code. The resend
 * button restarts the countdown and asks RegisterApis to send the code again. A CountDownTask
 * sleeps on a worker thread and updates the resend button label each second on the UI thread.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.RegisterApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.RegisterTokenResult;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * 注册验证码校验页面
 */
@SuppressLint("ResourceAsColor")
public class RegisterVerifyActivity extends BaseActivity implements View.OnClickListener {

    private TextView phoneText ;
    private TextView regetButton ;
    private TextView nextButton ;
    private View codeBaseline ;
    private EditText codeEditText ;
    /**
     * Configured only in initTitleBar; its back button finishes this screen with RESULT_CANCELED.
     */
    private YmTitleBar titleBar32;
    /**
     * Replaced with a fresh task on each resend; onDestroy stops whichever task is current.
     */
    private CountDownTask countDownTask ;
    private String phone ;
    /**
     * Intent extra key shared by both static launchers and readPhone, so the three must keep using
     * the same key.
     */
    private static String phoneKey = "phone" ;

    /**
     * Starting value copied into each CountDownTask's remainingSeconds by its constructor and by
     * reset.
     */
    private int countDownSeconds = 60 ;



    private void readPhone() {
        this.phone = getIntent().getStringExtra(phoneKey);
    }
    private void initTitleBar(){
        titleBar32 = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar32.setLeftVisiable(View.VISIBLE);
        titleBar32.setBackgroundColor(Color.WHITE);
        titleBar32.setLeftDrawable(R.drawable.back_icon);
        titleBar32.setTitle("输入验证码");
        titleBar32.setTitleColor(R.color.black);
        titleBar32.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void findViews() {
        phoneText = (TextView) findViewById(R.id.verify_phone_text);
        codeEditText = (EditText) findViewById(R.id.verify_code_editText);
        regetButton = (TextView) findViewById(R.id.verify_reget_button);
        nextButton = (TextView) findViewById(R.id.verify_next_button);
        codeBaseline = findViewById(R.id.verify_code_baseline);
    }

    private void bindListeners() {
        regetButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means a code made only of spaces still leaves the button disabled and
                // greyed with c_7 text on c_cc.
                if (TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
                    nextButton.setClickable(false);
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(getResources().getColor(R.color.c_7));
                    nextButton.setBackgroundColor(getResources().getColor(R.color.c_cc));
                } else {
                    nextButton.setClickable(true);
                    nextButton.setEnabled(true);
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                    nextButton.setBackgroundResource(R.drawable.btn_select);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    private void showPhoneHint() {
        String hint = getResources().getString(R.string.register_verifycode_prompt1) + "" + phone ;
        SpannableString str = new SpannableString(hint);
        // Colors the last 11 characters black. When the phone is 11 digits, that is exactly the
        // number appended after the prompt text. Relies on phone being set, so readPhone must run
        // before this.
        str.setSpan(new ForegroundColorSpan(Color.BLACK), hint.length()-11 , hint.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        phoneText.setText(str);
    }

    public static void startActivity(Activity activity , String phone) {
        Intent intent = new Intent();
        intent.putExtra(phoneKey , phone);
        intent.setClass(activity, RegisterVerifyActivity.class);
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity , String phone , int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(phoneKey , phone);
        intent.setClass(activity , RegisterVerifyActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2)
    {
        super.onActivityResult(arg0, arg1, arg2);
        // Request code is not checked. Any child result of RESULT_OK is passed up and closes this
        // screen as well.
        if(arg1 == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
        else if(arg1 == RESULT_CANCELED)
        {
            // On RESULT_CANCELED the old code is cleared, which disables the next button through
            // the TextWatcher. The screen stays open.
            codeEditText.setText("");
            setResult(RESULT_CANCELED);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.verify_reget_button:
            // Starts a new countdown without stopping the current one, then asks for a new code to
            // be sent.
            countDownTask = new CountDownTask();
            countDownTask.execute();

            RegisterApis.registerSendPhoneNum(phone, sendPhoneCallback);
            break;
        case R.id.verify_next_button:
            String code = codeEditText.getText().toString().trim();
            // The loading indicator is hidden again by registerTokenCallback in onFailed, onFinish
            // or handleTokenResult.
            showLoadingProgress(getString(R.string.loading) , false , null);
            RegisterApis.registerSendVerificationCode(phone, code, registerTokenCallback);
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verify);
        initTitleBar();
        findViews();

        // In a newly created activity the field is still null, so the initial countdown begins
        // here. This runs before bindListeners and readPhone.
        if (countDownTask == null) {
            countDownTask = new CountDownTask();
            countDownTask.execute();
        } else {
            countDownTask.reset();
            countDownTask.cancel(true);
        }


        bindListeners();
        readPhone();
        showPhoneHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting remainingSeconds to -1 lets the worker loop exit after its current one-second
        // sleep.
        if (countDownTask != null)
            countDownTask.cancelCountDown();
    }

    ResponseCallbackImpl<RegisterTokenResult> registerTokenCallback = new ResponseCallbackImpl<RegisterTokenResult>() {
        @Override
        public void onSuccess(RegisterTokenResult registerTokenResult) {
            handleTokenResult(registerTokenResult);
        }

        @Override
        public Object getContextOrFragment() {
            return RegisterVerifyActivity.this;
        }

        @Override
        public void onFailed(Throwable error, int errorCode) {
            hideLoadingProgress();
            showToast(R.string.network_error);
        }


        @Override
        public void onFinish() {
            hideLoadingProgress();
        }

        public void handleTokenResult(RegisterTokenResult result) {
            // A null result only leaves the loading indicator to onFinish. A result that is not
            // succeeded hides it but does not navigate.
            if(result != null){
                hideLoadingProgress();
                if (result.isSucceeded()) {
                    // Request code 110 brings the outcome back through onActivityResult above.
                    RegisterAccountActivity.startActivityForResult(RegisterVerifyActivity.this , phone , result.token, 110);
                }
            }

        }
    };

    ResponseCallbackImpl<BaseResponse> sendPhoneCallback = new ResponseCallbackImpl<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse baseResponse) {
            handleSendPhoneResponse(baseResponse);
        }

        @Override
        public Object getContextOrFragment() {
            return RegisterVerifyActivity.this;
        }

        @Override
        public void onFailed(Throwable error, int errorCode) {
        }

        public void handleSendPhoneResponse(BaseResponse response) {
            if (response.isSucceeded()) {
            }
        }
    };

    /**
     * 验证码倒计时
     */
    class CountDownTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written by the worker thread in countDown and read on the UI thread in onPreExecute and
         * onCountDownTick.
         */
        private int remainingSeconds;

        public CountDownTask(){
            remainingSeconds = countDownSeconds ;
        }


        public void reset(){
            remainingSeconds = countDownSeconds ;
        }

        protected Void countDown(Void... params){
            // Starting at 60: after the first sleep the value is 59 and the label reads
            // "(59)重新获取". After 60 ticks it reaches 0 and the loop ends. cancelCountDown's -1 or
            // an interrupt ends it sooner.
            while(remainingSeconds > 0){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                remainingSeconds -- ;
                publishProgress();
            }
            return null ;
        }

        protected void onCountDownFinished(Void result){
            // Runs on the UI thread once the loop ends. It restores the resend button to its
            // enabled, white-text look.
            super.onPostExecute(result);
            regetButton.setEnabled(true);
            regetButton.setTextColor(getResources().getColor(R.color.white));
            regetButton.setBackgroundResource(R.drawable.btn_select);
            regetButton.setText("重新获取");
        }

        public void cancelCountDown(){
            remainingSeconds = -1 ;
        }

        protected void onCountDownTick(Void... params){
            super.onProgressUpdate(params);
            regetButton.setText("("+remainingSeconds + ")重新获取") ;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return countDown(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onCountDownFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the worker starts, so the button is disabled and grey
            // before the first sleep.
            regetButton.setEnabled(false);
            regetButton.setTextColor(getResources().getColor(R.color.c_7));
            regetButton.setBackgroundColor(getResources().getColor(R.color.c_cc));
            regetButton.setText("("+remainingSeconds + ")重新获取") ;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onCountDownTick(values);
        }
    }
}
