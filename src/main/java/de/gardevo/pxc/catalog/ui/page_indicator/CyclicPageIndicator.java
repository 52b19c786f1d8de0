/*
 * Supplies PageIndicator's dot drawing from a CyclicView instead of a ViewPager. The page count
 * comes from the view's adapter and the current page from the view's position. setViewPager moves
 * both listeners to the new view. After that, each adapter change or selected item starts a new
 * measure or draw, which reads the two values again.
 */
package de.gardevo.pxc.catalog.ui.page_indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.Adapter;

import de.gardevo.pxc.catalog.ui.scroll.CyclicView;

/**
 * The dots of a PageIndicator for a CyclicView. It watches the view's adapter, so items that
 * arrive after setViewPager change the number of dots.
 */
public class CyclicPageIndicator extends PageIndicator {

    private CyclicView mCyclicView;
    private Adapter mAdapter;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A new measure is needed because PageIndicator's width depends on the dot count.
            // Calling invalidate alone would keep the old width.
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
            invalidate();
        }
    };

    private final CyclicView.CyclicViewListener mCyclicViewListener = new CyclicView.SimpleCyclicViewListener() {
        @Override
        public void onItemSelected(int position) {
            // Only the highlighted dot changes, so a redraw without a new layout is enough.
            invalidate();
        }
    };

    public CyclicPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the adapter the view has at this time; set the adapter first.
     */
    public void setViewPager(CyclicView cyclicView) {
        if (mCyclicView != null) {
            mCyclicView.removeListener(mCyclicViewListener);
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mCyclicView = cyclicView;
        mAdapter = cyclicView.getAdapter();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        mCyclicView.addListener(mCyclicViewListener);
        requestLayout();
        invalidate();
    }

    @Override
    protected int getPageCount() {
        // Without an adapter the count is 0, so onDraw returns before drawing any dot.
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    @Override
    protected int getCurrentPage() {
        return mCyclicView != null ? mCyclicView.getCurrentPosition() : 0;
    }
}
