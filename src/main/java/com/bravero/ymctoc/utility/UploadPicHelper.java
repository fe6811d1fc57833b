/*
 * Lets an activity attach up to three pictures from the camera or the gallery, uploading each one
 * and showing it in a thumbnail row. init wires the add button to a pick dialog, and the host
 * activity must forward its results to onActivityResult, which finds a file path and passes it to
 * loadAndProcessPic. A worker thread decodes, rotates and stores the image, then messages handler,
 * which calls uploadPic on the handler's thread. refundPics, picTokens and the container's child
 * views are kept aligned by index, and picCount tracks how many are shown.
 */
package com.bravero.ymctoc.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.api.UploadApis;
import com.bravero.ymctoc.net.model.ProductPicToken;
import com.bravero.ymctoc.net.model.ProductPicTokens;
import com.bravero.ymctoc.ui.activity.BaseActivity;
import com.bravero.ymctoc.ui.widget.RefundUploadPic;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.utility.YmToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加图片的公共类
 */
public class UploadPicHelper {
    private ViewGroup container;
    /**
     * File that uploadPic sends; written by the loader thread or by setFile.
     */
    private File pictureFile;
    /**
     * Written by the loader thread and read when handler receives message 1.
     */
    private Bitmap bitmap;
    private ImageView addPicView;
    private Dialog dialog = null;
    private ViewGroup refundPicContainer;
    private BaseActivity activity;
    /**
     * Number of uploaded pictures shown; the add button refuses to open the dialog once it reaches
     * 3.
     */
    private int picCount = 0;
    /**
     * Thumbnail edge in pixels; stays 0 until init converts 75dp.
     */
    private int picSize = 0;
    private int picMargin =0;
    /**
     * First holds the camera target path, then the loader overwrites it with whichever file was
     * picked.
     */
    private String picPath = null;
    /**
     * Thumbnail views, in the same order as picTokens and as the children of refundPicContainer.
     */
    private List<RefundUploadPic> refundPics = new ArrayList<RefundUploadPic>();
    private ArrayList<ProductPicToken> picTokens = new ArrayList<ProductPicToken>();

    /**
     * 获取照片旋转方向
     */
    private int getExifRotation(final String imagePath) {

        // Stays 0 when the file can't be read or the tag holds any other value, such as a flip or
        // normal orientation.
        int rotation = 0;

        ExifInterface exifInterface = null;
        // An IOException leaves exifInterface null, so the method returns 0.
        try {
            exifInterface = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exifInterface != null) {
            int rst =
                    exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);

            // We only recognize a subset of orientation tag values
            switch (rst) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        }

        return rotation;
    }

    /**
     * 选择图片
     */

    private void showPickDialog() {
        // Item 0 is the camera (request code 1), item 1 the gallery (request code 0), item 2
        // cancels; onActivityResult switches on these codes.
        dialog = DialogUtils.showListDialog(activity, "上传退款凭证",
                new String[]{"拍照", "从相册中选取", "取消"}, null, null, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int index, long arg3) {
                        if (index == 1) {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "image/*");
                            activity.startActivityForResult(intent, 0);
                        } else if (index == 0) {
                            Intent intent = new Intent();
                            // 指定开启系统相机的Action
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            // 根据文件地址创建文件
                            picPath = ImageUtils.generateTempPictureFilePath(picPath).getAbsolutePath();
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(picPath)));
                            activity.startActivityForResult(intent, 1);
                        }else if(index == 2){
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 上传图片
     */
    private void uploadPic(final Bitmap bitmap, String picPath) {
        activity.showLoadingProgress();
        // Sends pictureFile, not the picPath argument.
        UploadApis.uploadPic(activity, pictureFile, new UploadApis.OnGetUploadResponseListener() {
            @Override
            public void onUploadSuccessResponse(String imageToken, String imGageUrl) {
                activity.hideLoadingProgress();
                ProductPicToken productPicToken = new ProductPicToken();
                productPicToken.setImageToken(imageToken);
                picTokens.add(productPicToken);

                // Equal counts mean a new thumbnail is appended; otherwise the thumbnail at
                // picCount is reused and picCount jumps back to the list size.
                if (picCount == refundPics.size()) {
                    RefundUploadPic pic =
                            new RefundUploadPic(activity, bitmap, new DeleteClickListener(), picCount, picSize);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picSize, picSize);

                    // 设置图片之间的间距
                    if (picCount != 0) {
                        // Only pictures after the first get a left margin, so three take 3 ×
                        // picSize + 2 × picMargin pixels.
                        layoutParams.setMargins(picMargin, 0, 0, 0);
                    }
                    pic.setLayoutParams(layoutParams);
                    refundPics.add(pic);
                    refundPicContainer.addView(pic);
                    // Incremented before updatePicViews so the add button hides as soon as the
                    // third picture arrives.
                    picCount++;
                    updatePicViews();
                } else {
                    refundPics.get(picCount).setImageView(bitmap);
                    picCount = refundPics.size();
                }
            }

            @Override
            public void onUploadFail() {
                activity.hideLoadingProgress();
                YmToastUtils.showToast(activity, "上传失败");
            }

            @Override
            public void onUploadFinish() {

            }
        });
    }

    /**
     * 更新图片视图
     */
    private void updatePicViews() {
        // For example, picCount 3 hides the add button, and picCount 0 hides the thumbnail row.
        if (picCount < 3) {
            addPicView.setVisibility(View.VISIBLE);
        } else {
            addPicView.setVisibility(View.GONE);
        }
        if (picCount == 0) {
            refundPicContainer.setVisibility(View.GONE);
        } else {
            refundPicContainer.setVisibility(View.VISIBLE);
        }
    }

    private class DeleteClickListener implements RefundUploadPic.OnDelClickListener {
        @Override
        public void onClick(int index) {
            // Removing the view, the thumbnail and the token at the same index keeps the three
            // lists aligned.
            refundPicContainer.removeViewAt(index);
            refundPics.remove(index);
            picCount--;
            // picCount is already decremented, so this renumbers every later thumbnail: deleting
            // index 0 of three turns old indices 1 and 2 into 0 and 1.
            for (int i = index; i < picCount; i++) {
                refundPics.get(i).setIndex(i);
            }

            picTokens.remove(index);
            updatePicViews();
        }
    }

    /**
     * 初始化
     */
    public void init(BaseActivity activity, ViewGroup container) {
        this.container = container;
        this.activity = activity;
        // The container must hold views with ids addPic and refund_pic, or the later calls on
        // these fields fail.
        addPicView = (ImageView) this.container.findViewById(R.id.addPic);
        refundPicContainer = (ViewGroup) this.container.findViewById(R.id.refund_pic);
        addPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picCount >= 3) {
                    YmToastUtils.showToast(UploadPicHelper.this.container.getContext(),
                            "最多上传3张图片");
                    return;
                }

                showPickDialog();
            }
        });
        // Sizes are computed once, so calling init again keeps the first values.
        if (picSize == 0) {
            picMargin = DeviceInfoUtils.dip2px(activity, 4);
            picSize = DeviceInfoUtils.dip2px(activity, 75);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Any result other than cancelled is processed for both request codes.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 0:
                    // A gallery pick returns a content URI; the DATA column is queried to turn it
                    // into a file path.
                    Uri uri = data.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor c = activity.getContentResolver().query(uri, filePathColumns, null, null, null);
                    if (c != null) {
                        String imgFilePath = null;
                        try {
                            if (c.moveToFirst()) {
                                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                                // getColumnIndex returns -1 when the column is absent, which
                                // leaves the path null and skips loading.
                                if (columnIndex >= 0) {
                                    imgFilePath = c.getString(columnIndex);
                                }
                            }
                        } finally {
                            // Closes the cursor even if reading it throws.
                            c.close();
                        }

                        Log.d("zxl", "path:" + imgFilePath);
                        if (imgFilePath != null) {
                            loadAndProcessPic(imgFilePath);
                        }
                    } else {
                        // With no cursor, the URI's own path is used, as for a file URI.
                        if (uri != null) {
                            String imgFilePath = uri.getPath();
                            if (imgFilePath != null) {
                                Log.d("xd", "path:" + imgFilePath);
                                loadAndProcessPic(imgFilePath);
                            }
                        }
                    }
                    break;
                case 1:
                    // The camera wrote to picPath, which is loaded only while external storage is
                    // mounted.
                    if (hasSdcard()) {
                        loadAndProcessPic(picPath);
                    } else {
                        YmToastUtils.showToast(activity, "未找到存储卡，无法存储照片！");
                    }
                    break;
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                uploadPic(bitmap, picPath);
            }
        }
    };

    private void loadAndProcessPic(final String path) {
        Runnable load = new Runnable() {
            @Override
            public void run() {
                picPath = path;
                // Decoding is bounded to about 1280 × 1280, which limits memory for large photos.
                bitmap =
                        ImageUtils.decodeSampledBitmapFromFile(picPath,
                                1280, 1280);
                if (bitmap == null) {
                    // Toasts must be shown off this worker thread, so the message is posted to the
                    // app's handler.
                    YmApp.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            YmToastUtils.showToast(activity, "图片文件不存在");
                        }
                    });
                } else {
                    // Rotates by the EXIF angle, e.g. ORIENTATION_ROTATE_90 gives 90 degrees.
                    bitmap = ImageUtils.rotateImage(bitmap, getExifRotation(picPath));

                    // The stored file, not the original path, is what uploadPic later sends.
                    pictureFile = ImageUtils.storeCapturedImageFile(bitmap,picPath);

                    // Sent only when decoding succeeded.
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        };

        // Each pick starts its own thread; two quick picks share the bitmap, picPath and
        // pictureFile fields.
        Thread thread = new Thread(load);
        thread.start();
    }

    /**
     * 判断存储卡是否可用
     * 
     * @return true 可用; false 不可用
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public File getFile(){
        return pictureFile;
    }

    public void setFile(File file){
        pictureFile = file;
    }

    public ArrayList<String> getPicList(){
        // Tokens come back in upload order, matching the thumbnail order.
        ArrayList<String> picList = new ArrayList<String>(picTokens.size());
        for(ProductPicToken productPicToken : picTokens){
            picList.add(productPicToken.getImageToken());
        }
        return picList;
    }

    public ProductPicTokens getPicTokens() {
        ProductPicTokens picTokens1 = new ProductPicTokens();
        // Wraps picTokens in a ProductPicTokens.
        picTokens1.setTokens(picTokens);
        return picTokens1;
    }
}
