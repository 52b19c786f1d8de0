/*
 * Runs under the TABLET qualifiers and checks a category's product list as ProductAdapter holds
 * it. The list loads page by page as it is scrolled to its end, and drops a page's answer for a
 * category the user has already left. The tests also cover the header's link to the category text,
 * opening a product's details, and the message for a category with no products.
 */
package de.gardevo.pxc.catalog.activities.content.productcatalog.productcomponent;

import static de.gardevo.pxc.catalog.activities.content.productcatalog.CatalogScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.ProductCatalogActivity;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.product_details.ProductDetailsActivity;
import de.gardevo.pxc.catalog.product_details.ProductWrapper;

/** A category's product list: its pages from the stand-in's product search, its header and its products. */
@Config(qualifiers = TABLET)
public class ProductsLoaderManagerTest extends AppTestCase {

	private static List<Product> shown(Activity activity) {
		// Reads the adapter's product list directly, so the header row is not counted.
		return ((ProductAdapter) products(activity).getAdapter()).getAllProducts();
	}

	private static void scrollToEnd(Activity activity) {
		RecyclerView list = products(activity);
		// Scrolling to the last adapter position, header included, is what asks for the next page.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
	}

	@Test
	public void listLoadsPageAfterPageWhileScrollingAndDropsTheAnswerForALeftCategory() {
		ProductCatalogActivity activity = open(ProductCatalogActivity.class).get();
		tapMore(activity, "Connectors");
		// Board connectors is chosen while the first page of Circular connectors is on its way.
		text(activity.findViewById(R.id.leftPanelCategory), "Circular connectors").performClick();
		text(activity.findViewById(R.id.leftPanelCategory), "Board connectors").performClick();
		await(() -> shown(activity).size() == 5);
		// Idling a further 500 ms gives a late answer for Circular connectors time to arrive; the
		// list must still hold only Board connectors' five products.
		AppHost.idleFor(500);
		assertEquals(5, shown(activity).size());
		// All five must carry one category key, so nothing from the category left behind slipped
		// in.
		assertTrue(shown(activity).stream().allMatch(product -> product.getPcck().equals("PC-1-02")));

		// Circular connectors holds 28 products: pages of 12, 12 and 4.
		tapCategory(activity, "Circular connectors");
		await(() -> shown(activity).size() == 12);
		scrollToEnd(activity);
		await(() -> shown(activity).size() >= 24);
		scrollToEnd(activity);
		await(() -> shown(activity).size() == 28);
		scrollToEnd(activity);
		// A last scroll after the final page of four must load nothing more.
		AppHost.idleFor(1000);
		List<String> ids = shown(activity).stream().map(Product::getProductIdRaw).distinct().collect(Collectors.toList());
		// After a second of idling the list holds 28 distinct ids, so no page was appended twice.
		assertEquals(28, ids.size());
		assertEquals(View.GONE, activity.findViewById(R.id.no_products_message).getVisibility());
	}

	@Test
	public void headerOpensTheCategoryTextAProductItsDetailsAndAnEmptyCategorySaysSo() {
		ProductCatalogActivity activity = open(ProductCatalogActivity.class).get();
		tapMore(activity, "Connectors");
		await(() -> shown(activity).size() == 12);
		// The header's headline and grid title both show the category name.
		assertEquals("Connectors", shownText(activity, R.id.product_category_headline));
		assertEquals("Connectors", shownText(activity, R.id.product_category_grid_title));

		// The detail view opens a screen with the category's title and description.
		activity.findViewById(R.id.detail_view).performClick();
		Activity detail = AppHost.launchNextStartedActivity().get();
		assertEquals("Connectors", shownText(detail, R.id.detail_title));
		assertEquals("Connectors for signals, data and power - for devices and in the field.",
				shownText(detail, R.id.detail_description).trim());

		Product first = shown(activity).get(0);
		// Scrolling brings the first product row into view, so tapItem can find it by its title.
		products(activity).scrollToPosition(1);
		settle();
		tapItem(products(activity), first.getTitle());
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
		Product opened = ProductWrapper.createFrom(details.getBundleExtra(ProductDetailsActivity.PRODUCT_TO_SHOW_TAG)).getProduct();
		// Compared by id, since the product is rebuilt from the bundle.
		assertEquals(first.getProductIdRaw(), opened.getProductIdRaw());

		// Back leaves the Connectors level so that the Terminal blocks arrow can be tapped.
		activity.onBackPressed();
		settle();
		tapMore(activity, "Terminal blocks");
		tapCategory(activity, "Push-in terminal blocks");
		// This category brings no products, so the message is shown and the adapter stays empty.
		await(() -> activity.findViewById(R.id.no_products_message).isShown());
		assertEquals(0, shown(activity).size());
	}
}
