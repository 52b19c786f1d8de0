/*
 * Check box that resolves Typeface.BOLD to the bold font path and every other style to the regular
 * one.
 */
package de.gardevo.pxc.catalog.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Class customise check box,it is extends CheckBoxWithFont and returns the correct Verdana font path based on style
 */
public class CheckBoxWithVerdana extends CheckBoxWithFont {
    public CheckBoxWithVerdana(Context context) {
        super(context);
    }

    public CheckBoxWithVerdana(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxWithVerdana(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected String getTypefaceAssetPathByStyle(int style) {
        switch (style) {
            // Exact match only: BOLD_ITALIC is a different value and falls to the default regular
            // path.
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
