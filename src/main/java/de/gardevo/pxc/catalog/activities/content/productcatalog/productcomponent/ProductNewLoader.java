/*
 * Loads every highlighted product for one pcck from the remote search service in two round trips.
 * The first request, with page size 0, is used only for the total result count. The second asks
 * for page 1 with that count as page size, so all results arrive in one response. The endpoint,
 * the JSON key names and the parsing all mirror ProductRequestTask. Any JSON, URI or HTTP failure
 * is logged and the loader delivers null, as it does when no pcck is set.
 */
package de.gardevo.pxc.catalog.activities.content.productcatalog.productcomponent;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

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

/**
 * Loader for loading product data from the remote server
 */
class ProductNewLoader extends AsyncTaskLoader<ArrayList<Product>> {
    /**
     * Built once in the constructor, so the lang parameter keeps the value of
     * CatalogApplication.sCurrentLanguage at creation time, not at load time.
     */
    private final Uri URI;
    final String LOG_TAG = "test";
    /**
     * Sent as "pcck" in both request bodies and used as the fallback pcck of parsed products;
     * setPcck replaces it between loads.
     */
    private String mPcck;

    public ProductNewLoader(Context context, String pcck) {
        super(context);

        Log.d(LOG_TAG, this.hashCode() + " create ProductNewLoader");

        mPcck = pcck;

        // appendEncodedPath adds the search path as given, while appendQueryParameter encodes the
        // language value, giving SERVER_URL + SEARCH_REL_URL + "?lang=<language>".
        URI = Uri.parse(ProductRequestTask.SERVER_URL).buildUpon()
                .appendEncodedPath(ProductRequestTask.SEARCH_REL_URL)
                .appendQueryParameter(ProductRequestTask.LANGUAGE_TAG, CatalogApplication.sCurrentLanguage).build();
    }

    @Override
    public ArrayList<Product> loadInBackground() {
        // Without a key there is nothing to search; this returns the same null that a failed load
        // delivers.
        if (mPcck == null) return null;

        HttpRequest request = null;

        try {
            // Get full products count
            URL url = new URI(URI.toString()).toURL();

            JSONObject pagingData = new JSONObject();
            pagingData.put("currentPageNo", 1);
            // The response's results are never parsed here; only its noOfResults value is read.
            pagingData.put("pageSize", 0);

            JSONObject body = new JSONObject();
            body.put("pcck", mPcck);
            body.put("highlightsOnly", "true");
            body.put("pagingData", pagingData);

            Log.d(LOG_TAG, "loadDataFromNetwork(), url: " + url + ", body = " + body);

            request = HttpRequest.get(url)
                    .contentType("application/json")
                    .acceptJson()
                    .connectTimeout(Constants.SERVER_CONNECTION_TIMEOUT)
                    .basic("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER")
                    .send(body.toString());

            // body() reads the whole response into a string before the connection is closed on the
            // next line.
            String responseStringData = request.body();
            request.disconnect();

            JSONObject responseData = new JSONObject(responseStringData);

            // Example: noOfResults 37 makes the second request ask for page 1 with pageSize 37, so
            // all 37 products come back together. A missing or non-integer count throws
            // JSONException and the load yields null.
            int count = getJsonResponseProductsCount(responseData);

            // Request all data
            pagingData = new JSONObject();
            pagingData.put("currentPageNo", 1);
            pagingData.put("pageSize", count);

            body = new JSONObject();
            body.put("pcck", mPcck);
            body.put("highlightsOnly", "true");
            body.put("pagingData", pagingData);

            Log.d(LOG_TAG, "loadDataFromNetwork(), url: " + url + ", body = " + body);

            request = HttpRequest.get(url)
                    .contentType("application/json")
                    .acceptJson()
                    .connectTimeout(Constants.SERVER_CONNECTION_TIMEOUT)
                    .basic("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER")
                    .send(body.toString());

            responseStringData = request.body();
            request.disconnect();

            responseData = new JSONObject(responseStringData);

            return parseJSONResponse(responseData, mPcck);

        } catch (JSONException e) {
            Log.d(LOG_TAG, "JSONException ", e);
        } catch (URISyntaxException e) {
            Log.d(LOG_TAG, "URISyntaxException ", e);
        } catch (MalformedURLException e) {
            Log.d(LOG_TAG, "MalformedURLException ", e);
        } catch (HttpRequest.HttpRequestException e) {
            Log.d(LOG_TAG, "HttpRequestException ", e);
        } finally {
            // Also closes the connection when an exception is thrown between send and the explicit
            // disconnect.
            if (request != null) request.disconnect();
        }

        // Reached only after one of the caught exceptions; callers cannot tell which failure
        // occurred.
        return null;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        Log.d(LOG_TAG, this.hashCode() + " onStartLoading");
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        Log.d(LOG_TAG, this.hashCode() + " onStopLoading");
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        Log.d(LOG_TAG, this.hashCode() + " onForceLoad");
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        Log.d(LOG_TAG, this.hashCode() + " onAbandon");
    }

    @Override
    protected void onReset() {
        super.onReset();
        Log.d(LOG_TAG, this.hashCode() + " onReset");
    }

    private int getJsonResponseProductsCount(JSONObject responseData) throws JSONException {
        return responseData.getInt(ProductRequestTask.JSON.RESULTS_COUNT);
    }

    /**
     * Keeps the server's order. An empty results array gives an empty list, not null, so "no
     * products" stays distinct from a failed load.
     */
    private ArrayList<Product> parseJSONResponse(JSONObject responseData, String pcck) throws JSONException {
        final ArrayList<Product> products = new ArrayList<Product>();

        final JSONArray responseArray = responseData.getJSONArray(ProductRequestTask.JSON.RESULTS);
        for (int i = 0; i < responseArray.length(); i++) {
            final JSONObject productElement = responseArray.getJSONObject(i);
            final Product product = readProduct(productElement, pcck);
            products.add(product);
        }

        return products;
    }

    private Product readProduct(JSONObject productElement, String pcck) throws JSONException {
        // The same field is read twice: getInt also accepts a numeric string, so "productId": 42
        // yields 42 and "42".
        final int productId = productElement.getInt(ProductRequestTask.JSON.PRODUCT_ID);
        final String productIdString = productElement.getString(ProductRequestTask.JSON.PRODUCT_ID);
        final String description = productElement.getString(ProductRequestTask.JSON.DESCRIPTION);
        final String deepLinkUrl = productElement.getString(ProductRequestTask.JSON.DEEPLINK_URL);
        final String thumbnailUrl = productElement.getString(ProductRequestTask.JSON.THUMBNAIL_URL);
        final String title = productElement.getString(ProductRequestTask.JSON.TITLE);

        // An empty pcck in the element is replaced by the requested key, so each Product carries a
        // pcck.
        String responsePcck = JsonUtils.emptyIfNull(productElement.getString(ProductRequestTask.JSON.PCCK));
        if (TextUtils.isEmpty(responsePcck)) {
            responsePcck = pcck;
        }

        final boolean hightlight = productElement.getBoolean(ProductRequestTask.JSON.HIGHLIGHT);

        return new Product(productId, productIdString, description, deepLinkUrl, thumbnailUrl, title, responsePcck, hightlight);
    }

    /**
     * Does not start a load; the new key is read by loadInBackground the next time it runs.
     */
    public void setPcck(String pcck) {
        mPcck = pcck;
    }
}
