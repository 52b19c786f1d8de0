/*
 * Builds contact search requests for persons or for distributors and sends them through one
 * PxContactServiceSoapClient, with results going to the caller's callback. Every public method
 * ends in soapReqest. That method sets the endpoint and content type on the shared client, fills a
 * criteria object with the location filters, adds a calling context taken from the default locale
 * and a paging block of ROW_COUNT rows sorted by name ascending, and attaches the organizational
 * contexts only for the German locale.
 */
package de.gardevo.pxc.catalog.soap.client;

import com.leansoft.nano.ws.SOAPServiceCallback;
import com.norlaria.gwis.data.base_1.CallingContext;
import com.norlaria.gwis.data.base_1.OrganizationalContext;
import com.norlaria.gwis.data.base_1.PagingRequest;
import com.norlaria.gwis.data.masterdata_1.ContactGetContactsByCriteriaReq;
import com.norlaria.gwis.service.masterdata.contact_1.GetContactsByCriteria;
import com.norlaria.gwis.service.masterdata.contact_1.GetContactsByCriteriaResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PxContactSoapProvider {
	/**
	 * Fixed values written into the calling, organizational and paging contexts of every request.
	 */
	private final static String
			BASE_URL = "https://ws3.catalog.example/"
			, END_POINT_DE_URL = "md-contact-medWeb/sca/ContactSOAPExport"
			, END_POINT_US_URL = "md-contact-medWeb/sca/ContactSOAPExport"
			, VIRTUAL_PORT = "hq"
			, USER_CONTEXT = "catapp_user"
			, SALES_ORGANIZATION = "SALES_ORGANIZATION"
			, SALES_ORGANIZATION_VALUE = "1000"
			, DISTRIBUTION_CHANNEL = "DISTRIBUTION_CHANNEL"
			, DISTRIBUTION_CHANNEL_VALUE = "01"
			, DIVISION = "DIVISION"
			, DIVISION_VALUE = "00"
			, SORT_FIELD = "NAME"
			, SORT_DIRECTION = "ASC"
			, CONTENT_TYPE = "text/xml;charset=UTF-8"
			, CONTACT_TYPE_DISTRIBUTOR = "WHOLESALER"
			, CONTACT_TYPE_PERSON = "PERSON"
	;

	/**
	 * One client per provider; soapReqest sets its endpoint and content type again before each
	 * call, so all calls on a provider share and reconfigure this instance.
	 */
	private final PxContactServiceSoapClient mContactServiceSoapClient = new PxContactServiceSoapClient();

	/**
	 * The row count put into every PagingRequest.
	 */
	public static final int ROW_COUNT = 30;

	/**
	 * Send SOAP request for contact persons
	 *
	 * @param startRow
	 * @param city
	 * @param zipCode
	 * @param radius
	 * @param callback
	 */
	public final void getContactPersons(int startRow, String city, String zipCode, double radius
			, SOAPServiceCallback<GetContactsByCriteriaResponse> callback) {

		// soapReqest takes radius, zipCode and city in the reverse of this method's order, so the
		// arguments are rearranged here; only the contact type sets persons apart from
		// distributors.
		soapReqest(startRow, CONTACT_TYPE_PERSON, radius, zipCode, city, callback);
	}

	/**
	 * @see #getContactPersons(int, String, String, double, SOAPServiceCallback)
	 */
	@Deprecated
	public final void getContactPersons(String city, String zipCode, double radius
			, SOAPServiceCallback<GetContactsByCriteriaResponse> callback) {

		// Uses startRow 1, the first row.
		getContactPersons(1, city, zipCode, radius, callback);
	}

	/**
	 * Send SOAP request for distributors
	 *
	 * @param startRow
	 * @param city
	 * @param zipCode
	 * @param radius
	 * @param callback
	 */
	public final void getDistributors(int startRow, String city, String zipCode, double radius
			, SOAPServiceCallback<GetContactsByCriteriaResponse> callback) {

		soapReqest(startRow, CONTACT_TYPE_DISTRIBUTOR, radius, zipCode, city, callback);
	}


	/**
	 * @see #getDistributors(int, String, String, double, SOAPServiceCallback)
	 */
	@Deprecated
	public final void getDistributors(String city, String zipCode, double radius
			, SOAPServiceCallback<GetContactsByCriteriaResponse> callback) {

		// Uses startRow 1, the first row.
		getDistributors(1, city, zipCode, radius, callback);
	}

	private void soapReqest(int startRow, String contactType, double radius, String zipCode, String city, SOAPServiceCallback<GetContactsByCriteriaResponse> callback) {
		// The default locale is read once per request and supplies the country and language of the
		// calling context as well as the German-locale check below.
		Locale locale = Locale.getDefault();
		mContactServiceSoapClient.setEndpointUrl(BASE_URL + END_POINT_DE_URL);
		mContactServiceSoapClient.setContentType(CONTENT_TYPE);

		// contact type request
		final GetContactsByCriteria criteria = new GetContactsByCriteria();
		ContactGetContactsByCriteriaReq criteriaReq = new ContactGetContactsByCriteriaReq();
		// The request object has to be attached before the fields below are written through
		// criteria.request.
		criteria.request = criteriaReq;

		// user request data
		criteria.request.city = city;
		criteria.request.radius = radius;
		criteria.request.contactType = contactType;
		criteria.request.zipCode = zipCode;

		CallingContext callingContext = new CallingContext();
		callingContext.virtualPortalContext = VIRTUAL_PORT;
		callingContext.userContext = USER_CONTEXT;
		callingContext.countryContext = locale.getCountry();
		callingContext.languageContext = locale.getLanguage();
		criteria.request.callingContext = callingContext;

		// All three organizational contexts are always built, but they are attached only in the
		// German-locale branch.
		OrganizationalContext salesOrganization = new OrganizationalContext();
		salesOrganization.type = SALES_ORGANIZATION;
		salesOrganization.value = SALES_ORGANIZATION_VALUE;

		OrganizationalContext distributionChannel = new OrganizationalContext();
		distributionChannel.type = DISTRIBUTION_CHANNEL;
		distributionChannel.value = DISTRIBUTION_CHANNEL_VALUE;

		OrganizationalContext division = new OrganizationalContext();
		division.type = DIVISION;
		division.value = DIVISION_VALUE;

		PagingRequest pagingRequest = new PagingRequest();
		pagingRequest.startRow = startRow;
		pagingRequest.requestRowCount = ROW_COUNT;//items shown per query
		pagingRequest.sortField = SORT_FIELD;
		pagingRequest.sortDirection = SORT_DIRECTION; //ASC, DESC
		criteria.request.pagingRequest = pagingRequest;


		// organizational context is only sent for the German locale
		if (Locale.GERMANY.equals(locale)) {
			List<OrganizationalContext> organizationalContext = new ArrayList<>();
			organizationalContext.add(salesOrganization);
			organizationalContext.add(distributionChannel);
			organizationalContext.add(division);
			criteria.request.organizationalContext = organizationalContext;
		}

		// The result is delivered to the callback rather than returned from this method.
		mContactServiceSoapClient.getContactsByCriteria(criteria, callback);
	}
}
