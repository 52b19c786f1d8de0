/*
 * Walks ProductCatalogActivity down the category tree and presses back after each level, checking
 * the left panel's headlines and the header after every step. back() settles each time, so
 * fragment changes are done before anything is read. The phone test goes through the card grid and
 * the 'View products' button. The tablet test uses the 'more' arrows and also checks that choosing
 * a leaf category sets a filter that can be removed.
 */
package de.gardevo.pxc.catalog.activities.content.productcatalog;

import static de.gardevo.pxc.catalog.activities.content.productcatalog.CatalogScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.ProductCatalogActivity;

/** Down the category tree and back up level by level: BackStrategyPhone on phones, BackStrategyDefault on tablets. */
public class BackStrategyTest extends AppTestCase {

	private static void back(ProductCatalogActivity activity) {
		activity.onBackPressed();
		settle();
	}

	private static String firstProduct(ProductCatalogActivity activity) {
		// Skips child 0, the list's header, and reads the title of the first product row.
		return ((TextView) products(activity).getChildAt(1).findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void phoneGoesDownTheTreeAndBackUpLevelByLevel() {
		ProductCatalogActivity activity = open(ProductCatalogActivity.class).get();
		tapItem(activity.findViewById(R.id.categoriesList), "Connectors");
		// On a phone a chosen card opens its overview, and 'View products' there leads to the
		// subcategories.
		text(activity.findViewById(R.id.main_layout), "View products").performClick();
		settle();
		assertEquals(Arrays.asList("Circular connectors", "Board connectors"), categories(activity));
		// Circular connectors has a single child, M12 connectors.
		tapCategory(activity, "Circular connectors");
		assertEquals(Collections.singletonList("M12 connectors"), categories(activity));
		tapCategory(activity, "M12 connectors");
		// A leaf category has no children, so the panel lists nothing and its twelve products fill
		// the list.
		assertEquals(Collections.emptyList(), categories(activity));
		assertEquals("M12 connectors", shownText(activity, R.id.header_title));
		await(() -> productCount(activity) == 12);

		back(activity);
		assertEquals(Collections.singletonList("M12 connectors"), categories(activity));
		assertEquals("Circular connectors", shownText(activity, R.id.header_title));
		back(activity);
		assertEquals(Arrays.asList("Circular connectors", "Board connectors"), categories(activity));
		assertEquals("Connectors", shownText(activity, R.id.header_title));
		back(activity);
		assertEquals(Collections.emptyList(), categories(activity));
		// Back from the Connectors subcategories returns to the overview, where the panel is
		// hidden and the headline is shown.
		assertTrue(activity.findViewById(R.id.productHeadline).isShown());
		back(activity);
		assertEquals(TOP, categories(activity));
		assertEquals(activity.getString(R.string.product_catalog_label), shownText(activity, R.id.header_title));
		// At the top level one more back finishes the activity.
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletGoesDownTheTreeFiltersAndGoesBackUpLevelByLevel() {
		ProductCatalogActivity activity = open(ProductCatalogActivity.class).get();
		tapMore(activity, "Connectors");
		assertEquals(Arrays.asList("Circular connectors", "Board connectors"), categories(activity));
		tapMore(activity, "Circular connectors");
		assertEquals(Collections.singletonList("M12 connectors"), categories(activity));

		tapCategory(activity, "M12 connectors");
		await(() -> productCount(activity) >= 12);
		// Choosing the leaf filters the list, so its first product is an M12 item.
		assertEquals("M12 sensor cable, 3-pos., socket straight, PVC, 10 m", firstProduct(activity));
		assertTrue(activity.findViewById(R.id.filter_view).isShown());
		assertEquals("Filter: M12 connectors", shownText(activity, R.id.filter_description));
		// Removing the filter reloads the list, hides the filter bar and puts a different product
		// first.
		text(activity.findViewById(R.id.filter_view), "✕  Remove filter").performClick();
		await(() -> productCount(activity) >= 12);
		assertFalse(activity.findViewById(R.id.filter_view).isShown());
		assertEquals("M8 sensor cable, 3-pos., socket straight, PUR, 2 m", firstProduct(activity));

		// On a tablet back leaves the leaf level and keeps the parent category selected in the
		// panel.
		back(activity);
		assertEquals(Arrays.asList("Circular connectors", "Board connectors"), categories(activity));
		assertTrue(text(activity.findViewById(R.id.leftPanelCategory), "Circular connectors").isSelected());
		back(activity);
		assertEquals(TOP, categories(activity));
		assertTrue(text(activity.findViewById(R.id.leftPanelCategory), "Connectors").isSelected());
		assertEquals("Connectors", shownText(activity, R.id.productHeadline));
		back(activity);
		assertTrue(activity.isFinishing());
	}
}
