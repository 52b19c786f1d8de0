package com.leansoft.nano.ws;

/**
 * Replaces com.leansoft.nano.ws.SOAPServiceCallback of the Nano SOAP library, which no registry
 * serves. Its methods are called on the main thread.
 */
public interface SOAPServiceCallback<R> extends XMLServiceCallback<R> {
	/**
	 * @param soapFault a {@link SOAPFault} describing the soapenv:Fault of the response
	 */
	void onSOAPFault(Object soapFault);
}
