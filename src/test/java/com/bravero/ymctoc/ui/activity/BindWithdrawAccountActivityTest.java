/*
 * Drives binding a withdrawal account from the account screen's Alipay entry, through the receiver
 * form, to the SMS verification screen. A wrong code comes first: the verify screen must stay
 * open, and the server's user record must still lack alipayAccount. The real code then has to
 * finish the verify screen and then the bind screen. After that the account screen shows the bound
 * account, and the server record holds the receiver name. Each step waits on a progress indicator
 * or on finishing, so taps must come in this order.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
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

import java.util.Map;

/** The user sets up an Alipay account for withdrawals, confirmed by the code texted to them. */
@RunWith(RobolectricTestRunner.class)
public class BindWithdrawAccountActivityTest {

    @Test
    public void anAlipayAccountIsBoundWithTheTextedCodeOnly() {
        // A started server and no stored user mean the registration below makes a fresh record, so
        // the later check that alipayAccount is absent says something.
        TestSupport.server();
        LoginApis.clearUser();
        TestSupport.registerAndLogin("13850010091", "secret1");
        String me = LoginUserManager.getInstance().getCurrentUserId();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The Alipay entry is only tapped once the progress indicator hides, that is, once the
        // account screen has finished loading.
        TestSupport.waitFor("the account", () -> !account.isProgressShowing());

        Steps.tap(account.findViewById(R.id.account_alipay));
        BindWithdrawAccountActivity bind = Steps.next(account, BindWithdrawAccountActivity.class);
        ((EditText) bind.findViewById(R.id.ali_receiver_edit)).setText("林小白");
        ((EditText) bind.findViewById(R.id.ali_account_edit)).setText("bind.lin@mail.example");
        Steps.tap(bind.findViewById(R.id.next_step));
        TestSupport.waitFor("the account check", () -> !bind.isProgressShowing());
        SmsVerifyActivity verify = Steps.next(bind, SmsVerifyActivity.class);
        // The code is read for the same number registered above, so it is the one the verify
        // screen expects.
        String code = Steps.smsCode("13850010091");

        EditText input = verify.findViewById(R.id.sms_verify_input);
        // Picks a code sure to be wrong: if the texted code is 000000 it types 111111, otherwise
        // it types 000000.
        input.setText(code.equals("000000") ? "111111" : "000000");
        Steps.tap(verify.findViewById(R.id.confirm_btn));
        TestSupport.waitFor("the refusal", () -> "验证码错误".equals(Steps.toast()));
        assertFalse(verify.isFinishing());
        // A refused code must leave the server record without any binding.
        assertFalse(Steps.serverUser(me).containsKey("alipayAccount"));

        input.setText(code);
        Steps.tap(verify.findViewById(R.id.confirm_btn));
        TestSupport.waitFor("the binding", verify::isFinishing);
        // Once control is back on the bind screen after verification, that screen must be
        // finishing as well; the same return is then made to the account screen.
        Steps.returnTo(bind, verify);
        assertTrue(bind.isFinishing());
        Steps.returnTo(account, bind);
        TextView shown = account.findViewById(R.id.account_alipay).findViewById(R.id.account_info2);
        // The entry's second info line updates only after the return, so the test waits for it
        // instead of reading it at once.
        TestSupport.waitFor("the bound account", () -> "bind.lin@mail.example".contentEquals(shown.getText()));
        assertEquals("林小白", ((Map<?, ?>) Steps.serverUser(me).get("alipayAccount")).get("accountName"));
    }
}
