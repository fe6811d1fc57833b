/*
 * Decides where voice clips live under the cache dir, preferring external storage, and fetches
 * received clips in the background. A received clip's file name is the MD5 of its token.
 * audioDownLoad writes to a ".tmp" sibling and renames it only when complete. A shared set of
 * target paths stops the same file from downloading twice at once, and the path is always removed
 * when the thread ends.
 */
package com.bravero.ymctoc.utility.media;

import android.content.Context;

import com.bravero.ymctoc.YmApp;
import com.bravero.ymsdk.utility.AuthUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Files of voice messages: new recordings, and the local copies of received clips, which are
 * named after the clip's token (its url) and downloaded in the background.
 */
public class AudioUtils {

    /**
     * Holds the absolute paths of targets now being downloaded; every read and write synchronizes
     * on the set itself.
     */
    private static final Set<String> downloading = new HashSet<String>();

    private static File getAudioDir(String name) {
        Context context = YmApp.getInstance();
        // The external cache dir may be null when storage is unavailable, in which case the
        // internal cache dir is used.
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(new File(base, "audio"), name);
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so a failed creation shows up only when the
            // file is written.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A new file for a recording (AMR).
     */
    public static File generateAudioFilePath() {
        // Names use the current milliseconds, so two recordings started in the same millisecond
        // get the same file.
        return new File(getAudioDir("record"), "record_" + System.currentTimeMillis() + ".amr");
    }

    /**
     * Where the received clip with this token is kept.
     */
    public static String getAudioFilePathDown(String audioToken) {
        return generateAudioFileDown(audioToken).getAbsolutePath();
    }

    /**
     * The file for the received clip with this token (its folder is created, the file is not).
     */
    public static File generateAudioFileDown(String audioToken) {
        // Hashing makes a fixed-length name free of the slashes in a URL token; a null token is
        // hashed as "", so all null tokens share one file.
        return new File(getAudioDir("down"), AuthUtils.md5(audioToken == null ? "" : audioToken) + ".amr");
    }

    /**
     * Downloads the clip at url into file on a worker thread, unless the file is already there
     * or the same download runs. A local path is copied. The file appears only when complete.
     */
    public static void audioDownLoad(final String url, final File file) {
        // An existing file is taken as complete, which holds because only a finished temp file is
        // ever renamed into place.
        if (url == null || file == null || file.exists()) {
            return;
        }
        synchronized (downloading) {
            // Set.add returns false when the path is already present, meaning another thread is
            // downloading it.
            if (!downloading.add(file.getAbsolutePath())) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File temp = new File(file.getAbsolutePath() + ".tmp");
                InputStream in = null;
                OutputStream out = null;
                HttpURLConnection connection = null;
                try {
                    // Only http and https URLs go over the network; any other string is read as a
                    // local file path.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(30000);
                        // On a non-200 answer the thread returns before creating the temp file,
                        // and finally still runs the cleanup.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            return;
                        }
                        in = connection.getInputStream();
                    } else {
                        File source = new File(url);
                        if (!source.isFile()) {
                            return;
                        }
                        in = new FileInputStream(source);
                    }
                    out = new FileOutputStream(temp);
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    // The stream is closed before the rename so all data is flushed, then nulled
                    // so finally does not close it twice.
                    out.close();
                    out = null;
                    // When the rename fails, the partial temp file is removed and the target stays
                    // absent, so a later call tries again.
                    if (!temp.renameTo(file)) {
                        temp.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed read or write leaves no partial temp file behind.
                    temp.delete();
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // The path leaves the set in finally, whatever the outcome, so a failed
                    // download can be retried.
                    synchronized (downloading) {
                        downloading.remove(file.getAbsolutePath());
                    }
                }
            }
        }).start();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
