/*
 * Holds one logo entry from the details JSON, its URL and its asset value, with value equality
 * over both fields.
 */
package de.gardevo.pxc.catalog.product_details.model;

import de.gardevo.pxc.catalog.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductLogo {

    /**
     * Logos with an empty URL are dropped by DetailedProduct.getLogoListFiltered.
     */
    public final String assetUrl;
    public final String asset;

    private ProductLogo(String assetUrl, String asset) {
        this.assetUrl = assetUrl;
        this.asset = asset;
    }

    @Override
    public String toString() {
        return "ProductLogo{" +
                "assetUrl='" + assetUrl + '\'' +
                ", asset='" + asset + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ProductLogo that = (ProductLogo) o;

        if (assetUrl != null ? !assetUrl.equals(that.assetUrl) : that.assetUrl != null)
            return false;
        return asset != null ? asset.equals(that.asset) : that.asset == null;
    }

    @Override
    public int hashCode() {
        int result = assetUrl != null ? assetUrl.hashCode() : 0;
        result = 31 * result + (asset != null ? asset.hashCode() : 0);
        return result;
    }

    /**
     * assetUrl is optional and goes through emptyIfNull, while asset is required: getString throws
     * JSONException when it is missing, which makes the whole DetailedProduct.fromJson call fail.
     */
    static ProductLogo fromJson(JSONObject json) throws JSONException {
        return new ProductLogo(
                JsonUtils.emptyIfNull(json.optString("assetUrl")),
                //Different name for value: "asset" != "assetUrl"
                json.getString("asset"));
    }
}
