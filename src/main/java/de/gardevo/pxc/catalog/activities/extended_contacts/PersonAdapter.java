/*
 * Binds one contact per list row: the holder is inflated from a layout, then filled with the
 * contact's name, photo, office position and first phone and email entry. When phone or email is
 * still empty after the contact's own communication entries, a DC or IC regional sales manager
 * falls back to the entries of the matching service center in mContactsDataSet. This fallback
 * works because filling only writes into views that are still empty, so it adds missing values and
 * keeps found ones.
 */
package de.gardevo.pxc.catalog.activities.extended_contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norlaria.gwis.data.masterdata_1.Contact;
import com.norlaria.gwis.data.masterdata_1.ContactCommunication;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.utils.ImageLoaderSettings;

import java.util.List;
import java.util.Locale;

/**
 * The adapter that is used to show individual contacts
 */
public class PersonAdapter extends BaseAdapter<PersonViewHolder> {

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_person_item, parent, false);
        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int position) {
        // Rows are resolved through the shared data set by adapter position, so row order is
        // whatever findContactByPosition defines.
        Contact contact = mContactsDataSet.findContactByPosition(position);
        holder.nameTextView.setText(contact.contactFirstName + " " + contact.contactLastName);
        if(contact.imageUrl != null) {
            String urlResult;
            if (Locale.US.equals(Locale.getDefault())){
                urlResult = "http://www.catalog-vendor.example" + contact.imageUrl.trim();
            } else {
                urlResult = "http:" + contact.imageUrl.trim();
            }
            ImageLoader.getInstance().displayImage(urlResult, holder.photoImageView, ImageLoaderSettings.getOptions());
        }
        int postitionResId = getOfficePositionStringId(contact.personType);
        // Only a positive resource id is set, so for a result of zero or less the position text is
        // left as it was.
        if (postitionResId > 0) {
            holder.positionTextView.setText(postitionResId);
        }

        List<ContactCommunication> contactCommunicationList = contact.contactCommunication;
        // A recycled holder still shows the previous contact's phone and email.
        holder.phoneTextView.setText("");
        holder.emailTextView.setText("");
        fillContactPhoneAndEmail(contactCommunicationList, holder);

        // Either field being empty is enough to try the fallback. Person types other than the two
        // manager kinds keep their own list.
        if (holder.phoneTextView.getText().length() == 0 || holder.emailTextView.getText().length() == 0) {
            if (contact.personType.equalsIgnoreCase("DC_REGION_SALES_MANAGER")) {
                contactCommunicationList = mContactsDataSet.getDcContactServiceCenter().contactCommunication;
            } else if (contact.personType.equalsIgnoreCase("IC_REGION_SALES_MANAGER")) {
                contactCommunicationList = mContactsDataSet.getIContactServiceCenter().contactCommunication;
            }
        }
        // This second call always runs. Without a fallback it re-reads the contact's own list,
        // which changes nothing because filled views are never overwritten.
        fillContactPhoneAndEmail(contactCommunicationList, holder);
    }

    /**
     * The first phone entry and the first email entry win, and later entries never overwrite them.
     * Slashes in phone numbers become dashes, e.g. "0211/123" gives "0211-123". Views still empty
     * afterwards are hidden, filled ones shown. A null list changes nothing.
     */
    private void fillContactPhoneAndEmail(List<ContactCommunication> contactCommunication,
                                          PersonViewHolder viewHolder) {
        if (contactCommunication != null) {
            for (ContactCommunication communication : contactCommunication) {
                String phoneEmail = communication.id;
                String type = communication.type;
                // Types match case-insensitively, so "Phone" and "PHONE" both count as a phone
                // entry.
                if (type.equalsIgnoreCase("phone") && viewHolder.phoneTextView.getText().length() == 0) {
                    // A null id is passed through as null rather than being run through the slash
                    // replacement.
                    viewHolder.phoneTextView.setText(phoneEmail == null ? phoneEmail : phoneEmail.replace("/", "-"));
                }
                if (type.equalsIgnoreCase("email") && viewHolder.emailTextView.getText().length() == 0) {
                    viewHolder.emailTextView.setText(phoneEmail);
                }
            }
            // Visibility is only recomputed when a list was given, so a null list leaves the
            // previous visibility in place.
            viewHolder.phoneTextView.setVisibility(viewHolder.phoneTextView.getText().length() == 0 ? View.GONE : View.VISIBLE);
            viewHolder.emailTextView.setVisibility(viewHolder.emailTextView.getText().length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
