package com.bravero.ymctoc.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Talks;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.ui.activity.PrivateMsgTalkingActivity;
import com.bravero.ymctoc.ui.activity.WebViewActivity;
import com.bravero.ymctoc.ui.widget.YmTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiNavigationTest {

    /** A liequ:// link to a private chat opens the chat with that user; a web link opens a web page. */
    @Test
    public void linksOpenTheirScreens() {
        TestSupport.server();
        String friendId = Talks.user("13840010051");
        Talks.user("13840010052");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        assertFalse(UiNavigation.handlUri(from, "liequ://private_message_session?id=" + friendId + "&name=user0051"));
        Intent chat = shadowOf(from).getNextStartedActivity();
        assertEquals(PrivateMsgTalkingActivity.class.getName(), chat.getComponent().getClassName());
        Activity talking = Robolectric.buildActivity(PrivateMsgTalkingActivity.class, chat).setup().get();
        assertEquals("user0051", ((YmTitleBar) talking.findViewById(R.id.talking_titlebar)).getTitleTv().getText().toString());

        assertTrue(UiNavigation.handlUri(from, "https://shop.example/help"));
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://shop.example/help", web.getStringExtra("url"));
    }
}
