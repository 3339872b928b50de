/*
 * Builds and parses framed packets for a barcode decoder's serial protocol. Each packet is a
 * length byte, opcode, source, status, optional data and a two-byte checksum. Outgoing packets
 * come from a constructor and are filled by a param or requestParam method; every one of these
 * goes through data(), which replaces everything from index 4 on, rewrites the length byte and
 * appends a fresh checksum. Incoming bytes are wrapped by the array constructor, checked with
 * isPacket, then read through opCode, decodedData, version, isContinued, isMultiple and
 * barcodeType. The setters that change a single header byte do not refresh the checksum, so only a
 * later data() call covers them.
 */
package com.quanotra.cell.device.bcr.dci;

import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.util.McStringUtils;

public class SsiPacket extends McPacket{
    private static final long serialVersionUID = 1L;

    /**
     * The length byte holds at most 255 and isPacket expects that value plus the two checksum
     * bytes, giving 257 bytes in total.
     */
    public static final int MAX_LENGTH = 257;

    public static final byte OP_FLUSH_MACRO_PDF     = 0x10; // Flush Macro PDF
    public static final byte OP_ABORT_MARCRO_PDF    = 0x11; // Abort Macro PDF

    public static final byte OP_AIM_OFF             = (byte)0xc4; // AIM off
    public static final byte OP_AIM_ON              = (byte)0xc5; // AIM on
    public static final byte OP_BATCH_DATA          = (byte)0xd6; // Batch data
    public static final byte OP_BATCH_REQUEST       = (byte)0xd5; // Batch request
    public static final byte OP_BEEP                = (byte)0xe6; // Beep
    public static final byte OP_CAPABILITIES_REPLY  = (byte)0xd4; // Capabilities reply
    public static final byte OP_CAPABILITIES_REQUEST= (byte)0xd3; // Capabilities request
    public static final byte OP_CMD_ACK             = (byte)0xd0; // Command acknowledged
    public static final byte OP_CMD_NAK             = (byte)0xd1; // Command not acknowledged
    public static final byte OP_DECODE_DATA         = (byte)0xf3; // Decode data
    public static final byte OP_EVENT               = (byte)0xf6; // Event
    public static final byte OP_FLUSH_QUEUE         = (byte)0xd2; // Flush queue
    public static final byte OP_IAMGE_DATA          = (byte)0xb1; // Image data
    public static final byte OP_VIDEO_DATA          = (byte)0xb4; // Video data
    public static final byte OP_IMAGER_MODE         = (byte)0xf7; // Imager mode
    public static final byte OP_LED_OFF             = (byte)0xe8; // LED off
    public static final byte OP_LED_ON              = (byte)0xe7; // LED on
    public static final byte OP_PARAM_SEND          = (byte)0xc6; // Paramaters send
    public static final byte OP_PARAM_REQUEST       = (byte)0xc7; // Parameter request
    public static final byte OP_PARAM_DEFAULTS      = (byte)0xc8; //Parameters default
    public static final byte OP_REQUEST_REVISION    = (byte)0xa3; // Request revision
    public static final byte OP_REPLY_REVISION      = (byte)0xa4; // Reply revision
    public static final byte OP_REQUEST_ID          = (byte)0xa5; // Request ID
    public static final byte OP_REPLY_ID            = (byte)0xa6; // Reply ID
    public static final byte OP_SCAN_DISABLE        = (byte)0xea; // Scan disable
    public static final byte OP_SCAN_ENABLE         = (byte)0xe9; // Scan enable
    public static final byte OP_SLEEP               = (byte)0xeb; // Sleep
    public static final byte OP_START_SESSION       = (byte)0xe4; // Start decode session
    public static final byte OP_STOP_SESSION        = (byte)0xe5; // Stop decode session
    public static final byte OP_GET_PARAM           = 0x70;       // Get Parameter

    /**
     * Ties a symbology name to its parameter number bytes (param), the symbology byte carried in
     * decode-data packets (id) and the program's BARCODE.TYPE. Several constants share bytes, so
     * lookups by id return whichever of them is declared first.
     */
    enum SYMBOLOGY{
        UPC_A                           ((byte)0x01, (byte)0x08, BARCODE.TYPE.UPC_A),
        UPC_A_ADDON_2                   ((byte)0x01, (byte)0x48, BARCODE.TYPE.UPC_A_ADDON_2),
        UPC_A_ADDON_5                   ((byte)0x01, (byte)0x88, BARCODE.TYPE.UPC_A_ADDON_5),
        UPC_E                           ((byte)0x02, (byte)0x09, BARCODE.TYPE.UPC_E),
        UPC_E_ADDON_2                   ((byte)0x02, (byte)0x49, BARCODE.TYPE.UPC_E_ADDON_2),
        UPC_E_ADDON_5                   ((byte)0x02, (byte)0x89, BARCODE.TYPE.UPC_E_ADDON_5),
        UPC_E1                          ((byte)0x0c, (byte)0x10, BARCODE.TYPE.UPC_E1),
        EAN_8                           ((byte)0x04, (byte)0x0A, BARCODE.TYPE.EAN_8),
        /**
         * Unlike JAN_8_ADDON_2, which has the same bytes, this entry maps to BARCODE.TYPE.EAN.
         * Because it is declared first, getType((byte)0x4A) returns EAN.
         */
        EAN_8_ADDON_2                   ((byte)0x04, (byte)0x4A, BARCODE.TYPE.EAN),
        EAN_8_ADDON_5                   ((byte)0x04, (byte)0x8A, BARCODE.TYPE.EAN_8_ADDON_5),
        JAN_8                           ((byte)0x04, (byte)0x0A, BARCODE.TYPE.EAN_8),
        JAN_8_ADDON_2                   ((byte)0x04, (byte)0x4A, BARCODE.TYPE.EAN_8_ADDON_2),
        JAN_8_ADDON_5                   ((byte)0x04, (byte)0x8A, BARCODE.TYPE.EAN_8_ADDON_5),
        EAN_13                          ((byte)0x03, (byte)0x0B, BARCODE.TYPE.EAN_13),
        EAN_13_ADDON_2                  ((byte)0x03, (byte)0x4B, BARCODE.TYPE.EAN_13_ADDON_2),
        EAN_13_ADDON_5                  ((byte)0x03, (byte)0x8B, BARCODE.TYPE.EAN_13_ADDON_5),
        JAN_13                          ((byte)0x03, (byte)0x0B, BARCODE.TYPE.EAN_13),
        JAN_13_ADDON_2                  ((byte)0x03, (byte)0x4B, BARCODE.TYPE.EAN_13_ADDON_2),
        JAN_13_ADDON_5                  ((byte)0x03, (byte)0x8B, BARCODE.TYPE.EAN_13_ADDON_5),
        BOOKLAND                        ((byte)0x53, (byte)0x16, BARCODE.TYPE.BOOKLAND),
        BOOKLAND_EAN                    ((byte)0x53, (byte)0x16, BARCODE.TYPE.BOOKLAND),
        ISSN                            (new byte[]{0x02, 0x69}, (byte)0x36, BARCODE.TYPE.ISSN),
        ISSN_EAN                        (new byte[]{(byte)0xf1, 0x69}, (byte)0x36, BARCODE.TYPE.ISSN),
        COUPON_CODE                     ((byte)0x55, (byte)0x17, BARCODE.TYPE.COUPON_CODE),
        CODE_39                         ((byte)0x00, (byte)0x01, BARCODE.TYPE.CODE_39),
        CODE_39_FULL_ASCII              ((byte)0x11, (byte)0x13, BARCODE.TYPE.CODE_39_FULL_ASCII),
        CODE_32                         ((byte)0x56, (byte)0x20, BARCODE.TYPE.CODE_32),
        IT_PHARM                        ((byte)0x56, (byte)0x20, BARCODE.TYPE.IT_PHARM),
        TRIOPTIC                        ((byte)0x0d, (byte)0x15, BARCODE.TYPE.TRIOPTIC),
        CODABAR                         ((byte)0x07, (byte)0x02, BARCODE.TYPE.CODABAR),
        NW7                             ((byte)0x07, (byte)0x02, BARCODE.TYPE.CODABAR),
        DISCRETE_2OF5                   ((byte)0x05, (byte)0x04, BARCODE.TYPE.DISCRETE_2OF5),
        D25                             ((byte)0x05, (byte)0x04, BARCODE.TYPE.DISCRETE_2OF5),
        MATRIX_2OF5                     (new byte[]{0x02, 0x6a}, (byte)0x39, BARCODE.TYPE.MATRIX_2OF5),
        CODE_128                        ((byte)0x08, (byte)0x03, BARCODE.TYPE.CODE_128),
        /**
         * An empty param array is allowed here; only id and type are filled for this entry.
         */
        CHINESE_POST                    (new byte[]{}, (byte)0x72, BARCODE.TYPE.CHINESE_POST),
        CHINESE_2OF5                    (new byte[]{}, (byte)0x72, BARCODE.TYPE.CHINESE_POST),
        KOREAN_POST                 (new byte[]{0x02, 0x45}, (byte)0x73, BARCODE.TYPE.KOREAN_POST),
        KOREAN_3OF5                 (new byte[]{0x02, 0x45}, (byte)0x73, BARCODE.TYPE.KOREAN_POST),
        US_POSTNET                      ((byte)0x59, (byte)0x1E, BARCODE.TYPE.US_POSTNET),
        US_PLANET                       ((byte)0x5A, (byte)0x1F, BARCODE.TYPE.US_PLANET),
        UK_POSTAL                       ((byte)0x5B, (byte)0x27, BARCODE.TYPE.UK_POSTAL),
        ROYAL_MAIL                      ((byte)0x5B, (byte)0x27, BARCODE.TYPE.UK_POSTAL),
        JAPANESE_POSTAL                 (new byte[]{0x01, 0x22}, (byte)0x22, BARCODE.TYPE.JAPANESE_POSTAL),
        AUSTRALIAN_POSTAL               (new byte[]{0x01, 0x23}, (byte)0x23, BARCODE.TYPE.AUSTRALIAN_POSTAL),
        KIX_CODE                        (new byte[]{0x01, 0x46}, (byte)0x24, BARCODE.TYPE.KIX_CODE),
        INTELLIGENT_MAIL                (new byte[]{(byte)0xf1, 0x50}, (byte)0x34, BARCODE.TYPE.INTELLIGENT_MAIL),
        IMBC                            (new byte[]{(byte)0xf1, 0x50}, (byte)0x34, BARCODE.TYPE.INTELLIGENT_MAIL),
        ONE_CODE                        (new byte[]{(byte)0xf1, 0x50}, (byte)0x34, BARCODE.TYPE.INTELLIGENT_MAIL),
        USPS_4CB                        (new byte[]{0x02, 0x50}, (byte)0x34, BARCODE.TYPE.INTELLIGENT_MAIL),
        /**
         * Shares id 0x34 with the intelligent-mail entries above it, so getType((byte)0x34)
         * returns INTELLIGENT_MAIL, never UPU_FICS_POSTAL.
         */
        UPU_FICS_POSTAL                 (new byte[]{0x02, 0x63}, (byte)0x34, BARCODE.TYPE.UPU_FICS_POSTAL),
        INTERLEAVED_2OF5                ((byte)0x06, (byte)0x06, BARCODE.TYPE.INTERLEAVED_2OF5),
        ITF                             ((byte)0x06, (byte)0x06, BARCODE.TYPE.INTERLEAVED_2OF5),
        MSI                             ((byte)0x0b, (byte)0x0E, BARCODE.TYPE.MSI_PLESSEY),
        MSI_PLESSEY                     ((byte)0x0b, (byte)0x0E, BARCODE.TYPE.MSI_PLESSEY),
        GS1_128                         ((byte)0x0e, (byte)0x0f, BARCODE.TYPE.GS1_128),
        EAN_128                         ((byte)0x0e, (byte)0x0f, BARCODE.TYPE.EAN_128),
        UCC_EAN_128                     ((byte)0x0e, (byte)0x0f, BARCODE.TYPE.GS1_128),
        ISBT_128                        ((byte)0x54, (byte)0x19, BARCODE.TYPE.ISBT_128),
        CODE_93                         ((byte)0x09, (byte)0x07, BARCODE.TYPE.CODE_93),
        CODE_11                         ((byte)0x0a, (byte)0x0c, BARCODE.TYPE.CODE_11),
        GS1_DATABAR                     (new byte[]{0x01, 0x52}, (byte)0x30, BARCODE.TYPE.GS1_DATABAR),
        RSS14                           (new byte[]{(byte)0xf0, 0x52}, (byte)0x30, BARCODE.TYPE.GS1_DATABAR),
        GS1_DATABAR_LIMITED             (new byte[]{0x01, 0x53}, (byte)0x31, BARCODE.TYPE.GS1_DATABAR_LIMITED),
        RSS_LIMITED                     (new byte[]{(byte)0xf0, 0x53}, (byte)0x31, BARCODE.TYPE.GS1_DATABAR_LIMITED),
        GS1_DATABAR_EXPANDED            (new byte[]{0x01, 0x54}, (byte)0x32, BARCODE.TYPE.GS1_DATABAR_EXPANDED),
        RSS_EXPANDED                    (new byte[]{(byte)0xf0, 0x54}, (byte)0x32, BARCODE.TYPE.GS1_DATABAR_EXPANDED),
        /**
         * Its id 0xff equals UNKNOWN's id. Since this entry comes earlier, getType((byte)0xff)
         * returns COMPOSITE_CC_AB rather than UNKNOWN.
         */
        COMPOSITE_CC_AB                 (new byte[]{0x01, 0x56}, (byte)0xff, BARCODE.TYPE.COMPOSITE_CC_AB),
        COMPOSITE_CCA_EAN128            (new byte[]{(byte)0xf0, 0x56}, (byte)0x51, BARCODE.TYPE.COMPOSITE_CCA_EAN128),
        COMPOSITE_CCA_EAN13             (new byte[]{(byte)0xf0, 0x56}, (byte)0x52, BARCODE.TYPE.COMPOSITE_CCA_EAN13),
        COMPOSITE_CCA_EAN8              (new byte[]{(byte)0xf0, 0x56}, (byte)0x53, BARCODE.TYPE.COMPOSITE_CCA_EAN8),
        COMPOSITE_CCA_RSS_EXP           (new byte[]{(byte)0xf0, 0x56}, (byte)0x54, BARCODE.TYPE.COMPOSITE_CCA_RSS_EXP),
        COMPOSITE_CCA_RSS_LTD           (new byte[]{(byte)0xf0, 0x56}, (byte)0x55, BARCODE.TYPE.COMPOSITE_CCA_RSS_LTD),
        COMPOSITE_CCA_RSS14             (new byte[]{(byte)0xf0, 0x56}, (byte)0x56, BARCODE.TYPE.COMPOSITE_CCA_RSS14),
        COMPOSITE_CCA_UPCA              (new byte[]{(byte)0xf0, 0x56}, (byte)0x57, BARCODE.TYPE.COMPOSITE_CCA_UPCA),
        COMPOSITE_CCA_UPCE              (new byte[]{(byte)0xf0, 0x56}, (byte)0x58, BARCODE.TYPE.COMPOSITE_CCA_UPCE),
        COMPOSITE_CCB_EAN128            (new byte[]{(byte)0xf0, 0x56}, (byte)0x61, BARCODE.TYPE.COMPOSITE_CCB_EAN128),
        COMPOSITE_CCB_EAN13             (new byte[]{(byte)0xf0, 0x56}, (byte)0x62, BARCODE.TYPE.COMPOSITE_CCB_EAN13),
        COMPOSITE_CCB_EAN8              (new byte[]{(byte)0xf0, 0x56}, (byte)0x63, BARCODE.TYPE.COMPOSITE_CCB_EAN8),
        COMPOSITE_CCB_RSS_EXP           (new byte[]{(byte)0xf0, 0x56}, (byte)0x64, BARCODE.TYPE.COMPOSITE_CCB_RSS_EXP),
        COMPOSITE_CCB_RSS_LTD           (new byte[]{(byte)0xf0, 0x56}, (byte)0x65, BARCODE.TYPE.COMPOSITE_CCB_RSS_LTD),
        COMPOSITE_CCB_RSS14             (new byte[]{(byte)0xf0, 0x56}, (byte)0x66, BARCODE.TYPE.COMPOSITE_CCB_RSS14),
        COMPOSITE_CCB_UPCA              (new byte[]{(byte)0xf0, 0x56}, (byte)0x67, BARCODE.TYPE.COMPOSITE_CCB_UPCA),
        COMPOSITE_CCB_UPCE              (new byte[]{(byte)0xf0, 0x56}, (byte)0x68, BARCODE.TYPE.COMPOSITE_CCB_UPCE),
        COMPOSITE_CC_C                  (new byte[]{0x01, 0x55}, (byte)0x59, BARCODE.TYPE.COMPOSITE_CC_C),
        COMPOSITE_TLC39                 (new byte[]{(byte)0xf0, 0x73}, (byte)0x5a, BARCODE.TYPE.COMPOSITE_TLC_39),

        PDF417                          ((byte)0x0f, (byte)0x11, BARCODE.TYPE.PDF417),
        MICRO_PDF                       (((byte)0xe3), (byte)0x1a, BARCODE.TYPE.MICRO_PDF417),
        MICRO_PDF417                    (((byte)0xe3), (byte)0x1a, BARCODE.TYPE.MICRO_PDF417),
        DATA_MATRIX                     (new byte[]{0x01, 0x24}, (byte)0x1b, BARCODE.TYPE.DATA_MATRIX),
        QR_CODE                         (new byte[]{0x01, 0x25}, (byte)0x1c, BARCODE.TYPE.QR_CODE),
        MICRO_QR                        (new byte[]{0x02, 0x3d}, (byte)0x2c, BARCODE.TYPE.MICRO_QR),
        MAXICODE                        (new byte[]{0x01, 0x26}, (byte)0x25, BARCODE.TYPE.MAXICODE),
        AZTEC                           (new byte[]{0x01, 0x3e}, (byte)0x2d, BARCODE.TYPE.AZTEC),

        CHINESE_SENSIBLE                (new byte[]{}, (byte)0xb7, BARCODE.TYPE.CHINESE_SENSIBLE),

        /**
         * Fallback that get(String) returns when the name matches no constant.
         */
        UNKNOWN                         ((byte)0xff, (byte)0xff, BARCODE.TYPE.UNKNOWN),
        ;

        /**
         * Parameter number as one or two bytes, or none at all; the byte-argument constructor
         * wraps a single value into a one-element array.
         */
        byte[] param;
        byte   id;
        BARCODE.TYPE    type;

        /**
         * Used by entries whose parameter number is two bytes or empty.
         */
        SYMBOLOGY(byte[] param, byte id, BARCODE.TYPE type)
        {
            this.param = param;
            this.id    = id;
            this.type  = type;
        }

        /**
         * Used by single-byte parameter numbers, so param is never null.
         */
        SYMBOLOGY(byte param, byte id, BARCODE.TYPE type)
        {
            this.param = new byte[]{param};
            this.id    = id;
            this.type  = type;
        }

        /**
         * Matches the exact constant name through Enum.valueOf; an unmatched name gives UNKNOWN,
         * while a null name still throws NullPointerException because only
         * IllegalArgumentException is caught.
         */
        public static SYMBOLOGY get(String type)
        {
            try {
                return SYMBOLOGY.valueOf(type);
            } catch (IllegalArgumentException e){
                return SYMBOLOGY.UNKNOWN;
            }
        }

        /**
         * Goes through the constant's name, so it only works where a SYMBOLOGY constant has the
         * same name. For example, TYPE.EAN has no constant of that name and yields UNKNOWN.
         */
        public static SYMBOLOGY get(BARCODE.TYPE type)
        {
            return get(type.name());
        }

        public BARCODE.TYPE getType()
        {
            return type;
        }

        /**
         * Scans values() in declaration order and returns the type of the first entry whose id
         * equals the byte. An unmatched byte gives UNKNOWN's type.
         */
        public static BARCODE.TYPE getType(byte type)
        {
            for (SYMBOLOGY symbol : SYMBOLOGY.values()) {
                if (symbol.id == type) {
                    return symbol.type;
                }
            }
            return SYMBOLOGY.UNKNOWN.type;
        }
    }

    /**
     * Parameter numbers are either one byte or a two-byte array; the byte[] param overloads copy
     * either form after the 0xff marker.
     */
    public static final byte[] PARAM_LABEL_MODE                              = new byte[]{(byte)0xf1, 0x4a};

    public static final byte PARAM_UPC_EAN_SUPPLEMENTALS                   = 0x10;
    public static final byte PARAM_UPC_EAN_SUPPLEMENTAL_REDUNDANCY         = 0x50;
    public static final byte[] PARAM_UPC_EAN_USER_SUPPLEMENTAL_1             = new byte[]{(byte)0xf1, 0x43};
    public static final byte[] PARAM_UPC_EAN_USER_SUPPLEMENTAL_2             = new byte[]{(byte)0xf1, 0x44};

    public static final byte PARAM_UPC_A_TRANSMIT_CHECKDIGIT               = 0x28;
    public static final byte PARAM_UPC_E_TRANSMIT_CHECKDIGIT               = 0x29;
    public static final byte PARAM_UPC_E1_TRANSMIT_CHECKDIGIT            = 0x2a;

    public static final byte PARAM_UPC_A_PREAMBLE                          = (byte)0x22;
    public static final byte PARAM_UPC_E_PREAMBLE                          = (byte)0x23;
    public static final byte PARAM_UPC_E1_PREAMBLE                         = (byte)0x24;
    public static final byte PARAM_UPC_E_CONVERT_TO_UPC_A                  = 0x25;
    public static final byte PARAM_UPC_E1_CONVERT_TO_UPC_A                 = 0x26;
    public static final byte PARAM_EAN8_JAN8_EXTEND                        = 0x27;

    public static final byte[] PARAM_BOOKLAND_FORMAT                         = new byte[]{(byte)0xf1, 0x40};

    public static final byte[] PARAM_ISBT_CONCAT                             = {(byte)0xf1, 0x41};
    public static final byte[] PARAM_ISBT_CHECK_TABLE                        = {(byte)0xf1, 0x42};
    public static final byte PARAM_ISBT_CONCAT_REDUNDANCY                  = (byte)0xdf;

    public static final byte PARAM_CODE128_LENGTH_1                        = (byte)0xd1;
    public static final byte PARAM_CODE128_LENGTH_2                        = (byte)0xd2;
    public static final byte PARAM_CODE39_TO_CODE32                        = (byte)0x56;
    public static final byte PARAM_CODE39_VERIFY_CHECKDIGIT                = 0x30;
    public static final byte PARAM_CODE39_TRANSMIT_CHECKDIGIT              = 0x2b;
    public static final byte PARAM_CODE39_LENGTH_1                         = 0x12;
    public static final byte PARAM_CODE39_LENGTH_2                         = 0x13;
    public static final byte PARAM_CODE93_LENGTH_1                         = 0x1a;
    public static final byte PARAM_CODE93_LENGTH_2                         = 0x1b;
    public static final byte PARAM_CODE11_LENGTH_1                         = 0x1c;
    public static final byte PARAM_CODE11_LENGTH_2                         = 0x1d;
    public static final byte PARAM_CODE11_VERIFY_CHECKDIGIT                = 0x34;
    public static final byte PARAM_CODE11_TRANSMIT_CHECKDIGIT             = 0x2f;
    public static final byte PARAM_I25_LENGTH_1                            = 0x16;
    public static final byte PARAM_I25_LENGTH_2                            = 0x17;
    public static final byte PARAM_I25_VERIFY_CHECKDIGIT                   = 0x31;
    public static final byte PARAM_I25_TRANSMIT_CHECKDIGIT                 = 0x2c;
    public static final byte PARAM_I25_CONVERT_TO_EAN13                    = 0x52;
    public static final byte PARAM_D25_LENGTH_1                            = 0x14;
    public static final byte PARAM_D25_LENGTH_2                            = 0x15;
    public static final byte PARAM_NW7_LENGTH_1                            = 0x18;
    public static final byte PARAM_NW7_LENGTH_2                            = 0x19;
    public static final byte PARAM_NW7_CLSI_EDITING                        = 0x36;
    public static final byte PARAM_NW7_NOTIS_EDITING                       = 0x37;
    public static final byte PARAM_MSI_LENGTH_1                            = 0x1e;
    public static final byte PARAM_MSI_LENGTH_2                            = 0x1f;
    public static final byte PARAM_MSI_VERIFY_CHECKDIGIT                   = 0x32;
    public static final byte PARAM_MSI_TRANSMIT_CHECKDIGIT               = 0x2e;
    public static final byte PARAM_MSI_CHECK_ALGORIGTHM                   = 0x33;
    public static final byte[] PARAM_M25_LENGTH_1                            = new byte[]{(byte)0xf1, 0x6b};
    public static final byte[] PARAM_M25_LENGTH_2                            = new byte[]{(byte)0xf1, 0x6c};
    public static final byte[] PARAM_M25_VERIFY_CHECKDIGIT                   = new byte[]{(byte)0xf1, 0x6e};
    public static final byte[] PARAM_M25_TRANSMIT_CHECKDIGIT                 = new byte[]{(byte)0xf1, 0x6f};
    public static final byte[] PARAM_M25_REDUNDANCY                          = new byte[]{(byte)0xf1, 0x6d};
    public static final byte PARAM_US_POSTAL_TRANSMIT_CHECKDIGIT          = 0x5f;
    public static final byte PARAM_UK_POSTAL_TRANSMIT_CHECKDIGIT          = 0x60;
    public static final byte[] PARAM_DATABARL_CONVERT_TO_UPC_EAN             = new byte[]{0x01, (byte)0x8d};
    public static final byte[] PARAM_COMPOSITE_UPC_MODE                      = new byte[]{(byte)0xf0, 0x58};

    public static final byte PARAM_MICROPDF_CODE128_EMULATION             = 0x7b;

    public static final byte[] PARAM_DATA_MATRIX_LABEL_MODE                  = new byte[]{(byte)0xf1, 0x4c};

    public static final byte[] PARAM_DATA_MATRIX_MIRROR                      = new byte[]{(byte)0xf1, 0x19};

    public static final byte[] PARAM_QR_LABEL_MODE                           = new byte[]{(byte)0xf1, 0x4b};

    public static final byte[] PARAM_AZTEC_LABEL_MODE                        = new byte[]{(byte)0xf1, 0x4d};

    /**
     * Mutable arrays; the static block below fills in the second byte of the serial number
     * parameter.
     */
    public static final byte[] PARAM_MODEL_NO                                = new byte[1];
    public static final byte[] PARAM_SERIAL_NO                               = new byte[2];
    static {
        PARAM_SERIAL_NO[1] = 1;
    }

    /**
     * Several names share a value (LOW, DISABLE, NONE and RAW_DATA are all 0); which meaning
     * applies depends on the parameter the value is sent with.
     */
    public static final byte VALUE_LOW                                            = 0;
    public static final byte VALUE_HIGH                                           = 1;
    public static final byte VALUE_ENABLE                                         = 1;
    public static final byte VALUE_DISABLE                                        = 0;
    public static final byte VALUE_SYMBOL_CODEID                                  = 2;
    public static final byte VALUE_AIM_CODEID                                     = 1;
    public static final byte VALUE_NONE                                           = 0;
    public static final byte VALUE_RAW_DATA                                       = 0;
    public static final byte VALUE_PACKETED_DATA                                  = 1;
    public static final byte VALUE_BAUD_RATE_9600                                 = 6;
    public static final byte VALUE_BAUD_RATE_19200                                = 7;
    public static final byte VALUE_BAUD_RATE_38400                                = 8;
    public static final byte VALUE_BAUD_RATE_57600                                = 10;
    public static final byte VALUE_BAUD_RATE_115200                               = 11;
    public static final byte VALUE_BAUD_RATE_230400                               = 12;
    public static final byte VALUE_BAUD_RATE_460800                               = 13;
    public static final byte VALUE_BAUD_RATE_921600                               = 14;

    public static final byte PARAM_RTS                                            = (byte)0x9a;
    public static final byte PARAM_TRANSMIT_CODE_ID                               = 0x2d;
    public static final byte PARAM_DECODE_DATA_FORMAT                             = (byte)0xee;
    public static final byte PARAM_DECODE_SESSION_TIMEOUT                         = (byte)0x88;
    public static final byte PARAM_BAUD_RATE                                      = (byte)0x9c;

    /**
     * Goes into the source byte at index 2; packets this class builds default to SOURCE_HOST.
     */
    public static final byte SOURCE_HOST                                          = 0x04;
    public static final byte SOURCE_DECODER                                       = 0x00;

    private static final byte mSourceHost                                         = SOURCE_HOST;
    /**
     * Header layout: index 0 is the length, then opcode, source and status, with data from index
     * 4. In a single decode packet, the symbology byte sits at 4 and the text starts at 5.
     */
    private static final int mIndexOpCode                                         = 1;
    private static final int mIndexSource                                         = 2;
    private static final int mIndexStatus                                         = 3;
    private static final int mIndexData                                           = 4;
    private static final int mIndexDecodedData                                    = 5;


    /**
     * Builds a complete outgoing packet. The length byte and checksum are filled in by data()
     * through calculate(), so no further call is needed before sending.
     */
    public SsiPacket(byte opCode, byte source, byte[] data){
        // Placeholder for the length byte, overwritten by calculate(). It must be nonzero here
        // because add(byte) drops a zero while the packet is empty.
        add((byte) -1);
        add(opCode);
        add(source);
        // Status starts clear. permanent() can set a bit later, but only a following data() call
        // folds it into the checksum.
        add((byte) 0x0);
        // A null data array still produces a valid header-only packet with its checksum.
        data(data);
    }

    /**
     * Copies the first len bytes of a received buffer without validating them; leading zero bytes
     * are skipped by add(byte), so the copy starts at the first nonzero byte. Call isPacket before
     * reading fields.
     */
    public SsiPacket(byte[] packet, int len) {
        for (int i = 0; i < len; i++) {
            add(packet[i]);
        }
    }



    /**
     * Must run only after the data has been appended and with no checksum present, since the
     * length written is the current size.
     */
    private void calculate() {
        set(0, (byte)size());

        // Example: header ff e4 04 00 with no data becomes 04 e4 04 00, the sum is 236 (0xEC), and
        // 0xFF 0x14 are appended, giving 04 E4 04 00 FF 14.
        for (byte item : checksum(size())) {
            add(item);
        }
    }

    public SsiPacket(byte opCode, byte source)
    {
        this(opCode, source, null);
    }

    /**
     * Uses the host source and no data, which is the usual form for a command that a param method
     * then fills.
     */
    public SsiPacket(byte opCode)
    {
        this(opCode, mSourceHost, null);
    }

    /**
     * Adds no header bytes itself, so opCode() reports 0xff and isPacket fails until bytes are
     * added.
     */
    public SsiPacket()
    {
        super();
    }

    /**
     * Changes index 1 in place without recomputing the checksum; call it before a param or
     * requestParam method if the packet is to be sent.
     */
    public void opCode(byte opCode)
    {
        set(mIndexOpCode, opCode);
    }

    /**
     * Returns 0xff as a sentinel when the packet is too short to have an opcode.
     */
    public byte opCode()
    {
        if (size() > mIndexOpCode) {
            return get(mIndexOpCode);
        } else {
            return (byte)0xff;
        }
    }

    /**
     * Like opCode(byte), this leaves the checksum stale until data() runs again.
     */
    public void source(byte source)
    {
        set(mIndexSource, source);
    }

    /**
     * Only sets bit 0x08 of the status byte; passing false leaves an already set bit in place. The
     * checksum is not updated here.
     */
    public void permanent(boolean enable) {
        byte status = get(mIndexStatus);
        if (enable) {
            set(mIndexStatus, (byte)(status | 8));
        }
    }

    /**
     * Can be called repeatedly: it first cuts off the old data together with the old checksum,
     * then appends the new data and recalculates.
     */
    private void data(byte[] data)
    {
        // On a freshly built header the size is exactly 4, so nothing is removed.
        if (size() > mIndexData) {
            this.removeRange(mIndexData, this.size());
        }
        if (data != null) {
            for (byte item : data) {
                this.add(item);
            }
        }
        calculate();
    }

    /**
     * Sends the string's bytes as raw data in the platform's default charset, without the 0xff
     * marker the other param overloads add.
     */
    public void param(String data) {
        data(data.getBytes());
    }

    public void param(byte param, byte value)
    {
        param(new byte[]{param}, value);
    }

    /**
     * Lays out 0xff, the parameter number bytes, then the value. Example: new
     * SsiPacket(OP_PARAM_SEND) followed by param(0xee, 1) gives 07 C6 04 00 FF EE 01, and the sum
     * 703 yields checksum FD 41.
     */
    public void param(byte[] param, byte value)
    {
        byte[] data = new byte[param.length + 2];

        // Marker byte placed in front of every parameter list that these overloads build.
        data[0]         = (byte)0xff;
        for (byte i = 0; i < param.length; i++) {
            data[i + 1] = param[i];
        }
        // The value always goes in the last slot, whatever the length of the parameter number.
        data[data.length - 1] = value;
        data(data);
    }

    /**
     * Same layout as the single-value form, but with a multi-byte value appended directly after
     * the parameter number.
     */
    public void param(byte[] param, byte[] value)
    {
        byte[] data = new byte[param.length + value.length + 1];

        int i = 0;
        data[i++]       = (byte)0xff;
        for (byte item : param) {
            data[i++]   = item;
        }
        for (byte item : value) {
            data[i++]   = item;
        }
        data(data);
    }

    /**
     * Sends five fixed bytes, 0xff followed by the four arguments in order, with no parameter
     * number array.
     */
    public void param(byte firstParamLength, byte firstValueLength, byte secondParamLength, byte secondValueLength)
    {
        data(new byte[]{(byte)0xff, firstParamLength, firstValueLength, secondParamLength, secondValueLength});
    }

    /**
     * Packs two parameter/value pairs after a single 0xff marker. For example, two two-byte
     * numbers with their values give 1 + 2 + 1 + 2 + 1 = 7 data bytes.
     */
    public void param(byte[] firstParam, byte firstValue, byte[] secondParam, byte secondValue)
    {
        byte[] data = new byte[firstParam.length + secondParam.length + 3];

        int i = 0;
        data[i++] = (byte)0xff;
        for (byte item : firstParam) {
            data[i++] = item;
        }
        data[i++] = firstValue;
        for (byte item : secondParam) {
            data[i++] = item;
        }
        data[i++] = secondValue;
        data(data);
    }

    /**
     * Passes the bytes through unchanged, with no 0xff marker added.
     */
    public void requestParam(byte[] params)
    {
        data(params);
    }

    /**
     * First data byte; the caller must make sure the packet has data, since a header-only packet
     * has a checksum byte at this index.
     */
    public byte response()
    {
        return get(mIndexData);
    }

    /**
     * Sums the first length bytes; calculate passes the whole size before appending, and isPacket
     * passes size - 2 to skip the stored checksum.
     */
    private byte[] checksum(int length)
    {
        short checksum = 0;

        // Each byte is taken as unsigned (0 to 255) and subtracted in 16-bit arithmetic, so the
        // byte sum plus the checksum is 0 modulo 65536.
        for (int i = 0; i < length; i++) checksum -= get(i) & 0xff;
        // High byte first, then low byte, matching the order isPacket compares.
        return new byte[]{(byte)(checksum >> 8), (byte)(checksum)};
    }

    /**
     * Drops a zero byte only while the packet is still empty; zeros after the first byte are kept.
     */
    public boolean add(byte b)
    {
        if (this.size() == 0 && b == (byte)0x0) {
            return false;
        }
        // Boxing first makes the call resolve to the inherited add that takes the boxed value,
        // since Java prefers a match without unboxing, so this overload is not called again.
        this.add(Byte.valueOf(b));
        return true;
    }

    /**
     * Valid when there are at least 6 bytes (four header bytes plus the checksum), the length byte
     * plus 2 equals the size, and the trailing checksum matches.
     */
    public boolean isPacket()
    {
        if (this.size() < 6) {
            return false;
        }

        // Masking reads the length as 0 to 255. For example, 04 E4 04 00 FF 14 gives 4 + 2 = 6,
        // equal to its size.
        int len = (this.get(0) & 0xff) + 2;

        if (len != this.size()) {
            return false;
        }

        // the two checksum bytes at the end are not part of the sum
        byte[] checksum = checksum(this.size() - 2);

        if (checksum[0] != this.get(this.size() - 2) || checksum[1] != this.get(this.size() - 1)) {
            return false;
        }
        return true;
    }

    public boolean isDecodedData()
    {
       if (opCode() == OP_DECODE_DATA) return true;
        return false;
    }

    /**
     * Returns null for non-decode packets. The text runs from after the symbology byte to just
     * before the checksum; a multi-packet header (0x99 at index 4) moves the start to 7 and drops
     * two more bytes.
     */
    public String decodedData()
    {
        if (!isDecodedData()) {
            return null;
        }

        // Seven bytes are not text: four header bytes, the symbology byte and two checksum bytes.
        // For example, a size of 10 gives 3 text bytes from index 5.
        int len = this.size() - 7;
        int dataIndex;

        if (this.isMultiple()) {
            dataIndex = 7;
            len -= 2;
        } else {
            dataIndex =5;
        }
        byte[] dest = this.get(dataIndex, len);

           get(dataIndex, len);
          return McStringUtils.toString(dest);
    }



    public boolean isVersion()
    {
        if (opCode() == OP_REPLY_REVISION) {
            return true;
        }
        return false;
    }

    /**
     * Returns null unless this is a revision reply. It copies bytes from the data start (index 4)
     * and returns the i - 4 bytes read before the stop.
     */
    public String version(){
        if (!isVersion()) {
            return null;
        }
        byte[] version = new byte[this.size() - 6];
        int i = 4;

        // the revision string ends at the first space
        for (; i < this.size() && get(i) != 0x20; i ++) {
            version[i - 4] = get(i);
        }

        return new String(version, 0, i - 4);
    }

    /**
     * Status bit 0x02 marks a reply that continues in further packets.
     */
    public boolean isContinued()
    {
        if ((get(3) & 0x02) != 0 ) {
            return true;
        }
        return false;
    }

    /**
     * The marker byte 0x99 in the first data slot shifts the symbology byte to index 5 and the
     * text to index 7.
     */
    public boolean isMultiple()
    {
        if (get(4) == (byte) 0x99) {
            return true;
        }
        return false;
    }

    /**
     * Follows the same layout rule as decodedData and resolves the symbology byte through
     * SYMBOLOGY.getType.
     */
    public BARCODE.TYPE barcodeType()
    {
        return SYMBOLOGY.getType(isMultiple() ? get(5) : get(4));
    }

    // Supplementals Option
    public static byte getUpcEanSupplementals(String value) {
        // Labels map to bytes 0x00 to 0x0c in order. A label that no option matches makes
        // getByteOptionValue return -1.
        SsiBarcodeOption[] supplementalOptions = new SsiBarcodeOption[]{
                new SsiBarcodeOption("Ignore", (byte)0x00),
                new SsiBarcodeOption("Decode", (byte)0x01),
                new SsiBarcodeOption("Autodiscriminate", (byte)0x02),
                new SsiBarcodeOption("Smart Mode", (byte)0x03),
                new SsiBarcodeOption("378/379 Mode", (byte)0x04),
                new SsiBarcodeOption("978/979 Supplemental Mode", (byte)0x05),
                new SsiBarcodeOption("414/419/434/439 Mode", (byte)0x06),
                new SsiBarcodeOption("977 Mode", (byte)0x07),
                new SsiBarcodeOption("491 Mode", (byte)0x08),
                new SsiBarcodeOption("User-Programmable Type 1", (byte)0x09),
                new SsiBarcodeOption("User-Programmable Type 1 and 2", (byte)0x0a),
                new SsiBarcodeOption("Smart Mode + User-Programmable 1", (byte)0x0b),
                new SsiBarcodeOption("Smart Mode + User-Programmable 1 and 2", (byte)0x0c)
        };
        return getByteOptionValue(supplementalOptions, value);
    }

    /**
     * A new option array is built on each call; unmatched labels give -1.
     */
    public static byte getUpcEanPreamble(String value) {
        SsiBarcodeOption[] preambleOptions = new SsiBarcodeOption[]{
                new SsiBarcodeOption("None", (byte)0x00),
                new SsiBarcodeOption("System Character", (byte)0x01),
                new SsiBarcodeOption("System Character & Country Code", (byte)0x02)
        };
        return getByteOptionValue(preambleOptions, value);
    }

    public static byte getIsbnFormat(String value) {
        SsiBarcodeOption[] formatOptions = new SsiBarcodeOption[]{
                new SsiBarcodeOption("", (byte)0x00),
                new SsiBarcodeOption("", (byte)0x01)
        };
        return getByteOptionValue(formatOptions, value);
    }

    /**
     * Maps the three concatenation labels to 0 to 2.
     */
    public static byte getIsbtConcat(String value) {
        SsiBarcodeOption[] concatOptions = new SsiBarcodeOption[]{
                new SsiBarcodeOption("Disable", (byte)0x00),
                new SsiBarcodeOption("Enable", (byte)0x01),
                new SsiBarcodeOption("Autodiscriminate", (byte)0x02)
        };
        return getByteOptionValue(concatOptions, value);
    }

    /**
     * Shared by getLengthValue. Labels are matched as written here, for example "Legnth 1" for
     * option 0.
     */
    public static byte getLengthOption(String value) {
        SsiBarcodeOption[] lengthOptions = new SsiBarcodeOption[]{
                new SsiBarcodeOption("Legnth 1", (byte)0x00),
                new SsiBarcodeOption("Length 1, 2", (byte)0x01),
                new SsiBarcodeOption("Range ()within lengths", (byte)0x02),
                new SsiBarcodeOption("Any length", (byte)0x03)
        };
        return getByteOptionValue(lengthOptions, value);
    }

    /**
     * Maps to 0 to 2; the same labels in the I25 variant below map to different check types.
     */
    public static byte getCode11VerifiyCheckDigitOption(String value) {
        SsiBarcodeOption[] verifyOptions = new SsiBarcodeOption[] {
                new SsiBarcodeOption("Disable", (byte)0x00),
                new SsiBarcodeOption("One check digit", (byte)0x01),
                new SsiBarcodeOption("Two check digits", (byte)0x02)
        };
        return getByteOptionValue(verifyOptions, value);
    }

    public static byte getCodeI25VerifiyCheckDigitOption(String value) {
        SsiBarcodeOption[] verifyOptions = new SsiBarcodeOption[] {
                new SsiBarcodeOption("Disable", (byte)0x00),
                new SsiBarcodeOption("USS check digit", (byte)0x01),
                new SsiBarcodeOption("OPCC check digit", (byte)0x02)
        };
        return getByteOptionValue(verifyOptions, value);
    }

    /**
     * Here the single check digit is 0 and two check digits is 1, unlike the Code 11 mapping where
     * 0 means disabled.
     */
    public static byte getMsiVerifiyCheckDigitOption(String value) {
        SsiBarcodeOption[] verifyOptions = new SsiBarcodeOption[] {
                new SsiBarcodeOption("One check digit", (byte)0x00),
                new SsiBarcodeOption("Two check digits", (byte)0x01)
        };
        return getByteOptionValue(verifyOptions, value);
    }

    /**
     * Maps the two algorithm labels to 0 and 1.
     */
    public static byte getMsiCheckDigitAlgorithmOption(String value) {
        SsiBarcodeOption[] algorithmOptions = new SsiBarcodeOption[] {
                new SsiBarcodeOption("MOD 10/MOD 11", (byte)0x00),
                new SsiBarcodeOption("MOD 10/MOD 10", (byte)0x01)
        };
        return getByteOptionValue(algorithmOptions, value);
    }

    /**
     * Used for the label mode parameters of several symbologies; unmatched labels give -1.
     */
    public static byte getLabelMode(String value) {
        SsiBarcodeOption[] labelModeOptions = new SsiBarcodeOption[] {
                new SsiBarcodeOption("Regular", (byte)0x00),
                new SsiBarcodeOption("Inverse", (byte)0x01),
                new SsiBarcodeOption("Autodectect", (byte)0x02)
        };
        return getByteOptionValue(labelModeOptions, value);
    }

    /**
     * Maps to 0 to 2; getMirrorMode uses the same byte values with "Auto" instead of
     * "Autodiscriminate".
     */
    public static byte getUpcCompositeMode(String value) {
        SsiBarcodeOption[] modeOptions = new SsiBarcodeOption[]{
                new SsiBarcodeOption("Never", (byte)0x00),
                new SsiBarcodeOption("Always", (byte)0x01),
                new SsiBarcodeOption("Autodiscriminate", (byte)0x02)
        };
        return getByteOptionValue(modeOptions, value);
    }

    public static byte getMirrorMode(String value) {
        SsiBarcodeOption[] modeOptions = new SsiBarcodeOption[] {
                new SsiBarcodeOption("Never", (byte)0x00),
                new SsiBarcodeOption("Always", (byte)0x01),
                new SsiBarcodeOption("Auto", (byte)0x02)
        };
        return getByteOptionValue(modeOptions, value);
    }

    /**
     * Turns a length option label and two lengths into the two bytes sent for a symbology's
     * LENGTH_1 and LENGTH_2 parameters.
     */
    public static byte[] getLengthValue(String option, int length1, int length2)
    {
        byte lengthOption = getLengthOption(option);
        switch (lengthOption){
            case 0x00:
                // Option 0 repeats length1 in both slots, so length2 is ignored.
                return new byte[]{(byte)length1, (byte)length1};
            case 0x01:
                // Option 1 always puts the larger length first. For example, (8, 12) and (12, 8)
                // both give {12, 8}.
                return ((length1<=length2) ? new byte[]{(byte)length2, (byte)length1} : new byte[]{(byte)length1,(byte)length2});
            case 0x02:
                // Option 2 always puts the smaller length first, so (12, 8) gives {8, 12}.
                return ((length1<=length2) ? new byte[]{(byte)length1, (byte)length2} : new byte[]{(byte)length2,(byte)length1});
        }
        // Option 3, "Any length", and an unmatched label (-1) both fall through to {0, 0}.
        return new byte[2];
    }



    /**
     * Linear search in array order that stops at the first option whose equals accepts the label.
     */
    private static byte getByteOptionValue(SsiBarcodeOption[] options, String value)
    {
        // Returned unchanged when nothing matches, which gives 0xff once the byte is sent.
        byte optionValue = -1;
        for (SsiBarcodeOption option : options) {
            // The comparison is done by SsiBarcodeOption.equals with the label string as its
            // argument.
            if (option.equals(value)) {
                optionValue = option.getParamByte();
                break;
            }
        }
        return optionValue;
    }
}
