/*
 * Deletes files or whole folder trees and checks that a path exists; a folder is emptied child by
 * child before it is removed itself.
 */
package com.bravero.ymsdk.utility;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {

    /** Deletes the file or the folder with everything in it. True when nothing is left. */
    public static boolean deleteFileDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A folder that still holds a child that could not be removed fails here, so false reaches
        // the caller.
        return file.delete();
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
