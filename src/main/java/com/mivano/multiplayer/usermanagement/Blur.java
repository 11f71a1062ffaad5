package com.mivano.multiplayer.usermanagement;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blur for the Distort power-up: a box blur of the given radius, across and then down, on a copy
 * of the bitmap. Pixels beyond the edges repeat the edge pixel.
 */
public class Blur {

	public static Bitmap fastblur(Context context, Bitmap source, int radius) {
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		int[] across = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		for (int y = 0; y < height; y++) {
			blurLine(pixels, across, y * width, 1, width, radius);
		}
		for (int x = 0; x < width; x++) {
			blurLine(across, pixels, x, width, height, radius);
		}

		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Averages each pixel of one row or column with its radius neighbours on each side, keeping
	 * running sums of the four channels.
	 */
	private static void blurLine(int[] in, int[] out, int start, int step, int length, int radius) {
		int window = radius * 2 + 1;
		int a = 0, r = 0, g = 0, b = 0;
		for (int i = -radius; i <= radius; i++) {
			int p = in[start + clamp(i, length) * step];
			a += p >>> 24;
			r += (p >> 16) & 0xff;
			g += (p >> 8) & 0xff;
			b += p & 0xff;
		}
		for (int i = 0; i < length; i++) {
			out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
			int leaving = in[start + clamp(i - radius, length) * step];
			int entering = in[start + clamp(i + radius + 1, length) * step];
			a += (entering >>> 24) - (leaving >>> 24);
			r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
			g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
			b += (entering & 0xff) - (leaving & 0xff);
		}
	}

	private static int clamp(int index, int length) {
		return index < 0 ? 0 : (index >= length ? length - 1 : index);
	}
}
