/*
 * Shows the signed-in user's balance, pending settlement amount and withdrawal accounts, and leads
 * to the withdraw, record, bind and unbind screens. onCreate injects the views and calls
 * loadAccount, which requests account data and then calls refreshBalance. refreshBalance reads the
 * current user from LoginUserManager rather than from the response, fills the balance views, and
 * hands the Alipay account and the first bank account to setAccountData. Fixed rows are handled by
 * onClick, while each account row gets its own listener in setAliAccountData or
 * setBankAccountData. Screens started for a result trigger a reload on RESULT_OK for the request
 * codes checked in onActivityResult.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.AccountApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.net.http.response.AccountResult;
import com.bravero.ymctoc.net.model.User;
import com.bravero.ymctoc.net.model.WithdrawAccount;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.util.List;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

	@From(R.id.titlebar)
	private YmTitleBar mTitleBar;
	@From(R.id.container)
	private View mContainer;
	@From(R.id.account_decimal)
	private TextView mAccountDecimal;
	@From(R.id.account_integer)
	private TextView mAccountInteger;
	@From(R.id.balance_payment_record_layout)
	private View mBalancePaymentRecordLayout;
	@From(R.id.wait_settle_layout)
	private View waitSettleLayout;
	@From(R.id.wait_settle_tv)
	private TextView waitSettleText;
	@From(R.id.withdraw_layout)
	private View mWithdrawLayout;
	@From(R.id.withdraw_info_text)
	private TextView mWithdrawInfoText;
    /**
     * Both rows use the same item layout, so setAliAccountData and setBankAccountData look up the
     * same child ids inside each row.
     */
    @From(R.id.account_alipay)
    private View mAliAccountItem;
    @From(R.id.account_bank)
    private View mBankAccountItem;

	/**
	 * typeId is 0 for the Alipay row and 1 for the bank row, as passed by setAliAccountData and
	 * setBankAccountData.
	 */
	private void openUnboundPage(WithdrawAccount model, int typeId) {
		UnboundActivity.startActivityForResult(this, model, typeId);
	}

	/**
	 * model is null when this is opened from an unbound row or from the withdraw chooser; userName
	 * is the name picked in setAccountData, or empty when it comes from the chooser.
	 */
	private void openBindPage(WithdrawAccount model, boolean isAli, String userName) {
        BindWithdrawAccountActivity.startActivityForResult(this, isAli, model, userName);
	}

	private void loadAccount() {
		// Progress is shown before the request, and both callbacks hide it.
		showLoadingProgress();
		AccountApis.requestAccount(this, new ResponseCallbackImpl<AccountResult>() {

			@Override
			public Object getContextOrFragment() {
				return MyAccountActivity.this;
			}

			@Override
			public void onSuccess(AccountResult data) {
				hideLoadingProgress();
				// A null or succeeded response re-renders from the locally stored user; a failed
				// response that carries a user only shows the server message and leaves the views
				// as they were.
				if (data == null || data.isSucceeded()) {
					refreshBalance();
				} else if (data.user != null) {
					showToast(data.serverMsg);
				}
			}

			@Override
			public void onFailed(Throwable error, int retCode) {
				hideLoadingProgress();
				// A request failure still calls refreshBalance, so the container is shown with the
				// cached user's figures.
				refreshBalance();
			}

		});
	}

	private void refreshBalance() {
		User currentUser = LoginUserManager.getInstance().getCurrentUser();
		// In this class the container is made visible only here, after a load attempt.
		mContainer.setVisibility(View.VISIBLE);
		// With no user the pending amount shows 0.
		waitSettleText.setText((currentUser != null ? currentUser.getWaitSettle() : 0)+"");
        double balance = 0;
		if (currentUser != null) {
            balance = currentUser.account;

        }
        // The decimal view gets the text from the first dot onward, so "12.50" gives ".50"; when
        // the formatted text has no dot, that view is not written.
        String priceWithFraction = PriceUtils.formatPriceMatch(balance);
        if(priceWithFraction.contains(".")){
            String decimalPart = priceWithFraction.substring(priceWithFraction.indexOf("."));
            mAccountDecimal.setText(decimalPart);
        }
        // The integer part comes from a separate cast, which truncates toward zero: 12.99 shows
        // 12.
        String intPart = String.valueOf((int)balance);
        mAccountInteger.setText(intPart);

		// These row listeners are set here rather than in onCreate, so the rows respond only after
		// the first refresh; onClick dispatches them.
		mBalancePaymentRecordLayout.setOnClickListener(this);
		mWithdrawLayout.setOnClickListener(this);

		refreshAccountItems();
	}

    private void refreshAccountItems(){
        //设置账户
        User user = LoginUserManager.getInstance().getCurrentUser();
        // Only the first bank account is shown. A null user or an empty list leaves the models
        // null, which puts the rows in their bind state.
        WithdrawAccount aliModel = null;
        if(user != null){
            aliModel = user.alipayAccount;
        }
        WithdrawAccount bankModel = null;
        if(user != null){
            List<WithdrawAccount> banks = user.bankAccount;
            if(banks != null && banks.size() > 0){
                bankModel = user.bankAccount.get(0);
            }
        }
        setAccountData(mAliAccountItem , aliModel , mBankAccountItem , bankModel);
    }

	private void openWithdrawDescription() {
		WebViewActivity.startActivity(this, "提现说明", getString(R.string.url_cash));
	}

	private void openAccountDetail() {
		startActivity(new Intent(this, AccountDetailActivity.class));
	}

	private void startWithdraw() {
		User currentUser = LoginUserManager.getInstance().getCurrentUser();
		// With no user, or with neither a bank account nor an Alipay account, a chooser offers
		// binding: item 0 opens Alipay binding and item 1 bank binding, both with no model and an
		// empty name.
		if (currentUser == null || ((currentUser.bankAccount == null || currentUser.bankAccount.size() == 0) && currentUser.alipayAccount == null)) {
			DialogUtils.showListDialog(this, R.string.withdraw_dialog_title,
									   R.array.withdraw_dialog_items, 0, 0, -1, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if(position == 0){
								openBindPage(null, true, "");
							}else if(position == 1){
								openBindPage(null, false, "");
							}
               		 }
           }, R.string.cancel, null, -1, null);
		} else {
			// Request code 10014 is one of the codes onActivityResult reloads on.
			startActivityForResult(new Intent(this, WithdrawActivity.class), 10014);
		}
	}

	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, MyAccountActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with 10013, 10014 or 10025 reloads the account. Other OK results are
		// dropped, and non-OK results go to the superclass.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 10013:
				case 10014:
    			case 10025:
					loadAccount();
					break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity; the withdraw info text and the pending-settlement row
		// both open the withdrawal description.
		if (v == mBalancePaymentRecordLayout) {
			openAccountDetail();
		} else if (v == mWithdrawLayout) {
			startWithdraw();
		} else if (v == mWithdrawInfoText) {
			openWithdrawDescription();
		} else if(v == waitSettleLayout) {
			openWithdrawDescription();
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		// This must run after setContentView, because the injected views are found in that layout
		// and every field use below depends on them.
		Injector.inject(this);
		mTitleBar.setBackgroundColor(Color.WHITE);
		mTitleBar.setLeftBtnListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				finish();
			}
		});
		super.showRightMore(mTitleBar);
		mWithdrawInfoText.setOnClickListener(this);
		waitSettleLayout.setClickable(true);
		waitSettleLayout.setOnClickListener(this);

		loadAccount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


    /*-----------------------------------------账户列表相关代码,---s---------------------------------------------------*/

    public void setAccountData(View aliItem, WithdrawAccount aliModel , View bankItem, WithdrawAccount bankModel){
        // The real name comes from the Alipay account if there is one, otherwise from the bank
        // account, and both rows receive it so either bind page can use it.
        String realName = "";
        if(aliModel != null){
            realName = aliModel.accountName;
        }else if(bankModel != null){
            realName = bankModel.accountName;
        }

        setAliAccountData(aliItem, aliModel, realName);
        setBankAccountData(bankItem, bankModel, realName);
    }

    /**
     * 设置支付宝账户
     */
    public void setAliAccountData(View accountView , final WithdrawAccount model, final String userName){
        // A bound row shows the holder's name and the account; an unbound row shows the
        // transfer-time hint and hides the account line.
        String iconUrl = "";
        String account = "";
        String title = getString(R.string.alipay);
        String info1 = "";
        if(model != null){
            // A missing image gives a null URL, which TextUtils.isEmpty treats like an empty one,
            // so the icon is hidden.
            iconUrl = model.image==null? null: model.image.getImageUrl();
            info1 = model.accountName;
            account = model.account;
        }else{
            info1 = getString(R.string.transfer_to_alipay_time);
        }

        WebImageView icon = (WebImageView) accountView.findViewById(R.id.account_icon);
        TextView titleView = (TextView) accountView.findViewById(R.id.account_title);
        TextView info1View = (TextView) accountView.findViewById(R.id.account_info1);
        TextView info2View = (TextView) accountView.findViewById(R.id.account_info2);
        TextView setting = (TextView) accountView.findViewById(R.id.account_item_setting);
        View arrow = accountView.findViewById(R.id.account_item_arrow);


        if(!TextUtils.isEmpty(iconUrl)){
            icon.setVisibility(View.VISIBLE);
            icon.setImageUrl(iconUrl);
        }else{
            icon.setVisibility(View.GONE);
        }

        titleView.setText(title);
        info1View.setText(info1);
        if(!TextUtils.isEmpty(account)){
            info2View.setVisibility(View.VISIBLE);
            info2View.setText(account);
        }else{
            info2View.setVisibility(View.GONE);
        }

        // The arrow shows in both states and the setting label only when unbound. A bound row
        // opens the unbind page with type 0; an unbound row opens the Alipay bind page with a null
        // model.
        if(model != null){
            arrow.setVisibility(View.VISIBLE);
            setting.setVisibility(View.GONE);

            accountView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    openUnboundPage(model, 0);
                }
            });
        }else{
            arrow.setVisibility(View.VISIBLE);
            setting.setVisibility(View.VISIBLE);

            accountView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    openBindPage(model, true, userName);
                }
            });
        }
    }

    /**
     * 设置银行卡账户
     */
    public void setBankAccountData(View accountView , final WithdrawAccount model, final String userName){
        String iconUrl = "";
        String title = getString(R.string.bankaccount);
        String info1 = "";
        String info2 = "";
        // Unlike the Alipay row, a bound bank row uses the bank name as its title and joins holder
        // and account in the first line: name A and account 1234 give "A 尾号 1234".
        if(model != null){
            iconUrl =  model.image==null? null: model.image.getImageUrl();
            title = model.bankName;
            info1 = model.accountName + " 尾号 " + model.account;
        }else{
            info1 = getString(R.string.transfer_to_bank_time);
        }

        WebImageView icon = (WebImageView) accountView.findViewById(R.id.account_icon);
        TextView titleView = (TextView) accountView.findViewById(R.id.account_title);
        TextView info1View = (TextView) accountView.findViewById(R.id.account_info1);
        TextView info2View = (TextView) accountView.findViewById(R.id.account_info2);
        TextView setting = (TextView) accountView.findViewById(R.id.account_item_setting);
        View arrow = accountView.findViewById(R.id.account_item_arrow);

        if(!TextUtils.isEmpty(iconUrl)){
            icon.setVisibility(View.VISIBLE);
            icon.setImageUrl(iconUrl);
        }else{
            icon.setVisibility(View.GONE);
        }

        titleView.setText(title);
        info1View.setText(info1);
        if(!TextUtils.isEmpty(info2)){
            info2View.setVisibility(View.VISIBLE);
            info2View.setText(info2);
        }else{
            info2View.setVisibility(View.GONE);
        }

        // The click rules match the Alipay row, but with unbind type 1 and isAli false.
        if(model != null){
            arrow.setVisibility(View.VISIBLE);
            setting.setVisibility(View.GONE);

            accountView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    openUnboundPage(model, 1);
                }
            });
        }else{
            arrow.setVisibility(View.VISIBLE);
            setting.setVisibility(View.VISIBLE);

            accountView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    openBindPage(model, false, userName);
                }
            });
        }
    }

    /*-----------------------------------------账户列表相关代码,---e---------------------------------------------------*/
}
