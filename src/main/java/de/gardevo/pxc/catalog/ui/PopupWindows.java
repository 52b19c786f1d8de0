/*
 * Shows a Dialog placed next to an anchor view, with an arrow pointing at it. Content is set
 * through setContentView, which must come before show, since preShow throws otherwise. show
 * measures the content and tries the sides in a fixed order: above, right, below, left. It sets
 * the window coordinates and passes an arrow offset to showArrow. The four arrow ImageViews are
 * never assigned in this class, and showArrow skips a null one.
 */
package de.gardevo.pxc.catalog.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import de.gardevo.pxc.catalog.R;

public class PopupWindows {
    protected Context mContext;
    protected Dialog mWindow;
    protected View mRootView;
    protected WindowManager mWindowManager;
    protected ImageView mArrowLeft;
    protected ImageView mArrowRight;
    protected ImageView mArrowTop;
    protected ImageView mArrowBottom;
    protected LayoutInflater mInflater;

    /**
     * These mark which side of the anchor the popup sits on; showArrow reveals the arrow on the
     * opposite edge, for example TOP shows mArrowBottom.
     */
    protected final int TOP = 1;
    protected final int RIGHT = 2;
    protected final int BOTTOM = 3;
    protected final int LEFT = 4;

    /**
     * When true, arrow margins are still updated, but the arrow is never made visible.
     */
    protected boolean mIsProhibitShowArrow;

    /**
     * A rootWidth of 0 means the measured width is used. Once it is set, later calls to show keep
     * that first width, while rootHeight is re-measured on every show.
     */
    protected int rootWidth = 0;
    protected int rootHeight = 0;

    /**
     * Constructor
     */
    public PopupWindows(Context context) {
        mContext = context;
        mWindow = new Dialog(context, R.style.ThemeDialogNoTitle);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * On dismiss
     */
    protected void onDismiss() {
        dismiss();
    }

    /**
     * Only positionMode 0 applies the computed gravity and coordinates; any other value leaves the
     * window attributes unchanged.
     */
    public void show(View anchor, int positionMode) {
        preShow();

        int xPos = 0, yPos = 0, arrowPos = 0;

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        // With UNSPECIFIED, the content takes its natural size, so the size passed in has no
        // effect.
        mRootView.measure(View.MeasureSpec.makeMeasureSpec(rootWidth, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(rootHeight, View.MeasureSpec.UNSPECIFIED));

        rootHeight = mRootView.getMeasuredHeight();

        if (rootWidth == 0) {
            rootWidth = mRootView.getMeasuredWidth();
        }

        Point screenSize = new Point();
        mWindowManager.getDefaultDisplay().getSize(screenSize);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;

        // The arrow bitmaps are used only for their sizes as spacing; the casts need both
        // drawables to be bitmaps.
        BitmapDrawable arrowDownSample = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.arrow_right);
        BitmapDrawable arrowSample = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.arrow_up);

        int dyTop, dxLeft;

        // The popup goes above when there is room. For example, with the anchor top at 800,
        // content height 300 and arrow height 20, dyTop is 480, and y becomes 800 - 300 - 40 =
        // 460.
        dyTop = anchorRect.top - rootHeight - arrowDownSample.getBitmap().getHeight();

        if (dyTop > 0) {

            dxLeft = anchorRect.centerX() - rootWidth / 2;
            yPos = anchorRect.top - rootHeight - arrowDownSample.getBitmap().getHeight() * 2;

            // Both branches set the same xPos. Only the arrow offset differs: it is centred in the
            // popup when the popup's left edge is on screen, otherwise it uses the anchor's centre
            // x.
            if (dxLeft > 0) {
                arrowPos = rootWidth / 2 - arrowSample.getBitmap().getWidth() / 2;

                xPos = anchorRect.centerX() - rootWidth / 2;
            } else {
                arrowPos = anchorRect.centerX() - arrowSample.getBitmap().getWidth() / 2;

                xPos = anchorRect.centerX() - rootWidth / 2;
            }

            showArrow(TOP, arrowPos);
        } else if (anchorRect.right + rootWidth < screenWidth) {
            xPos = anchorRect.right;
            yPos = anchorRect.centerY() - rootHeight / 2 - (int) (mWindowManager.getDefaultDisplay().getHeight() * 0.25);
            if (yPos > 0) {
                arrowPos = rootHeight / 2 + (int) (mWindowManager.getDefaultDisplay().getHeight() * 0.25) - arrowDownSample.getBitmap().getHeight() * 2;

                yPos = anchorRect.centerY() - rootHeight / 2 - (int) (mWindowManager.getDefaultDisplay().getHeight() * 0.25);
            } else {
                arrowPos = anchorRect.centerY() - arrowDownSample.getBitmap().getHeight() * 2;

                yPos = anchorRect.centerY() - rootHeight / 2 - (int) (mWindowManager.getDefaultDisplay().getHeight() * 0.25);
            }

            showArrow(RIGHT, arrowPos);

        } else if (anchorRect.bottom + rootHeight < screenHeight) {
            xPos = anchorRect.centerX() - rootWidth / 2;
            // The anchor's height is added on top of its bottom edge, plus twice the arrow height.
            yPos = anchorRect.bottom + anchorRect.height() + arrowDownSample.getBitmap().getHeight() * 2;

            if (xPos > 0) {
                arrowPos = rootWidth / 2 - arrowSample.getBitmap().getWidth() / 2;

                xPos = anchorRect.centerX() - rootWidth / 2;
            } else {

                arrowPos = anchorRect.centerX() - arrowSample.getBitmap().getWidth() / 2;

                xPos = anchorRect.centerX() - rootWidth / 2;
            }

            showArrow(BOTTOM, arrowPos);
        } else if (anchorRect.left - rootWidth > 0) {
            xPos = anchorRect.left - rootWidth - arrowDownSample.getBitmap().getWidth();
            yPos = anchorRect.centerY() - rootHeight / 2 - (int) (mWindowManager.getDefaultDisplay().getHeight() * 0.25);

            if (yPos > 0) {
                arrowPos = rootHeight / 2 + (int) (mWindowManager.getDefaultDisplay().getHeight() * 0.25) - arrowDownSample.getBitmap().getHeight() * 2;

                yPos = anchorRect.centerY() - rootHeight / 2 - (int) (mWindowManager.getDefaultDisplay().getHeight() * 0.25);
            } else {

                arrowPos = anchorRect.centerY() - arrowDownSample.getBitmap().getHeight() * 2;

                yPos = anchorRect.centerY() - rootHeight / 2 - (int) (mWindowManager.getDefaultDisplay().getHeight() * 0.25);
            }

            showArrow(LEFT, arrowPos);
        }

        // When no side fits, xPos and yPos stay 0 and no arrow is shown.
        WindowManager.LayoutParams windowLayoutParams = mWindow.getWindow().getAttributes();

        if (positionMode == 0) {
            windowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            windowLayoutParams.x = xPos;
            windowLayoutParams.y = yPos;
        }

        mWindow.getWindow().setAttributes(windowLayoutParams);
        mWindow.show();
    }

    /**
     * requestedX becomes the left margin for top and bottom arrows and the top margin for side
     * arrows; the layout params must be margin params. Arrows shown by earlier calls are not
     * hidden here.
     */
    private void showArrow(int whichArrow, int requestedX) {
        final View showArrow;

        switch (whichArrow) {
            case TOP: {
                showArrow = mArrowBottom;
                if (showArrow == null) {
                    return;
                }
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
                param.leftMargin = requestedX;

                break;
            }
            case RIGHT: {
                showArrow = mArrowLeft;
                if (showArrow == null) {
                    return;
                }
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
                param.topMargin = requestedX;

                break;
            }
            case BOTTOM: {
                showArrow = mArrowTop;
                if (showArrow == null) {
                    return;
                }
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
                param.leftMargin = requestedX;

                break;
            }
            case LEFT: {
                showArrow = mArrowRight;
                if (showArrow == null) {
                    return;
                }
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
                param.topMargin = requestedX;

                break;
            }
            default:
                showArrow = null;
        }

        if (showArrow != null && !mIsProhibitShowArrow) {
            showArrow.setVisibility(View.VISIBLE);
        }
    }

    protected void preShow() {
        if (mRootView == null)
            throw new IllegalStateException("setContentView was not called with a view to display.");
        // The root view is set again on every show, so the dialog shows the latest view passed to
        // setContentView.
        mWindow.setContentView(mRootView);
    }

    public void setContentView(View root) {
        mRootView = root;

        mWindow.setCanceledOnTouchOutside(true);
        mWindow.setContentView(root);
    }

    public void setContentView(int layoutResID) {
        LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout attributes on the inflated root are not applied.
        setContentView(inflator.inflate(layoutResID, null));
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    public View getRootView() {
        return mRootView;
    }

    public void setProhibitionArrow(boolean prohibition) {
        mIsProhibitShowArrow = prohibition;
    }
}
