/*
 * Maps one language-specific text block for a ProductCategory: headline, deeplink, summary and
 * benefits headline, plus the sortKey used to order category lists. Each row points at its
 * category through productCategory_id and owns the Benefit rows that point back at it. DB_KEYS
 * holds the column names that the managers in this package query by.
 */
package de.gardevo.pxc.catalog.db.category;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Locale;

@DatabaseTable(tableName = "product_resources")
public class ProductResource extends BaseDaoEnabled<ProductResource, Integer>
{
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(columnName = DB_KEYS.HEADLINE)
    private String headline;

    @DatabaseField
    private String deeplink;

    @DatabaseField
    private String summary;

    @DatabaseField
    private String benefitsHeadline;

    /**
     * Compared as plain text with language codes such as Locale.ENGLISH.getLanguage().
     */
    @DatabaseField(columnName = DB_KEYS.LANG)
    private String lang;

    /**
     * Stored in sort_key, the column added by the version 2 upgrade in DatabaseHelper. It is the
     * first ordering key of the category lists.
     */
    @DatabaseField(columnName = DB_KEYS.SORT_KEY)
    private int sortKey;

    /**
     * Stored in productCategory_id. Creating this resource also inserts an unsaved category, and
     * reading it loads the category's fields.
     */
    @DatabaseField(columnName = DB_KEYS.PRODUCT_CATEGORY, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public ProductCategory productCategory;

    @ForeignCollectionField
    private ForeignCollection<Benefit> benefits;

    public ProductResource()
    {
        // for ORMLite
    }

    public ProductResource(String lang, int sortKey,
                           String headline,
                           String deeplink,
                           String summary, String benefitsHeadline)
    {
        this.lang = lang;
        this.sortKey = sortKey;
        this.headline = headline;
        this.deeplink = deeplink;
        this.summary = summary;
        this.benefitsHeadline = benefitsHeadline;
    }

    public String getLang()
    {
        return lang;
    }

    public String getHeadline()
    {
        return headline;
    }

    public String getDeeplink()
    {
        return deeplink;
    }

    public String getSummary()
    {
        return summary;
    }

    public String getBenefitsHeadline()
    {
        return benefitsHeadline;
    }

    public ForeignCollection<Benefit> getBenefits()
    {
        return benefits;
    }

    @Override
    public String toString()
    {
        // Formatted with the default locale. A null id prints as "null".
        return String.format(Locale.getDefault(), "ProductResource [ %d, %d, %s ]", id, sortKey, benefitsHeadline);
    }

    /**
     * Package-private, so only classes in this package use these names.
     */
    interface DB_KEYS
    {
        String HEADLINE = "headline";
        String LANG = "lang";
        String SORT_KEY = "sort_key";
        String PRODUCT_CATEGORY = "productCategory_id";
    }
}
