package de.gardevo.pxc.catalog.ui;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import de.gardevo.pxc.catalog.R;

public class InfinityProgress extends FrameLayout {

    private ObjectAnimator mMove;

    public InfinityProgress(Context context) {
        super(context);
        init();
    }

    public InfinityProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InfinityProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Adds a full-height slider that sweeps across, restarting each cycle, while the view is
     * attached to a window. It travels from -sliderWidth to the screen width, not this view's width, so
     * it enters and leaves fully. With a 100 px slider on a 1080 px screen, translationX runs from
     * -100 to 1080.
     */
    private void init() {
        Button slider = new Button(getContext());
        slider.setBackgroundColor(getResources().getColor(R.color.green));
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int sliderWidth = getResources().getDimensionPixelOffset(R.dimen.progress_slider_width);
        LayoutParams params = new LayoutParams(sliderWidth, LayoutParams.MATCH_PARENT);
        addView(slider, params);

        ObjectAnimator move = ObjectAnimator.ofFloat(slider, "translationX", -sliderWidth, screenWidth);
        move.setRepeatMode(ValueAnimator.RESTART);
        move.setRepeatCount(ValueAnimator.INFINITE);
        move.setEvaluator(new FloatEvaluator());
        move.setDuration(getResources().getInteger(R.integer.animation_start_duration));
        move.start();
        mMove = move;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mMove.isStarted()) {
            mMove.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mMove.cancel();
        super.onDetachedFromWindow();
    }

}
