/*
 * Second step of a password reset: it shows the phone number passed in by the caller, lets the
 * user type the SMS code, and sends that code to be checked. onCreate builds the views and starts
 * a 60-second countdown that keeps the resend button disabled. It then reads the phone extra
 * before building the hint that uses it. The resend and next buttons go through processClick,
 * which calls SmsVerifyApis with the phone and a callback field. A passed check opens
 * ForgetPasswordActivity3, and a RESULT_OK coming back from it is passed up to this screen's
 * caller while this screen closes.
 */
package com.bravero.ymctoc.ui.activity;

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
import com.bravero.ymctoc.liequnet.api.SmsVerifyApis;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class ForgetPasswordActivity2 extends BaseActivity{

    private YmTitleBar titleBar7;

    private TextView phoneText, regetButton, nextButton;
    private EditText codeEditText;
    private CountdownTask countdownTask;
    /**
     * Extra key written by startActivityForResult and read back by loadPhone, so both sides depend
     * on this one field.
     */
    private static String PHONE_KEY = "phone";
    private String phone;
    /**
     * Starting value for each new CountdownTask; the task constructor copies it, so a change
     * affects only tasks created afterwards.
     */
    private int countdownSeconds = 60;


    private void loadPhone(){
        phone = getIntent().getStringExtra(PHONE_KEY);
    }


    private void initTitleBar() {
        titleBar7 = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar7.setLeftVisiable(View.VISIBLE);
        titleBar7.setBackgroundColor(Color.WHITE);
        titleBar7.setLeftDrawable(R.drawable.back_icon);
        titleBar7.setTitle("输入验证码");
        titleBar7.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The back arrow reports RESULT_CANCELED so the caller can tell that no reset took
                // place.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void initViews() {
        phoneText = (TextView) findViewById(R.id.verify_phone_text);
        codeEditText = (EditText) findViewById(R.id.verify_code_editText);
        regetButton = (TextView) findViewById(R.id.verify_reget_button);
        nextButton = (TextView) findViewById(R.id.verify_next_button);
    }

    private void bindListeners(){
        NoDoubleClickListener listener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                processClick(v);
            }
        };
        regetButton.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so input of only spaces counts as empty and keeps the next
                // button disabled and grey.
                if (!TextUtils.isEmpty(codeEditText.getText().toString().trim())){
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                    nextButton.setBackgroundResource(R.drawable.btn_select);
                    nextButton.setEnabled(true);
                }else{
                    nextButton.setTextColor(getResources().getColor(R.color.c_7));
                    nextButton.setBackgroundColor(getResources().getColor(R.color.c_cc));
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void showPhoneHint(){
        String fullMessage = getResources().getString(R.string.register_verifycode_prompt1)+phone;
        SpannableString string = new SpannableString(fullMessage);
        // The span starts 11 characters before the end, so only the trailing 11 characters turn
        // black (the phone part when it has 11 digits); the whole message must be at least 11
        // characters long or setSpan throws.
        string.setSpan(new ForegroundColorSpan(Color.BLACK), fullMessage.length()-11, fullMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneText.setText(string);
    }

    /**
     * Entry point for callers: it packs the phone under PHONE_KEY and starts this screen, so its
     * result reaches the caller's onActivityResult with requestCode.
     */
    public static void startActivityForResult(Activity parent, String phone, int requestCode){
        Intent intent = new Intent();
        intent.putExtra(PHONE_KEY, phone);
        intent.setClass(parent, ForgetPasswordActivity2.class);
        parent.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so RESULT_OK from any child, such as the 1001 request
        // to ForgetPasswordActivity3, closes this screen and passes success on to its own caller.
        if (resultCode == Activity.RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verify);
        initTitleBar();
        initViews();
        //启动计时器
        countdownTask = new CountdownTask();
        countdownTask.execute();

        bindListeners();
        // loadPhone must run before showPhoneHint, which appends phone to the message; in the
        // other order the hint would end in "null".
        loadPhone();
        showPhoneHint();
    }



    /**
     * The background thread sleeps one second per tick and publishes progress, while the other
     * callbacks update the resend button on the main thread.
     */
    class CountdownTask extends AsyncTask<Void, Void, Void> {
        private int secondsLeft;
        /**
         * Copies countdownSeconds, so with the default 60 the label goes (60), (59) ... (0) before
         * onPostExecute restores it.
         */
        CountdownTask(){
            secondsLeft = countdownSeconds;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button here means processClick cannot start a second countdown or
            // resend while one is running.
            regetButton.setEnabled(false);
            regetButton.setTextColor(getResources().getColor(R.color.c_7));
            regetButton.setBackgroundColor(getResources().getColor(R.color.c_cc));
            regetButton.setText("("+secondsLeft+")" + "重新获取");
        }

        @Override
        protected void onProgressUpdate(Void[] values) {
            super.onProgressUpdate(values);
            regetButton.setText("("+secondsLeft+")" + "重新获取");
        }

        @Override
        protected Void doInBackground(Void[] params) {
            while (secondsLeft > 0){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
                secondsLeft--;
                // onProgressUpdate reads secondsLeft on the main thread to refresh the label with
                // the count just decremented.
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs only when the countdown ends without being cancelled, and re-enables resend
            // with the selectable style.
            super.onPostExecute(aVoid);
            regetButton.setEnabled(true);
            regetButton.setTextColor(getResources().getColor(R.color.white));
            regetButton.setBackgroundResource(R.drawable.btn_select);
            regetButton.setText("重新获取");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the most recently created task is held here, so this cancels the countdown that is
        // currently driving the button.
        if (countdownTask !=null){
            countdownTask.cancel(true);
            countdownTask = null;
        }
    }

    public void processClick(View v){
        switch (v.getId()){
            case R.id.verify_code_clear:
                codeEditText.setText("");
                break;
            case R.id.verify_reget_button:
                // A fresh task is created each time because an AsyncTask instance can execute only
                // once; the button stays disabled until this one finishes.
                countdownTask = new CountdownTask();
                countdownTask.execute();
                // Asks for a new SMS code, passing the same 3 that sendSmsVerify passes below.
                SmsVerifyApis.requestSmsVerify(phone, 3, resendCallback);
                break;
            case R.id.verify_next_button:
                // The code is trimmed before it is sent, which matches the text watcher's check
                // that enabled this button.
                String verifyCode = codeEditText.getText().toString().trim();
                SmsVerifyApis.sendSmsVerify(phone, 3, verifyCode, verifyCallback);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the code check: onFailed shows a retry toast, and a reply that does not report
     * success is ignored.
     */
    ResponseCallbackImpl<BaseResponse> verifyCallback = new ResponseCallbackImpl<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse result) {
            handleVerifyResponse(result);
        }

        @Override
        public void onFailed(Throwable tr, int errCode) {
            showToast("操作失败，请重试");
        }

        @Override
        public Object getContextOrFragment() {
            return ForgetPasswordActivity2.this;
        }

        public void handleVerifyResponse(BaseResponse result){
            if (result.isSucceeded()){
                // Reads the code from the field again and passes it with the phone to the next
                // screen under request code 1001; that screen's RESULT_OK is handled in
                // onActivityResult.
                ForgetPasswordActivity3.startActivityForResult(ForgetPasswordActivity2.this,
                        phone,
                        codeEditText.getText().toString().trim(), 1001);
            }
        }
    };

    /**
     * Callback for the resend request, tied to this activity through getContextOrFragment just as
     * verifyCallback is.
     */
    ResponseCallbackImpl<BaseResponse> resendCallback = new ResponseCallbackImpl<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse result) {
            handleResendResponse(result);
        }

        @Override
        public void onFailed(Throwable tr, int errCode) {
        }

        @Override
        public Object getContextOrFragment() {
            return ForgetPasswordActivity2.this;
        }

        public void handleResendResponse(BaseResponse result){
            if (result.isSucceeded()){


            }


        }
    };

}
