package de.gardevo.pxc.catalog.activities.extended_contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.gardevo.pxc.catalog.R;

/**
 * Looks up the contact person item's views once per holder.
 */
class PersonViewHolder extends RecyclerView.ViewHolder {

    TextView nameTextView;
    TextView positionTextView;
    TextView phoneTextView;
    TextView emailTextView;
    ImageView photoImageView;

    public PersonViewHolder(final View itemView) {
        super(itemView);

        this.nameTextView = itemView.findViewById(R.id.contact_name);
        this.positionTextView = itemView.findViewById(R.id.contact_position);
        this.phoneTextView = itemView.findViewById(R.id.contact_phone);
        this.emailTextView = itemView.findViewById(R.id.contact_email);
        this.photoImageView = itemView.findViewById(R.id.contact_photo);

        // PersonAdapter only fills phone and e-mail views that are still empty, so a recycled
        // holder would keep the previous person's values.
        setIsRecyclable(false);
    }
}
