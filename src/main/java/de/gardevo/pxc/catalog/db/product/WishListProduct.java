/*
 * Stores one product entry inside a wish list, adding the owning list, free-text details, a
 * packaging unit and a count to the copied Product fields.
 */
package de.gardevo.pxc.catalog.db.product;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.gardevo.pxc.catalog.db.wish.WishList;

@DatabaseTable(tableName = WishListProduct.WISH_LIST_PRODUCTS)
public class WishListProduct extends Product {

    /**
     * Stored as the list's id in the wishList column; ORMLite creates the referenced WishList on
     * save if it has no id yet, and loads its fields when this row is read.
     */
    @DatabaseField(columnName = WISH_LIST_PRODUCT_COLUMN_NAME, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private WishList wishList;

    @DatabaseField
    private String details;

    @DatabaseField
    private int packagingUnit;

    @DatabaseField
    private int count;

    public WishListProduct() {
    }

    /**
     * Takes every Product field from the source except its id, so the copy is stored as a new row.
     */
    public WishListProduct(Product product) {
        super(product);
        id = null;
    }

    public void setWishList(WishList wishList) {
        this.wishList = wishList;
    }

    public WishList getWishList() {
        return wishList;
    }

    public static final String WISH_LIST_PRODUCTS = "wish_list_products";

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getPackagingUnit() {
        return packagingUnit;
    }

    public void setPackagingUnit(int packagingUnit) {
        this.packagingUnit = packagingUnit;
    }

    /**
     * Matches the literal "wishList" that the managers use when filtering rows by list.
     */
    public static final String WISH_LIST_PRODUCT_COLUMN_NAME = "wishList";
}
