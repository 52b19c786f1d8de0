/*
 * Holds a label and the list of items parsed for it, built by fromJson from a JSON object whose
 * "label" string and "values" array are both required. Each array entry is handed to
 * TechDataItem.fromJson in array order, so item order follows the JSON. equals and hashCode cover
 * both fields with null checks, so two groups match when labels are equal and their lists hold
 * equal items in the same order.
 */
package de.gardevo.pxc.catalog.product_details.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group which has label and list of TechDataItems
 */

public class TechDataGroup implements Serializable {
	public final String label;
	public final List<TechDataItem> itemList;

	public TechDataGroup(String label, List<TechDataItem> itemList) {
		this.label = label;
		this.itemList = itemList;
	}

	/**
	 * getString and getJSONArray throw JSONException when their key is missing, so one bad group
	 * fails the whole parse; an empty "values" array gives an empty list.
	 */
	public static TechDataGroup fromJson(JSONObject json) throws JSONException {
		final String label = json.getString("label");
		final JSONArray items = json.getJSONArray("values");
		List<TechDataItem> temp = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			temp.add(TechDataItem.fromJson(items.getJSONObject(i)));
		}
		return new TechDataGroup(label, temp);
	}

	@Override
	public String toString() {
		return "TechDataGroup{" +
				"label='" + label + '\'' +
				", itemList=" + itemList +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TechDataGroup that = (TechDataGroup) o;

		if (label != null ? !label.equals(that.label) : that.label != null) return false;
		return itemList != null ? itemList.equals(that.itemList) : that.itemList == null;
	}

	@Override
	public int hashCode() {
		int result = label != null ? label.hashCode() : 0;
		result = 31 * result + (itemList != null ? itemList.hashCode() : 0);
		return result;
	}
}
