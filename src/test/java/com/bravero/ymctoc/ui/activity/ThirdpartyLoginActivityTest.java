package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import java.time.Duration;

/**
 * Log in with, or bind, a WeChat, QQ or Weibo account: on this device the platforms' clients are
 * stand-ins that are not installed, so each attempt ends with that answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdpartyLoginActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        LoginApis.clearUser();
    }

    /** Opens the screen that the click starts and lets the platform answer. */
    private static ThirdpartyLoginActivity thirdParty(Activity from, int button) {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ThirdpartyLoginActivity.class.getName(), intent.getComponent().getClassName());
        ThirdpartyLoginActivity thirdParty = Robolectric.buildActivity(ThirdpartyLoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return thirdParty;
    }

    @Test
    public void aWeChatOrQqLogInEndsWithTheNotInstalledAnswer() {
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        ThirdpartyLoginActivity weChat = thirdParty(logon, R.id.login_weixin);
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(weChat.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(weChat).getResultCode());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ThirdpartyLoginActivity qq = thirdParty(logon, R.id.login_qq);
        assertEquals("未安装QQ客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(qq.isFinishing());
        assertFalse(LoginUserManager.getInstance().isLogin());
        assertFalse(logon.isFinishing());
    }

    @Test
    public void bindingAWeiboAccountFromTheSettingsEndsWithTheSameAnswer() {
        TestSupport.registerAndLogin("13800010701", "third701");
        ThirdAccountBindActivity bind = Robolectric.buildActivity(ThirdAccountBindActivity.class).setup().get();
        assertEquals("绑定", ((TextView) bind.findViewById(R.id.bind_weibo_state)).getText().toString());
        // WeChat is neither installed nor bound: its row is not offered.
        assertEquals(View.GONE, bind.findViewById(R.id.bind_weixin_layout).getVisibility());
        ThirdpartyLoginActivity weibo = thirdParty(bind, R.id.bind_weibo_layout);
        assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(weibo.isFinishing());
        assertEquals("绑定", ((TextView) bind.findViewById(R.id.bind_weibo_state)).getText().toString());
    }
}
