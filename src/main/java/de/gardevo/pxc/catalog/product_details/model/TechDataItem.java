/*
 * Holds the three strings of one technical data entry, created only through fromJson because the
 * constructor is private. Parsing is lenient: a missing key becomes an empty string instead of an
 * error. equals and hashCode compare all three fields, each with a null check.
 */
package de.gardevo.pxc.catalog.product_details.model;

import de.gardevo.pxc.catalog.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class TechDataItem implements Serializable {
	public final String label;
	public final String langSpecificKey;
	public final String techValue;

	private TechDataItem(String label, String langSpecificKey, String techValue) {
		this.label = label;
		this.langSpecificKey = langSpecificKey;
		this.techValue = techValue;
	}

	/**
	 * optString returns an empty string for a missing key instead of throwing, so an entry with no
	 * fields still parses into an item with three empty strings; emptyIfNull is applied to each
	 * result on top of that.
	 */
	public static TechDataItem fromJson(JSONObject json){
		return new TechDataItem(
				JsonUtils.emptyIfNull(json.optString("label")),
				JsonUtils.emptyIfNull(json.optString("langSpecificKey")),
				JsonUtils.emptyIfNull(json.optString("techValue"))
		);
	}

	@Override
	public String toString() {
		return "TechDataItem{" +
				"label='" + label + '\'' +
				", langSpecificKey='" + langSpecificKey + '\'' +
				", techValue='" + techValue + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TechDataItem that = (TechDataItem) o;

		if (label != null ? !label.equals(that.label) : that.label != null) return false;
		if (langSpecificKey != null ? !langSpecificKey.equals(that.langSpecificKey) : that.langSpecificKey != null)
			return false;
		return techValue != null ? techValue.equals(that.techValue) : that.techValue == null;
	}

	@Override
	public int hashCode() {
		// Folds the same three fields that equals compares, in the same order, so equal items
		// always hash alike.
		int result = label != null ? label.hashCode() : 0;
		result = 31 * result + (langSpecificKey != null ? langSpecificKey.hashCode() : 0);
		result = 31 * result + (techValue != null ? techValue.hashCode() : 0);
		return result;
	}
}
