package com.leansoft.nano.ws;

/**
 * Part of the replacement for the Nano SOAP library (com.leansoft.nano), which no registry serves.
 * The soapenv:Fault of a response, as passed to {@link SOAPServiceCallback#onSOAPFault(Object)}.
 */
public class SOAPFault {
	public String faultcode;
	public String faultstring;

	@Override
	public String toString() {
		return "SOAPFault " + faultcode + ": " + faultstring;
	}
}
