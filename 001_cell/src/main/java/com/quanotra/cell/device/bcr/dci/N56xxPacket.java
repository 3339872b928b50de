/*
 * Builds and reads byte frames for a serial barcode reader's command protocol. A packet is created
 * with a TYPE: MENU packets start with the SYN 'M' CR prefix, and callers then append tag, subtag
 * and value text through the setters or setMenu. get() then yields the frame, adding the memory
 * byte chosen by setMemory to MENU frames only. TRIGGER and UNTRIGGER frames are fixed arrays. On
 * the receiving side, decodedData and getBarcodeType read the frame's leading identifier bytes
 * according to the static mIDSelector, which all instances share. getDecoderVersion pulls text out
 * of a reply.
 */
package com.quanotra.cell.device.bcr.dci;

import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.util.McStringUtils;

/**
 * Honeywell N56xx packet implementation.
 */
public class N56xxPacket extends McPacket {

    private static final long serialVersionUID = 1L;

    /**
     * SYN and CR bracket each fixed command: each prefix below is SYN, one letter, then CR.
     */
    private static final byte SYN = 0x16;
    private static final byte CR = 0x0D;

    /**
     * The constructor uses MNU_PREFIX to open each MENU packet. TRIGGER and UNTRIGGER are complete
     * frames that getTrigger also returns directly, so each array is a single shared instance and
     * writing into it changes it for every user.
     */
    public static final byte[] MNU_PREFIX = {SYN, 'M', CR};
    public static final byte[] TRIGGER = {SYN, 'T', CR};
    public static final byte[] UNTRIGGER = {SYN, 'U', CR};

    private static final String DECODER_REVISION = "REV_DR";
    private static final String SCAN_DRIVER_REVISION = "REV_SD";
    /**
     * The value equals TAG_REVISION followed by SUBTAG_SOFTWARE without its trailing '.'.
     */
    public static final String SOFTWARE_REVISION = "REVINF";

    /**
     * The text contains the fragments of TAG_PREFIX, SUBTAG_PREFIX_CLEAN, SUBTAG_PREFIX_ADD and
     * VALUE_CODEID_CODEID. Its '.' and '!' are the characters of NON_VOLATILE and VOLATILE, so it
     * is a ready-made command string holding more than one setting.
     */
    public static final String PREFIX_CODEID_FOR_ALL = "PRECA2.BK2995C80!";

    /**
     * getDecoderVersion treats ACK as the end of the text it collects.
     */
    public static final byte ENQ = 0x05;
    public static final byte ACK = 0x06;
    public static final byte NAK = 0x15;

    /**
     * These are single-byte forms of the keypad String constants VALUE_CURRENT_VALUE,
     * VALUE_DEFAULT_VALUE and VALUE_RANGED_VALUE.
     */
    private static final byte CURRENT = '?';
    private static final byte DEFAULT = '^';
    private static final byte POSSIBLE = '*';

    /**
     * These are the ASCII characters '.' and '!'. get() appends exactly one of them to a MENU
     * frame, choosing VOLATILE while mIsVolatile is true. They are boxed Byte values, matching the
     * add call in get().
     */
    private static final Byte NON_VOLATILE = 0x2E;
    private static final Byte VOLATILE = 0x21;

    /**
     * Several tags share one value, for example TAG_TRIGGER and TAG_DELAY are both "TRG" and
     * TAG_IO and TAG_MOBILE_PHONE_MODE are both "PAP". Code that compares tags cannot tell these
     * apart.
     */
    public static final String TAG_MENU = "MNU";
    public static final String TAG_DEFAULT = "DEF";
    public static final String TAG_REVISION = "REV";

    public static final String TAG_IO = "PAP";
    public static final String TAG_RS232 = "232";
    public static final String TAG_TRIGGER = "TRG";
    public static final String TAG_DELAY = "TRG";
    public static final String TAG_SCANNER = "SCN";
    public static final String TAG_PREFIX = "PRE";

    // see Code ID
    public static final String TAG_ALL = "ALL";
    /**
     * Six-character tags are a three-letter tag joined to a subtag. TAG_CODE_32 is "C39" plus
     * SUBTAG_CODE_32, TAG_CODE_39_FULL_ASCII is "C39" plus SUBTAG_CODE_39_FULL_ASCII, and TAG_ISBN
     * is "E13" plus SUBTAG_ISBN.
     */
    public static final String TAG_CODABAR = "CBR";
    public static final String TAG_CODE_39 = "C39";
    public static final String TAG_CODE_32 = "C39B32";
    public static final String TAG_CODE_39_FULL_ASCII = "C39ASC";
    public static final String TAG_INTERLEAVED_2OF5 = "I25";
    public static final String TAG_NEC_2OF5 = "N25";
    public static final String TAG_CODE_93 = "C93";
    public static final String TAG_INDUSTRIAL_2OF5 = "R25";
    public static final String TAG_IATA = "A25";
    public static final String TAG_MATRIX_2OF5 = "X25";
    public static final String TAG_CODE_11 = "C11";
    public static final String TAG_CODE_128 = "128";
    public static final String TAG_ISBT = "ISB";
    public static final String TAG_GS1 = "GS1";
    public static final String TAG_TELEPEN = "TEL";
    public static final String TAG_UPC_A = "UPA";
    public static final String TAG_COUPON_CODE = "CPN";
    public static final String TAG_UPC_E0 = "UPE";
    public static final String TAG_UPC_E1 = "UPE";
    public static final String TAG_EAN_13 = "E13";
    public static final String TAG_ISBN = "E13ISB";
    public static final String TAG_EAN_8 = "EA8";
    public static final String TAG_MSI = "MSI";
    public static final String TAG_GS1_DATABAR = "RSS";
    public static final String TAG_GS1_DATABAR_LIMITED = "RSL";
    public static final String TAG_GS1_DATABAR_EXPANDED = "RSE";
    public static final String TAG_GS1_EMULATION = "EAN";
    public static final String TAG_TRIOPTIC = "TRI";
    public static final String TAG_CODABLOCK_A = "CBA";
    public static final String TAG_CODABLOCK_F = "CBF";
    public static final String TAG_PDF417 = "PDF";
    public static final String TAG_MICRO_PDF417 = "MPD";
    public static final String TAG_GS1_COMPOSITE = "COM";
    public static final String TAG_TLC_39 = "T39";
    public static final String TAG_QR_CODE = "QRC";
    public static final String TAG_DATA_MATRIX = "IDM";
    public static final String TAG_MAXICODE = "MAX";
    public static final String TAG_AZTEC = "AZT";
    public static final String TAG_CHINESE_SENSIBLE = "HX_";

    public static final String TAG_AUSTRALIAN_POST = "AUS";
    public static final String TAG_BRITISH_POST = "BPO";
    public static final String TAG_JAPANESE_POST = "JAP";
    public static final String TAG_CANADIAN_POST = "CAN";
    public static final String TAG_KIX_POST = "KIX";
    public static final String TAG_POSTAL = "POS";
    public static final String TAG_PLANET = "PLN";
    public static final String TAG_POSTNET = "NET";
    public static final String TAG_CHINESE_POST = "CPC";
    public static final String TAG_KOREA_POST = "KPC";

    public static final String TAG_VIDEO = "VID";
    public static final String TAG_CENTERING_WINDOW = "DEC";
    public static final String TAG_DECODE_SEARCH_MODE = "DEC";
    public static final String TAG_MOBILE_PHONE_MODE = "PAP";
    public static final String TAG_PREFERRED_SYMBOLOGY = "PRF";

    /**
     * MNU_SET_TO_CUSTOM_DEFAULT is TAG_MENU plus this CDF subtag, then TAG_MENU plus
     * SUBTAG_SETTING_SAVE, concatenated.
     */
    public static final String SUBTAG_SETTING_SAVE = "CDS";
    public static final String SUBTAG_SETTING_CUSTOM_DEFAULT = "CDF"; // to set custom default

    /**
     * Each revision subtag ends in '.', the same character as NON_VOLATILE.
     */
    public static final String SUBTAG_DECODER = "_DR.";
    public static final String SUBTAG_DECODER_FIRMWARE = "_WA.";
    public static final String SUBTAG_SCAN_DRIVER = "_SD.";
    public static final String SUBTAG_SOFTWARE = "INF.";

    public static final String SUBTAG_ACTIVATE = "ALT";

    public static final String SUBTAG_RS232 = "232";
    public static final String SUBTAG_BAUDRATE = "BAD";

    public static final String SUBTAG_CTS = "CTS";
    public static final String SUBTAG_XON = "XON";         // enable or disable
    public static final String SUBTAG_MOD = "MOD";         // char delay
    public static final String SUBTAG_ACK = "ACK";         // host timeout
    public static final String SUBTAG_TIMEOUT  = "STO";

    public static final String SUBTAG_REREAD = "RRD";

    public static final String SUBTAG_AIMER = "AIM";

    public static final String SUBTAG_DEFAULT = "DEF";

    // see Code ID
    public static final String SUBTAG_ENABLE = "ENA";
    /**
     * SUBTAG_ENABLE_0 and SUBTAG_ENABLE_1 hold the same text as SUBTAG_UPC_E0 and SUBTAG_UPC_E1,
     * so either pair produces identical bytes.
     */
    public static final String SUBTAG_ENABLE_0 = "EN0";
    public static final String SUBTAG_ENABLE_1    = "EN1";
    public static final String SUBTAG_START_STOP_CHAR = "SSX";
    public static final String SUBTAG_CHECK_CHAR  = "CK2";
    public static final String SUBTAG_CHECK_DIGIT = "CKX";
    public static final String SUBTAG_CHECK = "CHK";
    public static final String SUBTAG_CONCATENATION = "CCT";
    public static final String SUBTAG_MIN_LENGTH  = "MIN";
    public static final String SUBTAG_MAX_LENGTH  = "MAX";
    public static final String SUBTAG_APPEND    = "APP";
    public static final String SUBTAG_CODE_32   = "B32";
    public static final String SUBTAG_CODE_39_FULL_ASCII = "ASC";
    public static final String SUBTAG_ORIGINAL     = "OLD";   // other data formats
    public static final String SUBTAG_NUMBER_SYSTEM = "NSX";

    public static final String SUBTAG_ADDON_2     = "AD2"; // Add-on 2
    public static final String SUBTAG_ADDON_5     = "AD5"; // Add-on 5
    public static final String SUBTAG_ADDON_SEPARATOR = "ADS";
    public static final String SUBTAG_ADDON_REQUIRED  = "ARQ";
    public static final String SUBTAG_EXPAND = "EXP"; // Bit6. Expand to UPC-A. Convert UPC-E to UPC-A symbol
    public static final String SUBTAG_UPC_E0 = "EN0"; // Bit7. Convert UPC-E0 to UPC-A.
    public static final String SUBTAG_UPC_E1 = "EN1"; // Bit7. Convert UPC-E1 to UPC-A.
    public static final String SUBTAG_ISBN = "ISB"; // Bit5. ISBN translate
    public static final String SUBTAG_UPC = "UPC";
    public static final String SUBTAG_EMULATION = "EMU"; // Bit0. GS1 emulation
    
    public static final String SUBTAG_CODE_PAGE = "DCP"; //code page
    public static final String SUBTAG_PREFIX_ADD = "BK2";
    public static final String SUBTAG_PREFIX_CLEAN = "CA2";

    public static final String SUBTAG_VIDEO_REVERSE   = "REV";

    public static final String SUBTAG_POSTAL = "TAL";

    public static final String SUBTAG_CENTERING_WINDOW = "WIN"; // centering window

    public static final String SUBTAG_DECODE_SEARCH_MODE = "MOD"; // decode search mode

    public static final String SUBTAG_HANDHELD_PHONE = "HHC";
    public static final String SUBTAG_PRESENTATION_PHONE = "SPC";
    
    public static final String SUBTAG_STREAMING_PRESENTATION_MODE = "SP";
    
    // preferred symbology
    public static final String SUBTAG_HIGH_PRIORITY = "COD";
    public static final String SUBTAG_LOW_PRIORITY  = "BLK";
    public static final String SUBTAG_PREFERRED_TIMEOUT = "PTO";
    public static final String SUBTAG_PREFERRED_DEFAULT = "DFT";
    
    /**
     * These are whole command bodies built from the tag constants. "DEFALT" is TAG_DEFAULT plus
     * SUBTAG_ACTIVATE, and the factory reset puts "DEFOVR" in front of that same pair.
     */
    public static final String MNU_SET_TO_CUSTOM_DEFAULT = "MNUCDFMNUCDS";
    public static final String MNU_RESET_TO_CUSTOM_DEFAULT = "DEFALT";
    public static final String MNU_RESET_TO_FACTORY_DEFAULT = "DEFOVRDEFALT";

    /**
     * The ASCII digits '0' to '9' stand for the ten supported rates in ascending order;
     * setBaudRate converts a numeric rate into one of them.
     */
    public static final byte VALUE_BAUDRATE_300    = '0';
    public static final byte VALUE_BAUDRATE_600    = '1';
    public static final byte VALUE_BAUDRATE_1200   = '2';
    public static final byte VALUE_BAUDRATE_2400   = '3';
    public static final byte VALUE_BAUDRATE_4800   = '4';
    public static final byte VALUE_BAUDRATE_9600   = '5';
    public static final byte VALUE_BAUDRATE_19200  = '6';
    public static final byte VALUE_BAUDRATE_38400  = '7';
    public static final byte VALUE_BAUDRATE_57600  = '8';
    public static final byte VALUE_BAUDRATE_115200 = '9';

    public static final byte VALUE_OFF   = '0';
    public static final byte VALUE_ON    = '1';
    public static final byte VALUE_POWER_MODE_LOW = '2';

    /**
     * The value equals VALUE_POWER_MODE_LOW. setAimer sends it, rather than VALUE_ON, for the
     * enabled state.
     */
    public static final byte VALUE_INTERLACED = '2';

    // check
    public static final byte VALUE_NO_CHECK            = '0';
    /**
     * VALUE_NO_CHECK, VALUE_CHECK_NO_TRANSMIT and VALUE_CHECK_TRANSMIT are three distinct choices
     * for a check option, while the MOD10 group below uses '0' to '6' for its own set.
     */
    public static final byte VALUE_CHECK_NO_TRANSMIT   = '1';
    public static final byte VALUE_CHECK_TRANSMIT      = '2';

    // check digit
    public static final byte VALUE_NO_TRANSMIT = '0';
    public static final byte VALUE_TRANSMIT    = '1';

    public static final byte VALUE_MOD10_NO_TRANSMIT     = '0';
    public static final byte VALUE_MOD10_TRANSMIT        = '1';
    public static final byte VALUE_MOD1010_NO_TRANSMIT   = '2';
    public static final byte VALUE_MOD1010_TRANSMIT      = '3';
    public static final byte VALUE_MOD1011_NO_TRANSMIT   = '4';
    public static final byte VALUE_MOD1011_TRANSMIT      = '5';
    public static final byte VALUE_DISABLE_CHECK_CHAR    = '6';

    // composite options for both UPC/EAN
    public static final byte VALUE_MODE_GS1_128           = '1';
    public static final byte VALUE_MODE_GS1_DATABAR       = '2';
    public static final byte VALUE_MODE_GS1_NO_EXPANSION  = '3';
    public static final byte VALUE_MODE_EAN8_TO_EAN13     = '4';

    // postal options
    public static final byte VALUE_AUSTRALIAN    = '1';
    public static final byte VALUE_BRITISH       = '7';
    /**
     * Postal options mix single-byte and two-character String values. The Java type decides which
     * setMenu overload a caller reaches, so a value like "30" is appended as text, not as one
     * byte.
     */
    public static final String VALUE_CANADIAN      = "30";
    public static final String VALUE_INTELLIGENT_MAIL = "10";
    public static final byte VALUE_JAPANESE      = '3';
    public static final byte VALUE_KIX           = '4';
    public static final byte VALUE_PLANET        = '5';
    public static final byte VALUE_POSTAL_4I     = '9';
    public static final byte VALUE_POSTNET       = '6';
    public static final String VALUE_POSTNET_BB    = "11";
    public static final byte VALUE_INFO_MAIL     = '2';
    public static final byte VALUE_INFO_MAIL_BRITSH = '8';
    public static final String VALUE_INTELLIGENT_MAIL_POSTNET_BB = "20";
    public static final String VALUE_POSTNET_POSTAL_4I = "14";
    public static final String VALUE_POSTNET_INTELLIGENT_MAIL = "16";
    public static final String VALUE_POSTAL_4I_INTELLIGENT_MAIL = "17";
    public static final String VALUE_POSTAL_4I_POSTNET_BB = "19";
    public static final String VALUE_PLANET_POSTNET = "12";
    public static final String VALUE_PLANET_POSTNET_BB = "18";
    public static final String VALUE_PLANET_POSTAL_4I = "13";
    public static final String VALUE_PLANET_INTELLIGENT_MAIL = "15";
    
    public static final String VALUE_PLANET_POSTNET_POSTAL_4I = "21";
    public static final String VALUE_PLANET_POSTNET_INTELLIGENT_MAIL = "22";
    public static final String VALUE_PLANET_POSTAL_4I_INTELLIGENT_MAIL = "23";
    public static final String VALUE_POSTNET_POSTAL_4I_INTELLIGENT_MAIL = "24";
    public static final String VALUE_PLANET_POSTAL_4I_POSTNET_BB = "25";
    public static final String VALUE_PLANET_INTELLIGENT_MAIL_POSTNET_BB = "26";
    public static final String VALUE_POSTAL_4I_INTELLGENT_MAIL_POSTNET_BB = "27";
    public static final String VALUE_PLANET_INTELLIGENT_MAIL_POSTNET = "28";
    public static final String VALUE_PLANET_POSTAL_4I_INTELLIGENT_MAIL_POSTNET_BB = "29";
    
    
    public static final byte VALUE_EMULATE_GS1_128           = '1';
    public static final byte VALUE_EMULATE_GS1_DATABAR       = '2';
    public static final byte VALUE_EMULATE_CODE_EXPANSION_OFF  = '3';
    public static final byte VALUE_EMULATE_EAN8_TO_EAN13     = '4';
    public static final byte VALUE_EMULATE_NONE              = '0';

    /**
     * VALUE_CODEID_CODEID appears inside PREFIX_CODEID_FOR_ALL.
     */
    public static final String VALUE_CODEID_CODEID     = "5C80";
    public static final String VALUE_CODEID_AIMID      = "5C81";

    // Keypad Values
    public static final String VALUE_DEFAULT_VALUE   = "^";
    public static final String VALUE_CURRENT_VALUE   = "?";
    public static final String VALUE_RANGED_VALUE    = "*";// * + "nnn" + "." + "nnn" + CR
    
    // values for BIT2
    public static final String VALUE_CENTERING_ON = "WIN1";
    /**
     * The centering values already include the "WIN" subtag text followed by the on/off digit.
     */
    public static final String VALUE_CENTERING_OFF = "WIN0";
    
    // values for Bit 1
    public static final String VALUE_LEFT_OF_CENTERING = "LFT";
    public static final String VALUE_RIGHT_OF_CENTERING = "RGT";
    public static final String VALUE_TOP_OF_CENTERING = "TOP";
    public static final String VALUE_BOTTOM_OF_CENTERING = "BOT";
    
    // values for BIT1
    public static final String VALUE_FULL_OMNIDIRECTIONAL = "0";
    public static final String VALUE_QUICK_OMNIDIRECTIONAL = "1";
    public static final String VALUE_ADV_LINEAR_DECODING = "2";
    
    // BIT0
    public static final String VALUE_MANUAL_SERIAL_MODE = "0";
    public static final String VALUE_MANUAL_LOW_POWER_MODE = "2";
    public static final String VALUE_PRESENTATION_MODE = "3";
    public static final String VALUE_SCAN_STAND_MODE = "4";
    public static final String VALUE_HOST_NOTIFY_MODE = "5";
    public static final String VALUE_SNAP_SHIP_MODE = "6";
    
    
    /**
     * These are the letters for the two streaming presentation trigger modes noted in
     * TRIGGER_MODE.
     */
    public static final String VALUE_NORMAL = "N";
    public static final String VALUE_ENHANCED = "E";

    
    /**
     * The default is true, so a MENU packet ends with VOLATILE unless setMemory(false) is called
     * before get().
     */
    private boolean mIsVolatile = true;
    /**
     * This is fixed by the constructor. It decides the starting prefix and whether get() appends
     * the memory byte.
     */
    private TYPE mType;

    /**
     * One static instance is shared by all packets. getBarcodeType passes it the first frame byte
     * for every selector except AIM_ID.
     */
    private static final McCodeID mCodeID = new HoneyWellCodeID();
    /**
     * This is static and package-private, so whatever value was last assigned governs decodedData
     * and getBarcodeType on every instance.
     */
    static BCR.ID_SELECTOR mIDSelector;

    /**
     * Only MENU, TRIGGER and UNTRIGGER change construction or get(). The other types leave the
     * frame as it was built.
     */
    public enum TYPE {
        MENU,
        TRIGGER,
        UNTRIGGER,
        QUERY,
        DECODED_DATA,
        RESPONSE
    }

    public enum CENTERING {
        ON,
        OFF,
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,

        UNKNOWN;

        /**
         * The lookup ignores case, so "top" gives TOP, while a string that names no constant, such
         * as "middle", gives UNKNOWN. A null argument throws NullPointerException from
         * toUpperCase.
         */
        public static CENTERING get(String value) {
            try {
                return CENTERING.valueOf(value.toUpperCase());
            } catch (IllegalArgumentException ex) {
                return UNKNOWN;
            }
        }
    }

    public enum DECODE_SEARCH_MODE {
        FULL,
        QUICK,
        LINEAR,

        UNKNOWN;

        /**
         * This is the same case-insensitive lookup: "quick" gives QUICK, and anything unmatched
         * gives UNKNOWN.
         */
        public static DECODE_SEARCH_MODE get(String value) {
            try {
                return DECODE_SEARCH_MODE.valueOf(value.toUpperCase());
            } catch (IllegalArgumentException ex) {
                return UNKNOWN;
            }
        }
    }

    public enum TRIGGER_MODE {
        MANUAL_SERIAL,
        MANUAL_LOW_POWER,
        PRESENTATION,
        SCAN_STAND,
        HOST_NOTIFY,
        SNAP_AND_SHIP,

        // streaming presentation
        STREAMING_PRESENTATION_NORMAL, // n + Nav + CR 
        STREAMING_PRESENTATION_ENHANCED, // n + Eav + CR, n->nnn
        
        HANDHELD_PHONE, // h
        PRESENTATION_PHONE, // s
        
        UNKNOWN;

        /**
         * The match needs the constant's exact spelling apart from case: "scan_stand" gives
         * SCAN_STAND, but "scan stand" gives UNKNOWN.
         */
        public static TRIGGER_MODE get(String value) {
            try {
                return TRIGGER_MODE.valueOf(value.toUpperCase());
            } catch (IllegalArgumentException ex) {
                return UNKNOWN;
            }
        }
    }

    /**
     * MENU, TRIGGER and UNTRIGGER each begin with their three-byte frame. QUERY, DECODED_DATA and
     * RESPONSE add nothing here, so their bytes come entirely from later add calls.
     */
    public N56xxPacket(TYPE type) {

        mType = type;
        switch (mType) {
            case MENU:
                add(MNU_PREFIX);
                break;
            case TRIGGER:
                add(TRIGGER);
                break;
            case UNTRIGGER:
                add(UNTRIGGER);
                break;
        }
    }

    /**
     * Only get() reads this flag, and only for MENU packets, so it can be changed any time before
     * get() without touching the bytes already added.
     */
    public void setMemory(boolean isVolatile) {
        mIsVolatile = isVolatile;
    }

    @Override
    public byte[] get() {
        // The memory byte is added only at this point rather than when setters run, so it always
        // lands after every tag, subtag and value.
        if (mType == TYPE.MENU) {
            add(mIsVolatile ? VOLATILE : NON_VOLATILE);
        }

        // Snapshot the full frame first, then drop the byte just appended. Only menu packets add a
        // byte above, so only they remove one here, and a second get() on a menu packet still
        // yields one suffix, not two.
        byte[] data = super.get();
        // Other packet types are left as the caller built them.
        if (mType == TYPE.MENU) {
            remove(size() - 1);
        }
        return data;
    }

    /**
     * The number is passed on as its decimal string, so 300 becomes "300" and a negative value
     * keeps its '-' sign.
     */
    public void add(int data) {
        add(data+"");
    }

    /**
     * This goes through add(int), so true becomes the text "1" and false becomes "0".
     */
    public void add(boolean data) {
        add(data ? 1 : 0);
    }

    /**
     * The data starts after the first byte for NONE and any unlisted selector, but from index 0
     * for CODE_ID and AIM_ID. For a frame "Aabc" that gives "abc" under NONE and "Aabc" under
     * CODE_ID.
     */
    public String decodedData() {
        switch (mIDSelector) {
            case NONE:
                return McStringUtils.toString(getFrom(1));
            case CODE_ID:
                return McStringUtils.toString(getFrom(0));
            case AIM_ID:
                return McStringUtils.toString(getFrom(0));
            default:
                return McStringUtils.toString(getFrom(1));
        }
    }

    /**
     * NONE, CODE_ID and any unlisted selector map the first frame byte through mCodeID. Only
     * AIM_ID reads three leading bytes instead.
     */
    public BARCODE.TYPE getBarcodeType() {
        switch (mIDSelector) {
            case NONE:
                return mCodeID.getType(getID());
            case CODE_ID:
                return mCodeID.getType(getID());
            case AIM_ID:
                // The first three bytes become characters of the AIM identifier string, so the
                // frame must hold at least three bytes when AIM_ID is selected.
                StringBuilder aimID = new StringBuilder();
                aimID.append((char) get(0).byteValue())
                        .append((char) get(1).byteValue())
                        .append((char) get(2).byteValue());

                AimIso15424CodeID codeID = new AimIso15424CodeID(aimID.toString());
                return codeID.getBarcodeType();
            default:
                return mCodeID.getType(getID());
        }
    }

    /**
     * The identifier is the first byte of the frame, so an empty frame has no identifier to read.
     */
    private byte getID() {
        return get(0).byteValue();
    }

    /**
     * The RS232 tag and baud subtag are appended first, then the digit for the rate: 9600 appends
     * '5' and 115200 appends '9'.
     */
    public void setBaudRate(int baudRate) {
        // MNU, 232, BAD, bad, CR
        add(N56xxPacket.TAG_RS232);
        add(N56xxPacket.SUBTAG_BAUDRATE);

        switch (baudRate) {
            case 300:
                add(N56xxPacket.VALUE_BAUDRATE_300);
                break;
            case 600:
                add(N56xxPacket.VALUE_BAUDRATE_600);
                break;
            case 1200:
                add(N56xxPacket.VALUE_BAUDRATE_1200);
                break;
            case 2400:
                add(N56xxPacket.VALUE_BAUDRATE_2400);
                break;
            case 4800:
                add(N56xxPacket.VALUE_BAUDRATE_4800);
                break;
            case 9600:
                add(N56xxPacket.VALUE_BAUDRATE_9600);
                break;
            case 19200:
                add(N56xxPacket.VALUE_BAUDRATE_19200);
                break;
            case 38400:
                add(N56xxPacket.VALUE_BAUDRATE_38400);
                break;
            case 57600:
                add(N56xxPacket.VALUE_BAUDRATE_57600);
                break;
            case 115200:
                add(N56xxPacket.VALUE_BAUDRATE_115200);
                break;
        }
    }

    /**
     * Tag, subtag and value are appended in that order with nothing between them. Repeated calls
     * keep appending, so several settings can share one frame, for example "232STO5000" from one
     * call and "TRGRRD1000" from the next.
     */
    public void setMenu(String tag, String subTag, int value) {
        add(tag);
        add(subTag);
        add(value);
    }

    /**
     * The byte overload is used for the single-character VALUE_ constants, keeping each one a
     * single byte.
     */
    public void setMenu(String tag, String subTag, byte value) {
        add(tag);
        add(subTag);
        add(value);
    }

    /**
     * The boolean is written through add(boolean), so it contributes "1" or "0".
     */
    public void setMenu(String tag, String subTag, boolean value) {
        add(tag);
        add(subTag);
        add(value);
    }

    /**
     * The String overload carries multi-character values such as the two-digit postal codes.
     */
    public void setMenu(String tag, String subTag, String value) {
        add(tag);
        add(subTag);
        add(value);
    }

    // RTS projection
    public void setRts(boolean enable) {
        // The CTS subtag under the RS232 tag carries VALUE_ON or VALUE_OFF.
        setMenu(TAG_RS232, N56xxPacket.SUBTAG_CTS, enable ? VALUE_ON : VALUE_OFF);
    }

    // millis seconds
    public void setReadTimeout(int mSeconds) {
        // Values above 300000 ms return with the packet unchanged. There is no lower bound, and an
        // accepted value is written as decimal text under the RS232 timeout subtag.
        if (mSeconds > 300000) {
            return;
        }
        setMenu(TAG_RS232, N56xxPacket.SUBTAG_TIMEOUT, mSeconds);
    }

    // millis seconds
    public void setReadResetTimeout(int mSeconds) {
        // Values above 30000 ms leave the packet unchanged. An accepted value goes under the
        // trigger tag with the reread subtag.
        if (mSeconds > 30000) {
            return;
        }
        setMenu(N56xxPacket.TAG_TRIGGER, N56xxPacket.SUBTAG_REREAD, mSeconds);
    }

    public void setAimer(boolean enable) {
        // Enabling sends VALUE_INTERLACED ('2'), while disabling sends VALUE_OFF ('0').
        setMenu(N56xxPacket.TAG_SCANNER, N56xxPacket.SUBTAG_AIMER, enable ?
                N56xxPacket.VALUE_INTERLACED : N56xxPacket.VALUE_OFF);
    }

    // trigger on or off
    public static byte[] getTrigger(boolean enable){
        // The shared static arrays themselves are returned, not copies, so callers must not modify
        // them.
        return enable ? N56xxPacket.TRIGGER : N56xxPacket.UNTRIGGER;
    }

    /**
     * The result is the text between the first space and the first ACK. A frame of 'X', ' ', 'A',
     * 'B', ACK gives "AB". With no space the result is empty, and with no ACK the text runs to the
     * end of the frame.
     */
    public String getDecoderVersion() {
        StringBuilder sb = new StringBuilder();

        boolean isStart = false;
        for (int i = 0; i < this.size(); i++) {
            byte b = this.get(i);
            // end
            if (b == ACK) break;
            // Once started, later spaces are kept, so 'X', ' ', 'A', ' ', 'B' gives "A B". The
            // opening space itself is never appended, because reaching it only sets isStart.
            if (isStart) sb.append((char) b);
            // start
            else if (b == ' ') isStart = true;
        }
        // Each byte is cast straight to a char, so only single-byte characters come through
        // unchanged.
        return sb.toString();
    }
}
