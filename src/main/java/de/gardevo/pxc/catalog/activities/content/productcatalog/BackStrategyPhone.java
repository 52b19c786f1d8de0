package de.gardevo.pxc.catalog.activities.content.productcatalog;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.util.Pair;
import android.view.View;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.ProductCatalogActivity;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent.ProductCatalogMainFragment;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent.SlidingListFragmentLeft;
import de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent.ViewMode;
import de.gardevo.pxc.catalog.db.category.ProductCategory;
import de.gardevo.pxc.catalog.db.category.ProductCategoryManager;

import java.util.Map;

/**
 *         Strategy implementation for phones in which the stack is handled
 *         and is strictly forwarded.
 */
public class BackStrategyPhone extends BackStrategyDefault {

    /**
     *
     * @param activity the containing activity
     * @param defaultPosition default grid position
     */
    public BackStrategyPhone(ProductCatalogActivity activity, int defaultPosition) {
        super(activity, defaultPosition);
    }

    /**
     * onBackPressed Strategy for smartphones. In this strategy the stack will be handled and
     * is strictly forwarded.
     */
    @Override
    public Pair<String, SlidingListFragmentLeft> onBackPressed(String currentPack, SlidingListFragmentLeft fragLeftPanel, String oldPack, ProductCatalogMainFragment fragMainPanel, View mainLayout) {
        // phone specific: main layout hidden while the left panel shows a special view mode
        if (mainLayout.getVisibility() == View.GONE && fragLeftPanel.getViewMode() == ViewMode.CATEGORY_GRID) {

            // Main layout hidden in CATEGORY_GRID mode: rebuild the left panel at top level (null
            // pack) at the default position, then slide the main layout back in.
            fragLeftPanel.setAnimationMode(SlidingListFragmentLeft.AnimationMode.NONE);

            fragLeftPanel = SlidingListFragmentLeft.newInstance(null, mDefaultPosition, true, true, false);
            fragLeftPanel.setAnimationMode(SlidingListFragmentLeft.AnimationMode.NONE);

            mFragmentManager.popBackStackImmediate();
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            // Tagged with oldPack here, not with the fixed tag the last branch looks up and
            // replaces by.
            ft.replace(R.id.leftPanelCategory, fragLeftPanel, oldPack);
            ft.commit();

            // reseting the title
            mActivity.changeHeaderTitle(mActivity.getString(R.string.product_catalog_label));

            // The layout is made visible before closeSlide so the slide is drawn. No listener is
            // passed, so nothing runs afterwards.
            mainLayout.setVisibility(View.VISIBLE);
            // mainLayout is passed as the left container here, while the last branch passes it as
            // the main container.
            AnimationContainerHelper.closeSlide(mainLayout, mActivity.findViewById(R.id.main_layout), null);
        } else if (mainLayout.getVisibility() == View.GONE && fragLeftPanel.getViewMode() == ViewMode.PRODUCTS) {

            // PRODUCTS mode only restores the header title and shows the main layout. No fragment
            // is popped or replaced, and the back stack map is untouched.
            ProductCategoryManager productCategoryManager = new ProductCategoryManager();
            ProductCategory currentCategory = productCategoryManager.getProductCategoryByPcck(currentPack);
            // With no category for currentPack, the header title stays as it is.
            if (currentCategory != null) {
                mActivity.changeHeaderTitle(currentCategory.getProductResource(CatalogApplication.sCurrentLanguage).getHeadline());
            }

            mainLayout.setVisibility(View.VISIBLE);
            AnimationContainerHelper.closeSlide(mainLayout, mActivity.findViewById(R.id.main_layout), null);
        } else {
            // back navigation
            // First Pop the current fragment transaction from the stack of the current left panel
            mFragmentManager.popBackStackImmediate();

            // get the prev backstack item
            Map.Entry<String, Integer> entry = backStack.lastEntry();
            // The fragment pop above has already happened, so an empty map only leaves finishing
            // the activity.
            if (entry != null) {
                // remove the last entry from the backStack map
                backStack.remove(entry.getKey());

                // retrieve current product category manager
                ProductCategoryManager productCategoryManager = new ProductCategoryManager();

                // retrieve left panel fragment
                Fragment leftPanelFragment = mFragmentManager.findFragmentByTag("SlidingListFragmentLeft");

                // retrieve the pack id
                String parentPack = null;
                // A new left panel always opens at the default position. The saved entry value is
                // used only when returning to the top level, through setInitGridPosition.
                int dPosition = mDefaultPosition;

                if (entry != null) {
                    // get the parent pack id
                    parentPack = productCategoryManager.getProductCategoryByPcck(entry.getKey()).getPcckParent();
                }

                ((SlidingListFragmentLeft) leftPanelFragment).setAnimationMode(SlidingListFragmentLeft.AnimationMode.BACKWARD);

                // With a parent pack the replace commits at once. At top level (null parent) the
                // commit waits for the slide animation.
                if (parentPack != null) {
                    leftPanelFragment = SlidingListFragmentLeft.newInstance(parentPack, dPosition, true, false, true);

                    // commit the transaction
                    FragmentTransaction ft = mFragmentManager.beginTransaction();
                    ((SlidingListFragmentLeft) leftPanelFragment).setAnimationMode(SlidingListFragmentLeft.AnimationMode.BACKWARD);
                    ft.replace(R.id.leftPanelCategory, leftPanelFragment, "SlidingListFragmentLeft");
                    ft.commit();

                    fragLeftPanel = (SlidingListFragmentLeft) leftPanelFragment;
                } else {
                    ((SlidingListFragmentLeft) leftPanelFragment).setAnimationMode(SlidingListFragmentLeft.AnimationMode.NONE);

                    // parentPack is null on this path, so the new panel lists the top level.
                    leftPanelFragment = SlidingListFragmentLeft.newInstance(parentPack, dPosition, true, true, false);
                    ((SlidingListFragmentLeft) leftPanelFragment).setInitGridPosition(entry.getValue());
                    // The main panel shows the category that was just popped, not its parent.
                    fragMainPanel.changeCategoryContent(productCategoryManager.getProductCategoryByPcck(
                            entry.getKey()));

                    // final so the animation listener can commit it later.
                    final FragmentTransaction ft = mFragmentManager.beginTransaction();
                    ft.replace(R.id.leftPanelCategory, leftPanelFragment, "SlidingListFragmentLeft");

                    AnimationContainerHelper.closeSlide(
                            mActivity.findViewById(R.id.main_layout),
                            mainLayout,
                            new AnimationContainerHelper.AnimationHelperListener() {

                                @Override
                                public void onFinishFirstAnimation() {
                                    // closeSlide skips this callback when either view is null, and
                                    // in that case this transaction is never committed.
                                    ft.commit();
                                }

                                @Override
                                public void onFinishSecondAnimation() {
                                    // After the slide the main layout is hidden again, so only the
                                    // left panel remains visible.
                                    mainLayout.setVisibility(View.GONE);
                                }
                            }
                    );

                    fragLeftPanel = (SlidingListFragmentLeft) leftPanelFragment;
                }

                // currentPack becomes the parent pack, which is null at top level. If no category
                // is found, the header title stays unchanged.
                currentPack = parentPack;
                ProductCategory currentCategory = productCategoryManager.getProductCategoryByPcck(currentPack);
                if (currentCategory != null) {
                    mActivity.changeHeaderTitle(currentCategory.getProductResource(CatalogApplication.sCurrentLanguage).getHeadline());
                }

            } else {
                // Reached only when the map is empty after the fragment pop.
                mActivity.finish();
            }
        }

        // In the first two branches the pack and fragment are returned exactly as passed in.
        return new Pair<String, SlidingListFragmentLeft>(currentPack, fragLeftPanel);
    }
}
