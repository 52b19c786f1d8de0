/*
 * Wraps the ProductResource DAO from the shared helper, which must be set before construction, for
 * saving, updating and per-language lookup. ProductCategoryManager creates one just to borrow its
 * DAO for join queries.
 */
package de.gardevo.pxc.catalog.db.category;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;

import java.sql.SQLException;

public class ProductResourceManager
{
    private static final String TAG = ProductResourceManager.class.getSimpleName();

    private Dao<ProductResource, Integer> mDao;

    public ProductResourceManager()
    {
        try
        {
            mDao = DatabaseHelperFactory.getHelper().getProductResourceDao();
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inserts or updates by id. A SQLException gives false and is not logged.
     */
    public boolean addProductResource(ProductResource productResource)
    {
        try
        {
            mDao.createOrUpdate(productResource);
        }
        catch (SQLException e)
        {
            return false;
        }

        return true;
    }

    public boolean update(ProductResource productResource)
    {
        try
        {
            mDao.update(productResource);
        }
        catch (SQLException e)
        {
            return false;
        }

        return true;
    }

    /**
     * Exposes the DAO so other classes can build queries on it, such as the joins in
     * ProductCategoryManager.
     */
    public Dao<ProductResource, Integer> getDao()
    {
        return mDao;
    }

    /**
     * Finds the first resource whose productCategory_id equals the category's id and whose lang
     * equals locale. locale must be a code stored in lang, for example "en". A null category gives
     * null without querying, and query errors are logged and also give null.
     */
    public ProductResource getResourceByCategoryAndLocale(ProductCategory productCategory, String locale)
    {
        if (productCategory == null)
        {
            return null;
        }

        ProductResource result = null;

        try
        {
            QueryBuilder<ProductResource, Integer> resourcesQueryBuilder = mDao.queryBuilder();

            resourcesQueryBuilder.where().eq(ProductResource.DB_KEYS.PRODUCT_CATEGORY, productCategory.getId()).
                    and().eq(ProductResource.DB_KEYS.LANG, locale);

            result = resourcesQueryBuilder.queryForFirst();
        }
        catch (SQLException e)
        {
            Log.e(TAG, "error getting product category by pcck ", e);
        }

        return result;
    }
}
