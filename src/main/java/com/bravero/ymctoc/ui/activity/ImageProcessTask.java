/*
 * Runs on a worker thread: it reads the picture's rotation and compresses the picture into a temp
 * file. It then moves to the main thread through a Handler on the main Looper, because the
 * activity's fields and views are changed only there. The sending comment is added before the
 * upload starts. Both outcomes of the upload clear imagePending and the progress indicator, so the
 * activity is not left waiting.
 */
package com.bravero.ymctoc.ui.activity;

import android.os.Handler;
import android.os.Looper;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.UploadApis;
import com.bravero.ymctoc.net.model.ProductPicToken;
import com.bravero.ymctoc.ui.model.PublicProductPicItem;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymsdk.utility.YmToastUtils;

import java.io.File;

/**
 * Sends a picture as a comment. Off the main thread the picture is turned upright and shrunk;
 * then, on the main thread, a "sending" comment is put at the top of the list, the picture is
 * uploaded and its token sent as the comment. A picture that cannot be read ends with a notice.
 */
class ImageProcessTask implements Runnable {

    private final TopicCommentActivity activity;
    private final String path;

    ImageProcessTask(TopicCommentActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        final PublicProductPicItem item = new PublicProductPicItem();
        item.path = path;
        item.degree = activity.readPictureDegree(path);
        final File file = ImageUtils.generateTempPictureFilePath(path);
        // A null path skips compression and counts as a failed read. compBitmap also stores the
        // compressed size in item, which the token uses later.
        final boolean compressed = path != null && ImageUtils.compBitmap(file, item, 80);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!compressed) {
                    activity.hideLoadingProgress();
                    YmToastUtils.showToast(activity, "图片读取失败，请重新选择");
                    return;
                }
                activity.photoFile = file;
                // imagePending marks an upload under way, and photoFile keeps the compressed file.
                activity.imagePending = true;
                activity.addSendingImageComment();
                upload(file, item);
            }
        });
    }

    private void upload(File file, final PublicProductPicItem item) {
        UploadApis.uploadPic(activity, file, new UploadApis.OnGetUploadResponseListener() {
            @Override
            public void onUploadSuccessResponse(String token, String url) {
                ProductPicToken picToken = new ProductPicToken();
                picToken.setImageToken(token);
                // The width and height come from the compression step, so they describe the
                // uploaded file rather than the original picture.
                picToken.setWidth(item.picCompressWidth);
                picToken.setHeight(item.picCompressHeight);
                activity.mImageToken = picToken;
                activity.imagePending = false;
                activity.hideLoadingProgress();
                // sendComment reads mImageToken, so the token must be stored before this call.
                activity.sendComment();
            }

            @Override
            public void onUploadFail() {
                activity.imagePending = false;
                activity.hideLoadingProgress();
                // The sending comment stays in the list and is marked as failed.
                activity.markSendingFailed();
                YmToastUtils.showToast(activity, R.string.send_comment_fail_retry);
            }

            @Override
            public void onUploadFinish() {
            }
        });
    }
}
