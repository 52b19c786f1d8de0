package de.gardevo.pxc.catalog.activities.extended_contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlaria.gwis.data.masterdata_1.Contact;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.HomeActivity;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.InfoActivity;

/**
 * The extended contacts (en_US here, as Robolectric's default locale): the choices behind the contact button, the
 * contact-person and distributor searches against the stand-in SOAP service, the location fix and recreation.
 */
@Config(shadows = ContactsExtendedActivityTest.DeviceGeocoder.class)
public class ContactsExtendedActivityTest extends AppTestCase {

	/** The device's geocoder, answering with the address a test gives it. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		static Address sAddress;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return sAddress == null ? Collections.emptyList() : Collections.singletonList(sAddress);
		}
	}

	@Before
	public void setUpGooglePlayServices() {
		AppHost.installGooglePlayServices();
		DeviceGeocoder.sAddress = null;
	}

	@Test
	@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
	public void headOfficeInThePopupOpensTheContactPage() {
		HomeActivity home = homeWithAttachedPanel().get();
		home.findViewById(R.id.info_contact_btn).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		popup.findViewById(R.id.head_office).performClick();
		assertContactPageStarted();
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void contactButtonOpensTheContactPageWithoutExtendedContacts() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.info_contact_btn).performClick();
		assertContactPageStarted();
	}

	@Test
	public void contactPersonSearchShowsCardsNotFoundAndNoConnection() {
		ActivityController<HomeActivity> homeController = homeWithAttachedPanel();
		HomeActivity home = homeController.get();
		drainStartedActivities();
		// On an en_US phone the contact button unfolds the contact row instead of opening the contact page.
		home.findViewById(R.id.info_contact_btn).performClick();
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
		View contactRow = home.findViewById(R.id.contact_buttons_layout);
		button(contactRow, "Contact person").performClick();
		// Android pauses the home screen behind the contacts page, which stops its highlight cycle.
		homeController.pause().stop();
		ContactsExtendedActivity activity = AppHost.<ContactsExtendedActivity>launchNextStartedActivity().get();
		assertFalse(activity.isFinishing());

		search(activity, "", "32825", R.id.radius_25);
		// Becker, Keller, Schulz, Wagner; the two service centres only lend their numbers.
		assertEquals("4 contacts found", text(activity, R.id.header_found));
		View becker = card(activity, 0);
		assertEquals("Anna Becker", text(becker, R.id.contact_name));
		assertEquals("Sales agent", text(becker, R.id.contact_position));
		assertEquals("05235-3412-201", text(becker, R.id.contact_phone));
		assertEquals("anna.becker@catalog-vendor.example", text(becker, R.id.contact_email));
		ImageView photo = becker.findViewById(R.id.contact_photo);
		assertTrue(AppHost.idleUntil(() -> photo.getDrawable() != null, 30000));
		// A region manager without a phone gets the IC service centre's.
		View keller = card(activity, 1);
		assertEquals("Petra Keller", text(keller, R.id.contact_name));
		assertEquals("05235-3412-301", text(keller, R.id.contact_phone));
		assertEquals(View.VISIBLE, keller.findViewById(R.id.contact_phone).getVisibility());
		// A holder the list recycles for another contact shows that contact's numbers.
		RecyclerView.ViewHolder holder = list(activity).findViewHolderForAdapterPosition(0);
		((RecyclerView.Adapter) list(activity).getAdapter()).onBindViewHolder(holder, 1);
		assertEquals("05235-3412-301", text(holder.itemView, R.id.contact_phone));

		search(activity, "Nowhere", "99999", R.id.radius_25);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.info_view).getVisibility());
		assertEquals("No contact persons found", text(activity, R.id.contact_info_text));

		// The service can't be reached: every connection goes to a proxy port where nothing listens.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "9");
		try {
			search(activity, "", "32825", R.id.radius_25);
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
		assertEquals("No connection to the server", text(activity, R.id.contact_info_text));
		assertEquals(0, list(activity).getAdapter().getItemCount());
	}

	@Test
	public void distributorSearchPagesOnScrollAndEachListKeepsItsResults() {
		ContactsExtendedActivity activity = launch(ContactsType.Distributor).get();
		search(activity, "", "32825", R.id.radius_25);
		assertEquals(30, list(activity).getAdapter().getItemCount());
		View first = card(activity, 0);
		assertEquals("Automationstechnik Albers KG", text(first, R.id.contact_company));
		assertEquals("Mühlenweg 80", text(first, R.id.contact_address));
		assertEquals("32756 Detmold", text(first, R.id.contact_zip_city));
		assertEquals("05231-40321", text(first, R.id.contact_phone));
		assertEquals("05231-40420", text(first, R.id.contact_fax));
		assertEquals("http://www.albers-14.example", text(first, R.id.contact_link));

		// The person list, shown in between, keeps its own results and leaves the paging of this one working.
		((CompoundButton) activity.findViewById(R.id.contact_person)).setChecked(true);
		search(activity, "", "32825", R.id.radius_25);
		assertEquals(4, list(activity).getAdapter().getItemCount());
		((CompoundButton) activity.findViewById(R.id.contact_distributor)).setChecked(true);
		assertEquals(30, list(activity).getAdapter().getItemCount());

		scrollToEnd(activity, 60);
		scrollToEnd(activity, 65);
		// Every wholesaler within 25 km once: no row is skipped or repeated between the pages.
		assertEquals(65, distinctKeys(list(activity)));
		assertEquals("65 contacts found", text(activity, R.id.header_found));
		((CompoundButton) activity.findViewById(R.id.contact_person)).setChecked(true);
		assertEquals(4, list(activity).getAdapter().getItemCount());
	}

	@Test
	public void firstLocationFixFillsTheEmptyFieldsAndFindMeRestoresTheCity() {
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ContactsExtendedActivity activity = launch(ContactsType.ContactPerson).get();
		Address blomberg = new Address(Locale.GERMANY);
		blomberg.setLocality("Blomberg");
		blomberg.setPostalCode("32825");
		DeviceGeocoder.sAddress = blomberg;

		// What the fused location provider would deliver; Google's services app that sends it is not here.
		Location fix = new Location("fused");
		fix.setLatitude(51.9433);
		fix.setLongitude(9.0906);
		activity.onLocationChanged(fix);
		assertTrue(AppHost.idleUntil(() -> text(activity, R.id.edit_text_city).length() > 0, 30000));
		assertEquals("Blomberg", text(activity, R.id.edit_text_city));
		assertEquals("32825", text(activity, R.id.edit_text_zip));

		// Find me centres the map on the fix (the map never gets ready without that app) and puts the found city back.
		((TextView) activity.findViewById(R.id.edit_text_city)).setText("Detmold");
		button(activity.findViewById(R.id.left_panel), "Find me").performClick();
		assertEquals("Blomberg", text(activity, R.id.edit_text_city));
	}

	@Test
	public void bothListsTheModeAndPagingSurviveRecreation() {
		ActivityController<ContactsExtendedActivity> controller = launch(ContactsType.Distributor);
		search(controller.get(), "", "32825", R.id.radius_25);
		((CompoundButton) controller.get().findViewById(R.id.contact_person)).setChecked(true);
		search(controller.get(), "", "32825", R.id.radius_25);

		// recreate() needs the window attached, which happens on a frame.
		AppHost.idleFor(100);
		ContactsExtendedActivity activity = controller.recreate().get();
		assertTrue(((CompoundButton) activity.findViewById(R.id.contact_person)).isChecked());
		assertEquals(4, list(activity).getAdapter().getItemCount());
		((CompoundButton) activity.findViewById(R.id.contact_distributor)).setChecked(true);
		assertEquals(30, list(activity).getAdapter().getItemCount());
		// The next page continues the search made before the recreation.
		scrollToEnd(activity, 60);
		assertEquals(60, distinctKeys(list(activity)));
	}

	private static void assertContactPageStarted() {
		Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Contact", intent.getStringExtra("info_action_type"));
	}

	/** The home screen after its first frame: its bottom panel finds its rows once attached to the window. */
	private static ActivityController<HomeActivity> homeWithAttachedPanel() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		AppHost.idleFor(100);
		return home;
	}

	private static ActivityController<ContactsExtendedActivity> launch(ContactsType type) {
		// Frames run as on a device (this screen has no endless animation): the lists lay out and report their scrolling.
		ShadowChoreographer.setPaused(false);
		Intent intent = new Intent(AppHost.app(), ContactsExtendedActivity.class)
				.putExtra(ContactsExtendedActivity.ActionContactsType, type);
		return Robolectric.buildActivity(ContactsExtendedActivity.class, intent).setup();
	}

	private static void search(ContactsExtendedActivity activity, String city, String zip, int radiusId) {
		((TextView) activity.findViewById(R.id.edit_text_city)).setText(city);
		((TextView) activity.findViewById(R.id.edit_text_zip)).setText(zip);
		((CompoundButton) activity.findViewById(radiusId)).setChecked(true);
		activity.findViewById(R.id.search_button).performClick();
		View progress = activity.findViewById(R.id.progress_view);
		assertTrue(AppHost.idleUntil(() -> progress.getVisibility() == View.GONE, 30000));
	}

	/** Scrolls to the last card and waits until the next page has made the list this long. */
	private static void scrollToEnd(Activity activity, int expectedCount) {
		RecyclerView list = list(activity);
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		assertTrue("list of " + list.getAdapter().getItemCount(),
				AppHost.idleUntil(() -> list.getAdapter().getItemCount() == expectedCount, 30000));
	}

	/** The laid-out card at the position. */
	private static View card(Activity activity, int position) {
		RecyclerView list = list(activity);
		list.scrollToPosition(position);
		AppHost.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static int distinctKeys(RecyclerView list) {
		ContactsDataSet contacts = ((BaseAdapter<?>) list.getAdapter()).getContactsDataSet();
		Set<String> keys = new HashSet<>();
		for (int i = 0; i < contacts.getContactCount(); i++) {
			Contact contact = contacts.findContactByPosition(i);
			keys.add(contact.contactKey);
		}
		return keys.size();
	}

	private static RecyclerView list(Activity activity) {
		return activity.findViewById(R.id.recycler_view);
	}

	private static View button(View parent, String label) {
		ArrayList<View> found = new ArrayList<>();
		parent.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString().trim();
	}

	private static void drainStartedActivities() {
		while (shadowOf(AppHost.app()).getNextStartedActivity() != null) {
			// not the ones under test
		}
	}
}
