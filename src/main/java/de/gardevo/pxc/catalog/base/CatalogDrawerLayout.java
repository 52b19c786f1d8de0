/*
 * DrawerLayout that turns off focus in touch mode in every constructor and closes itself when
 * tapped to the right of its drawer.
 */
package de.gardevo.pxc.catalog.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class CatalogDrawerLayout extends DrawerLayout {

    public CatalogDrawerLayout(Context context) {
        super(context);
        setFocusableInTouchMode(false);
    }

    public CatalogDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusableInTouchMode(false);
    }

    public CatalogDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusableInTouchMode(false);
    }

    /**
     * On ACTION_DOWN to the right of the first child's right edge, it hides its parent and itself,
     * closes the left drawer, and consumes the event. All other events fall through to
     * DrawerLayout. getX is relative to this view while the edge is in screen coordinates, so the
     * test assumes this layout starts at the screen's left edge.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                View child = getChildAt(0);
                int[] coordinate = new int[2];
                child.getLocationOnScreen(coordinate);
                if (x > coordinate[0] + child.getWidth()) {
                    ((View) getParent()).setVisibility(INVISIBLE);
                    setVisibility(INVISIBLE);
                    closeDrawer(Gravity.LEFT);
                    return true;
                }
        }
        return super.onTouchEvent(event);
    }
}
