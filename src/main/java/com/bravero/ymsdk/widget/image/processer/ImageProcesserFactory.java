/*
 * Maps a ProcessType to the BitmapProcessor that WebImageView hands to the loader and also uses on
 * its default images. NONE maps to null, which callers read as no processing.
 */
package com.bravero.ymsdk.widget.image.processer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * The processing that a web image gets before it is shown.
 */
public class ImageProcesserFactory {

    public enum ProcessType {
        /** As loaded. */
        NONE,
        /** Cut to a circle, for avatars. */
        CIRCLE,
        /** Rounded corners whose radius is a tenth of the picture's width. */
        ROUND_WIDTH
    }

    /**
     * It keeps no state, so one shared instance serves every view.
     */
    private static final BitmapProcessor ROUND_WIDTH_PROCESSER = new BitmapProcessor() {
        @Override
        public Bitmap process(Bitmap bitmap) {
            if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                return null;
            }
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // The radius follows only the width, so 300x200 gives 30px corners. With no shader
            // matrix, the output keeps the source size and each pixel stays in its place.
            float radius = bitmap.getWidth() / 10f;
            canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
            return output;
        }
    };

    /** The processor of the type, or null for NONE (and null). */
    public static BitmapProcessor getProcesser(ProcessType type) {
        // The enum values are compared by identity; any other value, including null, falls through
        // to null.
        if (type == ProcessType.CIRCLE) {
            return CircleImageProcesser.getInstance();
        }
        if (type == ProcessType.ROUND_WIDTH) {
            return ROUND_WIDTH_PROCESSER;
        }
        return null;
    }
}
