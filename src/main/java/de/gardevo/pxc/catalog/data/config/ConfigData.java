/*
 * Maps the app's config XML: the config, base and content base URLs, a last-modified date and a
 * list of content entries. Each entry has a type attribute, a URL and its own last-modified date.
 * Callers read the URLs through the getters and look up one entry's date and URL by type with
 * findDateByName. The Simple XML Persister fills the fields, and a missing required element makes
 * the read fail.
 */
package de.gardevo.pxc.catalog.data.config;

import android.util.Pair;

import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "config", strict = false)
public final class ConfigData {

    public final Date getConfigDate() {
        return this.date;
    }

    @Root(name = "content", strict = false)
    static final class ItemContent {
        @Attribute(name = "type")
        String type;
        @Element(name = "url")
        String url;
        @Element(name = "last-modified")
        Date date;

    }

    @Element(name = "config_url")
    private String configUrl;

    @Element(name = "base_url")
    private String baseUrl;

    @Element(name = "content_base_url")
    private String contentBaseUrl;

    @Element(name = "last-modified")
    Date date;

    @ElementList(inline = true, name = "content")
    private List<ItemContent> items;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getContentBaseUrl() {
        return contentBaseUrl;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    /**
     * Returns the first entry whose type equals the argument, as a pair of its date and URL. It
     * returns null when no entry matches or items is null, so callers must check the result.
     */
    public final Pair<Date, String> findDateByName(final String type) {
        if (this.items != null) {
            for (final ItemContent item : this.items) {
                if (item.type.equals(type)) {
                    return new Pair<>(item.date, item.url);
                }
            }
        }
        return null;
    }

    public interface XML_DATE_KEYS {
        String INDUSTRIES = "industries";
        String HIGHLIGHTS = "highlights";
        String COMPANY = "company";
        String IMPRINT = "imprint";
        String PRIVACY = "data-privacy";
        String CATEGORIES = "product-categories";
        String CONFIG = "config"; 
    }

    public interface XML_URL_KEYS {
        String BASE = "base_url";
        String CONTENT_BASE = "content_base_url";
        String CONFIG = "config_url";

        String INDUSTRIES = "industries_url";
        String COMPANY = "company_url";
        String HIGHLIGHTS = "highlights_url";
        String IMPRINT = "imprint_url";
        String PRIVACY = "data-privacy_url";
        String CATEGORIES = "product-categories_url";
    }

}
