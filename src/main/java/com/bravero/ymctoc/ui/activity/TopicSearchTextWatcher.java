/*
 * Watches the topic search field and asks the activity to show the history once the text is empty.
 */
package com.bravero.ymctoc.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Emptying the topic search field brings the search history back.
 */
class TopicSearchTextWatcher implements TextWatcher {

    private final SearchTopicActivity activity;

    TopicSearchTextWatcher(SearchTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only an empty field does this. The history is not shown while historyManager is still
        // null.
        if (s.length() == 0 && activity.historyManager != null) {
            activity.showHistory();
        }
    }
}
