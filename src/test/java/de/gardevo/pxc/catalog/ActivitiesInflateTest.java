/*
 * Starts each activity the manifest declares with Robolectric's setup, which takes it through
 * create, start, resume and visible. It then checks that something ends up in the activity's
 * content frame. Problems are collected in a list instead of failing at once, so one run reports
 * every broken screen.
 */
package de.gardevo.pxc.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.db.wish.WishListManager;
import de.gardevo.pxc.catalog.db.wish.WishListProductManager;
import de.gardevo.pxc.catalog.product_details.ProductPresentationActivity;
import de.gardevo.pxc.catalog.product_details.TechDataDetailsActivity;
import de.gardevo.pxc.catalog.product_details.model.TechDataGroup;

/** Every activity of the manifest is created and its layout inflates. */
public class ActivitiesInflateTest extends AppTestCase {

	@Test
	@SuppressWarnings("unchecked")
	public void everyManifestActivityInflatesItsLayout() throws Exception {
		ActivityInfo[] activities = AppHost.app().getPackageManager()
				.getPackageInfo(AppHost.app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// The carousels of About us and the highlights need the data that the start-up loading stores.
		AppHost.awaitDataLoading();
		List<String> failures = new ArrayList<>();
		for (ActivityInfo info : activities) {
			try {
				// Class.forName also initializes the class. A failing static initializer therefore
				// throws a Throwable that the catch below takes, and it is recorded for this
				// activity only.
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
				// The tech data and presentation screens show what they are given; the others start without extras.
				Intent intent = new Intent(AppHost.app(), type);
				if (type == TechDataDetailsActivity.class) {
					intent = TechDataDetailsActivity.prepareIntent(AppHost.app(), new TechDataGroup("General", new ArrayList<>()));
				} else if (type == ProductPresentationActivity.class) {
					// The product is added to a wish list, so a list is created first and the
					// first list returned is passed on.
					WishListManager lists = new WishListManager();
					lists.createWishList("Cabinet A");
					ArrayList<WishListProduct> products = new ArrayList<>();
					products.add(new WishListProductManager().addProductToWishList(new Product(null, "1012301", "M12 plug",
							"products/1012301", "", "M12 plug", "PC-1-01-01", false), null, 1, 1, lists.getWishLists().get(0)));
					intent = ProductPresentationActivity.prepareIntent(AppHost.app(), products);
				}
				Activity activity = Robolectric.buildActivity(type, intent).setup().get();
				ViewGroup content = activity.findViewById(android.R.id.content);
				assertNotNull(info.name, content);
				// The content frame stays empty when the activity sets no layout, and that counts
				// as a failure.
				if (content.getChildCount() == 0) {
					failures.add(info.name + ": no content");
				}
			} catch (Throwable e) {
				StringWriter w = new StringWriter();
				e.printStackTrace(new PrintWriter(w));
				// A trace is cut to its first 3000 characters: a 5000-character trace keeps 3000,
				// and a 1200-character trace stays whole.
				failures.add(info.name + ": " + w.toString().substring(0, Math.min(3000, w.toString().length())));
			}
		}
		// The message joins the failures with a blank line between each, and it is shown only when
		// the list is not empty.
		assertEquals(String.join("\n\n", failures), 0, failures.size());
	}
}
