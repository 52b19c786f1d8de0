/*
 * Robolectric tests cover "add to wish list" on the product details and check the outcome in the
 * stored wish lists through the two managers, not only on screen. A tablet qualifier gets the
 * popup fragment tagged "wish_list_popup"; the default configuration starts
 * WishListFullScreenActivity. frames() advances the paused main looper so dialogs shown by
 * fragment transactions lay out. createList must follow a step that shows the "new list" dialog.
 * in() reads whether the product is stored in a named list.
 */
package de.gardevo.pxc.catalog.activities.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.db.wish.WishList;
import de.gardevo.pxc.catalog.db.wish.WishListManager;
import de.gardevo.pxc.catalog.db.wish.WishListProductManager;
import de.gardevo.pxc.catalog.product_details.ProductDetailsActivity;

/** "Add to wish list" on a product's details: the popup on tablets, the full-screen list on phones. */
public class AddToWishListTest extends AppTestCase {

	/**
	 * Its id 1020001 is the raw id that in() looks up in each list.
	 */
	private static final Product PCB_HEADER = new Product(1020001, "1020001", "PCB header, 4-pos.", "products/1020001",
			"", "PCB header", "PC-1-02", false);

	/**
	 * Both managers read the stored data, so each assertion sees what was actually saved.
	 */
	private final WishListManager lists = new WishListManager();
	private final WishListProductManager products = new WishListProductManager();

	/** Lets the (paused) frames run, so a dialog shown by a fragment transaction lays out its list. */
	private static void frames() {
		// Three 50 ms steps, 150 ms of looper time in all, enough for the transaction, the dialog
		// and its list layout.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Opens the details and presses "add to wish list" once the details have arrived. */
	private static Activity addFromDetails(Intent details) {
		Activity activity = Robolectric.buildActivity(ProductDetailsActivity.class, details).setup().get();
		View add = activity.findViewById(R.id.add_to_wishlist);
		// The add button is enabled only once the details have loaded, so the test waits up to 20
		// s before pressing it.
		assertTrue(AppHost.idleUntil(add::isEnabled, 20000));
		add.performClick();
		frames();
		return activity;
	}

	/** Types the name into the showing "new list" dialog and creates the list. */
	private static void createList(String name) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks from the newest dialog back and takes the first one still showing with a content
		// panel, skipping dismissed dialogs.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog dialog = dialogs.get(i);
			if (dialog.isShowing() && dialog.findViewById(R.id.contentPanel) != null) {
				((TextView) ((ViewGroup) dialog.findViewById(R.id.contentPanel)).getChildAt(0)).setText(name);
				dialog.findViewById(R.id.positive_button).performClick();
				frames();
				return;
			}
		}
		throw new AssertionError("no new list dialog");
	}

	private WishListProduct in(String listName) {
		for (WishList list : lists.getWishLists()) {
			if (list.getName().equals(listName)) {
				// Null when the list exists but holds no row for the product. An unknown list name
				// fails the test instead.
				return products.getWishListProductFromWishListByProductRawId(list, "1020001");
			}
		}
		throw new AssertionError(listName);
	}

	private static View popup(Activity activity) {
		// Null if the popup is not open, and the cast then fails on getView.
		return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("wish_list_popup")).getView();
	}

	private static int marker(ListView list, int row) {
		// The row index is a child index, so only laid-out rows can be read.
		return list.getChildAt(row).findViewById(R.id.wish_list_item_indicator).getVisibility();
	}

	@Test
	@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
	public void thePopupAddsTheProductMarksItsListsTogglesAndAddsAStoredProductToAnotherList() {
		Activity details = addFromDetails(ProductDetailsActivity.prepareIntent(AppHost.app(), PCB_HEADER));
		// With no list yet the "new list" dialog opens by itself; the product goes into the new list.
		createList("Cabinet A");
		WishListProduct added = in("Cabinet A");
		// Count equals the packaging unit: one unit of 50 is added.
		assertEquals(50, added.getCount());
		assertEquals(50, added.getPackagingUnit());
		assertTrue(added.getDetails().contains("topFeatures"));
		// The popup closes once the new list has taken the product.
		assertNull(details.getFragmentManager().findFragmentByTag("wish_list_popup"));

		details.findViewById(R.id.add_to_wishlist).performClick();
		frames();
		ListView list = popup(details).findViewById(R.id.wish_list_list);
		assertEquals(View.VISIBLE, marker(list, 0));
		// Tapping a marked list removes the product from it again.
		list.performItemClick(list.getChildAt(0), 0, 0);
		frames();
		assertNull(in("Cabinet A"));
		assertEquals(View.INVISIBLE, marker(list, 0));
		popup(details).findViewById(R.id.new_wish_list_btn).performClick();
		createList("Cabinet B");
		assertNotNull(in("Cabinet B"));
		assertNull(details.getFragmentManager().findFragmentByTag("wish_list_popup"));

		// Opened from list B, the stored product is added to list A as a row of its own.
		Activity fromList = addFromDetails(ProductDetailsActivity.prepareIntent(AppHost.app(), in("Cabinet B")));
		list = popup(fromList).findViewById(R.id.wish_list_list);
		assertEquals(View.INVISIBLE, marker(list, 0));
		// Rows are in the order A, B; only B holds the product.
		assertEquals(View.VISIBLE, marker(list, 1));
		list.performItemClick(list.getChildAt(0), 0, 0);
		frames();
		assertNotNull(in("Cabinet A"));
		assertNotNull(in("Cabinet B"));
	}

	@Test
	public void onAPhoneTheFullScreenListOpensTheNewListDialogAndAddsTheProduct() {
		addFromDetails(ProductDetailsActivity.prepareIntent(AppHost.app(), PCB_HEADER));
		// On a phone the button starts the full-screen list instead of showing a popup.
		Activity fullScreen = AppHost.launchNextStartedActivity().get();
		assertEquals(WishListFullScreenActivity.class, fullScreen.getClass());
		createList("Cabinet A");
		assertEquals(50, in("Cabinet A").getCount());
		// Creating the list and adding the product finishes the full-screen list.
		assertTrue(fullScreen.isFinishing());
	}
}
