/*
 * Tests that the home screen's Website button and WebOpeningSiteTask start an ACTION_VIEW intent.
 * The intent opens the contact's site, or the vendor's root site when the stored contact has none.
 */
package de.gardevo.pxc.catalog.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.HomeActivity;
import de.gardevo.pxc.catalog.db.contact.Contact;
import de.gardevo.pxc.catalog.db.contact.ContactManager;

public class WebOpeningSiteTaskTest extends AppTestCase {

	@Test
	public void websiteButtonOpensTheContactsSite() {
		AppHost.awaitDataLoading();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppHost.clickText(home.getWindow().getDecorView(), "Website");
		assertEquals("https://www.vendor.example/en-us/", awaitStartedView().getDataString());
	}

	@Test
	public void contactWithoutSiteOpensTheDefaultSite() {
		AppHost.awaitDataLoading();
		ContactManager contacts = new ContactManager();
		// The default locale's contact is saved again with its site URL cleared, so the task has
		// no site to open.
		Contact contact = contacts.getContact(Locale.getDefault());
		contact.setVisitSiteUrl(null);
		contacts.addContact(contact);
		new WebOpeningSiteTask(AppHost.app(), null).execute();
		assertEquals("https://www.vendor.example/", awaitStartedView().getDataString());
	}

	private static Intent awaitStartedView() {
		// The intent can arrive only after the looper runs, so peek until it appears before taking
		// it off the queue.
		assertTrue(AppHost.idleUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 10000));
		Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Starting an activity from the application context rather than an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return intent;
	}
}
