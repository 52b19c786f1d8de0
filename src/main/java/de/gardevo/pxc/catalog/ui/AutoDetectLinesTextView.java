/*
 * Text view that, after each measure, works out how many whole lines fit in its height minus
 * padding and applies that count as its max lines during layout.
 */
package de.gardevo.pxc.catalog.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Extends TextViewWithVerdana.
 * The max lines are adjusted automatically to the measured height of the text view.
 */
public class AutoDetectLinesTextView extends TextViewWithVerdana {
    private int mPossibleLines;

    public AutoDetectLinesTextView(Context context) {
        super(context);
    }

    public AutoDetectLinesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoDetectLinesTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int lineCount = getLineCount();

        // Per-line height is the layout height divided by its line count; e.g. 100px available and
        // a 60px layout of 3 lines gives 100 / 20 = 5 lines, and integer division drops partial
        // lines.
        mPossibleLines = height / (getLayout().getHeight() / lineCount);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setMaxLines(mPossibleLines);
    }
}
