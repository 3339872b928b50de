package com.quanotra.cell.device.bcr.utility;

import android.content.Context;

import com.quanotra.cell.R;

/**
 * The <code>BARCODE</code> class contains various barcode attributes and related objects in scanner.
 * @see BCR
 */
public class BARCODE {

    /**
     * Enumeration of barcode attributes.
     * <p><code>ENABLE</code> enable or disable specific barcode type.</p>
     * <p><code>ENABLE_ONLY</code> enable specific barcode type and disable the other types.</p>
     * <p><code>LENGTH_MODE</code> select length mode of specific barcode type.</p>
     * <p><code>MIN_LENGTH</code> minimum length of specific barcode type (inclusive).</p>
     * <p><code>MAX_LENGTH</code> maximum length of specific barcode type (inclusive).</p>
     * <p><code>CHECK_CHECKDIGIT</code> whether applying check digit validation of specific barcode type.</p>
     * <p><code>TRANSMIT_CHECKDIGIT</code> whether transmit check digit of specific barcode type.</p>
     * <p><code>TRANSMIT_STSP</code> whether barcode data sent with start/stop characters.</p>
     * <p><code>TRANSMIT_LEADING_A</code> whether transmit the <b>A</b> character of UPC-A reading.</p>
     * <p><code>ENABLE_ISBN</code> enable ISBN feature of Bookland EAN.</p>
     * <p><code>ENABLE_ISSN</code> enable ISSN feature of Bookland EAN.</p>
     * <p><code>ENABLE_ISMN</code> enable ISMN feature of Bookland EAN.</p>
     * <p><code>ENABLE_A_TO_X_CONVERSION</code> enable start/stop character for Codabar.</p>
     * <p><code>ENABLE_COMPOSITE_ON_GS1</code> allow linkage flag enabled with all GS1 barcode types.</p>
     * <p><code>IGNORE_COMPOSITE_LINK_FLAG</code> ignore linkage flag and attempt to decode 2D component regardless of flag state.</p>
     */
    public static enum COMMAND {
        ENABLE,
        ENABLE_ONLY,
        DISABLE,
        PREFIX,
        SUFFIX,
        LENGTH_MODE,
        MIN_LENGTH,
        MAX_LENGTH,
        LENGTHS,
        ADDON_WAIT_TIME,
        LEADING_ZERO,
        LEADING_DIGIT,
        CHECK_CHECKDIGIT,
        TRANSMIT_CHECKDIGIT,
        TRANSMIT_STSP,
        TRANSMIT_LEADING_A,
        TRANSMIT_AS_UPC_A,
        TRANSMIT_AS_INTERLEAVED_2OF5,
        TRANSMIT_DASH,
        TRANSMIT_APP_ID,
        MINIMUM_DATA,
        CONVERSION_MODE,
        CHECK_MODE,
        READ_MODE,
        ENABLE_ISBN,
        ENABLE_ISSN,
        ENABLE_ISMN,
        ENABLE_CONCATENATION,
        ENABLE_SPACE_INSERTION,
        ENABLE_INTERCHAR_GAP,
        ENABLE_SPACE_CHECK,
        ENABLE_A_TO_X_CONVERSION,
        ENABLE_COMPOSITE_ON_GS1,
        IGNORE_COMPOSITE_LINK_FLAG;

        /**
         * Maps an index back to a constant by ordinal, so the declaration order above must match
         * whatever produced the index; inserting or reordering constants shifts every later value.
         * An index below 0 or past the last constant throws ArrayIndexOutOfBoundsException.
         */
        public static COMMAND valueof(int i) {
            return COMMAND.values()[i];
        }
    }

    /**
     * Barcode type identification.
     */
    public static enum TYPE {
        UPC_EAN,
        UPC_EAN13_E0,
        UPC_EAN13_E0_ADDON,

        UPC_A,
        UPC_A_ADDON,
        UPC_A_ADDON_2,
        UPC_A_ADDON_5,

        UPC_E,
        UPC_E_ADDON,
        UPC_E_ADDON_2,
        UPC_E_ADDON_5,

        UPC,
        UPC_ADDON_2,
        UPC_ADDON_5,
        UPC_E0,
        UPC_E0_ADDON_2,
        UPC_E0_ADDON_5,
        UPC_E1,
        EAN,
        EAN_13,
        EAN_13_ADDON,
        EAN_13_ADDON_2,
        EAN_13_ADDON_5,
        EAN_8,
        EAN_8_ADDON,
        EAN_8_ADDON_2,
        EAN_8_ADDON_5,
        EAN_ADDON_2,
        EAN_ADDON_5,
        BOOKLAND,
        ISSN,
        ISBN,
        ISMN,
        COUPON_CODE,

        CODE_39,
        CODE_39_FULL_ASCII,
        CODE_32,
        IT_PHARM,
        PHARMACODE,
        TRIOPTIC,

        CODABAR,
        CODABAR_ABC,
        CODABAR_CX,

        CODE_2OF5,
        INDUSTRIAL_2OF5,
        DISCRETE_2OF5,
        S_CODE,
        MATRIX_2OF5,
        MATRIX_POST,
        MATRIX_3OF5,
        NEC_2OF5,

        CHINESE_POST,
        KOREAN_POST,
        US_POSTNET,
        US_PLANET,
        UK_POSTAL,
        POSTAL_4I,
        CANADIAN_POSTAL,
        JAPANESE_POSTAL,
        AUSTRALIAN_POSTAL,
        BRITISH_POSTAL,
        ROYAL_MAIL,
        KIX_CODE,
        INTELLIGENT_MAIL,
        INFO_MAIL,
        ONE_CODE,
        USPS_4CB,
        UPU_FICS_POSTAL,
        UPU_ID_TAG_POSTAL,

        INTERLEAVED_2OF5,

        IATA,
        MSI_PLESSEY,
        TELEPEN,
        UK_PLESSEY,
        POSI_CODE,

        CODE_128,
        GS1_128,
        EAN_128,
        ISBT_128,
        CODE_93,
        CODE_93I,
        CODE_11,
        CODE_11_ONE_CHECKDIGIT,
        CODE_11_TWO_CHECKDIGITS,
        CODE_16K,
        CODE_49,
        GS1_DATABAR,
        GS1_DATABAR_LIMITED,
        GS1_DATABAR_EXPANDED,
        GS1_14,

        CODABLOCK_A,
        CODABLOCK_F,

        DATA_MATRIX,
        DATA_MATRIX_ECC140,
        DATA_MATRIX_ECC200,
        AZTEC,
        AZTEC_RUNES,
        CHINESE_SENSIBLE,

        COMPOSITE,
        COMPOSITE_CC_A,
        COMPOSITE_CC_B,
        COMPOSITE_CC_C,
        COMPOSITE_CC_AB,

        TLC_39,
        COMPOSITE_TLC_39,
        COMPOSITE_CODE_A,
        COMPOSITE_CODE_B,
        COMPOSITE_CODE_C,
        COMPOSITE_CCA_EAN128,
        COMPOSITE_CCA_EAN13,
        COMPOSITE_CCA_EAN8,
        COMPOSITE_CCA_RSS_EXP,
        COMPOSITE_CCA_RSS_LTD,
        COMPOSITE_CCA_RSS14,
        COMPOSITE_CCA_UPCA,
        COMPOSITE_CCA_UPCE,
        COMPOSITE_CCB_EAN128,
        COMPOSITE_CCB_EAN13,
        COMPOSITE_CCB_EAN8,
        COMPOSITE_CCB_RSS_EXP,
        COMPOSITE_CCB_RSS_LTD,
        COMPOSITE_CCB_RSS14,
        COMPOSITE_CCB_UPCA,
        COMPOSITE_CCB_UPCE,

        QR_CODE,
        MICRO_QR,
        MAXICODE,

        PDF417,
        MICRO_PDF417,
        MACRO_PDF417,
        GO_CODE,

        OCR,

        ALL_EXCLUDE_ADDON,
        ALL_1D,
        ALL_2D,
        ALL,

        EAN_PREFIX_378,
        EAN_PREFIX_434,

        UNKNOWN;

        /**
         * Cached per constant on first use, so each constant loads the resource array once and
         * later calls ignore the passed context.
         */
        private String[] namesArray;

        /**
         * Index is the ordinal, so the order of constants is part of the contract; an out-of-range
         * index throws ArrayIndexOutOfBoundsException instead of returning UNKNOWN.
         */
        public static TYPE get(int i) {
            return TYPE.values()[i];
        }

        /**
         * Case-insensitive lookup by constant name, e.g. "qr_code" gives QR_CODE. Null, empty or
         * unmatched names give UNKNOWN and never throw.
         */
        public static TYPE get(String name) {
            TYPE type = TYPE.UNKNOWN;

            if (name != null && !name.isEmpty()) {
                try {
                    type = TYPE.valueOf(name.toUpperCase());
                } catch (IllegalArgumentException e) {
                    ;
                }
            }

            return type;
        }

        /**
         * The string array is indexed by ordinal, so it needs at least one entry per constant in
         * the same order; a shorter array throws ArrayIndexOutOfBoundsException.
         */
        public String nameof(Context context) {
            if (namesArray == null)
                namesArray = context.getResources().getStringArray(R.array.Barcode_Type_Array);
            return namesArray[ordinal()];
        }
    }

    public static enum CHECKDIGIT_MODE {
        CD1,
        CD1_CD2,
        AUTO,
        NONE
    }

    public static enum CODABAR_STSP {
        ABCD_ABCD,
        abcd_abcd,
        ABCD_TNE,
        abcd_tne,
        DEVICE_CONTROL,
        NONE
    }

    public static enum CODABAR_MODE {
        NORMAL,
        ABC_CODE,
        CX_CODE,
        ALL
    }

    public static enum CODE_128_MODE {
        DISABLE_GS1_128,
        ENABLE_GS1_128,
        GS1_128_ONLY
    }

    public static enum CODE_39_MODE {
        NORMAL,
        FULL_ASCII,
        IT_PHARMACEUTICAL,
        IT_PHARMACEUTICAL_ONLY
    }

    public static enum COMPOSITE_COMPONENT {
        ONLY_1D,
        ONLY_2D,
        BOTH
    }

    public static enum TELEPEN_READ_MODE {
        NUMERIC,
        ASCII
    }

    public static enum IATA_CHECK_MODE {
        FC_SN,
        CPN_FC_SN,
        CPN_AC_FC_SN,
        NONE
    }

    public static enum MSI_PLESSEY_CHECK_MODE {
        MOD_10,
        MOD_10_10,
        MOD_10_11,
        MOD_11_10,
        NONE;

        /**
         * Exact, case-sensitive match on the constant name; unmatched names fall back to MOD_10. A
         * null name makes valueOf throw NullPointerException, which this does not catch.
         */
        public static MSI_PLESSEY_CHECK_MODE get(String name) {
            MSI_PLESSEY_CHECK_MODE mode = MOD_10;
            try {
                mode = valueOf(name);
            } catch (IllegalArgumentException ex) {
                ;
            }
            return mode;
        }
    }

    public static enum QUIET_ZONE {
        NONE,
        NORMAL,
        SHORT;

        /**
         * Exact, case-sensitive match; unmatched names give NORMAL. A null name throws
         * NullPointerException instead of falling back.
         */
        public static QUIET_ZONE get(String name) {
            QUIET_ZONE zone = NORMAL;
            try {
                zone = valueOf(name);
            } catch (IllegalArgumentException ex) {
                ;
            }
            return zone;
        }
    }
}
