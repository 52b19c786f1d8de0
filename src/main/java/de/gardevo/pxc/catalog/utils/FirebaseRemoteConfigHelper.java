/*
 * Wraps Firebase Remote Config around a single boolean flag. setUpFirebaseRemoteConfig is meant to
 * run first: it sets a 10-second minimum fetch interval and registers in-app defaults from an XML
 * resource. fetch then fetches and activates remote values and, on success, reads the flag through
 * isProjectAlreadyShutDown and passes it to the listener; on failure only a log line is written
 * and the listener is never called. isProjectAlreadyShutDown can also be called on its own and
 * returns whichever value is active at that moment, default or fetched.
 */
package de.gardevo.pxc.catalog.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import de.gardevo.pxc.catalog.R;

public class FirebaseRemoteConfigHelper {
    private static final String TAG = FirebaseRemoteConfigHelper.class.getSimpleName();

    private static final String PROJECT_SHUTDOWN = "project_shutdown";

    public static void setUpFirebaseRemoteConfig() {
        long cacheExpiration = 10L;
        Log.d(TAG, "setUpFirebaseRemoteConfig: minFetchIntervalInSeconds = " + cacheExpiration);
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings
                .Builder()
                .setMinimumFetchIntervalInSeconds(cacheExpiration)
                .build();

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Both settings calls are asynchronous and not awaited, so a fetch started straight after
        // may still see the previous settings or defaults.
        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public static void fetch(final Activity activity, final OnLoaded listener) {
        Log.d(TAG, "fetch:  from " + activity.getClass().getSimpleName());
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Task<Boolean> fetchTask = firebaseRemoteConfig.fetchAndActivate();
        // The activity-scoped overload unregisters the callback when the activity stops, so a
        // fetch that finishes after that never reaches the listener.
        fetchTask.addOnCompleteListener(activity, task -> {
            Log.d(TAG, "fetch: Fetch Done");
            if (task.isSuccessful()) {
                Log.d(TAG, "fetch: Fetch Succeeded: updated = " + task.getResult());
                boolean projectAlreadyShutDown = isProjectAlreadyShutDown();
                // A null listener is allowed; the flag is then only read and logged.
                if (listener != null) listener.onProjectShutdownLoaded(projectAlreadyShutDown);
            } else {
                Log.d(TAG, "fetch: Fetch Failed");
            }
        });
    }

    public static boolean isProjectAlreadyShutDown() {
        boolean projectShutdown = FirebaseRemoteConfig.getInstance().getBoolean(PROJECT_SHUTDOWN);
        Log.d(TAG, "projectShutdown: " + projectShutdown);
        return projectShutdown;
    }

    public interface OnLoaded {
        void onProjectShutdownLoaded(boolean projectAlreadyShutDown);
    }
}
