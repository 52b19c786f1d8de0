/*
 * Callback for when the user dismisses a wish list dialog without acting.
 */
package de.gardevo.pxc.catalog.db.wish;

public interface WishListCancelable {
    void onCancel();
}
