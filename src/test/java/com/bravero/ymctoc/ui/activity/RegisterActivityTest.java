/*
 * Walks registration through its three screens against the test server, each screen built from the
 * intent the one before started. The code typed on the verify screen is read from the server's sms
 * store, so the test follows whatever code was sent. The other tests check that the next button
 * tracks the phone number's validity. They also check that an already registered number and a
 * wrong code are both refused without logging anyone in.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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

/** Register in three screens: the phone number, the texted code, the password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Each test starts from the test server setup with no user logged in, so login checks begin
     * false.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        LoginApis.clearUser();
    }

    /** Waits for the screen to start the next one and builds it from that intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        final Intent[] next = new Intent[1];
        TestSupport.waitFor(type.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The code the server texted to the phone. */
    static String smsCode(String phone) {
        // Reads the code stored under that phone in the server's sms table, so it must be called
        // after the code was requested.
        return (String) TestSupport.server().store.get("sms", phone).get("code");
    }

    @Test
    public void aNewUserRegistersInThreeScreensAndIsLoggedIn() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.register_phone_textview)).setText("13800010201");
        register.findViewById(R.id.register_next_button).performClick();

        RegisterVerifyActivity verify = next(register, RegisterVerifyActivity.class);
        assertTrue(((TextView) verify.findViewById(R.id.verify_phone_text)).getText().toString().endsWith("13800010201"));
        ((EditText) verify.findViewById(R.id.verify_code_editText)).setText(smsCode("13800010201"));
        verify.findViewById(R.id.verify_next_button).performClick();

        RegisterAccountActivity account = next(verify, RegisterAccountActivity.class);
        ((EditText) account.findViewById(R.id.register_account_pwd)).setText("reg201");
        account.findViewById(R.id.register_account_finish).performClick();
        // Finishing with RESULT_OK is the screen's sign that the account was made and the session
        // started, which the next lines confirm.
        TestSupport.waitFor("the new session", () -> account.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertTrue(LoginUserManager.getInstance().isLogin());
        assertEquals("13800010201", LoginUserManager.getInstance().getCurrentUser().mobile);
        assertNotNull(TestSupport.server().store.get("users", LoginUserManager.getInstance().getCurrentUserId()));
    }

    @Test
    public void theNextButtonStaysDisabledUntilThePhoneNumberIsValid() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText phone = (EditText) register.findViewById(R.id.register_phone_textview);
        TextView next = (TextView) register.findViewById(R.id.register_next_button);
        // Worked values: seven digits stays disabled, eleven digits starting with 2 stays
        // disabled, and eleven digits starting with 1 enables it.
        assertFalse(next.isEnabled());
        phone.setText("1380001");
        assertFalse(next.isEnabled());
        phone.setText("23800010202");
        assertFalse(next.isEnabled());
        phone.setText("13800010202");
        assertTrue(next.isEnabled());
    }

    @Test
    public void aWrongCodeIsRefusedAndAnAlreadyRegisteredNumberToo() {
        // Registers this number first and logs out, so the register screen meets it as taken.
        TestSupport.registerAndLogin("13800010203", "reg203");
        LoginApis.clearUser();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.register_phone_textview)).setText("13800010203");
        register.findViewById(R.id.register_next_button).performClick();
        TestSupport.waitFor("the refusal", () -> ShadowToast.showedToast("this phone number is already registered"));

        ((EditText) register.findViewById(R.id.register_phone_textview)).setText("13800010204");
        // Moves the clock more than a second ahead between the first and second taps of next.
        android.os.SystemClock.setCurrentTimeMillis(android.os.SystemClock.uptimeMillis() + 1100);
        register.findViewById(R.id.register_next_button).performClick();
        RegisterVerifyActivity verify = next(register, RegisterVerifyActivity.class);
        ((EditText) verify.findViewById(R.id.verify_code_editText)).setText("000000".equals(smsCode("13800010204")) ? "111111" : "000000");
        verify.findViewById(R.id.verify_next_button).performClick();
        TestSupport.waitFor("the refusal", () -> ShadowToast.showedToast("wrong verification code"));
        // The refused code leaves the verify screen open and nobody logged in.
        assertFalse(verify.isFinishing());
        assertFalse(LoginUserManager.getInstance().isLogin());
    }
}
