/*
 * Helpers for topic tests that call the app's topic and favourite requests as the logged-in user.
 * They then read back either the records the server stored or the answers the app parsed. Each
 * request stores its answer in a one-element array, and TestSupport.waitFor runs the main looper
 * until it arrives, so a user must be logged in before these calls.
 */
package com.bravero.ymctoc;

import com.bravero.ymctoc.liequnet.api.MyFavoriteApis;
import com.bravero.ymctoc.liequnet.api.TopicApic;
import com.bravero.ymctoc.net.http.request.PublicTopicRequest;
import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.http.response.MyFavoriteTopicResult;
import com.bravero.ymctoc.net.http.response.TopicResult;
import com.bravero.ymctoc.net.model.Topic;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

import java.util.ArrayList;
import java.util.Map;

/** What the topic tests share: tags, topics published by the logged-in user, and their favourites. */
public final class Topics {
    private Topics() {
    }

    /** The server's tag of this name. */
    public static Map<String, Object> tag(String name) {
        // Tags match on their content field, and the first match in store order is returned.
        for (Map<String, Object> tag : TestSupport.server().store.all("tags")) {
            if (name.equals(tag.get("content"))) {
                return tag;
            }
        }
        throw new AssertionError("no tag " + name);
    }

    /** Publishes a text topic under the tag as the logged-in user; returns its stored record. */
    public static Map<String, Object> publish(String content, String tagName) {
        PublicTopicRequest request = new PublicTopicRequest();
        request.content = content;
        request.tagId = (String) tag(tagName).get("id");
        request.type = 1;
        final boolean[] done = new boolean[1];
        TopicApic.publicTopic(request, new ResponseCallbackImpl<BaseResponse>(BaseResponse.class) {
            @Override
            public void onSuccess(BaseResponse result) {
                // done becomes true only for a succeeded answer, so a failed answer leaves the
                // wait to run until its timeout.
                done[0] = result.isSucceeded();
            }
        });
        TestSupport.waitFor("the topic " + content, () -> done[0]);
        // The record is found by its content, so tests need distinct contents; with duplicates,
        // the first one stored is returned.
        for (Map<String, Object> topic : TestSupport.server().store.all("topics")) {
            if (content.equals(topic.get("content"))) {
                return topic;
            }
        }
        throw new AssertionError("no topic " + content);
    }

    /** The topic as the logged-in user gets it from the server. */
    public static Topic load(String topicId) {
        final TopicResult[] answer = new TopicResult[1];
        TopicApic.getTopicDetail(topicId, new ResponseCallbackImpl<TopicResult>(TopicResult.class) {
            @Override
            public void onSuccess(TopicResult result) {
                answer[0] = result;
            }
        });
        TestSupport.waitFor("the topic", () -> answer[0] != null);
        // Only the topic field of the answer is returned.
        return answer[0].topic;
    }

    /** The logged-in user's favourite topics. */
    public static ArrayList<Topic> favourites() {
        final MyFavoriteTopicResult[] answer = new MyFavoriteTopicResult[1];
        // A single request is made, with arguments 0 and 20, and only what that one answer holds
        // is returned.
        MyFavoriteApis.getMyFaoriteTopic(0, 20, new ResponseCallbackImpl<MyFavoriteTopicResult>(MyFavoriteTopicResult.class) {
            @Override
            public void onSuccess(MyFavoriteTopicResult result) {
                answer[0] = result;
            }
        });
        TestSupport.waitFor("the favourite topics", () -> answer[0] != null);
        return answer[0].topics;
    }
}
