/*
 * Stateless bitmap helpers: comp decodes an image file at reduced size, compressBmpToFile writes a
 * bitmap as JPEG, and toOvalBitmap masks a bitmap to an ellipse.
 */
package com.telderex.android.normal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩、裁剪工具
 */
public class PictureUtil {

	/**
	 * 以JPEG格式保存到文件(覆盖)
	 */
	public static void compressBmpToFile(Bitmap bmp, File file, int quality) {
		// A null bitmap writes nothing and leaves any existing file untouched; I/O errors are only
		// printed.
		if (bmp == null) {
			return;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// quality runs 0-100 for JPEG; the boolean result of compress is ignored.
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 按2的幂缩小解码，使长边不超过maxSize像素；解码失败返回null
	 */
	public static Bitmap comp(String srcPath, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the dimensions and allocates no pixels.
		BitmapFactory.decodeFile(srcPath, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Doubles until the long side fits. For 3000x2000 with maxSize 800, 3000 and 1500 are too
		// big and 750 fits, so sample 4 decodes about 750x500.
		while (longSide / sample > maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(srcPath, options);
	}

	/**
	 * 裁成椭圆(正方形图片为圆形)
	 */
	public static Bitmap toOvalBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				paint);
		// The opaque oval is drawn first; SRC_IN then keeps bitmap pixels only inside it, and
		// ARGB_8888 leaves the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
