/*
 * Tests the right-hand menu as reached from the wish-list screen. openWishListsWithMenu() waits
 * for data loading, opens home, taps its wish-list button, launches the started wish-list activity
 * through AppHost, opens the menu and checks that its container is visible. nextStarted() reads
 * started intents from the application's shadow, so starts from any activity are seen, and it
 * returns null when none is pending. The tests check which screens menu entries, the search field,
 * the home button and the info entries start, and whether the wish-list screen finishes.
 */
package de.gardevo.pxc.catalog.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;


import org.junit.Test;
import org.robolectric.Robolectric;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.HomeActivity;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.InfoActivity;
import de.gardevo.pxc.catalog.activities.ProductCatalogActivity;
import de.gardevo.pxc.catalog.activities.ProductSearchActivity;
import de.gardevo.pxc.catalog.activities.extended_contacts.ContactsExtendedActivity;
import de.gardevo.pxc.catalog.activities.extended_contacts.ContactsType;
import de.gardevo.pxc.catalog.activities.wish.WishListActivity;

public class RightMenuFragmentTest extends AppTestCase {

	@Test
	public void menuEntriesOpenTheirScreens() {
		Activity wishLists = openWishListsWithMenu();
		ListView screens = wishLists.findViewById(android.R.id.list);
		// Four entries, with the wish-list screen's own entry (position 3) checked.
		assertEquals(4, screens.getCount());
		assertEquals(3, screens.getCheckedItemPosition());

		// Choosing the current screen starts nothing. Search (0) keeps the wish lists open, while
		// the catalog (1) finishes them.
		screens.performItemClick(null, 3, 3);
		assertNull(nextStarted());
		screens.performItemClick(null, 0, 0);
		assertEquals(ProductSearchActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(wishLists.isFinishing());
		screens.performItemClick(null, 1, 1);
		assertEquals(ProductCatalogActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(wishLists.isFinishing());
	}

	@Test
	public void searchFieldRunsASearch() {
		EditText search = openWishListsWithMenu().findViewById(R.id.searchMenu);
		// A one-letter query starts no search. "M12" starts one and passes the text as
		// SEARCH_REQUEST.
		search.setText("M");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(nextStarted());
		search.setText("M12");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent intent = nextStarted();
		assertEquals(ProductSearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("M12", intent.getStringExtra("SEARCH_REQUEST"));
	}

	@Test
	public void homeButtonReturnsToHome() {
		Activity wishLists = openWishListsWithMenu();
		// With the menu open the first press closes it.
		wishLists.findViewById(R.id.homeButton).performClick();
		assertFalse(wishLists.isFinishing());
		// The second press finishes the screen without starting an activity, so the user returns
		// to home beneath it.
		wishLists.findViewById(R.id.homeButton).performClick();
		assertTrue(wishLists.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void infoEntriesOpenTheInfoPagesAndTheDistributorSearch() throws Exception {
		AppHost.installGooglePlayServices();
		Activity wishLists = openWishListsWithMenu();
		wishLists.findViewById(R.id.menuItemPrivacy).performClick();
		Intent privacy = nextStarted();
		assertEquals(InfoActivity.class.getName(), privacy.getComponent().getClassName());
		assertEquals(InfoActivity.Type.Privacy, privacy.getStringExtra(InfoActivity.ActionType));

		// With the device locale en_US the contact entry opens the contact choice.
		wishLists.findViewById(R.id.menuItemContact).performClick();
		// The contact choice needs a second of idle time to appear before "Distributor" can be
		// clicked. That entry opens the contacts screen typed as Distributor.
		AppHost.idleFor(1000);
		AppHost.clickText(wishLists.findViewById(R.id.contacts_view), "Distributor");
		Intent distributors = nextStarted();
		assertEquals(ContactsExtendedActivity.class.getName(), distributors.getComponent().getClassName());
		assertEquals(ContactsType.Distributor, distributors.getSerializableExtra(ContactsExtendedActivity.ActionContactsType));
	}

	/** Opens the wish lists from the home screen, as the user does, and shows the right menu. */
	private static Activity openWishListsWithMenu() {
		AppHost.awaitDataLoading();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.wish_list_button).performClick();
		Activity wishLists = AppHost.<WishListActivity>launchNextStartedActivity().get();
		wishLists.findViewById(R.id.menuRightButton).performClick();
		// Gives the menu's opening 300 ms to finish before its visibility is asserted.
		AppHost.idleFor(300);
		assertEquals(View.VISIBLE, wishLists.findViewById(R.id.rightContainter).getVisibility());
		return wishLists;
	}

	private static Intent nextStarted() {
		return shadowOf(AppHost.app()).getNextStartedActivity();
	}
}
