package com.quanotra.cell.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/** Text (type "TEXT_TYPE") as a barcode picture of the named zxing format, dimension pixels square. */
public class QRCodeEncoder {

	private final String mContents;
	private final BarcodeFormat mFormat;
	private final int mDimension;

	/**
	 * Only data, format and dimension are kept. format must name a BarcodeFormat constant such as
	 * "QR_CODE", or valueOf throws.
	 */
	public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
		mContents = data;
		mFormat = BarcodeFormat.valueOf(format);
		mDimension = dimension;
	}

	/** The barcode in black on white, or null when there is no text. */
	public Bitmap encodeAsBitmap() throws WriterException {
		if (mContents == null || mContents.isEmpty()) return null;
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// Without this hint zxing encodes in its default character set, so text outside it would
		// not come back as written.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new MultiFormatWriter().encode(mContents, mFormat, mDimension, mDimension, hints);
		// The matrix can be larger than dimension, so the bitmap takes the matrix size rather than
		// dimension.
		int width = matrix.getWidth(), height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// This is row-major, matching setPixels below with a stride of width.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
