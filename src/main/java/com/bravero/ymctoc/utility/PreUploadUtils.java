/*
 * Runs one background thread at a time that walks the media store's images, newest-modified first,
 * and compresses up to nine readable ones into new temporary files through ImageUtils.compBitmap.
 * The static worker and stopped fields are shared by preUploadAlbum and stopPreupload, which are
 * both synchronized. The volatile flag is checked before each picture, so a stop takes effect
 * between pictures, not in the middle of one.
 */
package com.bravero.ymctoc.utility;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.bravero.ymctoc.ui.model.PublicProductPicItem;

import java.io.File;

/**
 * Prepares the newest album pictures for upload in the background (compressed copies in the
 * picture folder), so a first publish after install starts faster. Stops when the publish screen
 * opens.
 */
public class PreUploadUtils {

    private static final int MAX_PICTURES = 9;

    private static Thread worker;
    private static volatile boolean stopped;

    public static synchronized void preUploadAlbum(Activity activity) {
        // While a worker is alive, a second call does nothing, so repeated calls do not start
        // parallel scans.
        if (worker != null && worker.isAlive()) {
            return;
        }
        // Only the application context goes into the thread, so the activity is not referenced
        // while it runs.
        final Context context = activity.getApplicationContext();
        // Reset before the new thread starts, so a call after stopPreupload scans again.
        stopped = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA}, null, null,
                            MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                    int count = 0;
                    // count rises only for pictures actually handed to compBitmap, so missing
                    // files do not use up the nine.
                    while (cursor != null && !stopped && count < MAX_PICTURES && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path == null || !new File(path).isFile()) {
                            continue;
                        }
                        PublicProductPicItem item = new PublicProductPicItem();
                        item.path = path;
                        // Each call writes to a freshly generated name at quality 80; the boolean
                        // result and the item are not kept, only the written file remains.
                        ImageUtils.compBitmap(ImageUtils.generateTempPictureFilePath(path), item, 80);
                        count++;
                    }
                } catch (Exception e) {
                    // no album access: nothing to prepare
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
        worker.start();
    }

    public static synchronized void stopPreupload() {
        stopped = true;
        // Clearing worker lets the next preUploadAlbum start a new thread without waiting for the
        // old one to end.
        worker = null;
    }
}
