/*
 * Handles the reply to an add-friend request for the user of a follow notification. On a
 * successful reply it sets isFollowedByMe on the BaseUser it was given and redraws the
 * notification adapter, because the follow button is bound from that flag. A failed reply changes
 * nothing. onFinish hides the loading spinner either way.
 */
package com.bravero.ymctoc.ui.fragment;

import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymctoc.net.model.BaseUser;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * The user of a follow notification was added as a friend: the user is now followed by me and
 * the notification list redraws its button.
 */
class AddFriendCallback extends ResponseCallbackImpl<BaseResponse> {

    private final MessagesFragment fragment;
    private final BaseUser user;

    AddFriendCallback(MessagesFragment fragment, BaseUser user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    public Object getContextOrFragment() {
        return fragment;
    }

    @Override
    public void onSuccess(BaseResponse result) {
        if (result != null && result.isSucceeded()) {
            user.isFollowedByMe = true;
            // The adapter may not exist yet or any more, so the redraw is skipped when it is null.
            if (fragment.notificationAdapter != null) {
                fragment.notificationAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFinish() {
        // instanceof is also false for a null activity, so a detached fragment skips hiding the
        // spinner.
        if (fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity) fragment.getActivity()).hideLoadingProgress();
        }
    }
}
