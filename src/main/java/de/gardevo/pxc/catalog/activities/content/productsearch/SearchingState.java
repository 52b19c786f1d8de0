/*
 * SearchState with no fields or methods; only its type tells it apart.
 */
package de.gardevo.pxc.catalog.activities.content.productsearch;

class SearchingState implements SearchState {

}
