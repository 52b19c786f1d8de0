/*
 * The two kinds of contact search. toString returns a lowercase key, for example Distributor gives
 * "distributor".
 */
package de.gardevo.pxc.catalog.activities.extended_contacts;

import java.io.Serializable;

public enum ContactsType implements Serializable {
    ContactPerson("contact_person"),
    Distributor("distributor");

    private final String text;

    ContactsType(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
