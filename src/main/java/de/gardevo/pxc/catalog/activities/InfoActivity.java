/*
 * Shows one of three info pages in a WebView, chosen by the ActionType extra: contact details,
 * imprint or privacy policy. Imprint and privacy HTML come at once from InfoManager for the
 * configuration locale. Contact data is read from ContactManager for the default locale; when none
 * is stored, RetrieveTask downloads it in the background, reads it again and fills the page in
 * onPostExecute, and onDestroy cancels that task. The privacy page adds a checkbox that stores
 * consent and switches analytics on or off.
 */
package de.gardevo.pxc.catalog.activities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.analitycs.AnalyticsConstants;
import de.gardevo.pxc.catalog.analitycs.WiredMindsAnalytics;
import de.gardevo.pxc.catalog.base.BaseActivity;
import de.gardevo.pxc.catalog.data.ConfigManager;
import de.gardevo.pxc.catalog.data.contact.ContactDataProvider;
import de.gardevo.pxc.catalog.db.contact.Contact;
import de.gardevo.pxc.catalog.db.contact.ContactManager;
import de.gardevo.pxc.catalog.db.info.InfoManager;
import de.gardevo.pxc.catalog.db.info.domain.Imprint;
import de.gardevo.pxc.catalog.db.info.domain.Privacy;
import de.gardevo.pxc.catalog.utils.Utils;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;

public class InfoActivity extends BaseActivity
{
    public static final String TAG = InfoActivity.class.getSimpleName();

    /**
     * Holds at most one background contact load per activity instance; cancelled and cleared in
     * onDestroy.
     */
    private RetrieveTask mRetrieveTask;
    private WebView mContentView;
    private ProgressBar mProgressBar;

    /**
     * Intent extra key holding one of the Type values; without it no page content is loaded.
     */
    public static final String ActionType = "info_action_type";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        mContentView = findViewById(R.id.contentInfo);
        // Tablets show the app background colour behind the content, phones plain white.
        if (((CatalogApplication) getApplication()).isTablet())
        {
            mContentView.setBackgroundColor(getResources().getColor(R.color.background));
        }
        else
        {
            mContentView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        InfoManager infoManager = new InfoManager();
        View bottomPanel = findViewById(R.id.bottomPanel);
        mProgressBar = findViewById(R.id.progress_load_info);
        TextView titleView = findViewById(R.id.title_info);

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;

        if (getIntent().hasExtra(ActionType))
        {
            String action = getIntent().getStringExtra(ActionType);

            if (Type.Contact.equals(action))
            {
                initContactPage();
                if (titleView != null)
                {
                    titleView.setText(R.string.home_contact_label);

                    if (CatalogApplication.getsInstance().isTablet())
                    {
                        titleView.setVisibility(View.GONE);
                    }
                }

                // Page views are logged only on first creation, not after recreation.
                if (savedInstanceState == null)
                {
                    WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.Contact, null, null, null);
                }
            }
            else if (Type.Imprint.equals(action))
            {
                Imprint imprint = infoManager.getImprint(locale);
                String headline = imprint.getHeadline();
                mContentView.loadData(imprint.getSummary(),
                        "text/html; charset=utf-8", null);
                // The content is already in memory, so the progress bar is hidden right after
                // loading it.
                mProgressBar.setVisibility(View.INVISIBLE);

                if (titleView != null)
                {
                    // Falls back to the imprint label when the imprint has no headline.
                    titleView.setText(TextUtils.isEmpty(headline) ? getString(R.string.home_imprint_label) : headline);
                }

                if (savedInstanceState == null)
                {
                    WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.Imprint, null, null, null);
                }
            }
            else if (Type.Privacy.equals(action))
            {
                Privacy privacy = infoManager.getPrivacy(locale);
                mContentView.loadData(privacy.getSummary(),
                        "text/html; charset=utf-8", null);
                // Only the privacy page makes the bottom panel visible.
                bottomPanel.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);

                CheckBox privacySwitch = findViewById(R.id.privacy_info_button);
                // The checkbox starts from the stored consent; each toggle saves the new value and
                // turns analytics on or off to match.
                boolean isChecked = Utils.getConditionsAgree(this);
                privacySwitch.setChecked(isChecked);
                privacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        Utils.setConditionsAgree(InfoActivity.this, isChecked);
                        WiredMindsAnalytics.setEnabled(isChecked);
                    }
                });

                if (titleView != null)
                {
                    titleView.setText(R.string.home_privacy_label);
                }

                if (savedInstanceState == null)
                {
                    WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.PrivacyPolicy, null, null, null);
                }
            }
        }
        // Runs for every action, including none: the window fills the screen and its decor view
        // gets the popup colour.
        Window window = InfoActivity.this.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.transparent_popup_color));

    }

    /**
     * Used to close activity when click on it.
     *
     * @param view view.
     */
    public void closeActivity(View view)
    {
        finish();
    }

    /**
     * Uses stored contact data when present; otherwise starts RetrieveTask once, and the progress
     * bar is not hidden on this path until data arrives.
     */
    private void initContactPage()
    {
        ContactManager contactManager = new ContactManager();
        Locale locale = Locale.getDefault();
        Contact contactModel = contactManager.getContact(locale);
        if (contactModel == null)
        {
            if (mRetrieveTask == null)
            {
                mRetrieveTask = new RetrieveTask();
                mRetrieveTask.execute("execute");
            }
        }
        else
        {
            fillContactPage(contactModel);
        }
    }

    /**
     * Builds the contact HTML: bold company, one line per ';'-separated address part, then phone,
     * fax, email and a link. E.g. address 'A;B' becomes 'A<br/>B<br/>'.
     */
    private void fillContactPage(Contact contactModel)
    {
        String company = contactModel.getCompany();
        String address = contactModel.getAddress();
        String phone = contactModel.getPhone();
        String fax = contactModel.getFax();
        String email = contactModel.getEmail();
        String visitSiteUrl = contactModel.getVisitSiteUrl();
        String visitSiteHeading = contactModel.getVisitSiteHeading();

        String contactPage = "<b>" + company + "</b><br/><br/>";
        for (String addressLine : address.split(";"))
        {
            contactPage += addressLine + "<br/>";
        }

        contactPage += "<br/>";
        String phoneLable = getResources().getString(R.string.phone_label);
        String faxLable = getResources().getString(R.string.fax_label);
        String emailLable = getResources().getString(R.string.email_label);
        contactPage += phoneLable + " " + phone + "<br/>";
        contactPage += faxLable + " " + fax + "<br/>";
        contactPage += emailLable + " " + email + "<br/><br/>";
        contactPage += visitSiteHeading + " - <a href=\"" + visitSiteUrl + "\">" + visitSiteUrl + "</a>";

        mContentView.loadData(contactPage, "text/html; charset=utf-8", null);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Inner task that loads contact data through ContactDataProvider from the configured base URL,
     * then reads it back through ContactManager for the default locale.
     */
    class RetrieveTask extends AsyncTask<String, Void, Contact>
    {
        /**
         * IO and JSON failures are logged and yield a null result.
         */
        protected Contact doInBackground(String... urls)
        {
            Contact result = null;
            try
            {
                ContactManager contactManager = new ContactManager();
                ConfigManager configManager = new ConfigManager(getApplicationContext());
                ContactDataProvider contactDataProvider = new ContactDataProvider();
                contactDataProvider.load(configManager.getBaseContentUrl());
                result = contactManager.getContact(Locale.getDefault());
            }
            catch (IOException e)
            {
                Log.i(TAG, "IOException", e);
            }
            catch (JSONException e)
            {
                Log.i(TAG, "JSONException", e);
            }
            return result;
        }

        /**
         * A null result leaves the page unfilled.
         */
        protected void onPostExecute(Contact contactModel)
        {
            if (contactModel != null)
            {
                fillContactPage(contactModel);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (mRetrieveTask != null)
        {
            // cancel(true) may interrupt the background thread while the download runs.
            mRetrieveTask.cancel(true);
            mRetrieveTask = null;
        }
    }

    /**
     * Values for the ActionType extra; None has no branch in onCreate, so it shows no content.
     */
    public interface Type
    {
        String None = "None";
        String Contact = "Contact";
        String Imprint = "Imprint";
        String Privacy = "Privacy";
    }
}
