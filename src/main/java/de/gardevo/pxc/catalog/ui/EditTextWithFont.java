/*
 * Base edit text that replaces the typeface given to setTypeface(Typeface, int) with one chosen by
 * the subclass from the style, leaving layout previews unchanged.
 */
package de.gardevo.pxc.catalog.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

abstract public class EditTextWithFont extends EditText {

    public EditTextWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EditTextWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithFont(Context context) {
        super(context);
        init();
    }

    private void init() {

    }

    @Override
    public void setTypeface(Typeface typeface, int style) {
        if (!isInEditMode()) {
            Typeface newTypeface = getTypefaceByStyle(style);
            // A null path or lookup keeps the caller's typeface; the style is forwarded in either
            // case.
            if (newTypeface != null){
                typeface = newTypeface;
            }
        }
        super.setTypeface(typeface, style);
    }

    private Typeface getTypefaceByStyle(int style){
        String path = getTypefaceAssetPathByStyle(style);
        if (path != null) {
            // The subclass path is resolved through TypeFaceCache rather than loaded here.
            return TypeFaceCache.getTypeface(path);
        }
        return null;
    }

    abstract protected String getTypefaceAssetPathByStyle(int style);

    abstract protected String getTypefaceAssetPath();
}
