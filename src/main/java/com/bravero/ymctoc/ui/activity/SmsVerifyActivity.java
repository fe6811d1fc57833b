/*
 * Verifies an SMS code before one of three actions: a withdrawal, binding an Alipay account, or
 * binding a bank account. The caller passes the action type, SMS type, phone, amount and account
 * through startActivityForResult. onCreate reads these, injects the views, and branches on whether
 * the logged-in user already has a mobile number. If so, it shows a masked number and requests a
 * code at once. If not, it shows a phone field and waits for the user. Confirming routes through
 * submitVerifyCode to the matching action, which picks a combined "bind phone too" API for users
 * without a mobile number. A successful code request starts a 60-second countdown on the get-again
 * button, and a successful action ends with RESULT_OK.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.AccountApis;
import com.bravero.ymctoc.liequnet.api.SmsVerifyApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.net.model.WithdrawAccount;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

public class SmsVerifyActivity extends BaseActivity {

    /**
     * Values of withdrawType that pick the action submitVerifyCode runs. Any other value makes
     * confirm do nothing once the checks pass.
     */
    public static final int TYPE_WITHDRAW = 1;
    public static final int TYPE_BIND_ALIPAY = 2;
    public static final int TYPE_BIND_BANK = 3;

    /**
     * Extra keys written by startActivityForResult and read back in onCreate.
     */
    public static final String DATA_TYPE = "type";
    public static final String DATA_PHONE = "phone";
    public static final String DATA_MONEY = "money";
    public static final String DATA_ACCOUNT = "account";
    public static final String DATA_SMS_TYPE = "sms_type";

    @From(R.id.titlebar)
    private YmTitleBar titleBar;
    @From(R.id.sms_verify_notify)
    private TextView notifyText;
    @From(R.id.sms_verify_input)
    private EditText verifyInput;
    @From(R.id.phone_layout)
    private RelativeLayout phoneLayout;
    @From(R.id.sms_phone_input)
    private EditText phoneInput;
    @From(R.id.get_again_btn)
    private Button getAgainButton;
    @From(R.id.confirm_btn)
    private Button confirmButton;
    @From(R.id.sms_phone_input_view)
    private View phoneInputView;

    private int withdrawType; // type
    /**
     * Passed unchanged to SmsVerifyApis.requestSmsVerify.
     */
    private int smsType;
    private double money;
    /**
     * Comes from the extras. For users without a mobile number it is overwritten from phoneInput
     * on get-again and on submit.
     */
    private String phone;
    private WithdrawAccount account;
    /**
     * Seconds left before the get-again button re-enables. 0 means no countdown is running, and
     * the phone field's watcher relies on that.
     */
    private int countdown; // 'get again' button countdown

    /**
     * Read once when the activity is built. Every "has a bound phone" check below uses this
     * snapshot's mobile field.
     */
    User currentUser = LoginUserManager.getInstance().getCurrentUser();

    /**
     * Each message shows the current count, decrements it and posts itself again after 1 s. At 0
     * it restores the plain text and enables the button. Starting from 60, it shows "(60)" through
     * "(1)", then restores about 61 s after startCountdown.
     */
    private Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String getAgain = getString(R.string.get_verify_again);
            if (countdown == 0) {
                getAgainButton.setText(getAgain);
                getAgainButton.setEnabled(true);
            } else {
                getAgainButton.setText("(" + String.valueOf(countdown--) + ")" + getAgain);
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * 跳转到验证码界面
     * @param activity 上下文
     * @param type 类型 <br/>
     * @param phone 手机号 <br/>
     * @param money 金额 <br/>
     * @param account 账号实体 <br/>
     */
    public static void startActivityForResult(Activity activity, int requestCode,
                                              int type, int smsType, String phone, double money, WithdrawAccount account) {
        // account must be Serializable, because onCreate reads it back with getSerializable.
        Intent intent = new Intent(activity, SmsVerifyActivity.class);
        intent.putExtra(DATA_TYPE, type);
        intent.putExtra(DATA_SMS_TYPE, smsType);
        intent.putExtra(DATA_PHONE, phone);
        intent.putExtra(DATA_MONEY, money);
        intent.putExtra(DATA_ACCOUNT, account);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sms_verify);

        // 获取传来的数据
        Bundle args = getIntent().getExtras();
        // Without extras, these fields keep their defaults of 0 and null.
        if (args != null) {
            withdrawType = args.getInt(DATA_TYPE);
            smsType = args.getInt(DATA_SMS_TYPE);
            phone = args.getString(DATA_PHONE);
            money = args.getDouble(DATA_MONEY);
            account = (WithdrawAccount) args.getSerializable(DATA_ACCOUNT);
        }
        // 注入
        Injector.inject(this);

        // Disabled until a code request succeeds or the phone field's watcher enables it.
        getAgainButton.setEnabled(false);

        // 打开键盘
        InputMethodManager manager = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        manager.showSoftInput(verifyInput, 0);

        if (currentUser != null && !TextUtils.isEmpty(currentUser.getMobile())) {
            // 已经绑定手机
            titleBar.setTitle("验证手机");
            phoneLayout.setVisibility(View.GONE);
            phoneInputView.setVisibility(View.GONE);
            // Replaces every "*" in the resource text with the phone. If it has at least 11
            // characters, the first 3 and last 4 are kept around "****", so "12345678901" becomes
            // "123****8901".
            String notify = getString(R.string.phone_verify_notify_mobile).replace(
                    "*", phone.length() >= 11 ? (phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4)) : phone);
            notifyText.setText(notify);
            // Users with a bound phone get a code without pressing anything.
            requestSmsCode(); // 请求验证码
        } else {
            // 未绑定手机
            titleBar.setTitle("绑定手机");
            phoneLayout.setVisibility(View.VISIBLE);
            phoneInputView.setVisibility(View.VISIBLE);
            notifyText.setText(R.string.phone_verify_notify);
        }

        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
            finish();
            }
        });

        // 监听 verify input 的输入，改变相关按钮的可用状态
        verifyInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    confirmButton.setEnabled(true);
                } else { 
                    confirmButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Decided by phoneInput's own visibility flag. In this branch the get-code button is
        // enabled only while the field is non-empty and no countdown runs.
        if (phoneInput.getVisibility() == View.VISIBLE) {
            // 未绑定手机
            getAgainButton.setBackgroundResource(R.drawable.verifycode_bg);
            phoneInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().length() > 0) {
                        // Typing during a countdown cannot re-enable the button before it reaches
                        // 0.
                        if (countdown == 0) {
                            getAgainButton.setEnabled(true);
                        } else {
                            getAgainButton.setEnabled(false);
                        }
                    } else {
                        getAgainButton.setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else {
            // 已绑定手机
            getAgainButton.setEnabled(true);
            // The bound-phone case enables the button straight away, even though a code request
            // was already sent above.
            getAgainButton.setBackgroundResource(R.drawable.code_btn_selector);
        }

        // A single listener serves both buttons, telling them apart by view identity.
        // NoDoubleClickListener wraps the clicks.
        NoDoubleClickListener listener = new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                if (v == getAgainButton) {
                    // Unbound users send whatever is in the field, untrimmed, to the code request.
                    // Submit later reads the trimmed text.
                    if (currentUser == null || TextUtils.isEmpty(currentUser.getMobile())) {
                        phone = phoneInput.getText() + "";
                    }
                    requestSmsCode(); // 请求验证码
                } else if (v == confirmButton) {
                    submitVerifyCode();
                }
            }
        };
        getAgainButton.setOnClickListener(listener);
        confirmButton.setOnClickListener(listener);
    }

    /**
     * 请求验证码
     */
    private void requestSmsCode() {
        // Both outcomes of the request hide the progress indicator again.
        showLoadingProgress();
        SmsVerifyApis.requestSmsVerify(phone, smsType, new ResponseCallbackImpl<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse response) {
                handleResponse(response);
            }

            private void handleResponse(BaseResponse response) {
                hideLoadingProgress();
                // Only a successful response disables the button and starts the countdown. A
                // failure leaves it as it was, so the user can retry.
                if (response != null && response.isSucceeded()) {
                    getAgainButton.setEnabled(false);
                    startCountdown(); // 启动「再次获取验证码」按钮的倒计时
                }
            }

            @Override
            public Object getContextOrFragment() {
                return SmsVerifyActivity.this;
            }

            @Override
            public void onFailed(Throwable error, int errorCode) {
                hideLoadingProgress();
            }
        });
    }

    /**
     * 提交验证码 <br/>
     * 如果没有绑定手机，同时绑定手机 <br/>
     */
    private void submitVerifyCode() {
        // An empty code shows a toast and sends no request.
        String code = verifyInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.verify_code_empty);
        } else {
            // Unbound users must supply a phone here. An empty one stops before any network call,
            // so no action runs without it.
            if (currentUser == null || TextUtils.isEmpty(currentUser.getMobile())) {
                // 1. 如果没有绑定手机，读取输入的手机号
                phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast(R.string.sms_phone_empty);
                    return;
                }
            }
            if (withdrawType == TYPE_WITHDRAW) {
                // 2.1 提现
                withdraw(code);
            } else if (withdrawType == TYPE_BIND_ALIPAY) {
                // 2.2 绑定支付宝账号
                bindAlipay(code);
            } else if (withdrawType == TYPE_BIND_BANK) {
                // 2.3 绑定银行卡账号
                bindBank(code);
            }
        }
    }

    /**
     * 提交提现
     */
    private void withdraw(String code) {
        showLoadingProgress();
        // Sends the amount from the extras, the typed code and the account's type. The fourth
        // argument is the fixed string "account".
        AccountApis.withDraw(money,
                code,
                account.type,
                "account",
                new ResponseCallbackImpl<BaseResponse>() {

                    @Override
                    public void onFailed(Throwable error, int errorCode) {
                        hideLoadingProgress();
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        handleResponse(response);
                    }

                    private void handleResponse(BaseResponse response) {
                        hideLoadingProgress();
                        if (response.isSucceeded()) {
                            // The account type picks the success message: 0 for Alipay text, 1 for
                            // bank text. Other types show no toast but still finish with
                            // RESULT_OK.
                            if (account.type == 0) {
                                showToast(getString(R.string.withdraw_success) + "。"
                                        + getString(R.string.withdraw_success_info_ali));
                            }
                            if (account.type == 1) {
                                showToast(getString(R.string.withdraw_success) + "。"
                                        + getString(R.string.withdraw_success_info_bank));
                            }
                            finishWithResult(); // 提现成功
                        } else {
                            // 提现失败
                            showToast(response.serverMsg);
                        }
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return SmsVerifyActivity.this;
                    }
                });
    }

    /**
     * 绑定支付宝账号 <br/>
     * 如果没有绑定手机，绑定支付宝的同时绑定手机 <br/>
     */
    private void bindAlipay(String code) {
        // Progress is shown once here, and the callback of whichever branch runs hides it.
        showLoadingProgress();
        if (currentUser == null || TextUtils.isEmpty(currentUser.getMobile())) {
            bindMobileAlipay(code);
        } else {
            bindAlipayAccount(code);
        }
    }

    /**
     * Takes the account number before the holder name, which is the reverse of bindAlipay's order,
     * followed by the code and the phone.
     */
    private void bindMobileAlipay(String smsCode) {
        AccountApis.bindMobileAliPay(account.account, //支付宝账号
                account.accountName, //支付宝姓名
                smsCode, //短信
                phone, //手机号
                new ResponseCallbackImpl<BaseResponse>() {

                    @Override
                    public void onSuccess(BaseResponse response) {
                        handleResponse(response);
                    }

                    private void handleResponse(BaseResponse response) {
                        hideLoadingProgress();
                        if (response.isSucceeded()) {
                            showToast(R.string.set_withdraw_account_success);
                            finishWithResult();
                        } else {
                            showToast(response.serverMsg);
                        }
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return SmsVerifyActivity.this;
                    }

                    @Override
                    public void onFailed(Throwable error, int errorCode) {
                        hideLoadingProgress();
                    }
                });
    }

    /**
     * 只绑定支付宝，前提是已经绑定手机 <br/>
     */
    private void bindAlipayAccount(String smsCode) {
        // Argument order is name, account, code; bindMobileAliPay puts account before name.
        AccountApis.bindAlipay(account.accountName, //支付宝姓名
                account.account, //支付宝账号
                smsCode, //验证码
                new ResponseCallbackImpl<BaseResponse>() {

                    public void handleResponse(BaseResponse response) {
                        hideLoadingProgress();
                        if (response.isSucceeded()) {
                            showToast(R.string.set_withdraw_account_success);
                            finishWithResult();
                        } else {
                            showToast(response.serverMsg);
                        }
                    };

                    @Override
                    public void onFailed(Throwable error, int errorCode) {
                        hideLoadingProgress();
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return SmsVerifyActivity.this;
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        handleResponse(response);
                    }
                });
    }

    /**
     * 绑定银行卡账号 <br/>
     * 如果没有绑定手机，绑定银行卡的同时绑定手机 <br/>
     */
    private void bindBank(String code) {
        showLoadingProgress();
        if (currentUser == null || TextUtils.isEmpty(currentUser.getMobile())) {
            bindMobileBank(code);
        } else {
            bindBankAccount(code);
        }
    }

    /**
     * 只绑定银行卡
     */
    private void bindBankAccount(String smsCode) {
        // Argument order is bank name, holder name, card number, code; bindMobileBank swaps the
        // holder name and card number.
        AccountApis.bindBankAccount(account.bankName, //银行名称
                account.accountName, //开户名
                account.account, //银行卡号
                smsCode, //短信
                new ResponseCallbackImpl<BaseResponse>() {

                    @Override
                    public void onSuccess(BaseResponse response) {
                        handleResponse(response);
                    }

                    private void handleResponse(BaseResponse response) {
                        hideLoadingProgress();
                        if (response.isSucceeded()) {
                            showToast(R.string.set_withdraw_account_success);
                            finishWithResult();
                        } else {
                            showToast(response.serverMsg);
                        }
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return SmsVerifyActivity.this;
                    }

                    @Override
                    public void onFailed(Throwable error, int errorCode) {
                        hideLoadingProgress();
                    }
                });
    }

    /**
     * 绑定手机同时绑定银行卡
     */
    private void bindMobileBank(String smsCode) {
        // Argument order is bank name, card number, holder name, code, phone. It differs from
        // bindBankAccount in the middle two.
        AccountApis.bindMobileBank(account.bankName, //银行名称 
                account.account, //银行卡号 
                account.accountName, //开户姓名
                smsCode, //验证码
                phone,//手机号
                new ResponseCallbackImpl<BaseResponse>() {

                    @Override
                    public void onSuccess(BaseResponse response) {
                        handleResponse(response);
                    }

                    private void handleResponse(BaseResponse response) {
                        hideLoadingProgress();
                        if (response.isSucceeded()) {
                            showToast(R.string.set_withdraw_account_success);
                            finishWithResult();
                        } else {
                            showToast(response.serverMsg);
                        }
                    }

                    @Override
                    public Object getContextOrFragment() {
                        return SmsVerifyActivity.this;
                    }

                    @Override
                    public void onFailed(Throwable error, int errorCode) {
                        hideLoadingProgress();
                    }
                });
    }

    /**
     * 提现、绑定支付宝或银行卡成功时，调用 <br/>
     * 这样上一个页面可以通过 onActivityResult 获取成功通知 <br/>
     */
    private void finishWithResult() {
        // No data intent is attached; the caller only sees RESULT_OK.
        setResult(RESULT_OK);
        finish(); 
    }

    /**
     * 开始验证码按钮的倒计时 <br/>
     */
    private void startCountdown() {
        // The first tick comes 1 s later, so the button shows "(60)" one second after a successful
        // request.
        countdown = 60;
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
