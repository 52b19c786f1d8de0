/*
 * Stand-in for the vendor's SOAP contact service (replaces POST https://ws3.catalog.example/md-contact-medWeb/sca/
 * ContactSOAPExport, SOAP 1.1), part of StandInServer. Answers are computed from the request and
 * <dataDir>/contacts.tsv, places.tsv and contacts-country-aliases.tsv:
 *   getContactsByCriteria  contacts of the contactType within radius km of the zipCode (else city) point,
 *                          sorted by name, rows [startRow, startRow + requestRowCount)
 *   getCountryAliasList    the aliases of the language and/or isoCode
 * Anything else (unknown operation, malformed XML, missing values) is an HTTP 500 SOAP Fault.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SoapHandler implements HttpHandler {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SERVICE_NS = "http://gwis.norlaria.com/service/masterdata/contact_1";

    private final Path dataDir;

    public SoapHandler(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** A request the stand-in cannot serve; becomes a SOAP Fault. */
    private static final class FaultException extends Exception {
        final String code;

        FaultException(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] request = exchange.getRequestBody().readAllBytes();
        int status = 200;
        Xml body = new Xml();
        try {
            Element operation = operation(request);
            switch (operation.getLocalName()) {
                case "getContactsByCriteria" -> contacts(child(operation, "request"), body);
                case "getCountryAliasList" -> aliases(child(operation, "request"), body);
                default -> throw new FaultException("UNKNOWN_OPERATION", "Unknown operation " + operation.getLocalName());
            }
        } catch (FaultException e) {
            status = 500;
            body = fault("soapenv:Client", e.code, e.getMessage());
        } catch (SAXException e) {
            status = 500;
            body = fault("soapenv:Client", "MALFORMED_REQUEST", e.getMessage());
        } catch (Exception e) {
            status = 500;
            body = fault("soapenv:Server", "SERVER_ERROR", String.valueOf(e));
        }
        byte[] response = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS + "\"><soapenv:Body>" + body
                + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
        exchange.sendResponseHeaders(status, response.length);
        exchange.getResponseBody().write(response);
        exchange.close();
    }

    private static Element operation(byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler());
        Element envelope = builder.parse(new ByteArrayInputStream(request)).getDocumentElement();
        Element body = "Envelope".equals(envelope.getLocalName()) ? child(envelope, "Body") : null;
        Element operation = body == null ? null : child(body, null);
        if (operation == null) {
            throw new FaultException("MALFORMED_REQUEST", "No SOAP Envelope/Body/operation");
        }
        return operation;
    }

    private void contacts(Element request, Xml out) throws Exception {
        String contactType = text(request, "contactType");
        String zipCode = text(request, "zipCode");
        String city = text(request, "city");
        Element context = child(request, "callingContext");
        String country = text(context, "countryContext");
        String language = text(context, "languageContext");
        Element paging = child(request, "pagingRequest");
        double radius = number(request, "radius", Double.NaN);
        int startRow = Math.max(0, (int) number(paging, "startRow", 0));
        int rowCount = Math.max(0, (int) number(paging, "requestRowCount", 30));
        if (Double.isNaN(radius)) {
            throw new FaultException("INVALID_ARGUMENT", "radius is missing");
        }

        Map<String, String> place = place(zipCode, city, country);
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> contact : ProductsHandler.readTsv(dataDir.resolve("contacts.tsv"))) {
            if (place != null && (contactType.isEmpty() || contactType.equals(contact.get("contactType")))
                    && distance(place, contact) <= radius) {
                hits.add(contact);
            }
        }
        Collator collator = Collator.getInstance(Locale.GERMAN);
        Comparator<Map<String, String>> byName = Comparator.comparing(SoapHandler::sortName, collator);
        hits.sort("DESC".equalsIgnoreCase(text(paging, "sortDirection")) ? byName.reversed() : byName);
        List<Map<String, String>> rows = hits.subList(Math.min(startRow, hits.size()),
                (int) Math.min((long) startRow + rowCount, hits.size()));

        // en_US devices prefix imageUrl with the host, all others with "http:" only (PersonAdapter).
        String imagePrefix = "en".equals(language) && "US".equals(country) ? "" : "//www.catalog-vendor.example";
        out.open("ns:getContactsByCriteriaResponse xmlns:ns=\"" + SERVICE_NS + "\"").open("response");
        status(out, context, hits.size() + " contacts found");
        for (Map<String, String> c : rows) {
            boolean person = "PERSON".equals(c.get("contactType"));
            String gender = c.get("gender");
            out.open("contacts")
                    .leaf("contactType", c.get("contactType"))
                    .leaf("contactKey", c.get("contactKey"))
                    .leaf("contactGender", gender.toUpperCase(Locale.ROOT))
                    .leaf("contactLastName", c.get("lastName"))
                    .leaf("contactFirstName", c.get("firstName"))
                    .open("contactAddress")
                    .leaf("name1", c.get("company"))
                    .leaf("street1", c.get("street"))
                    .leaf("zipCode", c.get("zipCode"))
                    .leaf("city1", c.get("city"))
                    .leaf("country", c.get("country"))
                    .leaf("phoneNumber", c.get("phone"))
                    .leaf("faxNumber", c.get("fax"))
                    .leaf("default", "true")
                    .leaf("state", c.get("state"))
                    .close("contactAddress");
            for (String type : new String[]{"phone", "fax", "email"}) {
                if (!c.get(type).isEmpty()) {
                    out.open("contactCommunication").leaf("type", type).leaf("id", c.get(type)).close("contactCommunication");
                }
            }
            out.leaf("companyName", c.get("company"))
                    .leaf("jobTitle", c.get("jobTitle"))
                    .leaf("websiteLink", c.get("website"))
                    .leaf("imageUrl", c.get("image").isEmpty() ? "" : imagePrefix + "/images/persons/" + c.get("image") + ".png")
                    .leaf("salutation", salutation(gender, language))
                    .leaf("personType", person ? c.get("personType") : "")
                    .close("contacts");
        }
        out.open("pagingResponse")
                .leaf("responseRowCount", String.valueOf(rows.size()))
                .leaf("rowCountTotal", String.valueOf(hits.size()))
                .leaf("hasMoreRows", String.valueOf((long) startRow + rows.size() < hits.size()))
                .close("pagingResponse")
                .close("response").close("ns:getContactsByCriteriaResponse");
    }

    private static String sortName(Map<String, String> contact) {
        return "PERSON".equals(contact.get("contactType"))
                ? contact.get("lastName") + " " + contact.get("firstName") : contact.get("company");
    }

    private static String salutation(String gender, String language) {
        boolean de = "de".equals(language);
        return gender.equals("f") ? (de ? "Frau" : "Ms.") : gender.equals("m") ? (de ? "Herr" : "Mr.") : "";
    }

    /** The gazetteer row of the zip code, else of the city; a row of the caller's country wins. */
    private Map<String, String> place(String zipCode, String city, String country) throws IOException {
        List<Map<String, String>> places = ProductsHandler.readTsv(dataDir.resolve("places.tsv"));
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> place : places) {
            if (place.get("zipCode").equals(zipCode.trim())) {
                found.add(place);
            }
        }
        if (found.isEmpty() && !city.isBlank()) {
            for (Map<String, String> place : places) {
                for (String name : place.get("city").split("\\|")) {
                    if (name.equalsIgnoreCase(city.trim())) {
                        found.add(place);
                    }
                }
            }
        }
        return found.stream().filter(p -> p.get("country").equals(country)).findFirst()
                .orElse(found.isEmpty() ? null : found.get(0));
    }

    /** Great-circle distance in km (haversine). */
    private static double distance(Map<String, String> a, Map<String, String> b) {
        double lat1 = Math.toRadians(Double.parseDouble(a.get("lat")));
        double lat2 = Math.toRadians(Double.parseDouble(b.get("lat")));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(Double.parseDouble(b.get("lon")) - Double.parseDouble(a.get("lon")));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private void aliases(Element request, Xml out) throws Exception {
        String language = text(request, "language");
        String isoCode = text(request, "isoCode");
        out.open("ns:getCountryAliasListResponse xmlns:ns=\"" + SERVICE_NS + "\"").open("response");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : ProductsHandler.readTsv(dataDir.resolve("contacts-country-aliases.tsv"))) {
            if ((language.isEmpty() || language.equalsIgnoreCase(row.get("language")))
                    && (isoCode.isEmpty() || isoCode.equalsIgnoreCase(row.get("isoCode")))) {
                rows.add(row);
            }
        }
        status(out, child(request, "callingContext"), rows.size() + " aliases found");
        for (Map<String, String> row : rows) {
            out.open("countryAlias").leaf("countryAlias", row.get("countryAlias")).leaf("language", row.get("language"))
                    .leaf("isoCode", row.get("isoCode")).close("countryAlias");
        }
        out.close("response").close("ns:getCountryAliasListResponse");
    }

    private static void status(Xml out, Element callingContext, String message) {
        out.open("status").leaf("returnCode", "0").leaf("returnMessage", message)
                .leaf("messageId", text(callingContext, "messageId"))
                .leaf("transactionId", text(callingContext, "transactionId")).close("status");
    }

    private static Xml fault(String faultCode, String code, String message) {
        return new Xml().open("soapenv:Fault")
                .leaf("faultcode", faultCode)
                .leaf("faultstring", message)
                .open("detail")
                .open("ns:getContactsByCriteriaFault1_technicalFault xmlns:ns=\"" + SERVICE_NS + "\"")
                .leaf("errorCode", code).leaf("errorMessage", message).leaf("errorCategory", "TECHNICAL")
                .close("ns:getContactsByCriteriaFault1_technicalFault")
                .close("detail").close("soapenv:Fault");
    }

    /** The first child element with this local name (any, if null); null if none or parent is null. */
    private static Element child(Element parent, String localName) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && (localName == null || localName.equals(e.getLocalName()))) {
                return e;
            }
        }
        return null;
    }

    /** The trimmed text of a child element, "" if absent. */
    private static String text(Element parent, String localName) {
        Element e = child(parent, localName);
        return e == null ? "" : e.getTextContent().trim();
    }

    private static double number(Element parent, String localName, double fallback) throws FaultException {
        String text = text(parent, localName);
        try {
            return text.isEmpty() ? fallback : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new FaultException("INVALID_ARGUMENT", localName + " is not a number: " + text);
        }
    }

    /** Writes XML; leaf skips empty values. */
    private static final class Xml {
        private final StringBuilder sb = new StringBuilder();

        Xml open(String tag) {
            sb.append('<').append(tag).append('>');
            return this;
        }

        Xml close(String name) {
            sb.append("</").append(name).append('>');
            return this;
        }

        Xml leaf(String name, String value) {
            if (value != null && !value.isEmpty()) {
                sb.append('<').append(name).append('>').append(value.replace("&", "&amp;").replace("<", "&lt;")
                        .replace(">", "&gt;")).append("</").append(name).append('>');
            }
            return this;
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }
}
