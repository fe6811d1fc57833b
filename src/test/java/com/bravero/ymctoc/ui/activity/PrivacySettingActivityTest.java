/*
 * Registers a fresh user, ticks the goods-privacy box, waits until the server's user record stores
 * true, and then checks that a newly built screen shows the box ticked.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The privacy switch is kept by the server and shown again on the next visit. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingActivityTest {

    @Test
    public void theSwitchIsSavedAndShownAgain() {
        TestSupport.server();
        // Clears any earlier login so that registerAndLogin starts from no user.
        LoginApis.clearUser();
        TestSupport.registerAndLogin("13850010021", "secret1");
        String me = LoginUserManager.getInstance().getCurrentUserId();

        PrivacySettingActivity screen = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        CheckBox privacy = screen.findViewById(R.id.my_good_privacy);
        // Lets the initial load finish, so the unchecked assertion tests the loaded value rather
        // than the view's starting state.
        Steps.settle();
        assertFalse(privacy.isChecked());
        Steps.tap(privacy);
        // Polls the server's record for this user until myGoodPrivacy is true.
        TestSupport.waitFor("the save", () -> Boolean.TRUE.equals(Steps.serverUser(me).get("myGoodPrivacy")));
        screen.finish();

        PrivacySettingActivity again = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        CheckBox shown = again.findViewById(R.id.my_good_privacy);
        // The new screen has its own box; it turns ticked once the setting has loaded.
        TestSupport.waitFor("the saved setting", shown::isChecked);
        assertTrue(Boolean.TRUE.equals(Steps.serverUser(me).get("myGoodPrivacy")));
    }
}
