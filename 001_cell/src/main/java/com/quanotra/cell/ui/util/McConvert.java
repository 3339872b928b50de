package com.quanotra.cell.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quanotra.cell.util.McBitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class McConvert {

	/** The picture in the file at path, or null when there is none. */
	public static Drawable toDrawable(Context context, String path) {
		// A null path returns null before any decoding, so the caller can't tell a missing path
		// from an unreadable file.
		if (path == null) return null;
		Bitmap bitmap = McBitmap.load(path);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * The caller owns the returned stream and must close it; a missing file throws
	 * FileNotFoundException.
	 */
	public static InputStream toInputStream(Context context, File file) throws FileNotFoundException {
		return new FileInputStream(file);
	}
}
