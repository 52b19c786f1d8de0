/*
 * Feeds the new-products carousel: a list adapter whose rows show a thumbnail and a title, and a
 * tapped row opens that product's details screen and logs the choice to two analytics services.
 * setNewProducts replaces the whole backing list and refreshes the view, and getAllProducts
 * returns that same list so the owner can save it and later restore it.
 */
package de.gardevo.pxc.catalog.activities.content.productcatalog.productcomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.analitycs.AnalyticsConstants;
import de.gardevo.pxc.catalog.analitycs.WiredMindsAnalytics;
import de.gardevo.pxc.catalog.analitycs.firebase.ParamsHelper;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.product_details.ProductDetailsActivity;
import de.gardevo.pxc.catalog.utils.ImageLoaderSettings;
import de.gardevo.pxc.catalog.utils.ViewHolder;

import java.util.ArrayList;

class NewProductsAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount is 0 before any data arrives; setNewProducts replaces this
     * reference rather than copying into it.
     */
    private ArrayList<Product> mNewProducts = new ArrayList<>();

    private final LayoutInflater layoutInflater;
    private final ConfigManager mConfigManager;
    private Context mContext;

    NewProductsAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        mConfigManager = new ConfigManager(context);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mNewProducts.size();
    }

    @Override
    public Product getItem(final int position) {
        return mNewProducts.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // A recycled row is reused as it is; only a missing row is inflated, using parent for
        // layout params without being added to it.
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.new_product_item, parent, false);
        }
        // The listener is set on every bind because a recycled row would otherwise keep the
        // listener for its earlier position; the product is looked up when the row is tapped, not
        // when it is bound.
        convertView.setOnClickListener(v -> {
            Product product = getItem(position);
            mContext.startActivity(ProductDetailsActivity.prepareIntent(mContext, product));
            WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.CetegoriesNewItem,
                    null, null, null);
            FirebaseAnalytics.getInstance(mContext).logEvent("product_selection_new",
                    ParamsHelper.getProductParams(product));
        });

        final ViewHolder holder = ViewHolder.obtain(convertView);
        Product product = mNewProducts.get(position);
        ImageView imageView = holder.get(R.id.image);
        String url = product.getThumbnailUrl();
        // Loading is skipped when the URL is empty or the literal text "null", or when the layout
        // has no image view; a recycled row then keeps the image it showed before.
        if (!url.equals("null")) {
            if ((!url.isEmpty()) && (imageView != null)) {
                ImageLoader.getInstance().displayImage(url, imageView, ImageLoaderSettings.getOptions());
            }
        }
        TextView textView = holder.get(R.id.title);
        if (textView != null) {
            textView.setText(product.getTitle());
        }

        return convertView;
    }

    /**
     * A null list becomes an empty one so getCount and getItem never meet null; the view is told
     * to refresh in both cases.
     */
    void setNewProducts(ArrayList<Product> list) {
        if (list != null) {
            mNewProducts = list;
        } else {
            mNewProducts = new ArrayList<Product>();
        }
        notifyDataSetChanged();
    }

    ArrayList<Product> getAllProducts() {
        return mNewProducts;
    }
}
