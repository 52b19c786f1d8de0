/*
 * Drives BarcodeScannerActivity by writing a QR picture of a chosen text to a temporary PNG. The
 * "barcode.frame.file" property is pointed at that file before the activity is built. The test
 * then runs the looper until the scanner finishes or shows its dialog. "#4242" finishes at once
 * with RESULT_OK and the text as SEARCH_REQUEST. Other texts ask first: confirming returns the
 * text or opens the link, and cancelling scans again. The property is cleared after each test.
 */
package de.gardevo.pxc.catalog.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;

/** The scanner's branches for the texts its camera stand-in decodes from QR pictures. */
public class BarcodeScannerActivityTest extends AppTestCase {

	@After
	public void clearFrame() {
		// Without this, a later test would scan this test's picture.
		System.clearProperty("barcode.frame.file");
	}

	@Test
	public void shortWebCodeReturnsAtOnceAndOtherTextsAskFirst() throws Exception {
		BarcodeScannerActivity scanner = scan("#4242");
		// No dialog comes for this code, so only finishing is awaited.
		assertTrue(AppHost.idleUntil(scanner::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		assertEquals("#4242", shadowOf(scanner).getResultIntent().getStringExtra("SEARCH_REQUEST"));

		// Six digits are no web code: the text is offered as a search; cancelling scans again.
		scanner = scan("#100100");
		AlertDialog dialog = awaitDialog(null);
		assertEquals("Search for “#100100”?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling scans the same frame again, so a new dialog appears. Passing the cancelled
		// dialog makes the wait skip it.
		awaitDialog(dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.idleUntil(scanner::isFinishing, 2000));
		assertEquals("#100100", shadowOf(scanner).getResultIntent().getStringExtra("SEARCH_REQUEST"));
	}

	@Test
	public void linkWithoutSchemeOpensInTheBrowserOverHttp() throws Exception {
		BarcodeScannerActivity scanner = scan("www.vendor.example/catalog");
		AlertDialog dialog = awaitDialog(null);
		assertEquals("Open this link in the browser?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming starts the browser intent and finishes the scanner.
		assertTrue(AppHost.idleUntil(scanner::isFinishing, 2000));
		Intent browser = shadowOf(scanner).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.vendor.example/catalog", browser.getDataString());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		// The result is OK but carries no intent, so the caller gets no search text.
		assertNull(shadowOf(scanner).getResultIntent());
	}

	private static BarcodeScannerActivity scan(String text) throws IOException {
		System.setProperty("barcode.frame.file", qrPicture(text).getPath());
		return Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
	}

	/**
	 * Polls up to 10000 ms until the latest dialog is a different object from previous (any
	 * showing dialog when previous is null) and is showing, then returns it.
	 */
	private static AlertDialog awaitDialog(AlertDialog previous) {
		assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A PNG in a temporary folder with the text as a QR code, for the camera stand-in to read. */
	public static File qrPicture(String text) throws IOException {
		try {
			// Asks for 240 by 240 pixels. The image below is sized from the matrix itself, so it
			// follows whatever size the encoder returns.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
			BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					// Set modules are black and all others white.
					image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			File file = File.createTempFile("qr-frame", ".png");
			// The file is only removed when the JVM exits, not at the end of the test.
			file.deleteOnExit();
			ImageIO.write(image, "png", file);
			return file;
		} catch (com.google.zxing.WriterException e) {
			// Wraps zxing's WriterException so callers only handle IOException.
			throw new IOException(e);
		}
	}
}
