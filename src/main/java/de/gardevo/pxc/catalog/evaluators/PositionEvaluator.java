/*
 * Integer evaluator that moves a view vertically by writing each interpolated value into its top
 * margin and reapplying the params, one step per animation frame.
 */
package de.gardevo.pxc.catalog.evaluators;

import android.animation.IntEvaluator;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Class to set position to view
 */
public class PositionEvaluator extends IntEvaluator {
    private View view;

    public PositionEvaluator(View view) {
        super();
        this.view = view;
    }

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int toReturn = super.evaluate(fraction, startValue, endValue);

        // Throws ClassCastException unless the view's params are RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = toReturn;
        view.setLayoutParams(params);

        return toReturn;
    }
}
