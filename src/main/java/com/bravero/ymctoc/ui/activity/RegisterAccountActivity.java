/*
 * Final registration step, where the user sets a password for a phone number from an earlier step.
 * The phone number and a token arrive as intent extras from one of the two static starters. Typing
 * in the password field toggles whether the finish button is enabled. Pressing that button sends
 * phone, password and token through RegisterApis.registerCompleteInfo with loginCallback. A
 * succeeded response stores the returned user, private key and token in LoginUserManager and
 * finishes with RESULT_OK; the back button finishes with RESULT_CANCELED.
 */
package com.bravero.ymctoc.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.RegisterApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.LoginUserResult;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

@SuppressLint("ResourceAsColor")
public class RegisterAccountActivity extends BaseActivity implements OnClickListener {

    /**
     * 手机号
     */
    private String phone;
    /**
     * Token from the earlier step, sent along with the password on submit.
     */
    private String token;

    private EditText accountEdit;
    private EditText passwordEdit;
    private View accountBaseline;
    private View passwordBaseline;

    private TextView finishButton;

    private YmTitleBar titleBar;

    /**
     * Both are captured on the finish click, but only password is sent.
     */
    private String account;
    private String password;

    private void readIntentExtras() {
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        token = intent.getStringExtra("token");
    }

    private void initTitleBar() {
        titleBar = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftVisiable(View.VISIBLE);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setLeftDrawable(R.drawable.back_icon);
        titleBar.setTitle("设置密码");
        titleBar.setTitleColor(R.color.black);
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // An explicit RESULT_CANCELED lets a caller that used startActivityForResult tell
                // a back press apart from a completed registration.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    private void findViews() {
        accountEdit = (EditText) findViewById(R.id.register_account_account);
        passwordEdit = (EditText) findViewById(R.id.register_account_pwd);
        finishButton = (TextView) findViewById(R.id.register_account_finish);
        accountBaseline = (View) findViewById(R.id.account_baseline);
        passwordBaseline = (View) findViewById(R.id.password_baseline);
    }

    private void setListeners() {
        finishButton.setOnClickListener(this);
        accountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Enables the finish button only while the password field holds any text, and restores the
        // grey look when it is cleared. The check uses the raw text, so a field of only spaces
        // still enables the button; onClick's trimmed check then stops it.
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    finishButton.setTextColor(getResources().getColor(R.color.white));
                    finishButton.setBackgroundResource(R.drawable.btn_select);
                    finishButton.setClickable(true);
                    finishButton.setEnabled(true);
                } else {
                    finishButton.setClickable(false);
                    finishButton.setEnabled(false);
                    finishButton.setTextColor(getResources().getColor(R.color.c_7));
                    finishButton.setBackgroundColor(getResources().getColor(R.color.c_cc));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * For callers that don't need a result; startActivityForResult below puts the same extras but
     * lets the caller receive RESULT_OK or RESULT_CANCELED.
     */
    public static void startActivity(Activity context, String phone, String token) {
        Intent intent = new Intent(context, RegisterAccountActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("token", token);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity context, String phone, String token,
                                              int requestCode) {
        Intent intent = new Intent(context, RegisterAccountActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("token", token);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_account_finish:
                account = accountEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();

                // An empty trimmed password stops here, before any request is sent or progress is
                // shown.
                if (TextUtils.isEmpty(password)) {
                    showToast("密码不能为空");
                    return;
                }

                // Non-cancelable progress, hidden again by handleLoginResult, onFailed or
                // onFinish.
                showLoadingProgress(getString(R.string.loading), false, null);
                RegisterApis.registerCompleteInfo(phone, "", password, token, loginCallback);
                break;
        }
    }

    /**
     * Field created along with the activity instance, so it already exists when the finish click
     * passes it to the request.
     */
    ResponseCallbackImpl<LoginUserResult> loginCallback = new ResponseCallbackImpl(LoginUserResult.class) {
        public void handleLoginResult(LoginUserResult response) {
            if (response != null) {
                hideLoadingProgress();
                // A response that did not succeed only hides the progress; no message is shown and
                // the screen stays open.
                if (response.isSucceeded()) {
                    // The user, private key and token go into the shared LoginUserManager
                    // singleton before the screen closes.
                    LoginUserManager.getInstance().setCurrentUser(response.user);
                    LoginUserManager.getInstance().setPrivateKey(response.privateKey);
                    LoginUserManager.getInstance().setUserToken(response.token);

                    showToast("注册成功");

                    RegisterAccountActivity.this.setResult(Activity.RESULT_OK);
                    RegisterAccountActivity.this.finish();
                }
            }
        }

        @Override
        public void onFailed(Throwable t, int failedCode) {
            hideLoadingProgress();
        }

        @Override
        public void onFinish() {
            hideLoadingProgress();
        }

        @Override
        public Object getContextOrFragment() {
            return RegisterAccountActivity.this;
        }

        @Override
        public void onSuccess(Object o) {
            // The cast holds because LoginUserResult.class is the type handed to the callback
            // constructor.
            handleLoginResult((LoginUserResult) o);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_account);
        // setListeners must come after findViews because it uses the view fields findViews sets.
        initTitleBar();
        readIntentExtras();
        findViews();
        setListeners();
    }
}
