package de.gardevo.pxc.catalog.activities.content.productcatalog;

import android.util.Pair;
import android.view.View;

import de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent.ProductCatalogMainFragment;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent.SlidingListFragmentLeft;

import java.util.TreeMap;

/**
 *         Interface to provide different UI back stack strategies
 */
public interface BackStrategy {

	/**
	 * restore a given backStack
	 *
	 * @param backstack TreeMap with pack and gridPosition
	 */
	void restoreBackStack(TreeMap<String, Integer> backstack);

	/**
	 * return the backStack as TreeMap with pack and gridPosition
	 *
	 * @return TreeMap with pack and gridPosition
	 */
	TreeMap<String, Integer> getBackStack();

	/**
	 * Add a single entry to the backStack
	 *
	 * @param pack Pack to add
	 * @param last_position grid position
	 */
	void addToBackStack(String pack, Integer last_position);

	/**
	 * Handles the back press functionality of the action bar.
	 *
	 * @param currentPack current pack
	 * @param fragLeftPanel the current shown left panel fragment
	 * @param oldPack old pack
	 * @param fragMainPanel the current shown main panel fragment
	 * @param mainLayout the main panel layout
	 *
	 * @return the resulting pack and the left panel fragment
	 */
	Pair<String, SlidingListFragmentLeft> onBackPressed(String currentPack, SlidingListFragmentLeft fragLeftPanel, String oldPack, ProductCatalogMainFragment fragMainPanel, View mainLayout);
}
