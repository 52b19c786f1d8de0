/*
 * Tests the start-up data loading and the home screen it leads to. launchHome() builds
 * HomeActivity with the package's launch intent, as a launcher would, and each test then waits for
 * the loading state through AppHost.awaitDataLoading(), which returns LOADED or ERROR. The tests
 * check the stored sections through their managers, then the home carousel and where tapping it
 * leads. Two tests change the environment first: one swaps the default HTTPS socket factory for
 * one that refuses every connection and restores it in finally, and the other edits stored rows
 * and section dates, resets the loading state and runs the service again.
 */
package de.gardevo.pxc.catalog.data.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.HomeActivity;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.ProductCatalogActivity;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;
import de.gardevo.pxc.catalog.db.category.ProductCategoryManager;
import de.gardevo.pxc.catalog.db.company.CompanyManager;
import de.gardevo.pxc.catalog.db.highlight.HighLightsManager;
import de.gardevo.pxc.catalog.db.highlight.Highlight;
import de.gardevo.pxc.catalog.db.info.InfoManager;
import de.gardevo.pxc.catalog.db.info.domain.Imprint;
import de.gardevo.pxc.catalog.highlights.HighlightAdapter;
import de.gardevo.pxc.catalog.highlights.HighlightDetailActivity;
import de.gardevo.pxc.catalog.ui.scroll.CyclicView;

/** The start-up loading from the stand-in server and the home screen it leads to. */
public class StartUpTest extends AppTestCase {

	private HomeActivity launchHome() {
		Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
		return (HomeActivity) Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
	}

	@Test
	public void startLoadsEverySectionAndHomeShowsTheHighlights() throws Exception {
		HomeActivity home = launchHome();
		// awaitDataLoading() returns the final loading state, so this fails fast if loading ended
		// in ERROR.
		assertEquals(DataLoadingSettings.LOADED, AppHost.awaitDataLoading());
		AppHost.idleFor(3000);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_body).getVisibility());

		// Each section is stored once, in the device language with its English fallback.
		String lang = CatalogApplication.sCurrentLanguage;
		// Counts come from the server's data: 4 highlights, 3 companies and 3 top categories in
		// the current language. An unknown id gives null.
		assertEquals(4, new HighLightsManager().getHighlights(lang).size());
		assertNull(new HighLightsManager().getHighlightById(9999));
		assertEquals(3, new CompanyManager().getCompanies(lang).size());
		assertEquals(3, new ProductCategoryManager().getSortedTopLevelList(lang).size());
		assertNotNull(new InfoManager().getImprint(java.util.Locale.ENGLISH));

		CyclicView gallery = home.findViewById(R.id.gallery);
		assertEquals(4, gallery.getAdapter().getCount());
		TextView title = gallery.getSelectedView().findViewById(R.id.highlight_title);
		// The centred view must show the headline of the highlight at the carousel's current
		// position in the same language list.
		assertEquals(new HighLightsManager().getHighlights(lang).get(gallery.getCurrentPosition()).getHeadline(),
				title.getText().toString());
		// The background fades to a blur of the centred highlight's picture once it has loaded.
		ImageView background = home.findViewById(R.id.background_home);
		assertTrue(AppHost.idleUntil(() -> background.getDrawable() instanceof TransitionDrawable, 20000));

		// Changed highlights reach the carousel when its adapter is told, and the highlight it then
		// selects gets its full time, not the rest of the cycle that was running.
		int shownFor = ((ProgressBar) gallery.getSelectedView().findViewById(R.id.highlight_progress)).getProgress();
		// Raw SQL changes every row behind the managers' backs, so only the adapter notification
		// can bring the change on screen.
		DatabaseHelperFactory.getHelper().getDao(Highlight.class).updateRaw("UPDATE highlights SET headline = 'Changed'");
		((HighlightAdapter) gallery.getAdapter()).notifyDataSetChanged();
		AppHost.idleFor(500);
		assertEquals("Changed", ((TextView) gallery.getSelectedView().findViewById(R.id.highlight_title)).getText().toString());
		int progress = ((ProgressBar) gallery.getSelectedView().findViewById(R.id.highlight_progress)).getProgress();
		assertTrue(shownFor + " then " + progress, progress < shownFor);
	}

	@Test
	public void tappingTheCentredHighlightOpensItsDetailsAndTheCatalog() {
		HomeActivity home = launchHome();
		AppHost.awaitDataLoading();
		AppHost.idleFor(3000);
		CyclicView gallery = home.findViewById(R.id.gallery);
		// Tapping the centre of the gallery hits the centred highlight.
		AppHost.tap(gallery, gallery.getWidth() / 2f, gallery.getHeight() / 2f);

		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(HighlightDetailActivity.class.getName(), detail.getComponent().getClassName());
		HighlightDetailActivity activity = Robolectric.buildActivity(HighlightDetailActivity.class, detail).setup().get();
		AppHost.idleFor(1000);
		View openCatalog = activity.findViewById(R.id.highlight_open_catalog);
		assertEquals(View.VISIBLE, openCatalog.getVisibility());
		openCatalog.performClick();

		Intent catalog = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductCatalogActivity.class.getName(), catalog.getComponent().getClassName());
		// The start-index extra indexes the same language list. If the extra were missing, its -1
		// default would make get() throw and fail the test.
		Highlight shown = new HighLightsManager().getHighlights(CatalogApplication.sCurrentLanguage)
				.get(detail.getIntExtra(HomeActivity.HIGHLIGHT_START_INDEX, -1));
		assertEquals(shown.getPcck(), catalog.getStringExtra("PCCK_KEY"));
	}

	@Test
	public void firstStartWithTheServerDownShowsTheNoConnectionDialog() {
		// Every HTTPS connection opened through the default factory now fails. The original is
		// saved so that finally can put it back for later tests.
		SSLSocketFactory original = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(new RefusingSocketFactory());
		try {
			HomeActivity home = launchHome();
			assertEquals(DataLoadingSettings.ERROR, AppHost.awaitDataLoading());
			AppHost.idleFor(500);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(dialog);
			assertEquals(home.getString(R.string.no_internet_first_start_title), shadowOf(dialog).getTitle().toString());
			// On a failed first start the home body stays hidden behind the no-connection dialog.
			assertTrue(home.findViewById(R.id.home_body).getVisibility() != View.VISIBLE);
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(original);
		}
	}

	@Test
	public void secondStartFetchesOnlyTheSectionsWhoseDateChanged() throws Exception {
		AppHost.awaitDataLoading();
		// Marks the stored rows, then makes the stored highlights date and config date stale.
		Dao<Imprint, Integer> imprints = DatabaseHelperFactory.getHelper().getDao(Imprint.class);
		// If the imprint section were fetched again, its server headline would replace 'kept'.
		// Highlights marked 'stale' must be replaced.
		imprints.updateRaw("UPDATE imprints SET headline = 'kept'");
		Dao<Highlight, Integer> highlights = DatabaseHelperFactory.getHelper().getDao(Highlight.class);
		highlights.updateRaw("UPDATE highlights SET headline = 'stale'");
		ConfigManager config = new ConfigManager(AppHost.app());
		// The epoch date makes the stored highlights and config dates differ from the server's,
		// while the highlights URL is kept.
		config.saveHighLightsSettings(new Pair<>(new Date(0), config.getHighlightsUrl()));
		config.saveConfigSettingsTime(new Date(0));

		// The state goes back to IDLE before the service starts, so the LOADED awaited next comes
		// from this run.
		DataLoadingSettings.getInstance().saveSettings(AppHost.app(), DataLoadingSettings.IDLE);
		DataLoadingService.startService(AppHost.app());
		assertEquals(DataLoadingSettings.LOADED, AppHost.awaitDataLoading());

		assertEquals("kept", new InfoManager().getImprint(java.util.Locale.ENGLISH).getHeadline());
		List<Highlight> reloaded = new HighLightsManager().getHighlights(CatalogApplication.sCurrentLanguage);
		assertEquals(4, reloaded.size());
		for (Highlight highlight : reloaded) {
			assertTrue(!"stale".equals(highlight.getHeadline()));
		}
		HomeActivity home = launchHome();
		AppHost.idleFor(3000);
		assertEquals(4, ((CyclicView) home.findViewById(R.id.gallery)).getAdapter().getCount());
	}

	/** An https connection that finds no server, as when the server is down. */
	private static class RefusingSocketFactory extends SSLSocketFactory {
		@Override
		public Socket createSocket() throws IOException {
			throw new ConnectException("Connection refused");
		}

		@Override
		public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
			throw new ConnectException("Connection refused");
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			throw new ConnectException("Connection refused");
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			throw new ConnectException("Connection refused");
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			throw new ConnectException("Connection refused");
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
			throw new ConnectException("Connection refused");
		}

		/**
		 * No socket is ever made, so both cipher-suite lists are empty arrays.
		 */
		@Override
		public String[] getDefaultCipherSuites() {
			return new String[0];
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return new String[0];
		}
	}
}
