/*
 * Cuts a bitmap to a circle through one stateless shared instance, usable both as a loader
 * post-processor and for default images.
 */
package com.bravero.ymsdk.widget.image.processer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Cuts a picture to a circle: the centred square of it, with transparent corners.
 */
public class CircleImageProcesser implements BitmapProcessor {

    private static final CircleImageProcesser INSTANCE = new CircleImageProcesser();

    private CircleImageProcesser() {
    }

    public static CircleImageProcesser getInstance() {
        return INSTANCE;
    }

    /** The round picture, or null when there is no picture to cut. */
    @Override
    public Bitmap process(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // ARGB_8888 keeps the area outside the circle transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so that its centre lies under the square. For a 200x100 picture the
        // size is 100 and the shift is -50 in x and 0 in y, so columns 50 to 149 are drawn.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // A circle of radius size/2 centred in the square touches all four edges, and the shader
        // fills it with the source pixels.
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }
}
