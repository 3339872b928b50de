/*
 * Maps the one-character code IDs that come before decoded data to barcode types, and passes that
 * table to McCodeID through the constructor. The table is static, so every instance shares one
 * map, built when the class loads. Keys are case-sensitive: "F" and "f" name different types, so
 * the incoming ID must keep its case. Each key maps to a one-element array, the same array form
 * SymbolCodeID uses for IDs that cover several types.
 */
package com.quanotra.cell.device.bcr.dci;

import com.quanotra.cell.device.bcr.utility.BARCODE;

import java.util.HashMap;

public class OpticonCodeID extends McCodeID {
	/**
	 * Built as an anonymous HashMap subclass whose instance initializer runs the put calls, which
	 * is why it carries a serialVersionUID. A repeated key would replace the earlier entry, and
	 * each ID below appears only once.
	 */
	private static final HashMap<String, BARCODE.TYPE[]> mCodeIdMap = new HashMap<String, BARCODE.TYPE[]>() {
		private static final long serialVersionUID = 1L;

		{
			put("C", new BARCODE.TYPE[] { BARCODE.TYPE.UPC_A });
			put("F", new BARCODE.TYPE[] { BARCODE.TYPE.UPC_A_ADDON_2 });
			put("G", new BARCODE.TYPE[] { BARCODE.TYPE.UPC_A_ADDON_5 });
			put("D", new BARCODE.TYPE[] { BARCODE.TYPE.UPC_E });
			put("H", new BARCODE.TYPE[] { BARCODE.TYPE.UPC_E_ADDON_2 });
			put("I", new BARCODE.TYPE[] { BARCODE.TYPE.UPC_E_ADDON_5 });
			put("B", new BARCODE.TYPE[] { BARCODE.TYPE.EAN_13 });
			put("L", new BARCODE.TYPE[] { BARCODE.TYPE.EAN_13_ADDON_2 });
			put("M", new BARCODE.TYPE[] { BARCODE.TYPE.EAN_13_ADDON_5 });
			put("A", new BARCODE.TYPE[] { BARCODE.TYPE.EAN_8 });
			put("J", new BARCODE.TYPE[] { BARCODE.TYPE.EAN_8_ADDON_2 });
			put("K", new BARCODE.TYPE[] { BARCODE.TYPE.EAN_8_ADDON_5 });

			put("V", new BARCODE.TYPE[] { BARCODE.TYPE.CODE_39 });
			put("W", new BARCODE.TYPE[] { BARCODE.TYPE.CODE_39_FULL_ASCII });
			put("Y", new BARCODE.TYPE[] { BARCODE.TYPE.IT_PHARM });
			put("R", new BARCODE.TYPE[] { BARCODE.TYPE.CODABAR });
			put("S", new BARCODE.TYPE[] { BARCODE.TYPE.CODABAR_ABC });
			put("f", new BARCODE.TYPE[] { BARCODE.TYPE.CODABAR_CX });
			put("O", new BARCODE.TYPE[] { BARCODE.TYPE.INDUSTRIAL_2OF5 });
			put("N", new BARCODE.TYPE[] { BARCODE.TYPE.INTERLEAVED_2OF5 });
			put("g", new BARCODE.TYPE[] { BARCODE.TYPE.S_CODE });
			put("Q", new BARCODE.TYPE[] { BARCODE.TYPE.MATRIX_2OF5 });
			put("w", new BARCODE.TYPE[] { BARCODE.TYPE.CHINESE_POST });
			put("P", new BARCODE.TYPE[] { BARCODE.TYPE.IATA });
			put("Z", new BARCODE.TYPE[] { BARCODE.TYPE.MSI_PLESSEY });
			put("d", new BARCODE.TYPE[] { BARCODE.TYPE.TELEPEN });
			put("a", new BARCODE.TYPE[] { BARCODE.TYPE.UK_PLESSEY });

			put("T", new BARCODE.TYPE[] { BARCODE.TYPE.CODE_128 });
			put("U", new BARCODE.TYPE[] { BARCODE.TYPE.CODE_93 });
			put("b", new BARCODE.TYPE[] { BARCODE.TYPE.CODE_11 });
			put("c", new BARCODE.TYPE[] { BARCODE.TYPE.KOREAN_POST });

			// Not every key is a letter: "0" and "3" are digit IDs, still one character long.
			put("0", new BARCODE.TYPE[] { BARCODE.TYPE.INTELLIGENT_MAIL });
			put("3", new BARCODE.TYPE[] { BARCODE.TYPE.US_POSTNET });

			put("y", new BARCODE.TYPE[] { BARCODE.TYPE.GS1_DATABAR });
			put("m", new BARCODE.TYPE[] { BARCODE.TYPE.COMPOSITE_CC_A });
			put("n", new BARCODE.TYPE[] { BARCODE.TYPE.COMPOSITE_CC_B });
			put("l", new BARCODE.TYPE[] { BARCODE.TYPE.COMPOSITE_CC_C });

			put("E", new BARCODE.TYPE[] { BARCODE.TYPE.CODABLOCK_F });
			put("t", new BARCODE.TYPE[] { BARCODE.TYPE.DATA_MATRIX });

			put("o", new BARCODE.TYPE[] { BARCODE.TYPE.AZTEC });
			put("e", new BARCODE.TYPE[] { BARCODE.TYPE.CHINESE_SENSIBLE });
			put("u", new BARCODE.TYPE[] { BARCODE.TYPE.QR_CODE });
			put("j", new BARCODE.TYPE[] { BARCODE.TYPE.MICRO_QR });
			put("v", new BARCODE.TYPE[] { BARCODE.TYPE.MAXICODE });
			put("r", new BARCODE.TYPE[] { BARCODE.TYPE.PDF417 });
			put("s", new BARCODE.TYPE[] { BARCODE.TYPE.MICRO_PDF417 });
		}
	};

	/**
	 * Hands the static table to McCodeID, so the getType lookup that OpticonPacket.barcodeType
	 * does resolves against these keys.
	 */
	public OpticonCodeID() {
		super(mCodeIdMap);
	}
}
