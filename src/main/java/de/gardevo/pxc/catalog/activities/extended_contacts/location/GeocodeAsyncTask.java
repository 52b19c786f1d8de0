package de.gardevo.pxc.catalog.activities.extended_contacts.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Looks up the address of a location in the background and hands it to the listener on the main
 * thread. The listener gets null when the geocoder finds nothing or fails.
 */
public class GeocodeAsyncTask extends AsyncTask<Location, Void, Address> {

    private static final String TAG = GeocodeAsyncTask.class.getSimpleName();

    private final Context mContext;
    private final GeocodeResultListener mListener;

    public GeocodeAsyncTask(Context context, GeocodeResultListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    @Override
    protected Address doInBackground(Location... locations) {
        Location location = locations[0];
        try {
            List<Address> addresses = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (IOException e) {
            Log.w(TAG, "getFromLocation", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Address address) {
        mListener.onResult(address);
    }
}
