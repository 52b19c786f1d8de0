/*
 * Rename-dialog callback, receiving the name exactly as typed.
 */
package de.gardevo.pxc.catalog.db.wish;

public interface WishListRenamedListener extends WishListCancelable {

    void onWishListRenamed(String newName);
}
