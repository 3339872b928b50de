package com.quanotra.cell.device.bcr.dci;

import com.quanotra.cell.device.bcr.utility.BARCODE;

import java.nio.charset.StandardCharsets;

/**
 * CR8000 packet. The frame is the V1 frame that CrV1Packet reads, both ways: SOH, 14 header bytes
 * whose last two hold the DATA length (unsigned big-endian, the others 0), DATA, and 2 trailing
 * bytes, the CRC-16 (CCITT, 0x1021, start 0, big-endian) of the header and DATA.
 * DATA sent by the host is the command bytes followed by the value. DATA sent by the engine is 6
 * bytes, the TYPE byte, the message and one closing byte (see CrV1Packet.getMessage). A decoded
 * barcode comes as a MESSAGE whose message is the AIM id followed by the text (DciCr8000 turns the
 * AIM id prefix on), or, from an engine not in packet mode, as the raw AIM id and text alone.
 */
public class CrPacket extends McPacket {

	private static final long serialVersionUID = 1L;

	public static class Constants {
		public static final byte SOH = 0x01;
		public static final int HEADER_LENGTH = 14;
		/**
		 * Offset of the TYPE byte inside DATA, after the 6 leading bytes.
		 */
		public static final int TYPE_INDEX = 6;
	}

	public enum TYPE {
		UNKNOWN((byte) 0x00), NONE((byte) 0xFF), DONE((byte) 'D'), GROUP((byte) 'G'), MESSAGE((byte) 'M');

		private final byte mCode;

		TYPE(byte code) {
			mCode = code;
		}

		public byte code() {
			return mCode;
		}

		/**
		 * Only DONE, GROUP and MESSAGE come on the wire; any other byte is UNKNOWN.
		 */
		public static TYPE get(byte code) {
			// NONE is left out of the search, so a 0xFF byte maps to UNKNOWN as well.
			for (TYPE type : new TYPE[] { DONE, GROUP, MESSAGE }) {
				if (type.mCode == code) {
					return type;
				}
			}
			return UNKNOWN;
		}
	}

	public enum COMMAND_TYPE {
		PUT_SETTING("P"), PUT_SAVE_SETTING("S"), GET_SETTING("G"), GET_INFORMATION("I"),
		GET_FILE_LIST("L"), ENABLE_TEXT_COMMAND("T1"), DISABLE_TEXT_COMMAND("T0"),
		DELETE_BUFFER("B"), WRITE_SETTINGS_TO_NONVOLATILE("W"), INDICATE_START_OF_DOWNLOAD("DS"),
		INDICATE_CONTINUATION_OF_DOWNLOAD("DC"), INDICATE_END_OF_DOWNLOAD("DE"), UPLOAD_FILE("U"),
		DELETE_FILE("X"), POST_EVENT("E");

		private final String mCommand;

		COMMAND_TYPE(String command) {
			mCommand = command;
		}

		public byte[] get() {
			// US-ASCII bytes of the command letters: ENABLE_TEXT_COMMAND gives the two bytes 'T'
			// and '1'.
			return mCommand.getBytes(StandardCharsets.US_ASCII);
		}
	}

	private final COMMAND_TYPE mCommand;

	/**
	 * An empty packet that the read thread fills with the bytes the engine sent.
	 */
	public CrPacket() {
		// A null command marks a received packet, which get() returns unframed.
		mCommand = null;
	}

	/**
	 * A command packet: the command bytes are the start of DATA, the value is added after them.
	 */
	public CrPacket(COMMAND_TYPE command) {
		mCommand = command;
		add(command.get());
	}

	/**
	 * A command packet gives its whole frame; a received packet gives its bytes as they came.
	 */
	@Override
	public byte[] get() {
		byte[] data = super.get();
		if (mCommand == null) {
			return data;
		}
		// Example: command "P" with a 3-byte value makes DATA 4 bytes, so the frame is 1 + 14 + 4
		// + 2 = 21 bytes.
		byte[] frame = new byte[1 + Constants.HEADER_LENGTH + data.length + 2];
		frame[0] = Constants.SOH;
		// Length goes in frame bytes 13 and 14, the last two header bytes. For example, 300 gives
		// 0x01 then 0x2C. Only the low 16 bits of the length fit.
		frame[Constants.HEADER_LENGTH - 1] = (byte) (data.length >> 8);
		frame[Constants.HEADER_LENGTH] = (byte) data.length;
		System.arraycopy(data, 0, frame, 1 + Constants.HEADER_LENGTH, data.length);
		// The CRC covers the header and DATA but not the SOH.
		int crc = crc(frame, 1, Constants.HEADER_LENGTH + data.length);
		frame[frame.length - 2] = (byte) (crc >> 8);
		frame[frame.length - 1] = (byte) crc;
		return frame;
	}

	public static int crc(byte[] buffer, int start, int length) {
		// Bits above 15 build up during the shifts but never flow back down, so masking once at
		// the end gives the same result as masking on every step.
		int crc = 0;
		for (int i = start; i < start + length; ++i) {
			crc ^= (buffer[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; ++bit) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}

	/**
	 * Bytes that do not start with SOH are the raw AIM id and text.
	 */
	public boolean isRawData() {
		// An empty packet is neither raw data nor packet data.
		return size() > 0 && get(0) != Constants.SOH;
	}

	public BARCODE.TYPE barcodeType() {
		// ISO-8859-1 maps each byte to one char, so no byte is lost and char offsets equal byte
		// offsets.
		return aimType(new String(getFrom(0), StandardCharsets.ISO_8859_1));
	}

	public String decodedData() {
		return withoutAimId(new String(getFrom(0), StandardCharsets.ISO_8859_1));
	}

	/**
	 * A whole frame (the length fits what came and the CRC is right) that the engine marks as a
	 * MESSAGE. Anything else, a cut or damaged frame included, is not packet data.
	 */
	public boolean isPacketData() {
		byte[] frame = getFrom(0);
		// The shortest possible frame is 17 bytes: SOH, header and CRC with empty DATA.
		if (frame.length < 1 + Constants.HEADER_LENGTH + 2 || frame[0] != Constants.SOH) {
			return false;
		}
		int length = ((frame[Constants.HEADER_LENGTH - 1] & 0xFF) << 8) | (frame[Constants.HEADER_LENGTH] & 0xFF);
		// DATA must reach past the TYPE byte and hold the closing byte, so it is at least 8 bytes.
		// The exact size match rejects trailing or glued-on bytes.
		if (length < Constants.TYPE_INDEX + 2 || frame.length != 1 + Constants.HEADER_LENGTH + length + 2) {
			return false;
		}
		int crc = crc(frame, 1, Constants.HEADER_LENGTH + length);
		if (frame[frame.length - 2] != (byte) (crc >> 8) || frame[frame.length - 1] != (byte) crc) {
			return false;
		}
		return TYPE.get(frame[1 + Constants.HEADER_LENGTH + Constants.TYPE_INDEX]) == TYPE.MESSAGE;
	}

	/**
	 * Call only after isPacketData() returned true, since message() assumes a whole frame.
	 */
	public BARCODE.TYPE PackagebarcodeType() {
		return aimType(message());
	}

	public String decodedDataPackage() {
		return withoutAimId(message());
	}

	/**
	 * The message of a packet: DATA after the TYPE byte, without the closing byte.
	 */
	private String message() {
		// 1 + 14 + 6 + 1 = 22, the first byte after TYPE.
		int start = 1 + Constants.HEADER_LENGTH + Constants.TYPE_INDEX + 1;
		// Drops the closing byte and the 2 CRC bytes. Example: DATA of 20 bytes makes a 37-byte
		// frame, and the message is 37 - 22 - 3 = 12 bytes.
		return new String(get(start, size() - start - 3), StandardCharsets.ISO_8859_1);
	}

	private static BARCODE.TYPE aimType(String text) {
		// An AIM id is "]" and two more chars. Shorter text, or text not starting with "]", has no
		// id.
		if (text.length() < 3 || text.charAt(0) != ']') {
			return BARCODE.TYPE.UNKNOWN;
		}
		return new AimIso15424CodeID(text).getBarcodeType();
	}

	private static String withoutAimId(String text) {
		// Text without an id is returned unchanged.
		return text.length() >= 3 && text.charAt(0) == ']' ? text.substring(3) : text;
	}

	/*
	 * Register values that hold several flags: each flag is one bit, the first argument in bit 0
	 * and so on, as DciCr8000 says of register 107 (Code 39 in bit 0, Code 32 in bit 1). A choice
	 * of several values takes its place's bits as its ordinal.
	 */
	private static int bits(boolean... flags) {
		int value = 0;
		for (int i = 0; i < flags.length; ++i) {
			if (flags[i]) {
				// Example: bits(true, false, true) is binary 101, that is 5.
				value |= 1 << i;
			}
		}
		return value;
	}

	public static int getQrCodeValue(boolean enabled, boolean inversedLabel, boolean microQr,
			boolean mirror, boolean model1) {
		return bits(enabled, inversedLabel, microQr, mirror, model1);
	}

	public static int getDataMatrixValue(boolean enabled, boolean inversedLabel) {
		return bits(enabled, inversedLabel);
	}

	public static int getAztecValue(boolean enabled, boolean inversedLabel) {
		return bits(enabled, inversedLabel);
	}

	public static int getGs1Value(boolean expanded, boolean expandedStacked, boolean limited,
			boolean truncated, boolean stackedOmniDirectional) {
		return bits(expanded, expandedStacked, limited, truncated, stackedOmniDirectional);
	}

	public static int getMaxicodeValue(boolean mode0, boolean mode1, boolean mode2, boolean mode3,
			boolean mode4, boolean mode5, boolean mode6) {
		// Seven modes fill bits 0 to 6, so all of them set gives 127.
		return bits(mode0, mode1, mode2, mode3, mode4, mode5, mode6);
	}

	public static int getCode39Value(boolean checkChecksum, boolean transmitChecksum) {
		return bits(checkChecksum, transmitChecksum);
	}

	public static int getCode11Value(boolean enabled, boolean checkOneChecksumDigit,
			boolean transmitChecksum) {
		return bits(enabled, checkOneChecksumDigit, transmitChecksum);
	}

	/**
	 * Bit 0 enable, bits 1 to 3 the check mode's ordinal, bit 4 transmit the check digit.
	 */
	public static int getMsiValue(boolean enabled, BARCODE.MSI_PLESSEY_CHECK_MODE checkMode,
			boolean transmitChecksum) {
		// The ordinal must fit 3 bits (0 to 7) or it runs into bit 4. Example: enabled, ordinal 2
		// and transmit give 1 | 4 | 16 = 21.
		return bits(enabled) | (checkMode.ordinal() << 1) | (transmitChecksum ? 0x10 : 0);
	}

	public static int getInterleave2of5Value(boolean checkChecksum, boolean transmitChecksum) {
		return bits(checkChecksum, transmitChecksum);
	}

	/**
	 * Bit 0 enable, bits 1 and 2 the quiet zone's ordinal, bit 3 the 14.1.2 library form.
	 */
	public static int getTriopticValue(boolean enabled, BARCODE.QUIET_ZONE quietZone,
			boolean library1412) {
		// The ordinal must be 0 to 3. Example: enabled, ordinal 1 and library1412 give 1 | 2 | 8 =
		// 11.
		return bits(enabled) | (quietZone.ordinal() << 1) | (library1412 ? 0x08 : 0);
	}

	public static int getPharmaCodeValue(boolean enabled, boolean colorBar, boolean vertical,
			boolean reversed) {
		return bits(enabled, colorBar, vertical, reversed);
	}

	public static int getHongkong2Of5Value(boolean enabled, boolean allowOneDigitSymbol,
			boolean allowTwoDigitSymbol) {
		return bits(enabled, allowOneDigitSymbol, allowTwoDigitSymbol);
	}

	public static int getMatrix2Of5Value(boolean enabled, boolean checkChecksum,
			boolean transmitChecksum, boolean allowOneDigitSymbol, boolean allowTwoDigitSymbol) {
		return bits(enabled, checkChecksum, transmitChecksum, allowOneDigitSymbol, allowTwoDigitSymbol);
	}

	public static int getNec2Of5Value(boolean enabled, boolean checkChecksum,
			boolean transmitChecksum, boolean allowOneDigitSymbol, boolean allowTwoDigitSymbol) {
		return bits(enabled, checkChecksum, transmitChecksum, allowOneDigitSymbol, allowTwoDigitSymbol);
	}
}
