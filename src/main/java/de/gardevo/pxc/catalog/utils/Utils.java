/*
 * Static helpers for an Android app: date formatting and day arithmetic, network checks, launching
 * web, video and settings screens, alert dialogs, resource and screen lookups, bitmap blurring,
 * locale tests, a stored consent flag and string cleanup. No method keeps state between calls; the
 * shared data are the removed-character constants and the preference key repeated in the getter
 * and setter. Date methods work in the default locale and time zone.
 */
package de.gardevo.pxc.catalog.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.gardevo.pxc.catalog.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	private static final int LINE_SEPARATOR = 8232;
	/**
	 * Every value listed here is removed by cleanString, so adding a code point to this array
	 * extends the cleanup.
	 */
	private static final int[] WRONG_CHARS = { LINE_SEPARATOR };

	/**
	 * Each call builds a new short-style formatter for the default locale; DateFormat instances
	 * aren't thread-safe, so callers don't share one.
	 */
	public static DateFormat getDateFormatInstance () {
		return DateFormat.getDateInstance(DateFormat.SHORT);
	}

	public static DateFormat getTimeFormatInstance () {
		return DateFormat.getTimeInstance(DateFormat.SHORT);
	}

	public static DateFormat getDateTimeFormatInstance () {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	}

	/**
	 * Compares year and day-of-year in the default time zone, so it tests for the same calendar
	 * day rather than a 24-hour window: 23:59 and 00:01 of the next day give false.
	 */
	public static boolean isToday (long currentLongTime, long anotherLongTime) {
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(currentLongTime);
		Calendar anotherCalendar = Calendar.getInstance();
		anotherCalendar.setTimeInMillis(anotherLongTime);
		return currentCalendar.get(Calendar.YEAR) == anotherCalendar.get(Calendar.YEAR)
				&& currentCalendar.get(Calendar.DAY_OF_YEAR) == anotherCalendar.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Counts calendar days from elapsedLongTime to now. In the same year it subtracts day-of-year
	 * numbers, which goes negative for a later date; from an earlier year it adds the rest of that
	 * year, today's day-of-year and the length of each year between; a later year gives -1. E.g.
	 * day 360 of a 365-day year to day 5 of the next year gives 365 - 360 + 5 = 10.
	 */
	public static int getElapsedDays (long elapsedLongTime) {
		Calendar currentCalendar = Calendar.getInstance();
		Calendar elapsedCalendar = Calendar.getInstance();
		elapsedCalendar.setTimeInMillis(elapsedLongTime);
		int currentYear = currentCalendar.get(Calendar.YEAR);
		int elapsedYear = elapsedCalendar.get(Calendar.YEAR);
		if (currentYear == elapsedYear) {
			return currentCalendar.get(Calendar.DAY_OF_YEAR) - elapsedCalendar.get(Calendar.DAY_OF_YEAR);
		} else {
			if (currentYear > elapsedYear) {
				int maxDaysElapsedYear = elapsedCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
				int days = maxDaysElapsedYear - elapsedCalendar.get(Calendar.DAY_OF_YEAR) + currentCalendar.get(Calendar.DAY_OF_YEAR);
				// Each whole year in between adds its own number of days.
				for (int year = elapsedYear + 1; year < currentYear; year++) {
					// Moving the calendar to each in-between year lets getActualMaximum return 365
					// or 366 for that year; the original day-of-year was already read, so changing
					// the year here doesn't affect the sum.
					elapsedCalendar.set(Calendar.YEAR, year);
					days += elapsedCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
				}
				return days;
			} else {
				return -1;
			}
		}
	}

	/**
	 * On API 23 and later the active network must report internet capability; earlier versions
	 * only need a non-null active NetworkInfo, without checking its connected state. No
	 * ConnectivityManager gives false.
	 */
	public static boolean isNetworkAvailable(final Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean hasConnection = false;
		if (null != connectivityManager) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Network network = connectivityManager.getActiveNetwork();
				NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
				hasConnection = (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
			} else {
				NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
				hasConnection = (netInfo != null);
			}
		}
		return hasConnection;
	}

	public static void startWebActivity (final Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void startVideoActivity (final Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/*");
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			new AlertDialog.Builder(context)
					.setTitle(android.R.string.dialog_alert_title)
					.setMessage(ex.getLocalizedMessage())
					.setCancelable(true)
					.setPositiveButton(android.R.string.ok, null)
					.create()
					.show();
		}
	}

	public static void hideKeyboard (TextView view) {
		InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Both the OK button and cancelling by back or outside touch dismiss the dialog and then call
	 * dismissListener, if given, so the caller gets the callback on either path.
	 */
	public static void showNetworkInfoConnection (Context context, final OnDismissListener dismissListener) {
		new AlertDialog.Builder(context)
						.setMessage(R.string.no_internet_message)
						.setTitle(R.string.no_internet_title)
						.setCancelable(true)
						.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (null != dismissListener) {
									dismissListener.onDismiss(dialog);
								}
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								if (null != dismissListener) {
									dismissListener.onDismiss(dialog);
								}
							}
						})
						.show();
	}

	/**
	 * Not cancelable, so only the close button ends it, and that button is the only path that
	 * calls dismissListener.
	 */
	public static void showFirstNetworkInfoConnection (Context context, final OnDismissListener dismissListener) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.no_internet_first_start_message)
				.setTitle(R.string.no_internet_first_start_title)
				.setCancelable(false)
				.setNeutralButton(R.string.no_internet_first_start_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (null != dismissListener) {
							dismissListener.onDismiss(dialog);
						}
					}
				})
				.show();
	}

	public static void showNotFountReaderAlert (Context context) {
		new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setMessage(R.string.no_pdf_reader)
				.setTitle(android.R.string.dialog_alert_title)
				.setCancelable(true)
				.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * References are resolved and the result read as a float, so resId must point to a resource
	 * stored as a float value.
	 */
	public static float getFloatConstant(final Resources res, final int resId) {
		TypedValue typedValue = new TypedValue();
		res.getValue(resId, typedValue, true);
		return typedValue.getFloat();
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.heightPixels;
	}

	/**
	 * True for exactly the US English locale, or for any locale whose language is German whatever
	 * its country, e.g. de_AT.
	 */
	public static boolean isExtendedContacts() {
		Locale defaultLocale = Locale.getDefault();
		return Locale.US.equals(defaultLocale) || Locale.GERMANY.getLanguage().equals(defaultLocale.getLanguage());
	}

	/**
	 * Blurs source with RenderScript's intrinsic blur at radius 25, the largest it accepts, into a
	 * new ARGB_8888 bitmap of the same size; U8_4 matches its four bytes per pixel. The
	 * allocations and RenderScript context are destroyed only after the result is copied out, and
	 * the returned drawable wraps the output bitmap.
	 */
	public static BitmapDrawable getBlurredDrawable(Bitmap source, Context context) {
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		RenderScript renderScript = RenderScript.create(context);
		final Allocation inputAllocation = Allocation.createFromBitmap(renderScript,
				source, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
		Allocation outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
		ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
		scriptIntrinsicBlur.setRadius(25f);
		scriptIntrinsicBlur.setInput(inputAllocation);
		scriptIntrinsicBlur.forEach(outputAllocation);
		outputAllocation.copyTo(output);
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), output);
		inputAllocation.destroy();
		outputAllocation.destroy();
		renderScript.destroy();
		return drawable;
	}

	/**
	 * When Play services aren't usable, shows the library's error dialog with request code 0 and
	 * returns false.
	 */
	public static boolean isGooglePlayServicesAvailable(Activity activity) {
		int statusCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		if (statusCode != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(statusCode, activity, 0).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * A missing key counts as agreed (default true); getter and setter repeat the same key string,
	 * so both must change together.
	 */
	public static boolean getConditionsAgree(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"shared_prefernce_privacy", true);
	}

	public static void setConditionsAgree(Context context, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("shared_prefernce_privacy", value).apply();
	}

	/**
	 * Replace character with code=8232 if it contained in string
	 */
	public static String cleanString(String source) {
		// Null passes through unchanged; each listed code is cast to char and all its occurrences
		// removed.
		if (source != null) {
			for (int i = 0; i < WRONG_CHARS.length; i ++) {
				source  = source.replace(String.valueOf((char)WRONG_CHARS[i]), "");
			}
		}
		return source;
	}

	/**
	 * Returns the integer part of the first signed number found: the exponent group is matched but
	 * ignored, so "x -12e3" gives -12 and "3.5" gives 3, while text without digits gives 0. Digits
	 * beyond int range make parseInt throw NumberFormatException.
	 */
	public static int extractInt(String str) {
		Pattern pattern = Pattern.compile("([\\+-]?\\d+)([eE][\\+-]?\\d+)?");
		Matcher matcher = pattern.matcher(str);
		int result = 0;
		if (matcher.find()) {
			result = Integer.parseInt(matcher.group(1));
		}
		return result;
	}

	/**
	 * Exact match on language and country, so en_GB or de_AT give false.
	 */
	public static boolean isLocaleUs() {
		return Locale.getDefault().equals(Locale.US);
	}

	public static boolean isLocaleDe() {
		return Locale.getDefault().equals(Locale.GERMANY);
	}

	/**
	 * Opens this app's page in system settings, chosen by a package: URI built from the package
	 * name.
	 */
	public static Intent getAppSettingsIntent(Context context) {
		Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setData(Uri.parse("package:" + context.getPackageName()));
		return i;
	}
}
