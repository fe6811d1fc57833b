/*
 * Builds a uniquely named PNG path under app_finance/photo on external storage, creating the
 * directory if needed; returns null when external storage is not mounted.
 */
package com.minofen.finance.util;

import android.os.Environment;

import java.io.File;
import java.util.UUID;

public class FileUtil2 {

    public static File createPhotoFile() {
        File photoFileDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            File extFile = Environment.getExternalStorageDirectory();
            String fileDir = "/app_finance";
            photoFileDir = new File(extFile, fileDir + "/photo");
            if (!photoFileDir.exists()) {
                photoFileDir.mkdirs();
            }
        }

        if (photoFileDir == null) {
            return null;
        }

        String photoFileName = UUID.randomUUID().toString() + ".png";
        // Only the File object is made; the file itself is not created here.
        return new File(photoFileDir, photoFileName);
    }
}
