/*
 * Builds outgoing command frames and holds incoming reader data in the byte list kept by McPacket.
 * A command frame is ESC, the command text, then CR. When a COMMAND packet is read out through
 * get(), the CMD_WRITE_TO_NONVOLATILE frame is appended after it. A decoded-data packet keeps the
 * code ID in its first element: barcodeType resolves that ID through the shared OpticonCodeID
 * table, and decodedData returns the remaining elements as text.
 */
package com.quanotra.cell.device.bcr.dci;

import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.util.McStringUtils;

public class OpticonPacket extends McPacket {

	private static final long serialVersionUID = 1L;
	public static final byte ESC = 0x1B;
	public static final byte NULL = 0x00;
	public static final byte SOH = 0x01;
	public static final byte STX = 0x02;
	public static final byte ETX = 0x03;
	public static final byte LF = 0x0A;
	public static final byte CR = 0x0D;
	public static final byte DLE = 0x10;
	public static final byte BCC = 0x7F;

	public static final String COMMAND_FORMAT = "\u001b%s\r";
	public static final String CMD_FIRMWARE_VERSION = "Z1";
	public static final String CMD_WRITE_TO_NONVOLATILE = "Z2";
	public static final String CMD_TRIGGER = "Z";
	public static final String CMD_UNTRIGGER = "Y";

	// Clear All Prefixes: ESC MG CR
	public static final String CMD_CLEAR_ALL_PREFIX = "MG";
	// Set Prefix/Suffix 2 for All Symbols: ESC RY$2CR
	public static final String CMD_SET_PREFIX_ALL = "RY$2";
	// Clear Suffix for All Symbologies: ESC RZ CR
	public static final String CMD_CLEAR_SUFFIX_ALL = "RZ";
	// Set 9600: ESC K6 CR
	public static final String CMD_SET_BAUDRATE_9600 = "K6";
	// Set 115200: ESC SZCR
	public static final String CMD_SET_BAUDRATE_115200 = "SZ";
	// set SSI Disable ESC [E7G CR
	public static final String CMD_SET_SSI_DISABLE = "[E7G";

	public static final byte[] CMD_ERASE_SECTOR = { DLE, STX, 'D', 'L', 'T', 0x01, 0x01, DLE, ETX, 0x00 };// 10 bytes

	public static final byte[] CMD_FLASH_SIZE = { DLE, STX, 'D', 'L', 'T', 0x5, DLE, ETX };// 8 bytes

	public static final byte[] CMD_RESET = { DLE, STX, 'D', 'L', 'T', 0x3, DLE, ETX, '^', 0x00 };// 10 bytes

	public static final byte[] CMD_DO_CHECKSUM = { DLE, STX, 'D', 'L', 'T', 0x7, DLE, ETX }; // 8 bytes

	public static final byte[] CMD_ERASE_MAGIC_WORD = { ESC, 'X', 'L', 'T', 0x0F, CR };

	public static final byte[] CMD_OS_MASK_ROM_MODE = { DLE, STX, 0x00, DLE, ETX, 0x03 };

	public static final byte[] CMD_OS_OPL_RESET = { DLE, 'X', 'L', 'T', 0x0A, CR };

	public static final byte[] CMD_OS_OPL_RESET_FIXED = { DLE, 'X', 'L', 'T', 0x0D, CR };

	public static final String VALUE_PREFIX_CODE_ID = "$2";

	public static final String LINE_SEPARATOR = "\r\n";

	public static final String HEX_LINEAIR_START = ":04 00 00 05";
	public static final String HEX_EXTENDED_ADDR = ":02 00 00 04";
	public static final String HEX_END_RECORD = ":00 00 00 01 FF";
	public static final String S2_END_RECORD = "S804000000FB";
	public static final String S3_END_RECORD = "S70500000000FA";

	public enum TYPE {
		COMMAND, TRIGGER, UNTRIGGER, QUERY, DECODED_DATA, RESPONSE
	}

	/**
	 * One static OpticonCodeID serves every packet; its table never changes, so no packet needs
	 * its own copy.
	 */
	private static final McCodeID mCodeID = new OpticonCodeID();
	private TYPE mType;
	/**
	 * Starts true and nothing in this class changes it, so every COMMAND packet gets the Z2 frame
	 * in get().
	 */
	private boolean mIsVolatile = true;

	public OpticonPacket() {
		mType = TYPE.DECODED_DATA;
	}

	/**
	 * Only COMMAND gets a leading ESC here; the caller must then add the command text and CR
	 * itself, as the String constructor does. Every other type starts empty.
	 */
	public OpticonPacket(TYPE type) {
		mType = type;
		switch (type) {
		case COMMAND:
			add(ESC);
			break;
		default:
			break;
		}
	}

	public OpticonPacket(String command) {
		mType = TYPE.COMMAND;
		add(ESC);
		add(command);
		add(CR);
	}

	/**
	 * Example: "Z1" formats to ESC 'Z' '1' CR, four characters; getBytes encodes them with the
	 * platform default charset.
	 */
	public static byte[] getCommandPacket(String command) {
		return String.format(COMMAND_FORMAT, command).getBytes();
	}

	@Override
	public byte[] get() {
		if (mType == TYPE.COMMAND && mIsVolatile) {
			add(getCommandPacket(CMD_WRITE_TO_NONVOLATILE));
		}

		return super.get();
	}

	/**
	 * Collects printable ASCII (space through '~') from index 0 and stops at the first other byte;
	 * the last element is never examined. Fewer than four characters yields null. Example: "V1.2"
	 * followed by CR gives size 5, so the loop reads indices 0 to 3 and returns "V1.2".
	 */
	public String decoderVersion() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size() - 1; ++i) {
			char ch = (char) get(i).byteValue();
			if (ch >= ' ' && ch <= '~') {
				sb.append(ch);
			} else {
				break;
			}
		}
		return sb.length() < 4 ? null : sb.toString();
	}

	/**
	 * Starts at index 1 to skip the code ID that barcodeType reads, and turns the rest into a
	 * string.
	 */
	public String decodedData() {
		return McStringUtils.toString(getFrom(1));
	}

	public BARCODE.TYPE barcodeType() {
		return mCodeID.getType(get(0));
	}

	/**
	 * XOR of every byte, each masked to 0..255 first so that sign extension cannot set high bits.
	 * Example: {0x02, 0x41} gives 0x43; an empty buffer gives 0.
	 */
	public static byte getBcc(byte[] buffer) {
		short bcc = 0;
		for (byte b : buffer) {
			bcc ^= b & 0xFF;
		}
		return (byte) bcc;
	}

}
