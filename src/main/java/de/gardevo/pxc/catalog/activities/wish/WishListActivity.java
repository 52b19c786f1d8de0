/*
 * Hosts the wish-list screen: a WishListFragment in the left panel for picking a list, and a
 * WishGridFragment as main content showing that list's products. The activity wires the two
 * together. List changes from the left fragment are pushed into the grid, and the grid's removals,
 * edit-mode exits and full-reload requests are routed back to the left fragment. A checkable
 * header button toggles edit mode on both fragments at once, and a show button opens the product
 * presentation for the current list. On phones, choosing a list hides the left panel, and back
 * restores it before closing.
 */
package de.gardevo.pxc.catalog.activities.wish;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.analitycs.AnalyticsConstants;
import de.gardevo.pxc.catalog.analitycs.WiredMindsAnalytics;
import de.gardevo.pxc.catalog.base.BaseDrawerActivity;
import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.db.wish.WishList;
import de.gardevo.pxc.catalog.product_details.ProductPresentationActivity;

import java.util.ArrayList;

public class WishListActivity extends BaseDrawerActivity implements WishGridFragment.WishGridListener {

    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////

    private static final int REQUEST_CODE = 8754;

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////

    private WishGridFragment mWishGridFragment;
    private WishListFragment mWishListFragment;
    private CompoundButton mEdit;
    private ImageButton mShowButton;
    private View mRightMenu;

    ///////////////////////////////////////////////////////////////////////////
    // Activity lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the enter animation; finish sets the matching exit one.
        overridePendingTransition(R.anim.left_to_right, R.anim.empty);

        super.onCreate(savedInstanceState);

        if (CatalogApplication.getsInstance().isTablet()) {
            initDrawer();
        } else {
            rebuildHeader(true, getString(R.string.wish_list_label));
        }

        // On first creation the left fragment is added under a tag. After recreation both
        // fragments are looked up by their tags instead of being created again.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            mWishListFragment = new WishListFragment();
            fragmentTransaction.add(R.id.leftPanelCategory, mWishListFragment, "WishListFragment")
                    .commit();
        } else {
            mWishListFragment = (WishListFragment) getFragmentManager().findFragmentByTag("WishListFragment");
            mWishGridFragment = (WishGridFragment) getFragmentManager().findFragmentByTag("WishGridFragment");
        }

        mShowButton = findViewById(R.id.wish_header_show);
        mShowButton.setVisibility(View.GONE);

        if (mShowButton != null) {
            // Passes a copy of the grid's current products to the presentation screen; its request
            // code is not forwarded in onActivityResult.
            mShowButton.setOnClickListener(v -> startActivityForResult(ProductPresentationActivity.prepareIntent(
                    this,
                    new ArrayList<>(mWishGridFragment.getCurrentWishList().getProducts())), REQUEST_CODE));

        }


        mRightMenu = findViewById(R.id.menuRightButton);
        mEdit = findViewById(R.id.header_save_close_btn);
        mEdit.setVisibility(View.GONE);

        // Checking hides the header buttons and puts both fragments into edit mode. Unchecking
        // restores the right menu, recomputes the show button and leaves edit mode in both. Every
        // mEdit.setChecked(false) call elsewhere relies on this listener to do the actual exit.
        mEdit.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                if (mShowButton != null) {
                    mShowButton.setVisibility(View.GONE);
                }
                mRightMenu.setVisibility(View.GONE);
                mWishListFragment.turnOnEditMode();
                mWishGridFragment.turnOnEditMode();
            } else {
                refreshDemoModeBtnVisibility(mWishListFragment.getWishList());
                mRightMenu.setVisibility(View.VISIBLE);
                mWishListFragment.turnOffEditMode();
                mWishGridFragment.turnOffEditMode();
            }
        });

        mWishListFragment.setListener(new WishListFragment.WishListListener() {
            @Override
            public void onWishListChanged(final WishList wishList) {
                // The edit toggle is shown once a list exists. It is hidden again only when
                // onWishListCountChanged reports zero or fewer items.
                if (wishList != null) {
                    mEdit.setVisibility(View.VISIBLE);
                }
                mWishGridFragment.setNewWishList(wishList);
                refreshDemoModeBtnVisibility(wishList);
            }

            @Override
            public void onClickWishList(WishList wishList) {
                // On phones, opening a list hides the list panel and puts the list name in the
                // header; onBackPressed undoes both.
                if (!CatalogApplication.getsInstance().isTablet()) {
                    findViewById(R.id.leftPanelCategory).setVisibility(View.GONE);
                    rebuildHeader(false, wishList.getName());
                }
                refreshDemoModeBtnVisibility(wishList);
            }

            @Override
            public void onWishListCountChanged(final int currentCount) {
                // Leaves edit mode before hiding the toggle, so neither fragment stays in edit
                // mode with no visible way out.
                if (currentCount <= 0) {
                    if (mEdit.isChecked()) {
                        mEdit.setChecked(false);
                    }
                    mEdit.setVisibility(View.GONE);
                } else {
                    mEdit.setVisibility(View.VISIBLE);
                }
            }
        });

        // The page view is logged only on first creation, not after recreation.
        if (savedInstanceState == null) {
            WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.Watchlist,
                    null, null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the grid's details and search codes are forwarded; any other result, including the
        // presentation screen's, is ignored.
        if (requestCode == WishGridFragment.DETAILS_ACTIVITY_REQUEST_CODE) {
            mWishGridFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == WishGridFragment.SEARCH_ACTIVITY_REQUEST_CODE) {
            mWishGridFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the presentation button only when the list has products and either the device is not a
     * phone or the list panel is not visible. For example, on a phone with the panel still visible
     * the button stays hidden even for a list with products; after onClickWishList hides the
     * panel, the same list shows it.
     */
    private void refreshDemoModeBtnVisibility(WishList wishList) {

        if (wishList != null && wishList.getProducts() != null && !wishList.getProducts().isEmpty()
                && (!CatalogApplication.getsInstance().isPhone() ||
                findViewById(R.id.leftPanelCategory).getVisibility() != View.VISIBLE)) {
            if (mShowButton != null) {
                mShowButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (mShowButton != null) {
                mShowButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected View createHeaderPanel() {
        return getLayoutInflater().inflate(R.layout.wish_activity_header_layout, null);
    }

    @Override
    protected Fragment createMainContentFragment() {
        // Reuses the instance found by tag or created earlier, so repeated calls return the same
        // fragment.
        if (mWishGridFragment == null) {
            mWishGridFragment = new WishGridFragment();
        }
        return mWishGridFragment;
    }


    /**
     * Takes a View so it can serve as a click handler.
     */
    public void closeActivity(View v) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation mirrors the enter animation set in onCreate.
        overridePendingTransition(R.anim.empty, R.anim.right_to_left);
    }

    @Override
    public void onHome(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A hidden list panel means a phone is showing one list. Back then returns to the panel,
        // restores the header, ends edit mode and recomputes the show button instead of closing.
        if (findViewById(R.id.leftPanelCategory).getVisibility() == View.GONE) {
            findViewById(R.id.leftPanelCategory).setVisibility(View.VISIBLE);
            rebuildHeader(true, getString(R.string.wish_list_label));
            if (mEdit.isChecked()) {
                mEdit.setChecked(false);
            }
            refreshDemoModeBtnVisibility(mWishListFragment.getWishList());
        } else {
            super.onBackPressed();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Util methods
    ///////////////////////////////////////////////////////////////////////////

    private void rebuildHeader(boolean isDrawerEnabled, String title) {
        // Only the title is applied, and only when it is non-null.
        if (title != null) {
            ((TextView) getHeaderPanel().findViewById(R.id.wish_list_title)).setText(title);
        }
    }

    @Override
    public int getActivityMenuTitle() {
        return R.string.wish_list_label;
    }

    @Override
    public void onItemRemoved(WishListProduct product, int currentCount) {
        // Keeps the left fragment in step with the grid, then rechecks whether the show button
        // still has products to present.
        mWishListFragment.onItemRemoved(product);
        refreshDemoModeBtnVisibility(mWishListFragment.getWishList());
    }

    @Override
    public void onExitEditMode() {
        // The toggle's listener performs the exit for both fragments.
        mEdit.setChecked(false);
    }

    @Override
    public void onFullUpdate() {
        // Each fragment is refreshed only if set, list panel first and then grid, and the show
        // button is computed from the grid's current list.
        if (mWishListFragment != null) {
            mWishListFragment.updateCurrentState();
        }

        if (mWishGridFragment != null) {
            mWishGridFragment.updateCurrentState();
            refreshDemoModeBtnVisibility(mWishGridFragment.getCurrentWishList());
        }
    }

}
