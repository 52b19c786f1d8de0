/*
 * Describes the layout of the company export XML for the Simple XML framework and flattens it into
 * Company objects. The nested private classes mirror the element tree: wcm-export, then
 * company-pages, then each company-page, then resources, then the resource entries. Because strict
 * = false, unknown elements pass without error. Once a Persister has filled companyPages,
 * getCompanies walks every page and copies that page's picture and video URLs onto each of its
 * companies.
 */
package de.gardevo.pxc.catalog.data.company;

import de.gardevo.pxc.catalog.db.company.Company;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "wcm-export", strict = false)
public final class CompanyData {

    /**
     * The deserialized Company objects are changed in place. A page with url-picture " a.jpg " and
     * two resources gives both companies "a.jpg". A page without url-picture leaves their image
     * URL as it was read.
     */
    public final List<Company> getCompanies() {
        List<Company> companies = new ArrayList<>();
        for (CompanyXmlPage page : companyPages.items) {
            for (Company company : page.rootResources.companies) {

                if (page.urlImage != null) {
                    company.setUrlImage(page.urlImage.trim());
                }

                if (page.urlVideo != null) {
                    company.setUrlVideo(page.urlVideo.trim());
                }
                companies.add(company);
            }
        }
        return companies;
    }

    @Root(name = "resources", strict = false)
    private static class CompanyXmlRootResources {
        @ElementList(inline = true, name = CompanyData.XML_KEYS.RESOURCE)
        private List<Company> companies;
    }

    @Root(name = "company-page", strict = false)
    private static class CompanyXmlPage {
        @Element(name = "resources")
        private CompanyXmlRootResources rootResources;

        @Element(required = false, name = "url-picture")
        private String urlImage;

        @Element(required = false, name = "url-video")
        private String urlVideo;
    }

    @Root(name = "company-pages", strict = false)
    private static class CompanyXmlRootPage {
        @ElementList(inline = true, name = "company-page")
        private List<CompanyXmlPage> items;
    }

    @Element(name = "company-pages")
    public CompanyXmlRootPage companyPages;

    public interface XML_KEYS {
        String RESOURCE = "resource";
        String RESOURCE_ATTR_LANG = "lang";
        String HEADLINE = "headline";
        String SUMMARY = "summary";
        String CATEGORY_PATH = "category-path";
        String DEEPLINK = "deeplink";
        String TEASER_HEADLINE = "teaser-headline";
        String TEASER_TEXT = "teaser-text";
    }

}
