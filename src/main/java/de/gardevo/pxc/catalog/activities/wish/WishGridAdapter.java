/*
 * Grid adapter for the products of a wish list. Edit controls show for every row in global edit
 * mode, or for single rows whose product ids are in mItemsInEditMode. Each binding wires the row's
 * clicks: the count view opens that row's edit controls and the edit count closes them. Delete
 * drops the product from the adapter's own copy of the list and reports the new size to the
 * listener. Plus and minus step the count by the packaging unit and save it through
 * WishListProductManager. notifyDataSetChanged also switches the empty view, so every data change
 * here goes through it.
 */
package de.gardevo.pxc.catalog.activities.wish;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.content.productsearch.BaseProductAdapter;
import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.db.wish.WishListProductManager;
import de.gardevo.pxc.catalog.utils.ImageLoaderSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Adapter used for wishlist and edit modes
 */
class WishGridAdapter extends BaseProductAdapter<WishListProduct> {

    private boolean mEditMode;
    /**
     * Keyed by product id rather than by view, so a row's open edit state survives view recycling
     * and rebinds.
     */
    private Set<Integer> mItemsInEditMode;
    private final View mEmptyView;
    private final WishGridAdapterListener mListener;

    private WishListProductManager mWishListProductManager;

    WishGridAdapter(Collection<WishListProduct> productsList,
                    Context context,
                    View emptyView,
                    WishGridAdapterListener listener) {
        super(context);
        mWishListProductManager = new WishListProductManager();
        mItemsInEditMode = new HashSet<>();
        // The incoming collection is copied, so removals by the delete button don't touch the
        // caller's collection.
        mProductsList = new ArrayList<>(productsList);
        mEmptyView = emptyView;
        mListener = listener;
    }

    @Override
    protected void returnedView(int position, View convertView, ViewGroup parent) {
        final View editLayout = convertView.findViewById(R.id.wish_list_edit_layout);
        final View deleteButton = convertView.findViewById(R.id.wish_list_delete);
        final TextView editCountView = convertView.findViewById(R.id.edit_count_view);
        final TextView countView = convertView.findViewById(R.id.count_view);
        final WishListProduct product = getItem(position);
        // A row is in normal display only when global edit mode is off and its id is not in the
        // per-item set.
        if (!mEditMode && !mItemsInEditMode.contains(product.getId())) {
            editLayout.setVisibility(View.GONE);
            countView.setVisibility(View.VISIBLE);
        } else {
            editLayout.setVisibility(View.VISIBLE);
            countView.setVisibility(View.GONE);
        }
        // In global edit mode a row tap does nothing. Otherwise a tap first closes any open
        // per-item editors, and only when none are open does it request the product details.
        convertView.setOnClickListener(v -> {
            if (!mEditMode) {
                if (getItemsInEditMode().isEmpty()) {
                    mListener.onProductDetailsRequested(getItem(position));
                } else {
                    setItemsInEditMode(new ArrayList<>());
                    notifyDataSetChanged();
                }
            }
        });
        // A packaging unit of 0 is treated as 1, which keeps the modulo and division in the plus
        // and minus handlers from dividing by zero.
        int packagingUnit = product.getPackagingUnit() != 0 ? product.getPackagingUnit() : 1;
        String tempCount = String.valueOf(product.getCount());
        editCountView.setText(tempCount);
        countView.setText(tempCount);

        countView.setOnClickListener(v -> {
            mItemsInEditMode.add(product.getId());
            editLayout.setVisibility(View.VISIBLE);
            countView.setVisibility(View.GONE);
        });
        editCountView.setOnClickListener(v -> {
            mItemsInEditMode.remove(product.getId());
            editLayout.setVisibility(View.GONE);
            countView.setVisibility(View.VISIBLE);
        });
        deleteButton.setOnClickListener(v -> {
            mProductsList.remove(product);
            mItemsInEditMode.remove(product.getId());
            // The listener gets the size after removal, so a size of 0 means the list was just
            // emptied, and onExitEditMode follows.
            mListener.onItemRemoved(product, mProductsList.size());
            if (mProductsList.isEmpty()) {
                mListener.onExitEditMode();
            }
            notifyDataSetChanged();
        });

        convertView.findViewById(R.id.minus_btn).setOnClickListener(v -> {
            // A decrease rounds up to the next multiple of the unit, and the count is never taken
            // below one unit. For count 10 and unit 4, 6 becomes ceil(1.5) × 4 = 8. For count 4
            // and unit 4, the result is 0, which is below 4, so the count stays 4.
            int countToRemove = product.getCount() - packagingUnit;
            // if count is not dividable by packaging unit
            if (countToRemove % packagingUnit != 0){
                countToRemove = (int) Math.round(Math.ceil((float) countToRemove / packagingUnit) * packagingUnit);
            }
            if (countToRemove >= packagingUnit) {
                product.setCount(countToRemove);
                mWishListProductManager.updateWishListProduct(product);
                String tempMinusCount = String.valueOf(product.getCount());
                editCountView.setText(tempMinusCount);
                countView.setText(tempMinusCount);
            }
        });
        convertView.findViewById(R.id.plus_btn).setOnClickListener(v -> {
            // An increase rounds down to a multiple of the unit. For count 10 and unit 4, 14
            // becomes floor(3.5) × 4 = 12.
            int countToAdd = product.getCount() + packagingUnit;
            if (countToAdd % packagingUnit != 0) {
                countToAdd = (int) Math.round(Math.floor((float) countToAdd / packagingUnit) * packagingUnit);
            }
            // keep the count below Integer.MAX_VALUE
            if (countToAdd < Integer.MAX_VALUE) {
                product.setCount(countToAdd);
                mWishListProductManager.updateWishListProduct(product);
                String tempPlusCount = String.valueOf(product.getCount());
                editCountView.setText(tempPlusCount);
                countView.setText(tempPlusCount);
            }
        });
    }

    @Override
    protected void fillData(int position, ProductViewHolder holder) {
        WishListProduct product = getItem(position);
        Log.d(getClass().getSimpleName(), "fillData(), position = " + position + ", thumbnailUrl = " + product.getThumbnailUrl());
        // Thumbnails go through the base class's image helper keyed by the raw product id, so
        // cached images can be served for offline wish lists.
        mImageLoadHelper.loadCachedListImage(mContext,
                product.getProductIdRaw(),
                product.getThumbnailUrl(),
                holder.imageView,
                getDisplayImageOptions());
        holder.titleView.setText(prepareText(product.getTitle()));
        holder.descriptionView.setText(prepareText(product.getDescription()));
    }

    /**
     * Replaces the adapter's list with a copy and refreshes, which also updates the empty view.
     */
    void updateData(Collection<WishListProduct> productsList) {
        mProductsList = new ArrayList<>(productsList);
        notifyDataSetChanged();
    }

    void turnOnEditMode() {
        mEditMode = true;
        notifyDataSetChanged();
    }

    void turnOffEditMode() {
        mEditMode = false;
        notifyDataSetChanged();
    }

    /**
     * Returns a copy, so callers can't change the adapter's set directly. The setter likewise
     * copies into a new set.
     */
    ArrayList<Integer> getItemsInEditMode() {
        return new ArrayList<>(mItemsInEditMode);
    }

    void setItemsInEditMode(ArrayList<Integer> arrayList) {
        mItemsInEditMode = new HashSet<>(arrayList);
    }

    @Override
    public void notifyDataSetChanged() {
        // INVISIBLE keeps the empty view's space in the layout, whereas GONE would remove it.
        if (!mProductsList.isEmpty()) {
            mEmptyView.setVisibility(View.INVISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        super.notifyDataSetChanged();
    }

    @Override
    protected DisplayImageOptions getDisplayImageOptions() {
        return ImageLoaderSettings.getOptions();
    }

    @Override
    protected int getItemLayout() {
        return R.layout.wish_list_product_item;
    }

    /**
     * Callbacks through which the grid reports detail requests, removals and an emptied list to
     * its host.
     */
    interface WishGridAdapterListener {

        /**
         * Listener that is called when the product details are requested
         */
        void onProductDetailsRequested(WishListProduct product);

        /**
         * Listener called if the item is removed from the wishlist
         *
         * @param movedItem -- removed item
         * @param size -- size of the wishlist after the item was removed
         */
        void onItemRemoved(WishListProduct movedItem, int size);

        /**
         * Listener, called when the last item has been removed from the wishlist
         */
        void onExitEditMode();
    }
}
