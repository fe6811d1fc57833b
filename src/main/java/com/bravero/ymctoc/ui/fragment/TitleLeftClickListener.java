package com.bravero.ymctoc.ui.fragment;

import android.view.View;

import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

/**
 * Left button of the messages title bar: goes back from the screen that holds the fragment.
 */
class TitleLeftClickListener extends NoDoubleClickListener {

    private final MessagesFragment fragment;

    TitleLeftClickListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNoDoubleClick(View v) {
        fragment.onLeftBtnClick();
    }
}
