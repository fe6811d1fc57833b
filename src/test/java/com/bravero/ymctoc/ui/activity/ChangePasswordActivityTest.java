/*
 * Checks the password change screen against the server. A helper builds the screen, fills the old,
 * new and repeated password, and presses the title bar's right button. One test shows the server
 * takes the new password as the current one; the other shows mismatched new passwords are refused
 * on the screen with a toast, and the screen stays open.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.ui.widget.YmTitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change the password: the old one, the new one twice, then "保存". */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Before
    public void setUp() {
        // Every test starts with a running server and no logged-in user, so registerAndLogin
        // always begins from a clean state.
        TestSupport.server();
        LoginApis.clearUser();
    }

    /**
     * Returns right after the click without waiting, so each caller must wait or idle the main
     * looper itself before it checks toasts or finishing.
     */
    private static ChangePasswordActivity change(String old, String password, String again) {
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.text_setting_old_pwd)).setText(old);
        ((EditText) change.findViewById(R.id.text_setting_new_pwd)).setText(password);
        ((EditText) change.findViewById(R.id.text_setting_repwd)).setText(again);
        ((YmTitleBar) change.findViewById(R.id.title_bar)).getRightButton().performClick();
        return change;
    }

    @Test
    public void theNewPasswordIsTheOneTheServerChecksFromThenOn() {
        TestSupport.registerAndLogin("13800010401", "old401");
        ChangePasswordActivity change = change("old401", "new401", "new401");
        TestSupport.waitFor("the change", () -> change.isFinishing());
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
        // A second change must give the new password as the old one.
        ChangePasswordActivity again = change("old401", "third401", "third401");
        // The second attempt still gives old401 as the old password; the refusal proves the server
        // now checks against new401.
        TestSupport.waitFor("the refusal", () -> ShadowToast.showedToast("the old password is wrong"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void twoDifferentNewPasswordsAreRefusedByTheScreen() {
        TestSupport.registerAndLogin("13800010402", "old402");
        ChangePasswordActivity change = change("old402", "new402", "other402");
        // The mismatch is expected to be caught without any request, so idling the main looper is
        // enough for the toast to appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新密码输入不一致！", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }
}
