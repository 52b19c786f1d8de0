/*
 * Text view that uses the Verdana font paths from FontsProvider.PxFont for every style.
 */
package de.gardevo.pxc.catalog.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class TextViewWithVerdana extends TextViewWithFont {

    public TextViewWithVerdana(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewWithVerdana(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithVerdana(Context context) {
        super(context);
    }

    @Override
    protected String getTypefaceAssetPathByStyle(int style) {
        // BOLD maps to the bold file and any other style, including BOLD_ITALIC, to the regular
        // one, so a path is always returned.
        switch (style) {
            case Typeface.BOLD:
                return FontsProvider.PxFont.VERDANA_BOLD.getPath();
            default:
                return FontsProvider.PxFont.VERDANA.getPath();
        }
    }
}
