package de.gardevo.pxc.catalog.activities.wish;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.analitycs.AnalyticsConstants;
import de.gardevo.pxc.catalog.analitycs.WiredMindsAnalytics;
import de.gardevo.pxc.catalog.analitycs.firebase.ParamsHelper;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.db.wish.WishList;
import de.gardevo.pxc.catalog.db.wish.WishListCreatedListener;
import de.gardevo.pxc.catalog.db.wish.WishListManager;
import de.gardevo.pxc.catalog.db.wish.WishListProductManager;
import de.gardevo.pxc.catalog.product_details.caching.ImageCacheHelper;
import de.gardevo.pxc.catalog.utils.Utils;

import java.text.DateFormat;
import java.util.List;

/**
 * Presenter class that is used to show wish list popup and is responsible for adding items to wish
 * list
 */
class ProductWishListPresenter {

    private Context mContext;
    private Product mProduct;

    private String mProductDetailsString;
    private int mPackagingUnit;
    private int mCount;

    private AlertDialog mWishListAddDialog;
    private WishListPopupAdapter mAdapter;
    private List<WishList> mWishlistList;
    private Listener mListener;
    private WishListProductManager mWishListProductManager;
    private final WishListManager mWishListManager;

    /**
     * Wishlists are loaded once here. Later they are reloaded on creation and on every adapter
     * refresh.
     */
    ProductWishListPresenter() {
        mWishListProductManager = new WishListProductManager();
        mWishListManager = new WishListManager();
        mWishlistList = mWishListManager.getWishLists();
    }

    /**
     * Must run before any click or dialog callback. The product data stored here is what each
     * toggle adds.
     */
    public void init(View wishListView, Product product, String productDetailsString,
                     int packagingUnit, int count, Listener listener) {
        mProduct = product;
        mProductDetailsString = productDetailsString;
        mPackagingUnit = packagingUnit;
        mCount = count;
        mListener = listener;

        mContext = wishListView.getContext();
        // get the listview
        ListView listView = wishListView.findViewById(R.id.wish_list_list);

        // set data adapter.
        listView.setAdapter(mAdapter = new WishListPopupAdapter());
        // process click events of an elements in the wish list.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // A row tap adds or removes the product, and the refresh reloads the lists so the
            // indicator shows the new state.
            toggleProductAbsenceInWishlist(mWishlistList.get(position));
            mAdapter.notifyDataSetChanged();
        });
        listView.setEmptyView(wishListView.findViewById(R.id.wish_list_hint));

        // handle clicks for the button to create new wishlist.
        wishListView.findViewById(R.id.new_wish_list_btn).setOnClickListener(v -> showAddWishListDialog());
        // show dialog to enter new wishlist name if there are no such wishlists.
        if (mAdapter.getCount() == 0) {
            // With no wishlists yet, the create dialog opens at once so the product can be stored.
            showAddWishListDialog();
        }
    }

    /*
    Shows a dialog for creating a wishlist.
     */
    private void showAddWishListDialog() {
        // The dialog is kept so onDestroy can dismiss it. Each call replaces the previous
        // reference.
        mWishListAddDialog = WishListManager.showAddWishListDialog(mContext, new WishListCreatedListener() {
            @Override
            public void onCreatedWishList(String newWishListName) {
                // The lists are reloaded before searching. Scanning from the end picks the last
                // list with the new name, and if no name matches the first list is used.
                mWishlistList = mWishListManager.getWishLists();
                if (!mWishlistList.isEmpty()) {
                    WishList selectedWishList = mWishlistList.get(0);
                    for (int i = mWishlistList.size() - 1; i >= 0; i--) {
                        WishList wish = mWishlistList.get(i);
                        if (wish.getName().equals(newWishListName)) {
                            selectedWishList = wish;
                            break;
                        }
                    }
                    // Add a product to a new wishlist
                    toggleProductAbsenceInWishlist(selectedWishList);
                }
                // Refreshes even when no list exists, so the empty view stays in sync.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });
    }

    /**
     * Dismisses the dialog for creating a wishlist if it was shown
     */
    void onDestroy() {
        if (mWishListAddDialog != null) {
            mWishListAddDialog.dismiss();
        }
    }

    /**
     * Adds the product to the wishlist, or removes it if it is already there.
     *
     * @param wishList -- the wishlist to add the product to or remove it from
     */
    private void toggleProductAbsenceInWishlist(final WishList wishList) {
        // Both events are logged on every toggle, for removals as well as additions.
        WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.AddToWishList, "Send partlist", null, null);
        FirebaseAnalytics.getInstance(mContext).logEvent("product_adding_wishlist",
                ParamsHelper.getProductParams(mProduct));
        // Whether an entry for this raw product id exists in this list decides between delete and
        // add.
        WishListProduct wishListProduct = mWishListProductManager.getWishListProductFromWishListByProductRawId(wishList, mProduct.getProductIdRaw());
        // delete the products if they were already added.
        if (wishListProduct != null) {
            mWishListProductManager.delete(wishListProduct);
            // Runs after the delete so the removed entry is no longer counted among the users of
            // the images.
            ImageCacheHelper.removeImagesFromCacheIfNotUsed(mContext, wishListProduct.getProductIdRaw());
        } else {
            wishListProduct = mWishListProductManager.addProductToWishList(mProduct,
                    mProductDetailsString,
                    mPackagingUnit,
                    mCount,
                    wishList);
            ImageCacheHelper.addImagesToCache(mContext, wishListProduct);
            // Only additions are reported to the listener, never removals.
            if (mListener != null) {
                mListener .onItemAdded();
            }
        }
    }

    /**
     * Adapter for the wishlist popup window, to create separate views for each wishlist.
     */
    private class WishListPopupAdapter extends BaseAdapter {

        private final DateFormat DATE_FORMAT = Utils.getDateFormatInstance();

        @Override
        public int getCount() {
            return mWishlistList.size();
        }

        @Override
        public Object getItem(int position) {
            return mWishlistList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // inflate the item view.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.wish_list_popup_item, parent, false);
                holder = new ViewHolder();
                holder.name = convertView.findViewById(R.id.wish_list_item_name);
                holder.date = convertView.findViewById(R.id.wish_list_item_date);
                holder.indicator = convertView.findViewById(R.id.wish_list_item_indicator);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WishList wishList = mWishlistList.get(position);
            holder.name.setText(wishList.getName());
            // The date view is optional in the item layout.
            if (holder.date != null) {
                holder.date.setText(DATE_FORMAT.format(wishList.getDateCreated()));
            }
            if (isContainsInWishList(wishList)) {
                // product is part of this wishlist
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same width for every list.
                holder.indicator.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /*
        Checks if a given product is already a part of a given wish list.
         */
        boolean isContainsInWishList(WishList wishList) {
            // Runs a lookup of all entries for this product on every row bind, then matches by
            // wishlist equality.
            List<WishListProduct> wishListProducts = mWishListProductManager.getWishListProductByProduct(mProduct.getProductIdRaw());
            if (wishListProducts != null) {
                for (WishListProduct wishProduct : wishListProducts) {
                    if (wishProduct.getWishList().equals(wishList)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void notifyDataSetChanged() {
            // Reloads before redrawing so getCount and getItem see lists created or changed
            // elsewhere.
            mWishlistList = mWishListManager.getWishLists();
            super.notifyDataSetChanged();
        }

        class ViewHolder {

            TextView name;
            TextView date;
            View indicator;

        }
    }

    /**
     * Listener that is used to interact with the wishlist popup
     */
    interface Listener {

        /**
         * Listener that is called when the item is added to the wishlist
         */
        void onItemAdded();
    }
}
