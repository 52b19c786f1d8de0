/*
 * Lets registered child views keep touches that this ScrollView would otherwise intercept, by
 * declining interception whenever the touch lies inside one of their visible rectangles. It also
 * forwards scroll changes to an optional ScrollViewListener and reports whether its first child is
 * taller than its own height.
 */
package de.gardevo.pxc.catalog.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import de.gardevo.pxc.catalog.utils.ScrollViewListener;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ScrollViewWithUnScrollAreas extends ScrollView {

    /**
     * Used as a weak set: only the keys matter, and views that are garbage collected drop out
     * without a call to removeUnScrollView.
     */
    private Map<View, View> mUnScrollableViews;

    private ScrollViewListener scrollViewListener = null;

    public ScrollViewWithUnScrollAreas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mUnScrollableViews = new WeakHashMap<View, View>();
    }

    public ScrollViewWithUnScrollAreas(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUnScrollableViews = new WeakHashMap<View, View>();

    }

    public ScrollViewWithUnScrollAreas(Context context) {
        super(context);
        mUnScrollableViews = new WeakHashMap<View, View>();

    }

    public void addUnScrollView(View v) {
        // The value stays empty: a value holding the view would keep its weak key alive.
        mUnScrollableViews.put(v, null);
    }

    public void removeUnScrollView(View v) {
        mUnScrollableViews.remove(v);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        Set<View> views = mUnScrollableViews.keySet();
        // Every event of a gesture is tested again, so the ScrollView can still take over once the
        // finger moves off the registered views.
        if(views.size() > 0) {
            int touchX = (int) motionEvent.getRawX();
            int touchY = (int) motionEvent.getRawY();
            Rect r = new Rect();
            for(View v : views) {
                v.getGlobalVisibleRect(r);
                // Example: a registered view visible at (0,400)-(1080,800) and a touch at raw
                // (500,600) gives false here.
                if(r.contains(touchX, touchY)) {
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    public void setScrollViewListener(final ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }

    }
    public boolean canScroll()
    {
        View child = getChildAt(0);

        if (child != null)
        {
            Log.e("child", child.getHeight()+"");
            Log.e("getHeight()", this.getHeight() +"");
            int childHeight = child.getHeight();
            // True when the child plus vertical padding exceeds this view's height, e.g. a child
            // of 950 with padding 30 and 30 gives 1010 against a height of 1000.
            return (this.getHeight() < childHeight + this.getPaddingTop()
                    + this.getPaddingBottom());
        }

        return false;
    }
}
