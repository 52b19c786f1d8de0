/*
 * Maps a media asset's type and subtype to a localized display name. The lookup key is the subtype
 * string followed directly by the type. A fixed table links each known pair to a string resource,
 * and unknown pairs yield null.
 */
package de.gardevo.pxc.catalog.product_details;

import android.content.Context;
import android.util.Log;

import de.gardevo.pxc.catalog.R;

import java.util.HashMap;
import java.util.Map;

public final class ProductImageNameProvider {
    private static final String TAG = ProductImageNameProvider.class.getSimpleName();

    private static final String ASSET_TYPE_PHOTO = "photo";
    private static final String PRODUCT_DRAWING = "product_drawing";
    private static final String BLOCK_DIAGRAM = "block_diagram";
    private static final String DIMENSIONAL_DRAWING = "dimensional_drawing";
    private static final String DIAGRAM = "diagram";
    private static final String FUNCTIONAL_DRAWING = "functional_drawing";
    private static final String ASSET_TYPE_LOGO = "logo";
    private static final String ASSET_TYPE_DRAWING = "drawing";
    private static final String LOGO = "logo";
    private static final String ADDITIONAL_PHOTO = "additional_photo";

    private static final String CIRCUIT_DIAGRAM = "circuit_diagram";
    private static final String SCHEMATIC_DIAGRAM = "schematic_diagram";
    private static final String DRILLING_DIAGRAM = "drilling_diagram";
    private static final String DIAGNOSTICS_DRAWING = "diagnostics_drawing";
    private static final String EXPLOSION_DRAWING = "explosion_drawing";
    private static final String CABLE_CROSS_SECTION = "cable_cross_section";
    private static final String CONNECTION_DRAWING = "connection_drawing";
    private static final String PICTOGRAM = "pictogram";

    /**
     * Filled by an instance initializer of an anonymous HashMap subclass; this class only reads it
     * afterwards. Keys join subtype and type with no separator, so "diagram" + "drawing" gives
     * "diagramdrawing".
     */
    private static final Map<String, Integer> IMAGE_NAMES = new HashMap<String, Integer>() {{
        put(BLOCK_DIAGRAM + ASSET_TYPE_DRAWING, R.string.product_image_name_block_diagram);
        put(CABLE_CROSS_SECTION + ASSET_TYPE_DRAWING, R.string.product_image_name_cable_cross_section);
        put(CIRCUIT_DIAGRAM + ASSET_TYPE_DRAWING, R.string.product_image_name_circuit_diagram);
        put(CONNECTION_DRAWING + ASSET_TYPE_DRAWING, R.string.product_image_name_connection_drawing);
        put(DIAGNOSTICS_DRAWING + ASSET_TYPE_DRAWING, R.string.product_image_name_diagnostics_drawing);
        put(DIAGRAM + ASSET_TYPE_DRAWING, R.string.product_image_name_diagram);
        put(DIMENSIONAL_DRAWING + ASSET_TYPE_DRAWING, R.string.product_image_name_dimensional_drawing);
        put(DRILLING_DIAGRAM + ASSET_TYPE_DRAWING, R.string.product_image_name_drilling_diagram);
        put(EXPLOSION_DRAWING + ASSET_TYPE_DRAWING, R.string.product_image_name_explosion_drawing);
        put(FUNCTIONAL_DRAWING + ASSET_TYPE_DRAWING, R.string.product_image_name_functional_drawing);
        put(PICTOGRAM + ASSET_TYPE_DRAWING, R.string.product_image_name_pictogram);
        put(PRODUCT_DRAWING + ASSET_TYPE_DRAWING, R.string.product_image_name_product_drawing);
        put(SCHEMATIC_DIAGRAM + ASSET_TYPE_DRAWING, R.string.product_image_name_schematic_diagram);

        // Logos and additional photos have their own asset types, so only these subtypes are named
        // for them.
        put(LOGO + ASSET_TYPE_LOGO, R.string.product_image_name_logo);

        put(ADDITIONAL_PHOTO + ASSET_TYPE_PHOTO, R.string.product_image_name_additional_photo);
    }};

    /**
     * Arguments arrive as type then subtype, but the key is built subtype first. For assetType
     * "drawing" and assetSubtype "pictogram", the key "pictogramdrawing" resolves to the pictogram
     * name. A null subtype becomes the text "null" in the key and matches nothing, so null is
     * returned.
     */
    public static String getImageName(Context context, String assetType, String assetSubtype) {
        Integer nameId = IMAGE_NAMES.get(assetSubtype + assetType);
        String imageName = nameId != null ? context.getString(nameId) : null;
        // Every lookup is logged at debug level, including misses, which show as [null].
        Log.d(TAG, "getImageName(), assetType = " + assetType + ", assetSubtype = " + assetSubtype + " -> [" + imageName + "]");
        return imageName;
    }
}
