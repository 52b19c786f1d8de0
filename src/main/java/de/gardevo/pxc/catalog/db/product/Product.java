/*
 * Maps one catalog product to an ORMLite row, builds it from a JSON object, and moves it between
 * Android components as a Parcelable. fromJson and the constructors fill the same fields that
 * ORMLite persists, and the database assigns id on insert. Subclasses reuse the field-by-field
 * constructor to store the same product data in their own tables. writeToParcel and the private
 * Parcel constructor must handle fields in the same order, since a Parcel carries no field names.
 */
package de.gardevo.pxc.catalog.db.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;

import de.gardevo.pxc.catalog.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("SameParameterValue")
public class Product extends BaseDaoEnabled<Product, Integer> implements Parcelable {

    /**
     * Stays null until ORMLite inserts the row and assigns the generated key.
     */
    @DatabaseField(generatedId = true)
    protected Integer id;

    @DatabaseField
    protected String description;

    @DatabaseField
    String deeplinkUrl;

    @DatabaseField
    protected String thumbnailUrl;

    @DatabaseField
    protected String title;

    @DatabaseField
    protected String pcck;

    @DatabaseField
    protected boolean highlight;

    /**
     * The raw product id from the feed; its column name is shared through PRODUCT_ID_NAME so that
     * queries elsewhere can filter on it.
     */
    @DatabaseField(columnName = PRODUCT_ID_NAME)
    String productIdRaw;

    public Product() {
    }

    /**
     * Copies every field including id, so a copy that keeps its id refers to the same row when
     * saved.
     */
    public Product(Product product) {
        this(product.id,
                product.productIdRaw,
                product.description,
                product.deeplinkUrl,
                product.thumbnailUrl,
                product.title,
                product.pcck,
                product.highlight);
    }

    public Product(
            Integer id,
            String productId,
            String description,
            String deeplinkUrl,
            String thumbnailUrl,
            String title,
            String pcck,
            boolean highlight) {

        // Only description and thumbnailUrl go through JsonUtils.emptyIfNull; the other strings
        // are stored exactly as passed, null included.
        this.id = id;
        this.description = JsonUtils.emptyIfNull(description);
        this.deeplinkUrl = deeplinkUrl;
        this.thumbnailUrl = JsonUtils.emptyIfNull(thumbnailUrl);
        this.title = title;
        this.pcck = pcck;
        this.highlight = highlight;
        this.productIdRaw = productId;
    }

    public static Product fromJson(JSONObject productJson) throws JSONException {
        final Product product = new Product();
        // getString and getBoolean throw JSONException when the key is missing, so productId,
        // title, highlight, pcck and deeplinkUrl are required, while description and thumbnailUrl
        // fall back to an empty string.
        product.productIdRaw = productJson.getString("productId");
        product.title = productJson.getString("title");
        product.description = JsonUtils.emptyIfNull(productJson.optString("description", ""));
        product.highlight = productJson.getBoolean("highlight");
        product.pcck = productJson.getString("pcck");
        product.thumbnailUrl = JsonUtils.emptyIfNull(productJson.optString("thumbnailUrl", ""));
        product.deeplinkUrl = productJson.getString("deeplinkUrl");
        return product;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPcck() {
        return pcck;
    }

    public String getDeepLinkUrl() {
        return deeplinkUrl;
    }

    public String getProductIdRaw() {
        return productIdRaw;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHighlight() {
        return highlight;
    }

    @Override
    public String toString() {
        return new StringBuilder(getClass().getSimpleName())
                .append("[")
                .append("id = ").append(id)
                .append(", product id = ").append(productIdRaw)
                .append(", title = ").append(title)
                .append(", description = ").append(description)
                .append(", highlight = ").append(highlight)
                .append(", pcck = ").append(pcck)
                .append(", thumbnailUrl = ").append(thumbnailUrl)
                .append(", deeplinkUrl = ").append(deeplinkUrl)
                .append("]")
                .toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(description);
        parcel.writeString(deeplinkUrl);
        parcel.writeString(thumbnailUrl);
        parcel.writeString(title);
        parcel.writeString(pcck);
        // highlight travels as the int 1 or 0, and the reader turns any non-zero int back into
        // true.
        parcel.writeInt(highlight ? 1 : 0);
        parcel.writeString(productIdRaw);
    }

    private Product(Parcel parcel) {
        // Reads in exactly the order writeToParcel writes; moving one line on either side shifts
        // every later value into the wrong field.
        description = JsonUtils.emptyIfNull(parcel.readString());
        deeplinkUrl = parcel.readString();
        thumbnailUrl = JsonUtils.emptyIfNull(parcel.readString());
        title = parcel.readString();
        pcck = parcel.readString();
        highlight = parcel.readInt() != 0;
        productIdRaw = parcel.readString();
    }

    /**
     * Android looks up this static field by name to rebuild Products from a Parcel.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    public static final String PRODUCT_ID_NAME = "product_id_raw";

}
