/*
 * Deletes the image folder of a raw product id once no wishlist entry refers to that id any more,
 * as a background WorkManager job. Several entries can share one raw id and therefore one folder,
 * so the wishlist is queried inside the job, and the folder is kept while any entry still uses it.
 */
package de.gardevo.pxc.catalog.product_details.caching;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.db.wish.WishListProductManager;

import java.util.List;

public class RemoveCacheWorker extends Worker {

    private static final String TAG = "RemoveCacheWorker";

    static final String PRODUCT_RAW_ID = "productRawId";

    public RemoveCacheWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        String productRawId = getInputData().getString(PRODUCT_RAW_ID);
        removeCacheProductImagesIfNotUsedAnyMore(productRawId);
        Log.d(TAG, "doWork: Result.success");
        // Success is reported whether or not a folder was deleted.
        return Result.success();
    }

    private void removeCacheProductImagesIfNotUsedAnyMore(String productRawId) {
        Log.d(TAG, "removeCacheProductImagesIfNotUsedAnyMore: productRawId: " + productRawId);
        WishListProductManager wishListProductManager = new WishListProductManager();
        List<WishListProduct> wishListProductByProduct = wishListProductManager.getWishListProductByProduct(productRawId);
        // Example: if two entries share raw id X, removing one leaves a list of one and the images
        // stay; removing the second leaves an empty list and the folder is cleared.
        if (wishListProductByProduct.isEmpty()) {
            ImageCacheProvider.clearDiskCache(getApplicationContext(), productRawId);
        }
    }
}
