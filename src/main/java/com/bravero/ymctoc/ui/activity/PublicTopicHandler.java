/*
 * Gets the messages posted by PicUploadTask and, on the main thread, updates the picture's tile
 * and either starts its upload through uploadPicItem or marks it with state 2. The picture is
 * found again by its object in activity.pics, and the tile sits at the same position in
 * activity.picLayouts, so the two lists must stay aligned.
 */
package com.bravero.ymctoc.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravero.ymctoc.ui.model.PublicProductPicItem;
import com.bravero.ymctoc.ui.widget.PublicProductShowPicItemLayout;

/**
 * Hears on the main thread how the compression of a picture ended (PicUploadTask): a compressed
 * picture is shown on its tile and uploaded; a picture that could not be compressed is marked
 * failed. A picture removed from the form meanwhile is ignored.
 */
class PublicTopicHandler extends Handler {

    /**
     * These codes are shared with PicUploadTask, which chooses between them after compressing.
     */
    static final int MSG_COMPRESSED = 1;
    static final int MSG_COMPRESS_FAILED = 2;

    private final PublicTopicActivity activity;

    PublicTopicHandler(PublicTopicActivity activity) {
        // Bound to the main looper, so handleMessage touches views on the UI thread whichever
        // thread created the handler.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        PublicProductPicItem item = (PublicProductPicItem) msg.obj;
        // The index is looked up now rather than taken from arg1, because pictures may have been
        // removed while compressing, e.g. a picture queued at 3 is at 2 after picture 1 was
        // deleted.
        int index = activity.pics.indexOf(item);
        if (index < 0) {
            return;
        }
        // If there are fewer tiles than pictures, only the item's state and upload change; no view
        // is touched.
        PublicProductShowPicItemLayout layout = index < activity.picLayouts.size() ? activity.picLayouts.get(index) : null;
        if (msg.what == MSG_COMPRESSED) {
            if (layout != null) {
                layout.setImagePath(item.compressPath);
            }
            activity.uploadPicItem(item, index);
        } else if (msg.what == MSG_COMPRESS_FAILED) {
            // The item and its tile both get state 2, so the state kept in the model matches the
            // tile.
            item.uploadState = 2;
            if (layout != null) {
                layout.setUploadState(2);
                layout.setUploadFaile();
            }
        }
    }
}
