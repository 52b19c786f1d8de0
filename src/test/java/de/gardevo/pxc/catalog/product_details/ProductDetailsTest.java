/*
 * Runs ProductDetailsActivity, TechDataDetailsActivity and ProductPresentationActivity on loaded
 * product data, in phone and tablet layouts. showDetails starts the details screen for a Product
 * and waits until the technical data section is visible, which marks the details as loaded. rows
 * counts a section's entries by leaving out its two fixed children, and the text overloads read a
 * TextView's string either from an activity's window or from any view tree such as a list row.
 * pickQuantity and pickDigits open the quantity bottom sheet and set its wheels; the tests cover
 * media and sections, the tablet image strip and menu, stored wish-list details refreshed from the
 * server, tech data groups, quantity picking, an unknown product, the website link and paging.
 */
package de.gardevo.pxc.catalog.product_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shawnlin.numberpicker.NumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.wish.WishListFullScreenActivity;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.db.wish.WishList;
import de.gardevo.pxc.catalog.db.wish.WishListManager;
import de.gardevo.pxc.catalog.db.wish.WishListProductManager;
import de.gardevo.pxc.catalog.requests.GetProductDetailsRequest;

/** The product details screens on the stand-in server's data. */
public class ProductDetailsTest extends AppTestCase {

	/** PCB header 1020001: packaging unit 50, groups General and Electrical, approvals cULus, VDE, CE. */
	private static Product header() {
		// The fourth argument is the path the website button appends to the content base, as the
		// website test shows; the category is the same PC-1-02 the wish-list tests use.
		return new Product(null, "1020001", "PCB header, THR solder pins", "products/1020001?lang=en",
				"https://api.catalog.example/images/products/1020001.png", "PCB header, 4-pos.", "PC-1-02", false);
	}

	/**
	 * setup runs the activity up to resumed; the details arrive later, so the technical data
	 * section turning visible is polled for up to 20 seconds.
	 */
	private static Activity showDetails(Product product) {
		Activity activity = Robolectric.buildActivity(ProductDetailsActivity.class,
				ProductDetailsActivity.prepareIntent(AppHost.app(), product)).setup().get();
		assertTrue("details loaded", AppHost.idleUntil(
				() -> activity.findViewById(R.id.technical_data_layout).getVisibility() == View.VISIBLE, 20000));
		return activity;
	}

	/**
	 * Example: a section showing four entries has six children, so 4 is returned.
	 */
	private static int rows(Activity activity, int sectionId) {
		// each section keeps its header and divider
		return ((ViewGroup) activity.findViewById(sectionId)).getChildCount() - 2;
	}

	private static String text(Activity activity, int id) {
		// Going through the decor view lets the same lookup serve activities and detached rows.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void phoneShowsTheDetailsWithMediaPagerCaptionsAndSections() {
		Activity activity = showDetails(header());
		assertEquals("PCB header, 4-pos.", text(activity, R.id.product_title));
		assertEquals("Article no. 1020001", text(activity, R.id.product_article_number));
		assertEquals("PCB header, THR solder pins", text(activity, R.id.product_description));
		// picture, additional photo and two drawings; the logo and the 3D model are left out
		ViewPager pager = activity.findViewById(R.id.product_image_viewer);
		assertEquals(4, pager.getAdapter().getCount());
		// ViewPager keeps only pages near the current one as children and captions appear after
		// loading, so the check polls each present child until one shows the additional photo's
		// caption.
		assertTrue("caption of the additional photo", AppHost.idleUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				TextView caption = pager.getChildAt(i).findViewById(R.id.product_image_title);
				if (caption.getVisibility() == View.VISIBLE && caption.getText().toString().equals("Additional photo")) {
					return true;
				}
			}
			return false;
		}, 10000));
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.icons_flow_layout)).getChildCount());
		assertEquals(4, rows(activity, R.id.advantages_layout));
		// The two technical data rows are the General and Electrical groups.
		assertEquals(2, rows(activity, R.id.technical_data_layout));
		assertEquals(7, rows(activity, R.id.commercial_data_layout));
		ViewGroup approvals = activity.findViewById(R.id.approvals_layout);
		assertEquals(3 + 1, rows(activity, R.id.approvals_layout));
		// Child 2 is the first entry after the header and divider, shown with a bullet before the
		// approval name.
		assertEquals("• cULus", text(approvals.getChildAt(2), R.id.approval_name));
		// The quantity starts at one packaging unit, which is 50 for this product.
		assertEquals("50", text(activity, R.id.wish_list_count_spinner));
	}

	@Test
	@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
	public void tabletShowsMainImageThumbnailsAndTheLeftMenuJumpsToASection() {
		Activity activity = showDetails(header());
		ImageView image = activity.findViewById(R.id.product_image);
		assertTrue("main image", AppHost.idleUntil(() -> image.getDrawable() != null, 10000));
		RecyclerView thumbnails = activity.findViewById(R.id.item_media_list);
		assertEquals(4, thumbnails.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.item_media_list_layout).getVisibility());
		// The right arrow moves to the second media item, whose caption is the additional photo's.
		activity.findViewById(R.id.item_media_list_right).performClick();
		TextView caption = activity.findViewById(R.id.product_image_title);
		assertTrue("caption of the additional photo", AppHost.idleUntil(
				() -> caption.getVisibility() == View.VISIBLE && caption.getText().toString().equals("Additional photo"), 10000));

		View techButton = activity.findViewById(R.id.product_technical_features_btn);
		assertEquals(View.VISIBLE, techButton.getVisibility());
		techButton.performClick();
		NestedScrollView scroll = activity.findViewById(R.id.scroll_view);
		// the smooth scroll moves as each drawn frame calls computeScroll; nothing draws here
		assertTrue("scrolled to the technical data", AppHost.idleUntil(() -> {
			scroll.computeScroll();
			// The menu button is selected once its section has been reached, so both the scroll
			// offset and the selection are checked.
			return scroll.getScrollY() > 0 && techButton.isSelected();
		}, 5000));
	}

	@Test
	public void aWishListProductShowsItsStoredDetailsAtOnceThenTheServersWhichAreStored() throws Exception {
		WishListManager lists = new WishListManager();
		lists.createWishList("Cabinet A");
		// loadDataFromNetwork runs the request directly and gives the server's JSON, used here as
		// the stored details.
		JSONObject stored = new GetProductDetailsRequest("1020001").loadDataFromNetwork().source;
		// Replacing topFeatures with one entry makes the stored version tell itself apart from the
		// server's four rows.
		stored.put("topFeatures", new JSONArray().put(new JSONObject().put("value", "Stored feature")));
		WishListProductManager products = new WishListProductManager();
		WishListProduct product = products.addProductToWishList(header(), stored.toString(), 50, 50, lists.getWishLists().get(0));

		// the details request has only just been sent when the screen has started
		Activity activity = Robolectric.buildActivity(ProductDetailsActivity.class,
				ProductDetailsActivity.prepareIntent(AppHost.app(), product)).create().start().get();
		ViewGroup advantages = activity.findViewById(R.id.advantages_layout);
		// Only the stored details are shown so far: one advantage row.
		assertEquals(1, rows(activity, R.id.advantages_layout));
		assertEquals("Stored feature", text(advantages.getChildAt(2), R.id.advantage_text));
		// Once the server response arrives, the four server rows replace the stored one.
		assertTrue("refreshed", AppHost.idleUntil(() -> rows(activity, R.id.advantages_layout) == 4, 10000));
		assertEquals("Number of positions: 4", text(advantages.getChildAt(2), R.id.advantage_text));
		// The refreshed details are also written back to the wish-list row.
		assertTrue(products.getWishListProductById(product.getId()).getDetails().contains("Number of positions: 4"));
	}

	@Test
	public void techDataGroupOpensItsKeyValueList() {
		Activity activity = showDetails(header());
		ViewGroup tech = activity.findViewById(R.id.technical_data_layout);
		// Child 3 is the second group, after header, divider and General.
		assertEquals("Electrical", text(tech.getChildAt(3), R.id.tech_data_label));
		tech.getChildAt(3).performClick();
		// The click only records the started intent; launchNextStartedActivity builds the activity
		// it names.
		Activity list = AppHost.launchNextStartedActivity().get();
		assertTrue(list instanceof TechDataDetailsActivity);
		assertEquals("Electrical", text(list, R.id.header_title_view));
		ListView rows = list.findViewById(R.id.list_view);
		assertEquals(2, rows.getAdapter().getCount());
		// The row is taken from the adapter directly with no view to reuse, so the check does not
		// wait for the list to lay out.
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("Rated voltage", text(first, R.id.commercial_data_key));
		assertEquals("320 V", text(first, R.id.commercial_data_value));
	}

	@Test
	public void quantityPickerStepsByThePackagingUnitAndTheChosenQuantityGoesToTheWishListChoice() {
		Activity activity = showDetails(header());
		BottomSheetDialog sheet = pickQuantity(activity);
		NumberPicker picker = sheet.findViewById(R.id.number_picker);
		// The picker counts packaging units, so it starts at 1.
		assertEquals(1, picker.getValue());
		// Three units of 50 give 150.
		picker.setValue(3);
		// Cancelling the sheet is enough to apply the picked value.
		sheet.cancel();
		assertTrue(AppHost.idleUntil(() -> text(activity, R.id.wish_list_count_spinner).equals("150"), 2000));

		activity.findViewById(R.id.add_to_wishlist).performClick();
		Intent choice = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(WishListFullScreenActivity.class.getName(), choice.getComponent().getClassName());
		// The chosen quantity travels to the wish-list choice as the PRODUCT_COUNT_TAG extra.
		assertEquals(150, choice.getIntExtra(WishListFullScreenActivity.PRODUCT_COUNT_TAG, 0));
	}

	private static BottomSheetDialog pickQuantity(Activity activity) {
		activity.findViewById(R.id.wish_list_count_spinner).performClick();
		// The click opens a BottomSheetDialog, taken as the latest shown dialog.
		return (BottomSheetDialog) ShadowDialog.getLatestDialog();
	}

	/** Opens the three wheels (hundreds, tens, ones), checks what they show, sets them and closes the sheet. */
	private static void pickDigits(Activity activity, String shown, String picked) {
		BottomSheetDialog sheet = pickQuantity(activity);
		int[] wheels = {R.id.number_picker1, R.id.number_picker2, R.id.number_picker3};
		for (int i = 0; i < 3; i++) {
			NumberPicker wheel = sheet.findViewById(wheels[i]);
			// Subtracting '0' turns each character into its digit, so "472" gives 4, 7 and 2; both
			// strings must have exactly three digits.
			assertEquals(shown.charAt(i) - '0', wheel.getValue());
			wheel.setValue(picked.charAt(i) - '0');
		}
		sheet.cancel();
	}

	@Test
	public void quantityForAUnitOfOneIsSetDigitByDigitAndIsAtLeastOne() {
		// A product with a unit of one shows three digit wheels instead of the single unit picker.
		Activity activity = showDetails(new Product(null, "1012301", "", "products/1012301", "", "M12 plug", "PC-1-01-01", false));
		assertEquals("1", text(activity, R.id.wish_list_count_spinner));
		pickDigits(activity, "001", "472");
		assertTrue(AppHost.idleUntil(() -> text(activity, R.id.wish_list_count_spinner).equals("472"), 2000));
		pickDigits(activity, "472", "000");
		// Setting all wheels to 0 is raised to the minimum quantity of 1.
		assertTrue(AppHost.idleUntil(() -> text(activity, R.id.wish_list_count_spinner).equals("1"), 2000));
	}

	@Test
	public void anUnknownProductShowsTheParseAlertAndNoSections() {
		Activity activity = Robolectric.buildActivity(ProductDetailsActivity.class, ProductDetailsActivity.prepareIntent(AppHost.app(),
				new Product(null, "9999999", "", "products/9999999", "", "Unknown", null, false))).setup().get();
		// The failed load is reported asynchronously, so the alert is polled for up to 10 seconds.
		assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		assertEquals(activity.getString(R.string.alert_failed_to_parse_server_response),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.technical_data_layout).getVisibility());
		// With no details loaded the sections stay hidden and adding to a wish list is disabled.
		assertFalse(activity.findViewById(R.id.add_to_wishlist).isEnabled());
	}

	@Test
	public void websiteButtonOpensTheProductPageUnderTheContentBase() {
		// The start-up load ends before the screen opens, so the website URL is built after
		// loading is done.
		AppHost.awaitDataLoading();
		Activity activity = showDetails(header());
		activity.findViewById(R.id.open_website).performClick();
		Intent web = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The content base is joined with the product path, its query string kept.
		assertEquals("https://www.vendor.example/products/1020001?lang=en", web.getDataString());
	}

	@Test
	public void presentationPagesThroughAWishListsProducts() {
		WishListManager lists = new WishListManager();
		lists.createWishList("Cabinet A");
		WishList list = lists.getWishLists().get(0);
		WishListProductManager products = new WishListProductManager();
		ArrayList<WishListProduct> shown = new ArrayList<>();
		// The second product has no category, which the presentation accepts.
		shown.add(products.addProductToWishList(header(), null, 50, 50, list));
		shown.add(products.addProductToWishList(new Product(null, "3010001", "", "products/3010001", "", "Power supply", null, false),
				null, 1, 1, list));
		Activity activity = Robolectric.buildActivity(ProductPresentationActivity.class,
				ProductPresentationActivity.prepareIntent(AppHost.app(), shown)).setup().get();
		assertEquals("1 of 2", text(activity, R.id.page_indicator_view));
		// On the first page there is no previous button; on the last page the next button is
		// hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.prev_page_btn).getVisibility());
		activity.findViewById(R.id.next_page_btn).performClick();
		assertTrue(AppHost.idleUntil(() -> text(activity, R.id.page_indicator_view).equals("2 of 2"), 2000));
		// The header title follows the current page's product title.
		assertEquals("Power supply", text(activity, R.id.header_title_view));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.next_page_btn).getVisibility());
		activity.findViewById(R.id.prev_page_btn).performClick();
		assertTrue(AppHost.idleUntil(() -> text(activity, R.id.page_indicator_view).equals("1 of 2"), 2000));
		activity.findViewById(R.id.close_btn).performClick();
		// Closing finishes the presentation activity.
		assertTrue(activity.isFinishing());
	}
}
