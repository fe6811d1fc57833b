/*
 * Connects image views to the shared loader. Every setImageUrl variant funnels into load, which
 * makes sure the loader is configured, shows the processed default at once and then hands the URL
 * to the loader with a matching post-processor. showDefault and the static DEFAULTS cache share
 * the work of processing placeholders, so a default cut to a circle is processed only once per
 * resource for all views. A failed load calls back into showDefault.
 */
package com.bravero.ymsdk.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.bravero.ymsdk.widget.image.processer.ImageProcesserFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * An ImageView that loads its picture from a URL (or a file on the device) through the shared
 * Universal Image Loader. Until the picture is there, and when there is no URL or the load
 * fails, it shows the default image, processed like the picture (e.g. cut to a circle). A
 * default of 0 means no placeholder. The loaded bitmap arrives through setImageBitmap.
 */
public class WebImageView extends ImageView {

    /** Processed default images, by resource and processing. */
    private static final LruCache<String, Bitmap> DEFAULTS = new LruCache<String, Bitmap>(32);

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url) {
        load(url, 0, ImageProcesserFactory.ProcessType.NONE, true);
    }

    public void setImageUrl(String url, int defaultResId) {
        load(url, defaultResId, ImageProcesserFactory.ProcessType.NONE, true);
    }

    public void setImageUrl(String url, int defaultResId, ImageProcesserFactory.ProcessType processType) {
        load(url, defaultResId, processType, true);
    }

    /** A picture given by a path on the device when isLocalFile is true, else by its URL. */
    public void setImageUrl(String path, boolean isLocalFile) {
        load(toUri(path, isLocalFile), 0, ImageProcesserFactory.ProcessType.NONE, true);
    }

    /**
     * A picture given by a path on the device when isLocalFile is true, with the default image;
     * cacheInMemory false keeps the bitmap out of the memory cache.
     */
    public void setImageUrl(String path, int defaultResId, boolean isLocalFile, boolean cacheInMemory) {
        load(toUri(path, isLocalFile), defaultResId, ImageProcesserFactory.ProcessType.NONE, cacheInMemory);
    }

    private static String toUri(String path, boolean isLocalFile) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return isLocalFile || path.startsWith("/") ? "file://" + path : path;
    }

    private void load(String url, final int defaultResId, final ImageProcesserFactory.ProcessType processType,
                      boolean cacheInMemory) {
        // Makes sure the loader is configured before use, so views work without the app calling
        // initConfig itself.
        ImageHelper.initConfig(getContext());
        ImageLoader loader = ImageLoader.getInstance();
        final BitmapProcessor processor = ImageProcesserFactory.getProcesser(processType);
        // The default is shown before the URL check, so it appears while loading and also when
        // there is no URL.
        showDefault(defaultResId, processType, processor);
        if (TextUtils.isEmpty(url)) {
            // Cancelling drops any earlier load still running for this view, such as in a recycled
            // list row, so that load cannot later paint an old picture over the default.
            loader.cancelDisplayTask(this);
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .postProcessor(processor)
                .build();
        // ImageViewAware ties the task to this view, so a new call for the same view replaces the
        // older task. The options set no failure image, so the listener restores the default
        // itself.
        loader.displayImage(url, new ImageViewAware(this), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showDefault(defaultResId, processType, processor);
            }
        });
    }

    /**
     * A resource of 0 clears the view, and without a processor the resource is shown as it is.
     * Otherwise the processed bitmap is cached under the resource id and type, for example
     * "7/CIRCLE"; the LruCache counts entries here, up to 32. A drawable that is not a
     * BitmapDrawable, or one the processor returns null for, is shown unprocessed and not cached.
     */
    private void showDefault(int defaultResId, ImageProcesserFactory.ProcessType processType, BitmapProcessor processor) {
        if (defaultResId == 0) {
            setImageDrawable(null);
            return;
        }
        if (processor == null) {
            setImageResource(defaultResId);
            return;
        }
        String key = defaultResId + "/" + processType;
        Bitmap bitmap = DEFAULTS.get(key);
        if (bitmap == null) {
            Drawable drawable = getResources().getDrawable(defaultResId);
            if (drawable instanceof BitmapDrawable) {
                bitmap = processor.process(((BitmapDrawable) drawable).getBitmap());
            }
            if (bitmap == null) {
                setImageDrawable(drawable);
                return;
            }
            DEFAULTS.put(key, bitmap);
        }
        setImageBitmap(bitmap);
    }
}
