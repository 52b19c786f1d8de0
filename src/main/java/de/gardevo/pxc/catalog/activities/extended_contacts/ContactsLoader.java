/*
 * Runs paged SOAP contact searches for persons and distributors through PxContactSoapProvider and
 * forwards each outcome, tagged by ContactsType, to one ContactLoadingListener. Each kind keeps
 * its own row offset and last reported total. A success callback advances the offset, and the next
 * start call sends that offset. setSOAPServiceCallback should be called before searching, because
 * outcomes are dropped while no listener is set. The Loader base is used only for its Context; no
 * loading lifecycle method is overridden.
 */
package de.gardevo.pxc.catalog.activities.extended_contacts;

import android.content.Context;
import android.content.Loader;
import android.util.Log;

import com.leansoft.nano.ws.SOAPServiceCallback;
import com.norlaria.gwis.service.masterdata.contact_1.GetContactsByCriteriaResponse;

import de.gardevo.pxc.catalog.soap.client.PxContactSoapProvider;

final class ContactsLoader extends Loader<String> {

    private static final String TAG = "ContactsLoader";

    private final PxContactSoapProvider mPxContactSoapProvider = new PxContactSoapProvider();
    /**
     * The two callback instances are created once and reused for every page request of their kind.
     */
    private final PersonSOAPServiceCallback mPersonSOAPServiceCallback = new PersonSOAPServiceCallback();
    private final DistributorSOAPServiceCallback mDistributorSOAPServiceCallback = new DistributorSOAPServiceCallback();
    private ContactLoadingListener mContactLoadingListener;
    /**
     * Offset of the next page to request and the total reported by the last successful reply, for
     * distributors. The person pair below works the same way, so the two searches page
     * independently.
     */
    private int mRequestRowDistributorCounter;
    private int mRequestRowDistributorMaxValue;
    private int mRequestRowPersonCounter;
    private int mRequestRowPersonMaxValue;

    public ContactsLoader(final Context context) {
        super(context);
        Log.d(TAG, hashCode() + " create ContactsLoader");
    }

    public final void setSOAPServiceCallback(final ContactLoadingListener callback) {
        this.mContactLoadingListener = callback;
    }

    /**
     * The offset advances only in onSuccess. A second call made before a reply arrives, or after a
     * fault or failure, resends the same offset.
     */
    public void startSearchDistributors(final RequestData data, final boolean newRequest) {
        if (newRequest) {
            mRequestRowDistributorCounter = 0;
            mRequestRowDistributorMaxValue = 0;
        }

        // After a reset, both values are 0, so the first page is always requested. Once the offset
        // passes the total, nothing is sent and no callback follows. With 70 rows, the offsets
        // sent are 0, 30 and 60, and 90 stops.
        if (mRequestRowDistributorCounter <= mRequestRowDistributorMaxValue) {
            mPxContactSoapProvider.getDistributors(
                    mRequestRowDistributorCounter,
                    data.city,
                    data.zipCode,
                    data.radius,
                    mDistributorSOAPServiceCallback
            );

            // Logs only when a request was sent.
            Log.d(TAG, "startSearchDistributors mRequestRowDistributorCounter " + mRequestRowDistributorCounter +
                    " mRequestRowDistributorMaxValue " + mRequestRowDistributorMaxValue);
        }
    }

    /**
     * Same paging as startSearchDistributors, but using the person counters and without logging.
     */
    public void startSearchPersons(final RequestData data, final boolean newRequest) {
        if (newRequest) {
            mRequestRowPersonCounter = 0;
            mRequestRowPersonMaxValue = 0;
        }

        // The check is <=, so an offset equal to the total is still sent. For example, with a
        // total of 30 and pages of 30, offsets 0 and 30 both go out.
        if (mRequestRowPersonCounter <= mRequestRowPersonMaxValue) {
            mPxContactSoapProvider.getContactPersons(
                    mRequestRowPersonCounter,
                    data.city,
                    data.zipCode,
                    data.radius,
                    mPersonSOAPServiceCallback
            );
        }
    }

    /**
     * Forwards each SOAP outcome of a person search to the listener, tagged ContactPerson.
     */
    private class PersonSOAPServiceCallback implements SOAPServiceCallback<GetContactsByCriteriaResponse> {

        @Override
        public void onSOAPFault(final Object fault) {
            if (mContactLoadingListener != null) {
                mContactLoadingListener.onSOAPFault(fault, ContactsType.ContactPerson);
            }
        }

        @Override
        public void onSuccess(final GetContactsByCriteriaResponse dataResponse) {

            // Reads response.pagingResponse directly, so a success reply must carry both.
            Log.d(TAG, "onSuccess rowCountTotal " + dataResponse.response.pagingResponse.rowCountTotal
                    + " responseRowCount " + dataResponse.response.pagingResponse.responseRowCount);

            // The total is taken from every response. The offset moves by a fixed page of
            // ROW_COUNT whatever responseRowCount says, so 0 becomes 30, then 60.
            mRequestRowPersonMaxValue = dataResponse.response.pagingResponse.rowCountTotal;
            // advance to the next page of rows
            mRequestRowPersonCounter += PxContactSoapProvider.ROW_COUNT;

            if (mContactLoadingListener != null) {
                mContactLoadingListener.onSuccess(dataResponse, ContactsType.ContactPerson);
            }
        }

        @Override
        public void onFailure(final Throwable e, final String content) {
            if (mContactLoadingListener != null) {
                mContactLoadingListener.onFailure(e, content, ContactsType.ContactPerson);
            }
        }
    }

    /**
     * Distributor counterpart of PersonSOAPServiceCallback: it updates the distributor counters
     * and tags outcomes Distributor.
     */
    private class DistributorSOAPServiceCallback implements SOAPServiceCallback<GetContactsByCriteriaResponse> {

        @Override
        public void onSOAPFault(final Object fault) {
            if (mContactLoadingListener != null) {
                mContactLoadingListener.onSOAPFault(fault, ContactsType.Distributor);
            }
        }

        @Override
        public void onSuccess(final GetContactsByCriteriaResponse dataResponse) {
            // The total is taken from every response, and the offset moves by a fixed ROW_COUNT.
            mRequestRowDistributorMaxValue = dataResponse.response.pagingResponse.rowCountTotal;
            // advance to the next page of rows
            mRequestRowDistributorCounter += PxContactSoapProvider.ROW_COUNT;

            if (mContactLoadingListener != null) {
                mContactLoadingListener.onSuccess(dataResponse, ContactsType.Distributor);
            }
        }

        @Override
        public void onFailure(final Throwable e, final String content) {
            if (mContactLoadingListener != null) {
                mContactLoadingListener.onFailure(e, content, ContactsType.Distributor);
            }
        }
    }

}
