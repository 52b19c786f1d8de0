/*
 * Holds the seven TextViews of one distributor row, found once by id at construction. The holder
 * marks itself non-recyclable, so RecyclerView does not put it in its recycled-view pool for
 * reuse, and DistributorAdapter fills its fields on each bind.
 */
package de.gardevo.pxc.catalog.activities.extended_contacts;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.gardevo.pxc.catalog.R;

class DistributorViewHolder extends RecyclerView.ViewHolder {

    TextView companyTextView;
    TextView addressTextView;
    TextView zipCityTextView;
    TextView phoneTextView;
    TextView faxTextView;
    TextView emailTextView;
    TextView linkTextView;

    public DistributorViewHolder(final View itemView) {
        super(itemView);

        this.companyTextView = itemView.findViewById(R.id.contact_company);
        this.addressTextView = itemView.findViewById(R.id.contact_address);
        this.zipCityTextView = itemView.findViewById(R.id.contact_zip_city);
        this.phoneTextView = itemView.findViewById(R.id.contact_phone);
        this.faxTextView = itemView.findViewById(R.id.contact_fax);
        this.emailTextView = itemView.findViewById(R.id.contact_email);
        this.linkTextView = itemView.findViewById(R.id.contact_link);

        // Keeps this holder out of the recycled pool, so a row's views are not handed to another
        // position.
        setIsRecyclable(false);
    }
}
