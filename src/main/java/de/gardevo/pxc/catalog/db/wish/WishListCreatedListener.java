/*
 * Callback for the add dialog, receiving the new list's name as typed.
 */
package de.gardevo.pxc.catalog.db.wish;

public interface WishListCreatedListener extends WishListCancelable {
    void onCreatedWishList(String nameNewWishList);
}
