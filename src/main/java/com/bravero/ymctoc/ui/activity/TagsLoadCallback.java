/*
 * Stores a good tag list on PublicTopicActivity and draws it with initTagsView.
 */
package com.bravero.ymctoc.ui.activity;

import com.bravero.ymctoc.net.http.response.TagsResult;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * The tags to choose from arrived: they are shown under the topic form.
 */
class TagsLoadCallback extends ResponseCallbackImpl<TagsResult> {

    private final PublicTopicActivity activity;

    TagsLoadCallback(PublicTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object getContextOrFragment() {
        return activity;
    }

    @Override
    public void onSuccess(TagsResult result) {
        // A null, unsuccessful or empty answer keeps the old tags and shows nothing.
        if (result != null && result.isSucceeded() && result.tags != null) {
            activity.tags = result.tags;
            activity.initTagsView();
        }
    }
}
