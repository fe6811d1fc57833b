/*
 * Drives the three reset screens in order under Robolectric, against the test server that
 * TestSupport.server sets up, reaching each step through the intent the previous one started.
 * Every test first registers a phone and then clears the session, so the reset runs as a
 * logged-out user. One test proves the new password works on LogonActivity. The other types a code
 * that cannot match and expects a refusal.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Reset a forgotten password in three steps: the phone number, the texted code, the new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivity1Test {

    /**
     * Runs before each test: it calls TestSupport.server and clears any stored user, so no session
     * carries over from an earlier test.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        LoginApis.clearUser();
    }

    @Test
    public void aResetPasswordWorksOnTheNextLogIn() {
        TestSupport.registerAndLogin("13800010301", "old301");
        // Registering logs the user in, and clearing the user makes the reset run as someone who
        // is logged out.
        LoginApis.clearUser();
        ForgetPasswordActivity1 step1 = Robolectric.buildActivity(ForgetPasswordActivity1.class).setup().get();
        ((EditText) step1.findViewById(R.id.phone_edittext)).setText("13800010301");
        step1.findViewById(R.id.next_textview).performClick();

        // next returns the ForgetPasswordActivity2 that step1 started, so step2 works on the phone
        // typed in step1.
        ForgetPasswordActivity2 step2 = RegisterActivityTest.next(step1, ForgetPasswordActivity2.class);
        ((EditText) step2.findViewById(R.id.verify_code_editText)).setText(RegisterActivityTest.smsCode("13800010301"));
        step2.findViewById(R.id.verify_next_button).performClick();

        ForgetPasswordActivity3 step3 = RegisterActivityTest.next(step2, ForgetPasswordActivity3.class);
        ((EditText) step3.findViewById(R.id.new_password_edittext)).setText("new301");
        step3.findViewById(R.id.update_password_textview).performClick();
        // The reset answers asynchronously, and step3 finishing with RESULT_OK is how it reports
        // success.
        TestSupport.waitFor("the reset", () -> step3.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step3).getResultCode());

        // A fresh log-on with the new password is the proof; waitFor fails if the session never
        // appears.
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        ((EditText) logon.findViewById(R.id.logon_account_textview)).setText("13800010301");
        ((EditText) logon.findViewById(R.id.logon_password_textview)).setText("new301");
        logon.findViewById(R.id.logon_button).performClick();
        TestSupport.waitFor("the log-in", () -> LoginUserManager.getInstance().isLogin());
    }

    @Test
    public void aResetNeedsTheCodeTextedToThatNumber() {
        TestSupport.registerAndLogin("13800010302", "old302");
        LoginApis.clearUser();
        ForgetPasswordActivity1 step1 = Robolectric.buildActivity(ForgetPasswordActivity1.class).setup().get();
        // The next button stays disabled until a phone number is typed.
        assertFalse(step1.findViewById(R.id.next_textview).isEnabled());
        ((EditText) step1.findViewById(R.id.phone_edittext)).setText("13800010302");
        assertTrue(step1.findViewById(R.id.next_textview).isEnabled());
        step1.findViewById(R.id.next_textview).performClick();
        ForgetPasswordActivity2 step2 = RegisterActivityTest.next(step1, ForgetPasswordActivity2.class);
        // The typed code must differ from the texted one: if the texted code is "000000" the test
        // types "111111", otherwise "000000".
        String code = RegisterActivityTest.smsCode("13800010302");
        ((EditText) step2.findViewById(R.id.verify_code_editText)).setText(code.equals("000000") ? "111111" : "000000");
        step2.findViewById(R.id.verify_next_button).performClick();
        TestSupport.waitFor("the refusal", () -> ShadowToast.showedToast("wrong verification code"));
        // After the refusal, step2 stays open for another try.
        assertFalse(step2.isFinishing());
    }
}
