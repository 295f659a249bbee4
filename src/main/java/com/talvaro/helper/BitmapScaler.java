/*
 * Shrinks a bitmap to fit inside a width and height while keeping its aspect ratio; a bitmap
 * already within both limits is returned as is and never enlarged.
 */
package com.talvaro.helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapScaler {
	public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
		int originalWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();

		if (originalWidth <= width && originalHeight <= height) {
			return bitmap;
		}

		// The smaller ratio wins: 2000x1000 into 500x500 gives min(0.25, 0.5) = 0.25, so the
		// result is 500x250.
		float scale = Math.min(width / (float)originalWidth,
			height / (float)originalHeight);

		Matrix matrix = new Matrix();

		matrix.postScale(scale, scale);

		return Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, false);
	}
}
