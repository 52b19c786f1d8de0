/*
 * Hosts the product search screen around a ProductSearchFragment. Callers start it through two
 * intent factories, one for a text query and one for a barcode scan. createMainContentFragment
 * copies the request into the fragment's arguments. With FLAG_ACTIVITY_SINGLE_TOP, a new text
 * query for a running instance arrives in onNewIntent and runs on the existing fragment. Camera
 * permission results and activity results are passed on to the fragment.
 */
package de.gardevo.pxc.catalog.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import de.gardevo.pxc.catalog.HomeActivity;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.content.productsearch.ProductSearchFragment;
import de.gardevo.pxc.catalog.analitycs.AnalyticsConstants;
import de.gardevo.pxc.catalog.analitycs.WiredMindsAnalytics;
import de.gardevo.pxc.catalog.base.BaseDrawerActivity;
import de.gardevo.pxc.catalog.utils.Utils;

public class ProductSearchActivity extends BaseDrawerActivity {

	private static final String TAG = ProductSearchActivity.class.getSimpleName();

	/**
	 * A null or empty query is left out of the intent, so isSearchRequest is false and the
	 * fragment starts without a query. Single-top delivers a repeat launch to onNewIntent of the
	 * instance already on top.
	 */
	public static Intent prepareIntent(Context context, String searchRequest) {
		Intent intent = new Intent(context, ProductSearchActivity.class);
		if (!TextUtils.isEmpty(searchRequest))
			intent.putExtra("SEARCH_REQUEST", searchRequest);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * The extra's presence, not its value, marks a barcode launch.
	 */
	public static Intent prepareIntentForBarcodeOpen(Context context) {
		Intent intent = new Intent(context, ProductSearchActivity.class);
		intent.putExtra("SEARCH_VIA_BARCODE_REQUEST", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.ProductSearch, null, null, null);
		// When launched for a result by an activity other than HomeActivity, the home button reads
		// "back"; onHome goes back in either case.
		if(null != getCallingActivity()
				&& !getCallingActivity().getClassName().equals(HomeActivity.class.getName())){
			View viewHomeButton = findViewById(R.id.homeButton);
			if(viewHomeButton instanceof TextView)
				((TextView)viewHomeButton).setText(R.string.navigation_back);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d(TAG, "onRestoreInstanceState()");
		super.onRestoreInstanceState(savedInstanceState);
		// Below API 17 the fragment's state is restored explicitly here.
		if (Build.VERSION.SDK_INT < 17) {
			getProductSearchFragment().restoreInstanceStateIfNeeded();
		}
	}

	@Override
	protected ProductSearchFragment createMainContentFragment() {
		ProductSearchFragment productSearchFragment = new ProductSearchFragment();
		// A text query takes precedence when both extras are present.
		if (isSearchRequest(getIntent())) {
			Bundle arguments = new Bundle();
			arguments.putString("SEARCH_REQUEST", getSearchRequest(getIntent()));
			productSearchFragment.setArguments(arguments);
		} else if (isBarcodeRequest(getIntent())) {
			Bundle arguments = new Bundle();
			arguments.putBoolean("SEARCH_VIA_BARCODE_REQUEST", true);
			productSearchFragment.setArguments(arguments);
		}
		return productSearchFragment;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the camera permission request code is handled. A grant opens the scanner. A denial with no
		// rationale to show offers the app settings, and any other denial does nothing.
		if (requestCode == ProductSearchFragment.CAMERA_PERMISSION_REQUEST_CODE) {

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getProductSearchFragment().showBarcodeScannerActivity();
			} else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				// Permission permanently denied: offer to open the app settings
				new AlertDialog.Builder(this).setTitle(R.string.perm_alert_title_denied_camera).setMessage(R.string.perm_alert_msg_denied_camera).setPositiveButton(R.string.perm_alert_go_to_settings, (dialog, which) -> startActivity(Utils.getAppSettingsIntent(this))).setNegativeButton(R.string.alert_cancel_button, null).show();
			}
		}
	}

	@Override
	protected View createHeaderPanel() {
		return getLayoutInflater().inflate(R.layout.product_search_header_layout, null);
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		// Only text queries are handled for an existing instance; a barcode extra in a new intent
		// is not acted on here.
		if (isSearchRequest(newIntent)) {
			String searchRequest = getSearchRequest(newIntent);
			getProductSearchFragment().performRequest(searchRequest);

			// An expanded panel is collapsed, and a checked search toggle is unchecked so that it
			// matches the collapsed state.
			if(isExpanded()) {
				startCollapseAnimation();
				CheckBox buttonSearch = findViewById(R.id.menuRightButton);
				if(null != buttonSearch && buttonSearch.isChecked())
					buttonSearch.toggle();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes straight to the fragment, which receives it for any request code.
		getProductSearchFragment().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onHome(View view) {
		onBackPressed();
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart()");
		super.onStart();
	}

	/**
	 * The cast holds because createMainContentFragment always returns a ProductSearchFragment.
	 */
	protected ProductSearchFragment getProductSearchFragment() {
		return (ProductSearchFragment) super.getMainContentFragment();
	}

	private static boolean isSearchRequest(Intent intent) {
		return intent.getExtras() != null && intent.getExtras().containsKey("SEARCH_REQUEST");
	}

	private static boolean isBarcodeRequest(Intent intent) {
		return intent.getExtras() != null && intent.getExtras().containsKey("SEARCH_VIA_BARCODE_REQUEST");
	}

	private String getSearchRequest(Intent intent) {
		return intent.getStringExtra("SEARCH_REQUEST");
	}
	
	@Override
	public int getActivityMenuTitle() {
		return R.string.product_search_label;
	}
}
