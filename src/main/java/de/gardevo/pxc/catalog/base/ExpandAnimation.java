/*
 * Linear translation that attaches itself to the given layout when constructed. When it ends, it
 * swaps the finished translation for a real layout change by clearing itself and setting the
 * layout's left margin to the panel width with left gravity. Keeping the final position as a
 * margin puts the layout's touch area where it is drawn, which a view animation alone does not do.
 */
package de.gardevo.pxc.catalog.base;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class ExpandAnimation extends TranslateAnimation implements Animation.AnimationListener {

    private ViewGroup mMainLayout;
    private int mPanelWidth;

    public ExpandAnimation(ViewGroup mainLayout, int panelWidth, int fromXType, float fromXValue, int toXType, float toXValue, int fromYType,
            float fromYValue, int toYType, float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        this.mMainLayout = mainLayout;
        mPanelWidth = panelWidth;
        setFillAfter(true);
        setInterpolator(new LinearInterpolator());
        setAnimationListener(this);
        mMainLayout.setAnimation(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Expects the layout to sit in a FrameLayout. BaseDrawerActivity passes a negative panel
        // width, so the margin shifts the layout to the left.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMainLayout.getLayoutParams();
        params.leftMargin = mPanelWidth;
        params.gravity = Gravity.LEFT;
        // Cleared so that the finished translation is not kept on top of the new margin.
        mMainLayout.clearAnimation();
        mMainLayout.setLayoutParams(params);
        mMainLayout.requestLayout();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }


}
