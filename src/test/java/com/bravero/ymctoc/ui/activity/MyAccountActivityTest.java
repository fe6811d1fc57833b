/*
 * Tests the seller's account screen against the test server prepared by TestSupport and Steps. The
 * first test gives a seller two completed sales and checks the split balance. It then checks the
 * settlement list and one settlement's detail, each screen built from the intent the previous one
 * started. The second test ends the session on the server before the account opens, and expects
 * the app to log out and show a balance of zero.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account shows the balance of the completed sales and lists them as settlements, each with its detail. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    @Test
    public void theBalanceAndTheSettledSalesAreShown() {
        TestSupport.server();
        // Clears any logged-in user left by an earlier test before the seller is created.
        LoginApis.clearUser();
        // Two sales of 120.5 and 30 give a balance of 150.50. The whole part "150" and the
        // fraction ".50" are shown in separate views.
        Steps.sellerWithSales("13850010081", "13850010089", 120.5, 30);

        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TextView integer = account.findViewById(R.id.account_integer);
        TestSupport.waitFor("the balance", () -> "150".contentEquals(integer.getText()));
        assertEquals(".50", ((TextView) account.findViewById(R.id.account_decimal)).getText().toString());

        Steps.tap(account.findViewById(R.id.balance_payment_record_layout));
        AccountDetailActivity records = Steps.next(account, AccountDetailActivity.class);
        ListView list = Steps.pullList(records, R.id.listview);
        // The adapter can be null until the first load. The three rows are the balance row, whose
        // integer reads "150", followed by two sale rows.
        TestSupport.waitFor("the settlements", () -> list.getAdapter() != null && Steps.rows(list).getCount() == 3);
        assertEquals("150", ((TextView) Steps.row(list, 0).findViewById(R.id.account_integer)).getText().toString());
        assertEquals("旧相机", ((TextView) Steps.row(list, 1).findViewById(R.id.order_title)).getText().toString());
        // The list shows the sale's sum as "¥30.0", while the detail below shows the same sum as
        // "¥30".
        assertEquals("¥30.0", ((TextView) Steps.row(list, 1).findViewById(R.id.order_sum)).getText().toString());

        Steps.tap(Steps.row(list, 1));
        SettlementDetailActivity detail = Steps.next(records, SettlementDetailActivity.class);
        TextView settled = detail.findViewById(R.id.order_settlement_value);
        TestSupport.waitFor("the settlement", () -> settled.getText().length() > 0);
        assertEquals("¥30", settled.getText().toString());
        // The single sale in this settlement gives one child in the settlements layout.
        assertEquals(1, ((android.widget.LinearLayout) detail.findViewById(R.id.settlements)).getChildCount());
    }

    @Test
    public void anAccountOpenedAfterTheSessionEndedShowsABalanceOfNothing() {
        TestSupport.server();
        LoginApis.clearUser();
        TestSupport.registerAndLogin("13850010091", "acc091");
        // The user logged in on another phone: this phone's token has ended.
        TestSupport.server().store.get("users", LoginUserManager.getInstance().getCurrentUserId()).put("token", "elsewhere");

        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The failed request is expected to log the user out before the balance is shown.
        TestSupport.waitFor("the end of the session", () -> !LoginUserManager.getInstance().isLogin());
        TextView integer = account.findViewById(R.id.account_integer);
        TestSupport.waitFor("the balance", () -> "0".contentEquals(integer.getText()));
        assertEquals(".00", ((TextView) account.findViewById(R.id.account_decimal)).getText().toString());
        // Both the balance and the amount waiting for settlement fall back to zero without a
        // session.
        assertEquals("0.0", ((TextView) account.findViewById(R.id.wait_settle_tv)).getText().toString());
    }
}
