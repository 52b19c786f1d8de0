/*
 * shouldSkip returns false and records the time only when over 1000 ms have passed since the last
 * accepted call.
 */
package de.gardevo.pxc.catalog.utils;

public class StartActivityTracker {
	long mLastStartTime = 0;

	private static final long SKIP_PERIOD_TIME = 1000;

	public boolean shouldSkip() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - mLastStartTime > SKIP_PERIOD_TIME) {
			mLastStartTime = currentTime;
			return false;
		}
		return true;
	}
}
