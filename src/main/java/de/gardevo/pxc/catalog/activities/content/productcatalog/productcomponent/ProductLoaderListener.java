/*
 * Callbacks for the life of one product page request: scheduled with its page number, started,
 * then finished with a page and its products, cancelled, or failed with a cause.
 */
package de.gardevo.pxc.catalog.activities.content.productcatalog.productcomponent;

import android.util.Pair;

import de.gardevo.pxc.catalog.db.product.Product;

import java.util.ArrayList;

interface ProductLoaderListener {
    void onTaskSchedule(ProductRequestTask productRequestTask, Integer pageNumber);
    void onTaskStart(ProductRequestTask productRequestTask);
    void onTaskFinish(ProductRequestTask productRequestTask, Pair<Integer, ArrayList<Product>> productPair);
    void onTaskCancel(ProductRequestTask productRequestTask, Throwable cause);
    void onTaskError(ProductRequestTask productRequestTask, Throwable error);
}
