/*
 * Returns an empty string for null or the literal text null, otherwise the input unchanged.
 */
package de.gardevo.pxc.catalog.utils;

public final class JsonUtils {
    public static String emptyIfNull(String text) {
        return text == null || text.equals("null") ? "" : text;
    }
}
