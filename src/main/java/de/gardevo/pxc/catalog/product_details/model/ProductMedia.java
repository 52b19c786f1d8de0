/*
 * Holds one entry of the productImages array, which can describe any kind of media, as a URL plus
 * a type and a subtype; DetailedProduct uses the type and subtype to choose which media are shown
 * and cached. The fields are set only by fromJson and are compared together in equals and
 * hashCode.
 */
package de.gardevo.pxc.catalog.product_details.model;

import de.gardevo.pxc.catalog.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "productImages": [ //obviously: Image is just a placeholder for "some media", e.g. in this case
 * image, movie, document, whatever
 * {
 * "url": "https://media.example/images/product.png",
 * "assetType": "picture",
 * "assetSubtype": "high_resolution_bw"
 * },
 */
public class ProductMedia {
    private String url;
    private String type;
    private String subType;

    public String getMediaUrl() {
        return url;
    }

    public String getMediaType() {
        return type;
    }

    public String getMediaSubType() {
        return subType;
    }

    /**
     * url is optional, but assetType and assetSubtype are required: getString throws JSONException
     * when either is missing, so one incomplete entry makes DetailedProduct.fromJson fail, and the
     * caching worker then skips the whole product. Because getString throws instead of returning
     * null, type and subType are never null, which getMediaListFiltered relies on when it calls
     * equals on them.
     */
    static ProductMedia fromJson(JSONObject json) throws JSONException {
        ProductMedia media = new ProductMedia();
        media.url = JsonUtils.emptyIfNull(json.optString("url"));
        media.type = json.getString("assetType");
        media.subType = json.getString("assetSubtype");
        return media;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[" +
                "url = " + url +
                ", type = " + type +
                ", subType = " + subType +
                "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ProductMedia that = (ProductMedia) o;

        if (url != null ? !url.equals(that.url) : that.url != null)
            return false;
        if (type != null ? !type.equals(that.type) : that.type != null)
            return false;
        return subType != null ? subType.equals(that.subType) : that.subType == null;
    }

    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (subType != null ? subType.hashCode() : 0);
        return result;
    }
}
