/*
 * Downloads the images of one wishlist product and stores them on disk, as a background
 * WorkManager job. doWork reads the entry's int id from the input data, loads the stored wishlist
 * entry, parses its saved details JSON into a DetailedProduct, and passes each filtered media URL
 * plus the entry's thumbnail URL to cacheImage. cacheImage writes into the per-product folder that
 * ImageCacheProvider builds from the raw product id, so entries sharing a raw id share one folder.
 * Images already on disk are skipped, so running the job again only fetches what is missing.
 */
package de.gardevo.pxc.catalog.product_details.caching;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.db.wish.WishListProductManager;
import de.gardevo.pxc.catalog.product_details.model.DetailedProduct;
import de.gardevo.pxc.catalog.product_details.model.ProductMedia;
import de.gardevo.pxc.catalog.utils.ProductImageResolver;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheImagesWorker extends Worker {

    private static final String TAG = "CacheImagesWorker";

    static final String PRODUCT_ID = "productId";

    private ProductImageResolver mImageResolver;

    public CacheImagesWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        mImageResolver = new ProductImageResolver(context.getApplicationContext());
    }

    @NonNull
    @Override
    public Result doWork() {
        // -1 is used when the key is absent; that id is then looked up like any other, and if no
        // entry matches, only a warning is logged.
        int productId = getInputData().getInt(PRODUCT_ID, -1);
        downloadAndCacheProductImages(productId);
        Log.d(TAG, "doWork: Result.success");
        // Success is reported after every handled case, including a missing entry or unparsable
        // details, so WorkManager does not retry the job.
        return Result.success();
    }

    private void downloadAndCacheProductImages(int productId) {
        Log.d(TAG, "downloadAndCacheProductImages: start for: " + productId);
        try {
            WishListProductManager wishListProductManager = new WishListProductManager();
            WishListProduct wishListProduct = wishListProductManager.getWishListProductById(productId);
            if (wishListProduct != null) {
                // fromJson throws JSONException when a required array such as productImages is
                // missing; the catch below then skips every image of this product.
                DetailedProduct detailedProduct = DetailedProduct.fromJson(new JSONObject(wishListProduct.getDetails()));

                BaseDiscCache discCache = ImageCacheProvider.getDiskCache(getApplicationContext(), wishListProduct.getProductIdRaw());

                for (ProductMedia media : detailedProduct.getMediaListFiltered()) {
                    cacheImage(discCache, media.getMediaUrl());
                }
                // also cache thumbnails if present
                cacheImage(discCache, wishListProduct.getThumbnailUrl());

                Log.d(TAG, "downloadAndCacheProductImages: success finish for: " + productId);
            } else {
                Log.w(TAG, "downloadAndCacheProductImages: product wasn't found in db: " + productId);
            }
        } catch (JSONException e) {
            Log.w(TAG, "downloadAndCacheProductImages: product details parsing fail: " + productId, e);
        }
    }

    private void cacheImage(BaseDiscCache discCache, String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            // get maps the URL to its file path in the folder whether or not the file exists yet,
            // so the existence check decides whether to download.
            File cacheEntry = discCache.get(imageUrl);
            if (!cacheEntry.exists()) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                // Blocks until the load finishes, which doWork allows because it runs on a
                // WorkManager background thread; a null bitmap means the load failed, and nothing
                // is saved.
                Bitmap savedBitmap = imageLoader.loadImageSync(imageUrl);
                if (savedBitmap != null) {
                    Log.d(TAG, "cacheImage: caching url: " + imageUrl + ", size = " + savedBitmap.getByteCount());
                    try {
                        discCache.save(imageUrl, savedBitmap);
                    } catch (Exception e) {
                        Log.w(TAG, "cacheImage: failed to save image on disk:", e);
                    }
                }
            } else {
                Log.d(TAG, "cacheImage: already cached url: " + imageUrl + ", in: " + cacheEntry.toString());
            }
        } else {
            Log.d(TAG, "cacheImage: url is empty, nothing to cache: " + imageUrl);
        }
    }
}
