/*
 * Holds one product approval read from the details JSON, with value equality over its sort number
 * and name.
 */
package de.gardevo.pxc.catalog.product_details.model;

import de.gardevo.pxc.catalog.utils.JsonUtils;

import org.json.JSONObject;

public class Approval {

    public final int sortNo;
    public final String name;

    private Approval(int sortNo, String name) {
        this.sortNo = sortNo;
        this.name = name;
    }

    static Approval fromJson(JSONObject jsonObject) {
        // A missing sortNo reads as 0, and the name goes through emptyIfNull, so an entry lacking
        // either key still yields an object instead of throwing.
        return new Approval(
                jsonObject.optInt("sortNo", 0),
                JsonUtils.emptyIfNull(jsonObject.optString("name")));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Approval approval = (Approval) o;

        if (sortNo != approval.sortNo)
            return false;
        return name != null ? name.equals(approval.name) : approval.name == null;
    }

    @Override
    public int hashCode() {
        int result = sortNo;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
