/*
 * Holds the data-loading status and two one-time flags in the "data_load_preferences"
 * SharedPreferences file. It also defines the broadcast actions and extras that DataLoadingService
 * sends. The singleton has no fields: every getter reads preferences and every setter writes with
 * apply, so all callers see the same stored values.
 */
package de.gardevo.pxc.catalog.data.loading;

import android.content.Context;
import android.content.SharedPreferences;

public class DataLoadingSettings {

    public interface Actions {
        String BROADCAST_LOAD_START_ACTION = "de.gardevo.pxc.catalog.startloading.action";
        String BROADCAST_LOAD_FINISH_ACTION = "de.gardevo.pxc.catalog.finishloading.action";
        String BROADCAST_LOAD_ERROR_ACTION = "de.gardevo.pxc.catalog.error.action";

    }

    private static interface Preferences {

        String PREFERENCE_STATUS = "preference_status_data";
        String WL_PRODUCTS_MIGRATION_STATUS = "wish_list_products_migrated";
        String PREFERENCE_DATA_ERROR_MESSAGE = "preference_error_data_message";

        String WL_IMAGES_CACHE_STATUS = "wish_list_images_re_cached";
    }

    public interface Extras {

        String EXTRA_STATUS = "extra_status_data";
        String EXTRA_EXCEPTION = "extra_exception_data";
    }

    /**
     * Status codes stored under PREFERENCE_STATUS and sent as EXTRA_STATUS; IDLE is also the value
     * read back when nothing is stored.
     */
    public static final int IDLE = 0;
    public static final int LOADING = 1;
    public static final int LOADED = 2;
    public static final int ERROR = 3;
    public static final int COMPLETED = 4;

    static final String PREFERENCES = "data_load_preferences";

    private static DataLoadingSettings sInstance;

    /**
     * Lazily created on first use; the instance has no state of its own.
     */
    public static DataLoadingSettings getInstance() {
        if (sInstance == null) {
            sInstance = new DataLoadingSettings();
        }

        return sInstance;
    }

    private DataLoadingSettings() {
    }


    public final int getStatusLoading(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(Preferences.PREFERENCE_STATUS, IDLE);
    }

    public final boolean isWishListProductsMigrated(Context context){
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(
                Preferences.WL_PRODUCTS_MIGRATION_STATUS, false);
    }

    public final void setWishListProductsMigrated(Context context, boolean migrated){
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(Preferences.WL_PRODUCTS_MIGRATION_STATUS,migrated).apply();
    }

    public final boolean isWishListImagesReCached(Context context){
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(
                Preferences.WL_IMAGES_CACHE_STATUS, false);
    }

    public final void setWishListImagesReCached(Context context, boolean reCached){
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(Preferences.WL_IMAGES_CACHE_STATUS,reCached).apply();
    }

    public final String getErrorMessage(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(Preferences.PREFERENCE_DATA_ERROR_MESSAGE, null);
    }

    /**
     * Saving without an error also removes any stored error message.
     */
    public final void saveSettings(Context context, int state) {
        saveSettings(context, state, null);
    }

    /**
     * Status and message are written in one editor. apply updates the in-memory values at once and
     * writes to disk asynchronously.
     */
    public final void saveSettings(Context context, int state, Throwable error) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(Preferences.PREFERENCE_STATUS, state);
        // Putting a null string removes the key, so getErrorMessage then returns null; a throwable
        // without a message gives the same result.
        editor.putString(Preferences.PREFERENCE_DATA_ERROR_MESSAGE, error == null ? null : error.getLocalizedMessage());
        editor.apply();
    }

    /**
     * Removes the status and both flags, so the next load repeats the wish-list migration and
     * image re-cache.
     */
    public final void clearSettings(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }
}
