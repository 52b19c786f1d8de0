/*
 * Pairs an HTTP status code with an optional JSON object body, where a null source means no JSON
 * was available. Custom serialization writes the code and then the JSON as text, and readObject
 * parses that text back into the object.
 */
package de.gardevo.pxc.catalog.requests;

import android.util.Log;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectResponse implements Serializable {

	public int responseCode;
	public JSONObject source;

	public JsonObjectResponse(int responseCode, JSONObject source) {
		this.responseCode = responseCode;
		this.source = source;
	}

	public JsonObjectResponse(int responseCode) {
		this.responseCode = responseCode;
		this.source = null;
	}

	public boolean hasJson() {
		return this.source != null;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "[" + responseCode + "] = " + source;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(responseCode);
		// a response without JSON is written as an empty string and read back as null
		out.writeUTF(source != null ? source.toString() : "");
	}

	/**
	 * Reads in the same order writeObject wrote. For a response without JSON, the empty string
	 * fails to parse and is logged as an error, and source stays null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		this.responseCode = in.readInt();
		try {
			this.source = new JSONObject(in.readUTF());
		} catch (JSONException e) {
			Log.e("JsonObjectResponse", "readObject(), failed to create JsonObject based on string", e);
		}
	}

	/**
	 * Runs when the stream holds no data for this class; it rejects the stream instead of leaving
	 * the fields at their defaults.
	 */
	private void readObjectNoData() throws ObjectStreamException {
		throw new InvalidObjectException("Stream data required");
	}
}
