/*
 * Shows a set of wish-list products one per page in a swipeable pager, with previous and next
 * arrows, a header title for the current product and an "n from total" page indicator.
 * prepareIntent turns each product into a bundle through ProductWrapper, and onCreate rebuilds the
 * wrappers from those bundles and hands them to a PresentationPagerAdapter. Every page change
 * reaches updatePageData through the page change listener, which refreshes the title and the
 * indicator. Arrow taps go through moveToPageAndRefreshNavButtonsState, which also sets arrow
 * visibility for the new position.
 */
package de.gardevo.pxc.catalog.product_details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.base.BaseActivity;
import de.gardevo.pxc.catalog.db.category.ProductCategoryManager;
import de.gardevo.pxc.catalog.db.category.ProductResourceManager;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.utils.SimplePageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class ProductPresentationActivity extends BaseActivity implements View.OnClickListener {

    public static final String PRODUCTS_TO_SHOW_TAG = "PRODUCTS_TO_SHOW";

    private ViewPager mViewPager;
    private View mPrevPageView;
    private View mNextPageView;
    private TextView mPageIndicatorView;

    private PresentationPagerAdapter mProductPresentationAdapter;

    private TextView mTitleView;
    private ProductCategoryManager mCategoryManager;
    private ProductResourceManager mResourceManager;

    /**
     * A wish-list product's bundle holds only its id, so the receiving activity reloads each
     * product by that id in ProductWrapper.createFrom.
     */
    public static Intent prepareIntent(Context context, ArrayList<WishListProduct> products) {
        Intent intent = new Intent(context, ProductPresentationActivity.class);
        ArrayList<Bundle> productBundles = new ArrayList<>();
        for (WishListProduct product : products) {
            ProductWrapper productToPass = ProductWrapper.wrap(product);
            productBundles.add(productToPass.toBundle());
        }
        intent.putParcelableArrayListExtra(PRODUCTS_TO_SHOW_TAG, productBundles);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_presentation);

        mViewPager = findViewById(R.id.presentation_pager);
        mPrevPageView = findViewById(R.id.prev_page_btn);
        mNextPageView = findViewById(R.id.next_page_btn);
        mPageIndicatorView = findViewById(R.id.page_indicator_view);
        findViewById(R.id.close_btn).setOnClickListener(v -> finish());
        mTitleView = findViewById(R.id.header_title_view);

        mCategoryManager = new ProductCategoryManager();
        mResourceManager = new ProductResourceManager();

        List<ProductWrapper> productsToShow = new ArrayList<>();
        // Without any extras the list stays empty and the check below throws.
        if (getIntent().getExtras() != null) {
            for (Bundle productBundle : getIntent().<Bundle>getParcelableArrayListExtra(PRODUCTS_TO_SHOW_TAG)) {
                productsToShow.add(ProductWrapper.createFrom(productBundle));
            }
        }

        // An empty list is rejected because updatePageData(0) below needs an item at position 0.
        if (productsToShow.isEmpty()) {
            throw new IllegalArgumentException();
        }

        // With one page both arrows end up invisible anyway, so the whole footer is removed.
        if (productsToShow.size() == 1) {
            //if only one card exist on page remove "next" button panel
            findViewById(R.id.footer).setVisibility(View.GONE);
        }

        mPrevPageView.setOnClickListener(this);
        mNextPageView.setOnClickListener(this);

        LeftMenuController leftMenuController = new LeftMenuController(findViewById(R.id.left_nav_panel));
        mProductPresentationAdapter = new PresentationPagerAdapter(productsToShow, this, leftMenuController, this);
        mViewPager.setAdapter(mProductPresentationAdapter);

        // Keeps the title and indicator in step with the selected page, whether it was chosen by a
        // swipe or by setCurrentItem.
        mViewPager.addOnPageChangeListener(new SimplePageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageData(position);
            }
        });
        // The pager already sits on page 0, so setCurrentItem(0) fires no selection callback; this
        // call only sets the arrows, and the line below fills in the first page's title and
        // indicator.
        moveToPageAndRefreshNavButtonsState(0);
        updatePageData(mViewPager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        // Only the two arrow buttons register this listener, since the close button has its own
        // lambda, so any other id is treated as an error.
        switch (v.getId()) {
            case R.id.prev_page_btn:
                // The step goes through the same helper as the initial setup, so arrow visibility
                // follows the new position.
                moveToPageAndRefreshNavButtonsState(mViewPager.getCurrentItem() - 1);
                break;
            case R.id.next_page_btn:
                moveToPageAndRefreshNavButtonsState(mViewPager.getCurrentItem() + 1);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    @SuppressLint("SetTextI18n")
    private void updatePageData(int position) {
        Product currentItem = mProductPresentationAdapter.getItem(position).getProduct();

        mTitleView.setText(ProductDetailsActivity.getProductTitle(currentItem, mCategoryManager, mResourceManager));

        // Example: position 2 in a 5-page adapter shows "3 <from> 5", where the middle word is the
        // localized R.string.from; the lint suppression covers this concatenation.
        mPageIndicatorView.setText(String.valueOf(position + 1) + " " + getString(R.string.from) + " " + mProductPresentationAdapter.getCount());
    }

    private void moveToPageAndRefreshNavButtonsState(int position) {
        mViewPager.setCurrentItem(position);
        // Example with 3 pages: at position 0 next is visible and prev is invisible; at position 2
        // next becomes invisible because 2 < 2 is false. INVISIBLE rather than GONE keeps each
        // button's space in the layout.
        mNextPageView.setVisibility((position < mProductPresentationAdapter.getCount() - 1) ? View.VISIBLE : View.INVISIBLE);
        mPrevPageView.setVisibility((position <= 0) ? View.INVISIBLE : View.VISIBLE);
    }
}
