/*
 * Downloads a product's PDF into a cache folder and hands it to an external PDF viewer. One
 * instance is created when the class loads. Its constructor empties and recreates the cache
 * folder, so a downloaded file is reused only while the process lives. openPdf first checks that
 * some activity handles application/pdf, then opens the cached file or starts a DownloadPDfTask.
 * The task shows a cancelable progress dialog, writes the response to a file named after the raw
 * product id, and opens it on success. A failure shows a network message; cancelling deletes the
 * partly written file.
 */
package de.gardevo.pxc.catalog.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.FileProvider;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.utils.Constants;
import de.gardevo.pxc.catalog.utils.CrashlyticsHelper;
import de.gardevo.pxc.catalog.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PdfManager {

    private static final String TAG = PdfManager.class.getSimpleName();
    /**
     * Eager singleton: the constructor, including the cache wipe, runs on the thread that first
     * touches the class.
     */
    private static PdfManager mInstance = new PdfManager();


    private static final String EXTENSION = ".pdf";
    /**
     * The placeholders are filled with the raw product id and the current language.
     */
    private static final String BASE_PDF_URL = "http://catalog.vendor.example/catalog/pdf.do?UID=%s&general=%s";
    private static final int SIZE_BUFFER = 1024;

    /**
     * Starts as the application context and is replaced by the context given to each openPdf call;
     * the dialog and the viewer launch use whichever was set last.
     */
    private Context mContext = CatalogApplication.getsInstance();
    private ProgressDialog mDownloadProgressDialog = null;
    private DownloadPDfTask mDownloadPDfTask;


    private PdfManager() {
        File pdfChacheFolder = getPdfCacheFolder();
        clearCache();
        if (!pdfChacheFolder.exists()) {
            if (!pdfChacheFolder.mkdirs()) {
                Log.d(TAG, "Failed to create path: " + pdfChacheFolder.getAbsolutePath());
            }
        }
    }

    public static PdfManager getInstance() {
        return mInstance;
    }

    /**
     * Bound to the looper of the thread that constructs the singleton, so posted dialog work runs
     * there.
     */
    private Handler mDialogHandler = new Handler();


    public File getPdfCacheFolder() {
        return new File(mContext.getExternalCacheDir(), "/catalog/pdf");

    }

    /**
     * Runs one download off the main thread and returns the product on success or null on any
     * failure. mProduct is kept so that onCancelled can remove the partly written file.
     */
    class DownloadPDfTask extends AsyncTask<Product, Void, Product> {

        private Product mProduct;

        DownloadPDfTask(Product product) {
            mProduct = product;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Product doInBackground(Product... params) {
            Product product = params[0];
            URL url;
            try {
                String pdfUrl = String.format(BASE_PDF_URL, product.getProductIdRaw(), CatalogApplication.sCurrentLanguage);
                url = new URL(pdfUrl); //url pdf
                Log.e("pdf", "url " + pdfUrl);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setConnectTimeout(Constants.SERVER_CONNECTION_TIMEOUT);
                c.setRequestMethod("GET");
                c.connect();


                //Check the response code; only OK and redirects are accepted
                int isRedirect = 0;
                int responseCode = c.getResponseCode();

                // Only 301, 302 and 303 are followed, by opening the Location target once; any
                // other non-200 code ends the task with null.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                            || responseCode == HttpURLConnection.HTTP_SEE_OTHER)
                        isRedirect = 1;
                    else {
                        c.disconnect();
                        return null;
                    }

                } else {
                    isRedirect = 0;
                }

                if (isRedirect != 0) {
                    //Get the redirect target from the header
                    String newUrl = c.getHeaderField("Location");

                    //Open the new connnection again
                    c = (HttpURLConnection) new URL(newUrl).openConnection();
                }

                FileOutputStream fos = null;

                // Named by the raw product id, the same name that isExistsFile and openPdfFile
                // look for.
                File currentFile = new File(getPdfCacheFolder(), product.getProductIdRaw() + EXTENSION);
                fos = new FileOutputStream(currentFile);
                try {
                    // For a redirect, this call also opens the new connection, which had no
                    // explicit connect().
                    InputStream isActual = c.getInputStream();
                    byte[] buffer = new byte[SIZE_BUFFER];
                    int readBytes = 0;

                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((readBytes = isActual.read(buffer)) > 0) {
                        if (fos != null) {
                            fos.write(buffer, 0, readBytes);
                        }
                    }

                    if (fos != null) {
                        fos.close();
                    }
                    isActual.close();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage() + "");
                    // A partial file would be opened from the cache next time.
                    currentFile.delete();
                    return null;
                } finally {
                    c.disconnect();
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        Log.d(TAG, "error closing fileOutputStream", e);
                    }
                }
                // Reached only after the whole body was copied.
                return product;

            } catch (Exception e) {
                // Covers URL, connection and file-creation failures; returning null makes
                // onPostExecute show the network message.
                Log.d(TAG, e.getMessage() + "");
                return null;
            }
        }

        @Override
        protected void onPostExecute(Product product) {
            hideProgressDialog();
            if (product != null) {
                openPdfFile(product);
            } else {
                mDialogHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showNetworkInfoConnection(mContext, null);
                    }
                });
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mProduct != null) {
                removePdfFileOfProduct(mProduct);
            }
        }
    }


    /**
     * Stores the context, then asks the package manager for activities that handle
     * application/pdf. With none, a reader-missing alert is shown; otherwise the cached file is
     * opened or a download is started.
     */
    public void openPdf(final Context context, Product product) {
        this.mContext = context;
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setType("application/pdf");
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> appsList = pm.queryIntentActivities(pdfIntent, 0);

        if (appsList.isEmpty()) {
            mDialogHandler.post(new Runnable() {
                @Override
                public void run() {
                    Utils.showNotFountReaderAlert(mContext);
                }
            });
        } else {
            // A file present in the cache counts as complete, since failed and cancelled downloads
            // delete theirs.
            if (!isExistsFile(product)) {
                mDownloadPDfTask = new DownloadPDfTask(product);
                mDownloadPDfTask.execute(product);
            } else {
                openPdfFile(product);
            }
        }
    }


    private boolean isExistsFile(Product product) {
        File file = new File(getPdfCacheFolder().getAbsolutePath(), product.getProductIdRaw() + EXTENSION);
        return file.exists();
    }

    /**
     * Empties the folder before deleting it, because File.delete removes only empty directories;
     * the constructor recreates it right after.
     */
    private void clearCache() {
        File cacheFolder = getPdfCacheFolder();
        if (cacheFolder.isDirectory()) {
            for (File child : cacheFolder.listFiles()) {
                child.delete();
            }
        }
        cacheFolder.delete();

    }

    private void removePdfFileOfProduct(Product product) {
        File file = new File(getPdfCacheFolder(), product.getProductIdRaw() + EXTENSION);
        if (file.exists()) {
            file.delete();
        }
    }

    private void openPdfFile(Product product) {
        File file = new File(getPdfCacheFolder(), product.getProductIdRaw() + EXTENSION);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // From API 24, passing a file Uri to another app throws FileUriExposedException. A
        // FileProvider content Uri is used instead, with read access granted to every package that
        // can handle it.
        if (Build.VERSION.SDK_INT < 24) {
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        } else {
            try {
                Uri uri = FileProvider.getUriForFile(mContext, "de.gardevo.pxc.catalog.provider", file);

                intent.setDataAndType(uri, "application/pdf");
                List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    mContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Exception e) {
                Log.d(TAG, "openPdfFile:", e);
                CrashlyticsHelper.reportSimpleException(e);
            }

        }

        // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mContext.startActivity(intent);
    }

    private void showProgressDialog() {
        mDownloadProgressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
        mDownloadProgressDialog.setTitle(R.string.download_info_title);
        mDownloadProgressDialog.setMessage(mContext.getString(R.string.download_info_message));
        // Cancelling the dialog cancels the running task with interruption, which leads to
        // onCancelled.
        mDownloadProgressDialog.setCancelable(true);
        mDownloadProgressDialog.setIndeterminate(true);
        mDownloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                if (mDownloadPDfTask != null) {
                    mDownloadPDfTask.cancel(true);
                }
            }
        });

        // Shown through the handler, so it appears after onPreExecute has returned.
        mDialogHandler.post(new Runnable() {
            @Override
            public void run() {
                mDownloadProgressDialog.show();
            }
        });
    }

    /**
     * Nulled so that later calls do nothing until a new dialog is built.
     */
    private void hideProgressDialog() {
        if (mDownloadProgressDialog != null) {
            mDownloadProgressDialog.dismiss();
            mDownloadProgressDialog = null;
        }
    }


}
