/*
 * Fetches the contact details for the device's default locale from a JSON REST endpoint and stores
 * them through ContactManager. If a contact for the locale is already stored, the request is
 * skipped, so data is fetched only on the first call for each language and country. The response's
 * first country contact is copied field by field into a Contact, with the address rows joined into
 * one string.
 */
package de.gardevo.pxc.catalog.data.contact;

import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;

import de.gardevo.pxc.catalog.db.contact.Contact;
import de.gardevo.pxc.catalog.db.contact.ContactManager;
import de.gardevo.pxc.catalog.utils.Constants;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDataProvider {
    private static final String COUNTRY_CONTACTS = "countryContacts";
    private static final String ADDRESS = "addressRows";
    private static final String PHONE = "phone";
    private static final String FAX = "fax";
    private static final String EMAIL = "email";
    private static final String COMPANY_NAME = "companyName";
    private static final String SITE = "visitSiteUrl";
    private static final String LABELS = "labels";
    private static final String SITE_HEADER = "visitSiteHeading";
    private static final String STATUS = "status";
    private static final String STATUS_ERROR = "systemErrorMessage";
    private static final String DATA = "data";
    private static final String URL_REQUEST = "online/pxc-country-selector/rest/CountrySelectorController/countryDetail/";
    private static final String STATUS_CODE_ERROR = "syserror";

    /**
     * A JSONException from a missing or mistyped field reaches the caller. A transport failure
     * from the HTTP library is rethrown as MalformedURLException. A status of syserror only logs
     * the server message and stores nothing.
     */
    public void load(String baseUrl) throws JSONException, MalformedURLException {

        final Locale locale = Locale.getDefault();
        ContactManager contactManager = new ContactManager();
        if (contactManager.getContact(locale) != null) {
            return;
        }

        Contact contact = new Contact();

        HttpRequest request = null;

        try {

            // baseUrl must end with a slash because the path is appended directly. For locale
            // de_DE the request path ends in countryDetail/de/DE, followed by the fixed query
            // string.
            final String fullURL = baseUrl + URL_REQUEST + locale.getLanguage() + "/" + locale.getCountry() + "?vp=de";
            request = HttpRequest.get(new URL(fullURL)).acceptJson().connectTimeout(Constants.SERVER_CONNECTION_TIMEOUT).contentType("application/json");
            final String json = request.body();

            JSONObject jsonObject = new JSONObject(json);
            // Both status and systemErrorMessage must be present, since getString throws
            // JSONException for a missing key even when the status is fine.
            String status = jsonObject.getString(STATUS);
            String statusError = jsonObject.getString(STATUS_ERROR);

            if (!status.equals(STATUS_CODE_ERROR)) {
                JSONObject data = jsonObject.getJSONObject(DATA);

                JSONArray countryArray = data.getJSONArray(COUNTRY_CONTACTS);
                // Only the first country contact is used; an empty array makes getJSONObject throw
                // JSONException.
                JSONObject countryObject = countryArray.getJSONObject(0);

                JSONArray addressArray = countryObject.getJSONArray(ADDRESS);

                String email = countryObject.getString(EMAIL);
                String phone = countryObject.getString(PHONE);
                String fax = countryObject.getString(FAX);
                String company = countryObject.getString(COMPANY_NAME);
                String site = countryObject.getString(SITE);
                JSONObject labels = countryObject.getJSONObject(LABELS);
                String header = labels.getString(SITE_HEADER);

                contact.setCountryCode(locale.getCountry());
                contact.setLanguageCode(locale.getLanguage());

                contact.setEmail(email);
                contact.setPhone(phone);
                contact.setFax(fax);

                contact.setVisitSiteUrl(site);
                contact.setVisitSiteHeading(header);
                contact.setCompany(company);

                String addressValue = "";
                // Each row is followed by a semicolon, so rows A and B give "A;B;" and an empty
                // array gives an empty string.
                for (int i = 0; i < addressArray.length(); i++) {
                    String address = addressArray.getString(i);
                    addressValue += address + ";";
                }
                contact.setAddress(addressValue);
                contactManager.addContact(contact);
            }
            else {
                Log.i("test", "ERROR " + statusError);
            }
        }
        catch (HttpRequest.HttpRequestException exception) {
            throw new MalformedURLException(exception.getLocalizedMessage());
        }
        finally {
            // Once the request has been built, disconnect runs on every exit path, including parse
            // errors.
            if (request != null) {
                request.disconnect();
            }
        }
    }

}
