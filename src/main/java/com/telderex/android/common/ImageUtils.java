/*
 * Loads an image file at a reduced size, then scales it to the exact size asked for.
 */
package com.telderex.android.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片缩放工具
 */
public class ImageUtils {

	/**
	 * 解码图片文件并缩放到width*height；解码失败返回null
	 */
	public static Bitmap resizeBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// sample doubles while the halved size still covers both targets: a 4000x3000 file for
		// 500x400 goes 1, 2, 4 and stops since 3000/8 is 375, so 1000x750 is decoded, then scaled
		// without keeping the aspect ratio.
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
