package de.gardevo.pxc.catalog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.gardevo.pxc.catalog.data.loading.DataLoadingSettings;

/**
 * Does for the tests and the start command what Android's system server does for the app: it
 * runs the services the app starts, starts the activities it asks for, and runs the main looper
 * while background work goes on.
 */
public final class AppHost {

	private static int sStartId;

	private AppHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Gives the device an active network with internet access, as a connected phone has. */
	public static void connectNetwork() {
		ConnectivityManager manager = app().getSystemService(ConnectivityManager.class);
		NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
		shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
	}

	/**
	 * Gives the app a WorkManager of its own for this test, as WorkManager's test helper does: work whose
	 * constraints hold runs at once on the calling thread (started from the main looper), on an in-memory database.
	 * The app's process is named after its package, as a device names it (else WorkManager runs nothing).
	 */
	public static void useSynchronousWorkManager() {
		app().getApplicationInfo().processName = app().getPackageName();
		// WorkManager keeps its constraint trackers in a static; an earlier test's ones hold that test's app.
		Trackers.setInstance(null);
		Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
		WorkManagerImpl.setDelegate(new WorkManagerImpl(app(), configuration,
				new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
	}

	/**
	 * Declares Google Play services and the Play Store to the package manager as a device has them: signed with
	 * Google's certificate and at the version the client library expects. The library's availability check then
	 * passes; the services themselves are not here, so the map and the location client get nothing.
	 */
	public static void installGooglePlayServices() {
		try {
			// The client library's own copy of Google's certificate, which its check compares the packages with.
			Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
			certificates.setAccessible(true);
			Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
			bytes.setAccessible(true);
			Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
			for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
				PackageInfo info = new PackageInfo();
				info.packageName = name;
				info.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
				info.signatures = new Signature[]{google};
				info.applicationInfo = new ApplicationInfo();
				info.applicationInfo.packageName = name;
				info.applicationInfo.enabled = true;
				shadowOf(app().getPackageManager()).installPackage(info);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Declares a PDF viewer app to the package manager, as a device normally has one. */
	public static void installPdfViewer() {
		ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.ViewerActivity");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, IntentFilter.create(Intent.ACTION_VIEW, "application/pdf"));
	}

	/** Creates and starts each service the app has asked for since the last call. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			// An intent without a component binds another app's service (Google Play services'), which is not here.
			if (intent.getComponent() == null) {
				continue;
			}
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService(type, intent).create().startCommand(0, ++sStartId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main looper and started services until the condition holds; false on time-out. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Advances the main looper's clock by the given time in small steps, letting background work run between them. */
	public static void idleFor(long millis) {
		for (long done = 0; done < millis; done += 50) {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Waits until the data loading service has ended as loaded or with an error; returns the status. */
	public static int awaitDataLoading() {
		connectNetwork();
		idleUntil(() -> {
			int status = DataLoadingSettings.getInstance().getStatusLoading(app());
			return status == DataLoadingSettings.LOADED || status == DataLoadingSettings.ERROR;
		}, 60000);
		return DataLoadingSettings.getInstance().getStatusLoading(app());
	}

	/** Launches the activity of the next intent the app started, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> launchNextStartedActivity() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A finger taps the view at (x, y); then half a second passes. */
	public static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idleFor(500);
	}

	/** Clicks the text views under root that show exactly this text, as the buttons without an id are found on screen. */
	public static void clickText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickText(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}
}
