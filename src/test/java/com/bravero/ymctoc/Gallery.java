/*
 * Answers media-store queries in tests from a fixed list of picture files. holds fills the static
 * list and registers this provider under the media store authority, so it must run before the code
 * under test reads the gallery. query then builds a new cursor from that list on every call, and
 * writes are accepted and ignored.
 */
package com.bravero.ymctoc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The phone's media store for the tests: the pictures it holds, as the gallery lists them. */
public class Gallery extends ContentProvider {
    /**
     * The list is static so that the provider instance Robolectric creates reads what holds put
     * here; it is shared by every test in the JVM until the next holds call.
     */
    private static final List<File> pictures = new ArrayList<File>();

    /** Puts these picture files in the phone's gallery (and only these). */
    public static void holds(File... files) {
        pictures.clear();
        java.util.Collections.addAll(pictures, files);
        // The list is filled before the provider is registered, so the very first query already
        // sees these files.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // projection, selection, args and sort are ignored: every query gets all seven columns and
        // every picture, in the order given to holds.
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION});
        for (int i = 0; i < pictures.size(); i++) {
            File file = pictures.get(i);
            // Ids count from 1, and DATE_ADDED is the file's time in seconds plus its index, so
            // files modified in the same second still get rising values: two files both stamped
            // 5000 ms give 5 and 6.
            cursor.addRow(new Object[] {i + 1, file.getAbsolutePath(), file.getName(), file.length(),
                    file.lastModified() / 1000 + i, "Camera", 0});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports the PNG type, whatever it names.
        return "image/png";
    }

    /**
     * Writes change nothing: insert gives no uri, and delete and update report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
