/*
 * Float evaluator that animates a view's LinearLayout weight. Each interpolated value becomes the
 * weight, for example 0.5 halfway from 0 to 1, changing the view's share of the parent's space.
 */
package de.gardevo.pxc.catalog.evaluators;

import android.animation.FloatEvaluator;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Class to evaluate, set weight value
 */
public class WeightEvaluator extends FloatEvaluator {
    private View view;

    public WeightEvaluator(View view) {
        super();
        this.view = view;
    }

    @Override
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        float toReturn = super.evaluate(fraction, startValue, endValue);

        // The cast requires LinearLayout.LayoutParams on the view.
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = toReturn;
        view.setLayoutParams(params);

        return toReturn;
    }
}
