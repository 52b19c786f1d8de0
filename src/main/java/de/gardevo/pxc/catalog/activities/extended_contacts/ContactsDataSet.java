/*
 * Sorts incoming contacts into a list of displayable items plus two separately held service-center
 * contacts. Contacts enter through the list constructor or appendData, and both paths go through
 * addData. Adapters then read the list by position and count.
 */
package de.gardevo.pxc.catalog.activities.extended_contacts;

import com.norlaria.gwis.data.masterdata_1.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class ContactsDataSet implements Serializable {

    private ArrayList<Contact> mContactItems = new ArrayList<>();
    private Contact mIcContactServiceCenter;
    private Contact mDcContactServiceCenter;

    ContactsDataSet() {
    }

    /**
     * If data is null, the set stays empty.
     */
    ContactsDataSet(final List<Contact> data) {
        if (data == null) {
            return;
        }

        if (!data.isEmpty()) {
            mContactItems.clear();
        }

        addData(data);
    }

    final Contact getDcContactServiceCenter() {
        return mDcContactServiceCenter;
    }

    final Contact getIContactServiceCenter() {
        return mIcContactServiceCenter;
    }

    /**
     * Plain list index, so a position outside 0 to count-1 throws.
     */
    final Contact findContactByPosition(final int position) {
        return mContactItems.get(position);
    }

    final int getContactCount() {
        return mContactItems.size();
    }

    /**
     * Adds to the existing items without clearing them, so pages can be accumulated.
     */
    final void appendData(List<Contact> data) {
        addData(data);
    }

    /**
     * For a PERSON contact, a case-insensitive match on the DC or IC service center type stores
     * the contact separately; any other person is listed. Other contact types are always listed. A
     * contact with no contactType is kept only if its personType is exactly SALES_AGENT.
     * personType is dereferenced directly, so it must be non-null in the PERSON and no-type
     * branches. Listing skips contacts already present by equals.
     */
    private void addData(List<Contact> data) {
        for (final Contact contactItem : data) {
            if (contactItem.contactType != null) {
                final String contactType = contactItem.contactType;

                if (contactType.equals(Constants.ContactType.CONTACT_TYPE_PERSON)) {
                    final String personType = contactItem.personType;

                    if (personType.equalsIgnoreCase(Constants.PersonType.DC_CUSTOMER_SERVICE_CENTER)) {
                        // A later DC service center replaces an earlier one, so only the last one
                        // seen is kept.
                        mDcContactServiceCenter = contactItem;
                    } else if (personType.equalsIgnoreCase(Constants.PersonType.IC_CUSTOMER_SERVICE_CENTER)) {
                        mIcContactServiceCenter = contactItem;
                    } else {
                        if (!mContactItems.contains(contactItem)) {
                            mContactItems.add(contactItem);
                        }
                    }

                } else {
                    if (!mContactItems.contains(contactItem)) {
                        mContactItems.add(contactItem);
                    }
                }

            } else if (contactItem.personType.equals(Constants.PersonType.SALES_AGENT)) {

                if (!mContactItems.contains(contactItem)) {
                    mContactItems.add(contactItem);
                }
            }
        }
    }
}
