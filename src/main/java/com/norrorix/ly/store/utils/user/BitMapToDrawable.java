/*
 * Blurs a bitmap with a sliding-window average over its rows, writing each pass transposed so that
 * the next pass over rows covers the original columns. BoxBlurFilter copies the pixels into an int
 * array, runs three rounds of a horizontal and a vertical pass, and builds a new ARGB_8888 bitmap
 * from the result.
 */
package com.norrorix.ly.store.utils.user;

import android.graphics.Bitmap;

/**
 * 图片模糊（个人主页头部用头像的模糊图作背景）。
 */
public class BitMapToDrawable {

	/** 模糊半径（像素） */
	private static final int mRadius = 10;

	/** 水平、垂直各做几遍均值模糊，多遍叠加接近高斯模糊 */
	private static final int mIterations = 3;

	/**
	 * 返回 bitmap 的模糊副本（均值模糊），原图不改动也不回收。
	 */
	public static Bitmap BoxBlurFilter(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		bitmap.getPixels(in, 0, width, 0, 0, width, height);
		for (int i = 0; i < mIterations; i++) {
			// 每一遍先横向模糊并转置写入 out，再对 out 横向模糊（即原图纵向）并转置回 in
			blur(in, out, width, height, mRadius);
			blur(out, in, height, width, mRadius);
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(in, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * 对 in（width x height）的每一行做半径 radius 的均值模糊，结果转置写入 out（height x width）。
	 * 边缘外的像素按边缘像素计。
	 */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		int widthMinus1 = width - 1;
		int tableSize = 2 * radius + 1;
		for (int y = 0; y < height; y++) {
			int rowStart = y * width;
			int outIndex = y;
			int ta = 0, tr = 0, tg = 0, tb = 0;
			// The starting window is clamped at the edges: for a row 3 pixels wide and radius 10,
			// it holds pixel 0 eleven times, pixel 1 once and pixel 2 nine times, 21 in all.
			for (int i = -radius; i <= radius; i++) {
				int rgb = in[rowStart + clamp(i, 0, widthMinus1)];
				ta += (rgb >>> 24) & 0xff;
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Each channel average is rounded down by integer division; the sums stay far
				// below int range, at most 21 x 255.
				out[outIndex] = ((ta / tableSize) << 24) | ((tr / tableSize) << 16) | ((tg / tableSize) << 8)
						| (tb / tableSize);
				// The window slides by one pixel: it gains the pixel radius + 1 ahead and loses
				// the one radius behind, both clamped to the row.
				int add = in[rowStart + Math.min(x + radius + 1, widthMinus1)];
				int remove = in[rowStart + Math.max(x - radius, 0)];
				ta += ((add >>> 24) & 0xff) - ((remove >>> 24) & 0xff);
				tr += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
				tg += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
				tb += (add & 0xff) - (remove & 0xff);
				// Stepping by height writes pixel x of row y to out[x * height + y], its
				// transposed place.
				outIndex += height;
			}
		}
	}

	private static int clamp(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}
}
