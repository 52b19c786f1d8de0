/*
 * Drives a product search screen with a text field, a barcode scanner, two toggles between recent
 * searches and recently viewed products, and a paged result list. Each query goes through
 * performRequest, whether typed, picked from history, passed in arguments or returned by the
 * scanner. performRequest either offers a web lookup for a "#" product number or resets the
 * results and asks the activity-scoped view model for the first page. States come back through
 * LiveData to handleSearchingState, and EndlessScrollListener asks for more pages near the list
 * end. On recreation the query and flags come from the saved state and the products from the view
 * model.
 */
package de.gardevo.pxc.catalog.activities.content.productsearch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.BarcodeScannerActivity;
import de.gardevo.pxc.catalog.analitycs.firebase.ParamsHelper;
import de.gardevo.pxc.catalog.base.BaseActivity;
import de.gardevo.pxc.catalog.base.BaseFragment;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.db.product.RecentlyFoundProduct;
import de.gardevo.pxc.catalog.db.search.RecentProductsManager;
import de.gardevo.pxc.catalog.db.search.SearchHistoryManager;
import de.gardevo.pxc.catalog.db.search.SearchRequest;
import de.gardevo.pxc.catalog.product_details.ProductDetailsActivity;
import de.gardevo.pxc.catalog.requests.SearchProductsRequest;
import de.gardevo.pxc.catalog.utils.Constants;
import de.gardevo.pxc.catalog.utils.SimpleTextWatcher;
import de.gardevo.pxc.catalog.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "CanBeFinal"})
public class ProductSearchFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    // Matched in onActivityResult to refresh the recently viewed list after the details screen
    // closes.
    private static final int DETAILED_VIEW_REQUEST_CODE = 777;
    // Matched in onActivityResult to run the query the scanner returns.
    private static final int BARCODE_SCANNER_REQUEST_CODE = 888;
    // The permission is requested on the host activity, so its result goes to the activity's
    // onRequestPermissionsResult and not to this fragment.
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 12345;

    // A query of this prefix followed by a number, within the web search length limit, offers a
    // web lookup instead of a catalog search.
    public static final String HASHTAG_PREFIX = "#";
    // Keys in the saved state bundle; they are written only while a search is active.
    private static final String IS_SEARCH_ACTIVE = "IS_SEARCH_ACTIVE";
    private static final String IS_ALL_ITEMS_LOADED_TAG = "IS_ALL_ITEMS_LOADED";
    private static final String SEARCH_REQUEST_TAG = "SEARCH_REQUEST";

    private final SearchHistoryManager mSearchHistoryManager = new SearchHistoryManager();
    private final RecentProductsManager mRecentProductsManager = new RecentProductsManager();
    // Neither memory nor disk caching is used, and a transparent placeholder shows while an image
    // loads; both product adapters use these options.
    public static final DisplayImageOptions DISPLAY_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(false).showImageOnLoading(R.color.transparent).build();
    private static final String TAG = ProductSearchFragment.class.getSimpleName();

    private ProductSearchViewModel mViewModel;

    private EditText mSearchView;
    private View mSearchButtonsLayout;
    private TextView mSearchResultInfo;
    private CompoundButton mRecentlyViewedButton;
    private CompoundButton mRecentlySearchedButton;
    private View mRecentSearchLayout;

    private AbsListView mRecentProductsList;
    private AbsListView mSearchResultList;
    private View mEmptyView;

    private SearchHistoryAdapter mSearchHistoryAdapter;
    private RecentProductsAdapter mRecentProductsAdapter;
    private SearchProductsAdapter mSearchProductsAdapter;

    private EndlessScrollListener mSearchResultListScrollController;
    // Set by performRequest and cleared by discardSearch; it decides whether the state is saved
    // and whether gotResponse attaches the empty view.
    private boolean mIsSearchActive;
    // The text of the search whose pages are shown, which the field may no longer hold.
    private String mSearchRequest;
    // Kept from onCreateView so that restoreInstanceStateIfNeeded can use it once the view state
    // is restored.
    private Bundle mSavedInstanceState;

    @SuppressWarnings("FieldCanBeLocal")
    private int mPageSize = SearchProductsRequest.STANDARD_PAGE_SIZE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.product_search_content, container, false);
        mSavedInstanceState = savedInstanceState;

        final View clearSearchView = contentView.findViewById(R.id.clear_search_view);
        final View scanQrCodeButton = contentView.findViewById(R.id.scan_qr_code);
        mSearchView = contentView.findViewById(R.id.search_view);
        mSearchButtonsLayout = contentView.findViewById(R.id.search_buttons_layout);
        mSearchResultInfo = contentView.findViewById(R.id.search_result_info);
        mRecentlyViewedButton = contentView.findViewById(R.id.recently_viewed);
        mRecentlySearchedButton = contentView.findViewById(R.id.recently_searched);
        mRecentSearchLayout = contentView.findViewById(R.id.recently_searched_layout);

        final AbsListView searchHistoryList = contentView.findViewById(R.id.search_history_list);
        mRecentProductsList = contentView.findViewById(R.id.recent_products_list);
        mSearchResultList = contentView.findViewById(R.id.search_result_list);

        mEmptyView = contentView.findViewById(R.id.empty_list_view);

        mRecentProductsAdapter = new RecentProductsAdapter(getActivity(), mRecentProductsManager);
        mSearchProductsAdapter = new SearchProductsAdapter(getActivity());
        mSearchHistoryAdapter = new SearchHistoryAdapter(getActivity(), mSearchHistoryManager);

        mRecentProductsList.setAdapter(mRecentProductsAdapter);
        mSearchResultList.setAdapter(mSearchProductsAdapter);
        searchHistoryList.setAdapter(mSearchHistoryAdapter);

        int defaultColumns = getResources().getInteger(R.integer.product_search_columns_count);
        // A page holds six rows of the grid; with 3 columns a request asks for 18 products.
        mPageSize = defaultColumns * 6;
        // Loading starts when the last visible item is within two rows of the end, e.g. 6 items
        // with 3 columns.
        mSearchResultListScrollController = new EndlessScrollListener(defaultColumns * 2);
        mSearchResultList.setOnScrollListener(mSearchResultListScrollController);

        mSearchResultList.setOnItemClickListener((parent, view, position, id) -> {
            showDetailedScreen(mSearchProductsAdapter.getItem(position));
        });
        mRecentProductsList.setOnItemClickListener((parent, view, position, id) -> {
            showDetailedScreen(mRecentProductsAdapter.getItem(position));
        });
        searchHistoryList.setOnItemClickListener((parent, view, position, id) -> {
            // A history entry runs its stored text again as a new search.
            performRequest(mSearchHistoryAdapter.getItem(position).getSearchRequest());
        });


        scanQrCodeButton.setOnClickListener(this);
        clearSearchView.setOnClickListener(this);
        mSearchView.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action is handled; text shorter than the minimum is
            // ignored, but the action is still consumed so the keyboard stays open.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String newRequest = v.getText().toString().trim();
                if (newRequest.length() >= Constants.MINIMUM_TEXT_SIZE_TO_SEARCH) {
                    performRequest(newRequest);
                    v.clearFocus();
                    Utils.hideKeyboard(v);
                }
                return true;
            }
            return false;
        });
        mSearchView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the field's layout from shifting when the clear
                // button toggles.
                if (s.length() > 0 && clearSearchView.getVisibility() != View.VISIBLE) {
                    clearSearchView.setVisibility(View.VISIBLE);
                } else if (s.length() == 0 && clearSearchView.getVisibility() == View.VISIBLE) {
                    clearSearchView.setVisibility(View.INVISIBLE);
                }
            }
        });

        mRecentlyViewedButton.setOnCheckedChangeListener(this);
        mRecentlySearchedButton.setOnCheckedChangeListener(this);
        // The default tab is set only on first creation.
        if (mSavedInstanceState == null) {
            mRecentlySearchedButton.setChecked(true);
        }

        // The view model is scoped to the activity, so its loaded products outlive this view; the
        // host must be a BaseActivity or the cast fails.
        mViewModel = new ViewModelProvider((BaseActivity) getActivity()).get(ProductSearchViewModel.class);
        // A view created again replaces the observer of the one before.
        mViewModel.getSearchState().removeObservers(this);
        mViewModel.getSearchState().observe(this, this::handleSearchingState);
        // The arguments are cleared after use so that a barcode or text request is not started again
        // when the view is recreated.
        if (getArguments() != null) {
            // A barcode request wins if both keys are present.
            if (getArguments().containsKey("SEARCH_VIA_BARCODE_REQUEST")) {
                onBarcodeScannerRequested();
            } else if (getArguments().containsKey("SEARCH_REQUEST")) {
                performRequest(getArguments().getString("SEARCH_REQUEST"));
            }
            getArguments().clear();
        }
        return contentView;
    }

    // Maps each search state to the status text, the scroll listener flags and the list contents;
    // any state other than the one marking a search in progress ends loading.
    private void handleSearchingState(SearchState searchState) {
        if (searchState instanceof SearchingState) {
            mSearchResultInfo.setText(R.string.product_search_status_searching_text);
        } else if (searchState instanceof SearchFailState) {
            SearchFailState failState = (SearchFailState) searchState;
            Log.d(TAG, "onRequestFailure()", failState.throwable);
            mSearchResultInfo.setText(R.string.product_search_status_request_fail);
            // Clearing the loading flag lets the scroll listener ask for a page again.
            mSearchResultListScrollController.setLoading(false);
            // Attaches the empty view now that a response, even a failed one, has arrived.
            gotResponse();
        } else if (searchState instanceof SearchResponseParseFailState) {
            SearchResponseParseFailState parseFailState = (SearchResponseParseFailState) searchState;

            Log.d(TAG, "onRequestSuccess(), failed to parse jsonObject response", parseFailState.throwable);
            mSearchResultInfo.setText(R.string.product_search_status_no_results_found);
            mSearchResultListScrollController.setLoading(false);
            new AlertDialog.Builder(getActivity())
                    .setCancelable(true)
                    .setNeutralButton(R.string.alert_ok_button, null)
                    .setMessage(R.string.alert_failed_to_parse_server_response)
                    .show();
            gotResponse();
        } else if (searchState instanceof SearchSuccessState) {
            SearchSuccessState successState = (SearchSuccessState) searchState;
            ArrayList<Product> result = successState.productsList;
            int totalProductsFound = successState.totalProductsFound;
            Log.d(TAG, "onRequestSuccess(), jsonResponse [totalProductsFound:" + totalProductsFound + "]: " + result);

            mSearchResultListScrollController.setLoading(false);
            String searchValue = mSearchRequest;
            // A total of zero or less leaves the list as performRequest cleared it.
            if (totalProductsFound <= 0) {
                mSearchResultInfo.setText(R.string.product_search_status_no_results_found);
            } else {
                String text = getResources().getQuantityString(R.plurals.product_search_status_result_text_pattern,
                        totalProductsFound, totalProductsFound, searchValue);
                mSearchResultInfo.setText(text);
                // The state carries every page loaded so far, so it replaces the shown list.
                mSearchProductsAdapter.clearAll();
                mSearchProductsAdapter.addFoundProducts(result);
                mSearchProductsAdapter.notifyDataSetChanged();
            }
            // Paging stops once the loaded count reaches the server total; with pages of 18 and a
            // total of 40, the third response brings 4 items and 40 == 40 ends it.
            if (totalProductsFound == result.size()) {
                mSearchResultListScrollController.setAllItemsLoaded(true);
            }
            gotResponse();
        }
    }

    // On "yes", builds a URL from the configured pattern with the product number, the device
    // locale's country and the app language, and opens it with ACTION_VIEW; no catalog search or
    // history entry is made.
    private void askUserForWebSearch(int productId) {
        new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    String country = Locale.getDefault().getCountry();
                    String language = CatalogApplication.sCurrentLanguage;
                    String uriPath = getString(R.string.cfg_product_search_url, String.valueOf(productId), country, language);
                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                    openUrlIntent.setData(Uri.parse(uriPath));
                    startActivity(openUrlIntent);
                })
                .setNegativeButton(android.R.string.no, null)
                .setMessage(getString(R.string.product_search_barcode_open_webcode, String.valueOf(productId)))
                .show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        if (mIsSearchActive) {
            outState.putBoolean(IS_SEARCH_ACTIVE, true);
            outState.putBoolean(IS_ALL_ITEMS_LOADED_TAG, mSearchResultListScrollController.isAllItemsLoaded());
            outState.putString(SEARCH_REQUEST_TAG, mSearchRequest);
        }
        Log.d(TAG, "onSaveInstanceState(), outState = " + outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restoreInstanceStateIfNeeded();
    }

    // Uses the bundle kept from onCreateView, so nothing happens on a first creation.
    public void restoreInstanceStateIfNeeded() {
        if (mSavedInstanceState != null) {
            restoreInstanceState(mSavedInstanceState);
        }
    }

    public void restoreInstanceState(Bundle savedState) {
        Log.d(TAG, "restoreInstanceState(), savedState = " + savedState);
        if (savedState.containsKey(IS_SEARCH_ACTIVE)) {
            // getAllProducts returns a copy of every page loaded before recreation.
            mSearchProductsAdapter.addFoundProducts(mViewModel.getAllProducts());
            mIsSearchActive = true;
            mSearchRequest = savedState.getString(SEARCH_REQUEST_TAG);
            mSearchResultList.setEmptyView(mEmptyView);
            showSearchList();
        }
        // With no active search the key is absent and the flag falls back to false.
        mSearchResultListScrollController.setAllItemsLoaded(savedState.getBoolean(IS_ALL_ITEMS_LOADED_TAG, false));
    }

    // Records the product in the recently viewed list before opening its details, then logs a
    // selection event for analytics.
    private void showDetailedScreen(Product product) {
        Log.d(TAG, "showDetailedScreen()");
        RecentlyFoundProduct selectedProduct = RecentlyFoundProduct.from(product);
        mRecentProductsManager.addRecentProduct(selectedProduct);
        startActivityForResult(ProductDetailsActivity.prepareIntent(getActivity(), selectedProduct), DETAILED_VIEW_REQUEST_CODE);
        FirebaseAnalytics.getInstance(getActivity()).logEvent("product_selection_search", ParamsHelper.getProductParams(product));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_qr_code:
                onBarcodeScannerRequested();
                break;
            case R.id.clear_search_view:
                // Clearing the field alone does not end the search; discardSearch restores the tab
                // view and cancels the request.
                mSearchView.setText("");
                mSearchView.clearFocus();
                Utils.hideKeyboard(mSearchView);
                discardSearch();
                break;
        }
    }

    // The scanner opens only when the camera permission is already granted; otherwise a rationale
    // toast may show and the permission is requested.
    private void onBarcodeScannerRequested() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {
                Toast.makeText(getActivity(), R.string.perm_msg_camera_for_barcode, Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            showBarcodeScannerActivity();
        }
    }

    public void showBarcodeScannerActivity() {
        startActivityForResult(new Intent(getActivity(), BarcodeScannerActivity.class), BARCODE_SCANNER_REQUEST_CODE);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()) {
            case R.id.recently_viewed:
                if (checked) {
                    showRecentlyViewedItems();
                }
                break;
            case R.id.recently_searched:
                if (checked) {
                    showRecentSearches();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DETAILED_VIEW_REQUEST_CODE:
                // The adapter rereads the recent products from their manager on notify, so a
                // product added before opening details appears now.
                mRecentProductsAdapter.notifyDataSetChanged();
                break;
            case BARCODE_SCANNER_REQUEST_CODE:
                // The result code is not checked; the presence of the extra alone starts a search.
                if (data != null && data.hasExtra("SEARCH_REQUEST")) {
                    String request = data.getStringExtra("SEARCH_REQUEST");
                    performRequest(request);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void showRecentSearches() {
        Log.d(TAG, "showRecentSearches()");
        mRecentSearchLayout.setVisibility(View.VISIBLE);
        mRecentProductsList.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void showRecentlyViewedItems() {
        Log.d(TAG, "showRecentlyViewedItems()");
        mRecentSearchLayout.setVisibility(View.GONE);
        mRecentProductsList.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    // Runs a new search for the given text, resetting all paging state, or offers a web lookup
    // when the text is a "#" product number.
    public void performRequest(String newRequest) {
        Log.d(TAG, "performSearch()");
        // Set before the branch, so a web lookup also marks the search as active.
        mIsSearchActive = true;

        // Skips setText when the field already holds the text, e.g. for a typed query, leaving the
        // field and cursor untouched.
        if (!mSearchView.getText().toString().equals(newRequest)) {
            mSearchView.setText(newRequest);
        }

        int productID = -1;
        try {
            // "#12345" gives 12345, while "A123" gives 123 but fails the prefix test below; a
            // parse failure keeps -1.
            productID = Integer.parseInt(newRequest.substring(1));
        } catch (NumberFormatException nfe) {
            Log.e(TAG, "convertToInteger", nfe);
        }

        if (productID != -1 && newRequest.startsWith(HASHTAG_PREFIX) && newRequest.length() <= Constants.MAXIMUM_TEXT_SIZE_TO_WEB_SEARCH) {
            askUserForWebSearch(productID);
        } else {
            showSearchList();
            mSearchHistoryManager.addSearchRequest(new SearchRequest(newRequest, System.currentTimeMillis()));
            mSearchHistoryAdapter.notifyDataSetChanged();
            // Both lists are cleared before the request because the view model derives the start
            // index from its product count; otherwise a new query would start at the old offset.
            mSearchProductsAdapter.clearAll();
            mSearchProductsAdapter.notifyDataSetChanged();
            mViewModel.clearAllProducts();
            // Set before the request so the success text names this query.
            mSearchRequest = newRequest;
            performRequest(newRequest, mPageSize);
            // Marking the search as loading keeps the scroll listener from asking for page two
            // before page one arrives.
            mSearchResultListScrollController.setAllItemsLoaded(false);
            mSearchResultListScrollController.setLoading(true);
        }
    }

    private void showSearchList() {
        Log.d(TAG, "showSearchList()");
        mSearchButtonsLayout.setVisibility(View.INVISIBLE);
        mSearchResultInfo.setVisibility(View.VISIBLE);
        mSearchResultList.setVisibility(View.VISIBLE);
        mRecentProductsList.setVisibility(View.GONE);
        mRecentSearchLayout.setVisibility(View.GONE);
    }

    // Ends the search view: hides the results, detaches the empty view, asks the view model to
    // cancel, and returns to whichever tab is checked.
    private void discardSearch() {
        Log.d(TAG, "discardSearch()");
        mIsSearchActive = false;
        mSearchButtonsLayout.setVisibility(View.VISIBLE);
        mSearchResultInfo.setVisibility(View.INVISIBLE);
        mSearchResultList.setEmptyView(null);
        mEmptyView.setVisibility(View.GONE);
        mSearchResultInfo.setText("");
        mSearchProductsAdapter.clearAll();
        mSearchProductsAdapter.notifyDataSetChanged();
        mSearchResultList.setVisibility(View.GONE);
        cancelSearchRequest();
        if (mRecentlyViewedButton.isChecked()) {
            showRecentlyViewedItems();
        } else if (mRecentlySearchedButton.isChecked()) {
            showRecentSearches();
        }
    }

    private void cancelSearchRequest() {
        Log.d(TAG, "cancelSearchRequest()");
        mViewModel.cancelSearch();
    }

    // Requests the next page of the shown search. The start index follows the number of products
    // already loaded.
    private void onMoreItemsRequested() {
        Log.d(TAG, "onMoreItemsRequested()");
        performRequest(mSearchRequest, mPageSize);
        mSearchResultListScrollController.setLoading(true);
    }

    // The empty view is detached while a page loads so an empty list does not read as "no
    // results"; gotResponse attaches it again.
    public void performRequest(String searchRequest, int pageSize) {
        mSearchResultList.setEmptyView(null);
        mEmptyView.setVisibility(View.GONE);
        mViewModel.performRequest(searchRequest, pageSize);
    }

    private void gotResponse() {
        // A response arriving after discardSearch does not bring back the empty view.
        if (mIsSearchActive) {
            mSearchResultList.setEmptyView(mEmptyView);
        }
    }

    // Reads the recent products from the manager on construction and again on each
    // notifyDataSetChanged, so changes in the manager show after a notify.
    private static class RecentProductsAdapter extends BaseProductAdapter<RecentlyFoundProduct> {
        private final RecentProductsManager mRecentProductsManager;

        RecentProductsAdapter(Context context, RecentProductsManager recentProductsManager) {
            super(context);
            mRecentProductsManager = recentProductsManager;
            mProductsList = mRecentProductsManager.getRecentProducts();
        }

        @Override
        public void notifyDataSetChanged() {
            mProductsList = mRecentProductsManager.getRecentProducts();
            super.notifyDataSetChanged();
        }

        @Override
        protected DisplayImageOptions getDisplayImageOptions() {
            return DISPLAY_IMAGE_OPTIONS;
        }
    }

    // addFoundProducts appends and does not notify, so the caller must.
    private static class SearchProductsAdapter extends BaseProductAdapter<Product> {
        SearchProductsAdapter(Context context) {
            super(context);
            mProductsList = new ArrayList<>();
        }

        void addFoundProducts(List<Product> products) {
            mProductsList.addAll(products);
        }

        @Override
        protected DisplayImageOptions getDisplayImageOptions() {
            return DISPLAY_IMAGE_OPTIONS;
        }
    }

    // An inner class so it can call onMoreItemsRequested; loading blocks a second request while
    // one is pending and mIsLoaded stops paging for good.
    private class EndlessScrollListener implements AbsListView.OnScrollListener {
        private int visibleThreshold;
        private boolean loading = false;
        private boolean mIsLoaded = false;

        EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // With 18 items, 9 visible and the first visible at 3, a threshold of 6 gives 18 - 9
            // <= 3 + 6, so the end is near.
            if (totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
                Log.d(TAG, "onScroll() scrolled down, mIsLoaded = " + mIsLoaded + ", loading = " + loading);
                // More than one item is needed, so an empty or one-item list never requests a
                // page.
                if (!mIsLoaded && !loading && totalItemCount > 1) {
                    onMoreItemsRequested();
                }
            }
        }

        public void setLoading(boolean loading) {
            Log.d(TAG, "setLoading = " + loading);
            this.loading = loading;
        }

        void setAllItemsLoaded(boolean loaded) {
            Log.d(TAG, "setAllItemsLoaded = " + loaded);
            mIsLoaded = loaded;
        }

        boolean isAllItemsLoaded() {
            return mIsLoaded;
        }
    }
}
