/*
 * Helpers for the card scanner: pick a camera preview size that matches the screen's shape, read
 * the recognition model from resources, and store a captured bitmap as a JPEG file. The methods
 * are static and share nothing but the log tag.
 */
package minofen.com.idbankcard.bankcard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;

import com.minofen.finance.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Util {

    private static final String TAG = "IDBankCardUtil";

    /**
     * The preview size whose aspect ratio (long side / short side) is closest to the screen's;
     * among sizes of the same ratio the larger one. Null if the camera lists no preview sizes.
     */
    public static Camera.Size getNearestRatioSize(Camera.Parameters parameters, int screenWidth, int screenHeight) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Orientation is ignored: 1080x1920 and 1920x1080 both give about 1.778, so a landscape
        // preview size can match a portrait screen.
        float screenRatio = ratio(screenWidth, screenHeight);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs(ratio(size.width, size.height) - screenRatio);
            // Example for a screen ratio of 1.778: 1280x720 (1.778) beats 640x480 (1.333). Between
            // 1920x1080 and 1280x720 the diff is equal, so the larger area wins. On a tie where
            // the area is not larger, the earlier size is kept.
            if (best == null || diff < bestDiff
                    || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private static float ratio(int a, int b) {
        // Max over min makes the result at least 1. A size with a zero side gives Infinity, or NaN
        // if both sides are zero.
        return 1.0f * Math.max(a, b) / Math.min(a, b);
    }

    /**
     * The recognition model shipped as the raw resource "model"; null if it can't be read.
     */
    public static byte[] readModel(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.model);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Copies in 8 KB chunks until read returns -1, since the resource's size is not known
            // up front.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            return outputStream.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "read model failed", e);
            return null;
        } finally {
            // The stream is closed on every path, and an error while closing does not change the
            // result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG (quality 80) under the app's files dir, folder "idbankcard",
     * and returns the file's absolute path; null on failure.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "idbankcard");
        // Returns null only when the folder is missing and can't be made.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The file name is the current time in milliseconds plus ".jpg".
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "save bitmap failed", e);
            return null;
        } finally {
            // The stream is closed on every path; an error while closing is ignored.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
