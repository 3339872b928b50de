package com.quanotra.cell.device.bcr.dci.code;

import android.content.Context;

import com.quanotra.cell.device.bcr.utility.BARCODE;

import java.util.ArrayList;

/**
 * Maps an AIM/ISO 15424 symbology identifier such as "]E0" to the barcode types it may stand for.
 * One identifier can yield several types, and the first one added is the primary type.
 */
public class AimIso15424CodeID {

    /**
     * This list is filled only once, in the constructor. It may hold duplicates, because some
     * branches add the same type twice.
     */
    private ArrayList<BARCODE.TYPE> mBarcodeTypes = new ArrayList<>();
    private String mDelimeter = "|";

    /**
     * An identifier with no ']' or fewer than two characters after it leaves the list empty.
     * getBarcodeType then returns UNKNOWN.
     */
    public AimIso15424CodeID(String aimID) {
        verifyBarcodeType(aimID);
    }

    /**
     * Returns a new array on each call, in the order the types were added, so callers cannot
     * change the internal list.
     */
    public BARCODE.TYPE[] getTypes() {
        BARCODE.TYPE[] types = new BARCODE.TYPE[mBarcodeTypes.size()];
        int i = 0;
        for (BARCODE.TYPE t : mBarcodeTypes) {
            types[i++] = t;
        }
        return types;
    }

    /**
     * The first type added is treated as the best match. For "]E0" this is UPC_EAN13_E0, not the
     * later UPC_A.
     */
    public BARCODE.TYPE getBarcodeType() {
        if (mBarcodeTypes.isEmpty()) {
            return BARCODE.TYPE.UNKNOWN;
        } else {
            return mBarcodeTypes.get(0);
        }
    }

    /**
     * This only affects later toString calls. It is not applied to the identifier already parsed.
     */
    public void setDelimeter(String delimeter) {
        mDelimeter = delimeter;
    }

    private void verifyBarcodeType(String aimID) {
        // ISO 15424 Add-on charactor Modified Code as follow:
        // ISO 15424 Char. 3.  <prefix><coding identifier><modifier character> ]Aim ID
        // pos:                0  1   2   3 4

        int indexID = aimID.indexOf(']');
        // The ']' may have a prefix before it. Parsing needs two characters after it, so "]E"
        // alone is rejected; for "x]E0", indexID is 1 and the length must be at least 4.
        if (indexID == -1 || indexID + 2 >= aimID.length()) {
            return;
        }

        char codeID = aimID.charAt(indexID + 1);
        char modifier = aimID.charAt(indexID + 2);

        // Code letters not listed here, and modifiers not matched in the helpers below, add
        // nothing. The result is then UNKNOWN.
        switch (codeID) {
            case 'A':   // Code 39
                checkCode39Modifier(modifier);
                break;
            case 'B':   // Telepen
                mBarcodeTypes.add(BARCODE.TYPE.TELEPEN);
                break;
            case 'C':   // Code 128, ISBT 128
                check128Modifier(modifier);
                break;
            case 'E': // EAN/UPC
                checkUpcEanModifier(modifier);
                break;
            case 'F':   // Codabar
                checkCodabarModifier(modifier);
                break;
            case 'G':   // Code 93
                mBarcodeTypes.add(BARCODE.TYPE.CODE_93);
                break;

            case 'H':   // Code 11
                mBarcodeTypes.add(BARCODE.TYPE.CODE_11);
                break;

            case 'I':   // Interleaved 2 of 5
                mBarcodeTypes.add(BARCODE.TYPE.INTERLEAVED_2OF5);
                break;
            case 'L':   // PDF417, MicroPDF, etc
                checkPDF417Modifier(modifier);
                break;

            case 'M':   // MSI Plessey code variants
                mBarcodeTypes.add(BARCODE.TYPE.MSI_PLESSEY);
                break;

            case 'O':   // CodeBlock F
                mBarcodeTypes.add(BARCODE.TYPE.CODABLOCK_F);
                break;

            case 'P':    // UK Plessey
                mBarcodeTypes.add(BARCODE.TYPE.UK_PLESSEY);
                break;

            case 'Q':   // QR Code, Micro QR
                checkQRModifier(modifier);
                break;

            case 'R':   // IATA
                mBarcodeTypes.add(BARCODE.TYPE.IATA);
                break;

            case 'S':   // 2 of 5 - Industrial/Data Logic
                mBarcodeTypes.add(BARCODE.TYPE.INDUSTRIAL_2OF5);
                break;

            case 'U':   // Maxicode
                mBarcodeTypes.add(BARCODE.TYPE.MAXICODE);
                break;

            case 'X':   // Post codes, matrix 2 of 5, etc.
                checkStart_X_Modifier(modifier);
                break;

            case 'd':    // DataMatrix
                checkDataMatrixModifier(modifier);
                break;

            case 'e':   // All RSS (not 1D) - Databar EXP, ECC etc
                checkDatabarModifier(modifier);
                break;

            // checkAztecModifier has already added AZTEC, so this line adds it again. AZTEC
            // therefore appears two or three times.
            case 'z':   // Aztec
                checkAztecModifier(modifier);
                mBarcodeTypes.add(BARCODE.TYPE.AZTEC);
                break;
        }
    }

    private void checkUpcEanModifier(char modifier) {
        switch (modifier) {
            // A single modifier '0' covers several UPC/EAN variants, so all of them are offered as
            // candidates.
            case '0':   // EAN-8/UPC-E w/o add-on and EAN-13/UPC-A w/o add-on
                mBarcodeTypes.add(BARCODE.TYPE.UPC_EAN13_E0);
                mBarcodeTypes.add(BARCODE.TYPE.UPC_A);
                mBarcodeTypes.add(BARCODE.TYPE.UPC_E);
                mBarcodeTypes.add(BARCODE.TYPE.EAN_13);
                break;

            case '4':   // Only EAN-8
                mBarcodeTypes.add(BARCODE.TYPE.EAN_8);
                break;

            case '3':   // All add-on
                mBarcodeTypes.add(BARCODE.TYPE.UPC_EAN13_E0_ADDON);
                mBarcodeTypes.add(BARCODE.TYPE.UPC_A_ADDON_2);
                mBarcodeTypes.add(BARCODE.TYPE.UPC_A_ADDON_5);
                mBarcodeTypes.add(BARCODE.TYPE.UPC_E_ADDON_2);
                mBarcodeTypes.add(BARCODE.TYPE.UPC_E_ADDON_5);
                mBarcodeTypes.add(BARCODE.TYPE.EAN_13_ADDON_2);
                mBarcodeTypes.add(BARCODE.TYPE.EAN_13_ADDON_5);
                break;

            case '7':   // Only EAN-8 ADD-On
                mBarcodeTypes.add(BARCODE.TYPE.EAN_8_ADDON);
                mBarcodeTypes.add(BARCODE.TYPE.EAN_8_ADDON_2);
                mBarcodeTypes.add(BARCODE.TYPE.EAN_8_ADDON_5);
                break;
        }
    }

    private void checkCode39Modifier(char modifier) {
        // modifier:
        // 0-3 : Full ASCII not enabled
        // 4-7 : Full ASCII enabled
        switch (modifier) {
            case '4':
            case '5':
            case '6':
            case '7':
                mBarcodeTypes.add(BARCODE.TYPE.CODE_39_FULL_ASCII);
                break;

            case '0':
            case '1':
            case '2':
            case '3':
                mBarcodeTypes.add(BARCODE.TYPE.CODE_39);
                break;
        }
    }

    private void checkCodabarModifier(char modifier) {
        // modifier:
        // 0, 2, 4, 6 : Codabar
        // 1, 3, 5, 7 : Codabar ABC
        switch (modifier) {
            case '0':
            case '2':
            case '4':
            case '6':
                mBarcodeTypes.add(BARCODE.TYPE.CODABAR);
                break;
            case '1':
            case '3':
            case '5':
            case '7':
                mBarcodeTypes.add(BARCODE.TYPE.CODABAR_ABC);
                break;
        }
    }

    private void check128Modifier(char modifier) {
        // Modifier:
        // 0 : Regular Code 128
        // 1 : FNC1 in first position : GS1-128
        // 2 : FNC1 in second position. ISBT 128 concat of 2 code 128
        // 3 : GS1 128 version of ISBT 128 concat of 2  (Discontinued)
        // 4-9. Reserved
        switch (modifier) {
            // Modifiers '2' and '3' (ISBT) and the reserved values add no type.
            case '0':
                mBarcodeTypes.add(BARCODE.TYPE.CODE_128);
                break;
            case '1':
                mBarcodeTypes.add(BARCODE.TYPE.GS1_128);
                break;
        }
    }

    private void checkDatabarModifier(char modifier) {
        // Note the Printable ASCII, i.e. space - tilde (0x20 - 0x7E). 30 to 39 is digits
        // 41-5A is upper case A to Z
        // 61-7A is lower case a to z
        // Modifier:
        // 0 : GS1 DataBar
        // 1 : Composite code with Linear DataBar
        // 2,3 : Reserved for future multi-packet modes
        // 4-9,A-C : Reserved
        // E-L : Reserved
        // M,N,O : No Specified Mod Chars
        // P,Q : No Specified mod chars
        switch (modifier) {
            // Plain DataBar also lists the composite types, so a composite read reported with
            // modifier '0' still matches.
            case '0':
                mBarcodeTypes.add(BARCODE.TYPE.GS1_DATABAR);
                // we include all composite etc types
                mBarcodeTypes.add(BARCODE.TYPE.COMPOSITE_CC_A);
                mBarcodeTypes.add(BARCODE.TYPE.COMPOSITE_CC_B);
                mBarcodeTypes.add(BARCODE.TYPE.COMPOSITE_CC_C);
                break;
            case '1':
                mBarcodeTypes.add(BARCODE.TYPE.COMPOSITE_CC_A);
                mBarcodeTypes.add(BARCODE.TYPE.COMPOSITE_CC_B);
                mBarcodeTypes.add(BARCODE.TYPE.COMPOSITE_CC_C);
                break;
        }
    }

    private void checkDataMatrixModifier(char modifier) {
        // Modifier:
        // 0 : ECC 000 - ECC 140
        // 1-6 : ECC 200
        mBarcodeTypes.add(BARCODE.TYPE.DATA_MATRIX);
        switch (modifier) {
            case '0':
                mBarcodeTypes.add(BARCODE.TYPE.DATA_MATRIX_ECC140);
                break;

            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
                mBarcodeTypes.add(BARCODE.TYPE.DATA_MATRIX_ECC200);
                break;
        }
    }

    private void checkAztecModifier(char modifier) {
        // AZTEC is added before the switch, so any modifier yields at least AZTEC as the primary
        // type.
        mBarcodeTypes.add(BARCODE.TYPE.AZTEC);
        switch (modifier) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case 'A':
            case 'B':
                mBarcodeTypes.add(BARCODE.TYPE.AZTEC);
                break;
            case 'C':
                mBarcodeTypes.add(BARCODE.TYPE.AZTEC_RUNES);
                break;
        }
    }

    private void checkPDF417Modifier(char modifier) {
        // Modifier
        // 0-2 : PDF417
        // 3-5 : Macro PDF417
        switch (modifier) {
            case '0':
            case '1':
            case '2':
                mBarcodeTypes.add(BARCODE.TYPE.PDF417);
                break;
            case '3':
            case '4':
            case '5':
                mBarcodeTypes.add(BARCODE.TYPE.MACRO_PDF);
                break;
        }
    }

    private void checkQRModifier(char modifier) {
        // Modifier
        // 0 : Model 2
        // 1 : Micro QR
        // 2,3,4 : Reserved
        // 5 : APM Mode
        // 6,7,A,B,C : Reserved
        // D - L : Reserved
        mBarcodeTypes.add(BARCODE.TYPE.QR_CODE);
        switch (modifier) {
            case '0':
                mBarcodeTypes.add(BARCODE.TYPE.QR_CODE);
                break;
            case '1':
                mBarcodeTypes.add(BARCODE.TYPE.MICRO_QR);
                break;
            case '2':
            case '3':
            case '4':
            case '5':
                mBarcodeTypes.add(BARCODE.TYPE.QR_CODE);
                break;

        }
    }

    private void checkStart_X_Modifier(char modifier) {
        // <Start char><coding ID> ] <Modifier Character> data
        // ]Xa	Australian Postal
        // ]Xe	US Planet
        // ]Xh	Chinese Post
        // ]Xi	Intelligent Mail (US Postnet variant )
        // ]Xj	Japanese Postal
        // ]Xk	Korean Postal
        // ]Xr	Royal Mail
        // ]Xt	US Postnet
        // ]Xu	UPU ID tag
        switch (modifier) {
            // Digits and capital letters here select non-postal symbologies. The lowercase letters
            // select postal codes, as listed above.
            case '0':
            case '1':
            case 'M':
                mBarcodeTypes.add(BARCODE.TYPE.MATRIX_2OF5);
                break;

            case '2':
            case '3':
            case 'N':
                mBarcodeTypes.add(BARCODE.TYPE.NEC_2OF5); //NEC_2OF5
                break;

            // There is no break here, so 'u' also adds GO_CODE.
            case 'u':
                mBarcodeTypes.add(BARCODE.TYPE.UPU_ID_TAG_POSTAL);

            case 'G':
                mBarcodeTypes.add(BARCODE.TYPE.GO_CODE);
                break;

            case 'H':
                mBarcodeTypes.add(BARCODE.TYPE.CHINESE_SENSIBLE);
                break;

            // There is no break here, so 'I' also adds PHARMACODE.
            case 'I':
                mBarcodeTypes.add(BARCODE.TYPE.IT_PHARM);

            case 'P':
                mBarcodeTypes.add(BARCODE.TYPE.PHARMACODE);
                break;

            case 'T':
                mBarcodeTypes.add(BARCODE.TYPE.TRIOPTIC);
                break;

            case 'a':
                mBarcodeTypes.add(BARCODE.TYPE.AUSTRALIAN_POSTAL);
                break;
            // There is no break here, so 'h' also adds KIX_CODE and KOREAN_POST, and 'd' also adds
            // KOREAN_POST.
            case 'h':
                mBarcodeTypes.add(BARCODE.TYPE.CHINESE_POST);

            case 'd':
                mBarcodeTypes.add(BARCODE.TYPE.KIX_CODE);   // KIX Postnet (also the same as Dutch Postal code)

            case 'k':
                mBarcodeTypes.add(BARCODE.TYPE.KOREAN_POST);
                break;
            case 'e':
                mBarcodeTypes.add(BARCODE.TYPE.US_PLANET);
                break;
            case 'i':
                mBarcodeTypes.add(BARCODE.TYPE.INTELLIGENT_MAIL); // Intelligent Mail Barcode
                break;
            case 'j':
                mBarcodeTypes.add(BARCODE.TYPE.JAPANESE_POSTAL);
                break;
            case 'r':
                mBarcodeTypes.add(BARCODE.TYPE.ROYAL_MAIL);
                break;
            case 't':
                mBarcodeTypes.add(BARCODE.TYPE.US_POSTNET);
                break;
        }
    }

    /**
     * Joins the localized type names with the delimiter and returns an empty string when no type
     * was found. With "|", two types give "A|B".
     */
    public String toString(Context context) {
        StringBuilder sb = new StringBuilder();

        for (BARCODE.TYPE t : mBarcodeTypes) {
            if (sb.length() > 0) {
                sb.append(mDelimeter);
            }
            sb.append(t.name(context));
        }
        return sb.toString();
    }
}
