/*
 * SAX handler that builds an RssFeed while a parser walks an RSS document. startElement opens an
 * item and clears the text buffer, and characters gathers text that may arrive in several chunks.
 * endElement stores the trimmed text into the open item by element name, or adds the item to the
 * feed when the item closes. Elements outside an item are ignored, so the channel's own title and
 * link never reach an item. getResult returns the same feed object as it grows, so it is complete
 * only after parsing ends.
 */
package de.gardevo.pxc.catalog.news.rss;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the "item" elements of rss/channel. The parser is not namespace aware, so elements are
 * matched by their qualified name. The image is the url attribute of the item's "enclosure".
 */
public class RssHandler extends DefaultHandler {

    private final RssFeed mRssFeed = new RssFeed();
    /**
     * The item being filled; it is null between items, and that is how text outside items is
     * skipped.
     */
    private RssItem mRssItem;
    /**
     * Buffered because SAX may split the text of one element across several characters calls.
     */
    private final StringBuilder mText = new StringBuilder();
    /**
     * RFC 822 dates as RSS 2.0 writes them, e.g. "Fri, 17 May 2024 09:30:00 +0200".
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    public RssFeed getResult() {
        return mRssFeed;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Cleared at each start tag, so text of an enclosing element that came before this child
        // does not end up in front of the child's text.
        mText.setLength(0);
        if ("item".equals(qName)) {
            mRssItem = new RssItem();
        } else if (mRssItem != null && "enclosure".equals(qName)) {
            // A missing url attribute gives a null image, and a later enclosure in the same item
            // overwrites an earlier one.
            mRssItem.setImage(attributes.getValue("url"));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (mRssItem == null) {
            return;
        }
        // Trimmed so the whitespace and line breaks around the element's text are dropped.
        String text = mText.toString().trim();
        switch (qName) {
            case "item":
                mRssFeed.addRssItem(mRssItem);
                mRssItem = null;
                break;
            case "title":
                mRssItem.setTitle(text);
                break;
            case "link":
                mRssItem.setLink(text);
                break;
            case "description":
                mRssItem.setDescription(text);
                break;
            case "pubDate":
                try {
                    // Text that does not match the pattern leaves the date null instead of failing
                    // the whole parse.
                    mRssItem.setPubDate(mDateFormat.parse(text));
                } catch (ParseException e) {
                    mRssItem.setPubDate(null);
                }
                break;
            default:
                break;
        }
        // Cleared so that the closing tag of the parent element does not see the child's text.
        mText.setLength(0);
    }
}
