/*
 * Integer evaluator whose every interpolated value also becomes the target view's layout height,
 * so an animator using it resizes the view frame by frame.
 */
package de.gardevo.pxc.catalog.evaluators;

import android.animation.IntEvaluator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Class to set height to view
 */
public class HeightEvaluator extends IntEvaluator {
    private View view;

    public HeightEvaluator(View view) {
        super();
        this.view = view;
    }

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int toReturn = super.evaluate(fraction, startValue, endValue);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = toReturn;
        // Reapplying the params makes the view lay out again with the new height.
        view.setLayoutParams(params);

        return toReturn;
    }
}
