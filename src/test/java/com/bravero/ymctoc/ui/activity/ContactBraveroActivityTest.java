/*
 * Checks the contact screen's message entry: it must start a private chat with the official
 * service account, whose title bar shows the service name. A typed message sent from the chat
 * input must draw the robot's greeting. Tapping the offer of human service must then bring in the
 * transfer reply. Both replies arrive asynchronously, so each is awaited with
 * Products.waitForText.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.Talks;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.ui.widget.TalkingInput;
import com.bravero.ymctoc.ui.widget.YmTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactBraveroActivityTest {

    /**
     * The contact page opens a chat with the official account: its robot answers, and the offer
     * of a person of the service brings one in.
     */
    @Test
    public void talksToTheOfficialAccount() {
        TestSupport.server();
        // A chat user must exist before the contact screen is built, since the chat opens under
        // that user.
        Talks.user("13840010101");
        Activity contact = Robolectric.buildActivity(ContactBraveroActivity.class).setup().get();
        contact.findViewById(R.id.contact_message).performClick();
        // The chat screen is built from the exact intent the contact screen started, so that
        // intent's extras decide which conversation opens.
        Intent open = shadowOf(contact).getNextStartedActivity();
        Activity chat = Robolectric.buildActivity(PrivateMsgTalkingActivity.class, open).setup().get();
        assertEquals("官方客服", ((YmTitleBar) chat.findViewById(R.id.talking_titlebar)).getTitleTv().getText().toString());

        TalkingInput input = (TalkingInput) chat.findViewById(R.id.private_talking_input);
        input.getmTalkingTxt().setText("怎么申请退货");
        input.getmSendButton().performClick();
        Products.waitForText(chat, "您好，请问有什么可以帮您？");
        // Talks.find searches the whole decor view for the view showing the offer text, which
        // appears only after the robot has answered.
        View tip = Talks.find(chat.getWindow().getDecorView(), "没有解决您的问题？点此转人工服务");
        tip.performClick();
        Products.waitForText(chat, "已为您转接人工客服，请稍候");
    }
}
