/*
 * Integer codes for how a level is shown: category list, category grid or product list.
 */
package de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent;

public interface ViewMode {
    int CATEGORY = 113;
    int CATEGORY_GRID = 123;
    int PRODUCTS = 223;
}
