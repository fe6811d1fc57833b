/*
 * Checks the referee flow from the settings screen against the test server. Two accounts are
 * registered, and the second stays logged in. It first tries a code that matches no registered
 * user, then the first account's number. Success must finish the screen with RESULT_OK, store the
 * code on the server user and show it back in the settings.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/**
 * From the settings a user names who referred them, once, and the settings show them; a code that
 * names no one else is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RefereeActivityTest {

    @Test
    public void theRefereeIsSetOnceAndAnUnknownCodeIsRefused() {
        TestSupport.server();
        // The session is cleared before each registration so the second account is not made while
        // the first is logged in; me ends up as the second account's id.
        LoginApis.clearUser();
        TestSupport.registerAndLogin("13850010041", "secret1");
        LoginApis.clearUser();
        TestSupport.registerAndLogin("13850010042", "secret1");
        String me = LoginUserManager.getInstance().getCurrentUserId();

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestSupport.waitFor("the referee row", () -> settings.findViewById(R.id.setting_refree_layout).isShown());
        Steps.tap(settings.findViewById(R.id.setting_refree_layout));
        RefereeActivity screen = Steps.next(settings, RefereeActivity.class);
        // This number was never registered, so the server refuses it and the screen must stay open
        // for another try.
        submit(screen, "13850010049");
        TestSupport.waitFor("the refusal", () -> "推荐码不存在".equals(Steps.toast()));
        assertFalse(screen.isFinishing());

        submit(screen, "13850010041");
        TestSupport.waitFor("the referee set", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("推荐人设置成功", Steps.toast());
        // The server's copy of the current user must now hold the first account's number as its
        // referee.
        assertEquals("13850010041", Steps.serverUser(me).get("refereeNum"));
        // Returning hands the referee screen's result back to the settings; the wait then needs
        // the row visible and the code field equal to the stored number.
        Steps.returnTo(settings, screen);
        TestSupport.waitFor("the referee in the settings", () -> settings.findViewById(R.id.setting_refree_layout).isShown()
                && "13850010041".contentEquals(((TextView) settings.findViewById(R.id.setting_referee_code)).getText()));
    }

    /**
     * Fills the code field and taps submit; callers wait for the toast or for finishing
     * themselves.
     */
    private static void submit(RefereeActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.refree_code)).setText(code);
        Steps.tap(screen.findViewById(R.id.refree_submit));
    }
}
