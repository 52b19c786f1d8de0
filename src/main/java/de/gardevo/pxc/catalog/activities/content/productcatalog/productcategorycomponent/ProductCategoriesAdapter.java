/*
 * Feeds a list of product categories into a RecyclerView, either as tappable rows with a selection
 * highlight and a "more" area, or, on phones in grid mode, as cropped image cards. An optional
 * header view takes adapter position 0, so item positions are shifted by one before the list is
 * indexed, while mSelectedPosition and all listener callbacks use list indices. Row taps and the
 * next/previous methods update mSelectedPosition, report the category to the
 * ProductCategoryChangeListener and rebind the list. mViewMode is read when views are created and
 * bound, so setViewMode should come before setAdapter; left at 0 it falls to the row layout.
 */
package de.gardevo.pxc.catalog.activities.content.productcatalog.productcategorycomponent;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.db.category.ProductCategory;
import de.gardevo.pxc.catalog.db.category.ProductCategoryManager;
import de.gardevo.pxc.catalog.utils.ImageLoaderSettings;

import java.util.List;

class ProductCategoriesAdapter extends RecyclerView.Adapter<ProductCategoriesAdapter.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; the header code is only used when a header view
     * was given.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    /**
     * Index into mProductCategories, not an adapter position; -1 means nothing is selected.
     */
    private int mSelectedPosition = -1;
    private List<ProductCategory> mProductCategories;
    private ProductCategoryChangeListener mOnProductCategoryItemListener;
    private ProductCategoryManager mProductCategoryManager;
    private int mViewMode;
    private ConfigManager mConfigManager;
    /**
     * Null means no header row, and then adapter positions equal list indices.
     */
    private View mHeaderView;

    public ProductCategoriesAdapter(List<ProductCategory> productCategory, ConfigManager configManager) {
        this.mProductCategories = productCategory;
        this.mProductCategoryManager = new ProductCategoryManager();
        this.mConfigManager = configManager;
    }

    public ProductCategoriesAdapter(View headerView, List<ProductCategory> productCategory, ConfigManager configManager) {
        this(productCategory, configManager);
        this.mHeaderView = headerView;
    }

    public void setViewMode(int viewMode) {
        this.mViewMode = viewMode;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            // The header holder wraps the caller's view; onBindViewHolder returns early for it, so
            // the row fields its constructor looks up are never read.
            return new ViewHolder(mHeaderView != null ? mHeaderView : new View(parent.getContext()));
        }
        View itemView;
        // Tablets always get the row layout, even when the mode is CATEGORY_GRID.
        if (mViewMode == ViewMode.CATEGORY_GRID && !CatalogApplication.getsInstance().isTablet()) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_card_item, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_category_item, parent, false);
        }
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // With a header, adapter position 0 binds nothing and position 3 becomes list index 2.
        if (mHeaderView != null && isHeader(position)) {
            return;
        }

        if (mHeaderView != null)
            position--;

        final ProductCategory productCategory = mProductCategories.get(position);
        final int realPosition = position;
        // The row text is the category's headline in the app's current language.
        String headerText = productCategory.getProductResource(CatalogApplication.sCurrentLanguage).getHeadline();
        viewHolder.mHeaderLineView.setText(headerText);

        if (mViewMode == ViewMode.CATEGORY_GRID && !CatalogApplication.getsInstance().isTablet()) {

            // A custom ViewAware so the loaded bitmap is cropped and set as the view's background
            // instead of its image.
            ViewAware extraImageAware = new ViewAware(viewHolder.mImageCategory) {
                @Override
                protected void setImageBitmapInto(Bitmap bitmap, View view) {
                    // Keeps a horizontal slice from 10% to 62% of the width at full height; for a
                    // 1000x600 bitmap that is x=100, width 520, height 600.
                    float widthImage = bitmap.getWidth();
                    int first = (int) (widthImage * 0.1f);
                    int y = 0;
                    int width = (int) (widthImage * 0.52f);

                    int height = bitmap.getHeight();
                    Bitmap resized = Bitmap.createBitmap(bitmap, first, y, width, height);
                    view.setBackgroundDrawable(new BitmapDrawable(resized));
                }

                @Override
                protected void setImageDrawableInto(Drawable drawable, View view) {

                }
            };

            String imageName = productCategory.getUrlPicture();
            // Names not starting with "http" (which also covers "https") are treated as relative
            // and expanded by the config manager.
            if (!imageName.startsWith("http")) {
                imageName = mConfigManager.getFullContentUrl(imageName);
            }
            ImageLoader.getInstance().displayImage(imageName, extraImageAware, ImageLoaderSettings.CACHE_WITH_RESET_OPT);

            viewHolder.mItemViewRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Grid taps store the selection without rebinding, since grid cards show no
                    // highlight.
                    mSelectedPosition = realPosition;
                    if (mOnProductCategoryItemListener != null)
                        mOnProductCategoryItemListener.onProductCategoryGridSelected(mProductCategories.get(realPosition), realPosition);
                }
            });
        } else {
            viewHolder.mHeaderLineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row's selected state is passed on to its child views, so the headline is
                    // selected exactly when its row is; tapping the already selected row therefore
                    // sends nothing.
                    if (!v.isSelected()) {
                        mSelectedPosition = realPosition;
                        notifyAboutCategory(realPosition, false);

                        // Rebinds every row so the old row loses its highlight and the new one
                        // gains it.
                        notifyDataSetChanged();
                    }
                }
            });

            viewHolder.mMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "more" tap records the selection but does not rebind; the change is
                    // reported as local, not remote.
                    mSelectedPosition = realPosition;
                    notifyAboutCategoryMore(realPosition, false);
                }
            });

            // position is already a list index here, matching how mSelectedPosition is stored.
            if (position == mSelectedPosition) {
                viewHolder.mItemViewRow.setSelected(true);
                mSelectedPosition = position;
            } else {
                viewHolder.mItemViewRow.setSelected(false);
            }
            if (mProductCategoryManager.hasChilds(productCategory)) {
                viewHolder.mMoreView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the area's space, so rows with and without
                // children stay aligned.
                viewHolder.mMoreView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null) {
            return isHeader(position)
                    ? ITEM_VIEW_TYPE_HEADER
                    : ITEM_VIEW_TYPE_ITEM;
        }
        return ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header when there is one.
        return mHeaderView != null
                ? mProductCategories.size() + 1
                : mProductCategories.size();
    }

    /**
     * Wraps at the end: with 5 categories, 4 becomes 0; with no selection (-1) the first category
     * is chosen. Reported as remote, so the fragment scrolls to it.
     */
    public void nextProductCategoryItem() {
        mSelectedPosition++;

        if (mSelectedPosition >= mProductCategories.size()) {
            mSelectedPosition = 0;
        }

        notifyAboutCategory(mSelectedPosition, true);

        notifyDataSetChanged();
    }

    public void previousProductCategoryItem() {
        // Wraps at the start: with 5 categories, both 0 and -1 become 4.
        mSelectedPosition--;

        if (mSelectedPosition < 0) {
            mSelectedPosition = mProductCategories.size() - 1;
        }

        notifyAboutCategory(mSelectedPosition, true);

        notifyDataSetChanged();
    }

    /**
     * isBackFakeCall is always false from the adapter; only the fragment's initial announcement
     * can set it.
     */
    private void notifyAboutCategory(int position, boolean isFromRemote) {
        if (mOnProductCategoryItemListener != null)
            mOnProductCategoryItemListener.onProductCategorySelected(mProductCategories.get(position), position, isFromRemote,
                    false);
    }

    private void notifyAboutCategoryMore(int position, boolean isFromRemote) {
        if (mOnProductCategoryItemListener != null)
            mOnProductCategoryItemListener.onProductCategoryMore(mProductCategories.get(position), position, isFromRemote);
    }

    public void setOnProductCategoryItemListener(ProductCategoryChangeListener listener) {
        this.mOnProductCategoryItemListener = listener;
    }

    /**
     * Does not rebind; callers call notifyDataSetChanged when the highlight must change.
     */
    void setSelectedPosition(int position) {
        this.mSelectedPosition = position;
    }

    int getSelectedPosition() {
        return mSelectedPosition;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mHeaderLineView;
        public View mItemViewRow;
        public View mMoreView;
        public ImageView mImageCategory;

        /**
         * Used for the header as well, where the id lookups may find nothing.
         */
        public ViewHolder(View v) {
            super(v);
            mHeaderLineView = v.findViewById(R.id.headerCategory);
            mItemViewRow = v;
            mMoreView = v.findViewById(R.id.more_click_area);
            mImageCategory = v.findViewById(R.id.category_image);
        }
    }

    /**
     * Sends the "more" event for the current selection, so mSelectedPosition must be a valid list
     * index; the fragment substitutes a fallback for -1 first.
     */
    void performClickOnItem() {
        notifyAboutCategoryMore(mSelectedPosition, false);
    }

    /**
     * Only meaningful when a header exists; every caller checks mHeaderView first.
     */
    public boolean isHeader(int position) {
        return position == 0;
    }

}
