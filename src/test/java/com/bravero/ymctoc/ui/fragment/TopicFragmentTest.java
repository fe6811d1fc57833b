package com.bravero.ymctoc.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Talks;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.liequnet.api.TopicApic;
import com.bravero.ymctoc.net.http.request.PublicTopicRequest;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.Tag;
import com.bravero.ymctoc.ui.activity.TopicTagActivity;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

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
        Map<String, Object> chat = tag("闲聊");
        Map<String, Object> books = tag("图书");
        publish("周末去爬山吗", (String) chat.get("id"));
        publish("求一本旧的字典", (String) books.get("id"));

        // the second page of the main tab "nearby and topics", held here by an activity of its own
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TopicFragment()).commitNow();
        Talks.waitForText(main, "周末去爬山吗");
        assertTrue(Talks.texts(main).contains("求一本旧的字典"));
        assertTrue(Talks.texts(main).contains("晒宝贝"));

        Talks.later();
        main.findViewById(R.id.topic_content_3).performClick(); // the third tag, 闲聊
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicTagActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(chat.get("id"), ((Tag) open.getSerializableExtra("tag")).getId());
        Activity tagged = Robolectric.buildActivity(TopicTagActivity.class, open).setup().get();
        Talks.waitForText(tagged, "周末去爬山吗");
        assertFalse(Talks.texts(tagged).contains("求一本旧的字典"));
    }

    static Map<String, Object> tag(String name) {
        for (Map<String, Object> tag : TestSupport.server().store.all("tags")) {
            if (name.equals(tag.get("content"))) {
                return tag;
            }
        }
        throw new AssertionError("no tag " + name);
    }

    static void publish(String content, String tagId) {
        PublicTopicRequest request = new PublicTopicRequest();
        request.content = content;
        request.tagId = tagId;
        request.type = 1;
        final boolean[] done = new boolean[1];
        TopicApic.publicTopic(request, new ResponseCallbackImpl<BaseResponse>(BaseResponse.class) {
            @Override
            public void onSuccess(BaseResponse result) {
                done[0] = result.isSucceeded();
            }
        });
        TestSupport.waitFor("the topic " + content, () -> done[0]);
    }
}
