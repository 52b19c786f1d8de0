/*
 * Refreshes catalog content from the server as a foreground IntentService. onStartCommand first
 * promotes the service to the foreground with a low-priority notification, then queues the intent.
 * On the worker thread, startLoadData persists and broadcasts LOADING and checks the network. It
 * then runs the one-time wish-list migration and image re-cache, fetches the remote config, and
 * downloads each section whose server date differs from the stored one. The outcome goes out as
 * start, finish or error broadcasts, and the same status is written to DataLoadingSettings.
 */
package de.gardevo.pxc.catalog.data.loading;

import android.accounts.NetworkErrorException;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.data.category.ProductCategoryDataProvider;
import de.gardevo.pxc.catalog.data.company.CompanyDataProvider;
import de.gardevo.pxc.catalog.data.config.ConfigData;
import de.gardevo.pxc.catalog.data.config.ConfigDataProvider;
import de.gardevo.pxc.catalog.data.contact.ContactDataProvider;
import de.gardevo.pxc.catalog.data.highlight.HighlightDataProvider;
import de.gardevo.pxc.catalog.data.info.ImprintDataProvider;
import de.gardevo.pxc.catalog.data.info.PrivacyDataProvider;
import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;
import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.exceptions.ReadDataException;
import de.gardevo.pxc.catalog.product_details.caching.ImageCacheHelper;
import de.gardevo.pxc.catalog.product_details.model.DetailedProduct;
import de.gardevo.pxc.catalog.requests.GetProductDetailsRequest;
import de.gardevo.pxc.catalog.requests.JsonObjectResponse;
import de.gardevo.pxc.catalog.utils.CrashlyticsHelper;
import de.gardevo.pxc.catalog.utils.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class DataLoadingService extends IntentService {
    private static final String TAG = DataLoadingService.class.getSimpleName();
    private static final int ID_SERVICE = 101;
    /**
     * Current lifecycle status; each transition writes it to preferences so other components can
     * read it through getStatusLoading.
     */
    private int mState = DataLoadingSettings.IDLE;

    /**
     * startForegroundService obliges the service to call startForeground soon after starting,
     * which onStartCommand does.
     */
    public static void startService(Context context) {
        Intent intentService = new Intent(context, DataLoadingService.class);
        ContextCompat.startForegroundService(context, intentService);
    }

    public DataLoadingService() {
        super(DataLoadingService.class.getSimpleName());
    }

    /**
     * Persisting IDLE on every create overwrites whatever status and error message a previous run
     * left behind.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "sarvice onCreate ");
        DataLoadingSettings.getInstance().saveSettings(getApplicationContext(), mState);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "service onStartCommand ");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty channel id is only passed on versions below O, where notification channels do
        // not exist.
        String channelId = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //notification channel required for android 8 and higher
            channelId = createNotificationChannel(notificationManager);
        }

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.loading_data_notification))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
        // The notification is shown before the intent is queued, so the service is already in the
        // foreground when loading begins.
        startForeground(ID_SERVICE, notification);

        // IntentService's implementation queues the intent for onHandleIntent on its single worker
        // thread.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creating a channel whose id already exists is allowed, so this runs on every start.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager) {
        String channelId = "my_service_channel_id";
        NotificationChannel channel = new NotificationChannel(channelId, "Loading data", NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    /**
     * Runs on the worker thread. Exceptions that escape startLoadData are only logged and reported
     * here, with no error broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            startLoadData();

        } catch (Exception e) {
            Log.w(TAG, "onHandleIntent: ", e);
            CrashlyticsHelper.reportSimpleException(e);
        }
    }

    /**
     * The broadcast goes out first, and the status is persisted after it; receivers get the status
     * in EXTRA_STATUS.
     */
    private void startLoading() {
        mState = DataLoadingSettings.LOADING;
        Intent startedIntent = new Intent(DataLoadingSettings.Actions.BROADCAST_LOAD_START_ACTION);
        startedIntent.putExtra(DataLoadingSettings.Extras.EXTRA_STATUS, mState);
        sendBroadcast(startedIntent);
        DataLoadingSettings.getInstance().saveSettings(getApplicationContext(), mState);
        Log.i(TAG, "service startLoading ");
    }

    /**
     * Ends a run: it broadcasts ERROR with the throwable and persists the status together with the
     * throwable's localized message.
     */
    private void errorLoading(Throwable exception) {
        Log.i(TAG, "service errorLoading");
        mState = DataLoadingSettings.ERROR;
        Intent errorIntent = new Intent(DataLoadingSettings.Actions.BROADCAST_LOAD_ERROR_ACTION);
        errorIntent.putExtra(DataLoadingSettings.Extras.EXTRA_STATUS, mState);
        // Throwable is Serializable, so this uses the Serializable putExtra overload.
        errorIntent.putExtra(DataLoadingSettings.Extras.EXTRA_EXCEPTION, exception);
        sendBroadcast(errorIntent);
        DataLoadingSettings.getInstance().saveSettings(getApplicationContext(), mState, exception);
        stopSelf();
        Log.i(TAG, "service errorLoading ");
    }

    /**
     * Ends a successful run by broadcasting LOADED, persisting it, and then stopping the service.
     */
    private void finishLoading() {
        mState = DataLoadingSettings.LOADED;
        Intent finishedIntent = new Intent(DataLoadingSettings.Actions.BROADCAST_LOAD_FINISH_ACTION);
        finishedIntent.putExtra(DataLoadingSettings.Extras.EXTRA_STATUS, mState);
        sendBroadcast(finishedIntent);
        DataLoadingSettings.getInstance().saveSettings(getApplicationContext(), mState);
        Log.i(TAG, "service finishLoading ");
        stopSelf();
    }

    private void startLoadData() {
        startLoading();
        // When offline the run stops here, before migration, re-caching or any download, with a
        // NetworkErrorException as the reported error.
        if (!Utils.isNetworkAvailable(getApplicationContext())) {
            errorLoading(new NetworkErrorException());
            return;
        }

        // Both steps are guarded by preference flags, so each runs once per flag reset. Their
        // failures never abort the load.
        migrateWishListsIfNeeded();
        reCacheWishlistImagesIfNeeded();

        ConfigManager configManager = new ConfigManager(getApplicationContext());

        Date imprintDate = configManager.getImprintDate();
        Date privacyDate = configManager.getPrivacyDate();
        Date companyDate = configManager.getCompanyDate();
        Date highLightDate = configManager.getHighlightsDate();
        Date categoriesDate = configManager.getCategoriesDate();
        Date configDate = configManager.getConfigDate();

        // A stored config time of 0 clears both image caches before any content is loaded.
        if (configDate.getTime() == 0) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
        }
        ConfigData configData = null;
        // A config failure aborts the whole run, since every section URL comes from configData.
        try {
            configData = new ConfigDataProvider().load();
        } catch (MalformedURLException | ReadDataException e) {
            errorLoading(e);
            Log.i(TAG, "error loading config ", e);
            CrashlyticsHelper.reportSimpleException(e);
            return;
        }

        // Skips all sections when the config date equals the stored one. Contacts are still
        // refreshed from the stored base URL.
        if (configData == null || configDate.getTime() == configData.getConfigDate().getTime()) {
            loadContacts(configManager.getBaseContentUrl());
            finishLoading();
            Log.i(TAG, "skip loading data config ");
            return;
        }
        // The new config, base and content URLs are stored before any section is loaded.
        configManager.saveConfigSettings(configData.getConfigUrl(), configData.getBaseUrl(), configData.getContentBaseUrl());
        // A contacts failure broadcasts an error from loadContacts but does not stop the section
        // loads below.
        loadContacts(configData.getContentBaseUrl());

        Log.i(TAG, "load imprint ");
        try {
            // Each section follows one rule. pair.first is the server date and pair.second the
            // section path. The section loads only when the stored time differs, and its date is
            // saved only after the load succeeds. Example: stored imprint 1000 ms, server 2000 ms,
            // so it loads and saves 2000. On the next run both are 2000, so it is skipped.
            Pair<Date, String> pair;
            pair = configData.findDateByName("imprint");
            if (imprintDate.getTime() != pair.first.getTime()) {
                // Sections run in a fixed order, and the first failure skips every later one.
                new ImprintDataProvider().load(configManager.getFullBaseUrl(pair.second));
                configManager.saveImprintSettings(pair);
            } else {
                Log.i(TAG, "skip load imprint ");
            }

            Log.i(TAG, "load privacy ");
            pair = configData.findDateByName("data-privacy");
            if (privacyDate.getTime() != pair.first.getTime()) {
                new PrivacyDataProvider().load(configManager.getFullBaseUrl(pair.second));
                configManager.savePrivacySettings(pair);
            } else {
                Log.i(TAG, "skip load privacy ");
            }

            Log.i(TAG, "load company ");
            pair = configData.findDateByName("company");
            if (companyDate.getTime() != pair.first.getTime()) {
                new CompanyDataProvider().load(configManager.getFullBaseUrl(pair.second));
                configManager.saveCompanySettings(pair);
            } else {
                Log.i(TAG, "skip load company ");
            }

            Log.i(TAG, "load highlights ");
            pair = configData.findDateByName("highlights");
            if (highLightDate.getTime() != pair.first.getTime()) {
                new HighlightDataProvider().load(configManager.getFullBaseUrl(pair.second), configManager.getBaseContentUrl());
                configManager.saveHighLightsSettings(pair);
            } else {
                Log.i(TAG, "skip load highlights ");
            }

            Log.i(TAG, "load categories ");
            pair = configData.findDateByName("product-categories");
            if (categoriesDate.getTime() != pair.first.getTime()) {
                new ProductCategoryDataProvider().load(configManager.getFullBaseUrl(pair.second));
                configManager.saveCategoriesSettings(pair);
                Log.i(TAG, "finish load categories ");
            } else {
                Log.i(TAG, "skip load categories ");
            }

            // Saved only after every section has succeeded, since this is the time the skip check
            // compares against. After a partial failure, the next run fetches the config again and
            // retries only the sections whose dates still differ.
            configManager.saveConfigSettingsTime(configData.getConfigDate());
            finishLoading();
        } catch (ReadDataException e) {
            Log.i(TAG, "error loading data ", e);
            errorLoading(e);
            CrashlyticsHelper.reportSimpleException(e);

        } catch (MalformedURLException e) {
            Log.i(TAG, "wrong url ", e);
            errorLoading(e);
            CrashlyticsHelper.reportSimpleException(e);
        }
    }

    /**
     * Contacts are not gated by a date, so they are fetched on every run that gets past the config
     * step. A failure publishes an error and stops the service, but returns normally to the
     * caller.
     */
    private void loadContacts(String baseUrl) {
        try {
            Log.i(TAG, "load contacts ");

            new ContactDataProvider().load(baseUrl);
            Log.i(TAG, "finish load contacts ");
        } catch (IOException | JSONException e) {
            errorLoading(e);
            Log.i(TAG, "error loading config ", e);
            CrashlyticsHelper.reportSimpleException(e);
        }
    }

    /**
     * Fills in missing product details for stored wish-list products, once. Products with no wish
     * list are deleted, and those that already have details are left alone. For the rest, details
     * are fetched over the network and the product's images are cached.
     */
    private void migrateWishListsIfNeeded() {
        DataLoadingSettings dataLoadingSettings = DataLoadingSettings.getInstance();
        if (dataLoadingSettings.isWishListProductsMigrated(getApplicationContext())) {
            return;
        }

        try {
            Dao<WishListProduct, Integer> dao = DatabaseHelperFactory.getHelper().getWishListProductDao();
            List<WishListProduct> wishListProducts = dao.queryForAll();

            for (WishListProduct wishListProduct : wishListProducts) {
                // Rows whose wish list is null are deleted during the loop, before any network
                // request is made for them.
                if (wishListProduct.getWishList() == null) {
                    // deleting 'lost' products
                    dao.delete(wishListProduct);
                    continue;
                }


                // A product that already has details needs no request.
                if (!TextUtils.isEmpty(wishListProduct.getDetails())) {
                    continue;
                }

                String productIdRaw = wishListProduct.getProductIdRaw();
                try {
                    JsonObjectResponse jsonObjectResponse = new GetProductDetailsRequest(productIdRaw)
                            .loadDataFromNetwork();
                    if (jsonObjectResponse.hasJson()) {
                        DetailedProduct detailedProduct = DetailedProduct.fromJson(jsonObjectResponse.source);
                        wishListProduct.setPackagingUnit(detailedProduct.getPackagingUnitInt());
                        // The count is set equal to the packaging unit; for example, a unit of 5
                        // gives a count of 5.
                        wishListProduct.setCount(detailedProduct.getPackagingUnitInt());
                        wishListProduct.setDetails(detailedProduct.getOriginalJson().toString());
                        dao.update(wishListProduct);

                        //updating cached images
                        ImageCacheHelper.addImagesToCache(getApplicationContext(), wishListProduct);

                        Log.d(TAG, "migrateWishListsIfNeeded: successfully loaded data for product(" + productIdRaw + ")");
                    } else {
                        Log.e(TAG, "migrateWishListsIfNeeded: error requesting data for product(" + productIdRaw + "), response code = " + jsonObjectResponse.responseCode);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "migrateWishListsIfNeeded: error parsing json for product(" + productIdRaw + ")", e);
                } catch (Exception e) {
                    Log.e(TAG, "migrateWishListsIfNeeded: product details download fail for product(" + productIdRaw + ")", e);
                }
            }

        } catch (SQLException e) {
            Log.e(TAG, "migrateWishListsIfNeeded: sql error:", e);
            CrashlyticsHelper.reportSimpleException(e);
        }

        // The flag is set even after SQL or per-product failures, so products that failed here are
        // not retried by this step.
        dataLoadingSettings.setWishListProductsMigrated(getApplicationContext(), true);

    }

    /**
     * Queues images for every stored wish-list product once; the flag is set even when the query
     * fails.
     */
    private void reCacheWishlistImagesIfNeeded() {
        Log.d(TAG, "reCacheWishlistImagesIfNeeded:");
        DataLoadingSettings dataLoadingSettings = DataLoadingSettings.getInstance();
        if (!dataLoadingSettings.isWishListImagesReCached(getApplicationContext())) {
            Log.d(TAG, "reCacheWishlistImagesIfNeeded: need to re-cache");
            try {
                Dao<WishListProduct, Integer> dao = DatabaseHelperFactory.getHelper().getWishListProductDao();
                List<WishListProduct> wishListProducts = dao.queryForAll();

                for (WishListProduct wishListProduct : wishListProducts) {
                    ImageCacheHelper.addImagesToCache(getApplicationContext(), wishListProduct);
                    Log.d(TAG, "reCacheWishlistImagesIfNeeded: adding images for caching for product(" + wishListProduct.getProductIdRaw() + ")");
                }
            } catch (SQLException e) {
                Log.e(TAG, "reCacheWishlistImagesIfNeeded: sql error:", e);
                CrashlyticsHelper.reportSimpleException(e);
            }

            dataLoadingSettings.setWishListImagesReCached(getApplicationContext(), true);
        }
    }
}
