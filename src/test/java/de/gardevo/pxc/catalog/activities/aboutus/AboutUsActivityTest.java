/*
 * Opens AboutUsActivity under Robolectric and checks its CyclicView carousel of companies. After
 * data loading it checks the labels and the 'n of m' status, and the external intents of a page's
 * video and site buttons. Before any data it checks the empty status and that a tap does nothing.
 * Finally a page view reused by the adapter must show only the buttons of its new company.
 */
package de.gardevo.pxc.catalog.activities.aboutus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.ui.scroll.CyclicView;

public class AboutUsActivityTest extends AppTestCase {

	@Test
	public void carouselShowsTheStoredCompaniesWithTheirSiteAndVideo() {
		AppHost.awaitDataLoading();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// Lets the carousel lay out its pages before the selected page is read.
		AppHost.idleFor(300);
		View page = ((CyclicView) about.findViewById(R.id.about_us_pager)).getSelectedView();
		assertEquals("Headquarters", ((TextView) page.findViewById(R.id.company_label)).getText().toString());
		// The status counts from one: the first of three companies.
		assertEquals("1 of 3", ((TextView) about.findViewById(R.id.status)).getText().toString());
		// A jump without animation shows the company it lands on.
		CyclicView pager = about.findViewById(R.id.about_us_pager);
		pager.setCurrentItem(1);
		AppHost.idleFor(300);
		assertEquals("Production", ((TextView) pager.getSelectedView().findViewById(R.id.company_label)).getText().toString());
		// Returns the carousel to the first company before the buttons of the page taken above are
		// tapped.
		pager.setCurrentItem(0);
		AppHost.idleFor(300);

		// The buttons start their activities through the application, so the intents are read from
		// the application's shadow.
		page.findViewById(R.id.about_us_video_btn).performClick();
		Intent video = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("https://www.vendor.example/media/video/company-portrait.mp4", video.getDataString());
		assertEquals("video/*", video.getType());

		page.findViewById(R.id.about_us_site_btn).performClick();
		Intent site = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("https://www.vendor.example/en/company/headquarters", site.getDataString());
	}

	@Test
	public void beforeAnyCompanyIsStoredThePageOpensWithAnEmptyStatus() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// Without awaiting data loading no company is stored, so the status text is empty.
		assertEquals("", ((TextView) about.findViewById(R.id.status)).getText().toString());
		// A tap on the empty carousel does nothing.
		CyclicView pager = about.findViewById(R.id.about_us_pager);
		// Delivers a touch at (10, 10) on the empty pager; the activity must stay open.
		AppHost.tap(pager, 10, 10);
		assertFalse(about.isFinishing());
	}

	@Test
	public void recycledPageShowsOnlyItsOwnCompanysButtons() {
		AppHost.awaitDataLoading();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		CyclicView pager = about.findViewById(R.id.about_us_pager);
		AboutUsAdapter adapter = (AboutUsAdapter) pager.getAdapter();
		// The carousel binds a page it scrolled away from to the next company, as CyclicView does.
		View page = adapter.getView(0, null, pager);
		// The first company has a video, so its button is visible.
		assertEquals(View.VISIBLE, page.findViewById(R.id.about_us_video_btn).getVisibility());
		// Passing the page as convertView must give back the same view, now bound to the second
		// company.
		assertEquals(page, adapter.getView(1, page, pager));
		assertEquals("Production", ((TextView) page.findViewById(R.id.company_label)).getText().toString());
		// Production has no video, so the video button made visible by the previous binding must
		// be hidden again, while the site button stays.
		assertEquals(View.GONE, page.findViewById(R.id.about_us_video_btn).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.about_us_site_btn).getVisibility());
	}
}
