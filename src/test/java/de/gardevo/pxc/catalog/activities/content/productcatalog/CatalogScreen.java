package de.gardevo.pxc.catalog.activities.content.productcatalog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.R;

/** What the catalog tests see and touch on the category and product screens. */
public final class CatalogScreen {

	/** A tablet in landscape: bool/is_tablet is true there. */
	public static final String TABLET = "sw600dp-w960dp-h600dp-land";
	/** The top-level categories of the stand-in's data, in their order. */
	public static final List<String> TOP = Arrays.asList("Connectors", "Terminal blocks", "Power supplies");

	private CatalogScreen() {
	}

	/** Loads the app's data from the stand-in server, then opens the screen. */
	public static <T extends Activity> ActivityController<T> open(Class<T> type) {
		AppHost.awaitDataLoading();
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		settle();
		return controller;
	}

	/** Runs two seconds of frames one by one, so animations, fragment transactions and layouts finish. */
	public static void settle() {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Runs the app until the condition holds (the stand-in server answers), then settles. */
	public static void await(BooleanSupplier condition) {
		assertTrue(AppHost.idleUntil(condition, 20000));
		settle();
	}

	/** The shown view under root whose text is exactly text. */
	public static View text(View root, String text) {
		View found = find(root, text);
		assertNotNull("no view shows '" + text + "'", found);
		return found;
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && view.isShown() && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the item of a list that holds the given text. */
	public static void tapItem(View root, String text) {
		View view = text(root, text);
		while (!(view.getParent() instanceof RecyclerView)) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	/** Taps a category's headline in the left panel. */
	public static void tapCategory(Activity activity, String headline) {
		text(activity.findViewById(R.id.leftPanelCategory), headline).performClick();
		settle();
	}

	/** Taps the "more" arrow of a category in the left panel. */
	public static void tapMore(Activity activity, String headline) {
		View row = (View) text(activity.findViewById(R.id.leftPanelCategory), headline).getParent();
		row.findViewById(R.id.more_click_area).performClick();
		settle();
	}

	/** The category headlines the left panel shows. */
	public static List<String> categories(Activity activity) {
		List<String> headlines = new ArrayList<>();
		View panel = activity.findViewById(R.id.leftPanelCategory);
		if (panel.isShown()) {
			RecyclerView list = panel.findViewById(R.id.categoriesList);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView headline = list.getChildAt(i).findViewById(R.id.headerCategory);
				if (headline != null) {
					headlines.add(headline.getText().toString());
				}
			}
		}
		return headlines;
	}

	/** The product list of the main panel. */
	public static RecyclerView products(Activity activity) {
		return activity.findViewById(R.id.main_layout).findViewById(R.id.recycler_view);
	}

	/** The number of products in the list (its first item is the header). */
	public static int productCount(Activity activity) {
		return products(activity).getAdapter().getItemCount() - 1;
	}

	public static String shownText(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
