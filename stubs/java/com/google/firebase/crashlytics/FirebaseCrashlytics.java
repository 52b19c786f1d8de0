package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Replaces com.google.firebase.crashlytics.FirebaseCrashlytics, which no registry serves here.
 * Non-fatal exceptions are written to the log.
 */
public final class FirebaseCrashlytics {
	private static final String TAG = "FirebaseCrashlytics";

	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	private FirebaseCrashlytics() {
	}

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void recordException(Throwable throwable) {
		Log.e(TAG, "recordException", throwable);
	}
}
