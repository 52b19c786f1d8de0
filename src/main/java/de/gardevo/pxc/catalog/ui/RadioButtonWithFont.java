/*
 * Gives a radio button a font picked by style: the two-argument setTypeface asks the subclass for
 * a path for the requested style, loads it through TypeFaceCache, and uses it instead of the
 * caller's typeface when one is found.
 */
package de.gardevo.pxc.catalog.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public abstract class RadioButtonWithFont extends RadioButton {
    public RadioButtonWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RadioButtonWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadioButtonWithFont(Context context) {
        super(context);
        init();
    }

    protected abstract String getTypefaceAssetPath();

    /**
     * Returns null to keep the caller's typeface for that style.
     */
    protected abstract String getTypefaceAssetPathByStyle(int style);

    private void init() {
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // In the layout editor preview the caller's typeface is used unchanged.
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
        if (typefaceAssetPathByStyle != null) {
            return TypeFaceCache.getTypeface(typefaceAssetPathByStyle);
        } else {
            return null;
        }
    }
}
