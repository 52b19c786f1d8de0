package com.leansoft.nano.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlaria.gwis.data.base_1.CallingContext;
import com.norlaria.gwis.data.base_1.OrganizationalContext;
import com.norlaria.gwis.data.base_1.PagingRequest;
import com.norlaria.gwis.data.masterdata_1.Contact;
import com.norlaria.gwis.data.masterdata_1.ContactGetContactsByCriteriaReq;
import com.norlaria.gwis.data.masterdata_1.ContactGetContactsByCriteriaRes;
import com.norlaria.gwis.service.masterdata.contact_1.GetContactsByCriteria;
import com.norlaria.gwis.service.masterdata.contact_1.GetContactsByCriteriaResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.soap.client.PxContactServiceSoapClient;

/**
 * The nano SOAP replacement as the contact search uses it: the request it writes for the request objects, the
 * binding of the answer into the com.norlaria data classes, and the fault and failure callbacks.
 */
public class NanoSOAPClientTest extends AppTestCase {
	private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">";

	private HttpServer mServer;
	private String mRequestBody;
	private String mRequestHeaders;
	private int mStatus;
	private String mResponseBody;
	private final Result mResult = new Result();

	/** What the client called back with. */
	private static class Result implements SOAPServiceCallback<GetContactsByCriteriaResponse> {
		GetContactsByCriteriaResponse response;
		Object fault;
		Throwable error;
		String body;
		boolean called;

		@Override
		public void onSuccess(GetContactsByCriteriaResponse responseObject) {
			response = responseObject;
			called = true;
		}

		@Override
		public void onFailure(Throwable error, String body) {
			this.error = error;
			this.body = body;
			called = true;
		}

		@Override
		public void onSOAPFault(Object soapFault) {
			fault = soapFault;
			called = true;
		}
	}

	@Before
	public void startService() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			mRequestHeaders = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
					+ " SOAPAction=" + exchange.getRequestHeaders().getFirst("SOAPAction")
					+ " " + exchange.getRequestHeaders().getFirst("Authorization");
			mRequestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = mResponseBody.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(mStatus, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		mServer.start();
	}

	@After
	public void stopService() {
		mServer.stop(0);
	}

	@Test
	public void writesTheRequestInFieldOrderWithoutNullsAndBindsTheAnswer() {
		answer(200, ENVELOPE + "<soapenv:Body><ns:getContactsByCriteriaResponse xmlns:ns=\"http://gwis.norlaria.com/service/masterdata/contact_1\">"
				+ "<response><status><returnCode>0</returnCode></status>"
				+ "<contacts><contactType>WHOLESALER</contactType><contactKey>W014</contactKey>"
				+ "<contactAddress><name1>Albers KG</name1><zipCode>32756</zipCode><default>true</default><unknown>x</unknown></contactAddress>"
				+ "<contactCommunication><type>phone</type><id>05231/40321</id></contactCommunication>"
				+ "<contactCommunication><type>email</type><id>info@albers.example</id></contactCommunication>"
				+ "<websiteLink>http://www.albers.example</websiteLink></contacts>"
				+ "<contacts><contactType>PERSON</contactType><contactLastName>Becker</contactLastName></contacts>"
				+ "<pagingResponse><responseRowCount>2</responseRowCount><rowCountTotal>65</rowCountTotal></pagingResponse>"
				+ "</response></ns:getContactsByCriteriaResponse></soapenv:Body></soapenv:Envelope>");
		send(request());

		assertEquals(ENVELOPE + "<soapenv:Header/><soapenv:Body>"
				+ "<ns:getContactsByCriteria xmlns:ns=\"http://gwis.norlaria.com/service/masterdata/contact_1\"><request>"
				+ "<callingContext><virtualPortalContext>hq</virtualPortalContext><countryContext>DE</countryContext>"
				+ "<languageContext>de</languageContext><userContext>catapp_user</userContext></callingContext>"
				+ "<organizationalContext><type>SALES_ORGANIZATION</type><value>1000</value></organizationalContext>"
				+ "<organizationalContext><type>DIVISION</type><value>00</value></organizationalContext>"
				+ "<contactType>WHOLESALER</contactType><zipCode>32825</zipCode><city>Blomberg &amp; Lippe</city><radius>25.0</radius>"
				+ "<pagingRequest><startRow>30</startRow><requestRowCount>30</requestRowCount><sortField>NAME</sortField>"
				+ "<sortDirection>ASC</sortDirection></pagingRequest>"
				+ "</request></ns:getContactsByCriteria></soapenv:Body></soapenv:Envelope>", mRequestBody);
		String credentials = Base64.getEncoder().encodeToString("YOUR_USERNAME:YOUR_PASSWORD".getBytes(StandardCharsets.UTF_8));
		assertEquals("POST text/xml;charset=UTF-8 SOAPAction= Basic " + credentials, mRequestHeaders);

		ContactGetContactsByCriteriaRes response = mResult.response.response;
		assertEquals("0", response.status.returnCode);
		assertEquals(2, response.contacts.size());
		Contact wholesaler = response.contacts.get(0);
		assertEquals("W014", wholesaler.contactKey);
		assertEquals("Albers KG", wholesaler.contactAddress.name1);
		assertEquals(Boolean.TRUE, wholesaler.contactAddress._default);
		assertEquals("05231/40321", wholesaler.contactCommunication.get(0).id);
		assertEquals("email", wholesaler.contactCommunication.get(1).type);
		assertEquals("http://www.albers.example", wholesaler.websiteLink);
		assertEquals("Becker", response.contacts.get(1).contactLastName);
		assertNull(response.contacts.get(1).contactCommunication);
		assertEquals(Integer.valueOf(65), response.pagingResponse.rowCountTotal);
		assertNull(response.pagingResponse.hasMoreRows);
	}

	@Test
	public void aSoapFaultGoesToOnSoapFault() {
		answer(500, ENVELOPE + "<soapenv:Body><soapenv:Fault><faultcode>soapenv:Client</faultcode>"
				+ "<faultstring>radius is missing</faultstring><detail/></soapenv:Fault></soapenv:Body></soapenv:Envelope>");
		send(request());
		SOAPFault fault = (SOAPFault) mResult.fault;
		assertEquals("soapenv:Client", fault.faultcode);
		assertEquals("radius is missing", fault.faultstring);
	}

	@Test
	public void anUnreadableAnswerOrNoConnectionGoesToOnFailure() throws IOException {
		answer(503, "Service Unavailable");
		send(request());
		assertNotNull(mResult.error);
		assertEquals("Service Unavailable", mResult.body);

		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		mResult.called = false;
		send(request(), "http://127.0.0.1:" + closedPort + "/");
		assertTrue(mResult.error instanceof IOException);
		assertNull(mResult.body);
	}

	private void answer(int status, String body) {
		mStatus = status;
		mResponseBody = body;
	}

	private void send(GetContactsByCriteria request) {
		send(request, "http://127.0.0.1:" + mServer.getAddress().getPort() + "/md-contact-medWeb/sca/ContactSOAPExport");
	}

	private void send(GetContactsByCriteria request, String endpoint) {
		PxContactServiceSoapClient client = new PxContactServiceSoapClient();
		client.setEndpointUrl(endpoint);
		client.getContactsByCriteria(request, mResult);
		assertTrue(AppHost.idleUntil(() -> mResult.called, 10000));
	}

	/** A page of wholesalers near a place, with the fields a search leaves unset. */
	private static GetContactsByCriteria request() {
		GetContactsByCriteria criteria = new GetContactsByCriteria();
		criteria.request = new ContactGetContactsByCriteriaReq();
		criteria.request.pagingRequest = new PagingRequest();
		criteria.request.pagingRequest.sortDirection = "ASC";
		criteria.request.pagingRequest.sortField = "NAME";
		criteria.request.pagingRequest.requestRowCount = 30;
		criteria.request.pagingRequest.startRow = 30;
		criteria.request.radius = 25.0;
		criteria.request.city = "Blomberg & Lippe";
		criteria.request.zipCode = "32825";
		criteria.request.contactType = "WHOLESALER";
		criteria.request.organizationalContext = new ArrayList<>();
		criteria.request.organizationalContext.add(context("SALES_ORGANIZATION", "1000"));
		criteria.request.organizationalContext.add(context("DIVISION", "00"));
		criteria.request.callingContext = new CallingContext();
		criteria.request.callingContext.userContext = "catapp_user";
		criteria.request.callingContext.languageContext = "de";
		criteria.request.callingContext.countryContext = "DE";
		criteria.request.callingContext.virtualPortalContext = "hq";
		return criteria;
	}

	private static OrganizationalContext context(String type, String value) {
		OrganizationalContext context = new OrganizationalContext();
		context.type = type;
		context.value = value;
		return context;
	}
}
