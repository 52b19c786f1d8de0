/*
 * Builds and drives a paged product grid for one product category at a time. onCreate inflates the
 * layout and registers a ProductLoader under a fixed loader id. It also sets up a RecyclerView
 * whose header spans a full row, and its scroll listener enqueues the next page when the end comes
 * near. The category, more and filter-removal callbacks reset the adapter and the loader queue
 * when the category key changes, then enqueue page 1. Task callbacks append the results and switch
 * the progress and no-products views. The loaded products, page and category key go into the saved
 * Bundle and are restored in the next onCreate.
 */
package de.gardevo.pxc.catalog.activities.content.productcatalog.productcomponent;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.DetailActivity;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent.ViewMode;
import de.gardevo.pxc.catalog.analitycs.AnalyticsConstants;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.db.category.ProductCategory;
import de.gardevo.pxc.catalog.db.category.ProductResource;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.utils.ImageLoaderSettings;
import de.gardevo.pxc.catalog.utils.Utils;

import java.util.ArrayList;

/**
 * Acts as both the loader factory (LoaderCallbacks) and the receiver of task results
 * (ProductLoaderListener); onCreate must run before any other method, because it assigns the
 * context, views and adapter that every other method uses.
 */
public class ProductsLoaderManager implements LoaderManager.LoaderCallbacks<String>, ProductLoaderListener {

    /**
     * Columns per grid row; the header row always takes all of them through the span size lookup.
     */
    private static final int SPAN_COUNT_PHONE = 1;
    private static final int SPAN_COUNT_TABLET = 3;

    /**
     * How close to the end of the list the last visible item may be before the next page is
     * requested; tablets prefetch earlier because each row holds three items.
     */
    private static final int CACHE_COUNT_PHONE = 3;
    private static final int CACHE_COUNT_TABLET = 6;

    /**
     * The same id is used for initLoader and for every later getLoader lookup, and onCreateLoader
     * only builds a loader for this id.
     */
    private static final int LOADER_ID = 1012;
    private int mCacheCount;
    private static final String TAG_CURRENT_PAGE_PRODUCT = "current_page_product";

    private static final String EXTRA_PRODUCTS = "product_saved";
    private static final String EXTRA_CURRENT_PAGE_PCCK = "current_pcck";

    /**
     * Holds the page number from the last finished task; it is saved and restored, while the
     * scroll listener takes the next page from the adapter instead.
     */
    private int mCurrentPage = 1;
    /**
     * Key of the category whose products are shown or loading; a different key in the category
     * callbacks triggers a full reset.
     */
    private String mPcck;
    private ProductAdapter mProductsAdapter;
    private View mProgressBar;
    private ConfigManager mConfigManager;
    private View mNoProductsMessageView;
    private View mHeaderContentView;
    private ViewGroup mHeaderView;
    private ImageView mProductCategoryImage;
    private TextView mProductCategorySummary;
    private TextView mProductCategoryHeadline;
    private TextView mProductCategoryGridTitle;
    private ProductCatalogNewProductsManager mProductCatalogNewProductsManager;
    private View mFilterView;
    private TextView mFilterDescView;
    private Activity mContext;
    private GridLayoutManager manager;

    public View onCreate(final Activity context, Bundle savedInstanceState) {
        mContext = context;

        View rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_recycler_view, null);

        mProgressBar = rootView.findViewById(R.id.progress_product_loading);
        mNoProductsMessageView = rootView.findViewById(R.id.no_products_message);
        mConfigManager = new ConfigManager(mContext);


        // On first creation initLoader calls onCreateLoader, which needs mContext, so the
        // assignment above must come first; registering this object as listener routes task
        // results back here.
        final ProductLoader loaderProducts = (ProductLoader)mContext.getLoaderManager().initLoader(LOADER_ID, null, this);
        loaderProducts.setProductRequestListener(this);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);

        int lookupSpanCount;
        if (CatalogApplication.getsInstance().isTablet()) {
            lookupSpanCount = SPAN_COUNT_TABLET;
            mCacheCount = CACHE_COUNT_TABLET;

        } else {
            lookupSpanCount = SPAN_COUNT_PHONE;
            mCacheCount = CACHE_COUNT_PHONE;

        }

        manager = new GridLayoutManager(mContext, lookupSpanCount);
        recyclerView.setLayoutManager(manager);

        // Inflated with the RecyclerView as parent only for layout params and not attached; the
        // header content is added into it later in onCreate.
        mHeaderView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.header, recyclerView, false);
        mHeaderContentView = LayoutInflater.from(mContext).inflate(R.layout.header_content, mHeaderView, false);
        View detailView = mHeaderContentView.findViewById(R.id.detail_view);
        mProductCategoryImage = mHeaderContentView.findViewById(R.id.product_category_image);
        mProductCategorySummary = mHeaderContentView.findViewById(R.id.product_category_summary);
        mProductCategoryHeadline = mHeaderContentView.findViewById(R.id.product_category_headline);
        mProductCategoryGridTitle = mHeaderContentView.findViewById(R.id.product_category_grid_title);
        // Passes whatever headline and summary text the header currently shows to the detail
        // screen.
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DetailActivity.class);
                intent.putExtra("title_detail", mProductCategoryHeadline.getText().toString());
                intent.putExtra("desc_detail", mProductCategorySummary.getText().toString());

                v.getContext().startActivity(intent);
            }
        });


        mFilterView = rootView.findViewById(R.id.filter_view);
        mFilterDescView = mFilterView.findViewById(R.id.filter_description);

        mProductsAdapter = new ProductAdapter(mHeaderView, 0, lookupSpanCount, getAnalyticsConstantDetails(), isShowNewProductBadge());
        recyclerView.setAdapter(mProductsAdapter);

       // Makes the header cell as wide as the whole grid, e.g. 3 spans on a tablet, while each
       // product takes one span.
       manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                return (mProductsAdapter.isHeader(position)) ? manager.getSpanCount() : 1;
            }
        });
        recyclerView.setHasFixedSize(false);

        // Runs on every scroll step, so the isTaskInQueue check is what keeps the same page from
        // being queued many times; nothing is requested while offline.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {

                if(Utils.isNetworkAvailable(mContext)) {
                    //список прокручен в самый низ и появилось ещё, загрузим ещё
                    int lastPos = manager.findLastVisibleItemPosition();

                    int pageNumberProducts = mProductsAdapter.getPageNumber() + 1;

                    // Example on a tablet: 30 items, last visible position 24, so 30 - 24 = 6 <= 6
                    // and the next page is queued unless it is already waiting.
                    if (manager.getItemCount() - lastPos <= mCacheCount && !loaderProducts.isTaskInQueue(pageNumberProducts)) {
                        addTask(pageNumberProducts);
                    }
                }
            }
        });

        // Restores the previous list, page and category key so a recreated screen does not start
        // empty; the adapter is refilled before the header content is attached.
        if (savedInstanceState != null) {
            mCurrentPage = savedInstanceState.getInt(TAG_CURRENT_PAGE_PRODUCT, 1);
            mPcck = savedInstanceState.getString(EXTRA_CURRENT_PAGE_PCCK);
            mProductsAdapter.appendProducts(savedInstanceState.getParcelableArrayList(EXTRA_PRODUCTS));
        }

        // Header content starts attached, which is the state the CATEGORY view mode expects;
        // onChangeViewMode may detach it later.
        mHeaderView.addView(mHeaderContentView);

        // Subclasses can return false from useHeader to skip the new-products section, leaving
        // mProductCatalogNewProductsManager null, which the later null checks allow.
        if(useHeader()){
            mProductCatalogNewProductsManager = new ProductCatalogNewProductsManager();
            mProductCatalogNewProductsManager.onCreate(mContext, mHeaderContentView.findViewById(R.id.new_products_container), savedInstanceState);
        }

        return rootView;
    }

    /**
     * A null category is ignored; otherwise getPcck must be non-null, since equals is called on
     * it.
     */
    public void onProductCategorySelected(ProductCategory productCategory, ProductResource productResource) {

        if (productCategory != null) {
           if (!productCategory.getPcck().equals(mPcck)) {
                mPcck = productCategory.getPcck();
                mProgressBar.setVisibility(View.VISIBLE);

                mNoProductsMessageView.setVisibility(View.GONE);
                // Clearing the adapter and the loader queue together keeps pages queued for the
                // old category from being appended to the new one; loading then restarts at page
                // 1.
                mProductsAdapter.clearAll();

               ProductLoader loaderProducts = (ProductLoader)mContext.getLoaderManager().<String>getLoader(LOADER_ID);
                loaderProducts.clearAllTasks();

               addTask(1);
            }else if (!showMessageIfEmpty()){
                hideMessage();
            }

            if(mProductCatalogNewProductsManager != null) {
                mProductCatalogNewProductsManager.onProductCategorySelected(productCategory);
            }

            showFilterIfNecessary(productResource);
            addGridTitle(productResource);
        }
    }

    /**
     * Same reset rule as onProductCategorySelected but without a null check, so productCategory
     * must not be null.
     */
    public void onProductCategoryMore(ProductCategory productCategory, ProductResource productResource) {

        if (!productCategory.getPcck().equals(mPcck)) {
            mPcck = productCategory.getPcck();
            mProgressBar.setVisibility(View.VISIBLE);

            mNoProductsMessageView.setVisibility(View.GONE);
            mProductsAdapter.clearAll();

            ProductLoader loaderProducts = (ProductLoader)mContext.getLoaderManager().<String>getLoader(LOADER_ID);
            loaderProducts.clearAllTasks();

            addTask(1);
        }else if (!showMessageIfEmpty()){
            hideMessage();
        }

        // The header image and summary are only updated while the header content is attached,
        // which happens in the CATEGORY view mode.
        if(mHeaderView.indexOfChild(mHeaderContentView) != -1) {
            addProductCategoryImage(productCategory.getUrlPicture());
            addProductCategorySummary(productResource);
        }

        addGridTitle(productResource);

        if(mProductCatalogNewProductsManager != null) {
            mProductCatalogNewProductsManager.onProductCategoryMore(productCategory);
        }
    }

    /**
     * Refreshes only the header image and summary, using the resource for the current language,
     * and only while the header content is attached.
     */
    public void changeCategoryContent(ProductCategory productCategory) {

        if(mHeaderView.indexOfChild(mHeaderContentView) != -1) {
            addProductCategoryImage(productCategory.getUrlPicture());
            ProductResource productResource = productCategory.getProductResource(CatalogApplication.sCurrentLanguage);
            addProductCategorySummary(productResource);
        }
    }


    public void onChangeViewMode(int newViewMode){
        // only the CATEGORY view mode shows the header content
        if (newViewMode == ViewMode.CATEGORY) {
            if(mHeaderView.indexOfChild(mHeaderContentView) == -1){
                mHeaderView.addView(mHeaderContentView);
            }
        } else {
            // removeView has no effect when the content is already detached, so repeated
            // non-CATEGORY modes are harmless.
            mHeaderView.removeView(mHeaderContentView);
        }
    }

    /**
     * Stores the values that onCreate reads back under the same keys, plus the new-products state
     * when that section exists.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(EXTRA_PRODUCTS, mProductsAdapter.getAllProducts());
        outState.putInt(TAG_CURRENT_PAGE_PRODUCT, mCurrentPage);
        outState.putString(EXTRA_CURRENT_PAGE_PCCK, mPcck);

        if(mProductCatalogNewProductsManager != null) {
            mProductCatalogNewProductsManager.onSaveInstanceState(outState);
        }
    }


    /**
     * The task captures mPcck and isHighlightsOnly at enqueue time, so a category change
     * afterwards does not alter tasks already queued.
     */
    protected void addTask(int page) {
        ProductRequestTask task = new ProductRequestTask(page, mPcck, isHighlightsOnly());
        getProductLoader().addTask(task);
    }

    @Override
    public void onTaskStart(ProductRequestTask task) {
    }

    @Override
    public void onTaskSchedule(ProductRequestTask task, Integer pageNumber) {
    }

    /**
     * A null result is treated like an error; otherwise non-empty pages are appended and the empty
     * message appears only when no task is left and the adapter holds no products.
     */
    @Override
    public void onTaskFinish(ProductRequestTask task, Pair<Integer, ArrayList<Product>> result) {
        if (result != null) {
            ProductLoader loaderProducts = getProductLoader();

            if(loaderProducts != null) {

                if (!result.second.isEmpty()) {
                    mProductsAdapter.appendProducts(result.second);
                }

                mProgressBar.setVisibility(View.GONE);

                if (loaderProducts.isQueueEmpty() && mProductsAdapter.isEmptyListProducts()) {
                    //если нет результатов и нет заданий
                    mNoProductsMessageView.setVisibility(View.VISIBLE);
                }else {
                    mNoProductsMessageView.setVisibility(View.GONE);
                }

                // Taken from the result itself, so with several queued tasks it reflects whichever
                // finished last.
                mCurrentPage = result.first;
            }

        } else {
            showMessageIfEmpty();
        }
    }

    /**
     * Errors leave the list as it is and only show the empty message when nothing else is queued
     * or listed.
     */
    @Override
    public void onTaskError(ProductRequestTask task, Throwable error) {
        showMessageIfEmpty();
    }

    @Override
    public void onTaskCancel(ProductRequestTask task, Throwable error) {
    }

    /**
     * Any other id yields null.
     */
    @Override
    public Loader<String> onCreateLoader(int loaderId, Bundle bundle) {
        Loader<String> productLoader = null;
        switch (loaderId) {
            case LOADER_ID:
                productLoader = new ProductLoader(mContext);
                break;
        }

        return productLoader;
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String s) {
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }

    /**
     * Loads the category picture through the image loader, but a custom ViewAware sets the result
     * as the view's background instead of its image content; drawable results are ignored.
     */
    private void addProductCategoryImage(String urlPicture) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = ImageLoaderSettings.getOptions();

        ViewAware imageViewAware = new ViewAware(mProductCategoryImage) {
            @Override
            protected void setImageDrawableInto(Drawable drawable, View view) {
            }

            @Override
            protected void setImageBitmapInto(Bitmap bitmap, View view) {
                //обработаем bitmap

                int oldWidth = bitmap.getWidth();
                float percentage = 0.1f;
                // Keeps a vertical band from 10% to 62% of the width at full height, e.g. 1000 px
                // wide gives left 100 and width 520, covering x 100 to 620.
                int left = (int) (oldWidth * percentage);

                float percentage2 = 0.52f;
                int width = (int) (oldWidth * percentage2);

                Bitmap croppedBmp = Bitmap.createBitmap(bitmap, left, 0,
                        width, bitmap.getHeight());

                Drawable drawable = new BitmapDrawable(croppedBmp);
                view.setBackgroundDrawable(drawable);

            }
        };
        // The stored picture path is turned into a full URL by ConfigManager before loading.
        imageLoader.displayImage(mConfigManager.getFullContentUrl(urlPicture), imageViewAware, options);
    }

    private void addGridTitle(ProductResource productResource) {
        mProductCategoryGridTitle.setText(productResource.getHeadline());
    }

    /**
     * A null summary leaves the previous summary text in place; the headline is rendered as HTML
     * and also reused as grid title.
     */
    private void addProductCategorySummary(ProductResource productResource) {
        String summary = productResource.getSummary();
        if (summary != null) {
            mProductCategorySummary.setText(Html.fromHtml(summary));
        }

        mProductCategoryHeadline.setText(Html.fromHtml(productResource.getHeadline()));
        addGridTitle(productResource);
    }

    private ProductLoader getProductLoader(){
        return (ProductLoader)mContext.getLoaderManager().<String>getLoader(LOADER_ID);
    }

    /**
     * Returns true as soon as the empty state is detected, but the visibility changes are posted
     * to the view's message queue and so take effect later on the UI thread.
     */
    private boolean showMessageIfEmpty() {
        ProductLoader loaderProducts = getProductLoader();

        if (loaderProducts != null) {
            Log.i("test", "showMessageIfEmpty loaderProducts.isQueueEmpty() " + loaderProducts.isQueueEmpty() + " mProductsAdapter.isEmptyListProducts() " + mProductsAdapter.isEmptyListProducts());
            if (loaderProducts.isQueueEmpty() && mProductsAdapter.isEmptyListProducts()) {
                mProgressBar.post(new Runnable() {
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        mNoProductsMessageView.setVisibility(View.VISIBLE);
                    }
                });

                return true;
            }
        }
        return false;
    }

    /**
     * Hides the progress bar as INVISIBLE, so it keeps its space, unlike the GONE used elsewhere.
     */
    private void hideMessage() {
        mProgressBar.post(new Runnable() {
            public void run() {
                mProgressBar.setVisibility(View.INVISIBLE);
                mNoProductsMessageView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hook for subclasses; the new-products section is created by default.
     */
    protected boolean useHeader(){
        return true;
    }

    /**
     * Same reset rule as the category callbacks; the filter bar is hidden in both branches.
     */
    public void onRemoveFilter(ProductCategory productCategory) {
        if (!productCategory.getPcck().equals(mPcck)) {
            mPcck = productCategory.getPcck();
            mProgressBar.setVisibility(View.VISIBLE);

            mNoProductsMessageView.setVisibility(View.GONE);
            mProductsAdapter.clearAll();

            ProductLoader loaderProducts = (ProductLoader)mContext.getLoaderManager().<String>getLoader(LOADER_ID);
            loaderProducts.clearAllTasks();

            addTask(1);
        }else if (!showMessageIfEmpty()){
            hideMessage();
        }

        hideFilter();
    }


    /**
     * Hook passed to the adapter; no badge by default.
     */
    protected boolean isShowNewProductBadge(){
        return false;
    }

    /**
     * Hook passed to the adapter as the analytics page name for product details.
     */
    protected String getAnalyticsConstantDetails(){
        return AnalyticsConstants.Pagenames.ProductDetails;
    }

    /**
     * Runs only on tablets and when not highlights-only; on phones the filter bar's visibility is
     * left unchanged here.
     */
    private void showFilterIfNecessary(ProductResource productResource) {
        if(CatalogApplication.getsInstance().isTablet() && !isHighlightsOnly()) {

            // The filter bar appears only when the header content is detached, i.e. outside the
            // CATEGORY view mode.
            if(mHeaderView.indexOfChild(mHeaderContentView) == -1) {
                mFilterView.setVisibility(View.VISIBLE);

                Resources resources = mFilterView.getResources();
                String text = resources.getString(R.string.product_catalog_filter_description);
                // The string resource is used as a format pattern, and the category headline fills
                // its placeholder.
                String desc = String.format(text, productResource.getHeadline());

                mFilterDescView.setText(desc);
            }else {
                mFilterView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Guards against a call before onCreate has found the filter view.
     */
    private void hideFilter() {
        if(mFilterView != null) {
            mFilterView.setVisibility(View.GONE);
        }
    }

    /**
     * Hook for subclasses; when true, tasks request highlights only and the filter bar is never
     * shown.
     */
    protected boolean isHighlightsOnly(){
        return false;
    }
}
