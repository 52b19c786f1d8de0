/*
 * Stores products the user has viewed in their own table, each with the time it was last viewed,
 * which RecentProductsManager uses to order and trim the list.
 */
package de.gardevo.pxc.catalog.db.product;

import android.text.Html;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "recently_found_products")
public class RecentlyFoundProduct extends Product {

    public RecentlyFoundProduct() {
    }

    /**
     * Keeps the origin's id and strips markup from description and title, so for example a title
     * of "a &amp; b" is stored as "a & b".
     */
    public static RecentlyFoundProduct from(Product origin) {
        return new RecentlyFoundProduct(
                origin.id,
                origin.productIdRaw,
                Html.fromHtml(origin.description).toString(),
                origin.deeplinkUrl,
                origin.thumbnailUrl,
                Html.fromHtml(origin.title).toString(),
                origin.pcck,
                origin.highlight);
    }

    public RecentlyFoundProduct(
            Integer id,
            String productId,
            String description,
            String deeplinkUrl,
            String thumbnailUrl,
            String title,
            String pcck,
            boolean highlight) {

        super(id, productId, description, deeplinkUrl, thumbnailUrl, title, pcck, highlight);
    }

    public void updateViewedTime() {
        // Milliseconds since the epoch; later views sort first in the recent list.
        viewedTime = System.currentTimeMillis();
    }

    @DatabaseField(columnName = VIEWED_TIME_COLUMN_NAME)
    private long viewedTime;

    public static final String VIEWED_TIME_COLUMN_NAME = "viewed_time";
}
