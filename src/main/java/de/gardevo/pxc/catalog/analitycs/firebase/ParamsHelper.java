/*
 * Converts a product or category into a Bundle of analytics parameters keyed by
 * FirebaseAnalyticsConstants.Param. Each call returns a new Bundle, ready to attach to an event.
 */
package de.gardevo.pxc.catalog.analitycs.firebase;

import android.os.Bundle;

import de.gardevo.pxc.catalog.db.category.ProductCategory;
import de.gardevo.pxc.catalog.db.product.Product;

public class ParamsHelper {
    public static Bundle getProductParams(Product product) {
        Bundle result = new Bundle();
        // The highlight flag is stored as a boolean, while the id and title are stored as strings,
        // the id in its raw form.
        result.putBoolean(FirebaseAnalyticsConstants.Param.PRODUCT_HIGHLIGHT, product.isHighlight());
        result.putString(FirebaseAnalyticsConstants.Param.PRODUCT_ID, product.getProductIdRaw());
        result.putString(FirebaseAnalyticsConstants.Param.PRODUCT_TITLE, product.getTitle());
        return result;
    }

    public static Bundle getCategoryParams(ProductCategory category) {
        Bundle result = new Bundle();
        // Only the category's pcck value is sent.
        result.putString(FirebaseAnalyticsConstants.Param.CATEGORY_PCCK, category.getPcck());
        return result;
    }
}
