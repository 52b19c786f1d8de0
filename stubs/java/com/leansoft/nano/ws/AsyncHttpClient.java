package com.leansoft.nano.ws;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the replacement for the Nano SOAP library (com.leansoft.nano), which no registry serves;
 * stands for the HTTP client its clients hand out. It keeps the headers sent with every later call
 * of the client that owns it.
 */
public class AsyncHttpClient {
	private final Map<String, String> mHeaders = new LinkedHashMap<>();

	/**
	 * Adding a header again replaces its value.
	 */
	public synchronized void addHeader(String header, String value) {
		mHeaders.put(header, value);
	}

	public synchronized void setBasicAuth(String user, String pass) {
		String credentials = Base64.encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		mHeaders.put("Authorization", "Basic " + credentials);
	}

	synchronized Map<String, String> getHeaders() {
		return new LinkedHashMap<>(mHeaders);
	}
}
