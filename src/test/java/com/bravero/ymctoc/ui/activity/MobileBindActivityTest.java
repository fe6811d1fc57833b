/*
 * Drives the mobile-binding screen through its two steps against the test server. A code sent to
 * the current number unlocks the number field, then a code sent to the new number completes the
 * bind. The helper codeAndSubmit asks for a code, waits until the server stores a fresh one, and
 * types either that code or a different six digits. It reads its views from bind, so a test must
 * assign the screen before the first call. Success is checked on the screen result, on the
 * logged-in user and on the server record. A refusal either leaves the field locked or shows a
 * toast and keeps the screen open.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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

import java.time.Duration;

/** Bind another mobile number: prove the current one by a code, then bind the new one by its code. */
@RunWith(RobolectricTestRunner.class)
public class MobileBindActivityTest {

    /**
     * Shared with codeAndSubmit, which reads its views; each test sets it before the first call.
     */
    private MobileBindActivity bind;

    /**
     * Each test starts with the helper server touched and no logged-in user, so the registrations
     * below decide who is current.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        LoginApis.clearUser();
    }

    /** Asks for a code to the number in the field, then submits the code the server texted to phone. */
    private void codeAndSubmit(String phone, boolean right) {
        // The entry stored before the click is kept, so the wait below notices a new code even
        // when this number already had one.
        Object earlier = TestSupport.server().store.get("sms", phone);
        bind.findViewById(R.id.bind_mobile_get_code).performClick();
        // Compares by reference: it waits until the store holds a different object for the number,
        // not a different code value.
        TestSupport.waitFor("the code", () -> TestSupport.server().store.get("sms", phone) != earlier);
        // A wrong code always differs from the real one: if the server sent 000000 the field gets
        // 111111, otherwise 000000.
        String code = RegisterActivityTest.smsCode(phone);
        ((EditText) bind.findViewById(R.id.bind_mobile_verifycode)).setText(right ? code : code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.bind_mobile_submit).performClick();
        // Advances the main looper's clock by 1.1 s, so work the screen posts with a shorter delay
        // runs before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void aBoundUserMovesToANewNumber() {
        TestSupport.registerAndLogin("13800010501", "bind501");
        bind = Robolectric.buildActivity(MobileBindActivity.class).setup().get();
        EditText number = (EditText) bind.findViewById(R.id.bind_mobile_num);
        assertEquals("13800010501", number.getText().toString());
        // The first step proves the current number, so its field is filled from the logged-in user
        // and locked.
        assertFalse(number.isEnabled());

        codeAndSubmit("13800010501", true);
        // An unlocked field is the sign that the first code was accepted and the second step
        // began.
        TestSupport.waitFor("the second step", () -> number.isEnabled());
        number.setText("13800010502");
        codeAndSubmit("13800010502", true);
        TestSupport.waitFor("the bind", () -> bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13800010502", LoginUserManager.getInstance().getCurrentUser().mobile);
        assertEquals("13800010502", TestSupport.server().store.get("users", LoginUserManager.getInstance().getCurrentUserId()).get("mobile"));
    }

    @Test
    public void aWrongCodeOrAnotherUsersNumberIsRefused() {
        TestSupport.registerAndLogin("13800010503", "bind503");
        // Logging out between the two registrations leaves the second user current when the screen
        // opens, while the first still owns its number.
        LoginApis.clearUser();
        TestSupport.registerAndLogin("13800010504", "bind504");
        bind = Robolectric.buildActivity(MobileBindActivity.class).setup().get();
        codeAndSubmit("13800010504", false);
        EditText number = (EditText) bind.findViewById(R.id.bind_mobile_num);
        // A wrong code keeps the screen in the first step, with the field still locked.
        assertFalse(number.isEnabled());

        codeAndSubmit("13800010504", true);
        TestSupport.waitFor("the second step", () -> number.isEnabled());
        number.setText("13800010503");
        codeAndSubmit("13800010503", true);
        TestSupport.waitFor("the refusal", () -> ShadowToast.showedToast("this phone number belongs to another account"));
        // A refused number does not finish the screen, so another number can be tried.
        assertFalse(bind.isFinishing());
    }
}
