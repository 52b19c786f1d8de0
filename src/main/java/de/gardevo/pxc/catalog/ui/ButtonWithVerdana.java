/*
 * Button that picks the bold font path for Typeface.BOLD and the regular path for every other
 * style.
 */
package de.gardevo.pxc.catalog.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Class customise button,it is extends ButtonWithFont and returns the correct Verdana font path based on style
 */
public class ButtonWithVerdana extends ButtonWithFont {

    public ButtonWithVerdana(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ButtonWithVerdana(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonWithVerdana(Context context) {
        super(context);
    }

    @Override
    protected String getTypefacePathByStyle(int style) {
        switch (style) {
            // Only exactly BOLD matches; BOLD_ITALIC, ITALIC and NORMAL all get the regular path,
            // e.g. style 3 falls through to default.
            case Typeface.BOLD:
                return FontsProvider.PxFont.VERDANA_BOLD.getPath();
            default:
                return FontsProvider.PxFont.VERDANA.getPath();
        }
    }

    @Override
    protected String getTypefacePath() {
        return FontsProvider.getsInstance().getFontPath();
    }
}
