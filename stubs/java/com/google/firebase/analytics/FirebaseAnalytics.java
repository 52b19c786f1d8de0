package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Replaces com.google.firebase.analytics.FirebaseAnalytics, which no registry serves here. Events
 * are written to the log and kept in {@link #getLoggedEvents()}, so tests can read them.
 */
public final class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";

	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
	private static final List<LoggedEvent> LOGGED_EVENTS = Collections.synchronizedList(new ArrayList<>());

	/**
	 * One call of {@link #logEvent(String, Bundle)}; params is a copy of the bundle, or null.
	 */
	public static final class LoggedEvent {
		public final String name;
		public final Bundle params;

		LoggedEvent(String name, Bundle params) {
			this.name = name;
			this.params = params;
		}

		@Override
		public String toString() {
			StringBuilder text = new StringBuilder(name);
			if (params != null) {
				for (String key : params.keySet()) {
					text.append(' ').append(key).append('=').append(params.get(key));
				}
			}
			return text.toString();
		}
	}

	private FirebaseAnalytics() {
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public void logEvent(String name, Bundle params) {
		LoggedEvent event = new LoggedEvent(name, params != null ? new Bundle(params) : null);
		Log.i(TAG, "logEvent: " + event);
		LOGGED_EVENTS.add(event);
	}

	/**
	 * Every event logged in this process, oldest first. The list is live and synchronized: tests may
	 * clear it.
	 */
	public static List<LoggedEvent> getLoggedEvents() {
		return LOGGED_EVENTS;
	}
}
