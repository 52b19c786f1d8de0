/*
 * Issues the two contact-service operations as asynchronous SOAP calls through the inherited
 * NanoSOAPClient. Each method first sets an empty SOAPAction header on the inherited async HTTP
 * client and then invokes with its request object, a typed callback and the response class used to
 * bind the reply.
 */
package com.norlaria.gwis.service.masterdata.contact_1.client;

import com.leansoft.nano.ws.NanoSOAPClient;
import com.leansoft.nano.ws.SOAPServiceCallback;
import com.norlaria.gwis.service.masterdata.contact_1.GetContactsByCriteria;
import com.norlaria.gwis.service.masterdata.contact_1.GetContactsByCriteriaResponse;
import com.norlaria.gwis.service.masterdata.contact_1.GetCountryAliasList;
import com.norlaria.gwis.service.masterdata.contact_1.GetCountryAliasListResponse;

public class ContactService_SOAPClient extends NanoSOAPClient {

	public void getContactsByCriteria(GetContactsByCriteria input, SOAPServiceCallback<GetContactsByCriteriaResponse> callback) {
		super.getAsyncHttpClient().addHeader("SOAPAction", "");
		super.invoke(input, callback, GetContactsByCriteriaResponse.class);
	}

	public void getCountryAliasList(GetCountryAliasList input, SOAPServiceCallback<GetCountryAliasListResponse> callback) {
		super.getAsyncHttpClient().addHeader("SOAPAction", "");
		super.invoke(input, callback, GetCountryAliasListResponse.class);
	}

}
