package com.quanotra.cell.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class McBitmap {

	/** The picture in the file at path, or null when it can't be read. */
	public static Bitmap load(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap resize(Bitmap bitmap, int width, int height) {
		// Passing true asks for filtered scaling, which is smoother than nearest-pixel when
		// shrinking or enlarging.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
