/*
 * Drives ProductCatalogActivity through CatalogScreen's helpers, both in the default phone
 * configuration and under the TABLET qualifiers. On a phone the top categories are a two-column
 * card grid, replaced by a category overview after a tap. On a tablet the left panel stays and the
 * first category is selected. Two tests recreate the activity through its controller, unpausing
 * the Choreographer only around recreate, and check what survives: the card grid, the loaded
 * product pages and the way back.
 */
package de.gardevo.pxc.catalog.activities;

import static de.gardevo.pxc.catalog.activities.content.productcatalog.CatalogScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;

import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.R;

/** The catalog's top categories and a category's overview, on a phone and on a tablet. */
public class ProductCatalogActivityTest extends AppTestCase {

	@Test
	public void phoneShowsTheTopCategoriesAsCardsAndTheOverviewOfTheChosenOne() {
		ProductCatalogActivity activity = open(ProductCatalogActivity.class).get();
		assertEquals(TOP, categories(activity));
		RecyclerView cards = activity.findViewById(R.id.categoriesList);
		// A span count of 2 lays the cards out in two columns.
		assertEquals(2, ((GridLayoutManager) cards.getLayoutManager()).getSpanCount());

		tapItem(cards, "Connectors");
		// On a phone the left panel is hidden once a category is chosen, and its name moves into
		// both the header and the overview headline.
		assertEquals(View.GONE, activity.findViewById(R.id.leftPanelCategory).getVisibility());
		assertEquals("Connectors", shownText(activity, R.id.header_title));
		assertEquals("Connectors", shownText(activity, R.id.productHeadline));
		assertTrue(shownText(activity, R.id.productSummary).startsWith("Connectors for signals, data and power"));
		// The overview lists three benefit items for this category.
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.benefitItems)).getChildCount());

		activity.findViewById(R.id.product_catalog_web_btn).performClick();
		assertEquals("https://www.vendor.example/en/products/connectors", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.product_catalog_video_btn).performClick();
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://www.vendor.example/media/video/connectors.mp4", video.getDataString());
		assertEquals("video/*", video.getType());
	}

	@Test
	public void phoneKeepsTheTopCategoriesAsCardsWhenRecreated() {
		ActivityController<ProductCatalogActivity> controller = open(ProductCatalogActivity.class);
		// Frames are unpaused only for the recreation and paused again afterwards, so settle and
		// the other helpers keep stepping frames themselves.
		ShadowChoreographer.setPaused(false);
		controller.recreate();
		ShadowChoreographer.setPaused(true);
		RecyclerView cards = controller.get().findViewById(R.id.categoriesList);
		assertEquals(TOP, categories(controller.get()));
		assertTrue(cards.getLayoutManager() instanceof GridLayoutManager);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletSelectsTheFirstCategoryAndStepsThroughThemWithTheArrows() {
		ProductCatalogActivity activity = open(ProductCatalogActivity.class).get();
		assertEquals(TOP, categories(activity));
		// The tablet layout starts with the first top category selected and its overview shown.
		assertTrue(text(activity.findViewById(R.id.leftPanelCategory), "Connectors").isSelected());
		assertEquals("Connectors", shownText(activity, R.id.productHeadline));

		activity.findViewById(R.id.productNaviRight).performClick();
		settle();
		// The right arrow moves one category on; Terminal blocks has no video, so its video button
		// is gone.
		assertEquals("Terminal blocks", shownText(activity, R.id.productHeadline));
		assertEquals(View.GONE, activity.findViewById(R.id.product_catalog_video_btn).getVisibility());

		activity.findViewById(R.id.productNaviLeft).performClick();
		activity.findViewById(R.id.productNaviLeft).performClick();
		settle();
		// Two steps left from Terminal blocks go to Connectors, then wrap around to the last
		// category, Power supplies.
		assertEquals("Power supplies", shownText(activity, R.id.productHeadline));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void recreatedCatalogKeepsItsLoadedProductsAndItsWayBack() {
		ActivityController<ProductCatalogActivity> controller = open(ProductCatalogActivity.class);
		tapMore(controller.get(), "Connectors");
		tapCategory(controller.get(), "Circular connectors");
		await(() -> productCount(controller.get()) >= 12);
		// Scrolling to position 12 after a first page of 12 asks for the second page, so at least
		// 24 products are loaded.
		products(controller.get()).scrollToPosition(12);
		await(() -> productCount(controller.get()) >= 24);

		// Recreation waits for the new window's first frame, which paused frames would hold back.
		ShadowChoreographer.setPaused(false);
		controller.recreate();
		ShadowChoreographer.setPaused(true);
		ProductCatalogActivity activity = controller.get();
		// The list comes back with its pages instead of starting again at page 1.
		assertTrue(productCount(activity) >= 24);
		settle();
		// The left panel comes back at the Connectors level with its two subcategories.
		assertEquals(Arrays.asList("Circular connectors", "Board connectors"), categories(activity));

		// The first back returns to the top categories with Connectors still shown; the second
		// finishes the activity.
		activity.onBackPressed();
		settle();
		assertEquals(TOP, categories(activity));
		assertEquals("Connectors", shownText(activity, R.id.productHeadline));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
