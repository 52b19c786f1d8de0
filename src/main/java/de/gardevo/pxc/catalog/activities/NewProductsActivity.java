/*
 * Shows the new-products screen as a main content fragment plus a left category list that drills
 * down through the product category tree. The left list lives in the leftPanelCategory container
 * and is rebuilt by replacing its fragment each time the user drills in or goes back. mParentPcck
 * names the category whose children the list shows. An own back stack maps each opened category
 * key to its list position. That stack is saved across recreation and drives onBackPressed until
 * it is empty, and then the activity finishes. A category key passed in the intent is expanded
 * into this back stack when the main view is created.
 */
package de.gardevo.pxc.catalog.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.content.newproducts.NewProductsMainFragment;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent.ProductCategoryChangeListener;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent.SlidingListFragmentLeft;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent.ViewMode;
import de.gardevo.pxc.catalog.analitycs.AnalyticsConstants;
import de.gardevo.pxc.catalog.analitycs.WiredMindsAnalytics;
import de.gardevo.pxc.catalog.base.BaseDrawerActivity;
import de.gardevo.pxc.catalog.db.category.ProductCategory;
import de.gardevo.pxc.catalog.db.category.ProductCategoryManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NewProductsActivity extends BaseDrawerActivity implements ProductCategoryChangeListener {

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate.
     */
    private static final String TAG_PARENT_PRODUCT_CATEGORY_PCCK = "parent_product_category_pcck";
    private static final String TAG_BACKSTACK = "tag_backstack";

    /**
     * Key of the category whose children the left list shows; null means the top-level list.
     */
    private String mParentPcck = null;
    /**
     * Maps each category key the user drilled into to its position in its parent's list. As a
     * TreeMap, lastEntry returns the greatest key: for nested keys such as "12-3" and "12-3-4" the
     * longer one sorts last and is popped first.
     */
    private TreeMap<String, Integer> backStack = new TreeMap<>();
    private NewProductsMainFragment mProductCatalogFragment;
    private SlidingListFragmentLeft mProductCatalogLeftFragment;
    /**
     * Tag of the left list fragment, used with findFragmentByTag to reuse a fragment that is
     * already registered.
     */
    private String mTagLeftPanelContainer;
    /**
     * Row preselected in a freshly built left list: 0 on tablets, -1 on phones.
     */
    private int mDefaultPosition;

    private TextView mHeaderTitleView;

    @Override
    protected Fragment createMainContentFragment() {
        // Created once and reused; onCreate points this field at a fragment already registered
        // under mTagMainContainer, if there is one.
        if (mProductCatalogFragment == null) {
            mProductCatalogFragment = new NewProductsMainFragment();
        }
        return mProductCatalogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets get the drawer and a list with its first row preselected; phones start with no
        // row selected.
        if (CatalogApplication.getsInstance().isTablet()) {
            initDrawer();
            mDefaultPosition = 0; // Default for tablet
        } else {
            mDefaultPosition = -1; // Default
        }

        // FRAGMENTS
        Fragment fragment = getFragmentManager().findFragmentByTag(mTagMainContainer);
        // After recreation the FragmentManager already holds the main fragment, so that instance
        // is used instead of a new one.
        if (fragment != null) {
            mProductCatalogFragment = (NewProductsMainFragment) fragment;
        }


        // Check whether we're recreating a previously destroyed instance
        if (savedInstanceState != null) {
            // Restore values from saved state
            mParentPcck = savedInstanceState.getString(TAG_PARENT_PRODUCT_CATEGORY_PCCK);

            try {
                Serializable serializable = savedInstanceState.getSerializable(TAG_BACKSTACK);
                if (serializable != null) {
                    // The map can come back as a HashMap rather than a TreeMap; it is then copied
                    // into a TreeMap so lastEntry keeps its ordering. On any exception the failure
                    // is only reported and the back stack stays empty.
                    if (serializable instanceof TreeMap) {
                        this.backStack = (TreeMap<String, Integer>) serializable;
                    } else if (serializable instanceof HashMap) {
                        HashMap<String, Integer> hashMap = (HashMap<String, Integer>) serializable;
                        this.backStack = new TreeMap<>(hashMap);
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // The page view is tracked only on a fresh start, not on recreation.
        if (savedInstanceState == null) {
            WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.NewProducts, null, null, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(outState);

        // The parent key is written only when set, so a top-level list restores as null; the back
        // stack is written even when empty.
        if (mParentPcck != null) {
            outState.putString(TAG_PARENT_PRODUCT_CATEGORY_PCCK, mParentPcck);
        }
        outState.putSerializable(TAG_BACKSTACK, this.backStack);

    }

    @Override
    protected View createHeaderPanel() {
        View headerView = getLayoutInflater().inflate(R.layout.product_catalog_header_layout, null);

        // configure the header
        mHeaderTitleView = headerView.findViewById(R.id.header_title);
        changeHeaderTitle(getString(R.string.new_products_label));

        return headerView;
    }

    /**
     * Does nothing until createHeaderPanel has bound the title view.
     */
    private void changeHeaderTitle(String text) {
        if (mHeaderTitleView != null) {
            mHeaderTitleView.setText(text);
        }
    }

    /**
     * A category key in the intent takes priority. It is removed before opening, so a later call
     * on the same Intent object does not reopen it.
     */
    public void onMainViewCreated() {

        Intent intent = getIntent();
        String newPcck = intent.getStringExtra("PCCK_KEY");
        intent.removeExtra("PCCK_KEY");

        if(newPcck != null)   // open the activity at the given pcck
        {
            openCategoryWithForeignPcck(newPcck);
        } else if (findViewById(R.id.leftPanelCategory) != null) {
            // Create left panel with correct left fragment
            FragmentManager fragmentManager = getFragmentManager();
            mTagLeftPanelContainer = SlidingListFragmentLeft.class.getSimpleName();

            // Without a key, a left list is added only if the layout has the left container and no
            // fragment is registered under the tag yet; a restored fragment is kept.
            mProductCatalogLeftFragment = (SlidingListFragmentLeft) fragmentManager.findFragmentByTag(mTagLeftPanelContainer);
            if (mProductCatalogLeftFragment == null) {
                mProductCatalogLeftFragment = SlidingListFragmentLeft.newInstance(mParentPcck, mDefaultPosition, false);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.leftPanelCategory, mProductCatalogLeftFragment, mTagLeftPanelContainer);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Shows the children of mParentPcck with the given row preselected. The first list is added
     * without animation. Later lists replace the current fragment, with both the outgoing and the
     * incoming fragment set to FORWARD, and the header is reset to the new-products label.
     */
    private void addLeftFragment(int position) {
        // Create left panel with correct left fragment
        FragmentManager fragmentManager = getFragmentManager();
        mTagLeftPanelContainer = SlidingListFragmentLeft.class.getSimpleName();

        mProductCatalogLeftFragment = (SlidingListFragmentLeft) fragmentManager.findFragmentByTag(mTagLeftPanelContainer);
        if (mProductCatalogLeftFragment == null) {
            mProductCatalogLeftFragment = SlidingListFragmentLeft.newInstance(mParentPcck, position, false);
            mProductCatalogLeftFragment.setAnimationMode(SlidingListFragmentLeft.AnimationMode.NONE);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.leftPanelCategory, mProductCatalogLeftFragment, mTagLeftPanelContainer);
            fragmentTransaction.commit();
        } else {
            mProductCatalogLeftFragment.setAnimationMode(SlidingListFragmentLeft.AnimationMode.FORWARD);
            mProductCatalogLeftFragment = SlidingListFragmentLeft.newInstance(mParentPcck, position, false);
            mProductCatalogLeftFragment.setAnimationMode(SlidingListFragmentLeft.AnimationMode.FORWARD);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.leftPanelCategory, mProductCatalogLeftFragment, mTagLeftPanelContainer);
            fragmentTransaction.commit();
            changeHeaderTitle(getString(R.string.new_products_label));
        }
    }

    @Override
    public void onProductCategoryGridSelected(ProductCategory productCategory, int position) {
    }

    /**
     * On phones the left container is hidden and the header shows the category headline;
     * onBackPressed looks for this GONE state to bring the list back.
     */
    @Override
    public void onProductCategorySelected(ProductCategory productCategory, int position, boolean isChangedRemote, boolean isBackFakeCall) {
        mProductCatalogFragment.onProductCategorySelected(productCategory);


        if (!CatalogApplication.getsInstance().isTablet()) {
            changeHeaderTitle(productCategory.getProductResource(CatalogApplication.sCurrentLanguage).getHeadline());
            findViewById(R.id.leftPanelCategory).setVisibility(View.GONE);
            WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.NewProductsCategories, null, null, null);
        }
    }

    @Override
    public void onProductCategoryMore(ProductCategory productCategory, int position, boolean isChangedRemote) {
        // What have we selected ? A new product category or new products ?

        if (null == mParentPcck) {
            // mParentPcck still holds the previous level here, so null means the user drilled in
            // from the top-level list.
            WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.NewProductsCategories, null, null, null);
        } else {
            WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.NewProductsCategoriesResults, null, null, null);
        }

        // The chosen category becomes the parent of the next list, and its key and position are
        // pushed so that back can return to it.
        mParentPcck = productCategory.getPcck();
        // the new products view mode (ViewMode.PRODUCTS) is not put on the backstack
        if (mProductCatalogLeftFragment != null && mProductCatalogLeftFragment.getViewMode() != ViewMode.PRODUCTS) {
            backStack.put(mParentPcck, position);
        }
        addLeftFragment(mDefaultPosition); // eg. -1 (standard) for smartphone or 0 for tablet (new product is selected)

        // Only tablets also pass the category to the main fragment.
        if (null != mProductCatalogFragment && CatalogApplication.getsInstance().isTablet()) {
            mProductCatalogFragment.onProductCategoryMore(productCategory);
        }
    }

    public void onHome(View viewSender) {
        onBackPressed();
    }

    /**
     * Updates the home button when the layout has one. Otherwise, on phones, it sets the header
     * title, where null stands for the new-products level. That phone path needs the left fragment
     * to exist already: its headline is shown for a category and hidden at the top level.
     */
    public void onChangeHomeButton(ProductCategory productCategory) {
        TextView homeLabel = findViewById(R.id.homeButton);

        if (homeLabel != null) {
            String homeLabelText = getResources().getString(R.string.home_label);
            homeLabel.setText(productCategory != null ? productCategory.getProductResource(CatalogApplication.sCurrentLanguage).getHeadline() : homeLabelText);
        } else { //For new products page on smartphone

            if (!CatalogApplication.getsInstance().isTablet()) {

                String newProductsLabel = getResources().getString(R.string.new_products_label);
                if (productCategory != null) {
                    newProductsLabel = productCategory.getProductResource(CatalogApplication.sCurrentLanguage).getHeadline();
                    mProductCatalogLeftFragment.setHeadLineVisibility(View.VISIBLE);
                } else {
                    mProductCatalogLeftFragment.setHeadLineVisibility(View.GONE);
                }

                changeHeaderTitle(newProductsLabel);

            }
        }
    }

    public void onChangeProductType(int productType) {
    }

    public void onRemoveFilter(ProductCategory productCategory) {

    }

    public void nextProductCategoryItem() {

    }

    public void previousProductCategoryItem() {

    }

    @Override
    public void onBackPressed() {
        // First, a hidden left list is shown again. Otherwise the fragment back stack is popped,
        // and a non-empty own back stack rebuilds the previous list. With nothing left, the
        // activity finishes.
        if (shouldHandleBackPressed()) {
            // Restores the list hidden by onProductCategorySelected; the header shows the current
            // parent's headline, or the default label when no category is found for mParentPcck.
            if (findViewById(R.id.leftPanelCategory).getVisibility() == View.GONE) {
                findViewById(R.id.leftPanelCategory).setVisibility(View.VISIBLE);
                ProductCategoryManager manager = new ProductCategoryManager();
                ProductCategory category = manager.getProductCategoryByPcck(mParentPcck);
                if (category == null) {
                    changeHeaderTitle(getString(R.string.new_products_label));
                } else {
                    changeHeaderTitle(category.getProductResource(CatalogApplication.sCurrentLanguage).getHeadline());
                }
                mProductCatalogLeftFragment.clearSelection();
                return;
            }
            FragmentManager fm = this.getFragmentManager();
            // Popped synchronously, so the findFragmentByTag lookup below sees the result.
            fm.popBackStackImmediate();

            // Check for an own backstack
            Map.Entry<String, Integer> entry = this.backStack.lastEntry();

            if (entry != null) {
                // Decrease the backstack
                this.backStack.remove(entry.getKey());

                // The entry key is the category whose children were shown, so the previous list
                // shows the children of its parent. Example: with {"12-3"=4}, back removes that
                // entry and sets mParentPcck to the parent of "12-3". Tablets then preselect row
                // 4; phones use mDefaultPosition.
                int pos = entry.getValue();
                ProductCategoryManager manager = new ProductCategoryManager();
                mTagLeftPanelContainer = SlidingListFragmentLeft.class.getSimpleName();
                mProductCatalogLeftFragment = (SlidingListFragmentLeft) fm.findFragmentByTag(mTagLeftPanelContainer);
                if (entry != null) {
                    mParentPcck = manager.getProductCategoryByPcck(entry.getKey()).getPcckParent();
                } else {
                    mParentPcck = null;
                    pos = -1;
                }
                if (!CatalogApplication.getsInstance().isTablet()) {
                    pos = mDefaultPosition;
                }
                // The outgoing and incoming fragments are both set to BACKWARD, and the new list
                // gets its back flag set to true.
                mProductCatalogLeftFragment.setAnimationMode(SlidingListFragmentLeft.AnimationMode.BACKWARD);
                mProductCatalogLeftFragment = SlidingListFragmentLeft.newInstance(mParentPcck, pos, true);
                mProductCatalogLeftFragment.setAnimationMode(SlidingListFragmentLeft.AnimationMode.BACKWARD);
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.leftPanelCategory, mProductCatalogLeftFragment, mTagLeftPanelContainer);
                fragmentTransaction.commit();
            } else {
                finish();
            }
        }
    }


    /**
     * Builds the back stack as if the user had drilled down to the given key. The key is split on
     * "-" into cumulative prefixes that start with the first two segments, so it needs at least
     * two segments. For example, "1-2-3-4" gives "1-2", "1-2-3" and "1-2-3-4".
     */
    private void openCategoryWithForeignPcck(String pcck) {
        ProductCategoryManager manager = new ProductCategoryManager();
        List<String> pcckSplitted = new ArrayList<String>();


        String[] split = pcck.split("-");
        String lastPcck = split[0] + "-" + split[1];
        pcckSplitted.add(lastPcck);
        for (int i = 2; i < split.length; i++) {
            lastPcck += "-" + split[i];
            pcckSplitted.add(lastPcck);
        }

        int selectedIndex = 0;


        int length = pcckSplitted.size();
        // Every prefix but the last is an ancestor. Each one is pushed with its index among its
        // siblings: from the sorted top-level list when it has no parent, otherwise from its
        // parent's children. This matches what onProductCategoryMore pushes.
        for (int i = 0; i < length - 1; i++) {
            String pcckElement = pcckSplitted.get(i);

            ProductCategory category = manager.getProductCategoryByPcck(pcckElement);

            List<ProductCategory> list;
            if (category.getPcckParent() == null) {
                list = manager.getSortedTopLevelList(CatalogApplication.sCurrentLanguage);
            } else {
                list = manager.getChildsByPcck(category.getPcckParent());
            }

            if (list != null) {
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).getPcck().equals(pcckElement)) {
                        selectedIndex = j;
                        break;
                    }
                }
            }

            this.backStack.put(pcckElement, selectedIndex);
        }


        // The target itself is not pushed. Its parent becomes mParentPcck, so the list shows the
        // target's siblings with the target preselected, and the main fragment shows the target.
        String targetPcck = pcckSplitted.get(pcckSplitted.size() - 1);
        ProductCategory category = manager.getProductCategoryByPcck(targetPcck);
        mParentPcck = category.getPcckParent();

        List<ProductCategory> list;
        if (category.getPcckParent() == null) {
            list = manager.getSortedTopLevelList(CatalogApplication.sCurrentLanguage);
        } else {
            list = manager.getChildsByPcck(category.getPcckParent());
        }

        if (list != null) {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getPcck().equals(targetPcck)) {
                    selectedIndex = j;
                    break;
                }
            }
        }
        addLeftFragment(selectedIndex);


        if (null != mProductCatalogFragment) {
            mProductCatalogFragment.onProductCategorySelected(category);
        }

    }

    @Override
    public int getActivityMenuTitle() {
        return R.string.new_products_label;
    }

}
