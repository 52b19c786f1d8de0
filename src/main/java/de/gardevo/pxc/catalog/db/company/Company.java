/*
 * Describes one company entry that Simple XML reads from a resource element and ORMLite stores as
 * a row of the companies table, so each annotated field is both an XML binding and a column.
 * Setting strict to false lets the parser skip elements and attributes that have no field here. A
 * missing headline, deeplink or category-path element makes parsing fail, while the optional
 * elements are left null.
 */
package de.gardevo.pxc.catalog.db.company;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "companies")
@Root(name = "resource",strict = false)
public class Company extends BaseDaoEnabled<Company, Integer> {

    @Attribute(name = "lang")
    @DatabaseField
    private String lang;
    @Element(name = "headline")
    @DatabaseField
    private String headline;
    @Element(name = "summary", required = false)
    @DatabaseField
    private String summary;
    @Element(name = "teaser-headline", required = false)
    @DatabaseField
    private String teaserHeadline;
    @Element(name = "teaser-text", required = false)
    @DatabaseField
    private String teaserText;
    @Element(name = "url-picture", required = false)
    @DatabaseField
    private String urlImage;
    /**
     * This field has no XML binding, so parsing leaves it null; it only gets a value through
     * setUrlVideo.
     */
    @DatabaseField
    private String urlVideo;
    @Element(name = "deeplink")
    @DatabaseField
    private String deeplink;
    @Element(name = "category-path")
    @DatabaseField
    private String categoryPath;
    /**
     * Stays null until the database assigns it on insert.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getLang() {
        return lang;
    }

    public String getHeadline() {
        return headline;
    }

    public String getSummary() {
        return summary;
    }

    public String getTeaserHeadline() {
        return teaserHeadline;
    }

    public String getTeaserText() {
        return teaserText;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getCategoryPath() {
        return categoryPath;
    }

    public void setUrlVideo(String urlVideo) {
        this.urlVideo = urlVideo;
    }

    public String getUrlVideo() {
        return urlVideo;
    }
}
