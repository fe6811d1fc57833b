/*
 * Drives QQ and Weibo sign-in through ThirdpartyLoginActivity. Tencent.account and
 * SsoHandler.account set the account the platform client reports; the screen passes it to the test
 * server, which logs in a known user, creates a new one, or binds the account. Activities are
 * built one at a time, so result() carries each screen's result code back along the chain from
 * nickname to third-party screen to the logon or bind screen. tearDown resets both accounts to
 * "device" so one test's account does not carry into the next.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

/**
 * Log in with, or bind, a QQ or Weibo account: the platform's client (a stand-in) signs the user
 * in and the server logs in, makes a new user or binds the account.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdpartyLoginActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        LoginApis.clearUser();
    }

    @After
    public void tearDown() {
        Tencent.account = "device";
        SsoHandler.account = "device";
    }

    /** Opens the screen that the click starts and waits until it is done. */
    private static ThirdpartyLoginActivity thirdParty(Activity from, int button) {
        // Advances the main looper by 1100 ms, so delayed messages the starting screen has posted
        // run before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ThirdpartyLoginActivity.class.getName(), intent.getComponent().getClassName());
        ThirdpartyLoginActivity thirdParty = Robolectric.buildActivity(ThirdpartyLoginActivity.class, intent).setup().get();
        // The wait ends in either outcome: the screen finishes (a known account is logged in or
        // bound) or it starts another screen (a new account is sent to the nickname screen).
        TestSupport.waitFor("the server's answer", () -> thirdParty.isFinishing() || shadowOf(thirdParty).peekNextStartedActivity() != null);
        return thirdParty;
    }

    /** Hands the screen's result back to the one that started it. */
    private static void result(Activity from, Activity started) {
        // Only the result code is passed on; the data is null.
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), null);
    }

    @Test
    public void aNewQqUserGivesANicknameAndTheSameQqAccountLogsThemInAgain() {
        // No user has this QQ account yet, so the server's answer leads to the nickname screen.
        Tencent.account = "g-qq-1";
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        ThirdpartyLoginActivity qq = thirdParty(logon, R.id.login_qq);
        Intent named = shadowOf(qq).getNextStartedActivity();
        assertEquals(ModifyNicknameActivity.class.getName(), named.getComponent().getClassName());

        ModifyNicknameActivity nickname = Robolectric.buildActivity(ModifyNicknameActivity.class, named).setup().get();
        ((EditText) nickname.findViewById(R.id.modify_nickname_edittext)).setText("企鹅小g");
        nickname.findViewById(R.id.next_step).performClick();
        TestSupport.waitFor("the new user", nickname::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(nickname).getResultCode());
        // Each result is handed back in turn, from the innermost screen out. Every screen that
        // receives RESULT_OK finishes.
        result(qq, nickname);
        assertTrue(qq.isFinishing());
        result(logon, qq);
        assertTrue(logon.isFinishing());
        String userId = LoginUserManager.getInstance().getCurrentUserId();
        assertEquals("企鹅小g", LoginUserManager.getInstance().getCurrentUser().nickname);
        assertTrue(LoginUserManager.getInstance().getCurrentUser().isBindQq);

        // Clearing only the local login keeps the server's user. The same QQ account then logs
        // straight in with RESULT_OK and the same id, with no nickname screen.
        LoginApis.clearUser();
        logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        qq = thirdParty(logon, R.id.login_qq);
        assertEquals(Activity.RESULT_OK, shadowOf(qq).getResultCode());
        assertEquals(userId, LoginUserManager.getInstance().getCurrentUserId());
    }

    @Test
    public void aWeiboAccountBoundFromTheSettingsShowsBound() {
        // Set before the bind screen opens, so the bind click gets this Weibo account.
        SsoHandler.account = "g-weibo-1";
        TestSupport.registerAndLogin("13860010701", "third701");
        ThirdAccountBindActivity bind = Robolectric.buildActivity(ThirdAccountBindActivity.class).setup().get();
        TextView state = bind.findViewById(R.id.bind_weibo_state);
        assertEquals("绑定", state.getText().toString());
        ThirdpartyLoginActivity weibo = thirdParty(bind, R.id.bind_weibo_layout);
        assertEquals(Activity.RESULT_OK, shadowOf(weibo).getResultCode());
        result(bind, weibo);
        // The bind screen updates its label from the result it receives, and the server record
        // marks the account as bound to Sina.
        assertEquals("已绑定", state.getText().toString());
        Map<String, Object> user = TestSupport.server().store.get("users", LoginUserManager.getInstance().getCurrentUserId());
        assertEquals(true, user.get("isBindSina"));
    }
}
