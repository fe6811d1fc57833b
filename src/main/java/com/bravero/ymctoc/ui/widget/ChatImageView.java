/*
 * Wraps a loaded bitmap in a nine-patch frame. setImageBitmap decodes the frame resource, and
 * getRoundCornerImage scales the image and clips it to the frame's painted area. getStrokeImage
 * then draws the frame again with the clipped image inset inside it. The result is held by a weak
 * reference until invalidate clears it.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.bravero.ymctoc.R;
import com.bravero.ymsdk.utility.DeviceInfoUtils;
import com.bravero.ymsdk.widget.image.WebImageView;

import java.lang.ref.WeakReference;

/**
 *
 * 使用NinePatchBitmap图片资源进行延展
 *
 */
public class ChatImageView extends WebImageView {

    private int strokeResId;

    /**
     * 2 pixels on screens with density above 2, otherwise 1; getStrokeImage insets the image by
     * this amount on each side.
     */
    private final int strokeWidth;

    /**
     * Used as the target length of the image's longer side in getRoundCornerImage.
     */
    private float cornerRadius;

    private WeakReference<Bitmap> cachedBitmap;

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatImageView);
        // Attribute index 0 holds the frame resource, and index 1 holds the size, which defaults
        // to px238.
        strokeResId = a.getResourceId(0, -1);
        cornerRadius = a.getDimension(1, getResources().getDimension(R.dimen.px238));
        float scale = DeviceInfoUtils.getScreenDensity(context);
        if (scale > 2) {
            strokeWidth = 2;
        } else {
            strokeWidth = 1;
        }
        a.recycle();
    }

    public Bitmap getRoundCornerImage(Bitmap strokeBmp, Bitmap bm) {
        int originalWidth = bm.getWidth();
        int originalHeight = bm.getHeight();
        int width = originalWidth;
        int height = originalHeight;
        int bitWidth;
        int bitHeight;
        // scale the longer side to cornerRadius, keeping the aspect ratio
        if (originalWidth >= originalHeight) {
            // For example, with cornerRadius 238 a 400 x 200 image becomes 238 x 119, and a 200 x
            // 400 image becomes 119 x 238.
            width = (int)(cornerRadius);
            height = (int)(originalHeight * cornerRadius / originalWidth);
        } else {
            height = (int)(cornerRadius);
            width = (int)(originalWidth * cornerRadius / originalHeight);
        }
        bitWidth = width;
        bitHeight = height;
        Bitmap output = Bitmap.createBitmap(bitWidth, bitHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Rect rect = new Rect(0, 0, bitWidth, bitHeight);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The frame is drawn first, stretched over the whole output, so the resource must be a
        // nine-patch that carries a chunk.
        new NinePatch(strokeBmp, strokeBmp.getNinePatchChunk(), null).draw(canvas, rect);

        // SRC_IN keeps the image only where the frame already drew pixels, so the frame's shape
        // acts as a mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bm, null, rect, paint);
        return output;
    }

    public Bitmap getStrokeImage(Bitmap strokeBitmap, Bitmap bm) {
        Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        new NinePatch(strokeBitmap, strokeBitmap.getNinePatchChunk(), null).draw(canvas, rect);

        // The frame is redrawn at full size, and the masked image is drawn inset by strokeWidth,
        // leaving a border of the frame visible around it.
        canvas.drawBitmap(bm, null, new Rect(strokeWidth, strokeWidth,
                bm.getWidth() - strokeWidth, bm.getHeight() - strokeWidth), paint);

        return output;
    }

    @Override
    public void invalidate() {
        // Dropping the cache makes the next setImageBitmap rebuild the composite from its
        // argument.
        cachedBitmap = null;
        super.invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        Bitmap cached = null;
        if (cachedBitmap != null) {
            cached = cachedBitmap.get();
        }
        // While the cached composite is alive and not recycled, it is shown and the passed bitmap
        // is not used.
        if (cached != null && !cached.isRecycled()) {
            super.setImageBitmap(cached);
        } else {
            Bitmap resBitmap = BitmapFactory.decodeResource(getResources(), strokeResId);
            Bitmap strokeImage = getStrokeImage(resBitmap, getRoundCornerImage(resBitmap, bm));
            // The weak reference lets the garbage collector reclaim the composite when nothing
            // else holds it.
            cachedBitmap = new WeakReference<Bitmap>(strokeImage);
            super.setImageBitmap(strokeImage);
        }
    }
}
