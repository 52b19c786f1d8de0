package de.gardevo.pxc.catalog.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stands in for the device camera: there is no preview, only a placeholder box labelled "Camera".
 * startCamera decodes the picture file named by the system property "barcode.frame.file" on a
 * background thread and hands the decoded code to the ResultHandler on the main thread, once per
 * startCamera. Nothing is delivered when the property is unset, the file cannot be read or holds
 * no code, or stopCamera or another startCamera came first. The framing, flash and focus settings
 * are only stored.
 */
public class ZXingScannerView extends FrameLayout {

    private static final String TAG = ZXingScannerView.class.getSimpleName();

    private static final String FRAME_FILE_PROPERTY = "barcode.frame.file";

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ResultHandler mResultHandler;
    /**
     * Counts the starts and stops; a decode result is delivered only while it is unchanged.
     */
    private int mCameraSession;
    private boolean mCameraStarted;

    private int mFramingRectWidth;
    private int mFramingRectHeight;
    private int mFramingRectOffsetLeft;
    private int mFramingRectOffsetTop;
    private int mFramingRectOffsetRight;
    private int mFramingRectOffsetBottom;
    private boolean mFlash;
    private boolean mAutoFocus;

    public ZXingScannerView(Context context) {
        super(context);
        TextView placeholder = new TextView(context);
        placeholder.setText("Camera");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        placeholder.setGravity(Gravity.CENTER);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The handler is kept after a delivery, so a later startCamera delivers to it again.
     */
    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    /**
     * @param cameraId ignored; -1 stands for the default back camera
     */
    public void startCamera(int cameraId) {
        final int session = ++mCameraSession;
        mCameraStarted = true;
        final String path = System.getProperty(FRAME_FILE_PROPERTY);
        if (path == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(path);
                if (result == null) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCameraStarted && session == mCameraSession && mResultHandler != null) {
                            // One result per start: a second delivery needs a new startCamera.
                            mCameraSession++;
                            mResultHandler.handleResult(result);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    public void stopCamera() {
        mCameraSession++;
        mCameraStarted = false;
    }

    /**
     * Returns null when the file cannot be decoded as a picture or holds no readable code.
     */
    private static Result decode(String path) {
        Bitmap bitmap;
        // A stream instead of decodeFile, whose file-descriptor handling fails under Robolectric
        // on Java 17 unless java.io is opened to it.
        try (FileInputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            Log.w(TAG, "cannot read picture " + path);
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(binaryBitmap);
        } catch (ReaderException e) {
            Log.w(TAG, "no code found in " + path, e);
            return null;
        }
    }

    public void requestFramingRectSize(int width, int height) {
        mFramingRectWidth = width;
        mFramingRectHeight = height;
    }

    public void setFramingRectOffset(int left, int top, int right, int bottom) {
        mFramingRectOffsetLeft = left;
        mFramingRectOffsetTop = top;
        mFramingRectOffsetRight = right;
        mFramingRectOffsetBottom = bottom;
    }

    public void setFlash(boolean flash) {
        mFlash = flash;
    }

    public void setAutoFocus(boolean autoFocus) {
        mAutoFocus = autoFocus;
    }
}
