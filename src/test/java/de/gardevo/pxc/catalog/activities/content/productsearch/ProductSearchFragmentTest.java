/*
 * Robolectric tests drive the product search screen from every entry point: the home search field,
 * the search-screen and menu fields, a recent search, a web code and a scanned QR code. They check
 * the status text, the paged result grid and the recent lists. HttpRequest keeps one static
 * connection factory that every search request goes through. The tests swap it to hold back, fail
 * or redirect requests, and the @After method resets it. Most checks wait for the result-info
 * label through awaitInfo, which polls the main looper before asserting.
 */
package de.gardevo.pxc.catalog.activities.content.productsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.HomeActivity;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.BarcodeScannerActivity;
import de.gardevo.pxc.catalog.activities.BarcodeScannerActivityTest;
import de.gardevo.pxc.catalog.activities.ProductSearchActivity;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.db.product.RecentlyFoundProduct;
import de.gardevo.pxc.catalog.db.search.RecentProductsManager;
import de.gardevo.pxc.catalog.product_details.ProductDetailsActivity;

/** Text search, paging, its states, recents and web codes, from the search screen and its entries. */
public class ProductSearchFragmentTest extends AppTestCase {

	/**
	 * The connection factory is static and global, so a failing or redirecting factory left here
	 * would break every later test that searches.
	 */
	@After
	public void restoreConnections() {
		// Passing null makes HttpRequest go back to its default factory, which opens the requested
		// URL directly.
		HttpRequest.setConnectionFactory(null);
	}

	@Test
	public void homeSearchFieldShowsResultsThatPageWhileScrolling() {
		AppHost.awaitDataLoading();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TextView field = home.findViewById(R.id.edit_search);
		// One character is too short to search.
		field.setText("m");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// peek leaves the started-activity queue untouched, so null means the one-character text
		// started no search screen at all.
		assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
		field.setText("m12");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Takes the intent the home screen started and builds the search activity from it, so the
		// query travels through that intent.
		ProductSearchActivity search = AppHost.<ProductSearchActivity>launchNextStartedActivity().get();

		awaitInfo(search, "26 results for “m12”");
		AbsListView grid = search.findViewById(R.id.search_result_list);
		// Only the first page is shown so far: 12 of the 26 hits.
		assertEquals(12, grid.getAdapter().getCount());
		// Text typed but not searched for changes neither the pages nor the status.
		((TextView) search.findViewById(R.id.search_view)).setText("m8");
		// A failed page is asked for again on the next scroll.
		failConnections();
		// Each poll selects the last row, which makes the grid ask for the next page. With every
		// connection failing, the status turns to the failure text and the 12 rows stay.
		assertTrue(scrollUntil(grid, () -> info(search).equals("The search request failed.")));
		assertEquals(12, grid.getAdapter().getCount());
		// Back to real connections, so the retry that the next scroll triggers can succeed.
		HttpRequest.setConnectionFactory(null);
		// Pages of 12 (two columns): each page replaces the shown list with all pages loaded so far.
		assertTrue(scrollUntil(grid, () -> grid.getAdapter().getCount() >= 26));
		// 26 hits come as pages of 12 + 12 + 2. The exact check after ">= 26" catches a page
		// appended twice.
		assertEquals(26, grid.getAdapter().getCount());
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ids.add(((Product) grid.getAdapter().getItem(i)).getProductIdRaw());
		}
		// Distinct ids prove that no page overlapped or repeated rows, which a count alone would
		// miss.
		assertEquals(26, ids.size());
		// Everything is loaded: scrolling asks for no further page.
		failConnections();
		// The condition never holds, so this scrolls for the full 3 s. Any further request would
		// fail and replace the status text checked below.
		scrollUntil(grid, () -> false);
		assertEquals("26 results for “m12”", info(search));
	}

	@Test
	public void statesShowSearchingNoResultsFailureAndParseAlert() throws Exception {
		// Holds the first connection open until the test counts down, so the transient
		// "Searching…" status can be seen.
		CountDownLatch release = new CountDownLatch(1);
		// The first request waits until the test lets it go.
		HttpRequest.setConnectionFactory(new Connections() {
			@Override
			public HttpURLConnection create(URL url) throws IOException {
				try {
					release.await();
				} catch (InterruptedException e) {
					// create may only throw IOException, so an interrupted wait is reported as
					// InterruptedIOException.
					throw new InterruptedIOException();
				}
				// Once released, the request goes to its real URL unchanged.
				return (HttpURLConnection) url.openConnection();
			}
		});
		ProductSearchActivity search = open("xyzzy");
		awaitInfo(search, "Searching…");
		release.countDown();
		awaitInfo(search, "No results found");
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty_list_view).getVisibility());

		failConnections();
		typeSearch(search, "m12");
		awaitInfo(search, "The search request failed.");

		// A JSON reply without "results" and "noOfResults" cannot be read as a search result.
		HttpRequest.setConnectionFactory(redirectTo("https://catalog.example/remote-config.json"));
		typeSearch(search, "m12");
		// The alert is shown asynchronously, so the test polls up to 10 s before reading its
		// message.
		assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		assertEquals("The server response could not be read.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After an unreadable reply the status falls back to "No results found", not the failure
		// text.
		assertEquals("No results found", info(search));
	}

	@Test
	public void minimumTextSizeInTheSearchFieldAndTheRightMenu() {
		ActivityController<ProductSearchActivity> controller = Robolectric.buildActivity(ProductSearchActivity.class,
				ProductSearchActivity.prepareIntent(AppHost.app(), null)).setup();
		ProductSearchActivity search = controller.get();
		// The surrounding spaces show that the text is trimmed: one character remains, too short
		// to search.
		typeSearch(search, " m ");
		// Gives any delayed reaction to the typed text 300 ms to run before the idle state is
		// checked.
		AppHost.idleFor(300);
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_buttons_layout).getVisibility());
		// No search ran, so nothing entered the history.
		assertEquals(0, ((AbsListView) search.findViewById(R.id.search_history_list)).getAdapter().getCount());

		TextView menuField = search.findViewById(R.id.searchMenu);
		menuField.setText("m");
		menuField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
		menuField.setText("cable");
		menuField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search screen is on top and single-top, so the text arrives as a new intent.
		controller.newIntent(shadowOf(AppHost.app()).getNextStartedActivity());
		awaitInfo(search, "16 results for “cable”");
	}

	@Test
	public void resultsGoToRecentlyViewedAndRecentSearchesRunAgain() {
		ProductSearchActivity search = open("cable");
		awaitInfo(search, "16 results for “cable”");
		AbsListView grid = search.findViewById(R.id.search_result_list);
		Product first = (Product) grid.getAdapter().getItem(0);
		// Opening a result starts the details for a result, which the next line picks up.
		grid.performItemClick(grid, 0, 0);
		Intent details = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
		// Returning RESULT_OK from the details is what the recently viewed list is checked against
		// below.
		shadowOf(search).receiveResult(details, Activity.RESULT_OK, null);

		search.findViewById(R.id.clear_search_view).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_buttons_layout).getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.recently_searched_layout).getVisibility());
		((RadioButton) search.findViewById(R.id.recently_viewed)).setChecked(true);
		AbsListView viewed = search.findViewById(R.id.recent_products_list);
		assertEquals(View.VISIBLE, viewed.getVisibility());
		assertEquals(1, viewed.getAdapter().getCount());
		assertEquals(first.getTitle(), ((Product) viewed.getAdapter().getItem(0)).getTitle());

		((RadioButton) search.findViewById(R.id.recently_searched)).setChecked(true);
		AbsListView history = search.findViewById(R.id.search_history_list);
		assertEquals(1, history.getAdapter().getCount());
		// A history row reruns its query and also puts it back into the search field.
		history.performItemClick(history, 0, 0);
		awaitInfo(search, "16 results for “cable”");
		assertEquals("cable", ((TextView) search.findViewById(R.id.search_view)).getText().toString());
	}

	@Test
	public void recentlyViewedKeepsTheTwentyNewest() throws Exception {
		RecentProductsManager manager = new RecentProductsManager();
		// Runs MAX_RECENT_PRODUCTS_COUNT + 1 times (i from 0 up to the limit inclusive), one more
		// than the list keeps.
		for (int i = 0; i <= RecentProductsManager.MAX_RECENT_PRODUCTS_COUNT; i++) {
			manager.addRecentProduct(RecentlyFoundProduct.from(new Product(null, String.valueOf(1012301 + i),
					"Product " + i, "products/" + (1012301 + i), "", "", "PC-1-01-01", false)));
			// Keeps additions at least 2 ms apart, so products added in order are also apart in
			// time.
			Thread.sleep(2);
		}
		assertEquals(20, manager.getRecentProducts().size());
		// With a limit of 20, 21 products 1012301…1012321 go in. The newest, 1012321, comes first,
		// 1012302 is last, and the oldest, 1012301, is dropped.
		assertEquals("1012321", manager.getRecentProducts().get(0).getProductIdRaw());
		assertEquals("1012302", manager.getRecentProducts().get(19).getProductIdRaw());
	}

	@Test
	public void shortWebCodeAsksThenOpensTheProductPageAndLongerOnesAreSearched() {
		ProductSearchActivity search = open(null);
		typeSearch(search, "#4242");
		// The dialog is read right after typing, so a short web code asks synchronously, before
		// any request.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The browser intent may start after a delay, so the test waits up to 2 s for it.
		AppHost.idleUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 2000);
		Intent web = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The data string is the assertion message, so a failure shows the URL that was actually
		// built.
		assertTrue(web.getDataString(), web.getDataString().startsWith("https://www.catalog-vendor.example/webcode?id=4242&"));
		// Opening a web code adds no entry to the search history.
		assertEquals(0, ((AbsListView) search.findViewById(R.id.search_history_list)).getAdapter().getCount());

		typeSearch(search, "#100100");
		// A six-digit code is not asked about but searched as plain text.
		awaitInfo(search, "2 results for “#100100”");
	}

	@Test
	public void scanButtonAsksForTheCameraThenSearchesTheScannedArticleNumber() throws Exception {
		ProductSearchActivity search = open(null);
		search.findViewById(R.id.scan_qr_code).performClick();
		assertEquals(ProductSearchFragment.CAMERA_PERMISSION_REQUEST_CODE, shadowOf(search).getLastRequestedPermission().requestCode);
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
		// Robolectric does not call back after a permission request, so the grant is delivered by
		// hand with the same request code.
		search.onRequestPermissionsResult(ProductSearchFragment.CAMERA_PERMISSION_REQUEST_CODE,
				new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
		Intent scan = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(BarcodeScannerActivity.class.getName(), scan.getComponent().getClassName());

		File picture = BarcodeScannerActivityTest.qrPicture("qr/1012303");
		// Set only while the scanner runs; the finally clears it, so no other test inherits the
		// picture.
		System.setProperty("barcode.frame.file", picture.getPath());
		try {
			BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, scan).setup().get();
			// Waits up to 10 s for the scanner to finish by itself after reading the picture.
			assertTrue(AppHost.idleUntil(scanner::isFinishing, 10000));
			// Hands the scanner's own result code and intent back to the search screen as the
			// answer to the scan intent.
			shadowOf(search).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		} finally {
			System.clearProperty("barcode.frame.file");
		}
		// The scanned text "qr/1012303" is searched as an article-number query.
		awaitInfo(search, "1 result for “article_number:1012303”");
	}

	private static ProductSearchActivity open(String query) {
		return Robolectric.buildActivity(ProductSearchActivity.class,
				ProductSearchActivity.prepareIntent(AppHost.app(), query)).setup().get();
	}

	private static void typeSearch(Activity search, String text) {
		TextView field = search.findViewById(R.id.search_view);
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static String info(Activity search) {
		return ((TextView) search.findViewById(R.id.search_result_info)).getText().toString();
	}

	private static void awaitInfo(Activity search, String expected) {
		// The idle result is ignored. On a timeout the assertEquals reports the text actually
		// shown.
		AppHost.idleUntil(() -> info(search).equals(expected), 10000);
		assertEquals(expected, info(search));
	}

	/** Scrolls the grid to its end again and again (a page a time) until the condition holds, up to 3 s. */
	private static boolean scrollUntil(AbsListView grid, BooleanSupplier condition) {
		return AppHost.idleUntil(() -> {
			// Selecting the last index each poll keeps pushing the grid to its end as pages
			// arrive.
			grid.setSelection(grid.getAdapter().getCount() - 1);
			return condition.getAsBoolean();
		}, 3000);
	}

	private static void failConnections() {
		// Nothing listens on port 9 of the stand-in's address.
		HttpRequest.setConnectionFactory(redirectTo("http://127.0.0.1:9/"));
	}

	/**
	 * The requested URL is ignored and every connection opens the fixed target.
	 */
	private static HttpRequest.ConnectionFactory redirectTo(String target) {
		return new Connections() {
			@Override
			public HttpURLConnection create(URL url) throws IOException {
				return (HttpURLConnection) new URL(target).openConnection();
			}
		};
	}

	/**
	 * Routes the two-argument create to create(url), dropping the proxy, so each subclass writes
	 * only one method.
	 */
	private abstract static class Connections implements HttpRequest.ConnectionFactory {
		@Override
		public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
			return create(url);
		}
	}
}
