/*
 * Integer evaluator that writes each interpolated value into both the top and bottom margin of the
 * view, so equal spacing above and below it grows or shrinks together.
 */
package de.gardevo.pxc.catalog.evaluators;

import android.animation.IntEvaluator;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Class to set margin to view
 */
public class MarginEvaluator extends IntEvaluator {
    private View view;

    public MarginEvaluator(View view) {
        super();
        this.view = view;
    }

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int toReturn = super.evaluate(fraction, startValue, endValue);

        // This cast requires the view's params to be LinearLayout.LayoutParams; other params throw
        // ClassCastException.
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = toReturn;
        params.topMargin = toReturn;
        view.setLayoutParams(params);

        return toReturn;
    }
}
