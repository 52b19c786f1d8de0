/*
 * Keeps a bounded history of viewed products in the recently_found_products table.
 * addRecentProduct inserts a product the first time its raw product id is seen, or otherwise only
 * refreshes the viewed time of the stored row, all inside one transaction. getRecentProducts
 * returns rows newest first, and that ordering is what lets the insert path drop the oldest
 * entries beyond MAX_RECENT_PRODUCTS_COUNT.
 */
package de.gardevo.pxc.catalog.db.search;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.db.product.RecentlyFoundProduct;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RecentProductsManager implements Serializable {

    private static final String TAG = RecentProductsManager.class.getSimpleName();

    private Dao<RecentlyFoundProduct, Integer> mDao;

    public RecentProductsManager() {
        try {
            // A DAO lookup failure is rethrown unchecked, so it stops construction instead of
            // surfacing later.
            mDao = DatabaseHelperFactory.getHelper().getRecentProductsDao();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean addRecentProduct(final RecentlyFoundProduct product) {
        try {
            return TransactionManager
                    .callInTransaction(mDao.getConnectionSource(), new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            // Stamped before the lookup so a newly created row carries the current
                            // time.
                            product.updateViewedTime();

                            final List<RecentlyFoundProduct> existing = mDao
                                    .queryBuilder()
                                    .where()
                                    .eq(Product.PRODUCT_ID_NAME, product.getProductIdRaw())
                                    .query();

                            // Duplicates are detected by raw product id, not by row id.
                            if (existing.size() == 0) {
                                mDao.create(product);

                                final List<RecentlyFoundProduct> recentProducts = getRecentProducts();

                                // keep only the most recently viewed products
                                if (recentProducts.size() > MAX_RECENT_PRODUCTS_COUNT) {
                                    // Walks from the oldest end down to index 20; with 21 rows
                                    // after an insert, only index 20, the oldest row, is deleted.
                                    for (int i = recentProducts.size() - 1; i >= MAX_RECENT_PRODUCTS_COUNT; --i) {
                                        mDao.delete(recentProducts.get(i));
                                    }
                                }
                            } else {
                                // The passed product is not stored in this case; only the existing
                                // row gets the new time.
                                final RecentlyFoundProduct existingProduct = existing.get(0);
                                existingProduct.updateViewedTime();
                                mDao.update(existingProduct);
                            }
                            return true;
                        }
                    });
        } catch (SQLException e) {
            Log.w(TAG, "error adding product to recent products", e);
        }
        // false means the transaction threw a SQLException, which is logged and not rethrown.
        return false;
    }

    public List<RecentlyFoundProduct> getRecentProducts() {
        try {
            final QueryBuilder<RecentlyFoundProduct, Integer> queryBuilder = mDao.queryBuilder();
            queryBuilder.orderBy(RecentlyFoundProduct.VIEWED_TIME_COLUMN_NAME, false);
            final PreparedQuery<RecentlyFoundProduct> orderedTimeQuery = queryBuilder.prepare();

            return mDao.query(orderedTimeQuery);
        } catch (SQLException e) {
            Log.e(TAG, "error getting all recent products", e);
        }
        // Callers get an empty list on error, which also makes addRecentProduct skip trimming.
        return new ArrayList<>(0);
    }

    public static final int MAX_RECENT_PRODUCTS_COUNT = 20;

}
