/*
 * Reports page views and milestones to a web counting script by filling an HTML template and
 * loading it into an off-screen WebView. One shared instance is created by init and returned by
 * getInstance. init must run before getInstance, setEnabled or release, because setEnabled and
 * release dereference the static field directly. analyse reads the raw template once, caches it,
 * fills six "%@" markers and loads the result. Tracking starts enabled only if
 * Utils.getConditionsAgree says so, and setEnabled can switch it later.
 */
package de.gardevo.pxc.catalog.analitycs;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class WiredMindsAnalytics {
    /**
     * volatile lets the double-checked locking in init publish a fully built instance to other
     * threads.
     */
    private static volatile WiredMindsAnalytics sInstance;

    private Context mContext;
    private WebView mWebView;
    private String mCounterHtml;
    private boolean mEnabled;

    private WiredMindsAnalytics(Context mContext) {
        this.mContext = mContext;
        mWebView = new WebView(mContext);
        // JavaScript must be on for the script referenced by the loaded template to run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mEnabled = Utils.getConditionsAgree(mContext);
    }

    /**
     * Only the first call's context is used. Later calls are ignored until release clears the
     * instance.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            synchronized (WiredMindsAnalytics.class) {
                if (sInstance == null) {
                    sInstance = new WiredMindsAnalytics(context);
                }
            }
        }
    }

    public static WiredMindsAnalytics getInstance() {
        if (sInstance != null) {
            return sInstance;
        }

        throw new RuntimeException("WiredMindsAnalytics doesn't initialized yet!");
    }

    /**
     * After this, getInstance throws until init runs again.
     */
    public static void release() {
        sInstance.releaseImpl();
    }

    public static void setEnabled(boolean enabled){
        sInstance.mEnabled = enabled;
    }

    public void analyse(String pageName, String milestone, String category, String tag) {
        if (!mEnabled){
            return;
        }

        InputStream in = null;
        try {
            // The template is read only once. An empty file leaves the cache null, so the next
            // line throws and the next call retries the read.
            if (mCounterHtml == null) {
                in = mContext.getResources().openRawResource(R.raw.counter);

                String html = IOUtils.toString(in, AnalyticsConstants.UTF_8);
                if (html != null && !html.isEmpty()) {
                    mCounterHtml = html;
                }
            }

            if (mCounterHtml == null) {
                throw new IllegalStateException("Error loading html file!");
            }

            // Only two languages are sent: "de" when the device default is German, otherwise "en",
            // so a French device reports "en". A missing category is filled with
            // "ProductCatalog2/<device type>", which uses a slash rather than "|".
            String language = Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage()) ?
                    Locale.GERMAN.getLanguage() : Locale.ENGLISH.getLanguage();
            // Template placeholders are filled in order: domain, language, page, milestone, category, tag
            String html = mCounterHtml
                    .replaceFirst(AnalyticsConstants.REGULAR_EXPRESSION, mContext.getString(R.string.data_base_domain))
                    .replaceFirst(AnalyticsConstants.REGULAR_EXPRESSION, language)
                    .replaceFirst(AnalyticsConstants.REGULAR_EXPRESSION, pageName != null ? pageName : "")
                    .replaceFirst(AnalyticsConstants.REGULAR_EXPRESSION, milestone != null ? milestone : "")
                    .replaceFirst(AnalyticsConstants.REGULAR_EXPRESSION, category != null ? category : AnalyticsConstants.PROJECT_NAME + "/" + AnalyticsConstants.getCurrentDeviceTypeName())
                    .replaceFirst(AnalyticsConstants.REGULAR_EXPRESSION,  tag != null ? tag : "");

            // The counter script's URL is the base URL, so relative references in the template
            // resolve against it.
            mWebView.loadDataWithBaseURL(AnalyticsConstants.JAVA_SCTIPT_URL, html, "text/html", AnalyticsConstants.UTF_8, null);

            Log.d("WMA", "pageName = " + (pageName != null ? pageName : "") + ", milestone = " + (milestone != null ? milestone : ""));
        } catch (Exception e) {
            // Every failure, including a missing template, is only printed, so analyse never
            // throws to its caller.
            e.printStackTrace();
        } finally {
            // The stream is opened only on the call that first loads the template.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void releaseImpl() {
        // The static field is cleared, but callers still holding the object see null fields.
        // analyse then fails inside its try block, where the error is only printed.
        sInstance = null;
        mContext = null;
        mWebView = null;
        mCounterHtml = null;
    }
}
