/*
 * Hosts a single product's details screen. Callers build the launching Intent with prepareIntent,
 * which stores the product as a ProductWrapper bundle. createMainContentFragment reads that bundle
 * back, sets the header title, and passes the same bundle to a ProductDetailsFragment. The header
 * title is saved and restored across instance state, and phones are locked to portrait.
 */
package de.gardevo.pxc.catalog.product_details;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.base.BaseDrawerActivity;
import de.gardevo.pxc.catalog.db.category.ProductCategory;
import de.gardevo.pxc.catalog.db.category.ProductCategoryManager;
import de.gardevo.pxc.catalog.db.category.ProductResource;
import de.gardevo.pxc.catalog.db.category.ProductResourceManager;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.db.product.WishListProduct;

public class ProductDetailsActivity extends BaseDrawerActivity {

    /**
     * Extra key for the product bundle, used both on the launching Intent and in the fragment's
     * arguments.
     */
    public static final String PRODUCT_TO_SHOW_TAG = "PRODUCT_TO_SHOW";

    private static final String TITLE_KEY = "TITLE";
    private ProductCategoryManager mProductCategoryManager = new ProductCategoryManager();
    private ProductResourceManager mProductResourceManager = new ProductResourceManager();

    private TextView mTitleView;

    public static Intent prepareIntent(Context context, Product product) {
        Intent intent = new Intent(context, ProductDetailsActivity.class);
        // Both overloads store the same bundle format, so the activity reads Product and
        // WishListProduct launches alike.
        intent.putExtra(PRODUCT_TO_SHOW_TAG, ProductWrapper.wrap(product).toBundle());
        return intent;
    }

    public static Intent prepareIntent(Context context, WishListProduct product) {
        Intent intent = new Intent(context, ProductDetailsActivity.class);
        intent.putExtra(PRODUCT_TO_SHOW_TAG, ProductWrapper.wrap(product).toBundle());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleView = findViewById(R.id.header_title_view);

        // The back label is set only if the home button is a TextView; any other view type is left
        // as is.
        View homeButton = findViewById(R.id.homeButton);

        if (homeButton instanceof TextView) {
            ((TextView) homeButton).setText(R.string.navigation_back);
        }

        if (CatalogApplication.getsInstance().isPhone()) {
            // phones are locked to portrait orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    protected ProductDetailsFragment createMainContentFragment() {
        ProductDetailsFragment fragment = new ProductDetailsFragment();

        // With no extras, or a bundle holding no product, the fragment gets no arguments; its
        // onCreateView then logs an error and returns no view.
        if (getIntent().getExtras() != null) {
            Bundle extra = new Bundle();
            Bundle bundle = getIntent().getBundleExtra(PRODUCT_TO_SHOW_TAG);
            Product modelToShow = ProductWrapper.createFrom(bundle).getProduct();

            if (modelToShow != null) {
                ((TextView)findViewById(R.id.header_title_view)).setText(getProductTitle(modelToShow, mProductCategoryManager, mProductResourceManager));
                // The original bundle, not the unwrapped Product, is forwarded under the same key
                // so the fragment can rebuild its ProductWrapper.
                extra.putBundle(PRODUCT_TO_SHOW_TAG, bundle);

                fragment.setArguments(extra);
            }
        }
        return fragment;
    }

    public static CharSequence getProductTitle(Product product, ProductCategoryManager productCategoryManager, ProductResourceManager productResourceManager) {
        // The title is the headline of the category resource in the current language, used only
        // when getPcck is non-empty, the category exists and the resource has a non-empty
        // headline. In every other case the product's own title is used.
        CharSequence productTitle = null;

        if (!TextUtils.isEmpty(product.getPcck())) {
            ProductCategory productCategory = productCategoryManager.getProductCategoryByPcck(product.getPcck());

            if (productCategory != null) {
                ProductResource productResource = productResourceManager.getResourceByCategoryAndLocale(productCategory, CatalogApplication.sCurrentLanguage);

                if (productResource != null && !TextUtils.isEmpty(productResource.getHeadline())) {
                    productTitle = productResource.getHeadline();
                }
            }
        }
        // Either text is parsed as HTML, so markup in the headline or title is rendered rather
        // than shown literally.
        return Html.fromHtml(productTitle != null ? productTitle.toString() : product.getTitle());
    }

    @Override
    protected View createHeaderPanel() {
        return getLayoutInflater().inflate(R.layout.product_search_header_layout, null);
    }

    @Override
    public void onHome(View v) {
        onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTitleView != null) {
            // Keeps the header title across recreation of the activity.
            outState.putCharSequence(TITLE_KEY, mTitleView.getText());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        CharSequence titleText = savedInstanceState.getCharSequence(TITLE_KEY);
        // An empty saved title is ignored so the current header text is kept.
        if (!TextUtils.isEmpty(titleText) && mTitleView != null) {
            mTitleView.setText(titleText);
        }
    }

    @Override
    public int getActivityMenuTitle() {
        return R.string.product_catalog_label;
    }
}
