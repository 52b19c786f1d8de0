/*
 * Base check box that replaces the typeface passed to setTypeface(Typeface, int) with one whose
 * asset path the subclass picks from the style.
 */
package de.gardevo.pxc.catalog.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public abstract class CheckBoxWithFont extends CheckBox {

    public CheckBoxWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CheckBoxWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckBoxWithFont(Context context) {
        super(context);
        init();
    }

    private void init() {

    }

    @Override
    public void setTypeface(Typeface typeface, int style) {
        // Skipped in layout previews, where the given typeface is kept.
        if (!isInEditMode()) {
            Typeface newTypeface = getTypefaceByStyle(style);
            // Without a path or looked-up typeface the caller's typeface stays; the style reaches
            // the framework either way.
            if (newTypeface != null){
                typeface = newTypeface;
            }
        }
        super.setTypeface(typeface, style);
    }

    private Typeface getTypefaceByStyle(int style){
        String path = getTypefaceAssetPathByStyle(style);
        if (path != null) {
            return TypeFaceCache.getTypeface(path);
        }
        return null;
    }

    protected abstract String getTypefaceAssetPathByStyle(int style);

    protected abstract String getTypefaceAssetPath();

}
