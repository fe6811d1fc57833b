/*
 * Runs on a worker thread, compresses one picture of the topic form into a temporary file, and
 * posts the outcome to the activity's handler, which then shows and uploads it on the main thread.
 * The task and PublicTopicHandler share the PublicProductPicItem object: the task fills
 * compressPath before posting, and the handler finds the picture again by that same object.
 */
package com.bravero.ymctoc.ui.activity;

import android.os.Message;

import com.bravero.ymctoc.ui.model.PublicProductPicItem;
import com.bravero.ymctoc.utility.ImageUtils;

import java.io.File;

/**
 * Compresses a camera or album picture off the main thread before it is uploaded, and tells the
 * form's handler how it went.
 */
class PicUploadTask implements Runnable {

    private final PublicTopicActivity activity;
    private final PublicProductPicItem item;
    private final int index;

    PicUploadTask(PublicTopicActivity activity, PublicProductPicItem item, int index) {
        this.activity = activity;
        this.item = item;
        this.index = index;
    }

    @Override
    public void run() {
        // The temporary file's path is derived from the picture's own path, and compBitmap writes
        // into it at quality 80.
        File compFile = ImageUtils.generateTempPictureFilePath(item.path);
        boolean compressed = ImageUtils.compBitmap(compFile, item, 80);
        if (compressed) {
            item.compressPath = compFile.getAbsolutePath();
        }
        // arg1 carries the index the picture had when the task began, but the handler looks the
        // item up again in case pictures moved meanwhile.
        Message message = activity.handler.obtainMessage(
                compressed ? PublicTopicHandler.MSG_COMPRESSED : PublicTopicHandler.MSG_COMPRESS_FAILED, index, 0, item);
        activity.handler.sendMessage(message);
    }
}
