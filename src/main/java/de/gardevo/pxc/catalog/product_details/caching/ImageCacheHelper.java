/*
 * Schedules the two caching jobs as one-time WorkManager requests: a download job for a wishlist
 * entry that runs only while a network is connected and storage is not low, and a removal job for
 * a raw product id with no constraints. Each call enqueues a new independent request, and a
 * repeated download costs little because existing files are skipped.
 */
package de.gardevo.pxc.catalog.product_details.caching;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import de.gardevo.pxc.catalog.db.product.WishListProduct;

public class ImageCacheHelper {

    public static void addImagesToCache(Context context, WishListProduct product) {
        // The worker gets only the entry's int id, since input Data holds simple values such as
        // ints and strings.
        Data inputData = new Data.Builder().putInt(CacheImagesWorker.PRODUCT_ID, product.getId()).build();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresStorageNotLow(true)
                .build();
        OneTimeWorkRequest saveRequest = new OneTimeWorkRequest.Builder(CacheImagesWorker.class)
                .setConstraints(constraints)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance(context).enqueue(saveRequest);
    }

    public static void removeImagesFromCacheIfNotUsed(Context context, String productRawId) {
        Data inputData = new Data.Builder().putString(RemoveCacheWorker.PRODUCT_RAW_ID, productRawId).build();
        OneTimeWorkRequest removeRequest = new OneTimeWorkRequest.Builder(RemoveCacheWorker.class)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance(context).enqueue(removeRequest);
    }
}
