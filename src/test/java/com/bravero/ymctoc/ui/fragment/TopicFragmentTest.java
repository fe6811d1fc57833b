/*
 * Checks the topic fragment against the test server, using one user and two topics published under
 * different tags. The fragment is hosted in a bare FragmentActivity, and its texts must include
 * both topic titles and a shortcut text. A click on a tag shortcut is then followed through the
 * recorded intent into TopicTagActivity, whose list must hold only that tag's topic.
 */
package com.bravero.ymctoc.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.Talks;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.Topics;
import com.bravero.ymctoc.net.model.Tag;
import com.bravero.ymctoc.ui.activity.TopicTagActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TopicFragmentTest {

    /**
     * The topic page of the main tab lists the published topics under the tag shortcuts; a
     * shortcut opens that tag's topics, which leave out the others.
     */
    @Test
    public void listsTopicsAndATagsTopics() {
        TestSupport.server();
        Talks.user("13840010061");
        // The tag's map is kept so its id can be compared with the one the shortcut passes.
        Map<String, Object> chat = Topics.tag("闲聊");
        // Two topics under different tags let the tag page show that it filters.
        Topics.publish("周末去爬山吗", "闲聊");
        Topics.publish("求一本旧的字典", "图书");

        // the second page of the main tab "nearby and topics", held here by an activity of its own
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist before waitForText starts
        // polling.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TopicFragment()).commitNow();
        Products.waitForText(main, "周末去爬山吗");
        assertTrue(Products.texts(main).contains("求一本旧的字典"));
        // The test never publishes this text, so it must come from the page's own shortcuts.
        assertTrue(Products.texts(main).contains("晒宝贝"));

        Talks.later();
        main.findViewById(R.id.topic_content_3).performClick(); // the third tag, 闲聊
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicTagActivity.class.getName(), open.getComponent().getClassName());
        // The Tag passed under "tag" must carry the id of the tag created above.
        assertEquals(chat.get("id"), ((Tag) open.getSerializableExtra("tag")).getId());
        Activity tagged = Robolectric.buildActivity(TopicTagActivity.class, open).setup().get();
        Products.waitForText(tagged, "周末去爬山吗");
        // The topic under the other tag must be missing from the tag's page.
        assertFalse(Products.texts(tagged).contains("求一本旧的字典"));
    }
}
