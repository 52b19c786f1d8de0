/*
 * Issues the same two contact-service operations as the SOAP client, but as plain XML calls
 * through the inherited NanoXMLClient. Each method passes its request, a typed callback and the
 * response class to invoke, and sets no SOAPAction header.
 */
package com.norlaria.gwis.service.masterdata.contact_1.client;

import com.leansoft.nano.ws.NanoXMLClient;
import com.leansoft.nano.ws.XMLServiceCallback;
import com.norlaria.gwis.service.masterdata.contact_1.GetContactsByCriteria;
import com.norlaria.gwis.service.masterdata.contact_1.GetContactsByCriteriaResponse;
import com.norlaria.gwis.service.masterdata.contact_1.GetCountryAliasList;
import com.norlaria.gwis.service.masterdata.contact_1.GetCountryAliasListResponse;

public class ContactService_XMLClient extends NanoXMLClient {

	public void getContactsByCriteria(GetContactsByCriteria input, XMLServiceCallback<GetContactsByCriteriaResponse> callback) {
		super.invoke(input, callback, GetContactsByCriteriaResponse.class);
	}

	public void getCountryAliasList(GetCountryAliasList input, XMLServiceCallback<GetCountryAliasListResponse> callback) {
		super.invoke(input, callback, GetCountryAliasListResponse.class);
	}

}
