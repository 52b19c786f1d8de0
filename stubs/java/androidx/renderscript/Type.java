package androidx.renderscript;

/**
 * Replaces androidx.renderscript.Type (RenderScript support mode of the Android SDK, not served by
 * any registry): the width and height of a 2D allocation.
 */
public class Type {
	final int mX;
	final int mY;

	Type(int x, int y) {
		mX = x;
		mY = y;
	}
}
