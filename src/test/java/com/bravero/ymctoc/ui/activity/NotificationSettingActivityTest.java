/*
 * Checks that the notification settings screen keeps its push and SMS switches apart. open builds
 * the screen with is_from_sms_setting set and waits for its load, and each screen saves when back
 * is pressed. On the push screen message goes from on to off, and on the SMS screen bargain goes
 * from on to off. Reopening then shows push message off, push bargain on, SMS bargain off and SMS
 * message on, so each change touched only its own channel.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push and SMS notification switches are kept apart by the server and shown again. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

    @Test
    public void pushAndSmsSwitchesAreSavedApartAndShownAgain() {
        TestSupport.server();
        LoginApis.clearUser();
        TestSupport.registerAndLogin("13850010031", "secret1");

        NotificationSettingActivity push = open(false);
        Steps.tap(push.findViewById(R.id.message_layout));
        push.onBackPressed();
        // Back sends the save; the screen is done only once the progress is hidden and it is
        // finishing.
        TestSupport.waitFor("the push setting saved", () -> !push.isProgressShowing() && push.isFinishing());

        NotificationSettingActivity sms = open(true);
        // The SMS screen hides the friend switch.
        assertEquals(View.GONE, sms.findViewById(R.id.friend_layout).getVisibility());
        // Still on although the push screen turned message off, because the two channels are
        // stored apart.
        assertTrue(((CheckBox) sms.findViewById(R.id.notification_message)).isChecked());
        Steps.tap(sms.findViewById(R.id.bargain_layout));
        sms.onBackPressed();
        TestSupport.waitFor("the SMS setting saved", sms::isFinishing);

        NotificationSettingActivity pushAgain = open(false);
        assertFalse(((CheckBox) pushAgain.findViewById(R.id.notification_message)).isChecked());
        assertTrue(((CheckBox) pushAgain.findViewById(R.id.notification_bargain)).isChecked());
        NotificationSettingActivity smsAgain = open(true);
        assertFalse(((CheckBox) smsAgain.findViewById(R.id.notification_bargain)).isChecked());
        assertTrue(((CheckBox) smsAgain.findViewById(R.id.notification_message)).isChecked());
    }

    private static NotificationSettingActivity open(boolean sms) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationSettingActivity.class)
                .putExtra("is_from_sms_setting", sms);
        NotificationSettingActivity screen = Robolectric.buildActivity(NotificationSettingActivity.class, intent).setup().get();
        // The settings arrive asynchronously, so the checkboxes are read only after the progress
        // disappears.
        TestSupport.waitFor("the settings", () -> !screen.isProgressShowing());
        return screen;
    }
}
