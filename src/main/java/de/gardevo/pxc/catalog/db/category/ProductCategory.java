/*
 * Maps one catalog category, keyed by a unique pcck string, whose parent is named by pcckParent.
 * Its localized texts live in ProductResource rows. getProductResource chooses among those rows by
 * language, and ProductCategoryManager queries the pcck and pcckParent columns through DB_KEYS.
 */
package de.gardevo.pxc.catalog.db.category;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Locale;

@DatabaseTable(tableName = "product_categories")
public class ProductCategory extends BaseDaoEnabled<ProductCategory, Integer>
{
    private static final Locale DEFAULT_LOCAL = Locale.ENGLISH;

    @DatabaseField(columnName = DB_KEYS.ID, generatedId = true)
    private Integer id;

    /**
     * Unique, so storing a second row with the same pcck fails.
     */
    @DatabaseField(columnName = DB_KEYS.PCCK, unique = true)
    private String pcck;

    @DatabaseField
    private String type;

    @DatabaseField
    private String urlVideo;

    @DatabaseField
    private String urlPicture;

    /**
     * OrmLite fills this from the ProductResource rows whose productCategory_id points at this
     * row. It is null on instances built with the public constructor.
     */
    @ForeignCollectionField
    private ForeignCollection<ProductResource> resources;

    /**
     * Null marks a top-level category, which ProductCategoryManager selects with isNull.
     */
    @DatabaseField(columnName = DB_KEYS.PCCK_PARENT, canBeNull = true)
    private String pcckParent;

    public ProductCategory()
    {
        // for ORMLite
    }

    public ProductCategory(String pcck, String pcckParent, String type, String urlPicture, String urlVideo)
    {
        this.pcck = pcck;
        this.pcckParent = pcckParent;
        this.type = type;
        this.urlVideo = urlVideo;
        this.urlPicture = urlPicture;
    }

    public String getPcck()
    {
        return pcck;
    }

    public String getType()
    {
        return type;
    }

    public String getUrlVideo()
    {
        return urlVideo;
    }

    public String getUrlPicture()
    {
        return urlPicture;
    }

    public ForeignCollection<ProductResource> getResources()
    {
        return resources;
    }

    public String getPcckParent()
    {
        return pcckParent;
    }

    /**
     * Returns the resource whose lang equals the argument, otherwise the English one, otherwise
     * null. Example: with resources en and fr, lang de returns en and lang fr returns fr. The loop
     * stops at the first exact match, so later rows are never checked.
     */
    public ProductResource getProductResource(String lang)
    {
        ProductResource resultProductResource = null;
        ProductResource defaultProductResource = null;

        for (ProductResource resource : resources)
        {
            String resourceLang = resource.getLang();

            if (resourceLang.equals(lang))
            {
                resultProductResource = resource;
                break;
            }

            // Remembered only as the fallback. If several English rows precede the match, or there
            // is no match, the last English row seen is used.
            if (resourceLang.equals(DEFAULT_LOCAL.getLanguage()))
            {
                defaultProductResource = resource;
            }
        }

        if (resultProductResource != null)
        {
            return resultProductResource;
        }
        else
        {
            return defaultProductResource;
        }
    }

    public final Integer getId()
    {
        return id;
    }

    /**
     * The text form of each category type value, returned by toString.
     */
    public enum CategoryType
    {
        SUBPAGE("subpage"),
        LISTPAGE("listpage");

        private final String value;

        CategoryType(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return value;
        }
    }

    /**
     * Column names shared by the annotations and the query builders, so both use the same strings.
     */
    public interface DB_KEYS
    {
        String PCCK = "pcck";
        String PCCK_PARENT = "pcckParent";
        String ID = "id";
    }
}
