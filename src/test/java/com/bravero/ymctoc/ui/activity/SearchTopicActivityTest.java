/*
 * Publishes two topics and searches them by a word from one. Only the matching topic is listed,
 * followed by the end-of-list text. A search for a word no topic holds shows the empty layout and
 * hides the result list.
 */
package com.bravero.ymctoc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.Products;
import com.bravero.ymctoc.Talks;
import com.bravero.ymctoc.TestSupport;
import com.bravero.ymctoc.Topics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTopicActivityTest {

    /** A search finds the topics whose text holds the words, and a search for nothing says so. */
    @Test
    public void findsTopicsByTheirWords() {
        TestSupport.server();
        Talks.user("13840010091");
        Topics.publish("出二手吉他一把，音色很好", "数码");
        Topics.publish("哪里能修自行车", "闲聊");

        Activity search = Robolectric.buildActivity(SearchTopicActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.topic_search_input)).setText("吉他");
        search.findViewById(R.id.topic_search_button).performClick();
        Products.waitForText(search, "出二手吉他一把，音色很好");
        // The other topic lacks the word and must not be listed.
        assertFalse(Products.texts(search).contains("哪里能修自行车"));
        assertTrue(Products.texts(search).contains("没有更多了"));

        ((EditText) search.findViewById(R.id.topic_search_input)).setText("钢琴");
        Talks.later();
        search.findViewById(R.id.topic_search_button).performClick();
        // With no match the empty view replaces the list, and the next line checks that the list
        // is gone.
        TestSupport.waitFor("the empty result", () -> search.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.topic_result_list_view).getVisibility());
    }
}
