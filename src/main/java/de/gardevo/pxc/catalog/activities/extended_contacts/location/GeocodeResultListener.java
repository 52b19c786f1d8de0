package de.gardevo.pxc.catalog.activities.extended_contacts.location;

import android.location.Address;

/**
 * Interface that is used for getting geocoder results
 */
public interface GeocodeResultListener {

    /**
     * Called when the result is ready
     * @param address -- the address
     */
    void onResult(Address address);
}
