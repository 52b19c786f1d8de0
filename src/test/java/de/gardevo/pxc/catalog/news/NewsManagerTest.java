/*
 * Checks NewsManager's stored news: addNews returns SUCCESS_CODE for a new link and FAIL_CODE for
 * a link already stored, getLastNews gives the newest by publication date, and read marks lower
 * the unread count. The news helper builds the link from the title, so a repeated title means a
 * repeated link, which is how the duplicate case is made.
 */
package de.gardevo.pxc.catalog.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.time.Instant;
import java.util.Date;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.db.news.News;

/** NewsManager counts the unread news, skips known links and marks older news read. */
public class NewsManagerTest extends AppTestCase {

	@Test
	public void countsNewAndReadNews() {
		NewsManager manager = new NewsManager();
		assertEquals(NewsManager.SUCCESS_CODE, manager.addNews(news("march", "2024-03-12T08:15:00Z")));
		assertEquals(NewsManager.SUCCESS_CODE, manager.addNews(news("may", "2024-05-20T09:00:00Z")));
		News april = news("april", "2024-04-30T14:30:00Z");
		assertEquals(NewsManager.SUCCESS_CODE, manager.addNews(april));
		// The same link with a later date is still refused, so duplicates are found by link, not
		// by date.
		assertEquals(NewsManager.FAIL_CODE, manager.addNews(news("may", "2024-05-21T09:00:00Z")));
		assertEquals(3, manager.getNumberNewNews());
		// April was added after May, yet May is the last news, so "last" means newest publication
		// date, not last added.
		assertEquals("may", manager.getLastNews().getTitle());

		manager.setRead(april);
		// Marking April read leaves March and May unread: 3 becomes 2.
		assertEquals(2, manager.getNumberNewNews());
		// Of the last feed's two items only the newest ones stay unread; older ones count as read.
		manager.setCountPerRequest(2);
		manager.setReadingOldNews(AppHost.app());
		// March is older than the two newest and is marked read; April was already read, so only
		// May stays unread and 2 becomes 1.
		assertEquals(1, manager.getNumberNewNews());

		manager.removeAll();
		assertEquals(0, manager.getNumberNewNews());
		// After removeAll there is no news left, so the count is 0 and getLastNews gives null.
		assertNull(manager.getLastNews());
	}

	private static News news(String title, String pubDate) {
		News news = new News();
		news.setTitle(title);
		news.setLink("https://www.vendor.example/news/" + title);
		news.setPubDate(Date.from(Instant.parse(pubDate)));
		return news;
	}
}
