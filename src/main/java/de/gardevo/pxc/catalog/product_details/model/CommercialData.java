/*
 * Pairs a string resource id, used as the label, with the value text of one commercial attribute
 * of a product; equality and hashing cover both fields.
 */
package de.gardevo.pxc.catalog.product_details.model;

public class CommercialData {

    /**
     * Android string resource id such as detailed_search_item_data_gtin, set by
     * DetailedProduct.fromJson.
     */
    public final int stringId;
    public final String value;

    CommercialData(int stringId, String value) {
        this.stringId = stringId;
        this.value = value;
    }

    @Override
    public String toString() {
        return "CommercialData{" +
                "stringId=" + stringId +
                ", value='" + value + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CommercialData that = (CommercialData) o;

        if (stringId != that.stringId)
            return false;
        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        int result = stringId;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }
}
