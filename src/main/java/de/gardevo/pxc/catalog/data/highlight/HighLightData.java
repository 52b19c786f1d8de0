/*
 * Maps the highlights export XML and writes it to the database. The nested classes mirror the
 * tree: highlights, then each highlight with its pcck attribute, then resources, then one resource
 * per language. Each resource has a headline, summary, picture URL and an optional benefits block.
 * saveXMLDataToDataBase must be called after a Persister has filled the highlights field. It
 * replaces both highlight tables inside one transaction, creating one Highlight per resource and
 * one BenefitHighlight per benefit text, linked to that Highlight.
 */
package de.gardevo.pxc.catalog.data.highlight;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;
import de.gardevo.pxc.catalog.db.highlight.BenefitHighlight;
import de.gardevo.pxc.catalog.db.highlight.BenefitHighlightManager;
import de.gardevo.pxc.catalog.db.highlight.HighLightsManager;
import de.gardevo.pxc.catalog.db.highlight.Highlight;
import de.gardevo.pxc.catalog.utils.Utils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name ="wcm-export", strict = false)
public final class HighLightData {

    public final void saveXMLDataToDataBase() throws SQLException {
        final HighLightsManager manager = new HighLightsManager();
        final BenefitHighlightManager benefitManager = new BenefitHighlightManager();

        // The clears and inserts run in one ORMLite transaction, so an exception anywhere rolls
        // all of them back and the old highlights stay in place instead of leaving a half-filled
        // table.
        TransactionManager.callInTransaction(DatabaseHelperFactory.getHelper().getConnectionSource(), new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Benefits are cleared before the highlights they point to.
                TableUtils.clearTable(DatabaseHelperFactory.getHelper().getConnectionSource(), BenefitHighlight.class);
                TableUtils.clearTable(DatabaseHelperFactory.getHelper().getConnectionSource(), Highlight.class);
                for (HighlightXml highlight : highlights.items) {
                    for (XmlResource resource : highlight.rootResources.highlights) {

                        // The benefit headline stays null when the resource has no benefits
                        // element.
                        String benefitsHeadline = null;
                        if (resource.benefitRoot != null) {
                            benefitsHeadline = resource.benefitRoot.headline;
                        }

                        // Headline and summary pass through Utils.cleanString, while the picture
                        // URL and language are stored as read. The pcck comes from the enclosing
                        // highlight, so all language variants share it.
                        Highlight h = new Highlight(highlight.pcck, resource.urlPicture, resource.lang,
                                Utils.cleanString(resource.headline), Utils.cleanString(resource.summary),
                                benefitsHeadline);
                        manager.addHighlight(h);


                        //add found benefits
                        if (resource.benefitRoot != null && resource.benefitRoot.benefits != null) {
                            for (String benefitText : resource.benefitRoot.benefits) {

                                BenefitHighlight benefit = new BenefitHighlight(benefitText);

                                // The highlight is added before its benefits, so each benefit
                                // links to a row already saved. A highlight with de and en
                                // resources, where de lists three benefits, yields two Highlight
                                // rows and three BenefitHighlight rows tied to the de row.
                                benefit.highlight = h;

                                benefitManager.addBenefit(benefit);

                            }
                        }
                    }
                }
                return null;
            }
        });

    }

    @Root(name = "benefits", strict = false)
    private static class XmlBenefitsRoot {

        /**
         * The list is optional and inline, so a benefits block with no benefit entries leaves it
         * null, which the loop in saveXMLDataToDataBase checks for.
         */
        @ElementList(entry = "benefit", inline = true, required = false)
        List<String> benefits;

        @Element(required = false, name = "headline-benefit")
        String headline;
    }

    @Root(name = "resource", strict = false)
    private static class XmlResource {
        @Attribute(name = "lang")
        private String lang;

        @Element(required = false, name = "benefits")
        private XmlBenefitsRoot benefitRoot;

        @Element(required = false, name = "headline")
        private String headline;

        @Element(required = false, name = "summary")
        private String summary;

        @Element(required = false, name = "url-picture")
        private String urlPicture;
    }

    @Root(name = "resources", strict = false)
    private static class HighlightXmlRootResources {
        @ElementList(inline = true, name = "resource")
        private List<XmlResource> highlights;
    }

    @Root(name = "highlight", strict = false)
    private static class HighlightXml {
        @Attribute(name = "pcck")
        private String pcck;

        @Element(name = "resources")
        private HighlightXmlRootResources rootResources;
    }

    @Root(name = "highlights", strict = false)
    private static class HighlightXmlRoot {
        @ElementList(inline = true, name = "highlight")
        private List<HighlightXml> items;
    }

    @Element(name = "highlights")
    public HighlightXmlRoot highlights;

    /**
     * The values repeat the element and attribute names used in the annotations above.
     */
    public interface XML_KEYS {
        String BENEFITS = "benefits";
        String BENEFIT = "benefit";
        String HEADLINE = "headline";
        String RESOURCE = "resource";
        String RESOURCE_ATTR_LANG = "lang";

        String SUMMARY = "summary";
        String BENEFITS_HEADLINE = "headline-benefit";
        String HIGHLIGHT_PCCK_ATTR = "pcck";
        String URL_PICTURE = "url-picture";
    }
}
