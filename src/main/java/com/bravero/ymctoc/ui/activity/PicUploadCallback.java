/*
 * Receives the server's answer for one picture upload on PublicTopicActivity. It finds the picture
 * by the file path the callback was created with. It then writes the outcome into both the pics
 * list and the row layout at the same index.
 */
package com.bravero.ymctoc.ui.activity;

import android.text.TextUtils;

import com.bravero.ymctoc.net.http.response.PublicPicResult;
import com.bravero.ymctoc.ui.model.PublicProductPicItem;
import com.bravero.ymctoc.ui.widget.PublicProductShowPicItemLayout;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;

/**
 * The upload of one topic picture ended: the picture with that file (original or compressed) is
 * marked uploaded with its token, or failed. A picture removed meanwhile matches nothing.
 */
class PicUploadCallback extends ResponseCallbackImpl<PublicPicResult> {

    private final PublicTopicActivity activity;
    private final String filePath;

    PicUploadCallback(PublicTopicActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public Object getContextOrFragment() {
        return activity;
    }

    @Override
    public void onSuccess(PublicPicResult result) {
        // State 1 means uploaded and 2 failed; a succeeded response without an image token still
        // counts as failed.
        if (result != null && result.isSucceeded() && !TextUtils.isEmpty(result.imageToken)) {
            markResult(1, result.imageToken, result.url);
        } else {
            markResult(2, null, null);
        }
    }

    @Override
    public void onFailed(Throwable t, int httpStatusCode) {
        markResult(2, null, null);
    }

    private void markResult(int state, String token, String url) {
        // The picture is looked up by path when the answer arrives, not by a stored index, since
        // pictures may have been reordered or removed since the upload began.
        for (int i = 0; i < activity.pics.size(); i++) {
            PublicProductPicItem item = activity.pics.get(i);
            if (TextUtils.equals(filePath, item.path) || TextUtils.equals(filePath, item.compressPath)) {
                item.uploadState = state;
                if (state == 1) {
                    item.token = token;
                    // An empty url keeps whatever url the item already had.
                    if (!TextUtils.isEmpty(url)) {
                        item.url = url;
                    }
                }
                // Layouts are indexed like pics; the bound check skips the view when there are
                // fewer layouts than pictures.
                if (i < activity.picLayouts.size()) {
                    PublicProductShowPicItemLayout layout = activity.picLayouts.get(i);
                    layout.setUploadState(state);
                    if (state == 1) {
                        layout.setUploadSuccess();
                    } else {
                        layout.setUploadFaile();
                    }
                }
                // Only the first picture with this path is updated.
                return;
            }
        }
    }
}
