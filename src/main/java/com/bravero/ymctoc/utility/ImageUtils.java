/*
 * Turns picture files and bytes into bitmaps small enough for memory, turns them upright, shrinks
 * them, writes them as JPEGs, and sizes views from image proportions. Decoding runs in two passes:
 * a bounds-only read feeds calculateInSampleSize, then the real decode uses that power-of-two
 * sample. compBitmap chains decode, getDegree, rotateImage, scaling and writeJpeg, and recycles
 * each replaced bitmap so only one large copy lives at a time. Temporary files all go into one
 * folder under the app's cache, reached through getPictureFileDir and generateTempPictureFilePath.
 */
package com.bravero.ymctoc.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;

import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.ui.model.PublicProductPicItem;
import com.bravero.ymsdk.utility.DeviceInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, rotating, compressing and storing of pictures, and sizing of image views from the
 * image's own proportions.
 */
public class ImageUtils {

    /** The longer side of a compressed upload picture. */
    private static final int COMPRESS_MAX_SIDE = 1280;

    /**
     * The folder for temporary pictures (camera shots, compressed copies), created when missing.
     */
    public static String getPictureFileDir() {
        // Uses the application instance, so no activity is needed. The external cache is
        // preferred, and the internal cache is used when getExternalCacheDir gives null.
        Context context = YmApp.getInstance();
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "pictures");
        if (!dir.exists()) {
            // Created on the first use; later calls find the folder already there.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A new file name in the picture folder for a copy of path (or for a camera shot when path is
     * empty); every call gives a different name.
     */
    public static File generateTempPictureFilePath(String path) {
        // A null path hashes to 0. The path "abc" hashes to 96354, which is 17862 in hex, giving a
        // name like IMG_<millis>_17862_<0..9999>.jpg; a negative hash prints as eight hex digits.
        int hash = path == null ? 0 : path.hashCode();
        String name = "IMG_" + System.currentTimeMillis() + "_" + Integer.toHexString(hash)
                + "_" + (int) (Math.random() * 10000) + ".jpg";
        return new File(getPictureFileDir(), name);
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromFile(path, reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Same decode as the ARGB_8888 variant, but RGB_565 stores two bytes per pixel instead of four
     * and keeps no alpha.
     */
    public static Bitmap decodeSampledBitmap565FromFile(String path, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromFile(path, reqWidth, reqHeight, Bitmap.Config.RGB_565);
    }

    private static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight,
                                                      Bitmap.Config config) {
        // Returns null for a missing path or a directory, before any decoding.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeSampledBitmapFromByte(byte[] data, int reqWidth, int reqHeight) {
        // Same two-pass decode as for files, using the default pixel config.
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * The largest power of two that keeps both sides at least as big as asked for.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // A zero or negative target means no downsampling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Doubles while the next halving still meets both targets. For a 4000x3000 image asked for
        // 1280x1280, the loop goes from 1 to 2 (2000x1500); 4 would give 1000x750, below 1280, so
        // the result is 2. A failed bounds read leaves the sizes at zero or below, so the loop
        // never runs.
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The picture turned clockwise by degree; the same bitmap when degree is 0 or it cannot turn.
     */
    public static Bitmap rotateImage(Bitmap bitmap, int degree) {
        // Multiples of 360, including negative ones, skip the copy.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // Filtering is on to smooth the turned pixels. createBitmap may hand back the very
            // same object, which must then not be recycled.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                // The source is recycled only once a distinct turned copy exists, so callers must
                // keep the return value and drop their old reference.
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError e) {
            // On low memory the unturned source comes back, still usable.
            return bitmap;
        }
    }

    /**
     * How far the picture at path is turned according to its EXIF data: 0, 90, 180 or 270.
     */
    public static int getDegree(String path) {
        int degree = 0;
        if (path == null) {
            return degree;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal and so gives 0; mirrored and other orientations also
            // fall through to 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // no EXIF data: not turned
        }
        return degree;
    }

    /**
     * Writes the bitmap as a JPEG into a new temporary file named after path and returns it, or
     * null when it cannot be written.
     */
    public static File storeCapturedImageFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        // The name comes from generateTempPictureFilePath, so each call creates a new file; the
        // JPEG quality here is fixed at 90.
        File file = generateTempPictureFilePath(path);
        if (writeJpeg(bitmap, file, 90)) {
            return file;
        }
        return null;
    }

    /**
     * Compresses the picture at item.path, turned upright by item.degree (read from EXIF when 0),
     * with its longer side at most 1280 px, as a JPEG of the given quality into file. Records the
     * compressed size in the item. False when the picture cannot be read or written.
     */
    public static boolean compBitmap(File file, PublicProductPicItem item, int quality) {
        if (file == null || item == null || item.path == null) {
            return false;
        }
        // The sampled decode keeps both sides at or above 1280 where the source allows, so the
        // exact scaling below only ever shrinks.
        Bitmap bitmap = decodeSampledBitmapFromFile(item.path, COMPRESS_MAX_SIDE, COMPRESS_MAX_SIDE);
        if (bitmap == null) {
            return false;
        }
        // A degree already on the item wins. A 0 there means EXIF is read, so a picture that
        // really is at 0 costs one EXIF read.
        int degree = item.degree != 0 ? item.degree : getDegree(item.path);
        // Turned before measuring, so the width and height below are the upright ones.
        bitmap = rotateImage(bitmap, degree);
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > COMPRESS_MAX_SIDE) {
            // For 2000x1500 after sampling, the scale is 0.64, giving 1280x960. Math.max(1, …)
            // keeps a very thin picture from getting a zero side.
            float scale = COMPRESS_MAX_SIDE / (float) longer;
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (scaled != bitmap) {
                // Recycled only when a new copy was made.
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        boolean written = writeJpeg(bitmap, file, quality);
        if (written) {
            // Sizes are recorded only on success, so a failed write leaves the item's earlier
            // values in place.
            item.picCompressWidth = bitmap.getWidth();
            item.picCompressHeight = bitmap.getHeight();
        }
        // The final bitmap is always recycled here; the item keeps only its sizes.
        bitmap.recycle();
        return written;
    }

    private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
        FileOutputStream out = null;
        try {
            // Creates any missing parent folders, since the file may lie outside the picture
            // folder.
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            // A false from compress also counts as failure; the stream is closed in the finally
            // block either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sizes the view to the given width and the height that keeps the image's proportions; an
     * image without a known size leaves the view as it is.
     */
    public static void resizeImage(View imageView, BaseImage image, int width) {
        if (imageView == null || image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            return;
        }
        // Widened to long so the product of width and height cannot overflow. A width of 1080 for
        // an 800x600 image gives 1080 * 600 / 800 = 810.
        int height = (int) ((long) width * image.getHeight() / image.getWidth());
        setSize(imageView, width, height);
    }

    /**
     * As resizeImage(view, image, width) with the screen width.
     */
    public static void resizeImage(View imageView, BaseImage image) {
        if (imageView == null) {
            return;
        }
        resizeImage(imageView, image, DeviceInfoUtils.getScreenWidth(imageView.getContext()));
    }

    /**
     * Sizes the view to the screen width and a height of ratio times that width.
     */
    public static void resizeImage(View imageView, float ratio) {
        if (imageView == null) {
            return;
        }
        int width = DeviceInfoUtils.getScreenWidth(imageView.getContext());
        // A ratio of 0.5 on a 1080-pixel-wide screen gives 1080x540; the cast truncates any
        // fraction.
        setSize(imageView, width, (int) (width * ratio));
    }

    private static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params gets plain ViewGroup params built from the size.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // Set again even when the existing params were changed in place, so the view requests a
        // new layout.
        view.setLayoutParams(params);
    }
}
