/*
 * FrameLayout that feeds every touch to a gesture detector and passes the event to its children
 * only when the detector does not consume it. setGestureDetector must be called before the first
 * touch arrives, since dispatchTouchEvent uses the detector without checking for null. Every event
 * is reported as handled, so touches never fall back to the parent.
 */
package de.gardevo.pxc.catalog.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MainContainer extends FrameLayout {

    private GestureDetector gestureDetector;

    public MainContainer(Context context) {
        super(context);
    }

    public MainContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!gestureDetector.onTouchEvent(ev)) super.dispatchTouchEvent(ev);
        return true;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
}
