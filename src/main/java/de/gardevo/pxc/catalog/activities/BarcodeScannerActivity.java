/*
 * Scans barcodes with the camera and turns each decoded text into a search request returned to the
 * calling activity, or into a browser link. onCreate builds the scanner view and restores the
 * flash and autofocus flags. onResume registers this activity as the result handler and starts the
 * camera through startScanner, and onPause stops it. handleResult sorts the text in a fixed order:
 * a '#' web code, then a 'qr/' product id, then a web link, then plain text. The last two cases
 * ask for confirmation in a dialog whose cancel paths restart the scanner with the saved flags.
 */
package de.gardevo.pxc.catalog.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.Result;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.analitycs.AnalyticsConstants;
import de.gardevo.pxc.catalog.analitycs.WiredMindsAnalytics;
import de.gardevo.pxc.catalog.barcode.ZXingScannerView;
import de.gardevo.pxc.catalog.base.BaseActivity;
import de.gardevo.pxc.catalog.utils.Utils;

public class BarcodeScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler, View.OnClickListener {

    private static final String TAG = BarcodeScannerActivity.class.getSimpleName();

    public static final int CAMERA_ID = -1;

    /**
     * Bundle keys under which onSaveInstanceState stores the flash and autofocus flags, read back
     * in onCreate.
     */
    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";

    /**
     * Matched case-insensitively by isStartWith; its length is then cut from the front of the
     * scanned text to get the article number.
     */
    public static final String PRODUCT_ID_PREFIX = "qr/";
    /**
     * Any text starting with one of these, in any letter case, is offered as a link.
     */
    public static final String[] WEB_LINK_PREFIX = {"http", "https", "www"};

    private ZXingScannerView mScannerView;

    /**
     * Current camera settings, reapplied on each camera start so they hold across dialog restarts
     * and recreation.
     */
    private boolean mFlash;
    private boolean mAutoFocus;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Without saved state flash starts off and autofocus on; the same defaults apply when a
        // key is absent.
        if (state != null) {
            mFlash = state.getBoolean(FLASH_STATE, false);
            mAutoFocus = state.getBoolean(AUTO_FOCUS_STATE, true);
        } else {
            mFlash = false;
            mAutoFocus = true;
        }

        setContentView(R.layout.barcode_scanner_layout);
        View menuButton = findViewById(R.id.menuRightButton);
        menuButton.setVisibility(View.INVISIBLE);
        View homeButton = findViewById(R.id.homeButton);
        homeButton.setOnClickListener(this);
        if (homeButton instanceof TextView) {
            TextView textView = (TextView) homeButton;
            textView.setText(R.string.navigation_back);
        }
        View flashButton = findViewById(R.id.scan_flash_button);
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                && flashButton != null) {
            flashButton.setVisibility(View.VISIBLE);
            flashButton.setOnClickListener(this);
        }

        mScannerView = new ZXingScannerView(this);
        // On phones the framing square's side is the screen width minus a margin, e.g. 1080 px
        // minus 120 px gives a 960 by 960 square; tablets request no size.
        if (!CatalogApplication.getsInstance().isTablet()) {
            int startOffset = Utils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.product_search_barcode_horizontal_offset);
            mScannerView.requestFramingRectSize(startOffset, startOffset); // desired size of the camera preview square
        }
        int headerOffset = getResources().getDimensionPixelSize(R.dimen.header_height);
        // The bottom offset reserves header-height space only while the flash button is visible;
        // otherwise it is 0.
        int footerOffset = flashButton != null && flashButton.getVisibility() == View.VISIBLE
                ? headerOffset : 0;
        mScannerView.setFramingRectOffset(0, headerOffset, 0, footerOffset); // extra area for header in top side
        ViewGroup viewContainer = findViewById(R.id.barcode_view_container);
        viewContainer.addView(mScannerView);

        // Logged only on first creation, so a rotation does not count the page again.
        if (state == null) {
            WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.SearchQr, null, null, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        startScanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        state.putBoolean(FLASH_STATE, mFlash);
        state.putBoolean(AUTO_FOCUS_STATE, mAutoFocus);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeButton:
                onBackPressed();
                break;
            // Toggles and applies the flash at once; later startScanner calls reuse the new value
            // and it is saved on rotation.
            case R.id.scan_flash_button:
                mFlash = !mFlash;
                mScannerView.setFlash(mFlash);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.d(TAG, "handleResult(), result = " + rawResult);

        final String qrText = rawResult.getText();
        // The web code is checked first, so text carrying '#' plus digits is sent as a web code
        // search even if it also starts with 'qr/' or 'http'. Example: 'ABC#4711' gives '4711',
        // returned as '#4711'.
        String webCodeNumberString = searchWebCodeNumber(qrText);
        int webCodeNumber = -1;
        // Only 1 to 5 digits are accepted; '#123456' gives six digits and falls through to the
        // other cases.
        if (!TextUtils.isEmpty(webCodeNumberString) && webCodeNumberString.length() <= 5) { // b>99999 not valid
            try {
                webCodeNumber = Integer.parseInt(webCodeNumberString);
            } catch (NumberFormatException nfe) {
                Log.e(TAG, "ConvertWebCode", nfe);
            }
        }
        if (webCodeNumber != -1) { // if found WebCode #
            Intent result = new Intent();
            result.putExtra("SEARCH_REQUEST", "#" + webCodeNumber);
            setResult(Activity.RESULT_OK, result);
            finish();
        } else if (isStartWith(qrText, PRODUCT_ID_PREFIX)) {
            Intent result = new Intent();
            result.putExtra("SEARCH_REQUEST", getProductIdRequestFromQrText(qrText));
            setResult(Activity.RESULT_OK, result);
            finish();
        } else if (isStartWith(qrText, WEB_LINK_PREFIX)) {
            showDialog(getString(R.string.product_search_barcode_open_link), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent browserIntent = new Intent();
                    browserIntent.setAction(Intent.ACTION_VIEW);
                    // A "www…" text has no scheme, and a Uri without one finds no browser.
                    Uri link = Uri.parse(qrText);
                    browserIntent.setData(link.getScheme() == null ? Uri.parse("http://" + qrText) : link);
                    startActivity(browserIntent);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        } else {
            // Any other text is offered as a free-text search after confirmation, with the text
            // inserted into the dialog message.
            showDialog(getString(R.string.product_search_barcode_text_search, qrText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent result = new Intent();
                    result.putExtra("SEARCH_REQUEST", qrText);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            });
        }
    }

    /**
     * Builds a two-button confirmation; proceed runs the caller's listener, while the cancel
     * button or Back calls startScanner so scanning can go on.
     */
    private void showDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.alert_proceed_button, listener)
                .setNegativeButton(R.string.alert_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startScanner();
                    }
                })
                // if user press [Back]
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        startScanner();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Starts the camera and reapplies the current flash and autofocus flags; called from onResume
     * and from both dismiss paths of the dialog.
     */
    private void startScanner() {
        mScannerView.startCamera(CAMERA_ID); // Start camera on resume
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
    }

    private boolean isStartWith(String textCode, String... prefixes) {
        String textCodeLowerCase = textCode.toLowerCase(); // toLowerCase() - for DataMatrix processing
        for (String prefix : prefixes) {
            if (textCodeLowerCase.startsWith(prefix.toLowerCase())) { // toLowerCase() - for Low case prefix param
                return true;
            }
        }
        return false;
    }

    /**
     * Expects text starting with PRODUCT_ID_PREFIX in any case and drops its three characters,
     * e.g. 'qr/A-17' gives 'article_number:A-17'.
     */
    private String getProductIdRequestFromQrText(String qrText) {
        return "article_number:" + qrText.substring(PRODUCT_ID_PREFIX.length());
    }

    /**
     * Collects the digits right after a '#' and stops at the first other character, e.g. 'x#42/y'
     * gives '42'. Null, empty or '#'-free text gives an empty string, which handleResult treats as
     * no web code.
     */
    private String searchWebCodeNumber(String qrCode) {
        if (qrCode == null || qrCode.isEmpty()) {
            return "";
        }

        StringBuilder result = new StringBuilder();

        boolean findKey = false;
        for (char ch : qrCode.toCharArray()) {
            if (ch == '#') {
                findKey = true;
                continue;
            }
            if (findKey) {
                if (!Character.isDigit(ch)) {
                    break;
                }
                result.append(ch);
            }
        }

        return result.toString();
    }
}
