/*
 * Edit text that maps Typeface.BOLD to the bold font path and all other styles to the regular one.
 */
package de.gardevo.pxc.catalog.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class EditTextWithVerdana extends EditTextWithFont {

    public EditTextWithVerdana(Context context) {
        super(context);
    }

    public EditTextWithVerdana(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithVerdana(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getTypefaceAssetPathByStyle(int style) {
        switch (style) {
            // ITALIC and BOLD_ITALIC do not match this case and get the regular path.
            case Typeface.BOLD:
                return FontsProvider.PxFont.VERDANA_BOLD.getPath();
            default:
                return FontsProvider.PxFont.VERDANA.getPath();
        }
    }

    @Override
    protected String getTypefaceAssetPath() {
        return FontsProvider.getsInstance().getFontPath();
    }
}
