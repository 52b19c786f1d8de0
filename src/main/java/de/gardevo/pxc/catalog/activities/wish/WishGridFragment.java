/*
 * Shows the products of one wish list in a grid and offers ways to add products and export the
 * list. The host activity must implement WishGridListener. It pushes a list in through
 * setNewWishList, and it gets back removals, edit-mode exits and returns from the search and
 * details screens so it can reload state. mWishList is shared by the adapter refresh, the
 * export-button check and every export path, and the export paths read it without a null check.
 * Exports either copy the list to the clipboard and open the shop page in a browser, or write a
 * CSV file and send it by mail.
 */
package de.gardevo.pxc.catalog.activities.wish;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.ProductSearchActivity;
import de.gardevo.pxc.catalog.analitycs.AnalyticsConstants;
import de.gardevo.pxc.catalog.analitycs.WiredMindsAnalytics;
import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.db.wish.WishList;
import de.gardevo.pxc.catalog.product_details.ProductDetailsActivity;
import de.gardevo.pxc.catalog.utils.ShareViaEmailHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class WishGridFragment extends Fragment {

    /**
     * Public so the hosting activity can match these codes in its own onActivityResult and forward
     * the results here.
     */
    public static final int DETAILS_ACTIVITY_REQUEST_CODE = 123321;
    public static final int SEARCH_ACTIVITY_REQUEST_CODE = 123322;

    /**
     * Bundle key under which the positions of items in edit mode survive recreation.
     */
    private static final String ITEMS_IN_EDIT_MODE_TAG = "ITEMS_IN_EDIT_MODE_TAG";
    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////

    private View mAddNewProductToWishList;
    private WishGridAdapter mAdapter;
    private WishList mWishList;
    private WishGridListener mListener;
    private View mExportWishlistView;


    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time rather than later, because every adapter callback and
        // onActivityResult reports through mListener.
        if (context instanceof WishGridListener) {
            mListener = (WishGridListener) context;
        } else {
            throw new ClassCastException(context.getClass().getCanonicalName()
                    + " should implement interface "
                    + WishGridListener.class.getCanonicalName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.wish_list_content, container, false);
        mExportWishlistView = myView.findViewById(R.id.wish_list_export_btn);
        mAddNewProductToWishList = myView.findViewById(R.id.add_article_btn);
        // Export starts disabled and can only become enabled once updateCurrentState runs with a
        // non-empty list.
        refreshExportWishListBtnState(false);
        mExportWishlistView.setOnClickListener(v -> {

            // The first button copies the list as space-separated text and then opens the shop
            // cart page. The second writes a CSV file and hands it to the mail helper. Each button
            // also dismisses the dialog after its action runs.
            new WishListDialogBuilderWrapper(getActivity(), R.layout.dialog_wish_list_export)
                    .setButton1(innerV -> {
                        copyWishListDataToClipboard();
                        goToWebPage();
                        WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.Watchlist,
                                "website", null, null);
                        FirebaseAnalytics.getInstance(innerV.getContext()).logEvent("wishlist_export_web", null);
                    })
                    .setButton2(innerV -> {
                        shareWishListCsvViaMail();
                        WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.Watchlist,
                                "wishlist export method", null, null);
                        FirebaseAnalytics.getInstance(innerV.getContext()).logEvent("wishlist_export_email", null);
                    })
                    .show();

            WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.Watchlist,
                    "wishlist export", null, null);
        });

        // Both choices open the search screen, one with an empty query and one in barcode mode.
        // Either way the request code leads back to onActivityResult, which asks the host for a
        // full reload.
        mAddNewProductToWishList.setOnClickListener(v -> new WishListDialogBuilderWrapper(getActivity(),
                R.layout.dialog_wish_list_add_article)
                .setButton1(innerV -> startActivityForResult(ProductSearchActivity.prepareIntent(getActivity(), ""),
                        SEARCH_ACTIVITY_REQUEST_CODE))
                .setButton2(innerV -> startActivityForResult(ProductSearchActivity.prepareIntentForBarcodeOpen(getActivity()),
                        SEARCH_ACTIVITY_REQUEST_CODE)).show()
        );

        GridView gridView = myView.findViewById(R.id.grid_products);
        // Starts empty; real data arrives through updateCurrentState. The hint view is handed to
        // the adapter along with the data.
        mAdapter = new WishGridAdapter(new ArrayList<>(),
                getActivity(),
                myView.findViewById(R.id.wish_list_hint),
                new WishGridAdapter.WishGridAdapterListener() {
                    @Override
                    public void onItemRemoved(WishListProduct product, int currentCount) {
                        mListener.onItemRemoved(product, currentCount);
                        // Add is disabled only in edit mode, where export stays disabled too.
                        refreshExportWishListBtnState(currentCount > 0 && mAddNewProductToWishList.isEnabled());
                    }

                    @Override
                    public void onExitEditMode() {
                        mListener.onExitEditMode();
                    }

                    @Override
                    public void onProductDetailsRequested(WishListProduct product) {
                        // Started from the activity rather than the fragment, so the result lands
                        // in WishListActivity.onActivityResult, which forwards it back here.
                        getActivity().startActivityForResult(ProductDetailsActivity.prepareIntent(getActivity(), product),
                                DETAILS_ACTIVITY_REQUEST_CODE);
                    }
                });

        // Restores which items were in edit mode before recreation, using the list written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            mAdapter.setItemsInEditMode(savedInstanceState.getIntegerArrayList(ITEMS_IN_EDIT_MODE_TAG));
        }
        gridView.setAdapter(mAdapter);
        // Exit from wishlist edit mode on touch on the grid.
        gridView.setOnTouchListener((v, event) -> {
            // A touch while any item is in edit mode clears edit mode and returns true, so the
            // touch is consumed and does not reach the grid. Otherwise it returns false and the
            // grid handles the touch normally.
            if (!mAdapter.getItemsInEditMode().isEmpty()) {
                mAdapter.setItemsInEditMode(new ArrayList<>());
                mAdapter.notifyDataSetChanged();
                return true;
            }
            return false;
        });

        return myView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes trigger the same full reload through the host, whatever the
        // resultCode; the host then refreshes both fragments.
        if (requestCode == DETAILS_ACTIVITY_REQUEST_CODE) {
            // After returning from product details the whole wish list state is reloaded.
            mListener.onFullUpdate();
        } else if (requestCode == SEARCH_ACTIVITY_REQUEST_CODE) {
            mListener.onFullUpdate();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putIntegerArrayList(ITEMS_IN_EDIT_MODE_TAG, mAdapter.getItemsInEditMode());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public API
    ///////////////////////////////////////////////////////////////////////////

    public void setNewWishList(WishList wishList) {
        mWishList = wishList;
        updateCurrentState();
    }

    /**
     * Falls back to an empty list when no wish list is set, so the adapter is never handed null.
     */
    public void updateCurrentState() {
        mAdapter.updateData((mWishList != null) ? mWishList.getProducts() : new ArrayList<>());
        refreshExportWishListBtnState(true);
    }

    /**
     * Enabled only when the caller allows it and the current list exists with at least one
     * product. For example, true with three products enables it, while true with zero products, or
     * false with any count, disables it.
     */
    private void refreshExportWishListBtnState(boolean isEnable) {
        mExportWishlistView.setEnabled(isEnable && mWishList != null &&
                mWishList.getProducts() != null && !mWishList.getProducts().isEmpty());
    }

    public WishList getCurrentWishList() {
        return mWishList;
    }

    /**
     * Also disables the add button, whose enabled state the removal callback above reads.
     */
    public void turnOnEditMode() {
        mAdapter.turnOnEditMode();
        refreshExportWishListBtnState(false);
        mAddNewProductToWishList.setEnabled(false);
    }

    public void turnOffEditMode() {
        // Re-enables add, but export only comes back if the list still has products.
        mAdapter.turnOffEditMode();
        refreshExportWishListBtnState(true);
        mAddNewProductToWishList.setEnabled(true);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Export current wishlist to the custom formats
    ///////////////////////////////////////////////////////////////////////////

    private void goToWebPage() {
        // Country part of the default locale, lowercased (for example "DE" becomes "de"), used as
        // a path segment of the shop address.
        final String predefinedDefaultCountry = Locale.getDefault().getCountry().toLowerCase();
        final String resultUri = String.format(Locale.getDefault(),
                "https://www.catalog-shop.example/online/portal/%s/?uri=un:shop.shopping_cart_page",
                predefinedDefaultCountry);
        if (TextUtils.isEmpty(resultUri)) {
            Toast.makeText(getActivity(), R.string.wish_list_unable_get_shop_card_link_error, Toast.LENGTH_LONG).show();
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(resultUri));
            // Without an app that can handle the address, startActivity throws
            // ActivityNotFoundException, and the user sees an error toast instead of a crash.
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.wish_list_wrong_shop_card_link_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void copyWishListDataToClipboard() {
        // The clipboard text uses a single space between id and count, one product per line.
        Toast.makeText(getActivity(), "Wishlist \"" + mWishList.getName() + "\" copied to buffer", Toast.LENGTH_SHORT).show();
        (((ClipboardManager) getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE)))
                .setPrimaryClip(ClipData.newPlainText("Wishlist data", prepareWishListDataAsText(" ")));

    }

    /**
     * Builds one line per product: raw product id, the separator, the count, then the platform
     * line separator, or "\n" when that property is empty or missing. For example, separator ","
     * with products A1 ×2 and B7 ×5 yields "A1,2\nB7,5\n".
     */
    private String prepareWishListDataAsText(final String fieldSeparator) {

        String lineSeparator = TextUtils.isEmpty(System.getProperty("line.separator")) ? "\n" :
                System.getProperty("line.separator");

        String dataAsText = "";
        for (WishListProduct product : mWishList.getProducts()) {
            dataAsText += product.getProductIdRaw() + fieldSeparator + product.getCount() + lineSeparator;
        }
        return dataAsText;
    }


    private void shareWishListCsvViaMail() {
        File outputFile = prepareCsvFileWishWishListData();
        // A null result means the file could not be prepared; the file must also still exist
        // before it is attached.
        if (outputFile != null && outputFile.exists()) {
            // The mail subject is a formatted string resource with the trimmed list name inserted.
            final String fileNameAsProperty =
                    getString(R.string.send_wish_list_csv_via_email_subject, mWishList.getName().trim());
            ShareViaEmailHelper.sendEmail(getActivity(), fileNameAsProperty, "", "", outputFile);
        } else {
            Toast.makeText(getActivity(), R.string.wish_list_unable_prepare_csv_file_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the comma-separated list text to card.csv. The file goes in a fresh folder, named by
     * the current time in milliseconds, under the external cache dir, so each export gets its own
     * file and earlier exports are not overwritten. Returns null when the folder can't be created
     * or writing throws; both cases are recorded to Crashlytics.
     */
    private File prepareCsvFileWishWishListData() {
        File resultFile = null;

        String fileName = mWishList.getName();

        File folder = new File(getActivity().getExternalCacheDir(), "wish_list_export");
        File folderInstance = new File(folder, String.valueOf(System.currentTimeMillis()));
        if (folderInstance.exists() || folderInstance.mkdirs()) {

            FileWriter fileWriter = null;
            try {
                resultFile = new File(folderInstance, "card.csv");
                fileWriter = new FileWriter(resultFile);
                fileWriter.write(prepareWishListDataAsText(","));
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                // Clearing the result makes the caller show the error toast instead of sending a
                // partial file.
                resultFile = null;
            } finally {
                // Closes the writer when an exception came before the close inside the try.
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(""));
        }

        return resultFile;
    }

    /**
     * Callbacks the host activity must implement, enforced in onAttach.
     */
    interface WishGridListener {
        void onFullUpdate();

        void onItemRemoved(WishListProduct product, int currentCount);

        void onExitEditMode();
    }
}
