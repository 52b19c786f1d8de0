/*
 * Runs a paged product search. The constructor turns a 1-based start position into a page number
 * and builds the search URL with the current language. loadDataFromNetwork sends the query text
 * and the paging data as a JSON body and wraps the status code and the response JSON in a
 * JsonObjectResponse. Unlike GetProductDetailsRequest, a body that is not JSON throws instead of
 * giving a response that holds only the code.
 */
package de.gardevo.pxc.catalog.requests;

import android.net.Uri;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.utils.Constants;

import java.io.Serializable;
import java.net.URI;
import java.net.URL;

import org.json.JSONObject;

public class SearchProductsRequest extends SpiceRequest<JsonObjectResponse> implements Serializable {
	public static final int STANDARD_PAGE_SIZE = 20;
	private static final String TAG = SearchProductsRequest.class.getSimpleName();
	private final String mUserQuery;
	private final int mPageNumber;
	private final int mItemsPerPageCount;

	private final String URI;

	/**
	 * @param userQuery
	 * @param startFromPosition  (e.g. 1 gives first page result, 3 gives second page result with 2 items per page)
	 * @param itemsPerPageCount
	 */
	public SearchProductsRequest(String userQuery, int startFromPosition, int itemsPerPageCount) {
		Log.d(TAG, "new SearchProductsRequest(), userQuery = " + userQuery
						+ ", startFromPosition = " + startFromPosition
						+ ", itemsPerPageCount = " + itemsPerPageCount);
		// Positions are 1-based, so with 20 items per page the pages start at 1, 21, 41, each
		// leaving remainder 1. This check only logs and the request is still built. With 1 item
		// per page the remainder is always 0, so every position logs a warning, and with 0 the
		// modulo throws ArithmeticException.
		if (startFromPosition % itemsPerPageCount != 1) {
			Log.w(TAG, "new SearchProductsRequest(), start position("+ startFromPosition + ") not at a start of page,"
					+ " itemsPerPageCount = " + itemsPerPageCount);
		}
		// Language parameter in the query
		URI = Uri.parse("https://ws3.catalog.example/rest-catapp/pxc-catapp-product-rest-web/products/search/")
				.buildUpon()
				.appendQueryParameter("lang", CatalogApplication.sCurrentLanguage)
				.build()
				.toString();

		mUserQuery = userQuery;
		mItemsPerPageCount = itemsPerPageCount;
		// Integer division: a start of 21 with 20 per page gives 21/20+1 = 2, and a start of 1
		// gives 0+1 = 1. The doc example, 3 with 2 per page, gives 3/2+1 = 2.
		mPageNumber = startFromPosition / itemsPerPageCount + 1;
	}

	public SearchProductsRequest(String userQuery, int itemsPerPageCount) {
		// Asks for the first page, position 1.
		this(userQuery, 1, itemsPerPageCount);
	}

	@Override
	public JsonObjectResponse loadDataFromNetwork() throws Exception {
		final URL url = new URI(URI).toURL();
		JSONObject pagingData = new JSONObject();
		pagingData.put("currentPageNo", mPageNumber);
		pagingData.put("pageSize", mItemsPerPageCount);
		JSONObject body = new JSONObject();
		body.put("userQuery", mUserQuery);
		body.put("pagingData", pagingData);
		Log.d(TAG, "loadDataFromNetwork(), url: " + url + ", body = " + body);

		// send comes last in the chain because it writes the body; the headers and the
		// authentication are set before it.
		HttpRequest request = HttpRequest.get(url)
				.contentType("application/json")
				.acceptJson()
				.connectTimeout(Constants.SERVER_CONNECTION_TIMEOUT)
				.basic("YOUR_USERNAME", "YOUR_PASSWORD")
				.send(body.toString());

		String string;
		// Disconnects on a failed read too.
		try {
			string = request.body();
		} finally {
			request.disconnect();
		}
		Log.d(TAG, "loadDataFromNetwork(), body = " + string);
		// new JSONObject throws JSONException for a body that is not a JSON object, and the
		// exception leaves this method.
		return new JsonObjectResponse(request.code(), new JSONObject(string));
	}
}
