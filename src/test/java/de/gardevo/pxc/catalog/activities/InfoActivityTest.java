/*
 * Drives the info screens under Robolectric and reads each page's HTML back from the content
 * WebView's shadow. The home screen's imprint, privacy and contact buttons each start an
 * InfoActivity. The privacy page's checkbox both stores the consent flag and decides which page
 * name the analytics counter records next. Both tests first wait for data loading before any
 * screen is built.
 */
package de.gardevo.pxc.catalog.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.HomeActivity;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.analitycs.AnalyticsConstants;
import de.gardevo.pxc.catalog.analitycs.WiredMindsAnalytics;
import de.gardevo.pxc.catalog.utils.Utils;

public class InfoActivityTest extends AppTestCase {

	@Test
	public void homeButtonsShowTheStoredImprintPrivacyAndContactPages() {
		AppHost.awaitDataLoading();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Lets the freshly set-up home screen run its posted work before any button is clicked.
		AppHost.idleFor(300);

		home.findViewById(R.id.info_imprint_btn).performClick();
		// launchNextStartedActivity builds the activity from the intent the click queued, so each
		// button's page is checked in an InfoActivity of its own.
		InfoActivity imprint = AppHost.<InfoActivity>launchNextStartedActivity().get();
		assertEquals("Imprint", ((TextView) imprint.findViewById(R.id.title_info)).getText().toString());
		assertTrue(page(imprint).contains("Industriestrasse 1<br/>12345 Exampletown"));

		home.findViewById(R.id.info_privacy_btn).performClick();
		InfoActivity privacy = AppHost.<InfoActivity>launchNextStartedActivity().get();
		assertTrue(page(privacy).contains("<h3>Data privacy</h3>"));
		assertEquals(View.VISIBLE, privacy.findViewById(R.id.bottomPanel).getVisibility());

		// With the device locale en_US the contact button opens the contact choice; its head office entry opens the page.
		home.findViewById(R.id.info_contact_btn).performClick();
		// The contact choice is shown on the home window, so the test idles before searching that
		// window's decor view for the entry text.
		AppHost.idleFor(2000);
		AppHost.clickText(home.getWindow().getDecorView(), "Head office");
		InfoActivity contact = AppHost.<InfoActivity>launchNextStartedActivity().get();
		// The contact page's content can arrive after launch, so the test waits up to ten seconds
		// for the WebView's last loaded data; page() would otherwise read null.
		AppHost.idleUntil(() -> shadowOf((WebView) contact.findViewById(R.id.contentInfo)).getLastLoadData() != null, 10000);
		String page = page(contact);
		// The page text is passed as the assertion message, so a failure shows what was actually
		// loaded.
		assertTrue(page, page.startsWith("<b>Example Components Inc.</b><br/><br/>100 Sample Drive<br/>"));
		assertTrue(page, page.endsWith("Visit our US website - <a href=\"https://www.vendor.example/en-us/\">https://www.vendor.example/en-us/</a>"));
	}

	@Test
	public void privacyConsentIsStoredAndSwitchesPageCountingAtOnce() {
		AppHost.awaitDataLoading();
		Activity privacy = open(InfoActivity.Type.Privacy);
		CheckBox consent = privacy.findViewById(R.id.privacy_info_button);
		assertTrue(consent.isChecked());
		// A freshly opened privacy page starts with consent checked and counts itself as the
		// privacy policy page.
		assertEquals(AnalyticsConstants.Pagenames.PrivacyPolicy, countedPage());

		consent.performClick();
		// Unchecking writes the flag at once. The next Imprint page is then not counted, so the
		// last counted page stays the privacy policy.
		assertFalse(Utils.getConditionsAgree(privacy));
		open(InfoActivity.Type.Imprint);
		assertEquals(AnalyticsConstants.Pagenames.PrivacyPolicy, countedPage());

		consent.performClick();
		assertTrue(Utils.getConditionsAgree(privacy));
		// With consent back on, opening Imprint is counted immediately, without reopening the
		// privacy page.
		open(InfoActivity.Type.Imprint);
		assertEquals(AnalyticsConstants.Pagenames.Imprint, countedPage());
	}

	private static Activity open(String type) {
		// Builds InfoActivity straight from an intent carrying the page type, without going
		// through the home screen.
		Intent intent = new Intent(AppHost.app(), InfoActivity.class).putExtra(InfoActivity.ActionType, type);
		return Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
	}

	private static String page(Activity info) {
		// Returns the HTML last passed to the content WebView's loadData; the shadow's record is
		// null until the activity has loaded a page.
		return shadowOf((WebView) info.findViewById(R.id.contentInfo)).getLastLoadData().data;
	}

	/** The page name in the counter page WiredMindsAnalytics loaded last. */
	private static String countedPage() {
		// The analytics singleton keeps its WebView in a private field, read here by reflection.
		// Its counter page is loaded with a base URL, so the shadow's loadDataWithBaseURL record
		// is used.
		WebView counter = ReflectionHelpers.getField(WiredMindsAnalytics.getInstance(), "mWebView");
		String html = shadowOf(counter).getLastLoadDataWithBaseURL().data;
		// (?s) lets .* span line breaks, so the whole HTML is replaced by the quoted value after
		// 'page: ', e.g. '...page: "Imprint"...' gives Imprint. Without a match the HTML comes
		// back unchanged.
		return html.replaceAll("(?s).*page: \"([^\"]*)\".*", "$1");
	}
}
