package androidx.renderscript;

import android.graphics.Bitmap;

/**
 * Replaces androidx.renderscript.Allocation (RenderScript support mode of the Android SDK, not
 * served by any registry). Holds the pixels as ARGB ints, as Bitmap.getPixels gives them.
 */
public class Allocation {
	public static final int USAGE_SCRIPT = 0x0001;

	public enum MipmapControl {
		MIPMAP_NONE
	}

	final Type mType;
	int[] mPixels;

	private Allocation(Type type) {
		mType = type;
		mPixels = new int[type.mX * type.mY];
	}

	public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mipmapControl, int usage) {
		Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
		bitmap.getPixels(allocation.mPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return allocation;
	}

	public static Allocation createTyped(RenderScript rs, Type type) {
		return new Allocation(type);
	}

	public Type getType() {
		return mType;
	}

	public void copyTo(Bitmap bitmap) {
		bitmap.setPixels(mPixels, 0, mType.mX, 0, 0, mType.mX, mType.mY);
	}

	public void destroy() {
		mPixels = null;
	}
}
