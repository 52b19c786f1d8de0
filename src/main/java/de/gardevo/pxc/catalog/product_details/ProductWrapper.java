/*
 * Gives the product screens one interface over two kinds of product: a plain Product and a
 * WishListProduct kept in local storage. Only the wish-list kind can hold detail text, persist new
 * details and ask for image caching; the plain kind reports no details and throws if they are read
 * or saved. toBundle and createFrom form a round trip: a plain product travels as a Parcelable
 * inside the bundle, while a wish-list product travels as its id and is looked up again through a
 * new WishListProductManager. Callers should check hasProductDetails before getProductDetails.
 */
package de.gardevo.pxc.catalog.product_details;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.db.wish.WishListProductManager;
import de.gardevo.pxc.catalog.product_details.model.DetailedProduct;

import java.io.Serializable;

public abstract class ProductWrapper {

    /**
     * Each toBundle implementation writes exactly one of these two keys, and createFrom tells the
     * wrapper kind apart by which one is present.
     */
    private static final String SIMPLE_PRODUCT_KEY = "SIMPLE_PRODUCT";
    private static final String WISH_LIST_PRODUCT_ID_KEY = "WISH_LIST_PRODUCT_ID";

    public abstract Product getProduct();

    public abstract String getProductDetails();

    public abstract void saveProductDetails(DetailedProduct newDetails);

    /**
     * The plain-product key is checked first. Otherwise the id is read with -1 as its default, so
     * a bundle with neither key throws, as does one that stores the id -1.
     */
    public static ProductWrapper createFrom(Bundle arguments) {
        Parcelable product = arguments.getParcelable(SIMPLE_PRODUCT_KEY);
        if (product != null) {
            // The cast holds for bundles made by SimpleProductWrapper.toBundle, which stores a
            // Product under this key.
            return new SimpleProductWrapper((Product) product);
        }
        int wishListProductId = arguments.getInt(WISH_LIST_PRODUCT_ID_KEY, -1);
        if (wishListProductId == -1) throw new IllegalArgumentException("Unexpected data received");

        WishListProductManager manager = new WishListProductManager();
        // Only the id travels, so the wrapped object is whatever the manager returns for that id
        // at the time of this call.
        WishListProduct wishListProduct = manager.getWishListProductById(wishListProductId);
        return new WishListProductWrapper(wishListProduct);
    }

    public static ProductWrapper wrap(WishListProduct product) {
        return new WishListProductWrapper(product);
    }

    public static ProductWrapper wrap(Product product) {
        return new SimpleProductWrapper(product);
    }

    /**
     * Its output is meant to be read back by createFrom; the two must use the same keys.
     */
    protected abstract Bundle toBundle();

    public abstract boolean hasProductDetails();

    public abstract boolean useImageCaching();

    public static class WishListProductWrapper extends ProductWrapper implements Serializable {

        private final WishListProduct mProduct;

        public WishListProductWrapper(WishListProduct product) {
            mProduct = product;
        }

        @Override
        public boolean hasProductDetails() {
            // Both null and empty detail strings count as having no details.
            return !TextUtils.isEmpty(mProduct.getDetails());
        }

        @Override
        public Product getProduct() {
            return mProduct;
        }

        @Override
        public String getProductDetails() {
            return mProduct.getDetails();
        }

        @Override
        public void saveProductDetails(DetailedProduct newDetails) {
            // The fetched details are stored as their full original JSON text, which
            // getProductDetails later returns. The packaging unit is copied out as well, and the
            // updated row is written back through a new manager.
            mProduct.setDetails(newDetails.getOriginalJson().toString());
            mProduct.setPackagingUnit(newDetails.getPackagingUnitInt());
            WishListProductManager manager = new WishListProductManager();
            manager.updateWishListProduct(mProduct);
        }

        @Override
        protected Bundle toBundle() {
            Bundle bundle = new Bundle();
            // Only the id is stored; createFrom reloads the full product from storage.
            bundle.putInt(WISH_LIST_PRODUCT_ID_KEY, mProduct.getId());
            return bundle;
        }

        @Override
        public boolean useImageCaching() {
            return true;
        }
    }

    public static class SimpleProductWrapper extends ProductWrapper implements Serializable {

        private final Product mProduct;

        public SimpleProductWrapper(Product product) {
            mProduct = product;
        }

        @Override
        public Product getProduct() {
            return mProduct;
        }

        @Override
        public String getProductDetails() {
            // Plain products never hold details: hasProductDetails returns false here, so callers
            // that check it first never reach this throw or the one in saveProductDetails.
            throw new UnsupportedOperationException();
        }

        @Override
        public void saveProductDetails(DetailedProduct newDetails) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected Bundle toBundle() {
            Bundle bundle = new Bundle();
            // The Product object itself goes into the bundle, which requires Product to be
            // Parcelable; createFrom casts it back.
            bundle.putParcelable(SIMPLE_PRODUCT_KEY, mProduct);
            return bundle;
        }

        @Override
        public boolean hasProductDetails() {
            return false;
        }

        @Override
        public boolean useImageCaching() {
            return false;
        }
    }
}
