/*
 * Maps code IDs to barcode types and passes the table to McCodeID through the constructor. Unlike
 * OpticonCodeID, one ID can stand for several types, so the array stored for an ID may hold two,
 * three or four entries. IDs come in two lengths: a single character, or three characters starting
 * with "P".
 */
package com.quanotra.cell.device.bcr.dci;

import com.quanotra.cell.device.bcr.utility.BARCODE;

import java.util.HashMap;

public class SymbolCodeID extends McCodeID {
	/**
	 * One-character and three-character keys share this map, so the caller must pass the full ID,
	 * such as "P01", to reach the "P" entries. "P" alone is not a key. Keys are case-sensitive,
	 * and "z" is lowercase.
	 */
	private static final HashMap<String, BARCODE.TYPE[]> mCodeIdMap = new HashMap<String, BARCODE.TYPE[]>() {
		private static final long serialVersionUID = 1L;

		{
			put("A", new BARCODE.TYPE[] { BARCODE.TYPE.UPC_EAN });
			put("B", new BARCODE.TYPE[] { BARCODE.TYPE.CODE_39, BARCODE.TYPE.CODE_32 });
			put("C", new BARCODE.TYPE[] { BARCODE.TYPE.CODABAR });
			put("D", new BARCODE.TYPE[] { BARCODE.TYPE.CODE_128, BARCODE.TYPE.ISBT_128 });
			put("E", new BARCODE.TYPE[] { BARCODE.TYPE.CODE_93 });
			put("F", new BARCODE.TYPE[] { BARCODE.TYPE.INTERLEAVED_2OF5 });
			put("G", new BARCODE.TYPE[] { BARCODE.TYPE.DISCRETE_2OF5, BARCODE.TYPE.IATA });
			put("H", new BARCODE.TYPE[] { BARCODE.TYPE.CODE_11 });
			put("J", new BARCODE.TYPE[] { BARCODE.TYPE.MSI_PLESSEY });
			put("K", new BARCODE.TYPE[] { BARCODE.TYPE.GS1_128 });
			put("L", new BARCODE.TYPE[] { BARCODE.TYPE.BOOKLAND });
			put("M", new BARCODE.TYPE[] { BARCODE.TYPE.TRIOPTIC });
			put("N", new BARCODE.TYPE[] { BARCODE.TYPE.COUPON_CODE });
			put("R", new BARCODE.TYPE[] { BARCODE.TYPE.GS1_DATABAR });
			put("S", new BARCODE.TYPE[] { BARCODE.TYPE.MATRIX_2OF5 });
			put("T", new BARCODE.TYPE[] { BARCODE.TYPE.COMPOSITE, BARCODE.TYPE.TLC_39 });
			put("U", new BARCODE.TYPE[] { BARCODE.TYPE.CHINESE_POST });
			put("V", new BARCODE.TYPE[] { BARCODE.TYPE.KOREAN_POST });
			// This ID covers four types, the largest group in the table.
			put("X", new BARCODE.TYPE[] { BARCODE.TYPE.PDF417, BARCODE.TYPE.MACRO_PDF417, BARCODE.TYPE.MICRO_PDF417, BARCODE.TYPE.ISSN });
			put("z", new BARCODE.TYPE[] { BARCODE.TYPE.AZTEC, BARCODE.TYPE.AZTEC_RUNES });
			put("P00", new BARCODE.TYPE[] { BARCODE.TYPE.DATA_MATRIX });
			put("P01", new BARCODE.TYPE[] { BARCODE.TYPE.QR_CODE, BARCODE.TYPE.MICRO_QR });
			put("P02", new BARCODE.TYPE[] { BARCODE.TYPE.MAXICODE });
			put("P03", new BARCODE.TYPE[] { BARCODE.TYPE.US_POSTNET });
			put("P04", new BARCODE.TYPE[] { BARCODE.TYPE.US_PLANET });
			put("P05", new BARCODE.TYPE[] { BARCODE.TYPE.JAPANESE_POSTAL });
			put("P06", new BARCODE.TYPE[] { BARCODE.TYPE.UK_POSTAL });
			put("P08", new BARCODE.TYPE[] { BARCODE.TYPE.KIX_CODE });
			put("P09", new BARCODE.TYPE[] { BARCODE.TYPE.AUSTRALIAN_POSTAL });
			put("P0A", new BARCODE.TYPE[] { BARCODE.TYPE.USPS_4CB, BARCODE.TYPE.ONE_CODE, BARCODE.TYPE.INTELLIGENT_MAIL });
			put("P0B", new BARCODE.TYPE[] { BARCODE.TYPE.UPU_FICS_POSTAL });
		}
	};

	public SymbolCodeID() {
		super(mCodeIdMap);
	}
}
