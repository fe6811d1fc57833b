/*
 * Caps the length of the topic form's title field after each edit and tells the user when text was
 * cut.
 */
package com.bravero.ymctoc.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.bravero.ymsdk.utility.YmToastUtils;

/**
 * The text of a product topic, shown as the product's title in the lists: at most MAX_LENGTH
 * characters; longer text is cut with a notice.
 */
class TitleTextWatcher implements TextWatcher {

    /**
     * Package-visible so other classes can use the same limit.
     */
    static final int MAX_LENGTH = 40;

    private final PublicTopicActivity activity;

    TitleTextWatcher(PublicTopicActivity activity) {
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
        // Deleting the tail calls afterTextChanged again; the text is then exactly MAX_LENGTH
        // long, so that call does nothing. Pasting 45 characters keeps the first 40 and shows one
        // toast.
        if (s.length() > MAX_LENGTH) {
            YmToastUtils.showToast(activity, "标题不能超出" + MAX_LENGTH + "个字");
            s.delete(MAX_LENGTH, s.length());
        }
    }
}
