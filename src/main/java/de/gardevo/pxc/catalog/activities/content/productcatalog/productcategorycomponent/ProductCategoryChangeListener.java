/*
 * Callbacks for category navigation: ProductCategoriesAdapter calls the selection, more and grid
 * events, and SlidingListFragmentLeft implements the interface and passes these plus mode,
 * home-button and filter events on to its hosting activity through it.
 */
package de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent;

import de.gardevo.pxc.catalog.db.category.ProductCategory;

public interface ProductCategoryChangeListener {

    /**
     * isChangedRemote is true for next/previous and the initial selection; isBackFakeCall is true
     * only for the initial announcement of a fragment created with the back flag.
     */
    public void onProductCategorySelected(ProductCategory productCategory, int position, boolean isChangedRemote, boolean isBackFakeCall);

    public void onProductCategoryMore(ProductCategory productCategory, int position, boolean isChangedRemote);

    public void onProductCategoryGridSelected(ProductCategory productCategory, int position);

    public void nextProductCategoryItem();

    public void previousProductCategoryItem();

    public void onChangeProductType(int viewMode);

    public void onChangeHomeButton(ProductCategory productCategory);

    public void onRemoveFilter(ProductCategory productCategory);

}
