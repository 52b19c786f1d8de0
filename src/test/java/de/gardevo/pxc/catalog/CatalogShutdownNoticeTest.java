/*
 * Checks the home screen's reaction to the remote shutdown flag. When the remote-config address
 * property points at the shutdown document, home starts CatalogNoSupportActivity. That popup's
 * button sends a view intent to the web catalog and finishes the popup, and home then shows the
 * red banner. Without the property, no activity starts and the banner stays white with the normal
 * title.
 */
package de.gardevo.pxc.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.gardevo.pxc.catalog.activities.CatalogNoSupportActivity;

public class CatalogShutdownNoticeTest extends AppTestCase {

	@After
	public void fetchTheServedFlagAgain() {
		// The remote values stay for the life of the process.
		System.clearProperty(FirebaseRemoteConfig.URL_PROPERTY);
		// Fetches again with the property cleared, so the next test in this process does not start
		// with the shutdown values still active. It waits up to 10000 ms for the fetch to
		// complete.
		Task<Boolean> fetch = FirebaseRemoteConfig.getInstance().fetchAndActivate();
		AppHost.idleUntil(fetch::isComplete, 10000);
	}

	@Test
	public void shutDownShowsTheRedBannerAndThePopupWhoseLinkOpensTheWebCatalog() {
		// Set before anything in the test loads, so the loading can pick up this address.
		System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, "https://catalog.example/remote-config-shutdown.json");
		AppHost.awaitDataLoading();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// peekNextStartedActivity leaves the recorded start in the queue, so
		// launchNextStartedActivity can still take it below.
		assertTrue(AppHost.idleUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 10000));
		// Pausing here and resuming home at the end mimics the popup covering it, so the banner is
		// checked after home comes back.
		home.pause();
		Activity popup = AppHost.launchNextStartedActivity().get();
		assertEquals(CatalogNoSupportActivity.class, popup.getClass());

		popup.findViewById(R.id.openWebCatalogBtn).performClick();
		Intent web = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.catalog-vendor.example/de-at/language-country-selector", web.getDataString());
		assertTrue(popup.isFinishing());
		home.resume();
		assertBanner(home.get(), home.get().getColor(R.color.catalog_warn_red), R.string.web_catalog_notifier_deactivated_more_info_label);
	}

	@Test
	public void runningCatalogShowsNoShutDownNotice() {
		AppHost.awaitDataLoading();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Gives a popup 1500 ms to be started, so the null check below means none was started.
		AppHost.idleFor(1500);
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
		assertBanner(home, Color.WHITE, R.string.web_catalog_notifier_title);
	}

	/**
	 * The background must be a plain ColorDrawable, or the cast fails the test. The text is
	 * compared with the resource string in the activity's locale.
	 */
	private static void assertBanner(HomeActivity home, int color, int text) {
		View banner = home.findViewById(R.id.warnPanelContainer);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(color, ((ColorDrawable) banner.getBackground()).getColor());
		assertEquals(home.getString(text), ((TextView) home.findViewById(R.id.warnPanelText)).getText().toString());
	}
}
