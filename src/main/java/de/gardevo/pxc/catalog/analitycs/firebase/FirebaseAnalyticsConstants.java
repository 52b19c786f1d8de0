/*
 * Defines the key strings for Firebase analytics logging. Param names label the values in a
 * Bundle, such as the ones ParamsHelper builds, and Event names identify the logged action. All of
 * them use lowercase words joined by underscores.
 */
package de.gardevo.pxc.catalog.analitycs.firebase;

public abstract class FirebaseAnalyticsConstants {
    public interface Param {
        String CATEGORY_PCCK = "category_pcck";
        String PRODUCT_HIGHLIGHT = "product_highlight";
        String PRODUCT_ID = "product_id";
        String PRODUCT_TITLE = "product_title";
    }

    public interface Event {
        String CATEGORY_OPEN = "category_open";
        String PRODUCT_SELECTION_CATALOG = "product_selection_catalog";
        String PRODUCT_SELECTION_NEW = "product_selection_new";
        String PRODUCT_SELECTION_SEARCH = "product_selection_search";
        String PRODUCT_ADDING_WISHLIST = "product_adding_wishlist";
        String WISHLIST_EXPORT_WEB = "wishlist_export_web";
        String WISHLIST_EXPORT_EMAIL = "wishlist_export_email";
    }
}
