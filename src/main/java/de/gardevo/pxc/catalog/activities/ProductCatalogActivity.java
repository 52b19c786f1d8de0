/*
 * Hosts the product catalog, pairing a main content fragment with a sliding category list in the
 * left panel container. Each category callback records the pcck of the category being browsed in
 * mParentPcck and pushes steps onto mBackStrategy. It then forwards the change to the main
 * fragment and, when drilling down, rebuilds the left list for the new parent. Tablets and phones
 * differ in drawer setup, back strategy, header titles and whether the left panel is hidden or
 * slid in. onMainViewCreated either opens a category named by the launching intent or attaches the
 * initial left list. Back presses hand mParentPcck and the left fragment to the strategy, which
 * returns their replacements; both survive recreation through the saved state bundle.
 */
package de.gardevo.pxc.catalog.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.content.productcatalog.AnimationContainerHelper;
import de.gardevo.pxc.catalog.activities.content.productcatalog.BackStrategy;
import de.gardevo.pxc.catalog.activities.content.productcatalog.BackStrategyDefault;
import de.gardevo.pxc.catalog.activities.content.productcatalog.BackStrategyPhone;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent.ProductCatalogMainFragment;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent.ProductCategoryChangeListener;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent.SlidingListFragmentLeft;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent.ViewMode;
import de.gardevo.pxc.catalog.analitycs.AnalyticsConstants;
import de.gardevo.pxc.catalog.analitycs.WiredMindsAnalytics;
import de.gardevo.pxc.catalog.analitycs.firebase.ParamsHelper;
import de.gardevo.pxc.catalog.base.BaseDrawerActivity;
import de.gardevo.pxc.catalog.db.category.ProductCategory;
import de.gardevo.pxc.catalog.db.category.ProductCategoryManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Receives category navigation events through ProductCategoryChangeListener and routes them to the
 * two fragments.
 */
public class ProductCatalogActivity extends BaseDrawerActivity implements ProductCategoryChangeListener {

    private static final String TAG = ProductCatalogActivity.class.getSimpleName();

    /**
     * Bundle key for mParentPcck; it is written only when mParentPcck is non-null.
     */
    private static final String TAG_PARENT_PRODUCT_CATEGORY_PCCK = "parent_product_category_pcck";

    /**
     * Bundle key for the back stack map taken from mBackStrategy.
     */
    private static final String TAG_BACKSTACK = "tag_backstack";

    /**
     * Pcck of the category whose children the left list shows; null until a category is opened or
     * restored, and passed to every new SlidingListFragmentLeft.
     */
    private String mParentPcck = null;
    private ProductCatalogMainFragment mProductCatalogFragment;
    private SlidingListFragmentLeft mProductCatalogLeftFragment;
    private BackStrategy mBackStrategy;
    /**
     * 0 on tablets and -1 on phones; given to the back strategy and used as the initial position
     * of the first left list.
     */
    private int mDefaultPosition;
    /**
     * Fragment tag of the left list, set to "SlidingListFragmentLeft" in onMainViewCreated or
     * addLeftFragment and null before either runs.
     */
    private String mTagLeftPanelContainer;
    /**
     * Stays null until createHeaderPanel inflates the header, so changeHeaderTitle does nothing
     * before that.
     */
    private TextView mHeaderTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "ProductCatalogActivity  onCreate " + savedInstanceState);
        // Only tablets get the drawer; phones navigate back through BackStrategyPhone instead.
        if (CatalogApplication.getsInstance().isTablet()) {
            initDrawer();
            mDefaultPosition = 0;
            mBackStrategy = new BackStrategyDefault(this, mDefaultPosition);
        } else {
            mDefaultPosition = -1;
            mBackStrategy = new BackStrategyPhone(this, mDefaultPosition);
        }
        FragmentManager fragmentManager = getFragmentManager();
        // After recreation the FragmentManager may already hold the main fragment under
        // mTagMainContainer; keeping that reference lets createMainContentFragment return it
        // instead of building a second one.
        Fragment fragment = fragmentManager.findFragmentByTag(mTagMainContainer);
        if(null != fragment){
            mProductCatalogFragment = (ProductCatalogMainFragment)fragment;
        }

        if (null != savedInstanceState) {
            mParentPcck = savedInstanceState.getString(TAG_PARENT_PRODUCT_CATEGORY_PCCK);
            try {
                // Serializable maps restored from a bundle can come back as a HashMap, so that
                // case is copied into a TreeMap, which re-sorts entries by key. Any other type is
                // ignored.
                Serializable backStackAsSerializable = savedInstanceState.getSerializable(TAG_BACKSTACK);
                if (backStackAsSerializable != null) {
                    if (backStackAsSerializable instanceof TreeMap<?, ?>) {
                        mBackStrategy.restoreBackStack((TreeMap) backStackAsSerializable);
                    } else if (backStackAsSerializable instanceof HashMap<?, ?>) {
                        HashMap backStackhashMap = (HashMap) backStackAsSerializable;
                        TreeMap backStackMap = new TreeMap<>(backStackhashMap);
                        mBackStrategy.restoreBackStack(backStackMap);
                    }
                }
            } catch (Exception e) {
                // A failed restore is only reported to Crashlytics, so the activity still starts
                // with an empty back stack.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // The page view is logged only on a fresh start, so recreation such as a rotation does not
        // count it twice.
        if (savedInstanceState == null) {
            WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.ProductCatalog, null, null, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mParentPcck != null)
            outState.putString(TAG_PARENT_PRODUCT_CATEGORY_PCCK, mParentPcck);
        // The back stack is always saved, even when mParentPcck is null.
        outState.putSerializable(TAG_BACKSTACK, mBackStrategy.getBackStack());
    }

    @Override
    protected Fragment createMainContentFragment() {
        // Lazily created, so a fragment recovered in onCreate is reused.
        if(null == mProductCatalogFragment)
          mProductCatalogFragment = new ProductCatalogMainFragment();
        return mProductCatalogFragment;
    }

    @Override
    protected View createHeaderPanel() {
        // The title view is captured here so that later category changes can update the header.
        View headerPanelView = getLayoutInflater().inflate(R.layout.product_catalog_header_layout, null);
        mHeaderTitleView = headerPanelView.findViewById(R.id.header_title);
        changeHeaderTitle(getString(R.string.product_catalog_header_label));
        return headerPanelView;
    }

    @Override
    public void onHome(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // shouldHandleBackPressed decides whether the catalog consumes the press. When it does,
        // the strategy returns a Pair of the new parent pcck (first) and the left fragment now
        // shown (second), and both replace the current state.
        if (shouldHandleBackPressed()) {
            Pair backStrategyPair = mBackStrategy.onBackPressed(mParentPcck, mProductCatalogLeftFragment, mTagLeftPanelContainer, mProductCatalogFragment, findViewById(R.id.leftPanelCategory));
            mParentPcck = (String) backStrategyPair.first;
            mProductCatalogLeftFragment = (SlidingListFragmentLeft) backStrategyPair.second;
        }
    }


    @Override
    public void onProductCategorySelected(ProductCategory productCategory, int index, boolean displayAddToBackstack, boolean forceChangeContent) {
        // On tablets, forceChangeContent first swaps the main fragment's category content and then
        // selects the category. Otherwise it only selects.
        if (CatalogApplication.getsInstance().isTablet()) {
            if (!forceChangeContent) {
                mProductCatalogFragment.onProductCategorySelected(productCategory);
            } else {
                mProductCatalogFragment.changeCategoryContent(productCategory);
                mProductCatalogFragment.onProductCategorySelected(productCategory);
            }
        } else {
            // On phones the header shows the headline of the chosen category in the current
            // language.
            changeHeaderTitle(productCategory.getProductResource(CatalogApplication.sCurrentLanguage).getHeadline());

            ProductCategoryManager productCategoryManager = new ProductCategoryManager();
            // A category without children is a leaf. Its products are shown in the main fragment
            // and the left panel is hidden. A category with children is opened as a new level
            // through onProductCategoryMore, and the panel is shown.
            if (!productCategoryManager.hasChilds(productCategory)) {
                mProductCatalogFragment.onProductCategorySelected(productCategory);
                // The same view mode is checked in onProductCategoryMore, where it stops a
                // back-stack entry from being pushed.
                mProductCatalogLeftFragment.onChangeProductType(ViewMode.PRODUCTS);
                mProductCatalogLeftFragment.clearSelection();
                findViewById(R.id.leftPanelCategory).setVisibility(View.GONE);
            } else {
                onProductCategoryMore(productCategory, index, displayAddToBackstack);
                findViewById(R.id.leftPanelCategory).setVisibility(View.VISIBLE);
            }
        }
        // Both the tablet and the phone path end by logging the category view to both analytics
        // services.
        WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.Categories, null, null, null);
        Bundle params = ParamsHelper.getCategoryParams(productCategory);
        FirebaseAnalytics.getInstance(this).logEvent("category_open", params);
    }

    /**
     * Final and safe to call at any time; titles set before the header exists are dropped.
     */
    public final void changeHeaderTitle(String title) {
        if (mHeaderTitleView != null)
            mHeaderTitleView.setText(title);
    }

    @Override
    public void onProductCategoryMore(ProductCategory productCategory, int categoryPosition, boolean displayAddToBackstack) {
        Log.i(TAG, "activity onProductCategoryMore " + categoryPosition);
        // This must be set before addLeftFragment, which builds the new left list from
        // mParentPcck.
        mParentPcck = productCategory.getPcck();

        // Nothing is pushed before the left fragment exists or while it is in ViewMode.PRODUCTS.
        if (null != mProductCatalogLeftFragment) {
            int currentViewMode = mProductCatalogLeftFragment.getViewMode();
            if (currentViewMode != ViewMode.PRODUCTS)
                mBackStrategy.addToBackStack(mParentPcck, categoryPosition);
        }
        // On phones the header follows the opened category; tablets keep the title they already
        // show.
        if (!CatalogApplication.getsInstance().isTablet()) {
            String title = productCategory.getProductResource(CatalogApplication.sCurrentLanguage).getHeadline();
            changeHeaderTitle(title);
        }
        // On phones the main fragment is told about the new level only while the left panel is not
        // hidden.
        if (CatalogApplication.getsInstance().isTablet() || findViewById(R.id.leftPanelCategory).getVisibility() != View.GONE) {
            if(null !=  mProductCatalogFragment)
              mProductCatalogFragment.onProductCategoryMore(productCategory);
        }
        // Rebuilds the left list for the new parent, either adding it the first time or replacing
        // the current one.
        addLeftFragment();

        WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.CategoriesResults, null, null, null);
    }


    @Override
    public void onChangeProductType(int mode) {
        // A null main fragment makes the mode change a no-op.
        if(null !=  mProductCatalogFragment)
            mProductCatalogFragment.onChangeProductType(mode);
    }

    @Override
    public void onProductCategoryGridSelected(ProductCategory productCategory, int index) {
        if (!CatalogApplication.getsInstance().isTablet())
            changeHeaderTitle(productCategory.getProductResource(CatalogApplication.sCurrentLanguage).getHeadline());
        // Shows the grid-selected category's products in the main fragment, then slides the layout
        // over from the left panel to the main content.
        mProductCatalogFragment.onProductCategorySelected(productCategory);
        final View viewLeftContainer = findViewById(R.id.leftPanelCategory);
        AnimationContainerHelper.openSlide(viewLeftContainer, findViewById(R.id.main_layout), new AnimationContainerHelper.AnimationHelperListener() {
            @Override
            public void onFinishFirstAnimation() {
                // The left panel is hidden once the first animation ends, so it does not remain
                // visible behind the main content.
                viewLeftContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFinishSecondAnimation() {

            }
        });
    }

    @Override
    public void onRemoveFilter(ProductCategory productCategory) {

    }

    @Override
    public void onChangeHomeButton(ProductCategory category) {
        // The home button label shows the given category's headline, or the default home label
        // when category is null.
        TextView buttonHome = findViewById(R.id.homeButton);
        if(null != buttonHome) {
            String textHomeButton = this.getResources().getString(R.string.home_label);
            buttonHome.setText(category != null
                    ? category.getProductResource(CatalogApplication.sCurrentLanguage)
                    .getHeadline() : textHomeButton);
        }else{
            // On phones whose layout has no home button, the left list hides its own headline
            // instead; mProductCatalogLeftFragment must already be set here.
            if(!CatalogApplication.getsInstance().isTablet()){
                mProductCatalogLeftFragment.setHeadLineVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the optional "PCCK_KEY" extra and removes it from the intent so the deep link is used
     * only once. Later calls then take the left list branch.
     */
    public void onMainViewCreated() {
        Intent callingIntent = getIntent();
        String pendingIntentPcck = callingIntent.getStringExtra("PCCK_KEY");
        callingIntent.removeExtra("PCCK_KEY");
        if (pendingIntentPcck != null) {
            openCategoryWithForeignPcck(pendingIntentPcck);

        } else if (findViewById(R.id.leftPanelCategory) != null) {
            FragmentManager fragmentManager = this.getFragmentManager();
            mTagLeftPanelContainer = "SlidingListFragmentLeft";
            mProductCatalogLeftFragment = (SlidingListFragmentLeft) fragmentManager.findFragmentByTag("SlidingListFragmentLeft");
            if (mProductCatalogLeftFragment == null) {
                // The first list starts at the parent in mParentPcck (possibly restored) and at
                // mDefaultPosition.
                mProductCatalogLeftFragment = SlidingListFragmentLeft.newInstance(mParentPcck, mDefaultPosition,false, true, false);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.leftPanelCategory, mProductCatalogLeftFragment, mTagLeftPanelContainer);
                transaction.commit();
            }
        }
    }

    @Override
    public void previousProductCategoryItem() {
        if(null != mProductCatalogLeftFragment)
            mProductCatalogLeftFragment.previousProductCategoryItem();
    }

    @Override
    public void nextProductCategoryItem() {
        if(null != mProductCatalogLeftFragment)
            mProductCatalogLeftFragment.nextProductCategoryItem();
    }

    /**
     * Opens a category given by its full pcck, as if the user had drilled down level by level.
     * Each ancestor is pushed onto the back stack, then the left list and main fragment show the
     * target level.
     */
    private void openCategoryWithForeignPcck(String pendingIntentPcck) {
        ProductCategoryManager productCategoryManager = new ProductCategoryManager();

        List<String> parentPcckList = new ArrayList<String>();

        // The pcck must contain at least one "-"; index 1 below requires two segments.
        String[] parentPcckSplitArray = pendingIntentPcck.split("-");

        // Build every ancestor pcck, starting with the first two segments
        String parentPcck = parentPcckSplitArray[0] + "-" + parentPcckSplitArray[1];
        parentPcckList.add(parentPcck);
        // Each ancestor prefix is collected from the root downwards. For example "A-B-C-D" yields
        // "A-B", "A-B-C" and "A-B-C-D".
        for(int i = 2; i < parentPcckSplitArray.length; i++){
            parentPcck += "-"+parentPcckSplitArray[i];
            parentPcckList.add(parentPcck);
        }
        
        for(String currentPcck : parentPcckList) {
            // Every prefix is expected to resolve to a stored category; its siblings are the
            // sorted top-level list when it has no parent, otherwise its parent's children.
            ProductCategory currentProductCategory = productCategoryManager.getProductCategoryByPcck(currentPcck);
            String parentCurrentPcck = currentProductCategory.getPcckParent();
            List<ProductCategory> productCategoryList;
            if (parentCurrentPcck == null)
                productCategoryList = productCategoryManager.getSortedTopLevelList(CatalogApplication.sCurrentLanguage);
            else
                productCategoryList = productCategoryManager.getChildsByPcck(parentCurrentPcck);

            // The position stays -1 when the sibling list is null or does not contain the pcck.
            int positionInList = -1;
            if (productCategoryList != null) {

                for (int index = 0; index < productCategoryList.size(); index++) {
                    ProductCategory productCategory = productCategoryList.get(index);
                    if (productCategory.getPcck().equals(currentPcck)) {
                        positionInList = index;
                        break;
                    }
                }
            }
            // Entries are pushed root first, so back presses retrace the hierarchy upwards.
            mBackStrategy.addToBackStack(currentPcck, positionInList);
        }

        mParentPcck = pendingIntentPcck;
        // Builds the left list for the target pcck, now stored in mParentPcck.
        addLeftFragment();
        if(null !=  mProductCatalogFragment) {
            ProductCategory productCategory = productCategoryManager.getProductCategoryByPcck(mParentPcck);
            String parentCurrentPcck = productCategory.getPcckParent();
            // For a category with a parent, the header shows the target's headline, while the main
            // fragment is given the parent category.
            if(parentCurrentPcck != null) {
                ProductCategory currentCategory = productCategoryManager.getProductCategoryByPcck(parentCurrentPcck);
                String title = productCategory.getProductResource(CatalogApplication.sCurrentLanguage).getHeadline();
                changeHeaderTitle(title);
                mProductCatalogFragment.onProductCategoryMore(currentCategory);
            }
        }



    }

    /**
     * The first call adds a new left list with animation mode NONE. Later calls replace the
     * existing one with a fresh instance built from mParentPcck. On phones with a hidden panel, the
     * panel is slid open and mode NONE is used; otherwise mode FORWARD.
     */
    private void addLeftFragment() {
        FragmentManager fragmentManager = this.getFragmentManager();
        mTagLeftPanelContainer = "SlidingListFragmentLeft";
        // Looks up the left list by tag; a null result means no list has been added yet.
        mProductCatalogLeftFragment = (SlidingListFragmentLeft) fragmentManager.findFragmentByTag(mTagLeftPanelContainer);

        if (mProductCatalogLeftFragment == null) {
            mProductCatalogLeftFragment = SlidingListFragmentLeft.newInstance(mParentPcck, -1, false, false, true);
            mProductCatalogLeftFragment.setAnimationMode(SlidingListFragmentLeft.AnimationMode.NONE);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.leftPanelCategory, mProductCatalogLeftFragment, mTagLeftPanelContainer);
            transaction.commit();
        } else {
            int animMode = SlidingListFragmentLeft.AnimationMode.FORWARD;
            final View leftPanel = findViewById(R.id.leftPanelCategory);
            // On phones with the left panel hidden, the main layout slides away to reveal the
            // panel, and the new list appears without its own animation.
            if (!CatalogApplication.getsInstance().isTablet() && leftPanel.getVisibility() == View.GONE) {
                final View mainPanel = findViewById(R.id.main_layout);
                animMode = SlidingListFragmentLeft.AnimationMode.NONE;
                AnimationContainerHelper.openSlide(mainPanel, findViewById(R.id.leftPanelCategory), null);
            }
            // The mode is set on the outgoing instance before it is replaced and again on its
            // replacement, so both sides of the transaction use the same animation.
            mProductCatalogLeftFragment.setAnimationMode(animMode);
            mProductCatalogLeftFragment = SlidingListFragmentLeft.newInstance(mParentPcck, -1, false, false, true);
            mProductCatalogLeftFragment.setAnimationMode(animMode);
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.replace(R.id.leftPanelCategory, mProductCatalogLeftFragment, mTagLeftPanelContainer);
            transaction.commit();
            // Makes the panel visible again after a leaf selection may have hidden it.
            findViewById(R.id.leftPanelCategory).setVisibility(View.VISIBLE);
        }
    }

    /**
     * OnClick callback from layout.
     */
    public void onViewProducts(View view) {
        // Makes the left list act as if its current item had been clicked.
        if(null != mProductCatalogLeftFragment)
            mProductCatalogLeftFragment.performClickOnItem();
    }

    /**
     * OnClick callback from layout.
     */
    public void onRemoveFilter(View view) {
        // Resolves the category currently shown from mParentPcck and tells both fragments to drop
        // its filter.
        ProductCategoryManager productCategoryManager = new ProductCategoryManager();
        ProductCategory currentProductCategory = productCategoryManager.getProductCategoryByPcck(mParentPcck);
        if(null != mProductCatalogLeftFragment)
            mProductCatalogLeftFragment.onRemoveFilter(currentProductCategory);
        if(null != mProductCatalogFragment)
            mProductCatalogFragment.onRemoveFilter(currentProductCategory);
    }

    @Override
    public int getActivityMenuTitle() {
        return R.string.product_catalog_label;
    }
}
