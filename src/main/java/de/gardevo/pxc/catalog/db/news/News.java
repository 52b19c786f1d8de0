/*
 * ORMLite entity for the news table, with every column name taken from Constants.News so that
 * queries elsewhere use the same constants. The id is generated on insert and has no accessor
 * here. The read flag can only be set, and it is seen only through queries on its column, such as
 * NewsManager's unread count.
 */
package de.gardevo.pxc.catalog.db.news;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import de.gardevo.pxc.catalog.utils.Constants;

import java.util.Date;

/**
 * One stored item of the news feed. isReading stays false until the user opens the item.
 */
@DatabaseTable(tableName = "news")
public class News extends BaseDaoEnabled<News, Integer> {

    @DatabaseField(generatedId = true, columnName = Constants.News.COLUMN_NAME_ID)
    private Integer id;

    @DatabaseField(columnName = Constants.News.COLUMN_NAME_TITLE)
    private String title;

    /**
     * DataType.DATE persists the value as a date-time, not a number. It may be null, for example
     * for an item whose feed date did not parse.
     */
    @DatabaseField(columnName = Constants.News.COLUMN_NAME_PUBLICATION_DATE, dataType = DataType.DATE)
    private Date pubDate;

    @DatabaseField(columnName = Constants.News.COLUMN_NAME_IMAGE)
    private String imageUrl;

    /**
     * The link identifies an item: NewsManager.addNews refuses a second item with the same link.
     */
    @DatabaseField(columnName = Constants.News.COLUMN_NAME_LINK)
    private String link;

    @DatabaseField(columnName = Constants.News.COLUMN_NAME_DESCRIPTION)
    private String description;

    /**
     * A primitive, so a newly built item starts as false, which means unread, until
     * setReading(true).
     */
    @DatabaseField(columnName = Constants.News.COLUMN_NAME_IS_READING)
    private boolean isReading;

    public News() {
        /* Nothing to do here just ORMLite needs the empty constructor */
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * There is no getter; the flag changes only what queries on its column return.
     */
    public void setReading(boolean reading) {
        isReading = reading;
    }
}
