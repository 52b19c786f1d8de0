/*
 * Reads and writes catalog categories through the DAO from the shared helper, which must be set
 * before construction. Top-level lists select rows with no parent and join their ProductResource
 * rows for one language, ordered by sort_key and then headline. An empty or failed result for the
 * requested language falls back to English. Children are rows that name the category as parent and
 * whose pcck is exactly three characters longer than the parent's. Query errors are logged and
 * give null or false instead of throwing.
 */
package de.gardevo.pxc.catalog.db.category;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;
import de.gardevo.pxc.catalog.utils.Utils;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class ProductCategoryManager
{
    private static final String TAG = ProductCategoryManager.class.getSimpleName();

    private Dao<ProductCategory, Integer> mDao;

    public ProductCategoryManager()
    {
        try
        {
            mDao = DatabaseHelperFactory.getHelper().getProductCategoryDao();
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * createOrUpdate inserts a category that has no id and updates one whose id exists. A
     * SQLException, such as a duplicate pcck, becomes false with nothing logged.
     */
    public boolean addCategory(ProductCategory category)
    {
        try
        {
            mDao.createOrUpdate(category);
        }
        catch (SQLException e)
        {
            return false;
        }

        return true;
    }

    /**
     * Updates the row that matches the category's id. Errors give false and are not logged.
     */
    public boolean update(ProductCategory category)
    {
        try
        {
            mDao.update(category);
        }
        catch (SQLException e)
        {
            return false;
        }

        return true;
    }

    /**
     * Deletes every product_categories row but leaves the product_resources and benefits tables
     * untouched.
     */
    public boolean removeCategories()
    {
        try
        {
            TableUtils.clearTable(DatabaseHelperFactory.getHelper().getConnectionSource(),
                                  ProductCategory.class);
        }
        catch (SQLException e)
        {
            Log.e(TAG, "error clear all product categories", e);

            return false;
        }

        return true;
    }

    /**
     * Can still return an empty list when nothing matches in English either, or null when the
     * fallback query fails.
     */
    public List<ProductCategory> getSortedTopLevelList(String lang)
    {
        List<ProductCategory> result = null;

        try
        {
            QueryBuilder<ProductCategory, Integer> categoriesQueryBuilder = mDao.queryBuilder();
            categoriesQueryBuilder.where().isNull(ProductCategory.DB_KEYS.PCCK_PARENT);

            // A fresh ProductResourceManager is created only to supply the resource DAO for the
            // joined query.
            QueryBuilder<ProductResource, Integer> resourcesQueryBuilder =
                    new ProductResourceManager().getDao().queryBuilder().
                                                 orderBy(ProductResource.DB_KEYS.SORT_KEY,
                                                         true);

            // Second ordering key, so resources with equal sort_key are ordered by headline.
            resourcesQueryBuilder.orderBy(ProductResource.DB_KEYS.HEADLINE, true);
            resourcesQueryBuilder.where().eq(ProductResource.DB_KEYS.LANG, lang);

            result = categoriesQueryBuilder.leftJoin(resourcesQueryBuilder).query();
        }
        catch (SQLException e)
        {
            Log.e(TAG, "error getting product categories for top level", e);
        }

        // Handles both a query error (null) and a language with nothing to show (empty) by running
        // the English query.
        if (result == null || result.isEmpty())
        {
            result = getDefaultSortedTopLevelList();
        }

        return result;
    }

    /**
     * The same query with the language fixed to English. There is no further fallback, so it can
     * return an empty list, or null on error.
     */
    private List<ProductCategory> getDefaultSortedTopLevelList()
    {
        List<ProductCategory> result = null;

        try
        {
            QueryBuilder<ProductCategory, Integer> categoriesQueryBuilder = mDao.queryBuilder();
            categoriesQueryBuilder.where().isNull(ProductCategory.DB_KEYS.PCCK_PARENT);

            QueryBuilder<ProductResource, Integer> resourcesQueryBuilder =
                    new ProductResourceManager().getDao().queryBuilder().
                                                 orderBy(ProductResource.DB_KEYS.SORT_KEY,
                                                         true);

            resourcesQueryBuilder.orderBy(ProductResource.DB_KEYS.HEADLINE, true);
            resourcesQueryBuilder.where().eq(ProductResource.DB_KEYS.LANG, Locale.ENGLISH.getLanguage());

            result = categoriesQueryBuilder.leftJoin(resourcesQueryBuilder).query();
        }
        catch (SQLException e)
        {
            Log.e(TAG, "error getting product categories for top level", e);
        }

        return result;
    }

    public ProductCategory getProductCategoryByPcck(String pcck)
    {
        // A null pcck gives null without querying.
        if (pcck == null)
        {
            return null;
        }

        ProductCategory result = null;

        try
        {
            QueryBuilder<ProductCategory, Integer> categoriesQueryBuilder = mDao.queryBuilder();

            categoriesQueryBuilder.where().eq(ProductCategory.DB_KEYS.PCCK, pcck);

            // pcck is unique, so at most one row matches.
            result = categoriesQueryBuilder.queryForFirst();
        }
        catch (SQLException e)
        {
            Log.e(TAG, "error getting product category by pcck ", e);
        }

        return result;
    }

    /**
     * parentProductCategory must be non-null.
     */
    public List<ProductCategory> getChilds(ProductCategory parentProductCategory)
    {
        return getChildsByPcck(parentProductCategory.getPcck());
    }

    public List<ProductCategory> getChildsByPcck(String parentProductCategoryPcck)
    {
        List<ProductCategory> result = null;

        try
        {
            QueryBuilder<ProductCategory, Integer> categoriesQueryBuilder = mDao.queryBuilder();

            // The length test limits matches to direct children. For a parent pcck "AB1" (3
            // characters), only rows with pcckParent "AB1" and a 6-character pcck count. A null
            // pcck throws NullPointerException here, which the SQLException handler does not
            // catch.
            int substringLength = parentProductCategoryPcck.length() + 3;

            categoriesQueryBuilder.where().
                    eq(ProductCategory.DB_KEYS.PCCK_PARENT, parentProductCategoryPcck).
                    and().raw("length(pcck)=" + substringLength);

            QueryBuilder<ProductResource, Integer> resourcesQueryBuilder =
                    new ProductResourceManager().getDao().queryBuilder().
                                                 orderBy(ProductResource.DB_KEYS.SORT_KEY,
                                                         true);

            resourcesQueryBuilder.orderBy(ProductResource.DB_KEYS.HEADLINE, true);

            // Uses the default locale's language only when Utils.isLocaleDe or Utils.isLocaleUs is
            // true. Otherwise the English resources are joined.
            String lang = (Utils.isLocaleDe() || Utils.isLocaleUs()) ?
                          Locale.getDefault().getLanguage() :
                          Locale.ENGLISH.getLanguage();

            resourcesQueryBuilder.where().eq(ProductResource.DB_KEYS.LANG, lang);

            result = categoriesQueryBuilder.leftJoin(resourcesQueryBuilder).query();
        }
        catch (SQLException e)
        {
            Log.e(TAG, "error getting childs for product category ", e);
        }

        // Unlike getSortedTopLevelList there is no English fallback, and a query error gives null.
        return result;
    }

    /**
     * Uses the same child rule as getChildsByPcck. It is true when at least one such row exists;
     * a query error gives false.
     */
    public boolean hasChilds(ProductCategory productCategory)
    {
        boolean result = false;
        String parentProductCategoryPcck = productCategory.getPcck();

        try
        {
            QueryBuilder<ProductCategory, Integer> categoriesQueryBuilder = mDao.queryBuilder();

            int substringLength = parentProductCategoryPcck.length() + 3;

            categoriesQueryBuilder.where().
                    eq(ProductCategory.DB_KEYS.PCCK_PARENT, parentProductCategoryPcck).
                    and().raw("length(pcck)=" + substringLength);

            // countOf runs without the resource join, so children are counted whatever languages
            // their resources have.
            result = categoriesQueryBuilder.countOf() > 0;
        }
        catch (SQLException e)
        {
            Log.e(TAG, "error getting childs for product category ", e);
        }

        return result;
    }

    /**
     * Returns null, not an empty list, on error.
     */
    public List<ProductCategory> getAllCategories()
    {
        List<ProductCategory> result = null;

        try
        {
            result = mDao.queryForAll();
        }
        catch (SQLException e)
        {
            Log.e(TAG, "error getting all product categories", e);
        }

        return result;
    }
}
