/*
 * Static helpers that open contact screens from a clicked view. Two of them launch the extended
 * contacts screen with a ContactsType extra choosing distributor or contact person, and do nothing
 * when the Play Services check fails; the third opens the info screen with info_action_type set to
 * Contact. The Play Services check casts the view's context to Activity, so those two need a view
 * whose context is an Activity, otherwise a ClassCastException is thrown.
 */
package de.gardevo.pxc.catalog.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import de.gardevo.pxc.catalog.activities.InfoActivity;
import de.gardevo.pxc.catalog.activities.extended_contacts.ContactsExtendedActivity;
import de.gardevo.pxc.catalog.activities.extended_contacts.ContactsType;

public final class ContactsHelper {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private ContactsHelper() {
    }

    public static void showDistributorInfo(View view) {
        if (Utils.isGooglePlayServicesAvailable((Activity) view.getContext())) {
            Intent intent = new Intent(view.getContext(), ContactsExtendedActivity.class);
            // The extra key string is repeated in both extended-contact methods, so a change has
            // to be made in both places.
            intent.putExtra("contacts_extended_action_type", ContactsType.Distributor);
            view.getContext().startActivity(intent);
        }
    }

    public static void showContactPersonInfo(View view) {
        if (Utils.isGooglePlayServicesAvailable((Activity) view.getContext())) {
            Intent intent = new Intent(view.getContext(), ContactsExtendedActivity.class);
            intent.putExtra("contacts_extended_action_type", ContactsType.ContactPerson);
            view.getContext().startActivity(intent);
        }
    }

    public static void showHeadOfficeInfo(View view) {
        // Unlike the other two helpers, this path has no Play Services check.
        Intent intent = new Intent(view.getContext(), InfoActivity.class);
        intent.putExtra("info_action_type", "Contact");
        view.getContext().startActivity(intent);
    }
}
