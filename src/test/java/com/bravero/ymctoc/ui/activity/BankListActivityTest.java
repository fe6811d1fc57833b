/*
 * Walks a logged-in user from MyAccountActivity through BindWithdrawAccountActivity,
 * BankListActivity and SmsVerifyActivity. Each next screen is taken with Steps.next, and results
 * are passed back up with Steps.returnTo in reverse order. The bank list comes from the server,
 * the card check and SMS code go through the server, and the test reads the code the server sent.
 * The bound card must then show on the account page and appear as the first entry of the user's
 * bankAccount list on the server.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.widget.YmTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The user picks their bank from the server's list and binds a card of it with the texted code. */
@RunWith(RobolectricTestRunner.class)
public class BankListActivityTest {

    @Test
    public void aCardOfTheChosenBankIsBound() {
        TestSupport.server();
        // Clearing first means the account registered next is the one logged in.
        LoginApis.clearUser();
        TestSupport.registerAndLogin("13850010131", "secret1");
        String me = LoginUserManager.getInstance().getCurrentUserId();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The account page loads asynchronously; its progress indicator disappearing marks the
        // load as done.
        TestSupport.waitFor("the account", () -> !account.isProgressShowing());

        Steps.tap(account.findViewById(R.id.account_bank));
        BindWithdrawAccountActivity bind = Steps.next(account, BindWithdrawAccountActivity.class);
        Steps.tap(bind.findViewById(R.id.bank_name_layout));
        BankListActivity banks = Steps.next(bind, BankListActivity.class);
        ListView list = banks.findViewById(R.id.listview);
        // The server's list holds five banks; row 1, the second, is the one chosen.
        TestSupport.waitFor("the banks", () -> list.getAdapter().getCount() == 5);
        assertEquals("中国建设银行", ((TextView) Steps.row(list, 1).findViewById(R.id.bank_item_name)).getText().toString());
        Steps.tap(Steps.row(list, 1));
        // Tapping the row only selects it; the title bar's right button confirms the choice and
        // finishes the list.
        Steps.tap(((YmTitleBar) banks.findViewById(R.id.titlebar)).getRightButton());
        // returnTo hands the list's result to the bind screen, which then shows the chosen bank's
        // name.
        Steps.returnTo(bind, banks);
        assertEquals("中国建设银行", ((TextView) bind.findViewById(R.id.bank_name_tv)).getText().toString());

        ((EditText) bind.findViewById(R.id.cash_holder_edit)).setText("林小白");
        ((EditText) bind.findViewById(R.id.bank_account_number_edit)).setText("6217000010001234");
        Steps.tap(bind.findViewById(R.id.next_step));
        // The next step asks the server to check the card. The SMS screen is looked for only after
        // the progress ends.
        TestSupport.waitFor("the card check", () -> !bind.isProgressShowing());
        SmsVerifyActivity verify = Steps.next(bind, SmsVerifyActivity.class);
        ((EditText) verify.findViewById(R.id.sms_verify_input)).setText(Steps.smsCode("13850010131"));
        Steps.tap(verify.findViewById(R.id.confirm_btn));
        TestSupport.waitFor("the binding", verify::isFinishing);
        // Results pass back one level at a time: verify to bind, then bind to account.
        Steps.returnTo(bind, verify);
        Steps.returnTo(account, bind);

        TextView title = account.findViewById(R.id.account_bank).findViewById(R.id.account_title);
        // The account row's title updates asynchronously after the binding.
        TestSupport.waitFor("the bound card", () -> "中国建设银行".contentEquals(title.getText()));
        Map<?, ?> card = (Map<?, ?>) ((List<?>) Steps.serverUser(me).get("bankAccount")).get(0);
        assertEquals("6217000010001234", card.get("account"));
    }
}
