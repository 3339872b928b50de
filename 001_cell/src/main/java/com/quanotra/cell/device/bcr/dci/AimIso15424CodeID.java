/*
 * Turns an AIM symbology identifier, a ']' followed by a code character and a modifier character,
 * into a list of barcode types, filled once by the constructor. verifyBarcodeType finds the ']'
 * and picks, from the code character, either one fixed type or a modifier check that appends its
 * matching types. getBarcodeType returns the first entry, getTypes copies the whole list, and
 * toString joins localized names using the delimiter, which setDelimeter can change before that
 * call.
 */
package com.quanotra.cell.device.bcr.dci;

import android.content.Context;

import com.quanotra.cell.device.bcr.utility.BARCODE;

import java.util.ArrayList;

public class AimIso15424CodeID {
	/**
	 * Holds types in the order they were appended, so the first entry is the one getBarcodeType
	 * reports; stays empty when nothing in the identifier is recognized.
	 */
	private ArrayList<BARCODE.TYPE> mBarcodeTypes;
	/**
	 * Read only by toString, placed between names; starts as "|".
	 */
	private String mDelimeter;
	
	public AimIso15424CodeID(String aimID) {
		mBarcodeTypes = new ArrayList<BARCODE.TYPE>();
		mDelimeter = "|";
		// All parsing happens here, so the type list is fixed once construction ends; a null aimID
		// throws NullPointerException at indexOf.
		verifyBarcodeType(aimID);
	}
	
	/**
	 * Copies the list into a fresh array of equal length, giving a zero-length array when nothing
	 * was recognized.
	 */
	public BARCODE.TYPE[] getTypes() {
		BARCODE.TYPE[] result = new BARCODE.TYPE[mBarcodeTypes.size()];
		
		int indexEnum = 0;
		for (BARCODE.TYPE type : mBarcodeTypes) {
			result[indexEnum++] = type;
		}
		return result;
	}	
	
	/**
	 * Falls back to UNKNOWN on an empty list; for "]E3" this returns UPC_EAN13_E0_ADDON, the first
	 * of the seven add-on types appended.
	 */
	public BARCODE.TYPE getBarcodeType() {
		if (mBarcodeTypes.isEmpty()) {
			return BARCODE.TYPE.UNKNOWN;
		}
		else {
			return mBarcodeTypes.get(0);
		}
	}
	
	public void setDelimeter(String delimeter) {
		mDelimeter = delimeter;
	}
		
	private void verifyBarcodeType(String aimID) {
		// Only the first ']' counts; any text before it is ignored and a string without one leaves
		// the list empty.
		int indexID = aimID.indexOf(']');
		
		if (indexID == -1) return;
		
		// Both characters after ']' are read before the switch, even for code characters that
		// ignore the modifier, so "]C" throws StringIndexOutOfBoundsException.
		char codeID = aimID.charAt(indexID + 1);
		char modifier = aimID.charAt(indexID + 2);
		
		switch (codeID) {
		case 'C': check128Modifier(modifier); break;
		case 'z': checkAztecModifier(modifier); mBarcodeTypes.add(BARCODE.TYPE.AZTEC); break;
		case 'B': mBarcodeTypes.add(BARCODE.TYPE.TELEPEN); break;
		case 'Q': checkQRModifier(modifier); break;
		case 'I': mBarcodeTypes.add(BARCODE.TYPE.INTERLEAVED_2OF5); break;
		case 'S': mBarcodeTypes.add(BARCODE.TYPE.INDUSTRIAL_2OF5); break;
		case 'E': checkUpcEanModifier(modifier); break;
		case 'X': checkStart_X_Modifier(modifier); break;
		case 'R': mBarcodeTypes.add(BARCODE.TYPE.IATA); break;
		case 'e': checkDatabarModifier(modifier); break;
		case 'd': checkDataMatrixModifier(modifier); break;
		case 'G': mBarcodeTypes.add(BARCODE.TYPE.CODE_93); break;
		case 'H': mBarcodeTypes.add(BARCODE.TYPE.CODE_11); break;
		case 'O': mBarcodeTypes.add(BARCODE.TYPE.CODABLOCK_F); break;
		case 'L': checkPDF417Modifier(modifier); break;
		case 'P': mBarcodeTypes.add(BARCODE.TYPE.UK_PLESSEY); break;
		case 'U': mBarcodeTypes.add(BARCODE.TYPE.MAXICODE); break;
		case 'M': mBarcodeTypes.add(BARCODE.TYPE.MSI_PLESSEY); break;
		case 'A': checkCode39Modifier(modifier); break;
		case 'F': checkCodabarModifier(modifier); break;
		// An unlisted code character appends nothing, so getBarcodeType returns UNKNOWN.
		default: break;
		}
	}
	
	/**
	 * Modifiers '0', '3' and '7' each append a whole family of related types, while '4' appends
	 * only EAN_8; any other modifier appends nothing.
	 */
	private void checkUpcEanModifier(char modifier) {
		switch (modifier) {
		case '0': mBarcodeTypes.add(BARCODE.TYPE.UPC_EAN13_E0);
				  mBarcodeTypes.add(BARCODE.TYPE.UPC_A);
				  mBarcodeTypes.add(BARCODE.TYPE.UPC_E);
				  mBarcodeTypes.add(BARCODE.TYPE.EAN_13);
				  break;
		case '3': mBarcodeTypes.add(BARCODE.TYPE.UPC_EAN13_E0_ADDON);
				  mBarcodeTypes.add(BARCODE.TYPE.UPC_A_ADDON_2);
				  mBarcodeTypes.add(BARCODE.TYPE.UPC_A_ADDON_5);
				  mBarcodeTypes.add(BARCODE.TYPE.UPC_E_ADDON_2);
				  mBarcodeTypes.add(BARCODE.TYPE.UPC_E_ADDON_5);
				  mBarcodeTypes.add(BARCODE.TYPE.EAN_13_ADDON_2);
				  mBarcodeTypes.add(BARCODE.TYPE.EAN_13_ADDON_5);
				  break;
		case '4': mBarcodeTypes.add(BARCODE.TYPE.EAN_8); break;
		case '7': mBarcodeTypes.add(BARCODE.TYPE.EAN_8_ADDON);
				  mBarcodeTypes.add(BARCODE.TYPE.EAN_8_ADDON_2);
				  mBarcodeTypes.add(BARCODE.TYPE.EAN_8_ADDON_5);	
				  break;
		default: break;
		}		
	}
	
	/**
	 * Modifiers '0' to '3' give CODE_39 and '4' to '7' give CODE_39_FULL_ASCII; other characters
	 * append nothing.
	 */
	private void checkCode39Modifier(char modifier) {
		switch (modifier) {
		case '0':
		case '1':
		case '2':
		case '3': mBarcodeTypes.add(BARCODE.TYPE.CODE_39); break;
		case '4':
		case '5':
		case '6':
		case '7': mBarcodeTypes.add(BARCODE.TYPE.CODE_39_FULL_ASCII); break;
		default: break;
		}	
	}
	
	/**
	 * Even modifiers '0' to '6' give CODABAR and odd ones '1' to '7' give CODABAR_ABC.
	 */
	private void checkCodabarModifier(char modifier) {
		switch (modifier) {
		case '0':
		case '2':
		case '4':
		case '6': mBarcodeTypes.add(BARCODE.TYPE.CODABAR); break;
		case '1':
		case '3':
		case '5':
		case '7': mBarcodeTypes.add(BARCODE.TYPE.CODABAR_ABC); break;
		default: break;
		}	
	}
		
	/**
	 * Only '0' and '1' are recognized; "]C2" leaves the list empty.
	 */
	private void check128Modifier(char modifier) {
		switch (modifier) {
		case '0': mBarcodeTypes.add(BARCODE.TYPE.CODE_128); break;
		case '1': mBarcodeTypes.add(BARCODE.TYPE.GS1_128); break;
		default: break;
		}
	}
	
	/**
	 * '0' puts GS1_DATABAR ahead of the three composite types, while '1' appends only the
	 * composites, so COMPOSITE_CC_A becomes the first entry.
	 */
	private void checkDatabarModifier(char modifier) {
		switch (modifier) {
		case '0': mBarcodeTypes.add(BARCODE.TYPE.GS1_DATABAR);
				  mBarcodeTypes.add(BARCODE.TYPE.COMPOSITE_CC_A);
				  mBarcodeTypes.add(BARCODE.TYPE.COMPOSITE_CC_B);
				  mBarcodeTypes.add(BARCODE.TYPE.COMPOSITE_CC_C);
				  break;
		case '1': mBarcodeTypes.add(BARCODE.TYPE.COMPOSITE_CC_A);
				  mBarcodeTypes.add(BARCODE.TYPE.COMPOSITE_CC_B);
				  mBarcodeTypes.add(BARCODE.TYPE.COMPOSITE_CC_C);
				  break;
		default: break;
		}
	}
	
	/**
	 * DATA_MATRIX is appended before the modifier is examined, so it is the first entry for every
	 * modifier; "]d1" yields DATA_MATRIX then DATA_MATRIX_ECC200.
	 */
	private void checkDataMatrixModifier(char modifier) {
		mBarcodeTypes.add(BARCODE.TYPE.DATA_MATRIX);
			switch (modifier) {
			case '0': mBarcodeTypes.add(BARCODE.TYPE.DATA_MATRIX_ECC140); break;
			case '1': case '2': case '3': case '4': case '5': case '6':
					  mBarcodeTypes.add(BARCODE.TYPE.DATA_MATRIX_ECC200); break;
			default: break;
			}	
	}
	
	private void checkAztecModifier(char modifier) {
		mBarcodeTypes.add(BARCODE.TYPE.AZTEC);
		switch (modifier) {
		case 'C': mBarcodeTypes.add(BARCODE.TYPE.AZTEC_RUNES); break;
		case '0': case '1': case '2': case '3': case '4': case '5': case '6':
		case '7': case '8': case '9': case 'A': case 'B':
			mBarcodeTypes.add(BARCODE.TYPE.AZTEC); 
			break;		
		default: break;
		}	
	}
	
	/**
	 * '0' to '2' give PDF417 and '3' to '5' give MACRO_PDF417.
	 */
	private void checkPDF417Modifier(char modifier) {
		switch (modifier) {
		case '0': case '1': case '2': mBarcodeTypes.add(BARCODE.TYPE.PDF417); break;
		case '3': case '4': case '5': mBarcodeTypes.add(BARCODE.TYPE.MACRO_PDF417); break;
		default: break;
		}	
	}
	
	/**
	 * QR_CODE is appended first for any modifier, so "]Q1" yields QR_CODE then MICRO_QR and
	 * getBarcodeType still reports QR_CODE.
	 */
	private void checkQRModifier(char modifier) {
		mBarcodeTypes.add(BARCODE.TYPE.QR_CODE);
		switch (modifier) {
		case '0': mBarcodeTypes.add(BARCODE.TYPE.QR_CODE); break;
		case '1': mBarcodeTypes.add(BARCODE.TYPE.MICRO_QR); break;
		case '2': case '3': case '4': case '5': mBarcodeTypes.add(BARCODE.TYPE.QR_CODE); break;
		default: break;
		}	
	}
	
	/**
	 * Several modifiers share a type here: '0', '1' and 'M' all give MATRIX_2OF5, and '2', '3' and
	 * 'N' give NEC_2OF5.
	 */
	private void checkStart_X_Modifier(char modifier) {
		switch (modifier) {
		case '0':
		case '1':
		case 'M': mBarcodeTypes.add(BARCODE.TYPE.MATRIX_2OF5); break;
		case '2':
		case '3':
		case 'N': mBarcodeTypes.add(BARCODE.TYPE.NEC_2OF5); break;
		case 'u': mBarcodeTypes.add(BARCODE.TYPE.UPU_ID_TAG_POSTAL); 
		case 'G': mBarcodeTypes.add(BARCODE.TYPE.GO_CODE); break;
		case 'H': mBarcodeTypes.add(BARCODE.TYPE.CHINESE_SENSIBLE); break;
		case 'I': mBarcodeTypes.add(BARCODE.TYPE.IT_PHARM); 
		case 'P': mBarcodeTypes.add(BARCODE.TYPE.PHARMACODE); break;
		case 'T': mBarcodeTypes.add(BARCODE.TYPE.TRIOPTIC); break;		
		case 'a': mBarcodeTypes.add(BARCODE.TYPE.AUSTRALIAN_POSTAL); break;
		case 'h': mBarcodeTypes.add(BARCODE.TYPE.CHINESE_POST); 		
		case 'd': mBarcodeTypes.add(BARCODE.TYPE.KIX_CODE);	
		case 'k': mBarcodeTypes.add(BARCODE.TYPE.KOREAN_POST); break;
		case 'e': mBarcodeTypes.add(BARCODE.TYPE.US_PLANET); break;
		case 'i': mBarcodeTypes.add(BARCODE.TYPE.INTELLIGENT_MAIL); break;
		case 'j': mBarcodeTypes.add(BARCODE.TYPE.JAPANESE_POSTAL); break;
		case 'r': mBarcodeTypes.add(BARCODE.TYPE.ROYAL_MAIL); break;
		case 't': mBarcodeTypes.add(BARCODE.TYPE.US_POSTNET); break;
		default: break;
		}		
	}
	
	/**
	 * Needs a Context because each name comes from nameof; the delimiter goes only between names,
	 * so one entry gives no delimiter and an empty list gives "".
	 */
	public String toString(Context context) {
		StringBuilder sb = new StringBuilder();
		
		for (BARCODE.TYPE type : mBarcodeTypes) {
			if (sb.length() > 0) sb.append(mDelimeter);
			sb.append(type.nameof(context));
		}
		
		return sb.toString();
	}	
}
