/*
 * Lets the signed-in user bind a mobile number through an SMS code, or replace an already bound
 * one. An unbound user requests a code for the typed number, and submit calls UserApis.bindMobile.
 * A bound user first verifies a code sent to the current number (bindStep 1), then enters,
 * verifies and binds a new number the same way (bindStep 2). A successful bind updates the current
 * user in LoginUserManager, returns RESULT_OK and closes, while CountDownTask blocks code requests
 * for 60 seconds and shares the counting flag with the number watcher.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.SmsVerifyApis;
import com.bravero.ymctoc.liequnet.api.UserApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.UserInfoResult;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

public class MobileBindActivity extends BaseActivity {
    private EditText mobileEdit;
    private EditText verifyCodeEdit;
    private TextView getCodeView;
    private TextView submitView;
    private TextView tipView;
    private YmTitleBar titleBar11;
    /**
     * Only a successful body disables the button and starts the countdown. An unsuccessful body
     * changes nothing, and a transport failure shows the network error toast.
     */
    ResponseCallbackImpl<BaseResponse> smsCallback = new ResponseCallbackImpl(BaseResponse.class) {
        @Override
        public Object getContextOrFragment() {
            return MobileBindActivity.this;
        }

        @Override
        public void onSuccess(Object obj) {
            onSmsSent((BaseResponse) obj);
        }

        @Override
        public void onFailed(Throwable e, int statusCode) {
            showToast(getString(R.string.network_error));
        }

        void onSmsSent(BaseResponse result) {

            if (result != null && result.isSucceeded()) {
                updateGetCodeButton(false, false);
                countDownTask = new CountDownTask();
                countDownTask.execute();
            }
        }
    };

    /**
     * On success, the trimmed number from the input is copied to the current user and marked bound
     * before RESULT_OK, so the caller sees the new state without reloading the user.
     */
    ResponseCallbackImpl<UserInfoResult> bindCallback = new ResponseCallbackImpl(UserInfoResult.class) {
        @Override
        public Object getContextOrFragment() {
            return MobileBindActivity.this;
        }

        @Override
        public void onSuccess(Object obj) {
            onBindSuccess((UserInfoResult) obj);
        }

        @Override
        public void onFailed(Throwable e, int statusCode) {
            showToast(getString(R.string.network_error));
        }

        void onBindSuccess(UserInfoResult result) {
            if (result != null && result.isSucceeded()) {
                LoginUserManager.getInstance().getCurrentUser().setMobile(mobileEdit.getText().toString().trim());
                LoginUserManager.getInstance().getCurrentUser().setBindMobile(true);
                setResult(RESULT_OK);
                finish();
            }
        }
    };
    private CountDownTask countDownTask;
    private User currentUser;
    /**
     * True while a countdown runs. mobileWatcher reads it to keep the get-code button grey and
     * disabled.
     */
    private boolean counting;
    private View bindMobileNumBase;
    private View verifyCodeBase;
    /**
     * Set in initUserState when the user already has a number. It selects the two-step change
     * flow.
     */
    private boolean mobileBound = false;
    /**
     * Used only when mobileBound: 1 verifies the current number and 2 binds the new one. The
     * step-one verify callback moves it to 2.
     */
    private int bindStep = 1;

    TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Non-empty text makes the button red and enabled unless a countdown runs, in which case
        // it stays grey and disabled. Empty text gives grey but enabled. The field is cleared
        // after step one and that passes through here, which re-enables the button the cancelled
        // countdown left disabled.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() > 0) {
                if (!counting)
                    updateGetCodeButton(true, true);
                else
                    updateGetCodeButton(false, false);
            } else updateGetCodeButton(false, true);

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim())) {
                updateSubmitButton(true);
            } else
                updateSubmitButton(true);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Text color follows red. The enabled state always ends equal to enable, because the last
     * setEnabled call overrides the one in either branch.
     */
    private void updateGetCodeButton(boolean red, boolean enable) {
        if (red) {
            getCodeView.setTextColor(getResources().getColor(R.color.red_ff1122));
            getCodeView.setEnabled(red);
        } else {
            getCodeView.setTextColor(getResources().getColor(R.color.c_99));
            getCodeView.setEnabled(true);
        }
        if (enable) getCodeView.setEnabled(true);
        else getCodeView.setEnabled(false);
    }

    /**
     * Counts down on a background thread and updates the button text on the UI thread through
     * progress updates. Example: the text shows (60), then (59), (58) and so on each second down
     * to (0). After that onPostExecute turns the button red and enabled again.
     */
    class CountDownTask extends AsyncTask<Void, Void, Void> {
        private int remainingSeconds;

        public CountDownTask() {
            // Copies countdownSeconds when constructed, so each new task starts from the current
            // value.
            remainingSeconds = countdownSeconds;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return countDown(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onCountDownFinished(aVoid);
        }

        @Override
        protected void onProgressUpdate(Void... voids) {
            onCountDownTick(voids);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            updateGetCodeButton(false, false);
            counting = true;
            getCodeView.setText("(" + remainingSeconds + ")重新发送");
        }

        protected Void countDown(Void... voids) {
            // The loop checks remainingSeconds once per second. stopCountDown therefore ends it
            // after the current sleep, while cancel(true) interrupts the sleep and returns at
            // once.
            while (remainingSeconds > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
                remainingSeconds--;
                publishProgress();
            }
            return null;
        }

        /**
         * Setting -1 only ends the loop. Unlike cancel, the task still completes normally and
         * onPostExecute still runs.
         */
        public void stopCountDown() {
            remainingSeconds = -1;
        }

        /**
         * Called from onPostExecute, which AsyncTask skips for a cancelled task. That is why the
         * step-one cancel path resets the button text itself.
         */
        protected void onCountDownFinished(Void v) {
            super.onPostExecute(v);
            updateGetCodeButton(true, true);
            counting = false;
            getCodeView.setText("重新发送");
        }


        protected void onCountDownTick(Void... voids) {
            super.onProgressUpdate(voids);
            counting = true;
            getCodeView.setText("(" + remainingSeconds + ")重新发送");
        }
    }

    /**
     * Length of the resend lockout in seconds, read by each new CountDownTask.
     */
    private int countdownSeconds = 60;

    /**
     * Bound users see their number read-only with a red, enabled get-code button. Unbound users
     * get an editable field. With no current user, neither branch runs.
     */
    private void initUserState() {
        currentUser = LoginUserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            if (currentUser.isBindMobile()) {
                mobileBound = true;
                tipView.setText(R.string.bind_mobile_tip);
                // Runs after bindListeners, so this setText passes through mobileWatcher.
                mobileEdit.setText(currentUser.mobile);
                mobileEdit.setEnabled(false);
                updateGetCodeButton(true, true);
                submitView.setText("提交");
            } else {
                tipView.setText(R.string.public_verify_tell_info);
                mobileEdit.setEnabled(true);
                updateGetCodeButton(false, true);
            }

        }
        updateSubmitButton(true);
    }

    private void updateSubmitButton(boolean enable) {
        if (enable) {
            submitView.setEnabled(true);
        } else {
            submitView.setEnabled(true);
        }
    }

    private void initViews() {
        tipView = (TextView) findViewById(R.id.bind_mobile_tip);
        mobileEdit = (EditText) findViewById(R.id.bind_mobile_num);
        verifyCodeEdit = (EditText) findViewById(R.id.bind_mobile_verifycode);
        getCodeView = (TextView) findViewById(R.id.bind_mobile_get_code);
        submitView = (TextView) findViewById(R.id.bind_mobile_submit);
        bindMobileNumBase = findViewById(R.id.bind_mobile_num_base);
        verifyCodeBase = findViewById(R.id.bind_mobile_verifycode_base);
    }

    private void bindListeners() {

        mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        mobileEdit.addTextChangedListener(mobileWatcher);
        verifyCodeEdit.addTextChangedListener(codeWatcher);
        // The second argument is a purpose value passed to SmsVerifyApis unchanged: 10 for the
        // current number in step one, 2 in every other case.
        getCodeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (mobileBound) {
                    if (bindStep == 1) {
                        SmsVerifyApis.requestSmsVerify(currentUser.getMobile(), 10, smsCallback);
                    } else {
                        SmsVerifyApis.requestSmsVerify(mobileEdit.getText().toString(), 2, smsCallback);
                    }
                } else {
                    SmsVerifyApis.requestSmsVerify(mobileEdit.getText().toString(), 2, smsCallback);
                }
            }
        });
        submitView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // counting is cleared first so that, after step one, typing the new number turns
                // the get-code button red again.
                if (mobileBound) {
                    counting = false;
                    if (bindStep == 1) {
                        // 1 步骤：
                        SmsVerifyApis.sendSmsVerify(currentUser.mobile, 1, verifyCodeEdit.getText().toString().trim(), new ResponseCallbackImpl(BaseResponse.class) {
                            @Override
                            public Object getContextOrFragment() {
                                return MobileBindActivity.this;
                            }

                            @Override
                            public void onSuccess(Object obj) {
                                onSmsSent((BaseResponse) obj);
                            }

                            @Override
                            public void onFailed(Throwable e, int statusCode) {

                            }

                            void onSmsSent(BaseResponse result) {

                                if (result != null && result.isSucceeded()) {
                                    // Resets the form for the new number. The running countdown is
                                    // stopped and cancelled so it no longer rewrites the button
                                    // text, and both inputs are cleared.
                                    bindStep = 2;
                                    mobileEdit.setText("");
                                    mobileEdit.setHint("新手机号码");
                                    mobileEdit.setEnabled(true);
                                    if (countDownTask != null) {
                                        countDownTask.stopCountDown();
                                        countDownTask.cancel(true);
                                    }
                                    verifyCodeEdit.setText("");
                                    getCodeView.setText("获取验证码");
                                    submitView.setText("提交");
                                }
                            }
                        });
                    } else {
                        //2 步骤：
                        UserApis.bindMobile(mobileEdit.getText().toString().trim(), verifyCodeEdit.getText().toString().trim(), bindCallback);

                    }
                } else {
                    // Unbound users bind in one step with the typed number and code; bindCallback
                    // handles the result.
                    UserApis.bindMobile(mobileEdit.getText().toString().trim(), verifyCodeEdit.getText().toString().trim(), bindCallback);
                }
            }
        });

    }

    private void initTitleBar() {
        titleBar11 = (YmTitleBar) findViewById(R.id.title_bar);
        titleBar11.setLeftVisiable(View.VISIBLE);
        titleBar11.setBackgroundResource(R.color.white);
        titleBar11.setLeftDrawable(R.drawable.bind_mobile_close_bg);
        // Close reports RESULT_CANCELED and stops any running countdown before finishing.
        counting = false;
        titleBar11.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                setResult(RESULT_CANCELED);
                if (countDownTask != null) {
                    countDownTask.stopCountDown();
                }
                finish();
            }
        });
    }

    public static void startActivity(Context ctx) {
        ctx.startActivity(new Intent(ctx, MobileBindActivity.class));
    }

    /**
     * The caller's onActivityResult gets RESULT_OK after a successful bind, or RESULT_CANCELED
     * from the close button.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MobileBindActivity.class), requestCode);
    }


    /**
     * Views are looked up first because every later step uses them. Listeners are attached before
     * initUserState so that its prefilled number reaches mobileWatcher.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        initViews();
        bindListeners();
        initTitleBar();
        initUserState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the background loop end within about one second after the screen is gone.
        if (countDownTask != null) {
            countDownTask.stopCountDown();
        }
        counting = false;
    }

}
