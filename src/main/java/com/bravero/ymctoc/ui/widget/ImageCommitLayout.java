/*
 * Manages a row of picked pictures and their server keys for one rating. The add button opens a
 * pick dialog, and the page routes the camera or gallery result back into onActivityResult. A
 * worker thread then decodes and rotates the file, and the main-thread handler adds a thumbnail
 * and starts the upload. imageViews and imageTokens are parallel lists: each index holds one shown
 * picture and its key, so every add or remove must touch both together. Removing a picture, or a
 * failed upload, drops both entries and shows the add button again when there is room.
 */
package com.bravero.ymctoc.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.eventbus.IndexEvent;
import com.bravero.ymctoc.liequnet.api.UploadApis;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymctoc.utility.ImageUtils;
import com.bravero.ymsdk.utility.YmToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * The pictures of one rating: up to five, taken with the camera or picked from the gallery, each
 * uploaded as soon as it is chosen. Before it asks for a picture it posts an IndexEvent with its
 * rating's index, so that the page hands the result (onActivityResult) to this layout.
 * getImgUrl gives one entry per picture shown: the key (image token) the server knows it by, or
 * null while it is uploading.
 */
@SuppressLint("ViewConstructor")
public class ImageCommitLayout extends LinearLayout {

    public static final int MAX_IMAGES = 5;
    /**
     * These codes tell the camera result from the gallery result in onActivityResult. Every layout
     * on a page uses the same codes, so the page must choose the layout by the posted index.
     */
    private static final int REQUEST_GALLERY = 3101;
    private static final int REQUEST_CAMERA = 3102;

    private final Activity activity;
    private final int index;
    private LinearLayout imagesLayout;
    private ImageView addView;
    /**
     * The path the camera writes to. It is set when the camera is chosen and read back when the
     * result arrives, so it must survive until then.
     */
    private String cameraPath;
    private final ArrayList<String> imageTokens = new ArrayList<String>();
    private final ArrayList<View> imageViews = new ArrayList<View>();

    /**
     * @param index the index of the rating this layout belongs to on its page
     */
    public ImageCommitLayout(Activity activity, int index) {
        super(activity);
        this.activity = activity;
        this.index = index;
        setOrientation(HORIZONTAL);
        LayoutInflater.from(activity).inflate(R.layout.layout_commit_imgs, this);
        imagesLayout = (LinearLayout) findViewById(R.id.ll_container);
        addView = (ImageView) findViewById(R.id.iv_add);
        addView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Pictures still uploading count too, since imageTokens holds an entry for every
                // shown picture. Five shown pictures therefore block the dialog even before their
                // keys arrive.
                if (imageTokens.size() >= MAX_IMAGES) {
                    YmToastUtils.showToast(ImageCommitLayout.this.activity, "最多上传" + MAX_IMAGES + "张图片");
                    return;
                }
                showPickDialog();
            }
        });
    }

    public ArrayList<String> getImgUrl() {
        // Returns a copy so that callers cannot change the layout's own list.
        return new ArrayList<String>(imageTokens);
    }

    private void showPickDialog() {
        // Posted before the dialog, so the page knows which layout gets the result before any
        // result can come back. It is posted even if the user then cancels.
        EventBus.getDefault().post(new IndexEvent(index));
        DialogUtils.showListDialog(activity, "添加图片", new String[]{"拍照", "从相册中选取", "取消"},
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 2 starts nothing. The camera gets a new temporary file as
                        // EXTRA_OUTPUT, so the picture is read from cameraPath rather than from
                        // the returned intent.
                        if (position == 0) {
                            cameraPath = ImageUtils.generateTempPictureFilePath(null).getAbsolutePath();
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
                            activity.startActivityForResult(intent, REQUEST_CAMERA);
                        } else if (position == 1) {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            activity.startActivityForResult(intent, REQUEST_GALLERY);
                        }
                    }
                });
    }

    /**
     * Takes the picture the camera or the gallery gave back; other results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            addPicture(cameraPath);
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            Uri uri = data.getData();
            String path = null;
            // Resolves the gallery URI to a file path through the DATA column. With no cursor or
            // no row, the URI's own path is used instead.
            Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            if (path == null) {
                path = uri.getPath();
            }
            addPicture(path);
        }
    }

    /**
     * Shrinks and turns the picture upright off the main thread, shows it and uploads it.
     */
    private void addPicture(final String path) {
        // A null path ends here without any message.
        if (path == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decodes the picture at a reduced size bounded by 1280 by 1280, rotates it by the
                // degree read from the file, and stores the result as the file to upload. A failed
                // decode leaves both the bitmap and the file null.
                Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(path, 1280, 1280);
                final File file;
                final Bitmap shown;
                if (bitmap != null) {
                    shown = ImageUtils.rotateImage(bitmap, ImageUtils.getDegree(path));
                    file = ImageUtils.storeCapturedImageFile(shown, path);
                } else {
                    shown = null;
                    file = null;
                }
                YmApp.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Views may be touched only on the main thread, so the result is applied
                        // there. A missing bitmap or file shows a toast and adds nothing.
                        if (shown == null || file == null) {
                            YmToastUtils.showToast(activity, "图片文件不存在");
                        } else {
                            showAndUpload(shown, file);
                        }
                    }
                });
            }
        }).start();
    }

    private void showAndUpload(Bitmap bitmap, File file) {
        final View imageView = LayoutInflater.from(activity).inflate(R.layout.view_commit_img_alone, imagesLayout, false);
        ((ImageView) imageView.findViewById(R.id.img_commit)).setImageBitmap(bitmap);
        imageView.findViewById(R.id.img_cancel).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Looks the view up by identity instead of keeping its index, because earlier
                // removals shift positions; -1 means it is already gone.
                int position = imageViews.indexOf(imageView);
                if (position >= 0) {
                    imageViews.remove(position);
                    imageTokens.remove(position);
                    imagesLayout.removeView(imageView);
                    updateAddView();
                }
            }
        });
        imageViews.add(imageView);
        // A null key marks the picture as uploading until onUploadSuccessResponse fills in that
        // same position.
        imageTokens.add(null);
        imagesLayout.addView(imageView);
        updateAddView();

        UploadApis.uploadPic(activity, file, new UploadApis.OnGetUploadResponseListener() {
            @Override
            public void onUploadSuccessResponse(String imageToken, String imageUrl) {
                // If the user removed the picture before the upload finished, indexOf gives -1 and
                // the key is dropped.
                int position = imageViews.indexOf(imageView);
                if (position >= 0) {
                    imageTokens.set(position, imageToken);
                }
            }

            @Override
            public void onUploadFail() {
                YmToastUtils.showToast(activity, "上传失败");
                int position = imageViews.indexOf(imageView);
                if (position >= 0) {
                    imageViews.remove(position);
                    imageTokens.remove(position);
                    imagesLayout.removeView(imageView);
                    updateAddView();
                }
            }

            @Override
            public void onUploadFinish() {
            }
        });
    }

    private void updateAddView() {
        // Hides the add button at five pictures, counting those still uploading.
        addView.setVisibility(imageTokens.size() >= MAX_IMAGES ? View.GONE : View.VISIBLE);
    }
}
