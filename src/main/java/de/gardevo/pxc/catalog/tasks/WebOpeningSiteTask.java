/*
 * Resolves the contact for the device's default locale off the main thread, loading contact data
 * first when none is found, then opens that contact's site in a viewing activity. doInBackground
 * produces the Contact and onPostExecute consumes it on the UI thread, where it records an
 * analytics page view and launches the intent. The optional done callback runs last in every case.
 */
package de.gardevo.pxc.catalog.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import de.gardevo.pxc.catalog.analitycs.AnalyticsConstants;
import de.gardevo.pxc.catalog.analitycs.WiredMindsAnalytics;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.data.contact.ContactDataProvider;
import de.gardevo.pxc.catalog.db.contact.Contact;
import de.gardevo.pxc.catalog.db.contact.ContactManager;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;

public class WebOpeningSiteTask extends AsyncTask <Void,Void,Contact>{
    private static final String TAG = "WebOpeningSiteTask";
    private Context mContext;
    private Runnable mRunnableDone;

    public WebOpeningSiteTask(Context context,Runnable runnableDone) {
        mContext = context;
        mRunnableDone = runnableDone;
    }

    @Override
    protected Contact doInBackground(Void... voids) {
        Contact contact = null;
        try {
            ContactManager contactManager = new ContactManager();
            contact = contactManager.getContact(Locale.getDefault());
            // The second lookup only happens when this first one finds nothing, so a contact that
            // is already available skips the load.
            if (contact == null) {
                ConfigManager configManager = new ConfigManager(mContext);
                ContactDataProvider contactDataProvider = new ContactDataProvider();
                contactDataProvider.load(configManager.getBaseContentUrl());
                contact = contactManager.getContact(Locale.getDefault());
            }
        } catch (IOException e) {
            Log.i(TAG,"IOException",e);

        } catch (JSONException e) {
            Log.i(TAG,"JSONException",e);
        }

        return contact;
    }

    @Override
    protected void onPostExecute(Contact contact) {

        if (contact != null) {
            WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.WebSite, null, null, null);
            String visitSiteUrl = contact.getVisitSiteUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(visitSiteUrl == null ? "https://www.vendor.example/" : visitSiteUrl));
            // NEW_TASK is needed because mContext may be a non-Activity context, which cannot
            // start an activity without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        // Runs whether or not a contact was found, so callers can treat it as a completion signal.
        if(mRunnableDone != null){
            mRunnableDone.run();
        }
    }
}
