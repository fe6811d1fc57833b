/*
 * Tests a topic's comments and its detail page on the test server. A first user publishes a topic
 * through Topics and a second user reads it. The comments screen is opened in its TOPIC_COMMENT
 * mode, a comment is sent and deleted, and the comment count on screen and the stored
 * "topic_comments" are checked. TopicDetailActivity, given the loaded Topic, favourites it and
 * opens the comments screen; the last test checks that this screen opens with the input focused
 * and the soft keyboard shown.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.Talks;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.Topics;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymctoc.net.model.TopicComment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TopicCommentActivityTest {

    /**
     * A topic's detail leads to its comments: a comment is written and shows, the writer deletes
     * it again; an empty comment is not sent.
     */
    @Test
    public void commentsOnATopicAndDeletesTheComment() {
        TestSupport.server();
        Talks.user("13840010071");
        Map<String, Object> topic = topic("有人一起拼车去机场吗");
        Talks.user("13840010072");

        Topic shown = new Topic();
        shown.id = (String) topic.get("id");
        // The screen loads the topic by "topicId" alone. The TOPIC_COMMENT value selects the
        // comments mode.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicCommentActivity.class)
                .putExtra("topicId", shown.id).putExtra("isDetailOrComment", TopicCommentActivity.TOPIC_COMMENT);
        TopicCommentActivity screen = Robolectric.buildActivity(TopicCommentActivity.class, open).setup().get();
        Products.waitForText(screen, "有人一起拼车去机场吗");
        assertTrue(Products.texts(screen).contains("0条评论"));

        // Sending with an empty input has to be refused with a toast before any request is made.
        screen.findViewById(R.id.btn_send_txt).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_send_topic_comment)).setText("我也去，周五早上");
        Talks.later();
        screen.findViewById(R.id.btn_send_txt).performClick();
        Products.waitForText(screen, "我也去，周五早上");
        assertTrue(Products.texts(screen).contains("1条评论"));

        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list_topic_comment)).getRefreshableView();
        // Keeps the index of the last TopicComment row, skipping other items in the adapter. It
        // stays −1 if no comment is listed.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof TopicComment) {
                row = i;
            }
        }
        list.performItemClick(list.getChildAt(row), row, row);
        // Confirms the deletion in the dialog that the row tap opens.
        Talks.clickDialogItem("确定");
        TestSupport.waitFor("the comment to go", () -> !Products.texts(screen).contains("我也去，周五早上"));
        assertTrue(Products.texts(screen).contains("0条评论"));
        // Passes when no comments are stored at all, or when none of the stored ones belongs to
        // this topic.
        assertTrue(TestSupport.server().store.all("topic_comments").isEmpty()
                || TestSupport.server().store.all("topic_comments").stream().noneMatch(c -> shown.id.equals(c.get("topicId"))));
    }

    /** The topic's detail page favourites it: the count goes up and it is on the user's favourites. */
    @Test
    public void favouritesATopicFromItsDetail() {
        TestSupport.server();
        Talks.user("13840010073");
        Map<String, Object> topic = topic("出一个九成新的婴儿车");
        String reader = Talks.user("13840010074");
        Topic shown = Topics.load((String) topic.get("id"));

        Activity detail = Robolectric.buildActivity(TopicDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra("topic", shown)).setup().get();
        assertTrue(Products.texts(detail).contains("出一个九成新的婴儿车"));
        // The count starts at "0人收藏", so the single tap below has to raise it to exactly "1人收藏".
        assertTrue(Products.texts(detail).contains("0人收藏"));
        detail.findViewById(R.id.tv_detail_favorite).performClick();
        Products.waitForText(detail, "1人收藏");
        // The user's favourites must then hold exactly this topic.
        assertEquals(1, Topics.favourites().size());
        assertEquals(topic.get("id"), Topics.favourites().get(0).id);

        Talks.later();
        detail.findViewById(R.id.tv_comment_favorite_title).performClick();
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(TopicCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertFalse(reader.isEmpty());
    }

    /** The detail's comment entry opens the comments with the input focused and the keyboard up. */
    @Test
    public void theCommentEntryOpensTheInputWithTheKeyboard() {
        TestSupport.server();
        Talks.user("13840010075");
        Map<String, Object> topic = topic("周末有人去爬山吗");
        Talks.user("13840010076");
        Topic shown = Topics.load((String) topic.get("id"));

        Activity detail = Robolectric.buildActivity(TopicDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra("topic", shown)).setup().get();
        detail.findViewById(R.id.tv_comment_favorite_title).performClick();
        Intent comments = shadowOf(detail).getNextStartedActivity();
        TopicCommentActivity screen = Robolectric.buildActivity(TopicCommentActivity.class, comments).setup().get();
        assertTrue(screen.findViewById(R.id.et_send_topic_comment).isFocused());
        // The shadow InputMethodManager reports whether the screen asked for the soft keyboard.
        assertTrue(shadowOf((InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    /**
     * Every topic here is published with the same second argument, "闲聊".
     */
    private static Map<String, Object> topic(String content) {
        return Topics.publish(content, "闲聊");
    }
}
