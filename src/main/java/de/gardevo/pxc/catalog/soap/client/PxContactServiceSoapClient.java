/*
 * Extends the generated contact SOAP client so that, for each of the two overridden operations,
 * basic authentication is set on the parent's async HTTP client first and the call is then passed
 * unchanged to the parent implementation.
 */
package de.gardevo.pxc.catalog.soap.client;

import com.leansoft.nano.ws.SOAPServiceCallback;
import com.norlaria.gwis.service.masterdata.contact_1.GetContactsByCriteria;
import com.norlaria.gwis.service.masterdata.contact_1.GetContactsByCriteriaResponse;
import com.norlaria.gwis.service.masterdata.contact_1.GetCountryAliasList;
import com.norlaria.gwis.service.masterdata.contact_1.GetCountryAliasListResponse;
import com.norlaria.gwis.service.masterdata.contact_1.client.ContactService_SOAPClient;

public class PxContactServiceSoapClient extends ContactService_SOAPClient {
    @Override
    public void getContactsByCriteria(GetContactsByCriteria request, SOAPServiceCallback<GetContactsByCriteriaResponse> callback) {
        // Set first so the credentials are already on the client when the parent call issues the
        // request.
        super.getAsyncHttpClient().setBasicAuth("YOUR_USERNAME","YOUR_PASSWORD");
        super.getContactsByCriteria(request, callback);
    }

    @Override
    public void getCountryAliasList(GetCountryAliasList request, SOAPServiceCallback<GetCountryAliasListResponse> callback) {
        super.getAsyncHttpClient().setBasicAuth("YOUR_USERNAME","YOUR_PASSWORD");
        super.getCountryAliasList(request, callback);
    }
}
