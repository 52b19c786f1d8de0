package com.leansoft.nano.ws;

/**
 * Replaces com.leansoft.nano.ws.XMLServiceCallback of the Nano SOAP library, which no registry
 * serves. Its methods are called on the main thread.
 */
public interface XMLServiceCallback<R> {
	void onSuccess(R responseObject);

	/**
	 * @param body the response body, or null if none was read
	 */
	void onFailure(Throwable error, String body);
}
