package com.leansoft.nano.ws;

/**
 * Replaces com.leansoft.nano.ws.NanoSOAPClient of the Nano SOAP library, which no registry serves.
 * Sends the request in a SOAP 1.1 envelope; a soapenv:Fault goes to
 * {@link SOAPServiceCallback#onSOAPFault(Object)}.
 */
public abstract class NanoSOAPClient extends NanoClient {

	protected <T> void invoke(Object requestObject, SOAPServiceCallback<T> callback, Class<T> bindClazz) {
		send(requestObject, callback, bindClazz, true);
	}
}
