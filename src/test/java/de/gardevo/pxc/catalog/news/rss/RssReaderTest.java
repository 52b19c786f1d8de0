/*
 * Parses an inline RSS 2.0 string with RssReader.read and checks the RssItems it gives back. The
 * channel's own title and link do not become items; each item keeps a trimmed title, its link, a
 * description with CDATA markup kept as text, a publication date converted from its RFC 822 form,
 * and the enclosure URL as its image.
 */
package de.gardevo.pxc.catalog.news.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.time.Instant;
import java.util.Date;
import java.util.List;

import de.gardevo.pxc.catalog.AppTestCase;

/** RssReader with RssHandler turns the items of rss/channel into RssItems. */
public class RssReaderTest extends AppTestCase {

	@Test
	public void itemsKeepTheirFieldsDateAndEnclosureImage() throws Exception {
		RssFeed feed = RssReader.read("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\"><channel><title>Press releases</title><link>https://www.vendor.example/news</link>\n"
				+ "<item><title> New plant </title><link>https://www.vendor.example/news/1</link>"
				+ "<description><![CDATA[<p>30 % more</p>]]></description>"
				+ "<pubDate>Mon, 20 May 2024 09:00:00 +0200</pubDate>"
				+ "<enclosure url=\"https://www.vendor.example/news/1.png\" type=\"image/png\"/></item>\n"
				+ "<item><title>Trade fair</title><link>https://www.vendor.example/news/2</link>"
				+ "<description>Hall 9</description><pubDate>Tue, 7 May 2024 14:30:00 GMT</pubDate></item>\n"
				+ "<item><title>Undated</title><pubDate>20.05.2024</pubDate></item>\n"
				+ "</channel></rss>");
		List<RssItem> items = feed.getRssItems();
		// Only the three item elements become RssItems; the channel title and link are not
		// counted.
		assertEquals(3, items.size());

		RssItem first = items.get(0);
		// Spaces around the title text are trimmed.
		assertEquals("New plant", first.getTitle());
		assertEquals("https://www.vendor.example/news/1", first.getLink());
		// CDATA content is kept as raw text, tags included, not parsed as XML.
		assertEquals("<p>30 % more</p>", first.getDescription());
		// The offset is applied: 09:00 at +0200 is 07:00 UTC.
		assertEquals(Date.from(Instant.parse("2024-05-20T07:00:00Z")), first.getPubDate());
		assertEquals("https://www.vendor.example/news/1.png", first.getImage());

		// Without an enclosure there is no image; a date in another form is left out.
		RssItem second = items.get(1);
		assertEquals("Hall 9", second.getDescription());
		// A GMT date needs no shift, so 14:30 stays 14:30 UTC.
		assertEquals(Date.from(Instant.parse("2024-05-07T14:30:00Z")), second.getPubDate());
		assertNull(second.getImage());
		assertNull(items.get(2).getPubDate());
	}
}
