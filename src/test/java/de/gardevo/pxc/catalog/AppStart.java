package de.gardevo.pxc.catalog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.gardevo.pxc.catalog.data.loading.DataLoadingSettings;
import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;

/**
 * The start command (README "Start the app"), not a test: runs the app as Android would, from the
 * launcher intent of the manifest, and lets a person use it with commands read from standard input.
 * The activities the app starts are launched and stacked; finishing one returns to the one below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** The same on a tablet-sized screen (-Dtablet=true). */
	@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
	public static class Tablet extends AppStart {
	}

	private static final String HELP = "commands: list | click <id> [n] | type <id> <text> | enter <id> | scroll <id> <px> | back | wait <ms> | shot [file.png] | quit";

	private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
	private final Map<Activity, Integer> mRequestCodes = new HashMap<>();
	private int mToasts;
	private int mShots;

	/** Starts the stand-in server (built by the pom's stub-server-build), then the app; the server ends with it. */
	public static void main(String[] args) throws Exception {
		new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/stubs/classes", "StandInServer", "target/stubs", "stubs")
				.redirectErrorStream(true).redirectOutput(new File("target/stubs/server.log")).start();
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
		AppHost.connectNetwork();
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
		while (!mStack.isEmpty()) {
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
		switch (a[0]) {
			case "quit":
				return false;
			case "list":
				list(root(), new HashMap<>());
				break;
			case "click":
				click(find(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 0));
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
				Object target = dialog() != null ? dialog() : top();
				for (int keyAction : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
					KeyEvent event = new KeyEvent(keyAction, KeyEvent.KEYCODE_BACK);
					if (target instanceof Dialog) {
						((Dialog) target).dispatchKeyEvent(event);
					} else {
						((Activity) target).dispatchKeyEvent(event);
					}
				}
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
	 * Lets the time pass in steps, giving the background work real time and drawing the screen after
	 * each step as the device would, since view animations only advance as they are drawn.
	 */
	private void pass(long millis) throws InterruptedException {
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

	/** Launches the activities the app started, and returns from those that finished, as Android would. */
	private void follow() {
		boolean changed = true;
		while (changed) {
			changed = false;
			Intent intent = shadowOf(AppHost.app()).peekNextStartedActivity();
			if (intent != null) {
				changed = true;
				int requestCode = shadowOf(top()).getNextStartedActivityForResult().requestCode;
				if (intent.getComponent() == null) {
					shadowOf(AppHost.app()).getNextStartedActivity();
					System.out.println("another app would open: " + intent);
				} else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
						&& intent.getComponent().getClassName().equals(top().getClass().getName())) {
					shadowOf(AppHost.app()).getNextStartedActivity();
					mStack.peek().pause().newIntent(intent).resume();
				} else {
					ActivityController<? extends Activity> previous = mStack.peek().pause();
					ActivityController<Activity> next = AppHost.launchNextStartedActivity();
					mStack.push(next);
					mRequestCodes.put(next.get(), requestCode);
					if (!translucent(next.get())) {
						previous.stop();
					}
				}
			}
			if (!mStack.isEmpty() && top().isFinishing()) {
				changed = true;
				ActivityController<? extends Activity> done = mStack.pop();
				done.pause().stop().destroy();
				Integer requestCode = mRequestCodes.remove(done.get());
				if (!mStack.isEmpty()) {
					ShadowActivity result = shadowOf(done.get());
					if (requestCode != null && requestCode >= 0) {
						shadowOf(top()).callOnActivityResult(requestCode, result.getResultCode(), result.getResultIntent());
					}
					if (!translucent(done.get())) {
						mStack.peek().restart();
					}
					mStack.peek().resume();
				}
			}
		}
	}

	private void status() {
		if (ShadowToast.shownToastCount() != mToasts) {
			mToasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (mStack.isEmpty()) {
			System.out.println("the app has closed");
			return;
		}
		System.out.println("[" + top().getClass().getSimpleName() + (dialog() != null ? " + dialog" : "") + "] > ");
	}

	private Activity top() {
		return mStack.peek().get();
	}

	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private View root() {
		return (dialog() != null ? dialog().getWindow() : top().getWindow()).getDecorView();
	}

	private static boolean translucent(Activity activity) {
		TypedArray array = activity.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
		boolean translucent = array.getBoolean(0, false);
		array.recycle();
		return translucent;
	}

	/**
	 * The n-th shown view (from 0) with the id name ("-": a text field without id), in the dialog if
	 * one shows, else in the current activity.
	 */
	private View find(String idName, int n) {
		int id = AppHost.app().getResources().getIdentifier(idName, "id", AppHost.app().getPackageName());
		if (id == 0) {
			id = AppHost.app().getResources().getIdentifier(idName, "id", "android");
		}
		if (id == 0 && !idName.equals("-")) {
			throw new IllegalArgumentException("no id " + idName);
		}
		List<View> found = new ArrayList<>();
		collect(root(), id, found);
		if (found.size() <= n) {
			throw new IllegalArgumentException("no shown view " + idName + (n > 0 ? " #" + n : ""));
		}
		return found.get(n);
	}

	private static void collect(View view, int id, List<View> found) {
		if (!view.isShown()) {
			return;
		}
		if (id == 0 ? view instanceof EditText && view.getId() == View.NO_ID : view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	/** A clickable view is clicked; any other is tapped in its centre, so that lists and carousels get the touch. */
	private static void click(View view) {
		if (view.isClickable()) {
			view.performClick();
			return;
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			view.getRootView().dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private static void list(View view, Map<String, Integer> seen) {
		if (!view.isShown()) {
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
		if (name != null) {
			int n = seen.merge(name, 1, Integer::sum) - 1;
			String text = view instanceof TextView ? ((TextView) view).getText().toString().replace('\n', ' ') : "";
			System.out.println("  " + name + (n > 0 ? " " + n : "") + " " + view.getClass().getSimpleName()
					+ (view.isClickable() ? " clickable" : "")
					+ (view instanceof AdapterView || view.getClass().getName().contains("RecyclerView") ? " items " + ((ViewGroup) view).getChildCount() : "")
					+ (text.isEmpty() ? "" : " \"" + (text.length() > 50 ? text.substring(0, 50) + "..." : text) + "\""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				list(((ViewGroup) view).getChildAt(i), seen);
			}
		}
	}

	/** Draws the current window (over the activity below a translucent one) and a dialog that shows. */
	private Bitmap draw() {
		List<Activity> windows = new ArrayList<>();
		for (ActivityController<? extends Activity> controller : mStack) {
			windows.add(0, controller.get());
			if (!translucent(controller.get())) {
				break;
			}
		}
		View screen = windows.get(0).getWindow().getDecorView();
		if (screen.getWidth() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (Activity activity : windows) {
			drawAtNow(activity.getWindow().getDecorView(), canvas);
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			View decor = dialog.getWindow().getDecorView();
			if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Math.round(params.dimAmount * 255) << 24);
			}
			Rect frame = new Rect();
			Gravity.apply(params.gravity, decor.getWidth(), decor.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					params.x, params.y, frame);
			canvas.translate(frame.left, frame.top);
			drawAtNow(decor, canvas);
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
