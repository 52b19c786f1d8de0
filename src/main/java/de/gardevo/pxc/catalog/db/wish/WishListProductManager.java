/*
 * Reads and writes the entries of wish lists, each a WishListProduct row tied to one WishList.
 * addProductToWishList copies a Product into a new row with the list, details, packaging unit and
 * count, and the lookups find entries by raw product id, by list and product, or by row id.
 * SQLExceptions are printed and turned into null, false or no change.
 */
package de.gardevo.pxc.catalog.db.wish;

import com.j256.ormlite.dao.Dao;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.db.product.WishListProduct;

import java.sql.SQLException;
import java.util.List;

public class WishListProductManager {

    private Dao<WishListProduct, Integer> mWishListProductDao;

    public WishListProductManager() {
        try {
            mWishListProductDao = DatabaseHelperFactory.getHelper().getWishListProductDao();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void updateWishListProduct(WishListProduct wishListProduct) {
        try {
            // Errors are printed and dropped; callers cannot tell whether the row changed.
            mWishListProductDao.update(wishListProduct);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean delete(WishListProduct wishListProduct) {
        // true means only that no SQLException was thrown, not that a row was removed.
        try {
            mWishListProductDao.delete(wishListProduct);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public WishListProduct addProductToWishList(
            Product product,
            String details,
            int packageUnit,
            int count,
            WishList wishList) {

        // Either argument being null yields null without touching the database.
        if (product == null || wishList == null) {
            return null;
        }

        WishListProduct wishListProduct = new WishListProduct(product);
        wishListProduct.setWishList(wishList);
        wishListProduct.setDetails(details);
        wishListProduct.setPackagingUnit(packageUnit);
        wishListProduct.setCount(count);

        // The copy has no id, so createIfNotExists stores a new row. Returns null on SQLException.
        try {
            return mWishListProductDao.createIfNotExists(wishListProduct);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public WishListProduct getWishListProductFromWishListByProductRawId(
            final WishList wishList,
            final String productRawId
    ) {
        try {
            // Returns the first entry for this product in this list, or null; wishList must not be
            // null since its id is read.
            return mWishListProductDao.queryForFirst(
                    mWishListProductDao
                            .queryBuilder()
                            .where()
                            .eq(Product.PRODUCT_ID_NAME, productRawId)
                            .and()
                            .eq("wishList", wishList.getId())
                            .prepare()
            );
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches every list, so the result can hold entries from several lists; null on error.
     */
    public List<WishListProduct> getWishListProductByProduct(final String productRawId) {
        try {
            return mWishListProductDao.query(
                    mWishListProductDao
                            .queryBuilder()
                            .where()
                            .eq(Product.PRODUCT_ID_NAME, productRawId)
                            .prepare()
            );
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public WishListProduct getWishListProductById(int wishListProductId) {
        try {
            // ORMLite returns null when no row has this id; a SQLException also gives null.
            return mWishListProductDao.queryForId(wishListProductId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;

    }
}
