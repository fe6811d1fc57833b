/*
 * Finishes a delete request for one message object of any of the three kinds. On success it
 * removes the object from the fragment's three lists, redraws the list of the shown tab and shows
 * a toast. A failed reply leaves the lists alone, and onFinish hides the spinner either way.
 */
package com.bravero.ymctoc.ui.fragment;

import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.model.BaseObject;
import com.bravero.ymsdk.utility.YmToastUtils;

/**
 * A deleted trade reminder, notification or chat session leaves its list, which redraws.
 */
class DeleteMessageCallback extends ResponseCallbackImpl<BaseResponse> {

    private final MessagesFragment fragment;
    private final BaseObject object;

    DeleteMessageCallback(MessagesFragment fragment, BaseObject object) {
        this.fragment = fragment;
        this.object = object;
    }

    @Override
    public Object getContextOrFragment() {
        return fragment;
    }

    @Override
    public void onSuccess(BaseResponse result) {
        // A reply that arrives after detaching is ignored, since the toast below needs the
        // activity.
        if (result == null || !result.isSucceeded() || fragment.getActivity() == null) {
            return;
        }
        // Removing from all three lists avoids checking the object's kind; a list that does not
        // hold the object is left unchanged.
        fragment.tradeReminds.remove(object);
        fragment.notifications.remove(object);
        fragment.privateMessages.remove(object);
        fragment.refreshCurrentList();
        YmToastUtils.showToast(fragment.getActivity(), "删除成功");
    }

    @Override
    public void onFinish() {
        if (fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity) fragment.getActivity()).hideLoadingProgress();
        }
    }
}
