/*
 * Lets the logged-in user withdraw part of their balance to an Alipay account or a bank account.
 * onCreate injects the views and calls refreshWithdrawView, which splits the balance into integer
 * and decimal labels, shows the account rows the user has and binds each row; the two checkbox
 * listeners share isAlipaySelected and selectedAccount so that clicking one row unchecks the
 * other. The next button runs submitWithdraw, which checks the amount locally and then asks the
 * server through checkWithdrawMoney. If the server accepts, SMS verification starts under request
 * code 10002, and onActivityResult closes this screen with RESULT_OK once that verification
 * succeeds.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.AccountApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.net.model.WithdrawAccount;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.WebImageView;

public class WithdrawActivity extends BaseActivity {

    @From(R.id.titlebar) private YmTitleBar titleBar41;

    @From(R.id.account_decimal) private TextView accountDecimal;
    @From(R.id.account_integer) private TextView accountInteger;

    @From(R.id.account_alipay) private View alipayView;
    @From(R.id.account_bank) private View bankView;

    @From(R.id.withdraw_money_value) private EditText moneyInput;
    @From(R.id.withdraw_money_all) private View withdrawAllButton;

    @From(R.id.next_step) private View nextStepButton;

    /**
     * Not injected: each is assigned when its row is bound, and each row's click listener writes
     * to the other row's box, so both bind methods must have run before any click.
     */
    private CheckBox alipayCheckBox;
    private CheckBox bankCheckBox;

    /**
     * The account handed to SMS verification; null means no account is available, which
     * submitWithdraw rejects before any request.
     */
    private WithdrawAccount selectedAccount = null;


    /**
     * Read once when the activity object is created and never reloaded, so the balance and account
     * list reflect the user at that moment.
     */
    User currentUser = LoginUserManager.getInstance().getCurrentUser();

    /**
     * Read by both bind methods to set the initial check state, so refreshWithdrawView sets it
     * before binding.
     */
    private boolean isAlipaySelected = true;

    private void startSmsVerify(double amount) {
        // Request code 10002 must match the check in onActivityResult, or the result would be
        // ignored and the loading indicator left showing.
        SmsVerifyActivity.startActivityForResult(this,
                10002,
                1,
                108,
                currentUser.getMobile(),
                amount,
                selectedAccount
        );
    }






    /**
     * With an account, the title is the bank name and the holder name and account number are
     * joined into one info line; without one, both texts come from placeholder resources.
     */
    private void bindBankAccount(View view, final WithdrawAccount account) {
        BaseImage accountImage = null;
        String accountType;
        String accountName;
        String accountCode;

        if (account != null) {
            accountImage = account.image;
            accountType = account.bankName;
            accountName = account.accountName;
            accountCode = account.account;
            accountName = accountName + " 尾号 " + accountCode;
        }else {
            accountType = getString(R.string.bankaccount);
            accountName = getString(R.string.transfer_to_bank_time);
        }

        WebImageView image = (WebImageView) view.findViewById(R.id.account_icon);
        TextView type = (TextView) view.findViewById(R.id.account_title);
        TextView name = (TextView) view.findViewById(R.id.account_info1);
        TextView code = (TextView) view.findViewById(R.id.account_info2);
        // Arrow and settings affordances are hidden so the row acts purely as a selector here.
        view.findViewById(R.id.account_item_arrow).setVisibility(View.GONE);
        view.findViewById(R.id.account_item_setting).setVisibility(View.GONE);
        bankCheckBox = (CheckBox) view.findViewById(R.id.account_item_checkbox);
        bankCheckBox.setVisibility(View.VISIBLE);

        if (isAlipaySelected) {
            bankCheckBox.setChecked(false);
        }else {
            bankCheckBox.setChecked(true);
        }
        // A CheckBox toggles itself before its click listener runs, so setChecked(true) keeps it
        // checked when the user taps an already checked box. The listener also unchecks the Alipay
        // box and points selectedAccount at this row's account.
        bankCheckBox.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                isAlipaySelected = false;
                bankCheckBox.setChecked(true) ;
                alipayCheckBox.setChecked(false);
                selectedAccount  = account;
            }
        });

        // The icon is shown only when the account has an image with a non-empty URL; placeholder
        // rows have no image and hide it.
        if (accountImage != null && !TextUtils.isEmpty(accountImage.getImageUrl())) {
            image.setVisibility(View.VISIBLE);
            image.setImageUrl(accountImage.getImageUrl());
        } else {
            image.setVisibility(View.GONE);
        }
        type.setText(accountType);
        name.setText(accountName);
        // the account number is already part of the first info line
        code.setVisibility(View.GONE);
    }



    /**
     * Fills the balance labels, then decides which account rows are visible and which account
     * starts selected.
     */
    private void refreshWithdrawView() {

        double userAccount = 0;
        if (currentUser != null) {
            userAccount = currentUser.account;
        }

        String strAccount = PriceUtils.formatPriceMatch(userAccount);

        // The decimal label gets the formatted text from the dot onward, dot included, e.g.
        // "12.50" gives ".50"; without a dot the label keeps its layout text.
        if (strAccount.contains(".")) {
            String decimal = strAccount.substring(strAccount.indexOf(".")) ;
            accountDecimal.setText(decimal);
        }
        // Casting truncates toward zero, so a balance of 12.5 shows "12" in the integer label.
        String interger = String.valueOf((int) userAccount);

        accountInteger.setText(interger);

        WithdrawAccount alipayAccount = null;
        if (currentUser != null) {
            alipayAccount = currentUser.alipayAccount;
        }

        WithdrawAccount bankAccount = null;
        // Only the first bank account in the list is offered.
        if (currentUser != null && currentUser.bankAccount != null&& currentUser.bankAccount.size() > 0) {
            bankAccount = currentUser.bankAccount.get(0);
        }
        // Alipay is preferred whenever it exists and bank is chosen only when it is the sole
        // account. With neither, both rows are hidden, isAlipaySelected keeps its earlier value
        // and selectedAccount ends up null.
        if (alipayAccount != null && bankAccount != null) {

            alipayView.setVisibility(View.VISIBLE);
            bankView.setVisibility(View.VISIBLE);

            isAlipaySelected = true;

        }else if (alipayAccount != null) {

            alipayView.setVisibility(View.VISIBLE);
            bankView.setVisibility(View.GONE);
            isAlipaySelected = true;

        }else if (bankAccount != null) {

            alipayView.setVisibility(View.GONE);
            bankView.setVisibility(View.VISIBLE);
            isAlipaySelected = false;

        }else {

            alipayView.setVisibility(View.GONE);
            bankView.setVisibility(View.GONE);

        }
        if (isAlipaySelected) {
            selectedAccount  = alipayAccount;
        }else {
            selectedAccount  = bankAccount;
        }

        // Both rows are bound even when hidden, so both checkbox fields are always set before
        // either listener can reach the other.
        bindAlipayAccount(alipayView, alipayAccount);
        bindBankAccount(bankView, bankAccount);
    }


    /**
     * The title is always the Alipay string; the account number gets its own second line, shown
     * only when it is non-empty, and a missing account shows a placeholder line instead.
     */
    private void bindAlipayAccount(View view, final WithdrawAccount withdrawAccount) {
        BaseImage ymAccountImage = null ;
        String accountType = null;
        String accountName = null;
        String accountCode = null;

        if (withdrawAccount != null) {
            ymAccountImage = withdrawAccount.image;
            accountType = getString(R.string.alipay);
            accountName = withdrawAccount.accountName;
            accountCode = withdrawAccount.account;
        }else {
            accountType = getString(R.string.alipay);
            accountName = getString(R.string.transfer_to_alipay_time);
            accountCode = null;
        }

        WebImageView image = (WebImageView) view.findViewById(R.id.account_icon);
        TextView type = (TextView) view.findViewById(R.id.account_title);
        TextView name = (TextView) view.findViewById(R.id.account_info1);
        TextView code = (TextView) view.findViewById(R.id.account_info2);
        view.findViewById(R.id.account_item_arrow).setVisibility(View.GONE);
        view.findViewById(R.id.account_item_setting).setVisibility(View.GONE);
        alipayCheckBox = (CheckBox) view.findViewById(R.id.account_item_checkbox);
        alipayCheckBox.setVisibility(View.VISIBLE);
        if (isAlipaySelected) {
            alipayCheckBox.setChecked(true);
        }else {
            alipayCheckBox.setChecked(false);
        }
        // As with the bank row, setChecked(true) undoes the CheckBox's own toggle, then the bank
        // box is cleared and this account becomes the selection.
        alipayCheckBox.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                isAlipaySelected = true;
                alipayCheckBox.setChecked(true) ;
                bankCheckBox.setChecked(false);
                selectedAccount  = withdrawAccount;
            }
        });


        if (ymAccountImage != null && !TextUtils.isEmpty(ymAccountImage.getImageUrl())) {
            image.setVisibility(View.VISIBLE);
            image.setImageUrl(ymAccountImage.getImageUrl());
        } else {
            image.setVisibility(View.GONE);
        }

        type.setText(accountType);
        name.setText(accountName);
        if (TextUtils.isEmpty(accountCode)) {
            code.setVisibility(View.GONE);
        }else {
            code.setVisibility(View.VISIBLE);
            code.setText(accountCode);
        }
    }

    /**
     * Checks run in order: parseable and positive, at most 50000, at most the balance, account
     * chosen; the first failure shows its toast and stops. For a balance of 100, an input of 150
     * passes the limit check and fails on the balance check.
     */
    private void submitWithdraw() {
        String inputStr = moneyInput.getText().toString();
        // Empty input becomes "0" so it fails the positive check with the same toast as
        // unparseable text.
        if (TextUtils.isEmpty(inputStr)) {
            inputStr = "0";
        }
        final double money;
        try {
            money = Double.valueOf(inputStr);
        } catch (NumberFormatException e) {
            showToast(R.string.withdraw_money_is_zero);
            return;
        }

        if (money <= 0) {
            showToast(R.string.withdraw_money_is_zero);
            return;
        }

        if (money > 50000) {
            showToast(R.string.withdraw_money_more_then_max);
            return;
        }

        if (money > currentUser.account) {
            showToast(R.string.withdraw_money_more_balance);
            return;
        }

        if (selectedAccount == null) {
            showToast(R.string.select_withdraw_account);
            return;
        }
        // Shown before the request; the branches below decide when it is hidden.
        showLoadingProgress();

        // On acceptance the loading indicator stays up while SMS verification runs and is hidden
        // when it returns; a failed call or a rejected response hides it at once.
        AccountApis.checkWithdrawMoney(money, new ResponseCallbackImpl(BaseResponse.class) {
            @Override
            public Object getContextOrFragment() {
                return WithdrawActivity.this;
            }

            @Override
            public void onSuccess(Object data) {
                handleResponse((BaseResponse) data);
            }

            @Override
            public void onFailed(Throwable err, int code) {
                hideLoadingProgress();
            }

            // Only a succeeded response moves on to SMS verification; otherwise the server's
            // message is shown and the user may edit the amount and retry.
            public void handleResponse(BaseResponse response) {

                if (response.isSucceeded()) {
                    startSmsVerify(money);
                }else {
                    hideLoadingProgress();
                    showToast(response.serverMsg);
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for this request hides the indicator left up by submitWithdraw; only
        // RESULT_OK is passed back to this screen's caller and closes it, so a cancelled
        // verification leaves the form open.
        if (requestCode == 10002) {
            hideLoadingProgress();
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        Injector.inject(this);
        titleBar41.setBackgroundColor(getResources().getColor(R.color.white));

        titleBar41.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        refreshWithdrawView();

        // Starts disabled and is then toggled only by whether the field is empty; amount checks
        // happen in submitWithdraw.
        nextStepButton.setEnabled(false);
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String strInput = moneyInput.getText().toString();
                if (TextUtils.isEmpty(strInput)) {
                    nextStepButton.setEnabled(false);
                }else {
                    nextStepButton.setEnabled(true);
                }
            }
        });

        withdrawAllButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // String.valueOf on a double gives text such as "100.0", which Double.valueOf
                // parses back. Setting the text fires the watcher above, which enables the next
                // button.
                String inputStr = String.valueOf(currentUser.account);

                moneyInput.setText(inputStr);

            }
        });


        nextStepButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submitWithdraw();
            }
        });
    }
}
