/*
 * Shows a list of products as rows, each with a thumbnail, a title and a description. getView
 * reuses recycled rows through a view holder stored in the row's tag, then calls fillData to bind
 * the product at that position, then calls the returnedView hook. Subclasses supply the image
 * display options and may override the row layout, the text conversion and the hook. The product
 * list is owned by the adapter and read by getCount, getItem and fillData.
 */
package de.gardevo.pxc.catalog.activities.content.productsearch;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.utils.ImageLoadHelper;
import de.gardevo.pxc.catalog.utils.ProductImageResolver;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseProductAdapter<ProductType extends Product> extends BaseAdapterWithContext {

    protected List<ProductType> mProductsList;
    protected ImageLoadHelper mImageLoadHelper;
    protected ProductImageResolver mImageResolver;

    public BaseProductAdapter(final Context context) {
        super(context);
        mProductsList = new ArrayList<>();
        mImageLoadHelper = new ImageLoadHelper();
        mImageResolver = new ProductImageResolver(context);
    }

    @Override
    public int getCount() {
        return mProductsList.size();
    }

    @Override
    public ProductType getItem(final int position) {
        return mProductsList.get(position);
    }

    /**
     * Returns a copy of the list, so callers that change it do not change what the adapter shows.
     */
    public ArrayList<ProductType> getItems() {
        final ArrayList<ProductType> items = new ArrayList<>(mProductsList.size());
        items.addAll(mProductsList);
        return items;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Log.d(this.getClass().getSimpleName(), "getView(), position = " + position);
        ProductViewHolder viewHolder;
        // A null convertView means there is no recycled row, so a new one is inflated with
        // attachToRoot false, because the ListView adds the row itself.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(getItemLayout(), parent, false);
            viewHolder = new ProductViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.image);
            viewHolder.titleView = convertView.findViewById(R.id.title);
            viewHolder.descriptionView = convertView.findViewById(R.id.description);
            // Clears the image of a newly inflated row before any thumbnail load starts.
            viewHolder.imageView.setImageDrawable(null);
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows already carry the holder set in the branch above, which avoids
            // repeating the findViewById lookups.
            viewHolder = (ProductViewHolder) convertView.getTag();
        }

        // Binding runs for new and recycled rows alike, so every field must be overwritten here or
        // it keeps the previous product's content.
        fillData(position, viewHolder);
        returnedView(position, convertView, parent);

        return convertView;
    }

    protected int getItemLayout() {
        return R.layout.product_item;
    }

    /**
     * Hook that runs after binding, with the final row view; it does nothing by default.
     */
    protected void returnedView(final int position, final View convertView, final ViewGroup parent) {
    }

    protected void fillData(final int position, final ProductViewHolder viewHolder) {
        ProductType item = getItem(position);
        Log.d(this.getClass().getSimpleName(),
                "fillData(), position = " + position + ", thumbnailUrl = " + item.getThumbnailUrl());
        // The thumbnail is loaded into the holder's image view with the options the subclass
        // returns.
        mImageLoadHelper.loadListImage(item.getThumbnailUrl(), viewHolder.imageView, getDisplayImageOptions());
        viewHolder.titleView.setText(prepareText(item.getTitle()));
        viewHolder.descriptionView.setText(prepareText(item.getDescription()));
    }

    /**
     * Title and description are parsed as HTML, so tags become styled text and are not shown
     * literally.
     */
    protected CharSequence prepareText(final String text) {
        return Html.fromHtml(text);
    }

    /**
     * Removes every product from the list; no change notification is sent from here.
     */
    void clearAll() {
        this.mProductsList.clear();
    }

    /**
     * Each subclass picks how thumbnails are cached and shown while they load.
     */
    protected abstract DisplayImageOptions getDisplayImageOptions();

    /**
     * Caches a row's three child views so binding does not have to search the view tree again.
     */
    public static class ProductViewHolder {

        public ImageView imageView;
        public TextView titleView;
        public TextView descriptionView;

        protected ProductViewHolder() { }
    }
}
