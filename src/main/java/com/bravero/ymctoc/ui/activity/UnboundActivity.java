/*
 * Unbinds a withdraw account in two steps on one activity. onCreate reads the account, its type
 * and the user's mobile, then showDetail shows the account. Confirming the dialog calls
 * showVerify, which swaps in the verify layout and requests the first code. A handler counts down
 * before another code can be requested. submit checks the code and calls the unbind API that
 * matches type.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.SysConstant;
import com.bravero.ymctoc.liequnet.api.AccountApis;
import com.bravero.ymctoc.liequnet.api.SmsVerifyApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.net.model.WithdrawAccount;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * Unbinds a withdraw account (type 0 Alipay, 1 bank card). The first page shows the account and
 * the unbind button; after the user confirms, the second page asks for the code texted to the
 * bound mobile (type 107, as for binding) and sends un_bind_alipay or un_bind_bank. Answers
 * RESULT_OK once the account is unbound.
 * <p>
 * Layouts unbound_detail (unbound_detail_title_bar, unbound_ali, unbound_bank, unbound_btn) and
 * unbound_set_verifycode (unbound_verfiy_title_bar, verify_info_tv, put_verify_code_edit,
 * get_verify_code; the title bar's right button submits).
 */
public class UnboundActivity extends BaseActivity {

    /**
     * Values of the type extra; anything other than TYPE_BANK is treated as Alipay.
     */
    public static final int TYPE_ALIPAY = 0;
    public static final int TYPE_BANK = 1;

    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_TYPE = "type";
    /**
     * SMS type sent with every code request made here.
     */
    private static final int SMS_TYPE_WITHDRAW_ACCOUNT = 107;

    private WithdrawAccount account;
    private int type;
    /**
     * The current user's mobile, read once in onCreate; it may be null when no user is logged in.
     */
    private String phone;

    private TextView getCodeButton;
    private EditText codeEdit;
    /**
     * Seconds left before another code may be requested; the handler counts it down.
     */
    private int countdown;

    /**
     * Each message shows the remaining seconds and schedules the next one a second later. Message
     * 0 is used throughout, so removing it in onDestroy stops the countdown.
     */
    private final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (countdown <= 0) {
                getCodeButton.setText(R.string.get_verify_again);
                getCodeButton.setEnabled(true);
            } else {
                // The value is shown and then decremented: starting at 60 the button shows 60, 59
                // and so on down to 1. The next message finds 0 and restores the button, about 60
                // seconds after the code was sent.
                getCodeButton.setText("(" + countdown-- + ")" + getString(R.string.get_verify_again));
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * The caller's onActivityResult gets REQUEST_CODE_UNBOUND and RESULT_OK once the account is
     * unbound.
     */
    public static void startActivityForResult(Activity activity, WithdrawAccount account, int type) {
        Intent intent = new Intent(activity, UnboundActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, SysConstant.REQUEST_CODE_UNBOUND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = (WithdrawAccount) getIntent().getSerializableExtra(EXTRA_ACCOUNT);
        // A missing type extra falls back to Alipay.
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_ALIPAY);
        User user = LoginUserManager.getInstance().getCurrentUser();
        phone = user == null ? null : user.getMobile();
        // Without an account there is nothing to show or unbind, so the screen closes at once and
        // showDetail never runs.
        if (account == null) {
            finish();
            return;
        }
        showDetail();
    }

    private void showDetail() {
        setContentView(R.layout.unbound_detail);
        initTitleBar((YmTitleBar) findViewById(R.id.unbound_detail_title_bar), "解除绑定");
        TextView aliView = (TextView) findViewById(R.id.unbound_ali);
        TextView bankView = (TextView) findViewById(R.id.unbound_bank);
        // The bank line shows bank name, holder name and the account value; the Alipay line shows
        // holder name and account.
        if (type == TYPE_BANK) {
            aliView.setVisibility(View.GONE);
            bankView.setVisibility(View.VISIBLE);
            bankView.setText(account.bankName + " " + account.accountName + " 尾号 " + account.account);
        } else {
            bankView.setVisibility(View.GONE);
            aliView.setVisibility(View.VISIBLE);
            aliView.setText("支付宝 " + account.accountName + " " + account.account);
        }
        findViewById(R.id.unbound_btn).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // showVerify runs only on the confirm button; cancel leaves the user on this page.
                DialogUtils.showDialog(UnboundActivity.this, "", "解除绑定后将不能提现到该账户，确定解除绑定吗？",
                        "取消", null, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showVerify();
                            }
                        });
            }
        });
    }

    private void showVerify() {
        // Without a mobile no code can be sent, so the user stays on the detail page with a toast.
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.sms_phone_empty);
            return;
        }
        // setContentView replaces the whole detail layout, so every view below is looked up again
        // in the new layout.
        setContentView(R.layout.unbound_set_verifycode);
        YmTitleBar titleBar = (YmTitleBar) findViewById(R.id.unbound_verfiy_title_bar);
        initTitleBar(titleBar, "验证手机");
        titleBar.setRightText("确定");
        titleBar.setRightVisiable(View.VISIBLE);
        titleBar.setRightBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submit();
            }
        });
        TextView infoText = (TextView) findViewById(R.id.verify_info_tv);
        // A number of at least 11 characters keeps its first three and last four characters with
        // four stars between; an 11-digit number shows characters 1–3 and 8–11. Shorter values are
        // shown whole.
        String masked = phone.length() >= 11 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone;
        infoText.setText("验证码将发送到手机 " + masked);
        codeEdit = (EditText) findViewById(R.id.put_verify_code_edit);
        getCodeButton = (TextView) findViewById(R.id.get_verify_code);
        getCodeButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                requestCode();
            }
        });
        // The first code is requested as soon as the page opens; the button requests further ones.
        requestCode();
    }

    /**
     * Both pages' back buttons close the whole activity without returning a result.
     */
    private void initTitleBar(YmTitleBar titleBar, String title) {
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setTitle(title);
        titleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    private void requestCode() {
        showLoadingProgress();
        // The server is asked to text a code to the bound mobile.
        SmsVerifyApis.requestSmsVerify(phone, SMS_TYPE_WITHDRAW_ACCOUNT, new ResponseCallbackImpl<BaseResponse>(BaseResponse.class) {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoadingProgress();
                if (response != null && response.isSucceeded()) {
                    // The button is disabled and the countdown starts only after the server
                    // accepts; a failed request leaves the button tappable.
                    getCodeButton.setEnabled(false);
                    countdown = 60;
                    countdownHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailed(Throwable t, int code) {
                hideLoadingProgress();
            }

            @Override
            public Object getContextOrFragment() {
                return UnboundActivity.this;
            }
        });
    }

    private void submit() {
        // Surrounding spaces are trimmed, so a code of only spaces counts as empty.
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.verify_code_empty);
            return;
        }
        showLoadingProgress();
        // One callback serves both APIs: success closes with RESULT_OK, and failure only hides the
        // progress so the user can retry.
        ResponseCallbackImpl<BaseResponse> callback = new ResponseCallbackImpl<BaseResponse>(BaseResponse.class) {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoadingProgress();
                if (response != null && response.isSucceeded()) {
                    showToast("已解除绑定");
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailed(Throwable t, int code) {
                hideLoadingProgress();
            }

            @Override
            public Object getContextOrFragment() {
                return UnboundActivity.this;
            }
        };
        // The bank call also sends the account's id and bank name; the Alipay call sends only
        // holder name, account and code.
        if (type == TYPE_BANK) {
            AccountApis.unboundBank(account.getId(), account.bankName, account.accountName, account.account, code, callback);
        } else {
            AccountApis.unboundAlipay(account.accountName, account.account, code, callback);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending countdown messages are removed so the handler does not touch views after the
        // activity is gone.
        countdownHandler.removeMessages(0);
        super.onDestroy();
    }
}
