package de.gardevo.pxc.catalog.news;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import de.gardevo.pxc.catalog.R;

/**
 * A round badge with the number of unread news. Nothing is drawn while the number is 0.
 */
public class CornerIndicator extends View {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNumber;

    public CornerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mCirclePaint.setColor(getResources().getColor(R.color.accent));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    public void setNumberToIndicator(int number) {
        mNumber = number;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mNumber <= 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        canvas.drawCircle(centerX, centerY, radius, mCirclePaint);

        // More than two digits do not fit into the circle, so 100 and above show "99+".
        String text = mNumber > 99 ? "99+" : String.valueOf(mNumber);
        mTextPaint.setTextSize(radius * (text.length() > 2 ? 0.8f : 1.1f));
        // The baseline goes half the text height below the centre.
        float baseline = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(text, centerX, baseline, mTextPaint);
    }
}
