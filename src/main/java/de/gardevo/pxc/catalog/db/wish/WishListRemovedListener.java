/*
 * Remove-dialog callback, called before and after the list is deleted.
 */
package de.gardevo.pxc.catalog.db.wish;

public interface WishListRemovedListener extends WishListCancelable {

    void onBeforeWishListRemoved(WishList wishList);

    void onWishListRemoved(WishList wishList);
}
