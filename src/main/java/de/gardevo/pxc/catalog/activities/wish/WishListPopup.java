/*
 * Shows the same add-to-wish-list controls in a dialog. show and create put the product, detail
 * JSON, pack unit and count into the arguments. onCreateView passes them to
 * ProductWishListPresenter, whose callback dismisses the dialog, and onDestroyView calls the
 * presenter's onDestroy. The done button also dismisses it.
 */
package de.gardevo.pxc.catalog.activities.wish;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.product_details.model.DetailedProduct;

public class WishListPopup extends DialogFragment {

    private static final String PRODUCT_ARG = "PRODUCT";
    private static final String PRODUCT_COUNT_ARG = "PRODUCT_COUNT";
    private static final String PRODUCT_DETAILS_ARG = "PRODUCT_DETAILS";
    private static final String PRODUCT_PACK_UNIT_ARG = "PRODUCT_PACK_UNIT";

    public static void show(FragmentManager fm, Product product, DetailedProduct detailedProduct, int count) {
        WishListPopup popup = create(product, detailedProduct, count);
        popup.show(fm, "wish_list_popup");
    }

    /**
     * Builds the popup without showing it; detailedProduct must be non-null, since its JSON and
     * pack unit are read here.
     */
    public static WishListPopup create(Product product, DetailedProduct detailedProduct, int count) {
        WishListPopup popup = new WishListPopup();

        Bundle b = new Bundle();
        b.putParcelable(PRODUCT_ARG, product);
        b.putString(PRODUCT_DETAILS_ARG, detailedProduct.getOriginalJson().toString());
        b.putInt(PRODUCT_PACK_UNIT_ARG, detailedProduct.getPackagingUnitInt());
        b.putInt(PRODUCT_COUNT_ARG, count);

        popup.setArguments(b);
        return popup;
    }

    private ProductWishListPresenter mPresenter = new ProductWishListPresenter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.wish_list_popup_layout, container, false);
        content.findViewById(R.id.wish_list_done).setOnClickListener(v -> dismiss());
        if (getArguments() != null) {
            // Bundle.get returns the stored Parcelable, cast back to Product.
            Product product = (Product) getArguments().get(PRODUCT_ARG);
            String json = getArguments().getString(PRODUCT_DETAILS_ARG);
            int packSize = getArguments().getInt(PRODUCT_PACK_UNIT_ARG, 1);
            // Count falls back to the pack size, which falls back to 1.
            int count = getArguments().getInt(PRODUCT_COUNT_ARG, packSize);
            mPresenter.init(content, product, json, packSize, count, () -> dismiss());
        }
        return content;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the popup theme; touching outside closes it.
        Dialog d = new Dialog(getActivity(), R.style.Theme_WishListPopup);
        d.setTitle(null);
        d.setCanceledOnTouchOutside(true);
        return d;
    }

    /**
     * Calls the presenter's onDestroy after each destroyed view, since the next onCreateView calls
     * init again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.onDestroy();
    }
}
