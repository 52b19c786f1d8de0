/*
 * Base button that swaps in a typeface chosen by the subclass from the requested style whenever
 * setTypeface(Typeface, int) is called.
 */
package de.gardevo.pxc.catalog.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that replaces its typeface with the one given by the subclass for the requested style
 */
public abstract class ButtonWithFont extends Button {

    public ButtonWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ButtonWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonWithFont(Context context) {
        super(context);
        init();
    }

    private void init() {

    }

    @Override
    public void setTypeface(Typeface typeface, int style) {
        // Layout previews skip the lookup and keep the passed typeface.
        if (!isInEditMode()) {
            Typeface newTypeface = getTypefaceByStyle(style);
            // A null path or typeface leaves the caller's typeface untouched; the style is still
            // passed on so the framework can fake bold or italic if the font lacks it.
            if (newTypeface != null){
                typeface = newTypeface;
            }
        }
        super.setTypeface(typeface, style);
    }

    private Typeface getTypefaceByStyle(int style){
        String path = getTypefacePathByStyle(style);
        if (path != null) {
            // The subclass path is resolved through TypeFaceCache rather than loaded here.
            return TypeFaceCache.getTypeface(path);
        }
        return null;
    }

    protected abstract String getTypefacePathByStyle(int style);

    protected abstract String getTypefacePath();

}
