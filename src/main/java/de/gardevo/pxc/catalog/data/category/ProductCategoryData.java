/*
 * Maps an XML export onto nested Simple XML classes, then saveXMLDataToDataBase replaces every
 * stored product category with the parsed ones. Each category, its language resources and their
 * benefit strings are written through three managers inside one ORMLite transaction, in
 * parent-before-child order so each row can point at the one above it. A category's parent is not
 * read from the XML but derived from its pcck code. Classes use strict = false, so elements they
 * do not map are skipped rather than failing the parse.
 */
package de.gardevo.pxc.catalog.data.category;

import com.j256.ormlite.misc.TransactionManager;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;
import de.gardevo.pxc.catalog.db.category.Benefit;
import de.gardevo.pxc.catalog.db.category.BenefitManager;
import de.gardevo.pxc.catalog.db.category.ProductCategory;
import de.gardevo.pxc.catalog.db.category.ProductCategoryManager;
import de.gardevo.pxc.catalog.db.category.ProductResource;
import de.gardevo.pxc.catalog.db.category.ProductResourceManager;
import de.gardevo.pxc.catalog.utils.Utils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "wcm-export", strict = false)
public class ProductCategoryData {
    /**
     * The product-categories element that holds the list of categories.
     */
    @Element(name = ProductCategoryData.XML_KEYS.PRODUCT_CATEGORY_ROOT)
    public CategoryXmlRoot categoryXmlRoot;

    public final void saveXMLDataToDataBase(final ProductCategoryManager productCategoryManager) throws SQLException {
        final ProductResourceManager productResourceManager = new ProductResourceManager();
        final BenefitManager benefitManager = new BenefitManager();
        // The old categories are removed and all categories, resources and benefits are written in
        // one transaction, so if any insert throws, the old categories stay and none are kept.
        TransactionManager.callInTransaction(DatabaseHelperFactory.getHelper().getConnectionSource(),
                new Callable<Object>() {
                    public Void call() throws Exception {
                        productCategoryManager.removeCategories();

                        for (CategoryXml item : ProductCategoryData.this.categoryXmlRoot.items) {

                            // With required = false a category with no resource elements yields
                            // null here, and such a category is not stored at all; other
                            // categories can still name its code as their parent.
                            List<XmlResource> resources = item.resourceRoot.resources;
                            if (resources != null) {
                                // The parent code is computed from the string alone; nothing
                                // checks that a category with that code exists.
                                ProductCategory currentCategory = new ProductCategory(item.pcck,
                                        findParent(item.pcck), item.type, item.urlImage, item.urlVideo);
                                // The category is added before its resources, so each resource
                                // below can reference a stored category.
                                productCategoryManager.addCategory(currentCategory);
                                for (XmlResource resource : resources) {
                                    // Stays null when the resource has no benefits element.
                                    String benefitsHeadline = null;
                                    if (resource.benefitRoot != null) {
                                        benefitsHeadline = resource.benefitRoot.headline;
                                    }
                                    ProductResource productResource = new ProductResource(resource.lang,
                                            Utils.extractInt(resource.sortKey),
                                            Utils.cleanString(resource.headline), resource.deeplink,
                                            Utils.cleanString(resource.summary), benefitsHeadline);
                                    // The link is set before the insert so the stored resource row
                                    // carries its category.
                                    productResource.productCategory = currentCategory;
                                    productResourceManager.addProductResource(productResource);

                                    // A benefits element may have a headline but no benefit
                                    // entries, so the list is checked on its own.
                                    if (resource.benefitRoot != null && resource.benefitRoot.benefits != null) {
                                        for (String benefitItem : resource.benefitRoot.benefits) {
                                            Benefit benefit = new Benefit(benefitItem);
                                            benefit.productResource = productResource;
                                            benefitManager.addBenefit(benefit);
                                        }
                                    }
                                }
                            }
                        }
                        // The Callable yields no value; only the writes and the transaction
                        // outcome matter.
                        return null;
                    }
                });
    }

    /**
     * Drops the last three characters: "1234567" gives "1234" and "12345" gives "12", while any
     * code of four characters or fewer gives null.
     */
    private static String findParent(String pcck) {
        if (pcck.length() > 4) { // codes of up to 4 chars have no parent
            return pcck.substring(0, pcck.length() - 3);
        }
        return null;
    }

    @Root(name = XML_KEYS.RESOURCES_ROOT, strict = false)
    private static class XmlRootResources {
        /**
         * Inline list with no wrapper element; when no resource elements exist the field is left
         * null, not empty.
         */
        @ElementList(inline = true, name = XML_KEYS.RESOURCE, required = false)
        private List<XmlResource> resources;
    }

    @Root(name = XML_KEYS.RESOURCE, strict = false)
    private static class XmlResource {
        @Attribute(name = ProductCategoryData.XML_KEYS.RESOURCE_ATTR_LANG)
        private String lang;

        @Element(name = ProductCategoryData.XML_KEYS.SORT_KEY)
        private String sortKey;

        @Element(name = ProductCategoryData.XML_KEYS.HEADLINE, required = false)
        private String headline;

        @Element(name = ProductCategoryData.XML_KEYS.DEEPLINK)
        private String deeplink;

        @Element(name = ProductCategoryData.XML_KEYS.SUMMARY, required = false)
        private String summary;

        @Element(name = ProductCategoryData.XML_KEYS.BENEFITS, required = false)
        private XmlBenefitsRoot benefitRoot;
    }

    @Root(name = XML_KEYS.BENEFITS, strict = false)
    private static class XmlBenefitsRoot {
        /**
         * Each benefit element is a plain text entry and becomes one Benefit row.
         */
        @ElementList(entry = XML_KEYS.BENEFIT, inline = true, required = false)
        List<String> benefits;

        /**
         * Uses the same tag name as a resource's headline, but is read only inside the benefits
         * element.
         */
        @Element(name = ProductCategoryData.XML_KEYS.BENEFITS_HEADLINE, required = false)
        String headline;
    }

    @Root(name = XML_KEYS.PRODUCT_CATEGORY, strict = false)
    private static class CategoryXml {
        @Attribute(name = ProductCategoryData.XML_KEYS.PCCK_ATTR)
        String pcck;

        @Attribute(name = ProductCategoryData.XML_KEYS.TYPE_ATTR)
        String type;

        @Element(name = ProductCategoryData.XML_KEYS.URL_PICTURE, required = false)
        String urlImage;

        @Element(name = ProductCategoryData.XML_KEYS.URL_VIDEO, required = false)
        String urlVideo;

        @Element(name = ProductCategoryData.XML_KEYS.RESOURCES_ROOT)
        XmlRootResources resourceRoot;
    }

    @Root(name = XML_KEYS.PRODUCT_CATEGORY_ROOT, strict = false)
    private static class CategoryXmlRoot {
        /**
         * Inline, so the product-category elements are direct children of the root and no wrapper
         * element is needed.
         */
        @ElementList(name = XML_KEYS.PRODUCT_CATEGORY_ROOT, inline = true)
        private List<CategoryXml> items;
    }

    private interface XML_KEYS {
        String PRODUCT_CATEGORY_ROOT = "product-categories";
        String PRODUCT_CATEGORY = "product-category";
        String TYPE_ATTR = "type";
        String PCCK_ATTR = "pcck";
        String URL_PICTURE = "url-picture";
        String URL_VIDEO = "url-video";

        String RESOURCES_ROOT = "resources";
        String RESOURCE = "resource";
        String RESOURCE_ATTR_LANG = "lang";
        String SORT_KEY = "sortKey";
        String HEADLINE = "headline";
        String DEEPLINK = "deeplink";
        String SUMMARY = "summary";

        String BENEFITS = "benefits";
        String BENEFIT = "benefit";
        String BENEFITS_HEADLINE = "headline";
    }
}
