/*
 * Drives the news sync end to end through its broadcasts and the screens that show the result.
 * awaitNewsSync waits for the start-up data load and then for one more "updated" or "no_updated"
 * broadcast than it counted on entry, and returns all news actions sent so far in order, so each
 * test compares that list to see which syncs ran and how they ended. broadcasts reads a copied
 * list because the news service sends from its own thread, and badge captures the text the unread
 * indicator draws through a Canvas whose drawText only records its argument. The tests cover the
 * start-up fetch, the home teaser and badge, the news list with tap-to-read, and a locale change.
 */
package de.gardevo.pxc.catalog.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.DateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.HomeActivity;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.db.news.News;

/** The news jobs on the stand-in server's feed (en_US: the "usen" feed of three items). */
public class NewsJobsTest extends AppTestCase {

	/**
	 * The three news broadcast actions; all share the prefix that awaitNewsSync filters on, so any
	 * other broadcast is left out of the returned list.
	 */
	private static final String START = "de.gardevo.pxc.catalog.news.start_update";
	private static final String UPDATED = "de.gardevo.pxc.catalog.news.updated";
	private static final String NO_UPDATED = "de.gardevo.pxc.catalog.news.no_updated";

	@Test
	public void appStartFetchesTheLocaleFeedStoresItAndAnnouncesIt() {
		// The app start alone begins a sync, so the first wait sees exactly one start followed by
		// one update.
		assertEquals(Arrays.asList(START, UPDATED), awaitNewsSync());
		NewsManager manager = new NewsManager();
		// All three feed items are stored and none has been read yet.
		assertEquals(3, manager.getNumberNewNews());
		// The last news is the newest item of the feed.
		assertEquals("https://www.vendor.example/usen/news/1", manager.getLastNews().getLink());
		assertTrue(manager.wasUpdatedToday(AppHost.app()));
		assertFalse(CatalogApplication.getsInstance().getNewsInfo().isNeedRefresh());

		// The same feed again brings nothing new.
		NewsService.startService(AppHost.app());
		assertEquals(Arrays.asList(START, UPDATED, START, NO_UPDATED), awaitNewsSync());
		assertEquals(3, manager.getNumberNewNews());
	}

	@Test
	public void homeShowsTheLatestNewsAndTheUnreadCount() {
		// The activity is built before waiting, so its teaser must be filled by the broadcast
		// rather than by data already present at creation.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The teaser follows the "updated" broadcast of the sync the app started.
		awaitNewsSync();
		assertEquals("New compact power supplies", text(home, R.id.news_brief_title));
		assertEquals("Our new compact power supplies deliver full power at only 22.5 mm width.",
				text(home, R.id.news_brief_description));
		// The badge draws the unread count of the three stored items.
		assertEquals("3", badge(home));
	}

	@Test
	public void newsButtonListsTheNewsAndATapMarksItReadAndOpensItsLink() {
		// Waiting first means the list below is built from all three stored items.
		awaitNewsSync();
		ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
		homeController.get().findViewById(R.id.home_news_btn).performClick();
		// Pausing home now lets the resume at the end re-read the unread count after an item was
		// tapped.
		homeController.pause();
		// The click only records a started intent; launchNextStartedActivity builds the
		// NewsActivity it names.
		NewsActivity newsActivity = AppHost.<NewsActivity>launchNextStartedActivity().get();
		// Idling lets the list lay out its rows before they are read.
		AppHost.idleFor(100);

		ListView list = newsActivity.findViewById(R.id.news_list);
		assertEquals(3, list.getChildCount());
		View first = list.getChildAt(0);
		assertEquals("New compact power supplies", ((TextView) first.findViewById(R.id.news_title)).getText().toString());
		// The expected date is formatted with the same default short date format the row uses, so
		// the check holds whatever the default locale's pattern is.
		assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(Date.from(Instant.parse("2024-05-20T09:00:00Z"))),
				((TextView) first.findViewById(R.id.news_date)).getText().toString());
		assertEquals("Our new compact power supplies deliver full power at only 22.5 mm width.",
				((TextView) first.findViewById(R.id.news_description)).getText().toString());
		assertEquals("New plant opens", ((TextView) list.getChildAt(2).findViewById(R.id.news_title)).getText().toString());
		// The first item's picture comes from its enclosure; the last item has none.
		ImageView image = first.findViewById(R.id.news_image);
		// The picture loads off the main thread, so the check polls for up to 10 seconds until a
		// bitmap is set.
		assertTrue(AppHost.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, 10000));
		assertFalse(((ImageView) list.getChildAt(2).findViewById(R.id.news_image)).getDrawable() instanceof BitmapDrawable);

		// Tapping the second row marks it read and opens its link in a WebView in the same
		// activity.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		AppHost.idleFor(100);
		WebView page = newsActivity.findViewById(R.id.news_web_view);
		assertNotNull(page);
		assertEquals("https://www.vendor.example/usen/news/2", shadowOf(page).getLastLoadedUrl());

		homeController.resume();
		// Resuming home re-reads the count, which drops from 3 to 2 after one item was read.
		assertEquals("2", badge(homeController.get()));
	}

	@Test
	public void localeChangeClearsTheNewsAndFetchesTheNewLocalesFeed() {
		awaitNewsSync();
		// Changing the default locale switches the feed; the finally block puts back Locale.US,
		// since the other tests expect the English feed.
		Locale.setDefault(Locale.GERMANY);
		try {
			AppHost.app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
			// Idling the main looper delivers the broadcast, and the news is cleared by then,
			// before the new sync has ended.
			shadowOf(Looper.getMainLooper()).idle();
			NewsManager manager = new NewsManager();
			assertNull(manager.getLastNews());

			// The list holds the first sync's pair and then the pair of the sync the locale change
			// started.
			assertEquals(Arrays.asList(START, UPDATED, START, UPDATED), awaitNewsSync());
			List<String> links = new ArrayList<>();
			for (News news : manager.getAllNews()) {
				links.add(news.getLink());
			}
			assertEquals(Arrays.asList("https://www.vendor.example/dede/news/1", "https://www.vendor.example/dede/news/2",
					"https://www.vendor.example/dede/news/3"), links);
			// The new feed's three items are all unread again because the old ones were cleared.
			assertEquals(3, manager.getNumberNewNews());
		} finally {
			Locale.setDefault(Locale.US);
		}
	}

	/**
	 * Runs the started services until a news sync and the start-up data load have ended; returns the news
	 * broadcasts sent so far.
	 */
	private static List<String> awaitNewsSync() {
		// Counting before waiting makes the wait need a strictly newer end, so a sync that ended
		// earlier is not taken for this one: with one ended sync, it waits until there are two.
		int ended = count(UPDATED) + count(NO_UPDATED);
		AppHost.awaitDataLoading();
		assertTrue(AppHost.idleUntil(() -> count(UPDATED) + count(NO_UPDATED) > ended, 20000));
		List<String> actions = new ArrayList<>();
		for (Intent intent : broadcasts()) {
			// Broadcasts without an action are skipped and only the news prefix is kept.
			if (intent.getAction() != null && intent.getAction().startsWith("de.gardevo.pxc.catalog.news.")) {
				actions.add(intent.getAction());
			}
		}
		return actions;
	}

	/** The broadcasts sent so far, read from a copy: the news service sends from its own thread meanwhile. */
	private static List<Intent> broadcasts() {
		List<Intent> sent = new ArrayList<>(shadowOf(AppHost.app()).getBroadcastIntents());
		// Null entries are dropped so callers can call getAction on every element.
		sent.removeIf(Objects::isNull);
		return sent;
	}

	private static int count(String action) {
		int count = 0;
		for (Intent intent : broadcasts()) {
			// Comparing as action.equals(...) also copes with intents whose action is null.
			if (action.equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** What the unread badge draws. */
	private static String badge(HomeActivity home) {
		StringBuilder drawn = new StringBuilder();
		// The 40 by 40 bitmap only gives the view a surface; the overridden drawText appends each
		// text instead of painting it, so the returned string is exactly what the badge drew.
		home.findViewById(R.id.news_indicator).draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.append(text);
			}
		});
		return drawn.toString();
	}
}
