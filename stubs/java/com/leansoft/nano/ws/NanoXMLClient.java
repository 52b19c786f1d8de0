package com.leansoft.nano.ws;

/**
 * Replaces com.leansoft.nano.ws.NanoXMLClient of the Nano SOAP library, which no registry serves.
 * Sends the request as plain XML, without a SOAP envelope.
 */
public abstract class NanoXMLClient extends NanoClient {

	protected <T> void invoke(Object requestObject, XMLServiceCallback<T> callback, Class<T> bindClazz) {
		send(requestObject, callback, bindClazz, false);
	}
}
