/*
 * Tests the datasheet download from the details screen. showDetails builds a details activity for
 * a minimal Product and makes sure the PDF cache folder exists. The tests then tap the PDF button
 * and watch dialogs and started intents through Robolectric's shadows. One test covers the
 * download, the view intent and reuse of the cached file; the other covers a missing viewer and a
 * product whose download brings no file.
 */
package de.gardevo.pxc.catalog.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.product_details.ProductDetailsActivity;

/** The datasheet button of the details screen: download into the cache folder, then a PDF viewer. */
public class PdfManagerTest extends AppTestCase {

	private static Activity showDetails(String productId) {
		// The product id appears both as the id and in the 'products/' path, and the title is
		// 'Product ' plus the id.
		Product product = new Product(null, productId, "", "products/" + productId, "", "Product " + productId, null, false);
		Activity activity = Robolectric.buildActivity(ProductDetailsActivity.class,
				ProductDetailsActivity.prepareIntent(AppHost.app(), product)).setup().get();
		// PdfManager makes its folder once per process; each test has an app of its own
		new File(activity.getExternalCacheDir(), "catalog/pdf").mkdirs();
		return activity;
	}

	@Test
	public void datasheetIsDownloadedIntoTheCacheThenOfferedToAViewerAndASecondTapUsesTheCachedFile() throws Exception {
		AppHost.installPdfViewer();
		Activity activity = showDetails("1020001");
		View pdfButton = activity.findViewById(R.id.open_pdf);
		pdfButton.performClick();
		// The progress dialog appears only once the tap has been processed, so the test idles
		// until it is the latest dialog.
		assertTrue("progress dialog", AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 5000));
		Dialog progress = ShadowDialog.getLatestDialog();
		// A started activity on the application's shadow marks the end of the download; by then
		// the progress dialog must be dismissed.
		assertTrue(AppHost.idleUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 10000));
		assertFalse(progress.isShowing());
		Intent view = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The file is handed over as a content URI of the app's provider, not as a file path.
		assertEquals("content://de.gardevo.pxc.catalog.provider/catalog_pdf/1020001.pdf", view.getDataString());
		File file = new File(activity.getExternalCacheDir(), "catalog/pdf/1020001.pdf");
		// ISO-8859-1 maps every byte to one char, so the header check does not depend on decoding
		// the binary content.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF-"));

		pdfButton.performClick();
		// The second tap starts the viewer at once from the cached file.
		assertNotNull("opened at once from the cache", shadowOf(AppHost.app()).getNextStartedActivity());
		// No new dialog was shown, so the latest dialog is still the first tap's progress dialog.
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	private static boolean alertShown(String message) {
		// Scans every dialog shown so far. ProgressDialog is a subclass of AlertDialog, so it is
		// excluded before the messages are compared; String.valueOf turns a null message into
		// "null".
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
					&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void withoutAViewerOrWithoutADatasheetTheUserIsTold() throws Exception {
		Activity activity = showDetails("9999999");
		// No viewer is installed yet, so the tap only reports the missing reader.
		activity.findViewById(R.id.open_pdf).performClick();
		assertTrue(AppHost.idleUntil(() -> alertShown(activity.getString(R.string.no_pdf_reader)), 2000));

		AppHost.installPdfViewer();
		activity.findViewById(R.id.open_pdf).performClick();
		// With a viewer present, this product's download ends in the no-internet message. No
		// viewer is started and no file is left in the cache.
		assertTrue(AppHost.idleUntil(() -> alertShown(activity.getString(R.string.no_internet_message)), 10000));
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
		assertFalse(new File(activity.getExternalCacheDir(), "catalog/pdf/9999999.pdf").exists());
	}
}
