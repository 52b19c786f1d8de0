/*
 * Toggle button whose style-to-font mapping uses the regular and bold Verdana paths from
 * FontsProvider.PxFont.
 */
package de.gardevo.pxc.catalog.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class ToggleButtonWithVerdana extends ToggleButtonWithFont {

    public ToggleButtonWithVerdana(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public ToggleButtonWithVerdana(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleButtonWithVerdana(Context context) {
        super(context);
    }

    @Override
    protected String getTypefaceAssetPathByStyle(int style) {
        // Only BOLD picks the bold file; NORMAL, ITALIC and BOLD_ITALIC fall to the regular one,
        // and the style itself is still handed to ToggleButton's setTypeface.
        switch (style) {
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
