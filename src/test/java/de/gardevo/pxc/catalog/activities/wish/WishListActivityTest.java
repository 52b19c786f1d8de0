/*
 * Robolectric tests that drive the wish-list activity on a large landscape screen and check both
 * its views and what the managers have stored. Each test seeds lists and products through the two
 * managers, then calls launch(), which sets up the activity and idles the main looper so the list
 * and grid lay out their rows. The helpers find the list fragment's panel and the grid fragment's
 * current list by fragment tag, find a row by its shown name, answer the latest dialog and send
 * touch sequences to a row's list. Each test clicks or swipes and then asserts view state, the
 * stored rows, or the intents that were started.
 */
package de.gardevo.pxc.catalog.activities.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.ProductSearchActivity;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.db.wish.WishList;
import de.gardevo.pxc.catalog.db.wish.WishListManager;
import de.gardevo.pxc.catalog.db.wish.WishListProductManager;
import de.gardevo.pxc.catalog.product_details.ProductDetailsActivity;
import de.gardevo.pxc.catalog.product_details.ProductPresentationActivity;
import de.gardevo.pxc.catalog.ui.SlidingView;

/** The wish-list screen on a tablet: the lists on the left, the selected list's products in the grid. */
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class WishListActivityTest extends AppTestCase {

	/** Details stored by an older version: valid, but without a packaging unit (so 1). */
	private static final String OLD_DETAILS = "{\"topFeatures\":[],\"productImages\":[],\"logos\":[]}";

	/**
	 * Used both to seed data before launch() and to read back what the screen stored, so each
	 * assertion checks the database rather than only the views.
	 */
	private final WishListManager lists = new WishListManager();
	private final WishListProductManager products = new WishListProductManager();
	/**
	 * Set by launch(). The fragment and view helpers below dereference it, so they may only be
	 * called after launch().
	 */
	private WishListActivity activity;

	/**
	 * Each vararg is "id count unit", split on single spaces. For example, "1020001 75 50" stores
	 * product 1020001 with count 75 and packaging unit 50. A string with fewer than three parts
	 * throws ArrayIndexOutOfBoundsException, and a non-numeric count or unit throws
	 * NumberFormatException.
	 */
	private WishList list(String name, String... idCountUnit) {
		lists.createWishList(name);
		// Takes the last list returned by the manager as the one just created, so this relies on
		// new lists being returned last.
		WishList list = lists.getWishLists().get(lists.getWishLists().size() - 1);
		for (String product : idCountUnit) {
			String[] f = product.split(" ");
			// Description, path and title are derived from the id, which is how later assertions
			// such as "Title 1012301" can find the product. The unit (f[2]) is passed before the
			// count (f[1]), matching the parameter order of addProductToWishList.
			products.addProductToWishList(new Product(null, f[0], "Description " + f[0], "products/" + f[0], "",
					"Title " + f[0], "PC-1-02", false), OLD_DETAILS, Integer.parseInt(f[2]), Integer.parseInt(f[1]), list);
		}
		return list;
	}

	private void launch() {
		// setup() takes the activity through create, start, resume and visible. frames() then lets
		// the posted layout passes run so rows exist as children.
		activity = Robolectric.buildActivity(WishListActivity.class).setup().get();
		frames();
	}

	/** Lets the (paused) frames run, so the lists lay out their rows. */
	private static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private View panel() {
		return activity.getFragmentManager().findFragmentByTag("WishListFragment").getView();
	}

	private WishList shown() {
		// Returns null when no list is selected, which the delete test relies on after the last
		// list is removed.
		return ((WishGridFragment) activity.getFragmentManager().findFragmentByTag("WishGridFragment")).getCurrentWishList();
	}

	private GridView grid() {
		return activity.findViewById(R.id.grid_products);
	}

	/**
	 * Only rows that are currently attached as children are searched, so a row scrolled out of
	 * view is not found. The name must match the row's text exactly.
	 */
	private SlidingView row(String name) {
		ListView listView = panel().findViewById(R.id.wish_list);
		for (int i = 0; i < listView.getChildCount(); i++) {
			if (((TextView) listView.getChildAt(i).findViewById(R.id.wish_list_name)).getText().toString().equals(name)) {
				return (SlidingView) listView.getChildAt(i);
			}
		}
		// Failing with the wanted name makes a missing row show up in the test report.
		throw new AssertionError("no row " + name);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Types the text (if any) into the latest dialog and presses its positive button. */
	private static void answer(String text) {
		// Assumes the dialog's text field is the first child of contentPanel. Passing null only
		// confirms, as a delete confirmation needs.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (text != null) {
			((TextView) ((ViewGroup) dialog.findViewById(R.id.contentPanel)).getChildAt(0)).setText(text);
		}
		dialog.findViewById(R.id.positive_button).performClick();
		frames();
	}

	private static void pressDialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		frames();
	}

	/** A finger moves over the row, as the list delivers it: a tap when dx is 0, else a swipe. */
	private void touch(SlidingView row, float dx) {
		// Events go to the ListView, not the row, so the list's own touch interception decides
		// whether the row slides.
		ListView listView = (ListView) row.getParent();
		// x is 20 px inside the row's right edge. y is the row's vertical centre in the list's
		// coordinates, because getTop() is relative to the parent.
		float x = row.getWidth() - 20;
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves 10 ms apart each cover a fifth of dx. For dx = -400 they reach x-80, x-160,
		// x-240, x-320 and x-400. With dx = 0 every event is at one point, which the list sees as
		// a tap.
		for (int i = 1; i <= 5; i++) {
			listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
		}
		listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
		frames();
	}

	@Test
	public void listsAreCreatedRenamedCommentedAndDeleted() {
		launch();
		// With no lists stored, the empty hint is shown.
		assertEquals(View.VISIBLE, panel().findViewById(R.id.wish_list_hint).getVisibility());
		panel().findViewById(R.id.new_wish_list_btn).performClick();
		// Creating a list selects it at once in the grid, and its row shows a non-empty date.
		answer("Cabinet A");
		assertEquals("Cabinet A", shown().getName());
		assertFalse(text(row("Cabinet A"), R.id.wish_list_date).isEmpty());

		row("Cabinet A").findViewById(R.id.wish_list_edit_button).performClick();
		answer("Cabinet B");
		row("Cabinet B").findViewById(R.id.wish_list_comment_button).performClick();
		answer("For the new line");
		assertEquals(View.VISIBLE, row("Cabinet B").findViewById(R.id.wish_list_comment_indicator).getVisibility());
		// Index 0 is the only list, so the rename and the comment must both have been written to
		// the same stored row.
		assertEquals("For the new line", lists.getWishLists().get(0).getComment());
		assertEquals("Cabinet B", lists.getWishLists().get(0).getName());

		row("Cabinet B").findViewById(R.id.wish_list_remove_button).performClick();
		// Deleting the last list leaves nothing selected and brings the empty hint back.
		answer(null);
		assertTrue(lists.getWishLists().isEmpty());
		assertNull(shown());
		assertEquals(View.VISIBLE, panel().findViewById(R.id.wish_list_hint).getVisibility());
	}

	@Test
	public void rowsSwipeOpenOrEditAndTheSelectionStaysAfterAnotherListIsDeleted() {
		list("Cabinet A");
		list("Cabinet B");
		list("Cabinet C");
		launch();
		// The selected row opens under the finger like any other.
		touch(row("Cabinet A"), -400);
		assertEquals(SlidingView.State.OPEN, row("Cabinet A").getCurrentState());
		// Tapping another row closes the open one and selects the tapped list.
		touch(row("Cabinet C"), 0);
		assertEquals(SlidingView.State.CLOSED, row("Cabinet A").getCurrentState());
		assertEquals("Cabinet C", shown().getName());

		// Deleting an unselected list must not move the selection, and only the selected row stays
		// activated.
		row("Cabinet A").findViewById(R.id.wish_list_remove_button).performClick();
		answer(null);
		assertEquals("Cabinet C", shown().getName());
		assertTrue(row("Cabinet C").isActivated());
		assertFalse(row("Cabinet B").isActivated());

		// The header save/close button toggles edit mode: the first press puts rows into EDIT and
		// hides their email buttons, and the second press restores both.
		activity.findViewById(R.id.header_save_close_btn).performClick();
		frames();
		assertEquals(SlidingView.State.EDIT, row("Cabinet B").getCurrentState());
		assertEquals(View.GONE, row("Cabinet C").findViewById(R.id.wish_list_email_button).getVisibility());
		ListView listView = (ListView) row("Cabinet C").getParent();
		// Binds position 1 with no convertView while edit mode is on, so the view can be passed
		// back in below as a recycled row.
		View boundInEditMode = listView.getAdapter().getView(1, null, listView);
		activity.findViewById(R.id.header_save_close_btn).performClick();
		frames();
		assertEquals(SlidingView.State.CLOSED, row("Cabinet B").getCurrentState());
		assertEquals(View.VISIBLE, row("Cabinet C").findViewById(R.id.wish_list_email_button).getVisibility());
		// A row bound in edit mode and recycled once it has ended shows its email button again.
		assertEquals(View.VISIBLE, listView.getAdapter().getView(1, boundInEditMode, listView)
				.findViewById(R.id.wish_list_email_button).getVisibility());
	}

	@Test
	public void editModeDeletesProductsAndStepsCountsByThePackagingUnit() {
		// 1020001 has count 75 and unit 50; 1012301 has count 25 and unit 10.
		WishList list = list("Cabinet A", "1020001 75 50", "1012301 25 10");
		launch();
		assertEquals("75", text(grid().getChildAt(0), R.id.count_view));
		assertEquals("Title 1012301", text(grid().getChildAt(1), R.id.title));

		activity.findViewById(R.id.header_save_close_btn).performClick();
		frames();
		View first = grid().getChildAt(0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.wish_list_edit_layout).getVisibility());
		// Down to the multiple of the unit below, never under one unit; up to the multiple above.
		first.findViewById(R.id.minus_btn).performClick();
		assertEquals("50", text(first, R.id.edit_count_view));
		first.findViewById(R.id.minus_btn).performClick();
		first.findViewById(R.id.plus_btn).performClick();
		first.findViewById(R.id.plus_btn).performClick();
		assertEquals(150, products.getWishListProductFromWishListByProductRawId(list, "1020001").getCount());
		// For 1012301, plus takes 25 to 30, the next multiple of 10.
		grid().getChildAt(1).findViewById(R.id.plus_btn).performClick();
		assertEquals(30, products.getWishListProductFromWishListByProductRawId(list, "1012301").getCount());

		// Deleting a tile removes the stored product and leaves one tile in the grid.
		grid().getChildAt(1).findViewById(R.id.wish_list_delete).performClick();
		frames();
		assertNull(products.getWishListProductFromWishListByProductRawId(list, "1012301"));
		assertEquals(1, grid().getAdapter().getCount());
	}

	@Test
	public void exportCopiesTheListAndOpensTheShopCartOrMailsTheCsvAndAListIsMailedAsText() throws Exception {
		list("Cabinet A", "1020001 75 50", "1012301 25 10");
		launch();
		activity.findViewById(R.id.wish_list_export_btn).performClick();
		// The first export choice copies one "id count" line per product to the clipboard and
		// opens the shop cart in a browser view intent.
		pressDialogButton(R.id.dialog_button1);
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		assertEquals("1020001 75\n1012301 25\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("https://www.catalog-shop.example/online/portal/us/?uri=un:shop.shopping_cart_page", shop.getDataString());

		activity.findViewById(R.id.wish_list_export_btn).performClick();
		// The second choice starts a chooser, so the mail intent is read from its EXTRA_INTENT.
		// The mail carries the CSV as a content URI whose numbered folder matches digits only.
		pressDialogButton(R.id.dialog_button2);
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.send_wish_list_csv_via_email_subject, "Cabinet A"),
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The file is read by resolving the URI's path against the external cache directory, with
		// one "id,count" line per product.
		Uri csv = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(csv.toString(), csv.toString().matches(
				"content://de\\.gardevo\\.pxc\\.catalog\\.provider/wish_list_export/\\d+/card\\.csv"));
		// The provider's name for the folder is the folder's own name in the external cache.
		assertEquals("1020001,75\n1012301,25\n", new String(Files.readAllBytes(
				new File(activity.getExternalCacheDir(), csv.getPath()).toPath()), StandardCharsets.UTF_8));

		// A row's email button mails that list as text, with a numbered title and description
		// block per product and the list name as subject.
		row("Cabinet A").findViewById(R.id.wish_list_email_button).performClick();
		mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Cabinet A", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("1. Title 1020001.\nDescription 1020001.\n\n2. Title 1012301.\nDescription 1012301.\n\n",
				mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void addArticleSearchesOrScansShowPresentsAndATileOpensItsRefreshedDetails() {
		WishList list = list("Cabinet A", "1020001 1 1");
		launch();
		activity.findViewById(R.id.add_article_btn).performClick();
		// The first add choice starts product search. A product is stored directly while the
		// search is open, and the OK result must make the grid reload to two tiles.
		pressDialogButton(R.id.dialog_button1);
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductSearchActivity.class.getName(), search.getComponent().getClassName());
		products.addProductToWishList(new Product(null, "1012301", "", "", "", "Title 1012301", "PC-1-01-01", false),
				null, 1, 1, list);
		shadowOf(activity).receiveResult(search, Activity.RESULT_OK, null);
		frames();
		assertEquals(2, grid().getAdapter().getCount());
		activity.findViewById(R.id.add_article_btn).performClick();
		// The second choice starts the same search flow with the barcode flag set in its extras.
		pressDialogButton(R.id.dialog_button2);
		assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("SEARCH_VIA_BARCODE_REQUEST", false));

		assertEquals(View.VISIBLE, activity.findViewById(R.id.wish_header_show).getVisibility());
		activity.findViewById(R.id.wish_header_show).performClick();
		Intent show = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductPresentationActivity.class.getName(), show.getComponent().getClassName());

		grid().getChildAt(0).performClick();
		// Tapping the first tile starts the details screen, which AppHost launches so that its
		// loading really runs.
		ProductDetailsActivity details = AppHost.<ProductDetailsActivity>launchNextStartedActivity().get();
		assertEquals("1020001", text(details, R.id.product_article_number).replaceAll("\\D", ""));
		// The stored details are replaced by the server's.
		assertTrue(AppHost.idleUntil(() -> products.getWishListProductFromWishListByProductRawId(list, "1020001")
				.getPackagingUnit() == 50, 20000));
		assertTrue(products.getWishListProductFromWishListByProductRawId(list, "1020001").getDetails().contains("topFeatures"));
	}

	/**
	 * Overload for reading a TextView directly from an activity, used here for the details screen.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
