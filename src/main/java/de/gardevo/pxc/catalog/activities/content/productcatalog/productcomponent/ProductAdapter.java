/*
 * Backs a product grid or list in a RecyclerView where adapter position 0 is always a fixed header
 * view and positions from 1 on map to products at index position minus one. Products arrive page
 * by page through appendProducts, getPageNumber works out how many pages are loaded, and clearAll
 * empties the list but keeps the header. Each bound product row opens its details screen and logs
 * the tap under the analytics key passed in. In multi-column layouts each row also gets side
 * margins chosen by its column.
 */
package de.gardevo.pxc.catalog.activities.content.productcatalog.productcomponent;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.analitycs.WiredMindsAnalytics;
import de.gardevo.pxc.catalog.analitycs.firebase.ParamsHelper;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.product_details.ProductDetailsActivity;
import de.gardevo.pxc.catalog.utils.ImageLoaderSettings;

import java.util.ArrayList;

class ProductAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    /**
     * Supplied by the caller and returned unchanged as the holder view for the header position,
     * which is why the constructor rejects null.
     */
    private final View header;
    private final ArrayList<Product> mProducts;
    private final int mSpanCount;
    private final ConfigManager mConfigManager;
    private final boolean mIsShowNewProductBadge;
    private final String mAnalyticsConstantDetailsKey;

    /**
     * initialCount only sets the starting capacity of the backing list; it adds no items.
     */
    public ProductAdapter(View header, int initialCount, int spanCount,
                          String analyticsConstantDetailsKey,
                          boolean isShowNewProducts) {
        if (header == null) {
            throw new IllegalArgumentException("header may not be null");
        }
        this.header = header;
        mProducts = new ArrayList<>(initialCount);
        mSpanCount = spanCount;
        mAnalyticsConstantDetailsKey = analyticsConstantDetailsKey;
        mConfigManager = new ConfigManager(header.getContext());
        mIsShowNewProductBadge = isShowNewProducts;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            return new ItemViewHolder(header);
        }
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.item, parent, false);
        // The badge is decided once, when the row is created, because the flag cannot change for
        // the adapter's lifetime.
        showNewProductBadgeIfNeeded(view);
        return new ItemViewHolder(view);
    }

    private void showNewProductBadgeIfNeeded(View itemView) {
        View label = itemView.findViewById(R.id.new_product_label);
        if (label != null && mIsShowNewProductBadge) {
            label.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (isHeader(position)) {
            return;
        }

        // Example: adapter position 1 is the first product, at index 0.
        final Product product = mProducts.get(position - 1);
        holder.titleView.setText(product.getTitle());
        holder.descriptionView.setText(product.getDescription());

        String url = product.getThumbnailUrl();
        if (!url.equals("null") && !url.isEmpty()) {
            Log.d("test2","thumbnailUrl = " + url);
            ImageLoader.getInstance().displayImage(url, holder.imageView, ImageLoaderSettings.getOptions());
        }
        holder.itemView.setOnClickListener(v -> {
            v.getContext().startActivity(ProductDetailsActivity.prepareIntent(v.getContext(), product));
            WiredMindsAnalytics.getInstance().analyse(mAnalyticsConstantDetailsKey,
                    null, null, null);
            FirebaseAnalytics.getInstance(v.getContext()).logEvent("product_selection_catalog",
                    ParamsHelper.getProductParams(product));
        });
        // Single-column layouts keep whatever margins the row's layout params already have.
        if (mSpanCount > 1) {
            addMargins(holder.itemView, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One more than the product count to make room for the header, so an empty list still
        // reports 1.
        return mProducts.size() + 1;
    }

    public void appendProducts(ArrayList<Product> productBySortedKeys) {
        int position = mProducts.size();
        mProducts.addAll(productBySortedKeys);
        final int newItemCount = productBySortedKeys.size();
        // adapter positions are shifted by one because of the header
        notifyItemRangeInserted(position + 1, newItemCount);
    }

    public ArrayList<Product> getAllProducts() {
        return mProducts;
    }

    public final boolean isEmptyListProducts() {
        return mProducts.isEmpty();
    }

    /**
     * Rounds the product count up to whole pages. With 20 per page, 45 products give 45 / 20 = 2
     * with 5 left over, so 3. Exactly 40 gives 2, and an empty list gives 0.
     */
    public int getPageNumber() {
        int pageNumber = mProducts.size() / ProductRequestTask.SIZE_REQUEST_PAGE;
        return mProducts.size() % ProductRequestTask.SIZE_REQUEST_PAGE > 0 ? pageNumber + 1 : pageNumber;
    }

    public void clearAll() {
        mProducts.clear();
        notifyDataSetChanged();
    }

    private void addMargins(View itemView, final int position) {
        final GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
        // Columns are counted from adapter positions, and the header takes position 0, so products
        // at positions 1, 2 and 3 fill the first row. Position 4 gives 4 % 3 = 1, so that row gets
        // the outside margin on its left and the inner margin on its right. Position 3 gives 0,
        // the mirror case. Position 5 gives 2, which puts inner margins on both sides.
        final int mod = position % 3;

        final int innerMargin = itemView.getResources().getDimensionPixelOffset(R.dimen.product_inner_item_margin);
        final int outsideMargin = itemView.getResources().getDimensionPixelOffset(R.dimen.product_outside_item_margin);

        if (mod == 1) {
            lp.leftMargin = outsideMargin;
            lp.rightMargin = innerMargin;
        } else if (mod == 0) {
            lp.leftMargin = innerMargin;
            lp.rightMargin = outsideMargin;
        } else {
            lp.leftMargin = innerMargin;
            lp.rightMargin = lp.leftMargin;
        }
        // Setting the params back requests a new layout that uses the changed margins.
        itemView.setLayoutParams(lp);
    }

    public boolean isHeader(int position) {
        return position == 0;
    }
}
