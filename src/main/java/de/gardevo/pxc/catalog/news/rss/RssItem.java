/*
 * Holds one feed item's title, link, description, date and image. Any code can read these values,
 * but only code in this package can set them, and a field that is never set stays null.
 */
package de.gardevo.pxc.catalog.news.rss;

import java.util.Date;

/**
 * One "item" element of an RSS feed. pubDate stays null when the feed's date cannot be parsed.
 */
public class RssItem {

    private String title;
    private String link;
    private String description;
    private Date pubDate;
    private String image;

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public Date getPubDate() {
        return pubDate;
    }

    /**
     * Stores the caller's Date object itself rather than a copy, so a later change to that object
     * also shows through getPubDate.
     */
    void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public String getImage() {
        return image;
    }

    void setImage(String image) {
        this.image = image;
    }
}
