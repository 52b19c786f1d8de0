package de.gardevo.pxc.catalog.ui.page_indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import de.gardevo.pxc.catalog.R;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot highlighted. The page
 * count is read on every draw, so a new adapter only needs setViewPager again.
 */
public class PageIndicator extends View {

    private static final float DOT_RADIUS_DP = 4f;
    private static final float DOT_SPACING_DP = 14f;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDotRadius;
    private float mDotSpacing;

    private ViewPager mViewPager;
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mDotRadius = DOT_RADIUS_DP * density;
        mDotSpacing = DOT_SPACING_DP * density;
        mDotPaint.setColor(getResources().getColor(R.color.divider));
        mSelectedDotPaint.setColor(getResources().getColor(R.color.primary));
    }

    /**
     * Follows the given pager. Calling it again, with the same or another pager, replaces the
     * previous listener instead of adding a second one.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        requestLayout();
        invalidate();
    }

    protected int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    protected int getCurrentPage() {
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(getPageCount() * mDotSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(mDotSpacing) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        int current = getCurrentPage();
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The dots are centred as a group: the first centre sits half a spacing after the group's
        // start.
        float startX = getPaddingLeft() + (contentWidth - count * mDotSpacing) / 2f + mDotSpacing / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * mDotSpacing, centerY, mDotRadius,
                    i == current ? mSelectedDotPaint : mDotPaint);
        }
    }
}
