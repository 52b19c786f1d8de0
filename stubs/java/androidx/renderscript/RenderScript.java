package androidx.renderscript;

import android.content.Context;

/**
 * Replaces androidx.renderscript.RenderScript (RenderScript support mode of the Android SDK, not
 * served by any registry). The replacing classes work on int ARGB pixel arrays in Java, so this
 * context holds nothing.
 */
public class RenderScript {

	private RenderScript() {
	}

	public static RenderScript create(Context context) {
		return new RenderScript();
	}

	public void destroy() {
	}
}
