/*
 * Fetches one page of products for a pcck on an AsyncTask and reports each stage to a
 * ProductLoaderListener. Page number, key, highlights flag and endpoint are fixed in the
 * constructor. Each run sends one request of SIZE_REQUEST_PAGE items and returns the page number
 * paired with the parsed list. The listener gets onTaskStart and any onTaskError on the worker
 * thread. It then gets onTaskFinish on the main thread with the pair, or null after an error, or
 * onTaskCancel if the task was cancelled. The class also holds the server address, search path and
 * JSON key names that ProductNewLoader reuses.
 */
package de.gardevo.pxc.catalog.activities.content.productcatalog.productcomponent;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.github.kevinsawicki.http.HttpRequest;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.utils.Constants;
import de.gardevo.pxc.catalog.utils.JsonUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProductRequestTask extends AsyncTask<Integer, Void, Pair<Integer, ArrayList<Product>>> {
    /**
     * Used as pageSize on every request. With currentPageNo counted from 1, as ProductNewLoader
     * does, page 3 covers items 25 to 36.
     */
    static final int SIZE_REQUEST_PAGE = 12;
    private final static String TAG = ProductRequestTask.class.getSimpleName();
    private final String mPcck;
    private final int mPage;
    private final boolean mHighlightsOnly;
    private final Uri URI;
    /**
     * Must be set before execute to receive onTaskStart; each callback is skipped while it is
     * null.
     */
    private ProductLoaderListener mListener;

    public ProductRequestTask(final int page, final String pcck, final boolean highlightsOnly) {
        mPage = page;
        mPcck = pcck;
        mHighlightsOnly = highlightsOnly;

        URI = Uri.parse(SERVER_URL).buildUpon()
                .appendEncodedPath(SEARCH_REL_URL)
                .appendQueryParameter(LANGUAGE_TAG, CatalogApplication.sCurrentLanguage)
                .build();
    }

    final void setProductReuestListener(ProductLoaderListener listener) {
        mListener = listener;
    }

    @Override
    protected Pair<Integer, ArrayList<Product>> doInBackground(Integer... params) {
        // Runs on the worker thread, so the listener must not touch views here.
        if (mListener != null) {
            mListener.onTaskStart(this);
        }

        HttpRequest request = null;

        try {
            URL url = new URI(URI.toString()).toURL();

            JSONObject pagingData = new JSONObject();
            // The Integer arguments passed to execute are ignored; the page always comes from the
            // constructor.
            pagingData.put("currentPageNo", mPage);
            pagingData.put("pageSize", SIZE_REQUEST_PAGE);

            JSONObject body = new JSONObject();
            body.put(JSON.PCCK, mPcck);
            // When the flag is false the key is left out entirely rather than sent as "false".
            if (mHighlightsOnly) {
                body.put("highlightsOnly", "true");
            }
            body.put("pagingData", pagingData);

            Log.d(TAG, "loadDataFromNetwork(), url: " + url + ", body = " + body);

            request = HttpRequest.get(url)
                    .contentType("application/json")
                    .acceptJson()
                    .connectTimeout(Constants.SERVER_CONNECTION_TIMEOUT)
                    .basic("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER")
                    .send(body.toString());

            String responseStringData = request.body();
            request.disconnect();
            JSONObject responseData = new JSONObject(responseStringData);

            final ArrayList<Product> products = parseJSONResponse(responseData, mPcck);

            // Pairs the list with its page number so the receiver can tell which page the result
            // belongs to.
            return new Pair<Integer, ArrayList<Product>>(mPage, products);
        } catch (JSONException e) {
            Log.d(TAG, "JSONException ", e);
            // Reported from the worker thread. doInBackground then returns null, so onTaskFinish
            // follows with a null pair unless the task was cancelled.
            notifyAboutError(e);
        } catch (URISyntaxException e) {
            Log.d(TAG, "URISyntaxException ", e);
            notifyAboutError(e);
        } catch (MalformedURLException e) {
            Log.d(TAG, "MalformedURLException ", e);
            notifyAboutError(e);
        } catch (HttpRequest.HttpRequestException e) {
            Log.d(TAG, "HttpRequestException ", e);
            notifyAboutError(e);
        } finally {
            if (request != null) request.disconnect();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Pair<Integer, ArrayList<Product>> integerArrayListPair) {
        super.onPostExecute(integerArrayListPair);

        if (mListener != null) {
            mListener.onTaskFinish(this, integerArrayListPair);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (mListener != null) {
            mListener.onTaskCancel(this, null);
        }
    }

    private void notifyAboutError(Exception e) {
        if (mListener != null) {
            mListener.onTaskError(this, e);
        }
    }

    private ArrayList<Product> parseJSONResponse(JSONObject responseData, String pcck) throws JSONException {
        final ArrayList<Product> products = new ArrayList<Product>();

        final JSONArray responseArray = responseData.getJSONArray(JSON.RESULTS);
        for (int i = 0; i < responseArray.length(); i++) {
            final JSONObject productElement = responseArray.getJSONObject(i);
            final Product product = readProduct(productElement, pcck);
            products.add(product);
        }

        return products;
    }

    /**
     * Same mapping as ProductNewLoader.readProduct. Missing keys throw JSONException, and an empty
     * pcck falls back to the requested key.
     */
    public Product readProduct(JSONObject productElement, String pcck) throws JSONException {
        final int productId = productElement.getInt(JSON.PRODUCT_ID);
        final String productIdString = productElement.getString(JSON.PRODUCT_ID);
        final String description = productElement.getString(JSON.DESCRIPTION);
        final String deepLinkUrl = productElement.getString(JSON.DEEPLINK_URL);
        final String thumbnailUrl = productElement.getString(JSON.THUMBNAIL_URL);
        final String title = productElement.getString(JSON.TITLE);

        String responsePcck = JsonUtils.emptyIfNull(productElement.getString(JSON.PCCK));
        if (TextUtils.isEmpty(responsePcck)) {
            responsePcck = pcck;
        }

        final boolean hightlight = productElement.getBoolean(JSON.HIGHLIGHT);

        return new Product(productId, productIdString, description, deepLinkUrl, thumbnailUrl, title, responsePcck, hightlight);
    }

    public final int getPage() {
        return mPage;
    }

    /**
     * Key names in the search request and response. RESULTS_COUNT is read only by
     * ProductNewLoader.
     */
    interface JSON {
        String RESULTS_COUNT = "noOfResults";
        String PRODUCT_ID = "productId";
        String HIGHLIGHT = "highlight";
        String RESULTS = "results";
        String THUMBNAIL_URL = "thumbnailUrl";
        String DESCRIPTION = "description";
        String DEEPLINK_URL = "deeplinkUrl";
        String TITLE = "title";
        String PCCK = "pcck";
    }

    /**
     * Base address that both this task and ProductNewLoader combine with SEARCH_REL_URL and the
     * lang parameter.
     */
    final static String SERVER_URL = "https://api.catalog.example/";

    final static String SEARCH_REL_URL = "rest-catapp/pxc-catapp-product-rest-web/products/search/";
    final static String LANGUAGE_TAG = "lang";
}
