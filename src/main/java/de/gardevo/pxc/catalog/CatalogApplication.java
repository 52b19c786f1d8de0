/*
 * Sets up the app process: it points a static accessor at the instance, initialises remote config,
 * the database helper, the image loader and analytics, and starts the news and data-loading
 * services. It registers broadcast receivers that turn data-loading status broadcasts into
 * DataLoaderListener calls, handed on to a DataLoadingHelper. Other receivers track news-refresh
 * state and clear and reload news when the device locale changes. The last language/region is
 * stored in private preferences, so a change made while the app was not running is still caught at
 * the next start. It also installs a global RxJava error handler.
 */
package de.gardevo.pxc.catalog;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.gardevo.pxc.catalog.analitycs.WiredMindsAnalytics;
import de.gardevo.pxc.catalog.data.loading.DataLoadingHelper;
import de.gardevo.pxc.catalog.data.loading.DataLoadingService;
import de.gardevo.pxc.catalog.data.loading.DataLoadingSettings;
import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;
import de.gardevo.pxc.catalog.news.NewsManager;
import de.gardevo.pxc.catalog.news.NewsService;
import de.gardevo.pxc.catalog.utils.CrashlyticsHelper;
import de.gardevo.pxc.catalog.utils.FirebaseRemoteConfigHelper;
import de.gardevo.pxc.catalog.utils.ImageLoaderSettings;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.net.SocketException;
import java.util.Locale;

public class CatalogApplication extends Application implements DataLoaderListener, androidx.work.Configuration.Provider {

	private final static String TAG = CatalogApplication.class.getSimpleName();

	public static final String LAST_LANG_REGION = "last_lang_region";

	private DataLoadingHelper mDataLoadingHelper;
	/**
	 * Static, so it is read and written through the static accessors without an instance; onCreate
	 * sets it to true.
	 */
	private static boolean sShouldLoadData;
	private NewsInfo mNewsInfo;
	/**
	 * Filled from the locale_lang string resource in onCreate and again on every configuration
	 * change, so it follows the active resource locale.
	 */
	public static String sCurrentLanguage;
	private boolean mIsTabletDevice;
	private SharedPreferences mPref;

	private static CatalogApplication sInstance;

	public static CatalogApplication getsInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any other setup, so getsInstance returns this instance for the rest of
		// onCreate.
		sInstance = this;
		initCurrentLanguage();
		Log.d("LL", "App.onCreate");
		FirebaseRemoteConfigHelper.setUpFirebaseRemoteConfig();
		// initialize helper factory
		DatabaseHelperFactory.setHelper(this);
		ImageLoader.getInstance().init(ImageLoaderSettings.getConfig(getApplicationContext()));
		NewsManager newsManager = new NewsManager();
		// The news service is started here only when the news was not updated today.
		if (!newsManager.wasUpdatedToday(getApplicationContext())) {
			NewsService.startService(this);
		}
		// The loading state is reset to IDLE before the loading service is started.
		DataLoadingSettings.getInstance().saveSettings(getApplicationContext(), DataLoadingSettings.IDLE);
		mDataLoadingHelper = new DataLoadingHelper();
		setShouldLoadData(true);
		DataLoadingService.startService(this);

		registerDataLoadingReceiver();

		registerReceiver(new LocaleChangedReceiver(),
				new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

		mNewsInfo = new NewsInfo();
		IntentFilter filter = new IntentFilter();
		filter.addAction("de.gardevo.pxc.catalog.news.start_update");
		filter.addAction("de.gardevo.pxc.catalog.news.updated");
		filter.addAction("de.gardevo.pxc.catalog.news.no_updated");
		registerReceiver(mNewsInfo, filter);

		mIsTabletDevice = isTablet(getApplicationContext());
		WiredMindsAnalytics.init(this);
		Log.i(TAG, "is tablet " + mIsTabletDevice);
		// Must be assigned before languageIsChanged below, which reads and writes these
		// preferences.
		mPref = getSharedPreferences("CONFIG_PREFS", Context.MODE_PRIVATE);

		// If the stored language/region differs from the current one, cached news is dropped and
		// fetched again.
		if (CatalogApplication.this.languageIsChanged()) {
			newsManager.removeAll();
			NewsService.startService(this);
		}
		setUpRxJavaErrorHandling();
	}

	private void setUpRxJavaErrorHandling() {
		// Undeliverable errors are unwrapped to their cause. IO and socket failures and interrupts
		// are dropped silently. Every other error is reported to Crashlytics, and types not listed
		// are also logged as a warning.
		RxJavaPlugins.setErrorHandler(e -> {
					if (e instanceof UndeliverableException) {
						e = e.getCause();
					}
					if ((e instanceof IOException) || (e instanceof SocketException)) {
						return;
					}
					if (e instanceof InterruptedException) {
						return;
					}
					if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
						CrashlyticsHelper.reportSimpleException(e);
						return;
					}
					if (e instanceof IllegalStateException) {
						CrashlyticsHelper.reportSimpleException(e);
						return;
					}
					CrashlyticsHelper.reportSimpleException(e);
					Log.w(TAG, "Undeliverable exception received, not sure what to do", e);
				}
		);
	}

	private class LocaleChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds a key such as "de_DE" or "en_US", with the country upper-cased. It is stored
			// so that the next start does not treat this change as new again.
			String lastLangRegion = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry().toUpperCase();
			mPref.edit().putString(LAST_LANG_REGION, lastLangRegion).apply();
			NewsManager newsManager = new NewsManager();
			newsManager.removeAll();
			NewsService.startService(CatalogApplication.this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initCurrentLanguage();
	}

	private void initCurrentLanguage() {
		// Reads the resource, so the value matches the locale of the current configuration.
		sCurrentLanguage = getResources().getString(R.string.locale_lang);
	}

	/**
	 * Always stores the current key and compares it with the previous one. On a first run nothing
	 * is stored, so it returns false. With "de_DE" stored and an "en_US" locale it returns true
	 * and saves "en_US". A second call then returns false.
	 */
	private boolean languageIsChanged() {
		String lastLangRegion = mPref.getString(LAST_LANG_REGION, null);
		String newLangRegion = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry().toUpperCase();
		mPref.edit().putString(LAST_LANG_REGION, newLangRegion).apply();
		return !TextUtils.isEmpty(lastLangRegion) && !newLangRegion.equals(lastLangRegion);
	}

	/** WorkManager starts on demand with this configuration (ImageCacheHelper). */
	@Override
	public androidx.work.Configuration getWorkManagerConfiguration() {
		return new androidx.work.Configuration.Builder().build();
	}

	public DataLoadingHelper getDataLoadingHelper() {
		return mDataLoadingHelper;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// release helper factory
		DatabaseHelperFactory.releaseHelper();
		WiredMindsAnalytics.release();
	}

	public NewsInfo getNewsInfo() {
		return mNewsInfo;
	}

	public void loadData() {
		DataLoadingService.startService(this);
	}

	public static boolean shouldLoadData() {
		return sShouldLoadData;
	}

	public static void setShouldLoadData(boolean shouldLoadData) {
		sShouldLoadData = shouldLoadData;
	}

	private void registerDataLoadingReceiver() {
		DataLoadingReceiver receiver = new DataLoadingReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("de.gardevo.pxc.catalog.error.action");
		filter.addAction("de.gardevo.pxc.catalog.finishloading.action");
		filter.addAction("de.gardevo.pxc.catalog.startloading.action");
		registerReceiver(receiver, filter);
	}

	private class DataLoadingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			// A missing extra gives 0. Any status that matches none of the cases is ignored.
			int status = intent.getIntExtra("extra_status_data", 0);

			switch (status) {
				case DataLoadingSettings.LOADING:
					onStartDataLoading();
					break;
				case DataLoadingSettings.LOADED:
					onFinishDataLoading();
					break;
				// The exception arrives as a serialized extra and is passed on as it is.
				case DataLoadingSettings.ERROR:
					Throwable error = (Throwable) intent
							.getSerializableExtra("extra_exception_data");
					onErrorDataLoading(error);
					break;
			}

		}
	}

	@Override
	public void onStartDataLoading() {
		mDataLoadingHelper.onStartDataLoading();
	}

	@Override
	public void onErrorDataLoading(Throwable error) {
		mDataLoadingHelper.onErrorDataLoading(error);
	}

	@Override
	public void onFinishDataLoading() {
		mDataLoadingHelper.onFinishDataLoading();
	}

	public class NewsInfo extends BroadcastReceiver {
		/**
		 * Starts false. It is true between a start_update broadcast and the next updated or
		 * no_updated broadcast, and getNewsInfo exposes it to callers.
		 */
		private boolean needRefresh;

		public boolean isNeedRefresh() {
			return needRefresh;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			switch (action) {
				case "de.gardevo.pxc.catalog.news.start_update":
					needRefresh = true;
					break;
				case "de.gardevo.pxc.catalog.news.updated":
					needRefresh = false;
					break;
				case "de.gardevo.pxc.catalog.news.no_updated":
					needRefresh = false;
					break;

			}
		}
	}

	/**
	 * Returns the value cached in onCreate, not a fresh resource lookup.
	 */
	public final boolean isTablet() {
		return this.mIsTabletDevice;
	}

	public final boolean isPhone() {
		return !isTablet();
	}

	/**
	 * Falls back to false, so the device is treated as a phone when the is_tablet resource is
	 * missing.
	 */
	private boolean isTablet(Context context) {
		try {
			return context.getResources().getBoolean(R.bool.is_tablet);
		} catch (Resources.NotFoundException e) {
			Log.i(TAG, "not found value for device type");
			return false;
		}
	}
}
