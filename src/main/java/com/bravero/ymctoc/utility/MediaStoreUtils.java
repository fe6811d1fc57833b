/*
 * Maps a picked image uri to a file path in one call. File uris answer directly; any other uri
 * goes through a content resolver query for the single DATA column.
 */
package com.bravero.ymctoc.utility;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreUtils {

    /**
     * The file path behind a picked picture: the media store's DATA column for a content uri, the
     * path itself for a file uri; null when neither gives one.
     */
    public static String getRealPathFromURI(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        // File uris need no query, since their path already is the file path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            // Only the DATA column is requested; the first row answers and any further rows are
            // ignored.
            cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex gives -1 when the provider offers no such column, and the path
                // then stays null.
                if (columnIndex >= 0) {
                    path = cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            // Any failure during the query, such as a missing permission or provider, ends in null
            // instead of an exception.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closed in the finally block, on success and on failure alike.
                cursor.close();
            }
        }
        if (path == null) {
            return null;
        }
        return path;
    }
}
