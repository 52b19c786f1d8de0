package de.gardevo.pxc.catalog.activities.content.productcatalog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Pair;
import android.view.View;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.ProductCatalogActivity;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent.ProductCatalogMainFragment;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent.SlidingListFragmentLeft;
import de.gardevo.pxc.catalog.db.category.ProductCategoryManager;

import java.util.Map;
import java.util.TreeMap;

/**
 *         Default implementation of a backStack to return a
 *         list of packs which are visited.
 */
public class BackStrategyDefault implements BackStrategy {

	/**
	 * Because this is a TreeMap keyed by pack, lastEntry() is the greatest key in sort order, not
	 * the most recently added one. Adding a pack that is already present only overwrites its
	 * position.
	 */
	protected TreeMap<String, Integer> backStack = new TreeMap<String, Integer>();
	protected FragmentManager mFragmentManager;
	protected ProductCatalogActivity mActivity;
	protected int mDefaultPosition;

	public BackStrategyDefault(ProductCatalogActivity activity, int defaultPosition) {
		mActivity = activity;
		mFragmentManager = mActivity.getFragmentManager();
		mDefaultPosition = defaultPosition;
	}

	@Override
	public final void restoreBackStack(TreeMap<String, Integer> backstack) {
		// The given map is stored as is, so later changes through either reference affect both.
		backStack = backstack;
	}

	@Override
	public final void addToBackStack(String pack, Integer last_position) {
		backStack.put(pack, last_position);
	}

	@Override
	public final TreeMap<String, Integer> getBackStack() {
		// Returns the live map, not a copy, so changes by the caller alter this back stack.
		return backStack;
	}

	@Override
	public Pair<String, SlidingListFragmentLeft> onBackPressed(String currentPack, SlidingListFragmentLeft fragLeftPanel, String oldPack, ProductCatalogMainFragment fragMainPanel, View mainLayout) {

		// back navigation
		// First Pop the current fragment transaction from the stack of the current left panel
		mFragmentManager.popBackStackImmediate();

		// get the prev backstack item
		Map.Entry<String, Integer> entry = backStack.lastEntry();
		// The fragment back stack has already been popped above. An empty map means there is no
		// level left, and the activity finishes.
		if (entry != null) {
			// remove the last entry from the backStack map
			backStack.remove(entry.getKey());

			// set starting position
			int position = (entry != null) ? entry.getValue() : -1;

			// retrieve current product category manager
			ProductCategoryManager productCategoryManager = new ProductCategoryManager();

			// retrieve left panel fragment
			fragLeftPanel = (SlidingListFragmentLeft)mFragmentManager.findFragmentByTag("SlidingListFragmentLeft");

			// get the parent pack id
			currentPack = (entry != null) ? productCategoryManager.getProductCategoryByPcck(entry.getKey()).getPcckParent() : null;

			// The animation mode is set on the outgoing fragment before the replace and again on
			// the new instance.
			fragLeftPanel.setAnimationMode(SlidingListFragmentLeft.AnimationMode.BACKWARD);

			// left panel layout
			fragLeftPanel = SlidingListFragmentLeft.newInstance(currentPack, position, true);
			fragLeftPanel.setAnimationMode(SlidingListFragmentLeft.AnimationMode.BACKWARD);

			FragmentTransaction ft = mFragmentManager.beginTransaction();
			// The tag must stay "SlidingListFragmentLeft" because the next back press looks the
			// panel up by it.
			ft.replace(R.id.leftPanelCategory, fragLeftPanel, "SlidingListFragmentLeft");

			// commit the transaction
			ft.commit();
		} else {
			mActivity.finish();
		}

		// When the activity finishes, the pack and fragment passed in are returned unchanged.
		return new Pair<String, SlidingListFragmentLeft>(currentPack, fragLeftPanel);
	}
}
