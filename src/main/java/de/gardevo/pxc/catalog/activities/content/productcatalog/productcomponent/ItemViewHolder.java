package de.gardevo.pxc.catalog.activities.content.productcatalog.productcomponent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.gardevo.pxc.catalog.R;

/**
 * Holds the views of one product item. On the header view, which has none of these ids, the
 * fields stay null.
 */
class ItemViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    TextView descriptionView;
    ImageView imageView;

    ItemViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        descriptionView = itemView.findViewById(R.id.description);
        imageView = itemView.findViewById(R.id.image);
    }
}
