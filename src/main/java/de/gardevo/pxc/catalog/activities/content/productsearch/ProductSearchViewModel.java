/*
 * Runs paged product searches off the main thread and reports each step as a SearchState through
 * LiveData. productsList gathers every page of the current query, and the next page starts after
 * it, so a new query needs clearAllProducts first. On success the response's results are parsed
 * into Products and the whole list is posted with the server total.
 */
package de.gardevo.pxc.catalog.activities.content.productsearch;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import de.gardevo.pxc.catalog.base.BaseViewModel;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.requests.JsonObjectResponse;
import de.gardevo.pxc.catalog.requests.SearchProductsRequest;
import de.gardevo.pxc.catalog.utils.RxUtil;

import io.reactivex.Observable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSearchViewModel extends BaseViewModel {
    private static final String TAG = ProductSearchViewModel.class.getSimpleName();

    private final MutableLiveData<SearchState> searchState = new MutableLiveData<>();
    private final ArrayList<Product> productsList = new ArrayList<>();

    private SearchProductsRequest mRequest;

    public LiveData<SearchState> getSearchState() {
        return searchState;
    }

    public void performRequest(String searchValue, int pageSize) {
        // Start indexes are one-based: with 18 products loaded the next page starts at 19.
        mRequest = new SearchProductsRequest(searchValue, productsList.size() + 1, pageSize);

        Observable.fromCallable(mRequest::loadDataFromNetwork)
                .compose(RxUtil.addToCompositeDisposable(this))
                .doOnSubscribe(disposable -> searchState.postValue(new SearchingState()))
                .compose(RxUtil.applySchedulers())
                .subscribe(result -> {
                    Log.d(TAG, "doSearchRequest: success, result = " + result);
                    onResponseSuccess(result);
                }, throwable -> {
                    Log.d(TAG, "doSearchRequest: fail", throwable);
                    // postValue is used because it may be called from any thread.
                    searchState.postValue(new SearchFailState(throwable));
                });
    }

    private void onResponseSuccess(JsonObjectResponse response) {
        Log.d(TAG, "onRequestSuccess(), jsonResponse = " + response);
        ArrayList<Product> results = new ArrayList<>();
        try {
            JSONArray productArray = response.source.getJSONArray("results");
            int noOfResults = response.source.getInt("noOfResults");
            JSONObject productObject;
            for (int i = 0; i < productArray.length(); i++) {
                productObject = productArray.getJSONObject(i);
                Product product = Product.fromJson(productObject);
                results.add(product);
            }
            // Items are appended only after all of them parse, so a parse error leaves the list
            // unchanged.
            productsList.addAll(results);
            searchState.postValue(new SearchSuccessState(productsList, noOfResults));
        } catch (JSONException e) {
            Log.d(TAG, "onRequestSuccess(), failed to parse jsonObject response", e);
            searchState.postValue(new SearchResponseParseFailState(e));
        }
    }

    public void cancelSearch() {
    }

    public void clearAllProducts() {
        productsList.clear();
    }

    /**
     * Returns a copy, so the caller's list does not change with later pages.
     */
    public ArrayList<Product> getAllProducts(){
        return new ArrayList<>(productsList);
    }
}
