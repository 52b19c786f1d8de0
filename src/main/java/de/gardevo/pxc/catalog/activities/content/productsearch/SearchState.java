/*
 * Empty marker interface implemented by SearchingState, SearchSuccessState and
 * SearchResponseParseFailState.
 */
package de.gardevo.pxc.catalog.activities.content.productsearch;

interface SearchState {
}
