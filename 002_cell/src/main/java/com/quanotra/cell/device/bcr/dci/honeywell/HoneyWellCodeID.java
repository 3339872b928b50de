/*
 * Maps the single-character code IDs that a Honeywell reader puts in front of its scan data to the
 * barcode types each one can stand for. The static table is built once and handed to the McCodeID
 * superclass on construction, so every instance shares the same map. A static helper does the
 * reverse lookup, from a type name back to its code ID byte. Several IDs cover two types, so a
 * forward lookup can return more than one candidate.
 */
package com.quanotra.cell.device.bcr.dci.honeywell;

import com.quanotra.cell.device.bcr.dci.McCodeID;
import com.quanotra.cell.device.bcr.utility.BARCODE;

import java.util.HashMap;

public class HoneyWellCodeID  extends McCodeID {
    /**
     * Built as an anonymous HashMap subclass whose instance initializer fills it; the
     * serialVersionUID is there because HashMap is Serializable. Keys are one ASCII character
     * each, and the values hold one or two types, e.g. "s" yields both QR_CODE and MICRO_QR, which
     * the ID alone cannot tell apart.
     */
    private static final HashMap<String,BARCODE.TYPE[]> mCodeIdMap = new HashMap<String,BARCODE.TYPE[]>(){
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
            // COUPON_CODE is listed here and under "c" too, so a reverse lookup for it has two
            // possible keys.
            put("d", new BARCODE.TYPE[]{BARCODE.TYPE.EAN_13, BARCODE.TYPE.COUPON_CODE});
            put("D", new BARCODE.TYPE[]{BARCODE.TYPE.EAN_8});
            put("y",new BARCODE.TYPE[]{BARCODE.TYPE.GS1_DATABAR, BARCODE.TYPE.COMPOSITE});
            put("{",new BARCODE.TYPE[]{BARCODE.TYPE.GS1_DATABAR_LIMITED});
            put("}",new BARCODE.TYPE[]{BARCODE.TYPE.GS1_DATABAR_EXPANDED});
            put(",", new BARCODE.TYPE[]{BARCODE.TYPE.INFO_MAIL});
            put("M", new BARCODE.TYPE[]{BARCODE.TYPE.INTELLIGENT_MAIL});
            put("e", new BARCODE.TYPE[]{BARCODE.TYPE.INTERLEAVED_2OF5});
            put("J", new BARCODE.TYPE[]{BARCODE.TYPE.JAPANESE_POSTAL});
            put("K", new BARCODE.TYPE[]{BARCODE.TYPE.KIX_CODE});
            put("?", new BARCODE.TYPE[]{BARCODE.TYPE.KOREAN_POST});
            put("m", new BARCODE.TYPE[]{BARCODE.TYPE.MATRIX_2OF5});
            put("x", new BARCODE.TYPE[]{BARCODE.TYPE.MAXICODE});
            put("R", new BARCODE.TYPE[]{BARCODE.TYPE.MICRO_PDF});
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

    public HoneyWellCodeID()
    {
        // Passes the shared static map itself rather than a per-instance copy.
        super(mCodeIdMap);
    }

    /**
     * Looks up the Honeywell code ID character for the given barcode type name.
     * @return the code ID byte, or 0 if the type is unknown or not mapped
     */
    public static byte getCodeId(String barcodeType)
    {
        // Any name that resolves to UNKNOWN skips the search, so the method returns 0.
        BARCODE.TYPE barType = BARCODE.TYPE.get(barcodeType);
        byte value = 0;
        if(barType != BARCODE.TYPE.UNKNOWN)
        {
            // This is a linear scan over every key, with no reverse index; a type that no key
            // lists also leaves value at 0.
            for (String key : mCodeIdMap.keySet()) {
                BARCODE.TYPE[] types = mCodeIdMap.get(key);
                for(BARCODE.TYPE type : types){
                    if(type == barType){
                        // Keys are single ASCII characters, so the first byte is the whole ID,
                        // e.g. "j" gives 106 for CODE_128.
                        value = key.getBytes()[0];
                        // This break leaves only the inner loop, so the scan goes on and a later
                        // matching key overwrites value. For COUPON_CODE, which both "d" and "c"
                        // list, the byte returned follows the HashMap's iteration order.
                        break;
                    }
                }
            }
        }
        return value;
    }
}
