/*
 * Parses the stored product details JSON into media, logos, top features, commercial data,
 * technical data groups and approvals, and keeps the original JSON alongside. fromJson is the only
 * way to build one, and its helpers differ in strictness: productImages, logos and topFeatures
 * must be present or a JSONException is thrown, while approvals and technicalDataGroups may be
 * missing and then give empty lists. Commercial data is built as pairs of label resource id and
 * text in a fixed order; packaging unit and minimum order quantity are always present because they
 * fall back to 1. The filtered getters apply the display and caching rules for media and logos.
 */
package de.gardevo.pxc.catalog.product_details.model;

import android.text.TextUtils;
import android.util.Log;

import de.gardevo.pxc.catalog.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailedProduct {

    private static final String TAG = "DetailedProduct";

    /**
     * Kept as received so callers can read fields that are not parsed here; it takes no part in
     * equals or hashCode.
     */
    private final JSONObject originalJson;

    private final List<ProductMedia> productMediaList;
    private final List<ProductLogo> productLogoList;
    private final List<String> advantagesList;
    private final List<CommercialData> commercialDataList;
    private final List<TechDataGroup> techDataGroupList;
    private final List<Approval> approvalList;
    /**
     * Parsed packaging unit, 1 when the value is missing, unreadable or zero; it is also stored as
     * text in commercialDataList.
     */
    private final int packagingUnitInt;

    private DetailedProduct(JSONObject originalJson, int packagingUnitInt, List<ProductMedia> productMediaList, List<ProductLogo> productLogoList,
                            List<String> advantagesList, List<TechDataGroup> techDataGroupList,
                            List<Approval> approvalList, List<CommercialData> commercialDataList) {
        this.originalJson = originalJson;
        this.packagingUnitInt = packagingUnitInt;
        this.productMediaList = productMediaList;
        this.productLogoList = productLogoList;
        this.advantagesList = advantagesList;
        this.techDataGroupList = techDataGroupList;
        this.approvalList = approvalList;
        this.commercialDataList = commercialDataList;
    }

    private List<ProductMedia> getMediaList() {
        // Read-only view, used only by getMediaListFiltered, which applies the display rules.
        return Collections.unmodifiableList(productMediaList);
    }

    private List<ProductLogo> getLogoList() {
        return Collections.unmodifiableList(productLogoList);
    }

    public List<String> getAdvantagesList() {
        return Collections.unmodifiableList(advantagesList);
    }

    public List<CommercialData> getCommercialDataList() {
        return Collections.unmodifiableList(commercialDataList);
    }

    public List<TechDataGroup> getTechDataGroupList() {
        // Unlike the getters above, this method and getApprovalList return the list itself, so
        // changes a caller makes show up in this object.
        return techDataGroupList;
    }

    public List<Approval> getApprovalList() {
        return approvalList;
    }

    public int getPackagingUnitInt() {
        return packagingUnitInt;
    }

    public JSONObject getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "DetailedProduct{" +
                "productMediaList=" + productMediaList +
                ", productLogoList=" + productLogoList +
                ", advantagesList=" + advantagesList +
                ", commercialDataList=" + commercialDataList +
                ", techDataGroupList=" + techDataGroupList +
                ", approvalList=" + approvalList +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DetailedProduct that = (DetailedProduct) o;

        if (productMediaList != null ? !productMediaList.equals(that.productMediaList) : that.productMediaList != null)
            return false;
        if (productLogoList != null ? !productLogoList.equals(that.productLogoList) : that.productLogoList != null)
            return false;
        if (advantagesList != null ? !advantagesList.equals(that.advantagesList) : that.advantagesList != null)
            return false;
        if (commercialDataList != null ? !commercialDataList.equals(that.commercialDataList) : that.commercialDataList != null)
            return false;
        if (techDataGroupList != null ? !techDataGroupList.equals(that.techDataGroupList) : that.techDataGroupList != null)
            return false;
        return approvalList != null ? approvalList.equals(that.approvalList) : that.approvalList == null;
    }

    @Override
    public int hashCode() {
        int result = productMediaList != null ? productMediaList.hashCode() : 0;
        result = 31 * result + (productLogoList != null ? productLogoList.hashCode() : 0);
        result = 31 * result + (advantagesList != null ? advantagesList.hashCode() : 0);
        result = 31 * result + (commercialDataList != null ? commercialDataList.hashCode() : 0);
        result = 31 * result + (techDataGroupList != null ? techDataGroupList.hashCode() : 0);
        result = 31 * result + (approvalList != null ? approvalList.hashCode() : 0);
        return result;
    }

    public static DetailedProduct fromJson(JSONObject json) throws JSONException {
        // optString gives an empty string for a missing key, which parsePackagingUnitInt maps to
        // 1.
        int packagingUnitInt = parsePackagingUnitInt(json.optString("packagingUnit"));
        List<CommercialData> commercialDataList = new ArrayList<>();
        // commercialDataList keeps the order in which entries are added here. Both integer entries
        // are always added, because String.valueOf of an int is never empty or "null"; the five
        // text entries are added only when they are present.
        addDataIfExist(commercialDataList, R.string.detailed_search_item_data_packagingUnit, String.valueOf(packagingUnitInt));
        addDataIfExist(commercialDataList, R.string.detailed_search_item_data_netWeightPerPiece, json.optString("netWeightPerPiece"));
        addDataIfExist(commercialDataList, R.string.detailed_search_item_data_minimumOrderQuantity, String.valueOf(parseMinimumOrderInt(json.optString("minimumOrderQuantity"))));
        addDataIfExist(commercialDataList, R.string.detailed_search_item_data_grossWeightPerPiece,json.optString("grossWeightPerPiece"));
        addDataIfExist(commercialDataList, R.string.detailed_search_item_data_customsTariffNumber, json.optString("customsTariffNumber"));
        addDataIfExist(commercialDataList, R.string.detailed_search_item_data_gtin, json.optString("gtin"));
        addDataIfExist(commercialDataList, R.string.detailed_search_item_data_countryOfOrigin, json.optString("countryOfOrigin"));
        return new DetailedProduct(json, packagingUnitInt, parseMediaData(json), parseLogosData(json), parseTopFeatures(json),
                parseTechnicalData(json),
                parseApprovals(json),
                commercialDataList);
    }

    private static List<Approval> parseApprovals(JSONObject json) throws JSONException {
        List<Approval> approvalList = new ArrayList<>();
        JSONArray approvalJsonArray = json.optJSONArray("approvals");
        // A missing or empty approvals array yields an empty list instead of an error; each
        // element must be an object, or getJSONObject throws.
        if (approvalJsonArray != null && approvalJsonArray.length() > 0) {
            for (int i = 0; i < approvalJsonArray.length(); i++) {
                JSONObject approvalJson = approvalJsonArray.getJSONObject(i);
                approvalList.add(Approval.fromJson(approvalJson));
            }
        }
        return approvalList;
    }

    private static List<TechDataGroup> parseTechnicalData(JSONObject json) throws JSONException {
        List<TechDataGroup> techDataGroups = new ArrayList<>();
        JSONArray techDataGroupsJsonArray = json.optJSONArray("technicalDataGroups");
        // Technical data groups are optional in the same way, and each element must likewise be an
        // object.
        if (techDataGroupsJsonArray != null && techDataGroupsJsonArray.length() > 0) {
            for (int i = 0; i < techDataGroupsJsonArray.length(); i++) {
                JSONObject techDataGroupJson = techDataGroupsJsonArray.getJSONObject(i);
                techDataGroups.add(TechDataGroup.fromJson(techDataGroupJson));
            }
        }
        return techDataGroups;
    }

    private static List<String> parseTopFeatures(JSONObject json) throws JSONException {
        List<String> topFeatures = new ArrayList<>();
        // Unlike approvals, topFeatures is required: getJSONArray throws JSONException when it is
        // absent.
        JSONArray topFeaturesJsonArray = json.getJSONArray("topFeatures");
        for (int i = 0; i < topFeaturesJsonArray.length(); i++) {
            JSONObject topFeatureJson = topFeaturesJsonArray.getJSONObject(i);
            String value = topFeatureJson.getString("value");
            // Each element needs a value key; an empty value or the literal text "null" is
            // skipped, so the list can be shorter than the array.
            if (!TextUtils.isEmpty(value) && !value.equals("null")) {
                topFeatures.add(value);
            }
        }
        return topFeatures;
    }

    private static List<ProductMedia> parseMediaData(JSONObject json) throws JSONException {
        List<ProductMedia> mediaList = new ArrayList<>();
        // productImages must be present; media of every kind are kept here and are only sorted out
        // by getMediaListFiltered.
        JSONArray mediaJsonArray = json.getJSONArray("productImages");
        for (int i = 0; i < mediaJsonArray.length(); i++) {
            JSONObject mediaJson = mediaJsonArray.getJSONObject(i);
            ProductMedia productMedia = ProductMedia.fromJson(mediaJson);
            mediaList.add(productMedia);
        }
        return mediaList;
    }

    private static List<ProductLogo> parseLogosData(JSONObject json) throws JSONException {
        List<ProductLogo> logoList = new ArrayList<>();
        // logos must be present; entries with an empty URL are kept here and dropped by
        // getLogoListFiltered.
        JSONArray logosJsonArray = json.getJSONArray("logos");
        for (int i = 0; i < logosJsonArray.length(); i++) {
            JSONObject logoJson = logosJsonArray.getJSONObject(i);
            ProductLogo productLogo = ProductLogo.fromJson(logoJson);
            logoList.add(productLogo);
        }
        return logoList;
    }

    private static int parseMinimumOrderInt(String minimumOrderString) {
        // Missing, empty or literal "null" input defaults to 1, as do the unparsable and zero
        // cases below.
        if (minimumOrderString == null || minimumOrderString.isEmpty() || minimumOrderString.equals("null")) {
            return 1;
        }
        int i;
        try {
            // NumberFormat uses the default locale and reads only the leading number: "10 pieces"
            // gives 10, "abc" throws ParseException and gives 1, and intValue cuts a fraction, so
            // in a locale with a dot as decimal separator "2.9" gives 2.
            i = NumberFormat.getInstance().parse(minimumOrderString).intValue();
        } catch (ParseException e) {
            Log.e(TAG, "error parse value " + minimumOrderString, e);
            return 1;
        }
        // A parsed 0 becomes 1; other values, including negatives, are returned as they are.
        if (i == 0) {
            return 1;
        }
        return i;
    }

    private static int parsePackagingUnitInt(String packagingUnitString) {
        // Follows the same rules as parseMinimumOrderInt: missing, empty, "null", unparsable or
        // zero input gives 1.
        if (packagingUnitString == null || packagingUnitString.isEmpty() || packagingUnitString.equals("null")) {
            return 1;
        }
        int i;
        try {
            i = NumberFormat.getInstance().parse(packagingUnitString).intValue();
        } catch (ParseException e) {
            Log.e(TAG, "error parse value " + packagingUnitString, e);
            return 1;
        }
        if (i == 0) {
            return 1;
        }
        return i;
    }

    private static void addDataIfExist(List<CommercialData> cd, int key, String value) {
        // Drops empty values and the literal text "null", so absent fields add no row.
        if (!TextUtils.isEmpty(value) && !value.equals("null")) {
            cd.add(new CommercialData(key, value));
        }
    }

    /**
     * @return {@link #getMediaList()} filtered by more strictly conditions:<br>
     * not empty url,<br>
     * its subtype not equals to logo<br>
     * and its type not equals to 3d_model
     */
    public List<ProductMedia> getMediaListFiltered() {
        List<ProductMedia> result = new ArrayList<>();
        for (ProductMedia media : getMediaList()) {
            // Example: a picture with subtype "high_resolution_bw" and a non-empty url is kept,
            // while an entry with subtype "logo", with type "3d_model", or with an empty url is
            // left out. A new list is built on each call.
            if (!TextUtils.isEmpty(media.getMediaUrl())
                    && !media.getMediaSubType().equals("logo")
                    && !media.getMediaType().equals("3d_model")) {
                result.add(media);
            }
        }
        return result;
    }

    /**
     * @return {@link #getLogoList()} filtered by more strictly the condition that not empty assetUrl must be
     */
    public List<ProductLogo> getLogoListFiltered() {
        List<ProductLogo> result = new ArrayList<>();
        for (ProductLogo logo : getLogoList()) {
            // A new list is built on each call, so changing it does not affect the parsed logos.
            if (!TextUtils.isEmpty(logo.assetUrl)) {
                result.add(logo);
            }
        }
        return result;
    }
}
