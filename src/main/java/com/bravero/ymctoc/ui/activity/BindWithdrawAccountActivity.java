/*
 * Collects a withdrawal account in one of two modes picked by the "ali" extra: an ali account
 * (receiver name plus account text) or a bank card (bank chosen in BankListActivity, card number,
 * holder name). When a cardHolder extra is given, the holder name is shown read-only; otherwise it
 * is typed in. Each edit re-runs updateNextButton, which enables the next button only once the
 * visible fields are filled. Tapping the button validates the input, fills a WithdrawAccount,
 * checks it through AccountApis, and on success opens SmsVerifyActivity; a RESULT_OK from that
 * screen is passed back to this activity's caller.
 */
package com.bravero.ymctoc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.AccountApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.net.model.WithdrawAccount;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.RegUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

public class BindWithdrawAccountActivity extends BaseActivity {

    @From(R.id.titlebar)
    private YmTitleBar titleBar3;


    //bank
    @From(R.id.bind_bank)
    private LinearLayout bindBankLayout;

    /**
     * Hidden for good once a bank comes back from the bank list.
     */
    @From(R.id.select_hint)
    private TextView selectHint;

    @From(R.id.bank_name_layout)
    private View bankNameLayout;

    /**
     * Its text, not selectedBank, is what updateNextButton tests to decide whether a bank has been
     * chosen.
     */
    @From(R.id.bank_name_tv)
    private TextView bankNameText;

    @From(R.id.bank_account_number_edit)
    private EditText bankAccountNumberEdit;

    @From(R.id.cash_holder_edit)
    private EditText cashHolderEdit;

    /**
     * Shows cardHolder read-only in bank mode when that extra is non-empty, in place of
     * cashHolderEdit.
     */
    @From(R.id.cash_holder_name)
    private TextView cashHolderNameText;

    @From(R.id.bank_cash_holder_remind)
    private TextView bankCashHolderRemind;
    //ali
    @From(R.id.bind_ali)
    private LinearLayout bindAliLayout;
    @From(R.id.ali_receiver_edit)
    private EditText aliReceiverEdit;

    @From(R.id.ali_receiver_name)
    private TextView aliReceiverName;

    @From(R.id.ali_cash_holder_remind)
    private TextView aliCashHolderRemind;

    @From(R.id.ali_account_edit)
    private EditText aliAccountEdit;
    @From(R.id.account_notify)
    private TextView accountNotify;

    @From(R.id.next_step)
    private Button nextStepButton;

    /**
     * Set from the "ali" extra; it picks the visible layout in initViews and the type codes sent
     * in submitAccount.
     */
    private boolean isAli;
    /**
     * Comes from the "account" extra and may be null, in which case submitAccount creates it; its
     * fields are overwritten on each submit and the object is handed to SmsVerifyActivity.
     */
    private WithdrawAccount withdrawAccount;
    /**
     * Set from BankListActivity's result; submitAccount sends its id, not its bankName, as
     * withdrawAccount.bankName.
     */
    private WithdrawAccount selectedBank; //选中的银行
    /**
     * When non-empty, the holder or receiver name is fixed to this value and its edit field stays
     * hidden.
     */
    private String cardHolder;

    /**
     * Read once when the activity object is built; whether it has a mobile number decides both the
     * button label and which check API submitAccount calls.
     */
    User currentUser = LoginUserManager.getInstance().getCurrentUser();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_withdraw_account);

        // The extras must be read before initViews, which branches on isAli and cardHolder.
        isAli = getIntent().getBooleanExtra("ali", false);
        withdrawAccount = (WithdrawAccount) getIntent().getSerializableExtra("account");
        cardHolder = getIntent().getStringExtra("cardHolder");

        // Must run before titleBar3 and the other view fields are used below.
        Injector.inject(this);
        titleBar3.setBackgroundResource(R.color.white);

        titleBar3.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        // With a mobile number on file the next step verifies it, otherwise it binds one; the same
        // split picks the API in submitAccount.
        if(currentUser!=null && !TextUtils.isEmpty(currentUser.getMobile())){
            nextStepButton.setText("下一步，验证手机");
        }else{
            nextStepButton.setText("下一步，绑定手机");
        }
        initViews();

        // Opens the keyboard on entry and resizes the window so the next button stays reachable
        // above it.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10003 is the request code used by openBankList.
        if ( requestCode == 10003 && resultCode == RESULT_OK ) {
            selectHint.setVisibility(View.GONE);
            selectedBank = (WithdrawAccount) data.getSerializableExtra("bank");
            // A null bank leaves the name text empty, which keeps the next button disabled.
            bankNameText.setText(selectedBank == null ? "":selectedBank.bankName);
            updateNextButton();
        } else {
            // 10002 is the SmsVerifyActivity request from submitAccount; success there means the
            // account is bound, so RESULT_OK goes back to the caller of this screen.
            if (requestCode == 10002 && resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }
            // super is called only for results other than the bank-list one.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initViews() {
        // Only one of the two layouts is ever visible, and updateNextButton relies on that
        // visibility to tell the modes apart.
        if ( isAli ) {
            bindBankLayout.setVisibility(View.GONE);
            bindAliLayout.setVisibility(View.VISIBLE);
            accountNotify.setText(R.string.set_withdraw_alipayaccount_notify);
            if (TextUtils.isEmpty(cardHolder)) {
                aliReceiverEdit.setVisibility(View.VISIBLE);
                aliReceiverName.setVisibility(View.GONE);
                aliCashHolderRemind.setVisibility(View.GONE);

            } else {
                aliReceiverEdit.setVisibility(View.GONE);
                aliReceiverName.setVisibility(View.VISIBLE);
                aliCashHolderRemind.setVisibility(View.VISIBLE);
                aliReceiverName.setText(cardHolder);
            }
        } else {
            // The bank picker is wired up only in bank mode.
            bankNameLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    openBankList();
                }
            });
            bindBankLayout.setVisibility(View.VISIBLE);
            accountNotify.setText(R.string.set_withdraw_bankaccount_notify);
            bindAliLayout.setVisibility(View.GONE);
            // Restricts the card number field to a numeric keyboard.
            bankAccountNumberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (TextUtils.isEmpty(cardHolder)) {
                cashHolderEdit.setVisibility(View.VISIBLE);
                cashHolderNameText.setVisibility(View.GONE);
                bankCashHolderRemind.setVisibility(View.GONE);
            } else {
                cashHolderEdit.setVisibility(View.GONE);
                bankCashHolderRemind.setVisibility(View.VISIBLE);
                cashHolderNameText.setVisibility(View.VISIBLE);
                cashHolderNameText.setText(cardHolder);
            }
        }

        nextStepButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submitAccount();
            }
        });

        // Sets the starting enabled state before any text has been typed.
        updateNextButton();

        // All four fields get watchers in both modes; updateNextButton ignores the hidden layout,
        // so typing in a hidden field has no effect.
        aliAccountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        });
        aliReceiverEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        });
        bankAccountNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        });
        cashHolderEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        });
    }

    private void submitAccount() {

        // type is 1 for ali and 2 for bank, and is set only on a new object; an account passed in
        // keeps its own type.
        if ( withdrawAccount == null ) {
            withdrawAccount = new WithdrawAccount();
            withdrawAccount.type = isAli? 1: 2;
        }
        if ( isAli ) {
            // The edit field is visible only when no cardHolder was given, so its visibility
            // decides where the name comes from.
            if ( aliReceiverEdit.getVisibility() == View.VISIBLE )
                withdrawAccount.accountName = aliReceiverEdit.getText().toString();
            else
                withdrawAccount.accountName = cardHolder;
            withdrawAccount.account = aliAccountEdit.getText().toString();
            if ( TextUtils.isEmpty(withdrawAccount.accountName)) {
                showToast(R.string.alipay_user_empty);
                return;
            }
            if ( TextUtils.isEmpty(withdrawAccount.account)) {
                showToast(R.string.alipay_account_empty);
                return;
            }
        } else {
            // With no bank chosen, bankName becomes null and fails the empty check below.
            withdrawAccount.bankName = selectedBank == null? null :selectedBank.id;
            if ( cashHolderEdit.getVisibility() == View.VISIBLE ) {
                withdrawAccount.accountName = cashHolderEdit.getText().toString();
            }else
                withdrawAccount.accountName = cardHolder;
            withdrawAccount.account = bankAccountNumberEdit.getText().toString();

            // The format check runs first, so a bad number shows bank_card_id_error before any
            // empty-field message, and the later bank_card_id_empty check is reached only if
            // verifyNumber accepted the text.
            if(!RegUtils.verifyNumber(withdrawAccount.account)){
                showToast(R.string.bank_card_id_error);
                return;
            }

            if ( TextUtils.isEmpty(withdrawAccount.bankName)) {
                showToast(R.string.bank_name_empty);
                return;
            }
            if ( TextUtils.isEmpty(withdrawAccount.accountName)) {
                showToast(R.string.bank_card_user_empty);
                return;
            }
            if ( TextUtils.isEmpty(withdrawAccount.account)) {
                showToast(R.string.bank_card_id_empty);
                return;
            }
        }
        // The progress indicator is hidden again in both onFailed and handleResponse.
        showLoadingProgress();

        // These codes differ from withdrawAccount.type: a bank account, for example, has type 2 on
        // the object but sends type 1 and verifyType 3, while ali sends 0 and 2.
        final int verifyType = isAli? 2: 3;
        int type = isAli? 0: 1;
        final String mobile = currentUser == null ? null : currentUser.getMobile();
        // Users without a mobile number go through checkCashAccountThree with a null or empty
        // mobile; the two callbacks are otherwise identical.
        if(currentUser==null || TextUtils.isEmpty(currentUser.getMobile())) {
            AccountApis.checkCashAccountThree(withdrawAccount.account,withdrawAccount.accountName,type,verifyType, mobile, new ResponseCallbackImpl(BaseResponse.class) {
                @Override
                public void onFailed(Throwable e, int i) {
                    hideLoadingProgress();
                }

                @Override
                public Object getContextOrFragment() {
                    return BindWithdrawAccountActivity.this;
                }

                @Override
                public void onSuccess(Object o) {
                    handleResponse((BaseResponse) o);
                }

                // A response that did not succeed only hides the progress indicator here, and the
                // user stays on this screen.
                public void handleResponse(BaseResponse response) {
                    hideLoadingProgress();
                    if ( response.isSucceeded()) {
                        // The verified account travels on to SmsVerifyActivity; its RESULT_OK
                        // under request 10002 is handled in onActivityResult.
                        SmsVerifyActivity.startActivityForResult(BindWithdrawAccountActivity.this, 10002, verifyType, 107, mobile, 0d, withdrawAccount);
                    }
                }
            });
        }else{
            AccountApis.checkCashAccount(withdrawAccount.account, withdrawAccount.accountName,type, verifyType, mobile, new ResponseCallbackImpl(BaseResponse.class) {
                @Override
                public void onFailed(Throwable e, int i) {
                    hideLoadingProgress();
                }

                @Override
                public Object getContextOrFragment() {
                    return BindWithdrawAccountActivity.this;
                }

                @Override
                public void onSuccess(Object o) {
                    handleResponse((BaseResponse) o);
                }

                public void handleResponse(BaseResponse response) {
                    hideLoadingProgress();
                    if ( response.isSucceeded()) {
                        // Same hand-off as in the branch for users without a mobile number.
                        SmsVerifyActivity.startActivityForResult(BindWithdrawAccountActivity.this, 10002, verifyType, 107, mobile, 0d, withdrawAccount);
                    }
                }
            });
        }
    }

    private void openBankList() {
        Intent i = new Intent(this, BankListActivity.class);
        // Passes the current selection under the "bank" key, the same key read back in
        // onActivityResult.
        i.putExtra("bank", selectedBank);
        startActivityForResult(i, 10003);
    }

    private void updateNextButton() {
        // The visible layout, not isAli, decides the mode here. For example, in bank mode with a
        // bank chosen, the number "6222" entered and an editable holder field left empty, the
        // button stays disabled until a name is typed.
        if ( bindBankLayout.getVisibility() == View.VISIBLE ) {
            if ( TextUtils.isEmpty(bankNameText.getText()) ||
                    TextUtils.isEmpty(bankAccountNumberEdit.getText().toString()) )
                nextStepButton.setEnabled(false);
            else if ( cashHolderEdit.getVisibility() == View.VISIBLE ) {
                if ( TextUtils.isEmpty(cashHolderEdit.getText().toString()) ) {
                    nextStepButton.setEnabled(false);
                } else
                    nextStepButton.setEnabled(true);
            } else
                nextStepButton.setEnabled(true);
        } else {
            // In ali mode the account must be non-empty, and the receiver name must be non-empty
            // only when its edit field is shown.
            if ( TextUtils.isEmpty(aliAccountEdit.getText().toString()) )
                nextStepButton.setEnabled(false);
            else if ( aliReceiverEdit.getVisibility() == View.VISIBLE ) {
                if ( TextUtils.isEmpty(aliReceiverEdit.getText().toString())) {
                    nextStepButton.setEnabled(false);
                } else
                    nextStepButton.setEnabled(true);
            } else
                nextStepButton.setEnabled(true);
        }
    }

    /**
     * Uses request code 10013; the caller gets RESULT_OK only after the SMS step reports success.
     */
    public static void startActivityForResult(Activity activity, boolean isAli, WithdrawAccount account, String cardHolder) {
        Intent i = new Intent(activity, BindWithdrawAccountActivity.class);
        i.putExtra("ali", isAli);
        i.putExtra("account", account);
        i.putExtra("cardHolder", cardHolder);
        activity.startActivityForResult(i, 10013);
    }
}
