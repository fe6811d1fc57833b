/*
 * Checks the settings screen against the TestSupport server. Before each test the server is
 * started and any stored user is cleared. Each test then registers and logs in its own phone
 * number and builds SettingActivity through its whole lifecycle with Robolectric. The tests follow
 * four paths: the log-out dialog clearing both the local login and the server token; each row's
 * click starting its own screen; a choice on the picture screen coming back to the settings row;
 * and a token changed on the server ending the session when the settings screen makes its own
 * requests.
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
import android.widget.RadioGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/** The settings: an entry to each settings screen, and the log-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Runs before every test, so each case starts with the server up and no user kept locally from
     * an earlier case.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        LoginApis.clearUser();
    }

    @Test
    public void theUserLogsOutFromTheSettings() {
        TestSupport.registerAndLogin("13800010601", "set601");
        // Keeps the server's record for this user, read while the current user id is still known.
        // The wait at the end watches this record's token field after the log-out.
        Map<String, Object> user = TestSupport.server().store.get("users", LoginUserManager.getInstance().getCurrentUserId());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_logout).performClick();
        // Reads the confirm button from the latest dialog, which is the one the log-out click
        // opened. Its text is checked first so that clicking a different dialog fails here instead
        // of later.
        TextView confirm = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ymdialog_right_button);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        // Idling the main looper runs the work the confirm click posted before the login state and
        // the finish are asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(LoginUserManager.getInstance().isLogin());
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The server was told: the old session no longer counts.
        TestSupport.waitFor("the log-out at the server", () -> user.get("token") == null);
    }

    @Test
    public void theSettingsShowTheAccountAndOpenEachSettingsScreen() {
        TestSupport.registerAndLogin("13800010602", "set602");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置", ((TextView) settings.findViewById(R.id.ymtitlebar_title_text)).getText().toString());
        assertEquals("已绑定手机", ((TextView) settings.findViewById(R.id.setting_mobile_bind_state)).getText().toString());
        assertEquals("13800010602", ((TextView) settings.findViewById(R.id.setting_mobile_bind_num)).getText().toString());

        // A LinkedHashMap keeps the rows in insertion order, so they are clicked in the listed
        // order. Two rows lead to the same NotificationSettingActivity, which is allowed because
        // the keys are view ids, not classes.
        Map<Integer, Class<?>> entries = new LinkedHashMap<Integer, Class<?>>();
        entries.put(R.id.setting_account, EditUserInfoActivity.class);
        entries.put(R.id.setting_bind_mobile, MobileBindActivity.class);
        entries.put(R.id.setting_modify_pwd, ChangePasswordActivity.class);
        entries.put(R.id.setting_bind_third_account, ThirdAccountBindActivity.class);
        entries.put(R.id.setting_address_manage, AddressesActivity.class);
        entries.put(R.id.setting_notification, NotificationSettingActivity.class);
        entries.put(R.id.setting_sms_notify, NotificationSettingActivity.class);
        entries.put(R.id.setting_pravicy, PrivacySettingActivity.class);
        entries.put(R.id.setting_block_users, BlockUsersListActivity.class);
        entries.put(R.id.setting_picture, PictureSettingActivity.class);
        entries.put(R.id.setting_invite_friend, InviteFriendListActivity.class);
        entries.put(R.id.setting_suggestion, SuggestionFeedbackActivity.class);
        entries.put(R.id.setting_about_bravero, AboutBraveroActivity.class);
        for (Map.Entry<Integer, Class<?>> entry : entries.entrySet()) {
            settings.findViewById(entry.getKey()).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click. A row that starts nothing gives null and fails on
            // getComponent.
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(entry.getValue().getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void thePictureSettingChosenShowsOnTheSettings() {
        TestSupport.registerAndLogin("13800010604", "set604");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Steps.tap(settings.findViewById(R.id.setting_picture));
        PictureSettingActivity pictures = Steps.next(settings, PictureSettingActivity.class);
        // A freshly registered user starts with the intelligent option checked.
        assertEquals(R.id.picture_intelligent, ((RadioGroup) pictures.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        Steps.tap(pictures.findViewById(R.id.picture_normal));
        // returnTo hands the picture screen's result back to the settings screen, which then shows
        // the label of the normal option that was tapped.
        Steps.returnTo(settings, pictures);
        assertEquals("普通（适合4G、3G、2G环境）", ((TextView) settings.findViewById(R.id.setting_picture_textview)).getText().toString());
    }

    @Test
    public void anExpiredSessionOpensTheLogInScreenOverTheMainScreen() {
        TestSupport.registerAndLogin("13800010603", "set603");
        // The user logged in on another phone: this phone's token has ended.
        TestSupport.server().store.get("users", LoginUserManager.getInstance().getCurrentUserId()).put("token", "elsewhere");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Setting up SettingActivity sends requests with the token this phone still holds. The
        // server now holds a different token, so the client drops its login. The wait polls until
        // isLogin turns false.
        TestSupport.waitFor("the end of the session", () -> !LoginUserManager.getInstance().isLogin());
        // The latest started first: the log-in screen, over the main screen started before it.
        assertEquals(LogonActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // After the session ends, the client no longer keeps a token.
        assertNull(LoginUserManager.getInstance().getUserToken());
    }
}
