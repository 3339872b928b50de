/*
 * Builds and parses scanner link packets made of a length byte, opcode, source, status, payload
 * and a two-byte checksum. Outgoing packets come from the opcode constructors and the param and
 * requestParam methods, which all end in data(), where the length byte is written and the checksum
 * appended. Incoming bytes are copied in by the array constructor and checked with isPacket before
 * the accessors read the opcode, status bits, decoded text, revision text or barcode type. The
 * nested SYMBOLOGY table maps the code type byte of decode data to BARCODE.TYPE values. The static
 * option lookups turn setting names into value bytes, and every method shares the one byte
 * sequence held through the inherited add, set, get and removeRange.
 */
package com.quanotra.cell.device.bcr.dci.zebra;

import com.quanotra.cell.device.bcr.dci.McPacket;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.utils.McStringUtils;

/**
 * Byte layout: index 0 is the length, 1 the opcode, 2 the source, 3 the status and 4 onward the
 * payload, followed by two checksum bytes; the length byte counts everything except the checksum.
 */
public class SsiPacket extends McPacket {
	private static final long serialVersionUID = 1L;
	/**
	 * Matches the largest size isPacket can accept: a length byte of 255 plus the two checksum
	 * bytes.
	 */
	public static final int MAX_LENGTH = 257;
	// Scanner operations
	public static final byte OP_FLUSH_MACRO_PDF = (byte) 0x10; // 16
	public static final byte OP_ABORT_MARCRO_PDF = (byte) 0x11; // 17
	public static final byte OP_AIM_OFF = (byte) 0xC4; // -60
	public static final byte OP_AIM_ON = (byte) 0xC5; // -59
	public static final byte OP_BATCH_DATA = (byte) 0xD6; // -42
	public static final byte OP_BATCH_REQUEST = (byte) 0xD5; // -43
	public static final byte OP_BEEP = (byte) 0xE6; // -26
	public static final byte OP_CAPABILITIES_REPLY = (byte) 0xD4; // -44
	public static final byte OP_CAPABILITIES_REQUEST = (byte) 0xD3; // -45
	public static final byte OP_CMD_ACK = (byte) 0xD0; // -48
	public static final byte OP_CMD_NAK = (byte) 0xD1; // -47
	public static final byte OP_DECODE_DATA = (byte) 0xF3; // -13
	public static final byte OP_EVENT = (byte) 0xF6; // -10
	public static final byte OP_FLUSH_QUEUE = (byte) 0xD2; // -46
	public static final byte OP_IAMGE_DATA = (byte) 0xB1; // -79
	public static final byte OP_VIDEO_DATA = (byte) 0xB4; // -76
	public static final byte OP_IMAGER_MODE = (byte) 0xF7; // -9
	public static final byte OP_LED_OFF = (byte) 0xE8; // -24
	public static final byte OP_LED_ON = (byte) 0xE7; // -25
	public static final byte OP_PARAM_SEND = (byte) 0xC6; // -58
	public static final byte OP_PARAM_REQUEST = (byte) 0xC7; // -57
	public static final byte OP_PARAM_DEFAULTS = (byte) 0xC8; // -56
	public static final byte OP_REQUEST_REVISION = (byte) 0xA3; // -93
	public static final byte OP_REPLY_REVISION = (byte) 0xA4; // -92
	public static final byte OP_REQUEST_ID = (byte) 0xA5; // -91
	public static final byte OP_REPLY_ID = (byte) 0xA6; // -90
	public static final byte OP_SCAN_DISABLE = (byte) 0xEA; // -22
	public static final byte OP_SCAN_ENABLE = (byte) 0xE9; // -23
	public static final byte OP_SLEEP = (byte) 0xEB; // -21
	public static final byte OP_START_SESSION = (byte) 0xE4; // -28
	public static final byte OP_STOP_SESSION = (byte) 0xE5; // -27
	public static final byte OP_GET_PARAM = (byte) 0x70;

	// Source
	public static final byte SOURCE_HOST = 0x04;
	public static final byte SOURCE_DECODER = 0x00;

	// parameter number
	public static final byte PARAM_RTS = (byte) 0x9A; // -102
	public static final byte PARAM_TRANSMIT_CODE_ID = 0x2D; // 45
	public static final byte PARAM_DECODE_DATA_FORMAT = (byte) 0xEE; // -18
	public static final byte PARAM_DECODE_SESSION_TIMEOUT = (byte) 0x88; // -120

	public static final byte PARAM_BAUD_RATE = (byte) 0x9C; // -100

	/**
	 * Two-byte parameter numbers are copied right after the 0xFF marker, in array order, by the
	 * byte[] param overloads.
	 */
	public static final byte[] PARAM_LABEL_MODE = { (byte) 0xF1, 0x4A };

	// UPC/EAN
	public static final byte PARAM_UPC_EAN_SUPPLEMENTALS = 0x10; // 16
	public static final byte PARAM_UPC_EAN_SUPPLEMENTAL_REDUNDANCY = 0x50; // 80
	public static final byte[] PARAM_UPC_EAN_USER_SUPPLEMENTAL_1 = { (byte) 0xF1, 0x43 }; // 67
	public static final byte[] PARAM_UPC_EAN_USER_SUPPLEMENTAL_2 = { (byte) 0xF1, 0x44 }; // 68
	public static final byte PARAM_UPC_A_TRANSMIT_CHECKDIGIT = 0x28; // 40
	public static final byte PARAM_UPC_E_TRANSMIT_CHECKDIGIT = 0x29; // 41
	public static final byte PARAM_UPC_E1_TRANSMIT_CHECKDIGIT = 0x2A; // 42
	public static final byte PARAM_UPC_A_PREAMBLE = 0x22; // 34
	public static final byte PARAM_UPC_E_PREAMBLE = 0x23; // 35
	public static final byte PARAM_UPC_E1_PREAMBLE = 0x24; // 36
	public static final byte PARAM_UPC_E_CONVERT_TO_UPC_A = 0x25; // 37
	public static final byte PARAM_UPC_E1_CONVERT_TO_UPC_A = 0x26; // 38
	public static final byte PARAM_EAN8_JAN8_EXTEND = 0x27; // 39

	public static final byte[] PARAM_BOOKLAND_FORMAT = { (byte) 0xF1, 0x40 };
	public static final byte[] PARAM_ISBT_CONCAT = { (byte) 0xF1, 0x41 };
	public static final byte[] PARAM_ISBT_CHECK_TABLE = { (byte) 0xF1, 0x42 };
	public static final byte PARAM_ISBT_CONCAT_REDUNDANCY = (byte) 0xDF; // -33
	public static final byte PARAM_CODE128_LENGTH_1 = (byte) 0xD1; // -47
	public static final byte PARAM_CODE128_LENGTH_2 = (byte) 0xD2; // -46
	public static final byte PARAM_CODE39_TO_CODE32 = 0x56; // 86
	public static final byte PARAM_CODE39_VERIFY_CHECKDIGIT = 0x30; // 48
	public static final byte PARAM_CODE39_TRANSMIT_CHECKDIGIT = 0x2B; // 43
	public static final byte PARAM_CODE39_LENGTH_1 = 0x12; // 18
	public static final byte PARAM_CODE39_LENGTH_2 = 0x13; // 19
	public static final byte PARAM_CODE93_LENGTH_1 = 0x1A; // 26
	public static final byte PARAM_CODE93_LENGTH_2 = 0x1B; // 27
	public static final byte PARAM_CODE11_LENGTH_1 = 0x1C; // 28
	public static final byte PARAM_CODE11_LENGTH_2 = 0x1D; // 29
	public static final byte PARAM_CODE11_VERIFY_CHECKDIGIT = 0x34; // 52
	public static final byte PARAM_CODE11_TRANSMIT_CHECKDIGIT = 0x2F; // 47
	public static final byte PARAM_I25_LENGTH_1 = 0x16; // 22
	public static final byte PARAM_I25_LENGTH_2 = 0x17; // 23
	public static final byte PARAM_I25_VERIFY_CHECKDIGIT = 0x31; // 49
	public static final byte PARAM_I25_TRANSMIT_CHECKDIGIT = 0x2C; // 44
	public static final byte PARAM_I25_CONVERT_TO_EAN13 = 0x52; // 82
	public static final byte PARAM_D25_LENGTH_1 = 0x14; // 20
	public static final byte PARAM_D25_LENGTH_2 = 0x15; // 21
	public static final byte PARAM_NW7_LENGTH_1 = 0x18; // 24
	public static final byte PARAM_NW7_LENGTH_2 = 0x19; // 25
	public static final byte PARAM_NW7_CLSI_EDITING = 0x36; // 54
	public static final byte PARAM_NW7_NOTIS_EDITING = 0x37; // 55
	public static final byte PARAM_MSI_LENGTH_1 = 0x1E; // 30
	public static final byte PARAM_MSI_LENGTH_2 = 0x1F; // 31
	public static final byte PARAM_MSI_VERIFY_CHECKDIGIT = 0x32; // 50
	public static final byte PARAM_MSI_TRANSMIT_CHECKDIGIT = 0x2E;
	public static final byte PARAM_MSI_CHECK_ALGORIGTHM = 0x33; // 51
	public static final byte[] PARAM_M25_LENGTH_1 = { (byte) 0xF1, 0x6B }; // 107
	public static final byte[] PARAM_M25_LENGTH_2 = { (byte) 0xF1, 0x6C }; // 108
	public static final byte[] PARAM_M25_VERIFY_CHECKDIGIT = { (byte) 0xF1, 0x6E }; // 110
	public static final byte[] PARAM_M25_TRANSMIT_CHECKDIGIT = { (byte) 0xF1, 0x6F }; // 111
	public static final byte[] PARAM_M25_REDUNDANCY= { (byte) 0xF1, 0x6D }; // 109
	public static final byte PARAM_US_POSTAL_TRANSMIT_CHECKDIGIT = 0x5F; // 95
	public static final byte PARAM_UK_POSTAL_TRANSMIT_CHECKDIGIT = 0x60; // 96
	public static final byte[] PARAM_DATABARL_CONVERT_TO_UPC_EAN = { (byte) 0x01, (byte) 0x8D };
	public static final byte[] PARAM_COMPOSITE_UPC_MODE = { (byte) 0xF0, 0x58 };
	public static final byte PARAM_MICROPDF_CODE128_EMULATION = 0x7b; // 123
	public static final byte[] PARAM_DATA_MATRIX_LABEL_MODE = { (byte) 0xF1, 0x4C };
	public static final byte[] PARAM_DATA_MATRIX_MIRROR = { (byte) 0xF1, 0x19 };
	public static final byte[] PARAM_QR_LABEL_MODE = { (byte) 0xF1, 0x4B };
	public static final byte[] PARAM_AZTEC_LABEL_MODE = { (byte) 0xF1, 0x4D };
	public static final byte[] PARAM_MODEL_NO = { 0x00 };
	public static final byte[] PARAM_SERIAL_NO = { 0x00, 0x01 };

	public static final byte VALUE_LOW = 0x00;
	public static final byte VALUE_HIGH = 0x01;
	public static final byte VALUE_ENABLE = 0x01;
	public static final byte VALUE_DISABLE = 0x00;

	/**
	 * VALUE_NONE and VALUE_RAW_DATA share 0, and VALUE_AIM_CODEID and VALUE_PACKETED_DATA share 1;
	 * which meaning applies depends only on the parameter number they are sent with.
	 */
	public static final byte VALUE_SYMBOL_CODEID = 2;
	public static final byte VALUE_AIM_CODEID = 1;
	public static final byte VALUE_NONE = 0;
	public static final byte VALUE_RAW_DATA = 0;
	public static final byte VALUE_PACKETED_DATA = 1;

	/**
	 * Value bytes are not consecutive: 0x09 is skipped between the 38400 and 57600 entries.
	 */
	public static final byte VALUE_BAUD_RATE_9600 = 0x06;
	public static final byte VALUE_BAUD_RATE_19200 = 0x07;
	public static final byte VALUE_BAUD_RATE_38400 = 0x08;
	public static final byte VALUE_BAUD_RATE_57600 = 0x0a;
	public static final byte VALUE_BAUD_RATE_115200 = 0x0b;
	public static final byte VALUE_BAUD_RATE_230400 = 0x0c;
	public static final byte VALUE_BAUD_RATE_460800 = 0x0d;
	public static final byte VALUE_BAUD_RATE_921600 = 0x0e;

	/**
	 * Same value as SOURCE_HOST; the one-argument constructor writes the literal 0x04 instead of
	 * either constant.
	 */
	private final static byte mSourceHost = 0x04;
	/**
	 * Fixed header offsets shared by the setters, parsers and data(), which treats everything from
	 * mIndexData on as replaceable payload.
	 */
	private final static int mIndexOpCode = 1;
	private final static int mIndexSource = 2;
	private final static int mIndexStatus = 3;
	private final static int mIndexData = 4;
	/**
	 * In decode data, index 4 holds the code type byte, so text starts at 5; when index 4 holds
	 * the 0x99 multiple marker, the type moves to index 5 and the text starts two bytes later, at
	 * 7.
	 */
	private final static int mIndexDecodedData = 5;

	/**
	 * Each constant pairs parameter number bytes, the code type id found in decode data, and the
	 * BARCODE.TYPE reported for it; many constants are aliases sharing an id, and a few have an
	 * empty parameter array.
	 */
	enum SYMBOLOGY {
		UPC_A((byte) 0x01, (byte) 0x08, BARCODE.TYPE.UPC_A),
		UPC_A_ADDON_2((byte) 0x01, (byte) 0x48, BARCODE.TYPE.UPC_A_ADDON_2),
		UPC_A_ADDON_5((byte) 0x01, (byte) 0x88, BARCODE.TYPE.UPC_A_ADDON_5),
		UPC_E((byte) 0x02, (byte) 0x09, BARCODE.TYPE.UPC_E),
		UPC_E_ADDON_2((byte) 0x02, (byte) 0x49, BARCODE.TYPE.UPC_E_ADDON_2),
		UPC_E_ADDON_5((byte) 0x02, (byte) 0x89, BARCODE.TYPE.UPC_E_ADDON_5),
		UPC_E1((byte) 0x0C, (byte) 0x10, BARCODE.TYPE.UPC_E1),
		EAN_8((byte) 0x04, (byte) 0x0A, BARCODE.TYPE.EAN_8),
		EAN_8_ADDON_2((byte) 0x04, (byte) 0x4A, BARCODE.TYPE.EAN_8_ADDON_2),
		EAN_8_ADDON_5((byte) 0x04, (byte) 0x8A, BARCODE.TYPE.EAN_8_ADDON_5),
		JAN_8((byte) 0x04, (byte) 0x0A, BARCODE.TYPE.EAN_8),
		JAN_8_ADDON_2((byte) 0x04, (byte) 0x4A, BARCODE.TYPE.EAN_8_ADDON_2),
		JAN_8_ADDON_5((byte) 0x04, (byte) 0x8A, BARCODE.TYPE.EAN_8_ADDON_5),
		EAN_13((byte) 0x03, (byte) 0x0B, BARCODE.TYPE.EAN_13),
		EAN_13_ADDON_2((byte) 0x03, (byte) 0x4B, BARCODE.TYPE.EAN_13_ADDON_2),
		EAN_13_ADDON_5((byte) 0x03, (byte) 0x8B, BARCODE.TYPE.EAN_13_ADDON_5),
		JAN_13((byte) 0x03, (byte) 0x0B, BARCODE.TYPE.EAN_13),
		JAN_13_ADDON_2((byte) 0x03, (byte) 0x4B, BARCODE.TYPE.EAN_13_ADDON_2),
		JAN_13_ADDON_5((byte) 0x03, (byte) 0x8B, BARCODE.TYPE.EAN_13_ADDON_5),
		BOOKLAND((byte) 0x53, (byte) 0x16, BARCODE.TYPE.BOOKLAND),
		BOOKLAND_EAN((byte) 0x53, (byte) 0x16, BARCODE.TYPE.BOOKLAND),
		ISSN(new byte[] { 0x02, 0x69 }, (byte) 0x36, BARCODE.TYPE.ISSN), 
		ISSN_EAN(new byte[] { (byte) 0xf1, 0x69 }, (byte) 0x36, BARCODE.TYPE.ISSN), 
 		COUPON_CODE((byte) 0x55, (byte) 0x17, BARCODE.TYPE.COUPON_CODE),
		CODE_39((byte) 0x00, (byte) 0x01, BARCODE.TYPE.CODE_39), 
		CODE_39_FULL_ASCII((byte) 0x11, (byte) 0x13, BARCODE.TYPE.CODE_39_FULL_ASCII),
		CODE_32((byte) 0x56, (byte) 0x20, BARCODE.TYPE.CODE_32),
		IT_PHARM((byte) 0x56, (byte) 0x20, BARCODE.TYPE.IT_PHARM),
		TRIOPTIC((byte) 0x0d, (byte) 0x15, BARCODE.TYPE.TRIOPTIC),
		CODABAR((byte) 0x07, (byte) 0x02, BARCODE.TYPE.CODABAR),
		NW7((byte) 0x07, (byte) 0x02, BARCODE.TYPE.CODABAR),
		DISCRETE_2OF5((byte) 0x05, (byte) 0x04, BARCODE.TYPE.DISCRETE_2OF5),
		D25((byte) 0x05, (byte) 0x04, BARCODE.TYPE.DISCRETE_2OF5),
		MATRIX_2OF5(new byte[] { 0x02, 0x6a }, (byte) 0x39, BARCODE.TYPE.MATRIX_2OF5),
		CODE_128((byte) 0x08, (byte) 0x03, BARCODE.TYPE.CODE_128),
		CHINESE_POST(new byte[] {  }, (byte) 0x72, BARCODE.TYPE.CHINESE_POST),
		CHINESE_2OF5(new byte[] {  }, (byte) 0x72, BARCODE.TYPE.CHINESE_POST),
		KOREAN_POST(new byte[] { 0x02, 0x45 }, (byte) 0x73, BARCODE.TYPE.KOREAN_POST),
		KOREAN_3OF5(new byte[] { 0x02, 0x45 }, (byte) 0x73, BARCODE.TYPE.KOREAN_POST),
		US_POSTNET((byte) 0x59, (byte) 0x1e, BARCODE.TYPE.US_POSTNET),
		US_PLANET((byte) 0x5a, (byte) 0x1f, BARCODE.TYPE.US_PLANET),
		UK_POSTAL((byte) 0x5b, (byte) 0x27, BARCODE.TYPE.UK_POSTAL),
		ROYAL_MAIL((byte) 0x5b, (byte) 0x27, BARCODE.TYPE.UK_POSTAL),
		JAPANESE_POSTAL(new byte[] { 0x01, 0x22 }, (byte) 0x22, BARCODE.TYPE.JAPANESE_POSTAL),
		AUSTRALIAN_POSTAL(new byte[] { 0x01, 0x23 }, (byte) 0x23, BARCODE.TYPE.AUSTRALIAN_POSTAL),
		KIX_CODE(new byte[] { 0x01, 0x46 }, (byte) 0x24, BARCODE.TYPE.KIX_CODE),
		INTELLIGENT_MAIL(new byte[] { (byte) 0xf1, 0x50 }, (byte) 0x34, BARCODE.TYPE.INTELLIGENT_MAIL),
		IMBC(new byte[] { (byte) 0xf1, 0x50 }, (byte) 0x34, BARCODE.TYPE.INTELLIGENT_MAIL),
		ONE_CODE(new byte[] { (byte) 0xf1, 0x50 }, (byte) 0x34, BARCODE.TYPE.INTELLIGENT_MAIL),
		USPS_4CB(new byte[] { 0x02, 0x50 }, (byte) 0x34, BARCODE.TYPE.INTELLIGENT_MAIL),
		UPU_FICS_POSTAL(new byte[] { 0x02, 0x63 }, (byte) 0x34, BARCODE.TYPE.UPU_FICS_POSTAL),
		INTERLEAVED_2OF5((byte) 0x06, (byte) 0x06, BARCODE.TYPE.INTERLEAVED_2OF5),
		ITF((byte) 0x06, (byte) 0x06, BARCODE.TYPE.INTERLEAVED_2OF5),
		MSI((byte) 0x0b, (byte) 0x0e, BARCODE.TYPE.MSI_PLESSEY),
		MSI_PLESSEY((byte) 0x0b, (byte) 0x0e, BARCODE.TYPE.MSI_PLESSEY),
		GS1_128((byte) 0x0e, (byte) 0x0f, BARCODE.TYPE.GS1_128),
		EAN_128((byte) 0x0e, (byte) 0x0f, BARCODE.TYPE.EAN_128),
		UCC_EAN_128((byte) 0x0e, (byte) 0x0f, BARCODE.TYPE.GS1_128),
		ISBT_128((byte) 0x54, (byte) 0x19, BARCODE.TYPE.ISBT_128),
		CODE_93((byte) 0x09, (byte) 0x07, BARCODE.TYPE.CODE_93),
		CODE_11((byte) 0x0a, (byte) 0x0c, BARCODE.TYPE.CODE_11),
		GS1_DATABAR(new byte[] { 0x01, 0x52 }, (byte) 0x30, BARCODE.TYPE.GS1_DATABAR),
		RSS14(new byte[] { (byte) 0xf0, 0x52 }, (byte) 0x30, BARCODE.TYPE.GS1_DATABAR),
		GS1_DATABAR_LIMITED(new byte[] { 0x01, 0x53 }, (byte) 0x31, BARCODE.TYPE.GS1_DATABAR_LIMITED),
		RSS_LIMITED(new byte[] { (byte) 0xf0, 0x53 }, (byte) 0x31, BARCODE.TYPE.GS1_DATABAR_LIMITED),
		GS1_DATABAR_EXPANDED(new byte[] { 0x01, 0x54 }, (byte) 0x32, BARCODE.TYPE.GS1_DATABAR_EXPANDED),
		RSS_EXPANDED(new byte[] { (byte) 0xf0, 0x54 }, (byte) 0x32, BARCODE.TYPE.GS1_DATABAR_EXPANDED),
		COMPOSITE_CC_AB(new byte[] { (byte) 0x01, 0x56 }, (byte) 0xff, BARCODE.TYPE.COMPOSITE_CC_AB),
		COMPOSITE_CCA_EAN128(new byte[] { (byte) 0xf0, 0x56 }, (byte) 0x51, BARCODE.TYPE.CCA_EAN128),
		COMPOSITE_CCA_EAN13(new byte[] { (byte) 0xf0, 0x56 }, (byte) 0x52, BARCODE.TYPE.CCA_EAN13),
		COMPOSITE_CCA_EAN8(new byte[] { (byte) 0xf0, 0x56 }, (byte) 0x53, BARCODE.TYPE.CCA_EAN8),
		COMPOSITE_CCA_RSS_EXP(new byte[] { (byte) 0xf0, 0x56 }, (byte) 0x54, BARCODE.TYPE.CCA_RSS_EXP),
		COMPOSITE_CCA_RSS_LTD(new byte[] { (byte) 0xf0, 0x56 }, (byte) 0x55, BARCODE.TYPE.CCA_RSS_LTD),
		COMPOSITE_CCA_RSS14(new byte[] { (byte) 0xf0, 0x56 }, (byte) 0x56, BARCODE.TYPE.CCA_RSS14),
		COMPOSITE_CCA_UPCA(new byte[] { (byte) 0xf0, 0x56 }, (byte) 0x57, BARCODE.TYPE.CCA_UPC_A),
		COMPOSITE_CCA_UPCE(new byte[] { (byte) 0xf0, 0x56 }, (byte) 0x58, BARCODE.TYPE.CCA_UPC_E), 
		COMPOSITE_CCB_EAN128(new byte[] { (byte) 0xf0, 0x56 }, (byte) 0x61, BARCODE.TYPE.CCB_EAN128), 
		COMPOSITE_CCB_EAN13(new byte[] { (byte) 0xf0, 0x56 }, (byte) 0x62, BARCODE.TYPE.CCB_EAN13), 
		COMPOSITE_CCB_EAN8(new byte[] { (byte) 0xf0, 0x56 }, (byte) 0x63, BARCODE.TYPE.CCB_EAN8), 
		COMPOSITE_CCB_RSS_EXP(new byte[] { (byte) 0xf0, 0x56 }, (byte) 0x64, BARCODE.TYPE.CCB_RSS_EXP), 
		COMPOSITE_CCB_RSS_LTD(new byte[] { (byte) 0xf0, 0x56 }, (byte) 0x65, BARCODE.TYPE.CCB_RSS_LTD), 
		COMPOSITE_CCB_RSS14(new byte[] { (byte) 0xf0, 0x56 }, (byte) 0x66, BARCODE.TYPE.CCB_RSS14), 
		COMPOSITE_CCB_UPCA(new byte[] { (byte) 0xf0, 0x56 }, (byte) 0x67, BARCODE.TYPE.CCB_UPCA), 
		COMPOSITE_CCB_UPCE(new byte[] { (byte) 0xf0, 0x56 }, (byte) 0x68, BARCODE.TYPE.CCB_UPCE), 
		COMPOSITE_CC_C(new byte[] { (byte) 0x01, 0x55 }, (byte) 0x59, BARCODE.TYPE.COMPOSITE_CC_C), 
		COMPOSITE_TLC39(new byte[] { (byte) 0xf0, 0x73 }, (byte) 0x5A, BARCODE.TYPE.COMPOSITE_TLC_39),
		PDF417((byte) 0x0f, (byte) 0x11, BARCODE.TYPE.PDF417),
		MICRO_PDF((byte) 0xe3, (byte) 0x1a, BARCODE.TYPE.MICRO_PDF),
		MICRO_PDF417((byte) 0xe3, (byte) 0x1a, BARCODE.TYPE.MICRO_PDF),
		DATA_MATRIX(new byte[] { 0x01, 0x24 }, (byte) 0x1b, BARCODE.TYPE.DATA_MATRIX),
		QR_CODE(new byte[] { 0x01, 0x25 }, (byte) 0x1c, BARCODE.TYPE.QR_CODE),
		MICRO_QR(new byte[] { 0x02, 0x3d }, (byte) 0x2c, BARCODE.TYPE.MICRO_QR),
		MAXICODE(new byte[] { 0x01, 0x26 }, (byte) 0x25, BARCODE.TYPE.MAXICODE),
		AZTEC(new byte[] { 0x01, 0x3e }, (byte) 0x2d, BARCODE.TYPE.AZTEC),
		CHINESE_SENSIBLE(new byte[] {  }, (byte) 0xB7, BARCODE.TYPE.CHINESE_SENSIBLE),
		UNKNOWN((byte) 0xFF, (byte) 0xFF, BARCODE.TYPE.UNKNOWN);

		byte[] param;
		byte id;
		BARCODE.TYPE type;

		SYMBOLOGY(byte[] param, byte id, BARCODE.TYPE type) {
			this.param = param;
			this.id = id;
			this.type = type;
		}

		/**
		 * Wraps the single parameter byte in a one-element array, so param is an array for every
		 * constant.
		 */
		SYMBOLOGY(byte param, byte id, BARCODE.TYPE type) {
			this.param = new byte[] { param };
			this.id = id;
			this.type = type;
		}

		/**
		 * Looks a constant up by its exact name; a name with no matching constant gives UNKNOWN
		 * instead of throwing, while a null name still makes Enum.valueOf throw
		 * NullPointerException.
		 */
		public static SYMBOLOGY get(String type) {
			try {
				return valueOf(type);
			} catch (IllegalArgumentException e) {
				return UNKNOWN;
			}
		}

		/**
		 * Matches on the BARCODE.TYPE constant's name, so it only finds constants named the same
		 * here; for example, CCA_EAN128 has no same-named constant and gives UNKNOWN.
		 */
		public static SYMBOLOGY get(BARCODE.TYPE type) {
			return get(type.name());
		}

		public BARCODE.TYPE getType() {
			return type;
		}

		/**
		 * Returns the type of the first constant, in declaration order, whose id matches, so
		 * aliases never win: 0x0F gives GS1_128 rather than EAN_128, 0x34 gives INTELLIGENT_MAIL,
		 * and 0xFF matches COMPOSITE_CC_AB before UNKNOWN.
		 */
		public static BARCODE.TYPE getType(byte type) {
			for (SYMBOLOGY symbol : values()) {
				if (symbol.id == type) {
					return symbol.type;
				}
			}
			return UNKNOWN.type;
		}
	}

	/**
	 * Index 0 gets a 0xFF placeholder because add(byte) drops a zero written to an empty packet;
	 * data() later overwrites it with the real length, and the status byte starts at 0.
	 */
	public SsiPacket(byte opCode, byte source, byte[] data) {
		add((byte) 0xff);
		add(opCode);
		add(source);
		add((byte) 0x00);
		data(data);
	}

	/**
	 * Copies the first len bytes of a received buffer; leading zero bytes are dropped by
	 * add(byte), and a len larger than the array throws ArrayIndexOutOfBoundsException, so check
	 * isPacket before reading fields.
	 */
	public SsiPacket(byte[] packet, int len) {
		for (int i = 0; i < len; i++) {
			add(packet[i]);
		}
	}

	/**
	 * Must run on a packet with no checksum yet; data() guarantees this by cutting everything from
	 * index 4. The size is cast to a byte, so a size above 255 wraps, for example 260 becomes 4.
	 */
	private void calculate() {
		// first byte holds the packet length, checksum is appended
		set(0, (byte) size());
		for (byte b : checksum(size())) {
			add(b);
		}
	}

	public SsiPacket(byte opCode, byte source) {
		this(opCode, source, null);
	}

	/**
	 * For example, SsiPacket(OP_START_SESSION) yields 04 E4 04 00 FF 14: the length is 4 and the
	 * checksum covers those four bytes.
	 */
	public SsiPacket(byte opCode) {
		this(opCode, (byte) 0x04, null);
	}

	/**
	 * Starts with no bytes and is meant to be filled with add; opCode() reports 0xFF until index 1
	 * exists.
	 */
	public SsiPacket() {
	}

	/**
	 * Needs at least two bytes already present; the checksum is refreshed only by data(), so an
	 * opcode change after construction stays out of the checksum until a param call rebuilds it.
	 */
	public void opCode(byte opCode) {
		set(mIndexOpCode, opCode);
	}
	
	/**
	 * 0xFF is returned when the opcode byte is absent, so an empty or one-byte packet never
	 * matches a real opcode check.
	 */
	public byte opCode() {
		if (size() > mIndexOpCode) {
			return get(mIndexOpCode);
		} else {
			return (byte) 0xff;
		}
	}
	
	/**
	 * As with opCode(byte), the checksum is not recomputed here.
	 */
	public void source(byte source) {
		set(mIndexSource, source);
	}

	/**
	 * Only sets bit 0x08 in the status byte; false leaves any existing bit as it is. Call it
	 * before a param method so the checksum includes the bit.
	 */
	public void permanent(boolean enable) {
		byte status = get(mIndexStatus);
		if (enable) {
			set(mIndexStatus, (byte) (status | 0x08));
		}
	}

	/**
	 * Removing from index 4 to the end discards both the old payload and the old checksum, so
	 * repeated param calls replace the payload instead of stacking it. A bare 4-byte header has
	 * nothing to remove.
	 */
	private void data(byte[] data) {
		if (size() > mIndexData) {
			removeRange(mIndexData, size());
		}
		if (data != null) {
			for (byte b : data) {
				add(b);
			}
		}
		calculate();
	}

	/**
	 * Sends the string's bytes in the platform default charset with no 0xFF marker, unlike the
	 * other param overloads.
	 */
	public void param(String data) {
		data(data.getBytes());
	}

	public void param(byte param, byte value) {
		param(new byte[] { param }, value);
	}

	/**
	 * Payload is 0xFF, the parameter number bytes, then the value; for example,
	 * param(PARAM_TRANSMIT_CODE_ID, VALUE_SYMBOL_CODEID) gives FF 2D 02.
	 */
	public void param(byte[] param, byte value) {
		byte[] data = new byte[param.length + 2];
		data[0] = (byte) 0xff;
		for (byte i = 0; i < param.length; i++) {
			data[i + 1] = param[i];
		}
		data[data.length - 1] = value;
		data(data);
	}

	/**
	 * Same 0xFF marker layout, but the value may span several bytes, copied after the parameter
	 * number.
	 */
	public void param(byte[] param, byte[] value) {
		byte[] data = new byte[param.length + value.length + 1];
		int i = 0;
		data[i++] = (byte) 0xff;
		for (byte b : param) {
			data[i++] = b;
		}
		for (byte b : value) {
			data[i++] = b;
		}
		data(data);
	}

	/**
	 * Sets two one-byte parameters in one packet: for example, Code 39 lengths 4 and 12 give FF 12
	 * 04 13 0C.
	 */
	public void param(byte paramLength1, byte valueLength1, byte paramLength2, byte valueLength2) {
		data(new byte[] { (byte) 0xff, paramLength1, valueLength1, paramLength2, valueLength2 });
	}

	/**
	 * Two-parameter form for multi-byte parameter numbers; the array is sized as both numbers,
	 * both values and the marker.
	 */
	public void param(byte[] paramLength1, byte valueLength1, byte[] paramLength2, byte valueLength2) {
		byte[] data = new byte[paramLength1.length + paramLength2.length + 3];
		int i = 0;
		data[i++] = (byte) 0xff;
		for (byte b : paramLength1) {
			data[i++] = b;
		}
		data[i++] = valueLength1;
		for (byte b : paramLength2) {
			data[i++] = b;
		}
		data[i++] = valueLength2;
		data(data);
	}

	/**
	 * The given bytes become the whole payload as they are, with no 0xFF marker added.
	 */
	public void requestParam(byte[] params) {
		data(params);
	}

	/**
	 * First payload byte; it throws if the packet ends before index 4.
	 */
	public byte response() {
		return get(mIndexData);
	}

	/**
	 * Subtracts every unsigned byte from a 16-bit total, which wraps, and returns it high byte
	 * first. For 04 E4 04 00 the sum is 236, and -236 as a short is 0xFF14, giving FF 14.
	 */
	private byte[] checksum(int length) {
		short checksum = 0;
		for (int i = 0; i < length; i++) {
			checksum -= (get(i) & 0xff);
		}
		return new byte[] { (byte) (checksum >> 8), (byte) checksum };
	}

	/**
	 * A zero as the very first byte is rejected and reported as false. The boxed call resolves to
	 * the inherited add instead of recursing into this method.
	 */
	public boolean add(byte b) {
		if (size() == 0 && b == 0) {
			return false;
		}
		add(Byte.valueOf(b));
		return true;
	}

	/**
	 * Six bytes is the least a header plus checksum can take. The length byte plus 2 must equal
	 * the size exactly; for example, 04 E4 04 00 FF 14 passes because 4 + 2 = 6.
	 */
	public boolean isPacket() {
		if (size() < 6) {
			return false;
		}
		int len = (get(0) & 0xff) + 2;
		if (len != size()) {
			return false;
		}
		// the two checksum bytes at the end are not part of the sum
		byte[] checksum = checksum(size() - 2);
		return checksum[0] == get(size() - 2) && checksum[1] == get(size() - 1);
	}

	public boolean isDecodedData() {
		return opCode() == OP_DECODE_DATA;
	}
	
	/**
	 * Text runs from the data index up to the checksum: for a 12-byte single packet it is 12 - (5
	 * + 2) = 5 bytes, indexes 5 to 9, turned into a string by McStringUtils.fromBytes. Non-decode
	 * packets give null.
	 */
	public String decodedData() {
		if (!isDecodedData()) {
			return null;
		}
		int dataIndex = isMultiple() ? mIndexDecodedData + 2 : mIndexDecodedData;
		int len = size() - (dataIndex + 2);
		byte[] dest = get(dataIndex,  len);
		get(dataIndex, len);
		return McStringUtils.fromBytes(dest);
	}

	public boolean isVersion() {
		return opCode() == OP_REPLY_REVISION;
	}

	/**
	 * Returns the bytes from index 4 up to the first 0x20 byte as a string in the default charset;
	 * other opcodes give null.
	 */
	public String version() {
		if (!isVersion()) {
			return null;
		}
		byte[] version = new byte[size() - 6];
		// the revision text ends at the first space
		int i = mIndexData;
		for (; i < size() && get(i) != (byte) 0x20; i++) {
			version[i - mIndexData] = get(i);
		}
		return new String(version, 0, i - mIndexData);
	}

	/**
	 * Bit 0x02 of the status byte.
	 */
	public boolean isContinued() {
		return (get(mIndexStatus) & 0x02) != 0;
	}

	/**
	 * True when the first payload byte is 0x99 rather than a code type.
	 */
	public boolean isMultiple() {
		return get(mIndexData) == (byte) 0x99;
	}

	/**
	 * Reads the code type from index 4, or from index 5 after the 0x99 marker, and maps it through
	 * SYMBOLOGY.getType, so unmatched ids give UNKNOWN's type.
	 */
	public BARCODE.TYPE barcodeType() {
		return SYMBOLOGY.getType(!isMultiple() ? get(mIndexData) : get(mIndexData + 1));
	}
	
	/**
	 * Each of the option lookups below lists names with their value bytes and returns 0xFF when no
	 * name matches.
	 */
	public static byte getUpcEanSupplementals(String value) {
		SsiBarcodeOption[] options = { 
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
				new SsiBarcodeOption("Smart Mode + User-Programmable 1 and 2", (byte)0x0c), 
		};
		return getByteOptionValue(options, value);
	}
	
	public static byte getUpcEanPreamble(String value) {
		SsiBarcodeOption[] options = { 
				new SsiBarcodeOption("None", (byte)0x00), 
				new SsiBarcodeOption("System Character", (byte)0x01), 
				new SsiBarcodeOption("System Character & Country Code", (byte)0x02), 
		};
		return getByteOptionValue(options, value);
	}

	public static byte getIsbnFormat(String value) {
		SsiBarcodeOption[] options = { 
				new SsiBarcodeOption("", (byte)0x00), 
				new SsiBarcodeOption("", (byte)0x01), 
		};
		return getByteOptionValue(options, value);
	}

	public static byte getIsbtConcat(String value) {
		SsiBarcodeOption[] options = { 
				new SsiBarcodeOption("Disable", (byte)0x00), 
				new SsiBarcodeOption("Enable", (byte)0x01), 
				new SsiBarcodeOption("Autodiscriminate", (byte)0x02), 
		};
		return getByteOptionValue(options, value);
	}
	
	
	public static byte getLengthOption(String value) {
		SsiBarcodeOption[] options = { 
				new SsiBarcodeOption("Legnth 1", (byte)0x00), 
				new SsiBarcodeOption("Length 1, 2", (byte)0x01), 
				new SsiBarcodeOption("Range ()within lengths", (byte)0x02), 
				new SsiBarcodeOption("Any length", (byte)0x03), 
		};
		return getByteOptionValue(options, value);
	}
	
	public static byte getCode11VerifiyCheckDigitOption(String value) {
		SsiBarcodeOption[] options = { 
				new SsiBarcodeOption("Disable", (byte)0x00), 
				new SsiBarcodeOption("One check digit", (byte)0x01), 
				new SsiBarcodeOption("Two check digits", (byte)0x02), 
		};
		return getByteOptionValue(options, value);
	}
	
	public static byte getCodeI25VerifiyCheckDigitOption(String value) {
		SsiBarcodeOption[] options = { 
				new SsiBarcodeOption("Disable", (byte)0x00), 
				new SsiBarcodeOption("USS check digit", (byte)0x01), 
				new SsiBarcodeOption("OPCC check digit", (byte)0x02), 
		};
		return getByteOptionValue(options, value);
	}
	
	public static byte getMsiVerifiyCheckDigitOption(String value) {
		SsiBarcodeOption[] options = { 
				new SsiBarcodeOption("One check digit", (byte)0x00), 
				new SsiBarcodeOption("Two check digits", (byte)0x01), 
		};
		return getByteOptionValue(options, value);
	}
	
	public static byte getMsiCheckDigitAlgorithmOption(String value) {
		SsiBarcodeOption[] options = { 
				new SsiBarcodeOption("MOD 10/MOD 11", (byte)0x00), 
				new SsiBarcodeOption("MOD 10/MOD 10", (byte)0x01), 
		};
		return getByteOptionValue(options, value);
	}
	
	public static byte getLabelMode(String value) {
		SsiBarcodeOption[] options = { 
				new SsiBarcodeOption("Regular", (byte)0x00), 
				new SsiBarcodeOption("Inverse", (byte)0x01), 
				new SsiBarcodeOption("Autodectect", (byte)0x02), 
		};
		return getByteOptionValue(options, value);
	}
	
	public static byte getUpcCompositeMode(String value) {
		SsiBarcodeOption[] options = { 
				new SsiBarcodeOption("Never", (byte)0x00), 
				new SsiBarcodeOption("Always", (byte)0x01), 
				new SsiBarcodeOption("Autodiscriminate", (byte)0x02), 
		};
		return getByteOptionValue(options, value);
	}
	
	public static byte getMirrorMode(String value) {
		SsiBarcodeOption[] options = { 
				new SsiBarcodeOption("Never", (byte)0x00), 
				new SsiBarcodeOption("Always", (byte)0x01), 
				new SsiBarcodeOption("Auto", (byte)0x02), 
		};
		return getByteOptionValue(options, value);
	}	
	
	/**
	 * Option code 0 sends length1 twice. Code 1 puts the larger length first, so "Length 1, 2"
	 * with 4 and 12 gives {12, 4]. Code 2 puts the smaller first, giving {4, 12}. Any other code,
	 * including "Any length" and the 0xFF no-match result, gives {0, 0}. Lengths above 255 wrap
	 * when cast, so 300 becomes 44.
	 */
	public static byte[] getLengthValue(String option, int length1, int length2) {
		byte lengthOption = getLengthOption(option);
		switch (lengthOption) {
		case 0:
			return new byte[] { (byte) length1, (byte) length1 };
		case 1:
			return length1 <= length2 ? new byte[] { (byte) length2, (byte) length1 } : new byte[] { (byte) length1, (byte) length2 };
		case 2:
			return length1 <= length2 ? new byte[] { (byte) length1, (byte) length2 } : new byte[] { (byte) length2, (byte) length1 };
		}
		return new byte[] { (byte) 0, (byte) 0 };
	}
	
	/**
	 * Linear search for the first option whose equals accepts the string; 0xFF stays as the result
	 * when nothing matches.
	 */
	private static byte getByteOptionValue(SsiBarcodeOption[] options, String value) {
		byte optionValue = (byte)0xff;
		for(SsiBarcodeOption option : options) {
			if (option.equals(value)) {
				optionValue = option.getParamByte();
				break;
			}
		}
		return optionValue;
	}
}
