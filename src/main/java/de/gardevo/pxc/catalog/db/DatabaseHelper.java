/*
 * Opens the app's SQLite database through OrmLite, creating every entity table on first install
 * and migrating older schemas step by step on upgrade. The database name and version come from
 * Constants.Db. The instance is shared through DatabaseHelperFactory, and the entity managers
 * fetch their DAOs from the getters at the end. Table creation and the migrations run inside the
 * SQLiteOpenHelper lifecycle, so they happen when the database is first opened.
 */
package de.gardevo.pxc.catalog.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.gardevo.pxc.catalog.db.category.Benefit;
import de.gardevo.pxc.catalog.db.category.ProductCategory;
import de.gardevo.pxc.catalog.db.category.ProductResource;
import de.gardevo.pxc.catalog.db.company.Company;
import de.gardevo.pxc.catalog.db.contact.Contact;
import de.gardevo.pxc.catalog.db.highlight.BenefitHighlight;
import de.gardevo.pxc.catalog.db.highlight.Highlight;
import de.gardevo.pxc.catalog.db.info.domain.Imprint;
import de.gardevo.pxc.catalog.db.info.domain.Privacy;
import de.gardevo.pxc.catalog.db.news.News;
import de.gardevo.pxc.catalog.db.product.RecentlyFoundProduct;
import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.db.search.SearchRequest;
import de.gardevo.pxc.catalog.db.wish.WishList;
import de.gardevo.pxc.catalog.utils.Constants;

import java.sql.SQLException;
import java.util.List;

/**
 * Its ConnectionSource is used by TableUtils here and by ProductCategoryManager.removeCategories
 * to clear a table.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    public DatabaseHelper(Context context)
    {
        // A null cursor factory means SQLite's default is used. Raising DATABASE_VERSION is what
        // makes onUpgrade run on existing installs.
        super(context, Constants.Db.DATABASE_NAME, null, Constants.Db.DATABASE_VERSION);
    }



    /**
     * Runs only when no database exists yet, so it builds every table from the current entity
     * annotations. A fresh install never needs the onUpgrade steps.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        Log.d(TAG, "DatabaseHelper.onCreate");

        try
        {
            // createTableIfNotExists skips any table that already exists instead of failing on it.
            TableUtils.createTableIfNotExists(connectionSource, News.class);
            TableUtils.createTableIfNotExists(connectionSource, Imprint.class);
            TableUtils.createTableIfNotExists(connectionSource, Privacy.class);
            TableUtils.createTableIfNotExists(connectionSource, Company.class);
            TableUtils.createTableIfNotExists(connectionSource, Highlight.class);
            TableUtils.createTableIfNotExists(connectionSource, BenefitHighlight.class);
            TableUtils.createTableIfNotExists(connectionSource, ProductCategory.class);
            TableUtils.createTableIfNotExists(connectionSource, ProductResource.class);
            TableUtils.createTableIfNotExists(connectionSource, Benefit.class);
            TableUtils.createTableIfNotExists(connectionSource, Contact.class);
            TableUtils.createTableIfNotExists(connectionSource, SearchRequest.class);
            TableUtils.createTableIfNotExists(connectionSource, RecentlyFoundProduct.class);
            TableUtils.createTableIfNotExists(connectionSource, WishList.class);
            TableUtils.createTableIfNotExists(connectionSource, WishListProduct.class);
        }
        catch (SQLException e)
        {
            // Rethrowing unchecked lets SQLiteOpenHelper roll back the transaction it wraps around
            // onCreate, so no half-built schema is kept.
            throw new RuntimeException(e);
        }
    }

    /**
     * The version checks are independent ifs, not else-ifs, so the steps add up. A version 1
     * database runs the 1→2 step and then the 2→3 step, while a version 2 database runs only 2→3.
     * A new schema version needs another guarded step appended after these, in order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        Log.d(TAG, "DatabaseHelper.onUpgrade");

        try
        {
            if (oldVersion < 2)
            {
                upgradeDbFrom1To2(database);
            }
            if(oldVersion < 3)
            {
                upgradeDbFrom2To3(database);
            }
        }
        catch (Exception e)
        {
            // Logs the starting version that failed, then rethrows so the open fails. The upgrade
            // transaction is rolled back and the stored version stays at oldVersion.
            Log.e(TAG, "error upgrading db " + Constants.Db.DATABASE_NAME + " from ver " + oldVersion);

            throw new RuntimeException(e);
        }
    }

    @Override
    public void close()
    {
        Log.d(TAG, "DatabaseHelper.close");

        super.close();
    }


    /**
     * Adds the comment column to wishlist and the count, packagingUnit and details columns to
     * wish_list_products. It then backfills both numeric columns with 1.
     */
    private void upgradeDbFrom2To3(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE `wishlist` " + "ADD COLUMN 'comment' TEXT;");
        db.execSQL("ALTER TABLE `wish_list_products` " + "ADD COLUMN 'count' INTEGER;");
        db.execSQL("ALTER TABLE `wish_list_products` " + "ADD COLUMN 'packagingUnit' INTEGER;");
        db.execSQL("ALTER TABLE `wish_list_products` " + "ADD COLUMN 'details' TEXT;");

        // ALTER TABLE leaves new columns NULL for existing rows. These updates must come after the
        // ALTERs because they need the columns to exist, and they give older wish list rows a
        // count and packaging unit of 1.
        db.execSQL("UPDATE `wish_list_products` SET 'count' = '1'");
        db.execSQL("UPDATE `wish_list_products` SET 'packagingUnit' = '1'");
    }


    /**
     * Adds the sort_key column that ProductResource maps and that the category list queries order
     * by. Rows that existed before get NULL there.
     */
    private void upgradeDbFrom1To2(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE `product_resources` " + "ADD COLUMN sort_key INTEGER;");
    }

    private void escapeHtmlTagsFromProductsDescriptionAndTitle()
    {
        try
        {
            Dao<RecentlyFoundProduct, Integer> recentProductDao = getRecentProductsDao();
            List<RecentlyFoundProduct> products = recentProductDao.queryForAll();

            for (RecentlyFoundProduct product : products)
            {
                String escapedDescription = Html.fromHtml(product.getDescription()).toString();
                String escapedTitle = Html.fromHtml(product.getTitle()).toString();

                product.setDescription(escapedDescription);
                product.setTitle(escapedTitle);

                recentProductDao.update(product);
            }

            Dao<WishListProduct, Integer> wishListProductDao = getWishListProductDao();
            List<WishListProduct> wishListProducts = wishListProductDao.queryForAll();

            for (WishListProduct wishListProduct : wishListProducts)
            {
                String escapedTitle = Html.fromHtml(wishListProduct.getTitle()).toString();
                String escapedDescription = Html.fromHtml(wishListProduct.getDescription()).toString();

                if (escapedTitle.equals(wishListProduct.getTitle()) && escapedDescription.equals(wishListProduct.getDescription()))
                {
                    continue;
                }

                wishListProduct.setDescription(escapedDescription);
                wishListProduct.setTitle(escapedTitle);

                wishListProductDao.update(wishListProduct);
            }
        }
        catch (SQLException e)
        {
            Log.e(TAG, "error", e);
        }
    }

    /**
     * The only synchronized getter and the only one that logs the DAO it returns. Like the others,
     * it throws SQLException if OrmLite cannot build the DAO.
     */
    public synchronized Dao<News, Integer> getNewsDao() throws SQLException {
        Dao<News, Integer> dao = getDao(News.class);

        Log.d(TAG, "DatabaseHelper.getNewsDao = " + dao);

        return dao;
    }

    /**
     * Each getter returns OrmLite's DAO for one entity with Integer ids. The managers call them in
     * their constructors.
     */
    public Dao<Imprint, Integer> getImprintDao() throws SQLException {
        return getDao(Imprint.class);
    }
    public Dao<Privacy, Integer> getPrivacyDao() throws SQLException {
        return getDao(Privacy.class);
    }
    public Dao<Company, Integer> getCompanyDao() throws SQLException {
        return getDao(Company.class);
    }
    public Dao<Highlight, Integer> getHighlightDao() throws SQLException {
        return getDao(Highlight.class);
    }
    public Dao<ProductCategory, Integer> getProductCategoryDao() throws SQLException {
        return getDao(ProductCategory.class);
    }
    public Dao<ProductResource, Integer> getProductResourceDao() throws SQLException {
        return getDao(ProductResource.class);
    }
    public Dao<Benefit, Integer> getBenefitDao() throws SQLException {
        return getDao(Benefit.class);
    }
    public Dao<Contact, Integer> getContactDao() throws SQLException {
        return getDao(Contact.class);
    }
    public Dao<SearchRequest, Integer> getSearchHistoryDao() throws SQLException {
        return getDao(SearchRequest.class);
    }
    public Dao<RecentlyFoundProduct, Integer> getRecentProductsDao() throws SQLException{
        return getDao(RecentlyFoundProduct.class);
    }
    public Dao<WishList, Integer> getWishListDao() throws SQLException{
        return getDao(WishList.class);
    }
    public Dao<BenefitHighlight, Integer> getBenefitHighlightDao() throws SQLException{
        return  getDao(BenefitHighlight.class);
    }
    public Dao<WishListProduct, Integer> getWishListProductDao() throws SQLException {
        return getDao(WishListProduct.class);
    }
}
