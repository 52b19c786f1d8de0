/*
 * Search state carrying a product list and a total count. The list reference is stored as given,
 * so later changes to that list show here.
 */
package de.gardevo.pxc.catalog.activities.content.productsearch;

import de.gardevo.pxc.catalog.db.product.Product;

import java.util.ArrayList;

class SearchSuccessState implements SearchState {

    public final ArrayList<Product> productsList;
    public final int totalProductsFound;

    public SearchSuccessState(final ArrayList<Product> productList, final int totalProductsFound) {
        this.productsList = productList;
        this.totalProductsFound = totalProductsFound;
    }

}
