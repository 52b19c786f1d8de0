/*
 * Binds distributor contacts from the current ContactsDataSet into rows of a RecyclerView. Each
 * row's text is assembled from the contact's Address with fallbacks, and bindView hides every
 * field that comes out null or blank.
 */
package de.gardevo.pxc.catalog.activities.extended_contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlaria.gwis.data.masterdata_1.Address;
import com.norlaria.gwis.data.masterdata_1.Contact;

import de.gardevo.pxc.catalog.R;

class DistributorAdapter extends BaseAdapter<DistributorViewHolder> {

    @Override
    public DistributorViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_distributor_item, parent, false);
        return new DistributorViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(final DistributorViewHolder viewHolder, final int position) {
        // contact.contactAddress is dereferenced directly, so each distributor must carry an
        // address.
        final Contact contact = mContactsDataSet.findContactByPosition(position);

        final Address address = contact.contactAddress;
        final String street = getFullStreet(address);
        final String zipWithCity = getFullZipWithCity(address);
        // Slashes become dashes, so "12/34" shows as "12-34". A null number stays null, and
        // bindView then hides its field.
        final String phoneNumber = address.phoneNumber == null ? address.phoneNumber : address.phoneNumber.replace("/", "-");
        final String faxNumber = address.faxNumber == null ? address.faxNumber : address.faxNumber.replace("/", "-");

        final String link = contact.websiteLink;
        final String city = getFullCityWithState(address);
        final String companyName = getFullCompanyName(address);

        // If all four name parts are null, the joined name is three spaces. It trims to empty, so
        // contact.companyName is used instead.
        bindView(viewHolder.companyTextView, (companyName.trim().length() == 0 ? contact.companyName : companyName));
        // When both street parts are missing, the city line with state takes the address slot.
        bindView(viewHolder.addressTextView, (street.trim().length() == 0 ? city : street));
        bindView(viewHolder.zipCityTextView, zipWithCity);
        bindView(viewHolder.phoneTextView, phoneNumber);
        bindView(viewHolder.faxTextView, faxNumber);
        // The email field is always given an empty string, so it is always hidden.
        bindView(viewHolder.emailTextView, "");
        bindView(viewHolder.linkTextView, link);
    }

    /**
     * Visibility is set in both branches, so a field hidden once shows again when it gets text.
     */
    private void bindView(final TextView textView, final String text) {
        if (text == null || text.trim().length() <= 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null parts become empty but their spaces stay. For example, name1 "A" with the rest null
     * gives "A   ", and that untrimmed text is what gets shown.
     */
    private String getFullCompanyName(final Address address) {
        return getValidatedString(address.name1) + " " +
                getValidatedString(address.name2) + " " +
                getValidatedString(address.name3) + " " +
                getValidatedString(address.name4);
    }

    private String getFullStreet(final Address address) {
        return getValidatedString(address.street1) + " " + getValidatedString(address.street2);
    }

    private String getFullZipWithCity(final Address address) {
        return getValidatedString(address.zipCode) + " " + getValidatedString(address.city1);
    }

    /**
     * city1, then city2 after a space, then ", " and the state when present. For example, "Ax",
     * null and "BY" give "Ax, BY". An empty city1 with a state gives ", BY".
     */
    private String getFullCityWithState(final Address address) {
        String cityName1 = getValidatedString(address.city1);
        final String cityName2 = getValidatedString(address.city2);

        if(!cityName2.isEmpty()) {
            cityName1 += " " + cityName2;
        }

        final String state = getValidatedString(address.state);

        if(!state.isEmpty()) {
            cityName1 += ", " + state;
        }

        return cityName1;
    }

    private static String getValidatedString(final String value) {
        return value == null ? "" : value;
    }

}
