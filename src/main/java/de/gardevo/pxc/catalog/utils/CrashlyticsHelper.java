package de.gardevo.pxc.catalog.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Reports caught exceptions to Crashlytics as non-fatals.
 */
public class CrashlyticsHelper {

    public static void reportSimpleException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
