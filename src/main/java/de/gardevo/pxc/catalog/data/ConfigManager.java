/*
 * Keeps server configuration in the app-private CONFIG_PREFS SharedPreferences file: the config
 * URL, two base URLs, and for each content section (imprint, privacy, company, highlights,
 * industries, product categories) a timestamp and a download URL. Each save opens its own editor
 * and commits it with apply(), so getters see the new values at once while the disk write happens
 * in the background. Date getters return the epoch (time 0) for a section never saved, URL getters
 * return null, and isHasConfig uses that 0 to tell whether a config timestamp was ever stored.
 */
package de.gardevo.pxc.catalog.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.Date;

public final class ConfigManager {

    private static final String TAG = "ConfigManager";

    public static final String PREFS_NAME = "CONFIG_PREFS";
    /**
     * Only the base URL keys are constants; each section uses a literal pair, a date key such as
     * "imprint" and a URL key formed as that name plus "_url".
     */
    private static final String PERFS_KEY_BASE_URL = "base_url";
    private static final String PERFS_KEY_BASE_CONTENT_URL = "content_base_url";

    private SharedPreferences mSettings;

    public ConfigManager(Context context) {
        mSettings = context.getSharedPreferences(
                ConfigManager.PREFS_NAME, Context.MODE_PRIVATE
        );
    }

    public void saveConfigSettings(String url, String baseUrl, String baseContentUrl) {
        SharedPreferences.Editor configEditor = mSettings.edit();
        // Read back by getConfigUrl; it is stored together with the two base URLs in one apply.
        configEditor.putString("config_url", url);
        configEditor.putString(PERFS_KEY_BASE_URL, baseUrl);
        configEditor.putString(PERFS_KEY_BASE_CONTENT_URL, baseContentUrl);
        configEditor.apply();
    }

    public void saveConfigSettingsTime(Date date) {
        SharedPreferences.Editor configEditor = mSettings.edit();
        // Stored as epoch milliseconds; a date whose time is exactly 0 would make isHasConfig
        // report no config.
        configEditor.putLong("config", date.getTime());
        configEditor.apply();
    }

    public void saveImprintSettings(Pair<Date, String> data) {
        SharedPreferences.Editor configEditor = mSettings.edit();
        // data.first must not be null, because getTime() is called on it; the date and URL of a
        // section are written in the same apply.
        configEditor.putLong("imprint", data.first.getTime());
        configEditor.putString("imprint_url", data.second);
        configEditor.apply();
    }

    public void savePrivacySettings(Pair<Date, String> data) {
        SharedPreferences.Editor configEditor = mSettings.edit();
        configEditor.putLong("data-privacy", data.first.getTime());
        configEditor.putString("data-privacy_url", data.second);
        configEditor.apply();
    }

    public void saveCompanySettings(Pair<Date, String> data) {
        SharedPreferences.Editor configEditor = mSettings.edit();
        configEditor.putLong("company", data.first.getTime());
        configEditor.putString("company_url", data.second);
        configEditor.apply();
    }
    public void saveHighLightsSettings(Pair<Date, String> data) {
        SharedPreferences.Editor configEditor = mSettings.edit();
        configEditor.putLong("highlights", data.first.getTime());
        configEditor.putString("highlights_url", data.second);
        configEditor.apply();
    }


    public void saveIndustriesSettings(Pair<Date, String> data) {
        SharedPreferences.Editor configEditor = mSettings.edit();
        configEditor.putLong("industries", data.first.getTime());
        configEditor.putString("industries_url", data.second);
        configEditor.apply();
    }

    public void saveCategoriesSettings(Pair<Date, String> data) {
        SharedPreferences.Editor configEditor = mSettings.edit();
        configEditor.putLong("product-categories", data.first.getTime());
        configEditor.putString("product-categories_url", data.second);
        configEditor.apply();
    }


    public final Date getConfigDate() {
        // The default of 0 gives new Date(0), never null, so a section never saved compares as
        // earlier than any real stored date.
        return new Date(mSettings.getLong("config", 0));
    }

    public final Date getImprintDate() {
        return new Date(mSettings.getLong("imprint", 0));
    }

    public final Date getPrivacyDate() {
        return new Date(mSettings.getLong("data-privacy", 0));
    }

    public final Date getIndustriesDate() {
        return new Date(mSettings.getLong("industries", 0));
    }

    public final Date getCategoriesDate() {
        return new Date(mSettings.getLong("product-categories", 0));
    }

    public final Date getHighlightsDate() {
        return new Date(mSettings.getLong("highlights", 0));
    }

    public final Date getCompanyDate() {
        return new Date(mSettings.getLong("company", 0));
    }
    public final String getConfigUrl() {
        return mSettings.getString("config_url", null);
    }

    public final String getImprintUrl() {
        return mSettings.getString("imprint_url", null);
    }

    public final String getPrivacyUrl() {
        return mSettings.getString("data-privacy_url", null);
    }

    public final String getIndustriesUrl() {
        return mSettings.getString("industries_url", null);
    }

    public final String getCategoriesUrl() {
        return mSettings.getString("product-categories_url", null);
    }

    public final String getHighlightsUrl() {
        return mSettings.getString("highlights_url", null);
    }

    public final String getCompanyUrl() {
        return mSettings.getString("company_url", null);
    }

    public final String getBaseUrl() {
        return mSettings.getString(PERFS_KEY_BASE_URL, null);
    }

    public final String getBaseContentUrl() {
        return mSettings.getString(PERFS_KEY_BASE_CONTENT_URL, null);
    }

    public final String getFullBaseUrl(String urlSuffix) {
        // Plain concatenation with no separator added: base "a/" and suffix "b.xml" give
        // "a/b.xml", while base "a" gives "ab.xml". If no base URL is stored, the result starts
        // with "null".
        return getBaseUrl() + urlSuffix;
    }

    public final String getFullContentUrl(String urlSuffix) {
        return getBaseContentUrl() + urlSuffix;
    }

    public final boolean isHasConfig() {
        // True only after saveConfigSettingsTime has stored a time other than 0.
        return getConfigDate().getTime() != 0;
    }

}
