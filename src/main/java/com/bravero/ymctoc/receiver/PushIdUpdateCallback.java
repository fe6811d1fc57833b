/*
 * Handles the answer to the push id report by logging it under PushReceiver's tag. onSuccess logs
 * whether the answer reports success, and onFailed logs the error text.
 */
package com.bravero.ymctoc.receiver;

import com.bravero.ymctoc.net.http.response.BaseResponse;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.utility.YmLog;

/**
 * Callback of the push id report sent after a bind. It only logs: the push works without it, and
 * the next bind reports again. No error toast.
 */
class PushIdUpdateCallback extends ResponseCallbackImpl<BaseResponse> {
    PushIdUpdateCallback(PushReceiver receiver) {
    }

    @Override
    public boolean isShowErrorToast() {
        // Returning false keeps failures hidden from the user.
        return false;
    }

    @Override
    public void onSuccess(BaseResponse result) {
        YmLog.d(PushReceiver.TAG, "push id updated: " + (result != null && result.isSucceeded()));
    }

    @Override
    public void onFailed(Throwable t, int httpStatusCode) {
        // A null throwable logs an empty message.
        YmLog.d(PushReceiver.TAG, "push id update failed: " + (t == null ? "" : t.getMessage()));
    }
}
