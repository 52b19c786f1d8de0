/*
 * Button that paints an extra drawable, set from XML or code, centered and shifted left by half
 * the text width. setCenterDrawable stores the drawable and syncs its state and bounds, and
 * onMeasure grows the view to fit it. drawableStateChanged keeps it matching pressed or focused
 * states, and onDraw translates the canvas to place it.
 */
package de.gardevo.pxc.catalog.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import de.gardevo.pxc.catalog.R;

public class CenterDrawableButton extends ButtonWithVerdana {

    /**
     * Bounds always start at 0,0 with intrinsic size, so right and bottom equal its width and
     * height.
     */
    private Drawable mDrawableCenter;

    public CenterDrawableButton(Context context) {
        super(context);
        init(context, null);
    }

    public CenterDrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CenterDrawableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attributeSet) {
        if(attributeSet != null) {
            TypedArray attribute = context.getTheme().obtainStyledAttributes(attributeSet,
                    R.styleable.CenterDrawableButton,
                    0, 0);
            try {
                // Index 0 is the first attribute of the CenterDrawableButton styleable; an absent
                // attribute gives null and leaves no drawable.
                Drawable drawableCenter = attribute.getDrawable(0);
                setCenterDrawable(drawableCenter);
            } finally {
                // Recycled in finally so the TypedArray is released even if setting the drawable
                // throws.
                attribute.recycle();
            }
        }
    }

    public void setCenterDrawable(final int drawableResource) {
        // Zero is never a valid resource id, so it clears the drawable instead of looking one up.
        if (0 == drawableResource) {
            setCenterDrawable((Drawable) null);
        } else {
            setCenterDrawable(getContext().getResources().getDrawable(drawableResource));
        }
    }

    /**
     * Sets the Drawable to be displayed inside and in the center of the User interface.
     * @param drawable to display in the button.
     */
    public void setCenterDrawable(final Drawable drawable) {
        final int[] state = getDrawableState();
        if (null != drawable) {
            drawable.setState(state);
            drawable.setBounds(0,0,
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            // Registers this view as the drawable's callback so the drawable can ask it to redraw.
            drawable.setCallback(this);
        }
        mDrawableCenter = drawable;
        invalidate();
        // Layout is requested because a new drawable can change the measured size.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mDrawableCenter != null) {
            // E.g. a measured 40x30 with a 48x48 drawable becomes 48x48; a larger measured size is
            // kept.
            setMeasuredDimension(Math.max(getMeasuredWidth(), mDrawableCenter.getIntrinsicWidth()),
                    Math.max(getMeasuredHeight(), mDrawableCenter.getIntrinsicHeight()));
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mDrawableCenter != null) {
            final int[] state = getDrawableState();
            mDrawableCenter.setState(state);
            mDrawableCenter.setBounds(0,0,
                    mDrawableCenter.getIntrinsicWidth(),
                    mDrawableCenter.getIntrinsicHeight());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mDrawableCenter != null) {
            Rect ownDrawableRect = mDrawableCenter.getBounds();
            canvas.save();
            int textWidth = (int) getPaint().measureText(getText()
                    .toString());
            // E.g. width 200, drawable 24 wide, text 80 wide, left padding 10: 100 - 12 - 40 - 10
            // = 38 on x; height 48 with a 24-high drawable gives 24 - 12 = 12 on y.
            canvas.translate(((this.getWidth()/2)-(ownDrawableRect.right/2)-(textWidth/2))-getPaddingLeft(),
                    (this.getHeight()/2) - (ownDrawableRect.bottom/2));
            mDrawableCenter.draw(canvas);
            // Restores the canvas so the translation does not affect later drawing.
            canvas.restore();
        }
    }
}
