/*
 * Search state that holds the Throwable given to its constructor in a package-visible field.
 */
package de.gardevo.pxc.catalog.activities.content.productsearch;

class SearchResponseParseFailState implements SearchState {

    final Throwable throwable;

    public SearchResponseParseFailState(final Throwable throwable) {
        this.throwable = throwable;
    }

}
