/*
 * Builds and reads byte packets for a serial barcode scanner, on top of McPacket's byte storage. A
 * packet's TYPE fixes its start: the constructor puts a menu prefix or a complete trigger or
 * untrigger command in place, and other types start empty. Menu settings are added as tag, subtag
 * and value through setMenu and the setters built on it, and get() adds a one-byte storage mode
 * only while the bytes are fetched. Received packets are read by decodedData, getBarcodeType and
 * getDecoderVersion. The first two depend on the class-wide mIDSelector, which sets how many
 * leading bytes identify the symbology.
 */
package com.quanotra.cell.device.bcr.dci.honeywell;

import com.quanotra.cell.device.bcr.dci.McCodeID;
import com.quanotra.cell.device.bcr.dci.McPacket;
import com.quanotra.cell.device.bcr.dci.code.AimIso15424CodeID;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.utils.McStringUtils;

public class N56xxPacket extends McPacket
{
    private static final long serialVersionUID = 1L;
    /**
     * Only MENU, TRIGGER and UNTRIGGER get starting bytes in the constructor; QUERY, DECODED_DATA
     * and RESPONSE packets start with no bytes.
     */
    public enum TYPE
    {
        MENU, TRIGGER, UNTRIGGER, QUERY, DECODED_DATA, RESPONSE, 
    }
    public enum TRIGGER_MODE
    {
        MANUAL_SERIAL, MANUAL_LOW_POWER, PRESENTATION, SCAN_STAND, HOST_NOTIFY, SNAP_AND_SHIP, 
        STREAMING_PRESENTATION_NORMAL, STREAMING_PRESENTATION_ENHANCED, HANDHELD_PHONE, PRESENTATION_PHONE, UNKNOWN;
        /**
         * Matches the constant name after upper-casing, so "presentation" gives PRESENTATION, but
         * "scan stand" gives UNKNOWN because the constant uses an underscore. Any name that
         * doesn't match becomes UNKNOWN instead of throwing. A null argument still throws
         * NullPointerException from toUpperCase.
         */
        public static TRIGGER_MODE get(String str)
        {
            try
            {
                return TRIGGER_MODE.valueOf(str.toUpperCase());
            }
            catch (IllegalArgumentException ex)
            {
                return TRIGGER_MODE.UNKNOWN;
            }
        }
    }
    public enum CENTERING
    {
        ON, OFF, TOP, BOTTOM, LEFT, RIGHT, UNKNOWN;
        /**
         * Same lookup as TRIGGER_MODE.get: the name is upper-cased, anything unmatched gives
         * UNKNOWN, and null throws.
         */
        public static CENTERING get(String str)
        {
            try
            {
                return CENTERING.valueOf(str.toUpperCase());
            }
            catch (IllegalArgumentException ex)
            {
                return CENTERING.UNKNOWN;
            }
        }
    }
    public enum DECODE_SEARCH_MODE
    {
        FULL, QUICK, LINEAR, UNKNOWN;
        /**
         * Same lookup as TRIGGER_MODE.get, with UNKNOWN for any name that isn't FULL, QUICK or
         * LINEAR.
         */
        public static DECODE_SEARCH_MODE get(String str)
        {
            try
            {
                return DECODE_SEARCH_MODE.valueOf(str.toUpperCase());
            }
            catch (IllegalArgumentException ex)
            {
                return DECODE_SEARCH_MODE.UNKNOWN;
            }
        }
    }
    /**
     * SYN opens and CR closes each of the three fixed command arrays below, which differ only in
     * their middle byte.
     */
    private static final byte SYN = (byte) 0x16;
    private static final byte CR = (byte) 0x0D;
    /**
     * Goes first in every MENU packet, before the tag, subtag and value bytes that the setMenu
     * calls add.
     */
    public static final byte[] MNU_PREFIX =
            new byte[] { SYN, 0x4D, CR };
    public static final byte[] TRIGGER =
            new byte[] { SYN, 0x54, CR };
    public static final byte[] UNTRIGGER =
            new byte[] { SYN, 0x55, CR };
    private static final String DECODER_REVISION = "REV_DR";
    private static final String SCAN_DRIVER_REVISION = "REV_SD";
    public static final String SOFTWARE_REVISION = "REVINF";
    /**
     * One ready-made menu string built from TAG_PREFIX with SUBTAG_PREFIX_CLEAN, then
     * SUBTAG_PREFIX_ADD and further characters.
     */
    public static final String PREFIX_CODEID_FOR_ALL = "PRECA2.BK2995C80!";
    public static final byte ENQ = 0x05;
    public static final byte ACK = 0x06;
    public static final byte NAK = 0x15;
    private static final byte CURRENT = 0x3F;
    private static final byte DEFAULT = 0x5E;
    private static final byte POSSIBLE = 0x2A;
    /**
     * Either this or VOLATILE goes at the end of a MENU packet in get(), chosen by mIsVolatile.
     */
    private static final Byte NON_VOLATILE = 0x2E;
    private static final Byte VOLATILE = 0x21;
    public static final String TAG_MENU = "MNU";
    public static final String TAG_DEFAULT = "DEF";
    public static final String TAG_REVISION = "REV";
    public static final String TAG_IO = "PAP";
    public static final String TAG_RS232 = "232";
    public static final String TAG_TRIGGER = "TRG";
    /**
     * Has the same value as TAG_TRIGGER, so delay and trigger settings are sent under the same
     * tag.
     */
    public static final String TAG_DELAY = "TRG";
    public static final String TAG_SCANNER = "SCN";
    public static final String TAG_PREFIX = "PRE";
    public static final String TAG_ALL = "ALL";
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
    /**
     * UPC-E0 and UPC-E1 share one tag; SUBTAG_UPC_E0 and SUBTAG_UPC_E1 tell them apart.
     */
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
    /**
     * Same value as TAG_CENTERING_WINDOW; the subtags WIN and MOD set which setting is meant.
     */
    public static final String TAG_DECODE_SEARCH_MODE = "DEC";
    /**
     * Same value as TAG_IO, so mobile-phone settings use the I/O tag.
     */
    public static final String TAG_MOBILE_PHONE_MODE = "PAP";
    public static final String TAG_PREFERRED_SYMBOLOGY = "PRF";
    public static final String SUBTAG_SETTING_SAVE = "CDS";
    public static final String SUBTAG_SETTING_CUSTOM_DEFAULT = "CDF";
    public static final String SUBTAG_DECODER = "_DR.";
    public static final String SUBTAG_DECODER_FIRMWARE = "_WA.";
    public static final String SUBTAG_SCAN_DRIVER = "_SD.";
    public static final String SUBTAG_SOFTWARE = "INF.";
    public static final String SUBTAG_ACTIVATE = "ALT";
    public static final String SUBTAG_RS232 = "232";
    public static final String SUBTAG_BAUDRATE = "BAD";
    public static final String SUBTAG_CTS = "CTS";
    public static final String SUBTAG_XON = "XON";
    public static final String SUBTAG_MOD = "MOD";
    public static final String SUBTAG_ACK = "ACK";
    public static final String SUBTAG_TIMEOUT = "STO";
    public static final String SUBTAG_REREAD = "RRD";
    public static final String SUBTAG_AIMER = "AIM";
    public static final String SUBTAG_DEFAULT = "DEF";
    public static final String SUBTAG_ENABLE = "ENA";
    public static final String SUBTAG_ENABLE_0 = "EN0";
    public static final String SUBTAG_ENABLE_1 = "EN1";
    public static final String SUBTAG_START_STOP_CHAR = "SSX";
    public static final String SUBTAG_CHECK_CHAR = "CK2";
    public static final String SUBTAG_CHECK_DIGIT = "CKX";
    public static final String SUBTAG_CHECK = "CHK";
    public static final String SUBTAG_CONCATENATION = "CCT";
    public static final String SUBTAG_MIN_LENGTH = "MIN";
    public static final String SUBTAG_MAX_LENGTH = "MAX";
    public static final String SUBTAG_APPEND = "APP";
    public static final String SUBTAG_CODE_32 = "B32";
    public static final String SUBTAG_CODE_39_FULL_ASCII = "ASC";
    public static final String SUBTAG_ORIGINAL = "OLD";
    public static final String SUBTAG_NUMBER_SYSTEM = "NSX";
    public static final String SUBTAG_ADDON_2 = "AD2";
    public static final String SUBTAG_ADDON_5 = "AD5";
    public static final String SUBTAG_ADDON_SEPARATOR = "ADS";
    public static final String SUBTAG_ADDON_REQUIRED = "ARQ";
    public static final String SUBTAG_EXPAND = "EXP";
    public static final String SUBTAG_UPC_E0 = "EN0";
    public static final String SUBTAG_UPC_E1 = "EN1";
    public static final String SUBTAG_ISBN = "ISB";
    public static final String SUBTAG_UPC = "UPC";
    public static final String SUBTAG_EMULATION = "EMU";
    public static final String SUBTAG_CODE_PAGE = "DCP";
    public static final String SUBTAG_PREFIX_ADD = "BK2";
    public static final String SUBTAG_PREFIX_CLEAN = "CA2";
    public static final String SUBTAG_VIDEO_REVERSE = "REV";
    public static final String SUBTAG_POSTAL = "TAL";
    public static final String SUBTAG_CENTERING_WINDOW = "WIN";
    public static final String SUBTAG_DECODE_SEARCH_MODE = "MOD";
    public static final String SUBTAG_HANDHELD_PHONE = "HHC";
    public static final String SUBTAG_PRESENTATION_PHONE = "SPC";
    public static final String SUBTAG_STREAMING_PRESENTATION_MODE = "SP";
    public static final String SUBTAG_HIGH_PRIORITY = "COD";
    public static final String SUBTAG_LOW_PRIORITY = "BLK";
    public static final String SUBTAG_PREFERRED_TIMEOUT = "PTO";
    public static final String SUBTAG_PREFERRED_DEFAULT = "DFT";
    /**
     * Made of TAG_MENU with SUBTAG_SETTING_CUSTOM_DEFAULT, then TAG_MENU with SUBTAG_SETTING_SAVE,
     * so two menu commands sent as one string.
     */
    public static final String MNU_SET_TO_CUSTOM_DEFAULT = "MNUCDFMNUCDS";
    /**
     * Made of TAG_DEFAULT followed by SUBTAG_ACTIVATE.
     */
    public static final String MNU_RESET_TO_CUSTOM_DEFAULT = "DEFALT";
    /**
     * Made of TAG_DEFAULT and a further subtag, then TAG_DEFAULT with SUBTAG_ACTIVATE, as in
     * MNU_RESET_TO_CUSTOM_DEFAULT.
     */
    public static final String MNU_RESET_TO_FACTORY_DEFAULT = "DEFOVRDEFALT";
    /**
     * The rate bytes go up by one per step, 0x30 for 300 through 0x39 for 115200; setBaudRate maps
     * an int rate to one of them.
     */
    public static final byte VALUE_BAUDRATE_300 = 0X30;
    public static final byte VALUE_BAUDRATE_600 = 0X31;
    public static final byte VALUE_BAUDRATE_1200 = 0X32;
    public static final byte VALUE_BAUDRATE_2400 = 0X33;
    public static final byte VALUE_BAUDRATE_4800 = 0X34;
    public static final byte VALUE_BAUDRATE_9600 = 0X35;
    public static final byte VALUE_BAUDRATE_19200 = 0X36;
    public static final byte VALUE_BAUDRATE_38400 = 0X37;
    public static final byte VALUE_BAUDRATE_57600 = 0X38;
    public static final byte VALUE_BAUDRATE_115200 = 0X39;
    /**
     * Several value groups below reuse 0x30 to 0x3x for their own meanings, so a byte's meaning
     * depends on the tag and subtag before it.
     */
    public static final byte VALUE_OFF = 0x30;
    public static final byte VALUE_ON = 0x31;
    /**
     * Has the same byte as VALUE_INTERLACED; setAimer sends it as the aimer's on value.
     */
    public static final byte VALUE_POWER_MODE_LOW = 0x32;
    public static final byte VALUE_INTERLACED = 0x32;
    public static final byte VALUE_NO_CHECK = 0x30;
    public static final byte VALUE_CHECK_NO_TRANSMIT = 0x31;
    public static final byte VALUE_CHECK_TRANSMIT = 0x32;
    public static final byte VALUE_NO_TRANSMIT = 0x30;
    public static final byte VALUE_TRANSMIT = 0x31;
    public static final byte VALUE_MOD10_NO_TRANSMIT = 0x30;
    public static final byte VALUE_MOD10_TRANSMIT = 0x31;
    public static final byte VALUE_MOD1010_NO_TRANSMIT = 0x32;
    public static final byte VALUE_MOD1010_TRANSMIT = 0x33;
    public static final byte VALUE_MOD1011_NO_TRANSMIT = 0x34;
    public static final byte VALUE_MOD1011_TRANSMIT = 0x35;
    public static final byte VALUE_DISABLE_CHECK_CHAR = 0x36;
    public static final byte VALUE_MODE_GS1_128 = 0x31;
    public static final byte VALUE_MODE_GS1_DATABAR = 0x32;
    public static final byte VALUE_MODE_GS1_NO_EXPANSION = 0x33;
    public static final byte VALUE_MODE_EAN8_TO_EAN13 = 0x34;
    public static final byte VALUE_AUSTRALIAN = 0x31;
    public static final byte VALUE_BRITISH = 0x37;
    /**
     * Single postal symbologies are byte constants, while combinations and a few singles are
     * two-character strings, so they go through different setMenu overloads.
     */
    public static final String VALUE_CANADIAN = "30";
    public static final String VALUE_INTELLIGENT_MAIL = "10";
    public static final byte VALUE_JAPANESE = 0x33;
    public static final byte VALUE_KIX = 0x34;
    public static final byte VALUE_PLANET = 0x35;
    public static final byte VALUE_POSTAL_4I = 0x39;
    public static final byte VALUE_POSTNET = 0x36;
    public static final String VALUE_POSTNET_BB = "11";
    public static final byte VALUE_INFO_MAIL = 0x32;
    public static final byte VALUE_INFO_MAIL_BRITSH = 0x38;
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
    public static final byte VALUE_EMULATE_GS1_128 = 0x31;
    public static final byte VALUE_EMULATE_GS1_DATABAR = 0x32;
    public static final byte VALUE_EMULATE_CODE_EXPANSION_OFF = 0x33;
    public static final byte VALUE_EMULATE_EAN8_TO_EAN13 = 0x34;
    public static final byte VALUE_EMULATE_NONE = 0x30;
    public static final String VALUE_CODEID_CODEID = "5C80";
    public static final String VALUE_CODEID_AIMID = "5C81";
    public static final String VALUE_DEFAULT_VALUE = "^";
    public static final String VALUE_CURRENT_VALUE = "?";
    public static final String VALUE_RANGED_VALUE = "*";
    /**
     * Each of these two strings starts with SUBTAG_CENTERING_WINDOW and ends with the on or off
     * digit.
     */
    public static final String VALUE_CENTERING_ON = "WIN1";
    public static final String VALUE_CENTERING_OFF = "WIN0";
    public static final String VALUE_LEFT_OF_CENTERING = "LFT";
    public static final String VALUE_RIGHT_OF_CENTERING = "RGT";
    public static final String VALUE_TOP_OF_CENTERING = "TOP";
    public static final String VALUE_BOTTOM_OF_CENTERING = "BOT";
    public static final String VALUE_FULL_OMNIDIRECTIONAL = "0";
    public static final String VALUE_QUICK_OMNIDIRECTIONAL = "1";
    public static final String VALUE_ADV_LINEAR_DECODING = "2";
    public static final String VALUE_MANUAL_SERIAL_MODE = "0";
    public static final String VALUE_MANUAL_LOW_POWER_MODE = "2";
    public static final String VALUE_PRESENTATION_MODE = "3";
    public static final String VALUE_SCAN_STAND_MODE = "4";
    public static final String VALUE_HOST_NOTIFY_MODE = "5";
    public static final String VALUE_SNAP_SHIP_MODE = "6";
    public static final String VALUE_NORMAL = "N";
    public static final String VALUE_ENHANCED = "E";
    /**
     * True by default, so a MENU packet gets VOLATILE in get() unless setMemory(false) is called
     * first.
     */
    private boolean mIsVolatile = true;
    private TYPE mType;
    /**
     * One code-ID table shared by all instances, used by getBarcodeType for the NONE and CODE_ID
     * cases.
     */
    private static final McCodeID mCodeID =
            new HoneyWellCodeID();
    /**
     * Static and package-visible, so one setting covers every packet. It must be set before
     * decodedData or getBarcodeType, because a switch on a null enum throws NullPointerException.
     */
    static BCR.ID_SELECTOR mIDSelector;
    /**
     * Stores the type and puts in the starting bytes. A TRIGGER or UNTRIGGER packet is a complete
     * command from here on, while a MENU packet only holds its prefix.
     */
    public N56xxPacket(TYPE type)
    {
        super();
        this.mType = type;
        switch (type)
        {
            case MENU:
                add(MNU_PREFIX);
                break;
            case TRIGGER:
                add(TRIGGER);
                break;
            case UNTRIGGER:
                add(UNTRIGGER);
                break;
            default:
                break;
        }
    }
    /**
     * Can be called any time before get(), because the storage byte is chosen each time get() runs
     * and isn't kept in the packet.
     */
    public void setMemory(boolean isVolatile)
    {
        this.mIsVolatile = isVolatile;
    }
    /**
     * For MENU packets, the storage byte is added just before super.get() and taken off right
     * after. Repeated calls therefore each end with exactly one storage byte and don't pile them
     * up, and a later setMemory still takes effect.
     */
    @Override
    public byte[] get()
    {
        if (mType == TYPE.MENU)
        {
            add(mIsVolatile ? VOLATILE : NON_VOLATILE);
        }
        byte[] data = super.get();
        // get() appends the storage byte only for MENU packets, so only those drop it again.
        if (mType == TYPE.MENU)
        {
            remove(size() - 1); // drop the last byte again
        }
        return data;
    }
    /**
     * Writes the number as decimal text, so 9600 becomes the four characters "9600".
     */
    public void add(int i)
    {
        add("" + i);
    }
    /**
     * Goes through add(int), so true is written as the text "1" and false as "0".
     */
    public void add(boolean b)
    {
        add(b ? 1 : 0);
    }
    /**
     * With NONE, and with any other selector value, the first byte is skipped. With CODE_ID or
     * AIM_ID, the text starts at index 0, so any ID bytes stay in the returned string.
     */
    public String decodedData()
    {
        switch (mIDSelector)
        {
            default:
            case NONE:
                return McStringUtils.fromBytes(getFrom(1));
            case CODE_ID:
                return McStringUtils.fromBytes(getFrom(0));
            case AIM_ID:
                return McStringUtils.fromBytes(getFrom(0));
        }
    }
    /**
     * For NONE and CODE_ID, the first byte is looked up in the shared code-ID table. For AIM_ID,
     * the first three bytes form an ISO/IEC 15424 identifier, so the packet needs at least three
     * bytes there.
     */
    public BARCODE.TYPE getBarcodeType()
    {
        switch (mIDSelector)
        {
            default:
            case NONE:
                return mCodeID.getType(getID());
            case CODE_ID:
                return mCodeID.getType(getID());
            case AIM_ID:
                // Each byte is cast to a char, so bytes ']', 'C', '1' give the string "]C1" for
                // the lookup.
                StringBuilder aimID = new StringBuilder();
                aimID.append((char) get(0).byteValue());
                aimID.append((char) get(1).byteValue());
                aimID.append((char) get(2).byteValue());
                AimIso15424CodeID codeID =
                        new AimIso15424CodeID(aimID.toString());
                return codeID.getBarcodeType();
        }
    }
    private byte getID()
    {
        return get(0).byteValue();
    }
    /**
     * Adds the RS-232 and baud-rate subtags first and then one rate byte. For a rate not listed,
     * such as 14400, both subtags are still added but no value byte follows.
     */
    public void setBaudRate(int baudRate)
    {
        add(SUBTAG_RS232);
        add(SUBTAG_BAUDRATE);
        switch (baudRate)
        {
            case 300:
                add(VALUE_BAUDRATE_300);
                break;
            case 600:
                add(VALUE_BAUDRATE_600);
                break;
            case 1200:
                add(VALUE_BAUDRATE_1200);
                break;
            case 2400:
                add(VALUE_BAUDRATE_2400);
                break;
            case 4800:
                add(VALUE_BAUDRATE_4800);
                break;
            case 9600:
                add(VALUE_BAUDRATE_9600);
                break;
            case 19200:
                add(VALUE_BAUDRATE_19200);
                break;
            case 38400:
                add(VALUE_BAUDRATE_38400);
                break;
            case 57600:
                add(VALUE_BAUDRATE_57600);
                break;
            case 115200:
                add(VALUE_BAUDRATE_115200);
                break;
            default:
                break;
        }
    }
    /**
     * The int value goes through add(int), so it is written as decimal text; for example, ("232",
     * "STO", 5000) adds "232", "STO" and "5000".
     */
    public void setMenu(String tag, String subTag, int value)
    {
        add(tag);
        add(subTag);
        add(value);
    }
    /**
     * The byte overload is picked when a byte constant or a byte ternary is passed, as setRts and
     * setAimer do, so the value isn't turned into decimal digits by add(int).
     */
    public void setMenu(String tag, String subTag, byte value)
    {
        add(tag);
        add(subTag);
        add(value);
    }
    public void setMenu(String tag, String subTag, boolean value)
    {
        add(tag);
        add(subTag);
        add(value);
    }
    public void setMenu(String tag, String subTag, String value)
    {
        add(tag);
        add(subTag);
        add(value);
    }
    /**
     * The ternary between two byte constants has type byte, so this uses setMenu's byte overload.
     */
    public void setRts(boolean enable)
    {
        setMenu(TAG_RS232, SUBTAG_CTS, enable ? VALUE_ON : VALUE_OFF);
    }
    /**
     * Values above 300000 add nothing at all, not even the tag. Any other value, including zero or
     * a negative one, is written as decimal text.
     */
    public void setReadTimeout(int mSeconds)
    {
        if (mSeconds > 300000)
        {
            return;
        }
        setMenu(TAG_RS232, SUBTAG_TIMEOUT, mSeconds);
    }
    /**
     * The upper limit here is 30000, and the setting goes under TAG_DELAY with the reread subtag.
     * Larger values are dropped without any bytes being added.
     */
    public void setReadResetTimeout(int mSeconds)
    {
        if (mSeconds > 30000)
        {
            return;
        }
        setMenu(TAG_DELAY, SUBTAG_REREAD, mSeconds);
    }
    /**
     * Enabling sends VALUE_POWER_MODE_LOW rather than VALUE_ON; disabling sends VALUE_OFF.
     */
    public void setAimer(boolean enable)
    {
        setMenu(TAG_SCANNER, SUBTAG_AIMER,
                enable ? VALUE_POWER_MODE_LOW : VALUE_OFF);
    }
    /**
     * Gives back the shared static arrays themselves, the same ones the constructor uses for
     * TRIGGER and UNTRIGGER packets.
     */
    public static byte[] getTrigger(boolean enable)
    {
        return enable ? TRIGGER : UNTRIGGER;
    }
    public String getDecoderVersion()
    {
        // collects the characters after the first space, up to ACK
        StringBuilder sb = new StringBuilder();
        // Stays false until the first space is seen, so nothing before that space is kept.
        boolean isStart = false;
        for (int i = 0; i < size(); i++)
        {
            byte b = get(i);
            if (b == ACK)
            {
                break;
            }
            if (isStart)
            {
                sb.append((char) b);
            }
            // The space test comes after the append, so the first space itself is left out and
            // later spaces are kept; for example, bytes "A B C" followed by ACK give "B C".
            if (b == 0x20) // space
            {
                isStart = true;
            }
        }
        // Returns an empty string if there is no space before ACK. Without an ACK, it reads to the
        // last byte.
        return sb.toString();
    }
}
