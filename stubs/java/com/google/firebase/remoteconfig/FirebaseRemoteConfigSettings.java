package com.google.firebase.remoteconfig;

/**
 * Replaces com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings, which no registry serves
 * here. The replacing FirebaseRemoteConfig does not apply the interval: every fetch goes to the
 * server.
 */
public class FirebaseRemoteConfigSettings {
	private final long mMinimumFetchIntervalInSeconds;

	private FirebaseRemoteConfigSettings(Builder builder) {
		mMinimumFetchIntervalInSeconds = builder.mMinimumFetchIntervalInSeconds;
	}

	public static class Builder {
		private long mMinimumFetchIntervalInSeconds;

		public Builder setMinimumFetchIntervalInSeconds(long seconds) {
			mMinimumFetchIntervalInSeconds = seconds;
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings(this);
		}
	}
}
