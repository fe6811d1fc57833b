/*
 * Last step of the password reset: it takes the phone number and the verified SMS code from its
 * intent, lets the user enter a new password, and submits all three through
 * SmsVerifyApis.resetPassword. The submit button stays disabled until the password field holds
 * text that is not blank. When the response reports success, it returns RESULT_OK and closes,
 * which lets ForgetPasswordActivity2 close as well; both back routes return RESULT_CANCELED.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

public class ForgetPasswordActivity3 extends BaseActivity {

    private YmTitleBar titleBar;
    private String phone, code;
    private EditText passwordEditText;
    private TextView updatePasswordButton;
    private String newPassword;

    private void loadIntentExtras(){
        Intent intent = getIntent();
        // The keys "phone" and "code" must match the ones written by startActivityForResult below.
        phone = intent.getStringExtra("phone");
        code = intent.getStringExtra("code");

    }


    private void initTitleBar() {
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setLeftDrawable(R.drawable.back_icon);
        titleBar.setTitle("重设密码");
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void initViews() {
        passwordEditText = (EditText) findViewById(R.id.new_password_edittext);
        updatePasswordButton = (TextView) findViewById(R.id.update_password_textview);
        // Starts disabled because the text watcher only runs after the first edit.
        updatePasswordButton.setEnabled(false);
    }

    private void bindListeners(){
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check uses trimmed text, so spaces alone keep the button disabled and grey.
                if (TextUtils.isEmpty(passwordEditText.getText().toString().trim())){
                    updatePasswordButton.setEnabled(false);
                    updatePasswordButton.setTextColor(getResources().getColor(R.color.c_7));
                    updatePasswordButton.setBackgroundColor(getResources().getColor(R.color.c_cc));
                }else {
                    updatePasswordButton.setTextColor(getResources().getColor(R.color.white));
                    updatePasswordButton.setBackgroundResource(R.drawable.btn_select);
                    updatePasswordButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        updatePasswordButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                processClick(v);
            }
        });
    }

    /**
     * Called by ForgetPasswordActivity2 with the phone and the code it just verified; the result
     * goes back to that activity's onActivityResult.
     */
    public static void startActivityForResult(Activity parent, String phone, String code, int requestCode){
        Intent intent = new Intent(parent, ForgetPasswordActivity3.class);
        intent.putExtra("phone", phone);
        intent.putExtra("code", code);
        parent.startActivityForResult(intent, requestCode);
    }

    /**
     * The hardware back key reports RESULT_CANCELED like the title bar's back arrow, so the
     * previous screen stays open.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password3);
        initTitleBar();
        // Extras are loaded before listeners are bound, so phone and code are set before any click
        // can reach processClick.
        loadIntentExtras();
        initViews();
        bindListeners();
    }

    public void processClick(View v){
        switch (v.getId()){
            case R.id.update_password_textview:
                // The password is trimmed, so leading and trailing spaces are never sent.
                newPassword = passwordEditText.getText().toString().trim();
                SmsVerifyApis.resetPassword(phone, newPassword, code, new ResponseCallbackImpl<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        // Only a response that reports success closes the screen; otherwise the
                        // user stays here with no message.
                        if (result.isSucceeded()){
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onFailed(Throwable tr, int errCode) {
                        // A failed request leaves the entered password in the field, so the user
                        // can tap again to retry.
                        showToast("操作失败，请重试");
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return ForgetPasswordActivity3.this;
                    }
                });
                break;
            default:
                break;
        }
    }
}
