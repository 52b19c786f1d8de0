package de.gardevo.pxc.catalog;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.text.Html;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.gardevo.pxc.catalog.data.loading.DataLoadingSettings;
import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;

/**
 * The start command (README "Start the app"), not a test: runs the app as Android would, from the
 * launcher intent of the manifest, and lets a person use it with commands read from standard input.
 * The activities the app starts are launched and stacked; finishing one returns to the one below.
 * The device has Google Play services and a PDF viewer; permission requests wait for an answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppStart.KeptData.class, AppStart.AndroidBack.class})
public class AppStart {

	/** The same on a tablet-sized screen (-Dtablet=true). */
	@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
	public static class Tablet extends AppStart {
	}

	/**
	 * With -Ddata.dir=&lt;folder&gt;, the app's data folder and external cache are that folder's data/ and
	 * external-cache/, put in place before the app's own onCreate runs, so they stay from one start to the next.
	 */
	@Implements(Application.class)
	public static class KeptData extends ShadowApplication {
		@RealObject
		private Application mApplication;

		@Implementation
		protected void onCreate() throws IOException {
			String folder = System.getProperty("data.dir", "");
			if (!folder.isEmpty()) {
				keep(mApplication.getDataDir(), new File(folder, "data"));
				keep(mApplication.getExternalCacheDir(), new File(folder, "external-cache"));
			}
		}

		private static void keep(File dir, File folder) throws IOException {
			folder.mkdirs();
			try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
			Files.createSymbolicLink(dir.toPath(), folder.getAbsoluteFile().toPath());
		}
	}

	/**
	 * Back as Android's Activity.onBackPressed does it: the framework fragments' back stack is popped
	 * first; only with nothing to pop does the activity finish (Robolectric's shadow always finishes).
	 */
	@Implements(Activity.class)
	public static class AndroidBack extends ShadowActivity {
		@RealObject
		private Activity mActivity;

		@Implementation
		@Override
		protected void onBackPressed() {
			FragmentManager fragments = mActivity.getFragmentManager();
			if (fragments.isStateSaved() || !fragments.popBackStackImmediate()) {
				super.onBackPressed();
			}
		}
	}

	private static final String HELP = "commands: list | click <id> [n] | tap <text> | type <id> <text> | enter <id> | scroll <id> <px> | back"
			+ " | allow | deny | camera <picture> | locale <tag> | wait <ms> | shot [file.png] | quit";

	private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
	/** The intent each activity was started with for a result, to deliver the result as Android does. */
	private final Map<ActivityController<? extends Activity>, Intent> mResultRequests = new HashMap<>();
	/** A permission request the user has not answered yet. */
	private Intent mPermissionRequest;
	private int mToasts;
	private int mShots;

	/**
	 * Starts the stand-in server (built by the pom's stub-server-build), then the app; the server ends with it.
	 * With -Doffline=true the device has no network and no server runs, as in flight mode.
	 */
	public static void main(String[] args) throws Exception {
		if (!Boolean.getBoolean("offline")) {
			new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/stubs/classes", "StandInServer", "target/stubs", "stubs")
					.redirectErrorStream(true).redirectOutput(new File("target/stubs/server.log")).start();
		}
		Result result = JUnitCore.runClasses(Boolean.getBoolean("tablet") ? Tablet.class : AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null; ) {
					lines.add(line);
				}
			} catch (Exception ignored) {
			}
			lines.add("quit");
		});
		reader.setDaemon(true);
		reader.start();

		ShadowChoreographer.setPaused(true);
		if (Boolean.getBoolean("offline")) {
			ConnectivityManager manager = AppHost.app().getSystemService(ConnectivityManager.class);
			shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
		} else {
			AppHost.connectNetwork();
		}
		AppHost.installGooglePlayServices();
		AppHost.installPdfViewer();
		Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
		mStack.push(Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup());
		System.out.println("starting " + launch.getComponent().getClassName() + ", loading data ...");
		long end = System.currentTimeMillis() + 60000;
		int status;
		do {
			pass(100);
			status = DataLoadingSettings.getInstance().getStatusLoading(AppHost.app());
		} while (status != DataLoadingSettings.LOADED && status != DataLoadingSettings.ERROR && System.currentTimeMillis() < end);
		pass(1500);
		System.out.println(HELP);
		status();
		while (!mStack.isEmpty() && !ShadowProcess.wasKilled(Process.myPid())) {
			String line = lines.poll(50, TimeUnit.MILLISECONDS);
			try {
				if (line == null) {
					AppHost.runStartedServices();
					runLooper(0);
					follow();
					continue;
				}
				if (line.isBlank()) {
					continue;
				}
				if (!command(line.trim().split("\\s+", 3))) {
					break;
				}
				pass(100);
			} catch (Throwable e) {
				e.printStackTrace(System.out);
			}
			status();
		}
		DatabaseHelperFactory.releaseHelper();
	}

	private boolean command(String[] a) throws Exception {
		if (mPermissionRequest != null && !a[0].matches("allow|deny|back|list|shot|wait|quit")) {
			System.out.println("answer the permission request first: allow or deny");
			return true;
		}
		switch (a[0]) {
			case "quit":
				return false;
			case "list":
				list(root(), new HashMap<>());
				break;
			case "click":
				click(find(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 0));
				break;
			case "tap":
				String text = String.join(" ", Arrays.copyOfRange(a, 1, a.length));
				List<View> found = new ArrayList<>();
				collect(root(), view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()), found);
				if (found.isEmpty()) {
					throw new IllegalArgumentException("no shown view with the text " + text);
				}
				click(found.get(0));
				break;
			case "type":
				TextView field = (TextView) find(a[1], 0);
				field.requestFocus();
				field.setText(a.length > 2 ? a[2] : "");
				break;
			case "enter":
				TextView editor = (TextView) find(a[1], 0);
				int action = editor.getImeOptions() & EditorInfo.IME_MASK_ACTION;
				editor.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
				break;
			case "scroll":
				View list = find(a[1], 0);
				int px = Integer.parseInt(a[2]);
				if (list instanceof AbsListView) {
					((AbsListView) list).scrollListBy(px);
				} else if (list.canScrollVertically(1) || list.canScrollVertically(-1)) {
					list.scrollBy(0, px);
				} else {
					list.scrollBy(px, 0);
				}
				break;
			case "back":
				if (mPermissionRequest != null) {
					answerPermissionRequest(false);
					break;
				}
				View window = root();
				for (int keyAction : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
					window.dispatchKeyEvent(new KeyEvent(keyAction, KeyEvent.KEYCODE_BACK));
				}
				break;
			case "allow":
			case "deny":
				if (mPermissionRequest == null) {
					throw new IllegalStateException("no permission request");
				}
				answerPermissionRequest(a[0].equals("allow"));
				break;
			case "camera":
				File picture = new File(a[1]);
				if (!picture.isFile()) {
					throw new IllegalArgumentException("no file " + a[1]);
				}
				System.setProperty("barcode.frame.file", picture.getAbsolutePath());
				break;
			case "locale":
				changeLocale(Locale.forLanguageTag(a[1]));
				break;
			case "wait":
				pass(Long.parseLong(a[1]));
				break;
			case "shot":
				shot(a.length > 1 ? a[1] : "screen-" + ++mShots + ".png");
				break;
			default:
				System.out.println(HELP);
		}
		return true;
	}

	/**
	 * Changes the device language as Android's settings do: the new configuration goes to the
	 * application and to each activity, which is recreated unless it handles the change itself,
	 * then ACTION_LOCALE_CHANGED is broadcast.
	 */
	private void changeLocale(Locale locale) {
		RuntimeEnvironment.setQualifiers("+" + locale.getLanguage() + (locale.getCountry().isEmpty() ? "" : "-r" + locale.getCountry()));
		Configuration configuration = AppHost.app().getResources().getConfiguration();
		AppHost.app().onConfigurationChanged(configuration);
		for (ActivityController<? extends Activity> controller : mStack) {
			// A recreated activity's window is added again, as Android does for the new instance.
			controller.configurationChange(configuration).visible();
		}
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
	}

	/** Delivers the user's answer to the activity that asked, as Android's permission screen does, and resumes it. */
	private void answerPermissionRequest(boolean allow) {
		String[] names = mPermissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		int[] results = new int[names.length];
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (allow) {
			shadowOf(AppHost.app()).grantPermissions(names);
		} else {
			shadowOf(AppHost.app()).denyPermissions(names);
		}
		Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		shadowOf(top()).receiveResult(mPermissionRequest, Activity.RESULT_OK, answer);
		mPermissionRequest = null;
		mStack.peek().resume();
	}

	/**
	 * Lets the time pass in steps, giving the background work real time and drawing the screen after
	 * each step as the device would, since view animations only advance as they are drawn.
	 */
	private void pass(long millis) throws InterruptedException, IOException {
		for (long step = 0; step < millis; step += 100) {
			AppHost.runStartedServices();
			runLooper(Math.min(100, millis - step));
			follow();
			if (!mStack.isEmpty()) {
				draw();
			}
			Thread.sleep(40);
		}
	}

	/**
	 * Runs the main looper's tasks for the given time. Unlike ShadowLooper.idle, each task takes a
	 * millisecond, as on a device, so that an animation which posts itself again until its time is
	 * up (the carousels' scroller) comes to an end.
	 */
	private static void runLooper(long millis) {
		ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + millis;
		while (true) {
			if (!looper.isIdle()) {
				looper.runOneTask();
				ShadowSystemClock.advanceBy(Duration.ofMillis(1));
				continue;
			}
			long next = looper.getNextScheduledTaskTime().toMillis();
			if (next == 0 || next > end) {
				break;
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(next - SystemClock.uptimeMillis()));
		}
		if (SystemClock.uptimeMillis() < end) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
		}
	}

	/**
	 * Launches the activities the app started, and returns from those that finished, as Android would.
	 * An intent for another app is printed; a permission request waits for the user's answer.
	 */
	private void follow() throws IOException {
		boolean changed = true;
		while (changed) {
			changed = false;
			Intent intent = shadowOf(AppHost.app()).peekNextStartedActivity();
			if (intent != null) {
				changed = true;
				int requestCode = shadowOf(top()).getNextStartedActivityForResult().requestCode;
				if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
					shadowOf(AppHost.app()).getNextStartedActivity();
					mPermissionRequest = intent;
					mStack.peek().pause();
					System.out.println("Android asks: allow the app "
							+ String.join(", ", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + "? allow or deny");
				} else if (intent.getComponent() == null) {
					shadowOf(AppHost.app()).getNextStartedActivity();
					System.out.println("another app would open: " + describe(intent, "  "));
				} else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
						&& intent.getComponent().getClassName().equals(top().getClass().getName())) {
					shadowOf(AppHost.app()).getNextStartedActivity();
					mStack.peek().pause().newIntent(intent).resume();
				} else {
					ActivityController<? extends Activity> previous = mStack.peek().pause();
					ActivityController<Activity> next = AppHost.launchNextStartedActivity();
					mStack.push(next);
					if (requestCode >= 0) {
						mResultRequests.put(next, intent);
					}
					if (!translucent(next.get())) {
						previous.stop();
					}
				}
			}
			if (!mStack.isEmpty() && top().isFinishing()) {
				changed = true;
				ActivityController<? extends Activity> done = mStack.pop();
				done.pause().stop().destroy();
				Intent request = mResultRequests.remove(done);
				if (!mStack.isEmpty()) {
					ShadowActivity result = shadowOf(done.get());
					if (request != null) {
						shadowOf(top()).receiveResult(request, result.getResultCode(), result.getResultIntent());
					}
					if (!translucent(done.get())) {
						mStack.peek().restart();
					}
					mStack.peek().resume();
				}
			}
		}
	}

	/** The intent's action, whole data URI, type and extras; an intent inside (a chooser's) and an attached file's content too. */
	private static String describe(Intent intent, String indent) throws IOException {
		StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			text.append(' ').append(intent.getDataString());
		}
		if (intent.getType() != null) {
			text.append(" (").append(intent.getType()).append(')');
		}
		Bundle extras = intent.getExtras();
		for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
			Object value = extras.get(key);
			text.append('\n').append(indent).append(key).append(": ");
			if (value instanceof Intent) {
				text.append(describe((Intent) value, indent + "  "));
			} else if (value instanceof Object[]) {
				text.append(Arrays.toString((Object[]) value));
			} else if (value instanceof Uri) {
				text.append(value);
				try (InputStream in = AppHost.app().getContentResolver().openInputStream((Uri) value)) {
					text.append('\n').append(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().replaceAll("(?m)^", indent + "| "));
				}
			} else {
				text.append(String.valueOf(value).replace("\n", "\n" + indent + "| "));
			}
		}
		return text.toString();
	}

	private void status() {
		if (ShadowToast.shownToastCount() != mToasts) {
			mToasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (mStack.isEmpty() || ShadowProcess.wasKilled(Process.myPid())) {
			System.out.println("the app has closed");
			return;
		}
		System.out.println("[" + top().getClass().getSimpleName() + (mPermissionRequest != null ? " + permission request"
				: root() != top().getWindow().getDecorView() ? " + dialog" : "") + "] > ");
	}

	private Activity top() {
		return mStack.peek().get();
	}

	/**
	 * The windows on the screen, bottom first: the current activity's (above those of the activities a
	 * translucent one shows), then the dialogs and popups these activities show, in the order they opened.
	 */
	private List<View> windows() {
		List<Activity> shown = new ArrayList<>();
		for (ActivityController<? extends Activity> controller : mStack) {
			shown.add(0, controller.get());
			if (!translucent(controller.get())) {
				break;
			}
		}
		List<View> windows = new ArrayList<>();
		for (Activity activity : shown) {
			windows.add(activity.getWindow().getDecorView());
		}
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			Context context = window.getContext();
			while (context instanceof ContextWrapper && !(context instanceof Activity)) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			if (window.isShown() && !windows.contains(window) && shown.contains(context)) {
				windows.add(window);
			}
		}
		return windows;
	}

	/** The topmost window, which the commands act on. */
	private View root() {
		List<View> windows = windows();
		return windows.get(windows.size() - 1);
	}

	private static boolean translucent(Activity activity) {
		TypedArray array = activity.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
		boolean translucent = array.getBoolean(0, false);
		array.recycle();
		return translucent;
	}

	/** The n-th shown view (from 0) with the id name ("-": a text field without id) in the topmost window. */
	private View find(String idName, int n) {
		int id = AppHost.app().getResources().getIdentifier(idName, "id", AppHost.app().getPackageName());
		if (id == 0) {
			id = AppHost.app().getResources().getIdentifier(idName, "id", "android");
		}
		if (id == 0 && !idName.equals("-")) {
			throw new IllegalArgumentException("no id " + idName);
		}
		int wanted = id;
		List<View> found = new ArrayList<>();
		collect(root(), view -> wanted == 0 ? view instanceof EditText && view.getId() == View.NO_ID : view.getId() == wanted, found);
		if (found.size() <= n) {
			throw new IllegalArgumentException("no shown view " + idName + (n > 0 ? " #" + n : ""));
		}
		return found.get(n);
	}

	private static void collect(View view, Predicate<View> match, List<View> found) {
		if (!onScreen(view)) {
			return;
		}
		if (match.test(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), match, found);
			}
		}
	}

	/**
	 * Shown as a user sees it: visible, and with a part on the screen, not clipped away by a scrolling parent
	 * (a pager's or carousel's neighbour pages, a list's rows scrolled out). Robolectric lays no web view out,
	 * so one counts when its parent has a part on the screen.
	 */
	private static boolean onScreen(View view) {
		return view.isShown() && partOnScreen(view, new Rect());
	}

	/** Puts the view's part on the screen into part (a web view's: its parent's); false when it has none. */
	private static boolean partOnScreen(View view, Rect part) {
		View laidOut = view instanceof WebView && view.getParent() instanceof View ? (View) view.getParent() : view;
		return laidOut.getGlobalVisibleRect(part);
	}

	/**
	 * A clickable view is clicked; any other is tapped in the centre of its part on the screen, so that lists
	 * and carousels get the touch.
	 */
	private static void click(View view) {
		if (view.isClickable()) {
			view.performClick();
			return;
		}
		Rect part = new Rect();
		partOnScreen(view, part);
		float x = part.exactCenterX();
		float y = part.exactCenterY();
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			view.getRootView().dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/**
	 * Prints the shown views that have an id, a text (those without an id can be tapped by it) or are text
	 * fields; a web view with what it was given to show: the text of its HTML, or its URL.
	 */
	private static void list(View view, Map<String, Integer> seen) {
		if (!onScreen(view)) {
			return;
		}
		String name = null;
		try {
			name = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
		} catch (Resources.NotFoundException ignored) {
		}
		if (name == null && view instanceof EditText) {
			name = "-";
		}
		String text = view instanceof TextView ? ((TextView) view).getText().toString().replace('\n', ' ') : "";
		if (name != null || !text.isEmpty()) {
			int n = name == null ? 0 : seen.merge(name, 1, Integer::sum) - 1;
			System.out.println("  " + (name == null ? "(no id)" : name) + (n > 0 ? " " + n : "") + " " + view.getClass().getSimpleName()
					+ (view.isClickable() ? " clickable" : "")
					+ (view instanceof AdapterView || view.getClass().getName().contains("RecyclerView") ? " items " + ((ViewGroup) view).getChildCount() : "")
					+ (text.isEmpty() ? "" : " \"" + (text.length() > 50 ? text.substring(0, 50) + "..." : text) + "\"")
					+ (view instanceof WebView ? " shows " + shownIn((WebView) view) : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				list(((ViewGroup) view).getChildAt(i), seen);
			}
		}
	}

	private static String shownIn(WebView web) {
		ShadowWebView shadow = shadowOf(web);
		String html = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().data
				: shadow.getLastLoadData() != null ? shadow.getLastLoadData().data : null;
		return html == null ? String.valueOf(shadow.getLastLoadedUrl())
				: "\"" + Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).toString().replaceAll("\\s+", " ").trim() + "\"";
	}

	/** Draws the windows on the screen, each where its layout parameters place it, dimming behind those that ask for it. */
	private Bitmap draw() {
		List<View> windows = windows();
		View screen = windows.get(0);
		if (screen.getWidth() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View window : windows) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
			if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Math.round(params.dimAmount * 255) << 24);
			}
			Rect frame = new Rect();
			Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					params.x, params.y, frame);
			canvas.save();
			canvas.translate(frame.left, frame.top);
			drawAtNow(window, canvas);
			canvas.restore();
		}
		return bitmap;
	}

	/** The window's drawing time is set as its frame would set it; view animations take their time from it. */
	private static void drawAtNow(View decor, Canvas canvas) {
		Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
		if (attachInfo != null) {
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
			decor.draw(canvas);
		}
	}

	private void shot(String name) throws Exception {
		Bitmap bitmap = draw();
		if (bitmap == null) {
			System.out.println("the window is not laid out yet; wait and try again");
			return;
		}
		File file = new File(name);
		if (!file.isAbsolute()) {
			file = new File("target/screenshots", name);
		}
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getAbsolutePath());
	}
}
