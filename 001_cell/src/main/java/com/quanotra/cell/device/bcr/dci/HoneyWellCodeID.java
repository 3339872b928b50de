/*
 * Maps one-character code IDs to one or more BARCODE.TYPE values and passes the table to McCodeID
 * for lookups by ID. getCodeId does the reverse: it turns a type name into the ID byte by scanning
 * the same table. Some types appear under more than one key, so the reverse lookup is not unique
 * for them.
 */
package com.quanotra.cell.device.bcr.dci;

import com.quanotra.cell.device.bcr.utility.BARCODE;

import java.util.HashMap;

public class HoneyWellCodeID extends McCodeID {
	
	/**
	 * The map is static and shared by every instance. It is filled once by the anonymous subclass
	 * initializer. McCodeID.getType(String) returns only the first element of each array; for
	 * example, "i" yields CODE_93, never CODE_93I.
	 */
	private static final HashMap<String, BARCODE.TYPE []> mCodeIdMap = new HashMap<String, BARCODE.TYPE []>() {
		private static final long serialVersionUID = 1L;
		{
			put("A", new BARCODE.TYPE[]{BARCODE.TYPE.AUSTRALIAN_POSTAL});
			put("z", new BARCODE.TYPE[]{BARCODE.TYPE.AZTEC});
			put("B", new BARCODE.TYPE[]{BARCODE.TYPE.UK_POSTAL});
			put("C", new BARCODE.TYPE[]{BARCODE.TYPE.CANADIAN_POSTAL});
			put("Q", new BARCODE.TYPE[]{BARCODE.TYPE.CHINESE_POST});
			put("H", new BARCODE.TYPE[]{BARCODE.TYPE.CHINESE_SENSIBLE});
			put("a", new BARCODE.TYPE[]{BARCODE.TYPE.CODABAR});
			put("V", new BARCODE.TYPE[]{BARCODE.TYPE.CODABLOCK_A});
			put("q", new BARCODE.TYPE[]{BARCODE.TYPE.CODABLOCK_F});
			put("h", new BARCODE.TYPE[]{BARCODE.TYPE.CODE_11});
			put("j", new BARCODE.TYPE[]{BARCODE.TYPE.CODE_128});
			put("I", new BARCODE.TYPE[]{BARCODE.TYPE.GS1_128});
			put("o", new BARCODE.TYPE[]{BARCODE.TYPE.CODE_16K});
			put("<", new BARCODE.TYPE[]{BARCODE.TYPE.IT_PHARM});
			put("b", new BARCODE.TYPE[]{BARCODE.TYPE.CODE_39});
			put("l", new BARCODE.TYPE[]{BARCODE.TYPE.CODE_49});
			put("i", new BARCODE.TYPE[]{BARCODE.TYPE.CODE_93, BARCODE.TYPE.CODE_93I});
			put("w", new BARCODE.TYPE[]{BARCODE.TYPE.DATA_MATRIX});
			// COUPON_CODE is also listed under "c". Which of the two IDs getCodeId returns for it
			// depends on the HashMap's iteration order.
			put("d", new BARCODE.TYPE[]{BARCODE.TYPE.EAN_13, BARCODE.TYPE.COUPON_CODE});
			put("D", new BARCODE.TYPE[]{BARCODE.TYPE.EAN_8});
			put("y", new BARCODE.TYPE[]{BARCODE.TYPE.GS1_DATABAR, BARCODE.TYPE.COMPOSITE});
			put("{", new BARCODE.TYPE[]{BARCODE.TYPE.GS1_DATABAR_LIMITED});
			put("}", new BARCODE.TYPE[]{BARCODE.TYPE.GS1_DATABAR_EXPANDED});
			put(",", new BARCODE.TYPE[]{BARCODE.TYPE.INFO_MAIL});
			put("M", new BARCODE.TYPE[]{BARCODE.TYPE.INTELLIGENT_MAIL});
			put("e", new BARCODE.TYPE[]{BARCODE.TYPE.INTERLEAVED_2OF5});
			put("J", new BARCODE.TYPE[]{BARCODE.TYPE.JAPANESE_POSTAL});
			put("K", new BARCODE.TYPE[]{BARCODE.TYPE.KIX_CODE});
			put("?", new BARCODE.TYPE[]{BARCODE.TYPE.KOREAN_POST});
			put("m", new BARCODE.TYPE[]{BARCODE.TYPE.MATRIX_2OF5});
			put("x", new BARCODE.TYPE[]{BARCODE.TYPE.MAXICODE});
			put("R", new BARCODE.TYPE[]{BARCODE.TYPE.MICRO_PDF417});
			put("g", new BARCODE.TYPE[]{BARCODE.TYPE.MSI_PLESSEY});
			put("Y", new BARCODE.TYPE[]{BARCODE.TYPE.NEC_2OF5});
			put("O", new BARCODE.TYPE[]{BARCODE.TYPE.OCR});
			put("r", new BARCODE.TYPE[]{BARCODE.TYPE.PDF417});
			put("L", new BARCODE.TYPE[]{BARCODE.TYPE.US_PLANET});
			put("N", new BARCODE.TYPE[]{BARCODE.TYPE.POSTAL_4I});
			put("n", new BARCODE.TYPE[]{BARCODE.TYPE.UK_PLESSEY});
			put("W", new BARCODE.TYPE[]{BARCODE.TYPE.POSI_CODE});
			put("P", new BARCODE.TYPE[]{BARCODE.TYPE.US_POSTNET});
			put("s", new BARCODE.TYPE[]{BARCODE.TYPE.QR_CODE, BARCODE.TYPE.MICRO_QR});
			put("f", new BARCODE.TYPE[]{BARCODE.TYPE.INDUSTRIAL_2OF5, BARCODE.TYPE.IATA});
			put("T", new BARCODE.TYPE[]{BARCODE.TYPE.COMPOSITE_TLC_39});
			put("t", new BARCODE.TYPE[]{BARCODE.TYPE.TELEPEN});
			put("=", new BARCODE.TYPE[]{BARCODE.TYPE.TRIOPTIC});
			put("c", new BARCODE.TYPE[]{BARCODE.TYPE.UPC_A, BARCODE.TYPE.COUPON_CODE});
			put("E", new BARCODE.TYPE[]{BARCODE.TYPE.UPC_E, BARCODE.TYPE.UPC_E1});
		}
	};
	
	public HoneyWellCodeID() {
		super(mCodeIdMap);
	}
	
	/**
	 * value is resolved through BARCODE.TYPE.get. An unknown name returns 0, and so does a type
	 * that appears in no array.
	 */
	public static byte getCodeId(String value) {
		
		BARCODE.TYPE type = BARCODE.TYPE.get(value);
		if (type == BARCODE.TYPE.UNKNOWN) { return 0; }
		
		// The last matching key in iteration order wins.
		byte id = 0;
		// The break leaves only the inner loop, so the scan goes on through every key.
		for(String key : mCodeIdMap.keySet()) {
			BARCODE.TYPE [] types = mCodeIdMap.get(key);
			for (BARCODE.TYPE t : types) {
				if (t == type) {
					// Each key is one ASCII character, so its first byte is that character's code.
					// For example, "j" gives 0x6A.
					id = key.getBytes()[0];
					break;
				}
			}
		}
		return id;
	}
}
