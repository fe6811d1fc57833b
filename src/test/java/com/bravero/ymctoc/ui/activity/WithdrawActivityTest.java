/*
 * Runs the withdrawal flow through the real screens against the test server. A seller with sales
 * and a bound account withdraws from the account screen through WithdrawActivity and SMS
 * verification. The new balance, the withdrawal record and its detail are then checked. Two
 * refusal tests cover an amount above the balance the screen shows, and an amount the server's
 * balance no longer covers after the store is edited behind the screen. setUp runs before every
 * test, so no test inherits a logged-in user.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A seller withdraws part of the balance to Alipay with the texted code and follows its state. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        LoginApis.clearUser();
    }

    @Test
    public void aWithdrawalLowersTheBalanceAndShowsItsState() {
        // Sales of 120.5 make a balance that the account screen splits into an integer part, 120,
        // and a decimal part.
        String me = Steps.sellerWithSales("13850010101", "13850010109", 120.5);
        Steps.boundAccount(me, 0, "林小白", "lin@mail.example");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // Waiting on the integer part makes sure the balance has loaded before the withdraw row is
        // tapped.
        TestSupport.waitFor("the account", () -> "120".contentEquals(((TextView) account.findViewById(R.id.account_integer)).getText()));

        Steps.tap(account.findViewById(R.id.withdraw_layout));
        WithdrawActivity withdraw = Steps.next(account, WithdrawActivity.class);
        ((EditText) withdraw.findViewById(R.id.withdraw_money_value)).setText("100");
        Steps.tap(withdraw.findViewById(R.id.next_step));
        // The amount check finishes later, so the test waits until some screen has been started
        // instead of reading it at once.
        TestSupport.waitFor("the amount check", () -> shadowOf(withdraw).peekNextStartedActivity() != null);
        SmsVerifyActivity verify = Steps.next(withdraw, SmsVerifyActivity.class);
        ((EditText) verify.findViewById(R.id.sms_verify_input)).setText(Steps.smsCode("13850010101"));
        Steps.tap(verify.findViewById(R.id.confirm_btn));
        // The verify screen finishing marks the withdrawal call's return, and then each screen is
        // returned to in reverse order of opening.
        TestSupport.waitFor("the withdrawal", verify::isFinishing);
        Steps.returnTo(withdraw, verify);
        Steps.returnTo(account, withdraw);

        TextView integer = account.findViewById(R.id.account_integer);
        // 120.5 minus 100 leaves 20.5, shown as "20" and ".50". The wait gives the resumed account
        // screen time to reload.
        TestSupport.waitFor("the new balance", () -> "20".contentEquals(integer.getText()));
        assertEquals(".50", ((TextView) account.findViewById(R.id.account_decimal)).getText().toString());

        Steps.tap(account.findViewById(R.id.balance_payment_record_layout));
        AccountDetailActivity records = Steps.next(account, AccountDetailActivity.class);
        // Index 2 is the third radio button, the tab that the wait below expects to list the
        // withdrawals.
        Steps.tap(((android.widget.RadioGroup) records.findViewById(R.id.tab_radiogroup)).getChildAt(2));
        ListView list = Steps.pullList(records, R.id.listview);
        // Two rows are expected, with the withdrawal at index 1. The check on withdraw_state waits
        // until that row has its state view bound.
        TestSupport.waitFor("the withdrawals", () -> list.getAdapter() != null && Steps.rows(list).getCount() == 2
                && Steps.row(list, 1).findViewById(R.id.withdraw_state) != null);
        TextView state = Steps.row(list, 1).findViewById(R.id.withdraw_state);
        assertEquals("平台处理中", state.getText().toString());

        Steps.tap(Steps.row(list, 1));
        WithdrawDetailActivity detail = Steps.next(records, WithdrawDetailActivity.class);
        TextView detailState = detail.findViewById(R.id.withdraw_state_tv);
        TestSupport.waitFor("the detail", () -> detailState.getText().length() > 0);
        assertEquals("平台处理中", detailState.getText().toString());
        // The detail shows the 100 withdrawn, with a yen sign, and the mail of the bound account.
        assertEquals("¥ 100", ((TextView) detail.findViewById(R.id.withdraw_price_tv)).getText().toString());
        assertEquals("lin@mail.example", ((TextView) detail.findViewById(R.id.withdraw_account_no_or_mail)).getText().toString());
    }

    @Test
    public void aWithdrawalAboveTheBalanceIsRefused() {
        // Sales of 80 make the shown balance 80, so 90 is above it.
        String me = Steps.sellerWithSales("13850010102", "13850010108", 80);
        Steps.boundAccount(me, 0, "林小白", "lin2@mail.example");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TestSupport.waitFor("the account", () -> "80".contentEquals(((TextView) account.findViewById(R.id.account_integer)).getText()));
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        EditText money = withdraw.findViewById(R.id.withdraw_money_value);

        money.setText("90");
        Steps.tap(withdraw.findViewById(R.id.next_step));
        // The toast is read without waiting, so the refusal of 90 comes from the shown balance
        // before any server reply.
        assertEquals("提现金额超过账户余额", Steps.toast());

        // the sale is refunded meanwhile: the screen still shows 80, the server's balance is 0
        for (Map<String, Object> order : TestSupport.server().store.all("orders")) {
            if (me.equals(order.get("sellerId"))) {
                order.put("state", "ORDER_CANCELED");
            }
        }
        money.setText("50");
        // Resetting the toasts stops the earlier refusal from satisfying the wait below, so the
        // same text must now answer the 50.
        org.robolectric.shadows.ShadowToast.reset();
        Steps.tap(withdraw.findViewById(R.id.next_step));
        TestSupport.waitFor("the server's refusal", () -> "提现金额超过账户余额".equals(Steps.toast()));
        // Settling after the toast lets any late callback run, so a screen started after the
        // refusal is still caught by the checks below.
        Steps.settle();
        assertNull(shadowOf(withdraw).peekNextStartedActivity());
        assertFalse(withdraw.isFinishing());
    }

    @Test
    public void aLoneDecimalPointAsksForAnAmount() {
        TestSupport.registerAndLogin("13850010103", "draw103");
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        ((EditText) withdraw.findViewById(R.id.withdraw_money_value)).setText(".");
        Steps.tap(withdraw.findViewById(R.id.next_step));
        assertEquals("请输入提现金额", Steps.toast());
        assertFalse(withdraw.isFinishing());
    }
}
