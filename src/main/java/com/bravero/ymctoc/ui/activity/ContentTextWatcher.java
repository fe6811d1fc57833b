/*
 * Watcher on the text topic's content field that enforces the length limit and keeps the counter
 * in the activity's hintView up to date.
 */
package com.bravero.ymctoc.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.bravero.ymsdk.utility.YmToastUtils;

/**
 * The text of a text topic: at most MAX_LENGTH characters, counted in the hint line ("12/500");
 * longer text is cut with a notice.
 */
class ContentTextWatcher implements TextWatcher {

    static final int MAX_LENGTH = 500;

    private final PublicTopicActivity activity;

    ContentTextWatcher(PublicTopicActivity activity) {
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
        if (s.length() > MAX_LENGTH) {
            YmToastUtils.showToast(activity, "最多输入" + MAX_LENGTH + "字，您输入的已经超了");
            // Deleting inside afterTextChanged calls this watcher again with exactly 500
            // characters, and that second pass updates the counter. For example, a paste that
            // reaches 512 characters is cut to 500 and the counter shows 500/500.
            s.delete(MAX_LENGTH, s.length());
            return;
        }
        activity.hintView.setText(s.length() + "/" + MAX_LENGTH);
    }
}
