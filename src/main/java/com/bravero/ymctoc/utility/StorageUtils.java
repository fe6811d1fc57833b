/*
 * Holds two cache helpers that share no state. getHttpCacheName turns a request's command and
 * fields, minus "sign", into a cache file name through AuthUtils.md5. cleanCacheDir empties the
 * internal and external cache dirs on a new thread via the recursive deleteContents, then posts
 * the freed byte count or the exception to a main-thread Handler, so callers hear back on the UI
 * thread.
 */
package com.bravero.ymctoc.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymsdk.utility.AuthUtils;

import java.io.File;
import java.util.Map;

/**
 * The app's cache files: the names of cached http answers and the cleaning of the cache dirs.
 */
public class StorageUtils {

    /**
     * Both methods are called on the main thread, through the Handler that cleanCacheDir creates.
     */
    public interface FileIOCallback {
        /** @param spaceFreed bytes deleted */
        void onSuccess(long spaceFreed);

        void onFailed(Exception ex);
    }

    /**
     * A file name for the cached answer of a request: its command followed by an MD5 of its
     * fields, leaving out the signature, which changes with every sending.
     */
    public static String getHttpCacheName(BaseRequestParams params) {
        // The hashed text depends on the order in which getParams() iterates its entries, and it
        // keeps the trailing '&'. Example: a=1, sign=x, b=2 hashes "a=1&b=2&".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        // A request with a null command still gets a name, with the prefix "http".
        String command = params.getCommand() == null ? "http" : params.getCommand();
        return command + "_" + AuthUtils.md5(sb.toString());
    }

    /**
     * Deletes everything under the app's cache dirs on a worker thread and reports the bytes
     * freed, or the failure, on the main thread.
     */
    public static void cleanCacheDir(Activity activity, final FileIOCallback callback) {
        // Only the application context is held by the worker thread, not the Activity.
        final Context context = activity.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getExternalCacheDir() returns null when external storage is unavailable, so
                    // the external dir is counted only when present.
                    long freed = deleteContents(context.getCacheDir());
                    File external = context.getExternalCacheDir();
                    if (external != null) {
                        freed += deleteContents(external);
                    }
                    // This is a final copy so the posted Runnable can read the total.
                    final long spaceFreed = freed;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(spaceFreed);
                            }
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailed(e);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Deletes the files and folders inside dir (not dir itself) and returns the bytes of the
     * files deleted.
     */
    private static long deleteContents(File dir) {
        long size = 0;
        if (dir == null) {
            return 0;
        }
        // listFiles() returns null for a path that is not a readable directory, which counts as
        // nothing freed.
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Folders are emptied first, because File.delete() removes only empty directories;
                // the folder's own size adds nothing.
                size += deleteContents(file);
                file.delete();
            } else {
                // The length is read before deleting, since a deleted file reports 0. Files that
                // fail to delete are not counted.
                long length = file.length();
                if (file.delete()) {
                    size += length;
                }
            }
        }
        return size;
    }
}
