/*
 * Shared base for the contact RecyclerView adapters. The item count reads from the current
 * ContactsDataSet. updateDataSet and reset swap that data set and notify the view. Subclasses also
 * get a mapping from office position names to string ids.
 */
package de.gardevo.pxc.catalog.activities.extended_contacts;

import androidx.recyclerview.widget.RecyclerView;

import de.gardevo.pxc.catalog.R;

abstract class BaseAdapter<P extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<P> implements Constants {

    /**
     * Starts as an empty data set so getItemCount returns 0 before any data arrives.
     */
    protected ContactsDataSet mContactsDataSet = new ContactsDataSet();

    public final void updateDataSet(ContactsDataSet dataSet) {
        this.mContactsDataSet = dataSet;
        notifyDataSetChanged();
    }

    public final ContactsDataSet getContactsDataSet() {
        return mContactsDataSet;
    }

    @Override
    public int getItemCount() {
        return mContactsDataSet.getContactCount();
    }

    /**
     * The switch on a String matches exactly and is case-sensitive. A null or unlisted name, such
     * as "DC_CUSTOMER_SERVICE_CENTER", returns -1, so callers must check for -1 before using the
     * result as an id.
     */
    protected final int getOfficePositionStringId(final String positionName) {
        if (positionName != null) {
            switch (positionName) {
                case PersonType.SALES_AGENT:
                    return R.string.sales_agent;

                case PersonType.DC_REGION_SALES_MANAGER:
                    return R.string.dc_region_sales_manager;

                case PersonType.DC_SALES_AGENT:
                    return R.string.dc_sales_agent;

                case PersonType.IC_REGION_SALES_MANAGER:
                    return R.string.ic_region_sales_manager;

                case PersonType.IC_SALES_AGENT:
                    return R.string.ic_sales_agent;
            }
        }

        return -1;
    }

    public final void reset() {
        mContactsDataSet = new ContactsDataSet();
        notifyDataSetChanged();
    }
}
