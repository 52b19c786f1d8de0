/*
 * Fetches the overview JSON for one product. The constructor puts the product id into the path and
 * adds the current language as the "lang" query parameter; loadDataFromNetwork then sends an
 * authenticated GET, reads the body, and wraps the status code together with the parsed JSON in a
 * JsonObjectResponse.
 */
package de.gardevo.pxc.catalog.requests;

import android.net.Uri;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.utils.Constants;

import java.net.URI;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProductDetailsRequest extends SpiceRequest<JsonObjectResponse>{

    private final static String TAG = GetProductDetailsRequest.class.getSimpleName();

    private final Uri URI;

    /**
     * The language is read here, at construction, so a later change to
     * CatalogApplication.sCurrentLanguage does not affect a request that already exists.
     */
    public GetProductDetailsRequest(String productId) {
        URI = Uri.parse(String.format("https://ws3.catalog.example/rest-catapp/pxc-catapp-product-rest-web/products/%s/overview", productId))
                .buildUpon()
                .appendQueryParameter("lang", CatalogApplication.sCurrentLanguage)
                .build();
    }

    @Override
    public JsonObjectResponse loadDataFromNetwork() throws Exception {
        // The android Uri is turned into a java.net.URL by way of java.net.URI, whose constructor
        // throws URISyntaxException for characters it does not accept.
        final URL url = new URI(URI.toString()).toURL();
        Log.d(TAG, "loadDataFromNetwork(), url: " + url);

        HttpRequest request = HttpRequest.get(url)
                .contentType("application/json")
                .acceptJson()
                .connectTimeout(Constants.SERVER_CONNECTION_TIMEOUT)
                .basic("YOUR_USERNAME", "YOUR_PASSWORD");

        String body;
        // Disconnects on a failed read too.
        try {
            body = request.body();
        } finally {
            request.disconnect();
        }
        Log.d(TAG, "loadDataFromNetwork(), body = " + body);
        // A body that is not a JSON object still produces a response, but one holding only the
        // status code with a null source, so callers must check hasJson.
        try {
            return new JsonObjectResponse(request.code(), new JSONObject(body));
        } catch (JSONException e) {
            Log.d(TAG, "loadDataFromNetwork(), failed to convert JSONObject body to Json");
            return new JsonObjectResponse(request.code());
        }
    }
}
