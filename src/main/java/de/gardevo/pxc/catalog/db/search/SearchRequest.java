/*
 * Describes one search both as an ORMLite row in search_history and as a pair of Simple XML
 * elements, holding the query text and a timestamp in milliseconds.
 */
package de.gardevo.pxc.catalog.db.search;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;

@DatabaseTable(tableName = "search_history")
public class SearchRequest extends BaseDaoEnabled<SearchRequest, Integer> {

    /**
     * Null until the first insert; SearchHistoryManager's createOrUpdate relies on it to choose
     * between insert and update.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    @Element(name = FIELD_SEARCH_REQUEST, required = true)
    private String searchRequest;

    @DatabaseField
    @Element(name = FIELD_DATE_MILLIS, required = true)
    private long dateMillis;

    public SearchRequest() {
    }

    public SearchRequest(String searchRequest, long dateMillis) {
        this.searchRequest = searchRequest;
        this.dateMillis = dateMillis;
    }

    public String getSearchRequest() {
        return searchRequest;
    }

    public long getDateMillis() {
        return dateMillis;
    }

    /**
     * XML element names; both elements are required when read through Simple XML.
     */
    public static final String FIELD_SEARCH_REQUEST = "search_request";

    public static final String FIELD_DATE_MILLIS = "date_millis";

}
