/*
 * Maps a "wcm-export" XML document onto Privacy records through Simple XML, nesting
 * data-privacy-pages, data-privacy-page, resources and inline resource elements. Every root is
 * non-strict, so unknown content is skipped. getItems walks this nesting down to the list that
 * PrivacyDataProvider stores.
 */
package de.gardevo.pxc.catalog.data.info;

import de.gardevo.pxc.catalog.db.info.domain.Privacy;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "wcm-export", strict = false)
public final class PrivacyData {

    @Element(name = "data-privacy-pages")
    public PrivacyXmlRootPage privacyPage;

    /**
     * Reads only the first data-privacy-page, and any later pages are ignored. With no page
     * present, get(0) throws, and the provider wraps that failure in a ReadDataException.
     */
    List<Privacy> getItems() {
        return privacyPage.items.get(0).rootResources.privacyList;
    }

    public interface XML_KEYS {
        String RESOURCE = "resource";
        String SUMMARY = "summary";
        String RESOURCE_ATTR_LANG = "lang";
    }

    @Root(name = "data-privacy-pages", strict = false)
    private static class PrivacyXmlRootPage {
        @ElementList(inline = true, name = "data-privacy-page")
        private List<PrivacyXmlPage> items;
    }

    @Root(name = "data-privacy-page", strict = false)
    private static class PrivacyXmlPage {
        @Element(name = "resources")
        private PrivacyXmlRootResources rootResources;
    }

    @Root(name = "resources", strict = false)
    private static class PrivacyXmlRootResources {
        @ElementList(inline = true, name = XML_KEYS.RESOURCE)
        private List<Privacy> privacyList;
    }
}
