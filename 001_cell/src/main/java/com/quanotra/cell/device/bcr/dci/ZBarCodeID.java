/*
 * Translates integer symbol codes into barcode types through a static map. Codes not listed here
 * give null, so callers must check for it.
 */
package com.quanotra.cell.device.bcr.dci;

import com.quanotra.cell.device.bcr.utility.BARCODE;

import java.util.HashMap;
import java.util.Map;

public final class ZBarCodeID {
	private final static Map<Integer, BARCODE.TYPE> mBarcodeType = new HashMap<Integer, BARCODE.TYPE>() {
		private static final long serialVersionUID = -3058053240520634631L;

		{
			put(39, BARCODE.TYPE.CODE_39);
			put(13, BARCODE.TYPE.EAN_13);
			put(8, BARCODE.TYPE.EAN_8);
			put(128, BARCODE.TYPE.CODE_128);
			put(93, BARCODE.TYPE.CODE_93);
			put(25, BARCODE.TYPE.INDUSTRIAL_2OF5);
			put(38, BARCODE.TYPE.CODABAR);
			put(34, BARCODE.TYPE.GS1_DATABAR);
			put(35, BARCODE.TYPE.GS1_DATABAR_EXPANDED);
			put(10, BARCODE.TYPE.EAN_8_ADDON_2);
			put(14, BARCODE.TYPE.EAN_8_ADDON_5);
			put(57, BARCODE.TYPE.PDF417);
			put(64, BARCODE.TYPE.QR_CODE);
			put(12, BARCODE.TYPE.UPC_A);
			put(9, BARCODE.TYPE.UPC_E);
		}
	};

	/**
	 * barType is autoboxed to an Integer key; for example, 13 gives EAN_13 and 11 gives null.
	 */
	public static BARCODE.TYPE get(int barType) {
		return mBarcodeType.get(barType);
	}
}
