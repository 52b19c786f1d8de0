/*
 * Carries the error of a failed search request to the observer.
 */
package de.gardevo.pxc.catalog.activities.content.productsearch;

class SearchFailState implements SearchState {
    final Throwable throwable;

    public SearchFailState(Throwable throwable) {
        this.throwable = throwable;
    }
}
