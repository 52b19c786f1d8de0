/*
 * Wraps a drawable in a one-layer LayerDrawable whose draw rotates the canvas by a fixed angle
 * about the centre of the wrapped drawable's intrinsic size, draws, then restores the canvas so
 * later drawing is not rotated.
 */
package de.gardevo.pxc.catalog.utils;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    public static Drawable getRotatedDrawable(Drawable drawable, final float angle) {
        Drawable[] drawables = {drawable};
        return new LayerDrawable(drawables) {

            @Override
            public void draw(Canvas canvas) {
                canvas.save();
                // The pivot uses integer division, so intrinsic sizes 25 by 24 give pivot (12,
                // 12); a drawable with no intrinsic size reports -1, and -1 / 2 gives pivot 0.
                canvas.rotate(angle, drawables[0].getIntrinsicWidth() / 2,
                        drawables[0].getIntrinsicHeight() / 2);
                super.draw(canvas);
                canvas.restore();
            }
        };
    }
}
