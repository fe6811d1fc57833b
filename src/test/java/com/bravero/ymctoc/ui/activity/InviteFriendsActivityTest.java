/*
 * Gives the content resolver a fake phone book, then follows the screens from
 * InviteFriendListActivity to InviteFriendsActivity. Opening the contacts uploads them, and the
 * list fills from the server's answer. Picking a row and pressing the title bar's right button
 * starts an SMS intent. The executor override and the registered user are in place before any
 * screen is built.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Steps;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.LoginApis;
import com.bravero.ymctoc.liequnet.api.login.LoginUserManager;
import com.bravero.ymctoc.ui.widget.YmTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.concurrent.Executors;

/** The user uploads the phone's contacts, picks one and invites them by a text message. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {

    @Test
    public void aContactIsInvitedByTextMessage() {
        TestSupport.server();
        LoginApis.clearUser();
        // The phone's background tasks run on their own, not queued behind a countdown task that a
        // screen of another test left running (AsyncTask.execute runs tasks one after another).
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        TestSupport.registerAndLogin("13850010071", "secret1");
        // The rows the contacts provider's Phone table would give: a display name, a number and a
        // contact id, for two contacts.
        RoboCursor phoneBook = new RoboCursor();
        phoneBook.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
        phoneBook.setResults(new Object[][]{{"Bai Lin", "13850010072", 1L}, {"Chen Mo", "13850010073", 2L}});
        // Any query on Phone.CONTENT_URI now returns this cursor.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneBook);

        InviteFriendListActivity list = Robolectric.buildActivity(InviteFriendListActivity.class).setup().get();
        Steps.tap(list.findViewById(R.id.text_view_find_friend_contact));
        Intent next = shadowOf(list).getNextStartedActivity();
        InviteFriendsActivity screen = Robolectric.buildActivity(InviteFriendsActivity.class, next).setup().get();
        // Before the contacts are opened, the empty view is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.contact_empty).getVisibility());

        Steps.tap(screen.findViewById(R.id.open_contact));
        ListView friends = screen.findViewById(R.id.publish_contact_listView);
        // The count reaches 2, one row per contact in the cursor, only after the server answers.
        TestSupport.waitFor("the contacts from the server", () -> friends.getAdapter().getCount() == 2);
        // The user is marked as having synced contacts.
        assertTrue(LoginUserManager.getInstance().isSyncContacts());
        // Under Robolectric a ListView has no child views until its items are laid out, and
        // getChildAt needs them.
        shadowOf(friends).populateItems();
        // Index 1 is the second cursor row, Chen Mo.
        View chen = friends.getChildAt(1);
        assertEquals("Chen Mo", ((TextView) chen.findViewById(R.id.register_recommendfriend_name_textView)).getText().toString());
        Steps.tap(chen.findViewById(R.id.register_recommendfriend_content_relativeLayout));
        Steps.tap(((YmTitleBar) screen.findViewById(R.id.common_headbar)).getRightButton());

        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The address is the single picked number after smsto:, followed by a semicolon.
        assertEquals("smsto:13850010073;", sms.getDataString());
        // The text opens with the inviter's name, user0071, which matches the phone registered
        // above.
        assertTrue(sms.getStringExtra("sms_body").startsWith("user0071 邀请你"));
    }
}
