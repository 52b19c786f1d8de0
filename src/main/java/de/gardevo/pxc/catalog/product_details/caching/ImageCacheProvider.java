/*
 * Maps a raw product id to its own image folder under the shared base cache folder and wraps that
 * folder in a disk cache, which serves both for saving images and for wiping them.
 */
package de.gardevo.pxc.catalog.product_details.caching;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;

import de.gardevo.pxc.catalog.utils.ImageLoaderSettings;

import java.io.File;

public class ImageCacheProvider {

    /**
     * Returns a disk cache specific to the given wishlist product.
     */
    public static BaseDiscCache getDiskCache(Context context, String productIdRaw) {
        // An empty or null id is refused with IllegalArgumentException before any path is built.
        if (TextUtils.isEmpty(productIdRaw)) {
            throw new IllegalArgumentException();
        }
        File base = ImageLoaderSettings.getBaseCacheFolder(context);
        File productLocation = new File(base, getFolderName(productIdRaw));
        return new UnlimitedDiscCache(productLocation);
    }

    static boolean clearDiskCache(Context context, String productIdRaw) {
        BaseDiscCache diskCache = getDiskCache(context, productIdRaw);
        diskCache.clear();
        Log.d("ImageCacheProvider", "clearDiskCache: deleting folder: " + diskCache.getDirectory().toString());
        // clear runs first because deleting a directory only succeeds when it is empty; the return
        // value tells whether the folder itself is gone.
        return diskCache.getDirectory().delete();
    }

    private static String getFolderName(String productRawId) {
        // For example " 4711 " becomes "product-4711-images", so ids that differ only in
        // surrounding spaces use the same folder.
        return "product-" + productRawId.trim() + "-images";
    }
}
