/*
 * Opens a category on a tablet and checks the new-products strip above its list. The strip's
 * CyclicView pager gets the category's highlighted products, and its container is as tall as a
 * product image. The indicator draws one dot per product, and the current dot moves as the arrows
 * are tapped. 'Show all' finishes the catalog and starts NewProductsActivity with the same
 * products. dots() records what the indicator draws, and glide() drives the strip's scrolling
 * where the looper's normal idling could not.
 */
package de.gardevo.pxc.catalog.activities.content.productcatalog.productcomponent;

import static de.gardevo.pxc.catalog.activities.content.productcatalog.CatalogScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.NewProductsActivity;
import de.gardevo.pxc.catalog.activities.ProductCatalogActivity;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.ui.scroll.CyclicView;

/** The new-products strip above a category's product list, and its way to the new-products screen. */
public class ProductCatalogNewProductsManagerTest extends AppTestCase {

	/**
	 * The product ids expected both in the strip and on the new-products screen.
	 */
	private static final Set<String> HIGHLIGHTS = new HashSet<>(Arrays.asList("1012303", "1012311", "1012320", "1020003"));

	private static Set<String> ids(List<Product> products) {
		// Compared as sets, so order and duplicates in the adapters do not matter.
		return products.stream().map(Product::getProductIdRaw).collect(Collectors.toSet());
	}

	/** The colours of the dots the indicator draws, the current one in its own colour. */
	private static List<Integer> dots(View indicator) {
		List<Integer> colors = new ArrayList<>();
		// Draws the indicator onto a bitmap-backed canvas whose drawCircle only records each paint
		// colour, so the list keeps the order in which the dots are drawn.
		indicator.draw(new Canvas(Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				colors.add(paint.getColor());
			}
		});
		return colors;
	}

	/**
	 * Runs the main thread for a while a millisecond at a time. The strip's scroller posts itself again
	 * at once until its time is up, so the looper's own idling would never let the clock move on.
	 */
	private static void glide() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int millis = 0; millis < 800; millis++) {
			// Runs at most ten queued tasks per simulated millisecond and stops early when the
			// looper is idle. The cap keeps a task that reposts itself from spinning within one
			// millisecond.
			for (int i = 0; i < 10 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			// Advancing the system clock by one millisecond lets the scroller's elapsed time grow;
			// 800 steps give it 800 ms to finish.
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		}
	}

	@Test
	@Config(qualifiers = TABLET)
	public void stripShowsTheNewProductsOfTheCategoryAndShowAllOpensThem() {
		ProductCatalogActivity activity = open(ProductCatalogActivity.class).get();
		tapMore(activity, "Connectors");
		CyclicView pager = activity.findViewById(R.id.newproducts_pager);
		await(() -> pager.getAdapter().getCount() == 4);
		assertEquals(HIGHLIGHTS, ids(((NewProductsAdapter) pager.getAdapter()).getAllProducts()));
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.product_image_height),
				activity.findViewById(R.id.new_products_container).getHeight());

		View indicator = activity.findViewById(R.id.new_products_indicator);
		List<Integer> first = dots(indicator);
		// Four dots, one per product in the strip.
		assertEquals(4, first.size());
		activity.findViewById(R.id.new_product_right_arrow).performClick();
		glide();
		assertEquals(1, pager.getCurrentPosition());
		List<Integer> second = dots(indicator);
		// After one step right, dot 1 has the colour dot 0 had before, so the current-dot colour
		// moved with the pager.
		assertEquals(first.get(0), second.get(1));
		// Two steps left from position 1 wrap around: 1 to 0, then 0 to 3, the last of four
		// positions.
		for (int i = 0; i < 2; i++) {
			activity.findViewById(R.id.new_product_left_arrow).performClick();
			glide();
		}
		assertEquals(3, pager.getCurrentPosition());

		activity.findViewById(R.id.show_all_new_products).performClick();
		// 'Show all' finishes the catalog before the new-products screen starts.
		assertTrue(activity.isFinishing());
		NewProductsActivity newProducts = AppHost.<NewProductsActivity>launchNextStartedActivity().get();
		settle();
		// The list holds a header plus the four products, hence an item count of 5.
		await(() -> products(newProducts).getAdapter().getItemCount() == 5);
		assertEquals(HIGHLIGHTS, ids(((ProductAdapter) products(newProducts).getAdapter()).getAllProducts()));
	}
}
