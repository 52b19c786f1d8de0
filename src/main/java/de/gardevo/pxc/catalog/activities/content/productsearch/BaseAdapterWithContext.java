/*
 * Base for list adapters that keeps the context and a layout inflater created once from it; each
 * row's id is simply its position in the list.
 */
package de.gardevo.pxc.catalog.activities.content.productsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class BaseAdapterWithContext extends BaseAdapter {

    protected final Context mContext;
    protected final LayoutInflater mLayoutInflater;

    public BaseAdapterWithContext(final Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
