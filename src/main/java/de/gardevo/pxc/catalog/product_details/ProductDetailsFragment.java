/*
 * Shows one product's details. It rebuilds the ProductWrapper from its arguments, inflates the
 * details layout, attaches a tablet or phone ItemDecorator in full, non-simplified mode, and binds
 * an optional left menu to it. Saving and restoring instance state are delegated to that
 * decorator.
 */
package de.gardevo.pxc.catalog.product_details;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.base.BaseFragment;
import de.gardevo.pxc.catalog.data.ConfigManager;

public class ProductDetailsFragment extends BaseFragment {
    private static final String TAG = ProductDetailsFragment.class.getSimpleName();
    /**
     * Built in onCreateView and used by the state callbacks below.
     */
    private ItemDecorator mItemDecorator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            ProductWrapper wrapper = ProductWrapper.createFrom(getArguments().getBundle(ProductDetailsActivity.PRODUCT_TO_SHOW_TAG));
            if (wrapper != null) {
                View view = inflater.inflate(R.layout.fragment_product_details, container, false);

                String baseUrl = new ConfigManager(getActivity()).getBaseContentUrl();

                if (CatalogApplication.getsInstance().isTablet()) {
                    TextView titleView = view.findViewById(R.id.product_image_title);
                    // The fragment itself is passed where the decorator expects its UI defaults.
                    mItemDecorator = new TabletItemDecorator(view, titleView, wrapper, this, baseUrl, false);
                } else {
                    mItemDecorator = new PhoneItemDecorator(view, wrapper, this, baseUrl, false);
                }

                // If the layout has no left_nav_panel, the controller gets null and initWith does
                // nothing.
                LeftMenuController leftMenuController = new LeftMenuController(view.findViewById(R.id.left_nav_panel));
                leftMenuController.initWith(mItemDecorator);
                return view;
            }
        }

        // Reached when arguments are missing or hold no product; no view is returned.
        Log.e(TAG, "onCreateView(), no product was passed to fragment to be shown");

        return null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        mItemDecorator.onRestoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mItemDecorator.onSaveState(outState);
    }
}
