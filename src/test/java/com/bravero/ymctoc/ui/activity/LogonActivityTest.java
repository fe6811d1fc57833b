/*
 * Drives LogonActivity through its phone and password fields against the test server; logIn builds
 * a fresh screen and taps log-on. Users are registered through TestSupport and then logged out, so
 * every log-in starts without a session. Success is read from the screen finishing with RESULT_OK
 * and from LoginUserManager, and refusals from the latest toast. The last test drops the
 * LoginUserManager singleton to act as a process restart, and checks that the stored session
 * survives LaunchActivity.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Log in with phone and password; stay logged in. */
@RunWith(RobolectricTestRunner.class)
public class LogonActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        LoginApis.clearUser();
    }

    /**
     * Returns without waiting; the caller waits for the screen to finish or for a toast.
     */
    private static LogonActivity logIn(String phone, String password) {
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        ((EditText) logon.findViewById(R.id.logon_account_textview)).setText(phone);
        ((EditText) logon.findViewById(R.id.logon_password_textview)).setText(password);
        logon.findViewById(R.id.logon_button).performClick();
        return logon;
    }

    @Test
    public void aRegisteredUserLogsInWithPhoneAndPassword() {
        TestSupport.registerAndLogin("13800010101", "pass101");
        LoginApis.clearUser();
        LogonActivity logon = logIn("13800010101", "pass101");
        // The log-in answer arrives asynchronously, and the screen finishes only on success.
        TestSupport.waitFor("the log-in", () -> logon.isFinishing());
        assertTrue(LoginUserManager.getInstance().isLogin());
        assertEquals("13800010101", LoginUserManager.getInstance().getCurrentUser().mobile);
        assertEquals(Activity.RESULT_OK, shadowOf(logon).getResultCode());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndTheFormStays() {
        TestSupport.registerAndLogin("13800010102", "pass102");
        LoginApis.clearUser();
        LogonActivity logon = logIn("13800010102", "wrong");
        // The toast shows the server's text unchanged.
        TestSupport.waitFor("the refusal", () -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(logon.isFinishing());
        assertFalse(LoginUserManager.getInstance().isLogin());
    }

    @Test
    public void anEmptyPhoneOrPasswordIsRefusedBeforeAnythingIsSent() {
        LogonActivity logon = logIn("", "pass");
        // Idling runs the main looper's pending work so the toast appears; no request is waited
        // for, because the empty field is checked first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // The first form is closed before a second one is built.
        logon.finish();
        logIn("13800010103", "");
        shadowOf(Looper.getMainLooper()).idle();
        // A phone with an empty password gives the second prompt.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLaterLogInAfterTheMyPageOneDoesNotOpenTheMyPage() {
        TestSupport.registerAndLogin("13800010105", "pass105");
        LoginApis.clearUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Child 4 of the bottom bar is the my page tab, and tapping it while logged out starts
        // LogonActivity.
        Steps.tap(((ViewGroup) main.findViewById(R.id.ll_tab_view)).getChildAt(4));
        LogonActivity forMyPage = Steps.next(main, LogonActivity.class);
        ((EditText) forMyPage.findViewById(R.id.logon_account_textview)).setText("13800010105");
        ((EditText) forMyPage.findViewById(R.id.logon_password_textview)).setText("pass105");
        forMyPage.findViewById(R.id.logon_button).performClick();
        TestSupport.waitFor("the my-page log-in", forMyPage::isFinishing);

        LoginApis.clearUser();
        LogonActivity later = logIn("13800010105", "pass105");
        TestSupport.waitFor("the later log-in", later::isFinishing);
        // The later log-in, from a plain LogonActivity, finishes without starting any other
        // screen.
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void theUserStaysLoggedInAcrossARestartOfTheApp() {
        TestSupport.registerAndLogin("13800010104", "pass104");
        LoginApis.clearUser();
        // This session is what the restart below must find again.
        TestSupport.waitFor("the log-in", logIn("13800010104", "pass104")::isFinishing);
        String userId = LoginUserManager.getInstance().getCurrentUserId();

        // The process ends: only what the app stored survives. Then the launcher starts it again.
        ReflectionHelpers.setStaticField(LoginUserManager.class, "_instance", null);
        // Renamed at the server after the singleton is dropped, so seeing "restarted" proves that
        // the start fetched the user afresh.
        TestSupport.server().store.get("users", userId).put("nickname", "restarted");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Lets the launch screen's delayed step run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // isLogin is true from what was stored, without waiting for any server reply.
        assertTrue(LoginUserManager.getInstance().isLogin());
        assertEquals(userId, LoginUserManager.getInstance().getCurrentUserId());
        // The stored session still counts at the server: the start's refresh of the user is answered.
        TestSupport.waitFor("the refreshed user", () -> "restarted".equals(LoginUserManager.getInstance().getCurrentUser().nickname));
    }
}
