package androidx.renderscript;

/**
 * Replaces androidx.renderscript.ScriptIntrinsicBlur (RenderScript support mode of the Android SDK,
 * not served by any registry). Approximates the intrinsic's Gaussian (sigma = 0.4 * radius + 0.6)
 * with three box blurs per direction on premultiplied channels; edges repeat the border pixels.
 */
public class ScriptIntrinsicBlur {
	private float mRadius = 5f;
	private Allocation mInput;

	private ScriptIntrinsicBlur() {
	}

	public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
		return new ScriptIntrinsicBlur();
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public void setInput(Allocation input) {
		mInput = input;
	}

	public void forEach(Allocation output) {
		int width = mInput.mType.mX;
		int height = mInput.mType.mY;
		int size = width * height;
		float sigma = 0.4f * mRadius + 0.6f;
		// Three boxes of width w have the variance 3 * (w * w - 1) / 12 = sigma * sigma.
		int box = Math.round(((float) Math.sqrt(4 * sigma * sigma + 1) - 1) / 2);

		int[][] channels = new int[4][size];
		for (int i = 0; i < size; i++) {
			int pixel = mInput.mPixels[i];
			int alpha = pixel >>> 24;
			channels[0][i] = alpha;
			channels[1][i] = ((pixel >> 16) & 0xff) * alpha / 255;
			channels[2][i] = ((pixel >> 8) & 0xff) * alpha / 255;
			channels[3][i] = (pixel & 0xff) * alpha / 255;
		}
		int[] temp = new int[size];
		for (int[] channel : channels) {
			for (int pass = 0; pass < 3; pass++) {
				for (int y = 0; y < height; y++) {
					blurLine(channel, temp, y * width, 1, width, box);
				}
				for (int x = 0; x < width; x++) {
					blurLine(temp, channel, x, width, height, box);
				}
			}
		}
		for (int i = 0; i < size; i++) {
			int alpha = channels[0][i];
			int red = 0;
			int green = 0;
			int blue = 0;
			if (alpha > 0) {
				red = Math.min(255, channels[1][i] * 255 / alpha);
				green = Math.min(255, channels[2][i] * 255 / alpha);
				blue = Math.min(255, channels[3][i] * 255 / alpha);
			}
			output.mPixels[i] = alpha << 24 | red << 16 | green << 8 | blue;
		}
	}

	/**
	 * Box blur of radius r along one row or column: the values at start, start + step, ...
	 */
	private static void blurLine(int[] source, int[] target, int start, int step, int length, int r) {
		int window = 2 * r + 1;
		int sum = 0;
		for (int i = -r; i <= r; i++) {
			sum += source[start + clamp(i, length) * step];
		}
		for (int i = 0; i < length; i++) {
			target[start + i * step] = (sum + window / 2) / window;
			sum += source[start + clamp(i + r + 1, length) * step] - source[start + clamp(i - r, length) * step];
		}
	}

	private static int clamp(int index, int length) {
		return index < 0 ? 0 : index >= length ? length - 1 : index;
	}
}
