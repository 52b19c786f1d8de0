package de.gardevo.pxc.catalog.utils;

/**
 * Argument checks that fail fast.
 */
public class Should {

    /**
     * Throws a NullPointerException with the given message when the object is null.
     */
    public static void beNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }
}
