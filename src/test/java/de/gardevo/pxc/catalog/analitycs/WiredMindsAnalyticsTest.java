/*
 * Tests the analytics layer, which logs a Firebase event and loads a counter page into the
 * analytics singleton's WebView. counterPage() reads the private mWebView field by reflection and
 * returns Robolectric's record of the last loadDataWithBaseURL call, so both tests assert on the
 * generated page text. The first test checks that opening the catalog on a tablet produces both.
 * The second checks page-name building and that the counter values, including the language, are
 * taken at call time.
 */
package de.gardevo.pxc.catalog.analitycs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.activities.ProductCatalogActivity;
import de.gardevo.pxc.catalog.analitycs.firebase.FirebaseAnalyticsConstants;

public class WiredMindsAnalyticsTest extends AppTestCase {

	@Test
	@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
	public void openedCategoryIsCountedAndLogged() {
		// Top categories must be loaded before the catalog can select one. Clearing the log makes
		// index 0 the event from this launch.
		AppHost.awaitDataLoading();
		FirebaseAnalytics.getLoggedEvents().clear();
		// On tablets the catalog opens with its first top category selected.
		Robolectric.buildActivity(ProductCatalogActivity.class).setup();

		FirebaseAnalytics.LoggedEvent event = FirebaseAnalytics.getLoggedEvents().get(0);
		assertEquals("category_open", event.name);
		assertEquals("PC-1", event.params.getString(FirebaseAnalyticsConstants.Param.CATEGORY_PCCK));
		ShadowWebView.LoadDataWithBaseURL counter = counterPage();
		assertEquals("http://qs.vendor.example/qs/count.js", counter.baseUrl);
		assertTrue(counter.data, counter.data.contains("domain: \"catalog.example\",\n    language: \"en\",\n    page: \""
				+ AnalyticsConstants.Pagenames.Categories + "\",\n    milestone: \"\",\n    category: \"ProductCatalog2/AndroidTabletApp\",\n    tag: \"\"\n"));
	}

	@Test
	public void pageNamesAndCounterValues() {
		// This test has no tablet qualifier, so the prefix names the smartphone app, while the
		// tablet test expects the tablet category.
		assertEquals("ProductCatalog2|AndroidSmartphoneApp|help", AnalyticsConstants.getFullPageName("help"));
		assertTrue(AnalyticsConstants.Pagenames.AddToWishList.endsWith("|product catalog|categories|results|product details"));

		Locale locale = Locale.getDefault();
		try {
			// The counter's language comes from the default locale when analyse runs, so Germany
			// gives "de". The finally block restores the locale for later tests.
			Locale.setDefault(Locale.GERMANY);
			WiredMindsAnalytics.getInstance().analyse("a page", "a milestone", "a category", "a tag");
		} finally {
			Locale.setDefault(locale);
		}
		assertTrue(counterPage().data.contains("language: \"de\",\n    page: \"a page\",\n    milestone: \"a milestone\",\n"
				+ "    category: \"a category\",\n    tag: \"a tag\"\n"));
	}

	private static ShadowWebView.LoadDataWithBaseURL counterPage() {
		// The field is read by name, so renaming mWebView breaks this helper.
		WebView counter = ReflectionHelpers.getField(WiredMindsAnalytics.getInstance(), "mWebView");
		return shadowOf(counter).getLastLoadDataWithBaseURL();
	}
}
