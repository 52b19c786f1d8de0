/*
 * Central image loader settings: shared DisplayImageOptions presets that differ in memory caching,
 * disk caching and whether the view is reset before loading, the base cache folder under the
 * external cache directory, and a lazily built loader configuration whose disk cache uses that
 * folder. OPTIONS and DISK_CACHE_OPT are built with the same settings, and getOptions returns
 * OPTIONS.
 */
package de.gardevo.pxc.catalog.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class ImageLoaderSettings {
    /**
     * Built on the first getConfig call and reused afterwards, so the context of that first call
     * fixes the disk cache folder and later contexts are ignored.
     */
    private static ImageLoaderConfiguration config;
    // The default options for image loading
    public static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(true)
            .build();
    // Disk cache image options
    public static final DisplayImageOptions DISK_CACHE_OPT = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(true)
            .build();
    // No cache
    public static final DisplayImageOptions NO_CACHE_OPT = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(false).resetViewBeforeLoading(true)
            .build();
    // Cache in memory only
    public static final DisplayImageOptions MEMORY_CACHE_OPT = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(false).resetViewBeforeLoading(true)
            .build();
    // Disk cache image with reset options
    public static final DisplayImageOptions CACHE_WITH_RESET_OPT = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(true).resetViewBeforeLoading(true)
            .build();

    public static File getBaseCacheFolder(Context context) {
        // If getExternalCacheDir returns null, the File(File, String) constructor uses the child
        // alone, giving the absolute path /catalog.
        return new File(context.getExternalCacheDir(), Constants.Cache.CACHE_FOLDER);
    }

    public static DisplayImageOptions getOptions() {
        return OPTIONS;
    }

    public static ImageLoaderConfiguration getConfig(Context context) {
        if (config == null) {
            // Priority NORM_PRIORITY - 2 evaluates to 3; two worker threads take queued tasks
            // newest first (LIFO), memory keeps one decoded size per URI, and the disk cache has
            // no size limit.
            config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator()) // an MD5 hash of the image URI is used as the cache file name
                    .threadPoolSize(2)
                    .diskCache(new UnlimitedDiscCache(ImageLoaderSettings.getBaseCacheFolder(context)))
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();

        }
        return config;
    }

}
