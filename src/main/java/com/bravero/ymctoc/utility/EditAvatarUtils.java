/*
 * Supports changing an avatar in steps. showSelectPhotoDialog asks for the source, and
 * onDialogClick starts the camera or the album with its request code. cropPicture then opens the
 * crop screen on a chosen picture and writes the result to a file, returned under REQUEST_CROP.
 * The request codes let onActivityResult tell the steps apart. The caller owns the File objects,
 * making them with createImageFile and removing them with deleteFile.
 */
package com.bravero.ymctoc.utility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;

import java.io.File;

/**
 * The avatar picture flow: pick a source (camera with request 2, album with request 3), then crop
 * into a file (request 0).
 */
public class EditAvatarUtils {

    public static final int REQUEST_CROP = 0;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_ALBUM = 3;

    /** Side of the cropped avatar in pixels. */
    private static final int AVATAR_SIZE = 300;

    /**
     * A new empty file name in the picture folder for a shot or a cropped picture.
     */
    public static File createImageFile() {
        // The millisecond timestamp gives each call a distinct name; the file itself is not
        // created on disk here.
        return new File(ImageUtils.getPictureFileDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            // A null file or a missing file leaves nothing to delete.
            file.delete();
        }
    }

    /**
     * Asks for the picture source: take a photo, pick from the album, or cancel.
     */
    public static void showSelectPhotoDialog(Activity activity, String title,
                                             AdapterView.OnItemClickListener listener) {
        DialogUtils.showListDialog(activity, title, new String[]{"拍照", "从相册中选取", "取消"},
                null, null, listener);
    }

    /**
     * Acts on the source dialog's choice: 0 takes a photo into file, 1 opens the album, any
     * other position does nothing.
     */
    public static void onDialogClick(Activity activity, int position, File file) {
        // The position indexes the three dialog items; the cancel item (2) matches neither branch.
        if (position == 0) {
            // Without a target file the camera is not started.
            if (file != null) {
                UiNavigation.takePicture(activity, REQUEST_CAMERA, file);
            }
        } else if (position == 1) {
            UiNavigation.pickPicture(activity, REQUEST_ALBUM);
        }
    }

    /**
     * Opens the system crop screen on the picture; the result is written to outputFile and comes
     * back as request 0. cropType 0 crops a square avatar, any other value crops freely.
     */
    public static void cropPicture(Activity activity, Uri uri, int cropType, File outputFile) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The 1:1 aspect and the AVATAR_SIZE output apply only to avatar crops; other crop types
        // keep whatever size and shape the user picks.
        if (cropType == 0) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", AVATAR_SIZE);
            intent.putExtra("outputY", AVATAR_SIZE);
        }
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the crop screen is asked to write the image
        // to outputFile rather than put a bitmap in the result.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // Grants the crop screen read access to the source uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
