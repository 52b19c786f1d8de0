/*
 * Shows a product's media as a row of images in a RecyclerView and keeps track of a single
 * selected item. Binding loads each image by product id and media URL with caching turned off, and
 * gives the selected position a different background. A tap calls applyNewSelectionPosition, which
 * reports the media to the listener and then has the old and new positions redrawn.
 */
package de.gardevo.pxc.catalog.activities.content.productsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.product_details.model.ProductMedia;
import de.gardevo.pxc.catalog.utils.ImageLoadHelper;
import de.gardevo.pxc.catalog.utils.ProductImageResolver;

import java.util.List;

public class ProductMediaAdapter extends RecyclerView.Adapter<ProductMediaAdapter.MyViewHolder> {

    /**
     * Starts at 0, so the first item is shown as selected until another one is chosen.
     */
    private int mSelectionPosition;
    private List<ProductMedia> mMediaList;
    private ImageLoadHelper mImageLoadHelper = new ImageLoadHelper();
    private String mProductId;
    private ProductImageResolver mImageResolver;
    private OnItemClickListener mListener;
    private Context mContext;
    /**
     * Caching in memory and on disk is off; a transparent color fills the view while an image
     * loads.
     */
    private DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
            .cacheOnDisk(false).showImageOnLoading(R.color.transparent).build();

    public ProductMediaAdapter(final Context context, final String productId,
            final List<ProductMedia> mediaList, final OnItemClickListener listener) {
        this.mProductId = productId;
        this.mMediaList = mediaList;
        mImageResolver = new ProductImageResolver(context);
        mListener = listener;
        mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_media_view, parent
                , false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The position is read from the holder when the tap happens, not taken from the bound
        // position, so it stays correct after items shift.
        holder.imageView
                .setOnClickListener(view -> applyNewSelectionPosition(holder.getAdapterPosition()));
        mImageLoadHelper.loadCachedImage(mContext, mProductId, mMediaList.get(position).getMediaUrl(),
                holder.imageView, mDisplayImageOptions, null);
        // Rebinding sets the background in both branches, so a recycled view never keeps the
        // highlight from an earlier position.
        if (position == mSelectionPosition)
            holder.imageView.setBackgroundResource(R.drawable.media_background_selected);
        else
            holder.imageView.setBackgroundResource(R.drawable.media_background_normal);
    }

    public int getSelectionPosition() {
        return mSelectionPosition;
    }

    /**
     * The listener hears about the tap before the selection changes. Both old and new positions
     * are marked changed, and the rebind happens on a later layout pass, after mSelectionPosition
     * is set. For example, if item 2 is selected and item 5 is tapped, item 2 is redrawn with the
     * normal background and item 5 with the selected one.
     */
    public void applyNewSelectionPosition(int position) {
        if (mListener != null)
            mListener.onItemClicked(this, mMediaList.get(position), position);
        notifyItemChanged(mSelectionPosition);
        notifyItemChanged(position);
        mSelectionPosition = position;
    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;

        MyViewHolder(final View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.media_image);
        }
    }

    /**
     * Receives the adapter, the media that was tapped and its position.
     */
    public interface OnItemClickListener {
        void onItemClicked(ProductMediaAdapter adapter, ProductMedia media, int position);
    }
}
