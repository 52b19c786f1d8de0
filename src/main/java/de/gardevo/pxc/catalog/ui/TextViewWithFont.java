/*
 * Text view that replaces the typeface passed to the two-argument setTypeface with one loaded
 * through TypeFaceCache from a path the subclass gives for the requested style, and reports each
 * size change to one optional listener.
 */
package de.gardevo.pxc.catalog.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public abstract class TextViewWithFont extends TextView {

    private OnSizeChangeListener mOnSizeChangeListener;

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewWithFont(Context context) {
        super(context);
        init();
    }

    /**
     * Returning null keeps the caller's typeface for that style.
     */
    protected abstract String getTypefaceAssetPathByStyle(int style);

    private void init() {
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // The layout editor preview skips the lookup and uses the caller's typeface.
        if (!isInEditMode()) {
            Typeface customTypeface = getTypefaceByStyle(style);
            if (customTypeface != null) {
                tf = customTypeface;
            }
        }
        super.setTypeface(tf, style);
    }

    private Typeface getTypefaceByStyle(int style) {
        String typefaceAssetPathByStyle = getTypefaceAssetPathByStyle(style);

        // Null from either the subclass or a failed load leaves the caller's typeface in place.
        if (typefaceAssetPathByStyle != null) {
            return TypeFaceCache.getTypeface(typefaceAssetPathByStyle);
        } else {
            return null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener runs after the superclass has recorded the new size; setting another
        // listener replaces it and null detaches it.
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != mOnSizeChangeListener) {
            mOnSizeChangeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public OnSizeChangeListener getOnSizeChangeListener() {
        return mOnSizeChangeListener;
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        mOnSizeChangeListener = listener;
    }

    public interface OnSizeChangeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
