package androidx.renderscript;

/**
 * Replaces androidx.renderscript.Element (RenderScript support mode of the Android SDK, not served
 * by any registry). The only element used is U8_4, an ARGB_8888 pixel.
 */
public class Element {

	private Element() {
	}

	public static Element U8_4(RenderScript rs) {
		return new Element();
	}
}
