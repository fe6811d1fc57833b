/*
 * Seeds a bound bank card on the server with Steps.boundAccount and opens MyAccountActivity. The
 * test waits for the bank row to show the card, taps through to UnboundActivity, and confirms the
 * dialog. It enters the code Steps.smsCode reads for the user's phone and submits with the title
 * bar's right button. After the result returns, it checks that the server's bankAccount list is
 * empty and that the row is back to its plain label with the settings arrow shown.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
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

/** The user unbinds their bank card with the code texted to them. */
@RunWith(RobolectricTestRunner.class)
public class UnboundActivityTest {

    @Test
    public void aBankCardIsUnboundWithTheTextedCode() {
        TestSupport.server();
        LoginApis.clearUser();
        TestSupport.registerAndLogin("13850010111", "secret1");
        String me = LoginUserManager.getInstance().getCurrentUserId();
        Steps.boundAccount(me, 1, "林小白", "6225880112345678");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        View bank = account.findViewById(R.id.account_bank);
        // The account screen loads the card asynchronously, so the row title is polled.
        TestSupport.waitFor("the bound card", () -> "招商银行".contentEquals(((TextView) bank.findViewById(R.id.account_title)).getText()));

        Steps.tap(bank);
        UnboundActivity unbind = Steps.next(account, UnboundActivity.class);
        Steps.tap(unbind.findViewById(R.id.unbound_btn));
        // true taps the dialog's positive button, which sends the code to the phone.
        Steps.tapDialogButton(true);
        ((EditText) unbind.findViewById(R.id.put_verify_code_edit)).setText(Steps.smsCode("13850010111"));
        Steps.tap(((YmTitleBar) unbind.findViewById(R.id.unbound_verfiy_title_bar)).getRightButton());
        TestSupport.waitFor("the unbinding", unbind::isFinishing);
        // Hands the result back so the account screen reloads and the row updates.
        Steps.returnTo(account, unbind);

        assertTrue(((List<?>) Steps.serverUser(me).get("bankAccount")).isEmpty());
        // The settings arrow becomes visible once no card is bound.
        TestSupport.waitFor("the row to offer a new card",
                () -> bank.findViewById(R.id.account_item_setting).getVisibility() == View.VISIBLE);
        assertEquals("银行卡", ((TextView) bank.findViewById(R.id.account_title)).getText().toString());
    }
}
