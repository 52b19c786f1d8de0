/*
 * Loads typefaces from file paths once and keeps them in a static map keyed by path for later
 * calls.
 */
package de.gardevo.pxc.catalog.ui;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypeFaceCache {
    private static final String TAG = "TypeFaceCache";

    protected static Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(String assetPath) {
        // A failed load is not stored, so the method returns null and the next call tries again.
        if (typefaceCache.get(assetPath) == null) {
            try {
                Typeface tf = Typeface.createFromFile(assetPath);
                typefaceCache.put(assetPath, tf);
            } catch (Exception e) {
                // Ignore error
            }
        }
        return typefaceCache.get(assetPath);
    }
}
