/*
 * Maps a "wcm-export" XML document onto Imprint records through Simple XML, nesting imprint-pages,
 * imprint-page, resources and inline resource elements. Every root is non-strict, so unknown
 * elements and attributes are skipped. getItems walks this nesting down to the resource list that
 * ImprintDataProvider stores.
 */
package de.gardevo.pxc.catalog.data.info;

import de.gardevo.pxc.catalog.db.info.domain.Imprint;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "wcm-export", strict = false)
public final class ImprintData {

    @Element(name = "imprint-pages")
    public ImprintXmlRootPage imprintPage;

    /**
     * Reads only the first imprint-page, and any later pages are ignored. An export with no
     * imprint-page makes get(0) throw, and the provider wraps that failure in a ReadDataException.
     */
    List<Imprint> getItems() {
        return imprintPage.items.get(0).rootResources.imprintList;
    }

    /**
     * Tag and attribute names for the resource elements; RESOURCE names the inline list entries
     * below.
     */
    public interface XML_KEYS {
        String RESOURCE = "resource";
        String SUMMARY = "summary";
        String HEADLINE = "headline";
        String RESOURCE_ATTR_LANG = "lang";
    }

    @Root(name = "imprint-pages", strict = false)
    private static class ImprintXmlRootPage {
        @ElementList(inline = true, name = "imprint-page")
        private List<ImprintXmlPage> items;
    }

    @Root(name = "imprint-page", strict = false)
    private static class ImprintXmlPage {
        @Element(name = "resources")
        private ImprintXmlRootResources rootResources;
    }

    @Root(name = "resources", strict = false)
    private static class ImprintXmlRootResources {
        @ElementList(inline = true, name = XML_KEYS.RESOURCE)
        private List<Imprint> imprintList;
    }
}
