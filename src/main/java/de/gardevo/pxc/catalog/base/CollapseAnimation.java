/*
 * Linear translation that sets the layout's left and right margins to zero when constructed and
 * attaches itself to that layout. The layout's visible offset therefore comes only from the
 * translation, which fillAfter keeps applied at the end. Its own listener callbacks do nothing,
 * and BaseDrawerActivity replaces the listener with setAnimationListener.
 */
package de.gardevo.pxc.catalog.base;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class CollapseAnimation extends TranslateAnimation implements Animation.AnimationListener {

    public CollapseAnimation(ViewGroup layout, int panelWidth, int fromXType, float fromXValue, int toXType, float toXValue, int fromYType,
            float fromYValue, int toYType, float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        this.setFillAfter(true);
        this.setInterpolator(new LinearInterpolator());
        this.setAnimationListener(this);
        // Margins are zeroed before the first frame, so the from value must equal the panel's
        // previous offset for the motion to start where the panel already was.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        params.rightMargin = 0;
        params.leftMargin = 0;
        layout.setLayoutParams(params);
        layout.requestLayout();
        layout.setAnimation(this);
    }

    public void onAnimationStart(Animation animation) {

    }


    public void onAnimationEnd(Animation animation) {

    }

    public void onAnimationRepeat(Animation animation) {

    }
}
