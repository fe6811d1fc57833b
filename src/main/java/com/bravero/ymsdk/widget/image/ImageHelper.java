/*
 * Configures the process-wide Universal Image Loader singleton once. It also wraps cache clearing
 * and pause/resume so that these calls are harmless before that setup has run.
 */
package com.bravero.ymsdk.widget.image;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * Sets up the shared Universal Image Loader that {@link WebImageView} and the app use: a memory
 * cache of an eighth of the heap and a disk cache in the app's cache folder.
 */
public class ImageHelper {

    /** Initialises the shared image loader once; later calls do nothing. */
    public static synchronized void initConfig(Context context) {
        // synchronized together with the isInited check keeps two threads from both initialising
        // the loader. The first configuration wins, and later contexts are ignored.
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            return;
        }
        // The singleton keeps the application context, so an activity passed in is not held for
        // the life of the process.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File cacheDir = new File(app.getCacheDir(), "images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // Three loader threads and one decoded size per image in memory. The LRU cache holds
        // maxMemory/8 bytes, for example 32 MB on a 256 MB heap. The disk cache is unbounded and
        // uses MD5-hashed file names. Newest requests are served first, so views just scrolled in
        // load before older ones.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(app)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)))
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();
        loader.init(config);
    }

    public static void clearMemoryCache() {
        // Each wrapper checks isInited, so it can be called before any WebImageView has loaded
        // without touching an unconfigured loader.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    /** Holds back new loads, e.g. while a list flings. */
    public static void pause() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().pause();
        }
    }

    public static void resume() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().resume();
        }
    }
}
