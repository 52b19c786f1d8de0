/*
 * Opens the screen through CatalogScreen after data loading, taps a category in the left panel and
 * waits for its list. The intent the product tap queues is then unpacked through ProductWrapper,
 * and the product it carries is compared with the tapped row.
 */
package de.gardevo.pxc.catalog.activities;

import static de.gardevo.pxc.catalog.activities.content.productcatalog.CatalogScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.product_details.ProductDetailsActivity;
import de.gardevo.pxc.catalog.product_details.ProductWrapper;

/** The new-products screen on a phone: the categories, then the new products of the chosen one. */
public class NewProductsActivityTest extends AppTestCase {

	@Test
	public void phoneListsTheCategoriesAndShowsTheNewProductsOfTheChosenOne() {
		NewProductsActivity activity = open(NewProductsActivity.class).get();
		assertEquals(TOP, categories(activity));

		tapCategory(activity, "Connectors");
		assertEquals(View.GONE, activity.findViewById(R.id.leftPanelCategory).getVisibility());
		assertEquals("Connectors", shownText(activity, R.id.header_title));
		await(() -> productCount(activity) == 4);
		// Child 0 of the list is the header, so child 1 is the first product row.
		View item = products(activity).getChildAt(1);
		assertTrue(item.findViewById(R.id.new_product_label).isShown());

		item.performClick();
		// The click only queues an intent on the activity's shadow; it is read rather than
		// launched, and the product rebuilt from its bundle extra must have the tapped row's
		// title.
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(((TextView) item.findViewById(R.id.title)).getText().toString(),
				ProductWrapper.createFrom(details.getBundleExtra(ProductDetailsActivity.PRODUCT_TO_SHOW_TAG)).getProduct().getTitle());
	}
}
