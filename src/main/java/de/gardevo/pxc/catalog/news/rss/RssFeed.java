package de.gardevo.pxc.catalog.news.rss;

import java.util.ArrayList;

/**
 * The items of one parsed RSS document, in document order.
 */
public class RssFeed {

    private final ArrayList<RssItem> mRssItems = new ArrayList<>();

    void addRssItem(RssItem rssItem) {
        mRssItems.add(rssItem);
    }

    public ArrayList<RssItem> getRssItems() {
        return mRssItems;
    }
}
