/*
 * Runs a collapsible block of new products above a catalog: it inflates the block into a parent
 * view, drives a cyclic pager through NewProductsAdapter, and loads data with a framework Loader
 * driven by the current category key. When the key changes, the manager stores it, collapses the
 * parent to zero height, clears the adapter and forces a reload; a non-empty result expands the
 * parent again with an animation. onCreate must run first, since it registers the loader and
 * builds the adapter that later callbacks use. onSaveInstanceState keeps the list, the key and the
 * position for the next onCreate.
 */
package de.gardevo.pxc.catalog.activities.content.productcatalog.productcomponent;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.NewProductsActivity;
import de.gardevo.pxc.catalog.db.category.ProductCategory;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.evaluators.HeightEvaluator;
import de.gardevo.pxc.catalog.ui.page_indicator.CyclicPageIndicator;
import de.gardevo.pxc.catalog.ui.scroll.CyclicView;

import java.util.ArrayList;

public class ProductCatalogNewProductsManager implements LoaderManager.LoaderCallbacks<ArrayList<Product>>, View.OnClickListener {

    private static final String EXTRA_PRODUCTS = "new_product_saved";
    private static final String EXTRA_CURRENT_PAGE_PCCK = "current_new_products_pcck";
    private static final String EXTRA_CURRENT_POSITION = "current_position";
    private static final int LOADER_NEWPRODUCTS_ID = 1013;

    private int mCurrentItemPosition;
    private String mPcck;

    private NewProductsAdapter mNewProductsAdapter;
    private ViewGroup mParentViewGroup;
    private CyclicView mCyclicView;
    private Activity mContext;
    private View mPrevItemView;
    private View mNextItemView;

    public void onCreate(Activity context, ViewGroup parent, Bundle savedInstanceState) {

        mContext = context;
        mParentViewGroup = parent;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View newProductsView = inflater.inflate(R.layout.header_newproducts_layout, null);

        // mPcck has not yet been restored from saved state at this point, so a newly created
        // loader starts with the field's current value; updateDataSet later pushes the real key
        // into that same loader.
        mContext.getLoaderManager().initLoader(LOADER_NEWPRODUCTS_ID, null, this);
        mCyclicView = newProductsView.findViewById(R.id.newproducts_pager);
        mCyclicView.addListener(new CyclicView.SimpleCyclicViewListener() {
            @Override
            public void onItemSelected(int position) {
                mCurrentItemPosition = position;
            }
        });
        mCyclicView.setTouchable(false);
        newProductsView.findViewById(R.id.show_all_new_products).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full new-products screen for the current key and closes the current
                // activity.
                Intent intent = new Intent(mContext, NewProductsActivity.class);
                intent.putExtra("PCCK_KEY", mPcck);
                mContext.startActivity(intent);
                mContext.finish();
            }
        });

        CyclicPageIndicator indicator = newProductsView.findViewById(R.id.new_products_indicator);

        mPrevItemView = newProductsView.findViewById(R.id.new_product_left_arrow);
        mNextItemView = newProductsView.findViewById(R.id.new_product_right_arrow);

        mPrevItemView.setOnClickListener(this);
        mNextItemView.setOnClickListener(this);

        mNewProductsAdapter = new NewProductsAdapter(mContext);

        mCyclicView.setAdapter(mNewProductsAdapter);
        indicator.setViewPager(mCyclicView);
        // Restores the saved list straight into the adapter so the carousel has content before any
        // new load finishes.
        if (savedInstanceState != null) {
            mPcck = savedInstanceState.getString(EXTRA_CURRENT_PAGE_PCCK);
            ArrayList<Product> products = savedInstanceState.getParcelableArrayList(EXTRA_PRODUCTS);
            mNewProductsAdapter.setNewProducts(products);
            mCurrentItemPosition = savedInstanceState.getInt(EXTRA_CURRENT_POSITION);
        }
        mParentViewGroup.addView(newProductsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void onProductCategorySelected(ProductCategory category) {
        //update only after valid category choice
        if (category != null && !category.getPcckParent().equals(mPcck)) {
            mPcck = category.getPcckParent();
            updateDataSet(mPcck);
        }
    }

    public void onProductCategoryMore(ProductCategory category) {
        // if subcategory wasn't chosen then update
        if (!category.getPcck().equals(mPcck)) {
            mPcck = category.getPcck();
            updateDataSet(mPcck);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(EXTRA_PRODUCTS, mNewProductsAdapter.getAllProducts());
        outState.putString(EXTRA_CURRENT_PAGE_PCCK, mPcck);
        outState.putInt(EXTRA_CURRENT_POSITION, mCurrentItemPosition);
    }

    private void updateDataSet(String pcck) {
        // Requires the loader registered in onCreate. Calling onLoaderReset directly collapses and
        // clears the carousel before the reload, so the old category's products never stay visible
        // while the new ones load.
        ProductNewLoader loader = (ProductNewLoader) mContext.getLoaderManager().<ArrayList<Product>>getLoader(LOADER_NEWPRODUCTS_ID);
        loader.setPcck(pcck);
        onLoaderReset(loader);
        loader.forceLoad();
    }


    @Override
    public Loader<ArrayList<Product>> onCreateLoader(final int loaderId, final Bundle args) {
        switch (loaderId) {
            case LOADER_NEWPRODUCTS_ID:
                return new ProductNewLoader(mContext, mPcck);
        }
        return null;
    }

    @Override
    public void onLoadFinished(final Loader<ArrayList<Product>> loader, final ArrayList<Product> data) {
        Log.i("test", "NewProductsCallbacks onLoadFinished data");
        // Ignores a result that arrives before onCreate has built the adapter.
        if (mNewProductsAdapter == null) {
            return;
        }
        mNewProductsAdapter.setNewProducts(data);
        // An empty or null result leaves the parent's height unchanged; after a category change
        // that height is zero, so the block stays hidden.
        if (data != null && data.size() > 0) {


            int expandHeight = mContext.getResources().getDimensionPixelSize(R.dimen.product_image_height);
            // Animates the parent's height from 0 up to the product image height through
            // HeightEvaluator, over the platform's medium animation time.
            ValueAnimator heightAnim = ValueAnimator.ofObject(new HeightEvaluator(mParentViewGroup), 0, expandHeight);
            heightAnim.setDuration(mContext.getResources().getInteger(android.R.integer.config_mediumAnimTime));
            heightAnim.start();

        }

    }

    @Override
    public void onLoaderReset(final Loader<ArrayList<Product>> loader) {
        Log.i("test", "NewProductsCallbacks onLoaderReset ");
        hideNewProducts();
        // Clearing the list, the position and the height together means a save during the reload
        // stores an empty list and position 0 instead of the old category's state.
        mCurrentItemPosition = 0;
        mNewProductsAdapter.setNewProducts(null);
    }

    @Override
    public void onClick(View v) {
        // Both arrows share this listener, and the clicked view decides which direction to move.
        if (v.equals(mPrevItemView)) {
            mCyclicView.moveToPrevious();
        }
        if (v.equals(mNextItemView)) {
            mCyclicView.moveToNext();
        }
    }

    private void hideNewProducts() {

        if (mParentViewGroup != null) {
            // Setting the height to zero hides the whole block without removing it, so
            // onLoadFinished can expand it again.
            ViewGroup.LayoutParams layoutParams = mParentViewGroup.getLayoutParams();
            layoutParams.height = 0;
            mParentViewGroup.setLayoutParams(layoutParams);
        }
    }
}
