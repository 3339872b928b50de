/*
 * Drives a barcode decoder engine over a serial link: it opens the port, identifies the engine by
 * asking for its software version, pushes configuration parameters, and runs scan cycles that end
 * either in decoded text or in a failure indication. Configuration strings reach set(), are parsed
 * into a McBcrUri and passed by category and barcode type to per-symbology setters, which turn
 * each uri key into a parameter packet sent through one of the sendParam overloads. A scan raises
 * the power and trigger lines, starts a ReadThread and schedules doStop; the thread reads packets,
 * acknowledges and joins multi-packet results, then calls stop() and hands the text to
 * processDecodedData. open() is what creates mSerialIO and fills DECODER_VERSION, the two values
 * isReady() checks, and mIsScanning is the flag that scan(), stop() and the read thread share.
 */
package com.quanotra.cell.device.bcr.dci;

import android.content.Context;
import android.util.Log;

import com.quanotra.cell.device.McSerialIO;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.util.McConvert;

/**
 * Implements MiDCI on top of McDCI, which supplies the shared fields used here (mSerialIO,
 * mSettings, mIsScanning, mRescan, mTriggerHandler, the version strings and the doScan/doStop
 * callbacks).
 */
public class DciPl4507 extends McDCI implements MiDCI {
	private static final String TAG = DciPl4507.class.getSimpleName();
	public static final String NAME = "pl4507";
	private static final String BLOG_TAG = "USER_EVENT_LOG";
	/**
	 * checkFirmware() accepts the engine only when its reported version equals this exact string,
	 * and the constructor also publishes it as DECODER_FACTORY_FW.
	 */
	private static final String FACTORY_FW_VERSION = "PAAAAS00-005-R00";
	/**
	 * Collects decoded text across continued packets of one read; ReadThread empties it after each
	 * good read so the next read starts empty.
	 */
	private StringBuilder mDecodedData = new StringBuilder();

	/**
	 * Fills the inherited descriptive fields only; DECODER_VERSION is set later by open() from the
	 * engine's reply.
	 */
	public DciPl4507(Context context) {
		super(context, NAME);
		DCI_VERSION = "ver 0.13";
		DECODER_NAME = "Motorola Decoder";
		DECODER_MODEL = "Motorola PL4507";
		DECODER_FACTORY_FW = FACTORY_FW_VERSION;
	}

	@Override
	public boolean open() {
		// An already open and identified engine is left as is, so calling open() again neither
		// recreates the port nor re-sends the initDecoder parameter.
		if (isReady()) {
			return true;
		}
		
		mSerialIO = new McSerialIO(3, 115200);
		// Check connection.
		if (mSerialIO.isReady()) {
			// readSwVersion() can return null after all its retries, in which case isReady() below
			// stays false and the port is closed.
			DECODER_VERSION = readSwVersion();
		} else {
			// Dropping the reference both makes isReady() false and makes close() skip closeAll
			// for a port that never became ready.
			mSerialIO = null;
		}

		if (isReady()) {
			Log.i(TAG, String.format("PL4507 Firmware Version : %s",
					DECODER_VERSION));
			// Runs only after the engine has answered the version request, so the data format
			// parameter is sent to an engine known to respond.
			initDecoder();
		} else {
			Log.i(TAG, "Communication failed.");
			close();
		}

		return isReady();
	}

	/**
	 * Each command and parameter write starts here: one zero byte is sent and the thread pauses 10
	 * ms before the real packet goes out.
	 */
	private void wakeUp() {
		mSerialIO.write((byte) 0x00);
		McSerialIO.sleep(10);
	}

	@Override
	public void close() {
		// Guarding on null makes close() safe to call twice or after a failed open; the log line
		// is written either way.
		if (mSerialIO != null) {
			mSerialIO.closeAll();
			mSerialIO = null;
		}
		Log.i(TAG, "Communication was closed.");
	}

	private void initDecoder() {
		// Sets parameter 0xEE to 0x01 once per successful open; it is not sent again by set().
		setDecodeDataFormat((byte) 0x01);
	}

	@Override
	public boolean isReady() {
		// Ready once the port is open and the decoder has reported a version.
		if (mSerialIO == null)
			return false;

		// An empty version string is treated the same as no reply.
		if (DECODER_VERSION == null || DECODER_VERSION.isEmpty())
			return false;

		return true;
	}

	@Override
	public void scan() {
		// Re-entry guard: a second scan() while one is running does nothing, so no second thread
		// or second doStop is started.
		if (mIsScanning) {
			return;
		}

		// Power is raised through the RTS line before the trigger; setPowerMode(false) in stop()
		// lowers it again.
		setPowerMode(true);
		if (mSerialIO != null) {
			McSerialIO.turnOnTrigger(true);
		}
		mIsScanning = true;
		// The thread object is created only once and reused for later scans.
		if (mReadThread == null)
			mReadThread = new DciPl4507.ReadThread();
		mReadThread.start();
		// doStop ends the scan after the configured read time if no packet arrives first; a good
		// read removes this callback.
		mTriggerHandler.postDelayed(doStop, mSettings.getReadTime());
		// With mRescan set the status reports continuous reading, matching the rescan loop that
		// stop() schedules.
		if (mRescan == true)
			McBcrMessage.sendStatus(mContext, McBcrMessage.Status_ReadingContinuous);
		else
			McBcrMessage.sendStatus(mContext, McBcrMessage.Status_Reading);
	}

	@Override
	public void stop() {
		// The ScanStopped status is sent before the guard, so even a stop() with no scan running
		// posts it.
		McBcrMessage.sendStatus(mContext, McBcrMessage.Status_ScanStopped);
		if (!mIsScanning)
			return;

		// Clearing the flag first changes how ReadThread treats its next empty packet: it no
		// longer skips it but falls into the failure branch.
		mIsScanning = false;
		setPowerMode(false);
		Log.i(TAG, "Scan Stop procedure");
		if (mSerialIO != null) {
			McSerialIO.turnOnTrigger(false);
		}
		mReadThread.stop();
		// With mRescan set, each stop schedules doScan after the reset time, giving a scan, stop,
		// scan loop until mRescan is cleared.
		if (mRescan)
			mTriggerHandler.postDelayed(doScan,
					mSettings.getReadResetTime());
	}

	private void setPowerMode(boolean on) {
		// Drives the host RTS line through the static McSerialIO helper; this differs from the
		// private setRts below, which sends parameter 0x9A to the engine.
		McSerialIO.setRts(on);
	}

	private void enableBarcode(BARCODE.TYPE barcodeType, boolean enabled) {
		// Types with no symbology mapping come back as UNKNOWN and are silently ignored, so
		// nothing is sent for them.
		SsiPacket.SYMBOLOGY symbology = SsiPacket.SYMBOLOGY.get(barcodeType);
		byte flags = enabled ? (byte) 0x01 : (byte) 0x00;
		if (symbology != SsiPacket.SYMBOLOGY.UNKNOWN) {
			sendParam(symbology.param, flags);
		}
	}

	/**
	 * Asks for the version and reads one reply per try; returns null if no reply carries the
	 * version opcode.
	 */
	private String readSwVersion() {
		final byte MAX_TRY = 3;
		int count = 0;
		String swVersion = null;

		// Resend the version request a few times until the scanner answers.
		do {
			sendCommand((byte) 0xA3);
			SsiPacket packet = new SsiPacket();
			mSerialIO.readPacket(packet);
			// Only a reply with opcode 0xA4 is read as a version; any other reply, including an
			// empty one, counts as a failed try.
			if (packet.opCode() == (byte) 0xA4) {
				swVersion = packet.version();
				break;
			}
			count++;
			if (count > MAX_TRY)
				break;
			McSerialIO.sleep(100);

			if (swVersion != null && !swVersion.isEmpty()) {
				break;
			}
		} while (true);

		return swVersion;
	}

	public String readSerialNo() {
		sendCommand((byte) 0xA6);
		SsiPacket packet = new SsiPacket();
		mSerialIO.readPacket(packet);
		// TODO: Parse packet.
		return "1234";
	}

	private void setRts(boolean reverse) {
		// Sends parameter 0x9A as 1 or 0 to the engine; it does not touch the host RTS line.
		byte flags = reverse ? (byte) 0x01 : (byte) 0x00;
		sendParam((byte) 0x9A, flags);
	}

	private void setDecodeDataFormat(byte format) {
		sendParam((byte) 0xEE, format);
	}

	private void sendACK() {
		// ReadThread sends this after every packet of a good read, and sendParam takes a reply
		// with this same opcode as acceptance of a parameter.
		sendCommand((byte) 0xD0);
	}

	private void sendNAK() {
		// The byte-array and multi-parameter sendParam overloads re-send while the engine replies
		// with this opcode.
		sendCommand((byte) 0xD1);
	}

	/**
	 * Sends a bare opcode packet and waits 100 ms; no reply is read here, so callers such as
	 * readSwVersion read it themselves.
	 */
	private void sendCommand(byte opcode) {
		wakeUp();
		SsiPacket packet = new SsiPacket(opcode);
		mSerialIO.write(packet.get());
		McSerialIO.sleep(100);
	}

	private void sendParam(byte param, byte value) {
		sendParam(new byte[] { param }, value);
	}

	/**
	 * Trace: the loop test count++ <= 2 passes for count 0, 1 and 2 and fails at 3, so there are
	 * at most three writes. The first write goes at once, the next two each wait 2000 ms first.
	 * wakeUp runs only once, before the first write.
	 */
	private void sendParam(byte[] param, byte value) {
		wakeUp();

		int count = 0;
		boolean wait = false;
		SsiPacket packet;
		while (count++ <= 2) {
			if (wait) {
				McSerialIO.sleep(2000);
			} else {
				wait = true;
			}
			packet = new SsiPacket((byte) 0xC6);
			packet.param(param, value);
			mSerialIO.write(packet.get());
			McSerialIO.sleep(30);
			// The same packet object is cleared and refilled with the reply, so after the write
			// its contents are the engine's answer.
			packet.clear();
			mSerialIO.readPacket(packet);
			// An empty reply or one with any opcode other than the ACK opcode counts as failed;
			// after the third failure the method returns without any signal to the caller.
			if (packet.size() != 0 && packet.opCode() == (byte) 0xD0) {
				break;
			}
		}
	}

	/**
	 * Unlike the overload above this one has no retry cap and no backoff: it re-sends every 30 ms
	 * for as long as the reply opcode matches the NAK opcode, and any other reply, empty included,
	 * ends the loop.
	 */
	private void sendParam(byte[] param, byte[] value) {
		wakeUp();

		SsiPacket packet;
		do {
			packet = new SsiPacket((byte) 0xC6);
			packet.param(param, value);
			mSerialIO.write(packet.get());
			McSerialIO.sleep(30);
			packet.clear();
			mSerialIO.readPacket(packet);
		} while (packet.opCode() == (byte) 0xD1);
	}

	/**
	 * Sends two parameter/value pairs in one packet, used for the length pairs of most
	 * symbologies; its retry loop matches the byte-array overload above.
	 */
	private void sendParam(byte param1, byte value1, byte param2, byte value2) {
		wakeUp();

		SsiPacket packet;
		do {
			packet = new SsiPacket((byte) 0xC6);
			packet.param(param1, value1, param2, value2);
			mSerialIO.write(packet.get());
			McSerialIO.sleep(30);
			packet.clear();
			mSerialIO.readPacket(packet);
		} while (packet.opCode() == (byte) 0xD1);
	}

	/**
	 * Same two-pair packet as above but with multi-byte parameter numbers, as taken by the named
	 * M25 length constants.
	 */
	private void sendParam(byte[] param1, byte value1, byte[] param2,
			byte value2) {
		wakeUp();

		SsiPacket packet;
		do {
			packet = new SsiPacket((byte) 0xC6);
			packet.param(param1, value1, param2, value2);
			mSerialIO.write(packet.get());
			McSerialIO.sleep(30);
			packet.clear();
			mSerialIO.readPacket(packet);
		} while (packet.opCode() == (byte) 0xD1);
	}
	
	private byte[] getParam(byte[] param) {
		wakeUp();

		SsiPacket packet;
		packet = new SsiPacket((byte) 0xC7);
		packet.requestParam(param);
		mSerialIO.write(packet.get());
		return new byte[1];
	}
	
	private byte getParam(byte param) {
		return getParam(new byte[] { param })[0];
	}

	@Override
	public void updateFirmware(String filePath) {
	}

	@Override
	public void set(String config) {
		// When the engine is not ready the whole call is dropped, including super.set, so nothing
		// about the config is recorded or sent.
		if (!isReady()) {
			return;
		}

		// The base class sees the config before the engine does; the length setters below read
		// their values back from mSettings, not from the uri.
		super.set(config);

		McBcrUri uri = new McBcrUri(config);
		String category = uri.getCategory();
		// Matching is by suffix of the category; a category that ends in none of the three words
		// only reaches super.set.
		if (category.endsWith("bcr")) {
			setBcr(uri);
		} else if (category.endsWith("barcode")) {
			setBarcode(uri);
		} else if (category.endsWith("indication")) {
			setIndication(uri);
		}
	}

	/**
	 * Types without a case, such as GS1_128 or US_POSTNET which saveAsDefault lists, fall to
	 * default and send nothing to the engine. TLC_39 is routed to setCompositeTlc39, which enables
	 * the COMPOSITE_TLC_39 type.
	 */
	private void setBarcode(McBcrUri uri) {
		BARCODE.TYPE barcodeType = uri.getBarcodeType();
		switch (barcodeType) {
		case UPC_EAN:
			setUpcEan(uri);
			break;
		case UPC_A:
			setUpcA(uri);
			break;
		case UPC_E:
			setUpcE(uri);
			break;
		case UPC_E1:
			setUpcE1(uri);
			break;
		case EAN_13:
			setEan13(uri);
			break;
		case EAN_8:
			setEan8(uri);
			break;
		case BOOKLAND:
			setBookland(uri);
			break;
		case ISSN:
			setIssn(uri);
			break;
		case COUPON_CODE:
			setCouponCode(uri);
			break;
		case CODE_39:
			setCode39(uri);
			break;
		case CODE_39_FULL_ASCII:
			setCode39FullAscii(uri);
			break;
		case CODE_32:
			setCode32(uri);
			break;
		case TRIOPTIC:
			setTrioptic(uri);
			break;
		case CODABAR:
			setCodabar(uri);
			break;
		case DISCRETE_2OF5:
			setD25(uri);
			break;
		case MATRIX_2OF5:
			setM25(uri);
			break;
		case CHINESE_POST:
			setChinese2Of5(uri);
			break;
		case KOREAN_POST:
			setKorean3Of5(uri);
			break;
		case US_PLANET:
			setUsPlanet(uri);
			break;
		case UK_POSTAL:
			setUkPostal(uri);
			break;
		case INTERLEAVED_2OF5:
			setI25(uri);
			break;
		case MSI_PLESSEY:
			setMsi(uri);
			break;
		case CODE_128:
			setCode128(uri);
			break;
		case ISBT_128:
			setIsbt128(uri);
			break;
		case CODE_93:
			setCode93(uri);
			break;
		case CODE_11:
			setCode11(uri);
			break;
		case GS1_DATABAR:
			setGs1Databar(uri);
			break;
		case GS1_DATABAR_LIMITED:
			setGs1DatabarLimited(uri);
			break;
		case GS1_DATABAR_EXPANDED:
			setGs1DatabarExpanded(uri);
			break;
		case DATA_MATRIX:
			setDataMatrix(uri);
			break;
		case AZTEC:
			setAztec(uri);
			break;
		case COMPOSITE:
			setComposite(uri);
			break;
		case TLC_39:
			setCompositeTlc39(uri);
			break;
		case QR_CODE:
			setQrCode(uri);
			break;
		case MICRO_QR:
			setMicroQr(uri);
			break;
		case MAXICODE:
			setMaxicode(uri);
			break;
		case PDF417:
			setPdf417(uri);
			break;
		case MICRO_PDF417:
			setMicroPdf(uri);
			break;
		default:
			break;
		}
	}

	/**
	 * Like each per-symbology setter, walks every key of the uri and sends one parameter per
	 * recognised key, in the order getKeys returns them; keys not listed are ignored.
	 */
	private void setUpcEan(McBcrUri uri) {
		byte buffer;
		for (String key : uri.getKeys()) {
			if (key.equals("decode_supplementals")) {
				buffer = SsiPacket.getUpcEanSupplementals(uri.getString(key));
				// The helper returns -1 for a value it cannot map, and in that case no packet is
				// sent.
				if (buffer != -1){
	                sendParam((byte) 0x10, buffer);
				}
			} else if (key.equals("user_supplemental_1")) {
				// The text is sent as the string's bytes in the platform default charset, through
				// the byte-array sendParam overload.
				sendParam(SsiPacket.PARAM_UPC_EAN_USER_SUPPLEMENTAL_1,
						uri.getString(key).getBytes());
			} else if (key.equals("user_supplemental_2")) {
				sendParam(SsiPacket.PARAM_UPC_EAN_USER_SUPPLEMENTAL_2,
						uri.getString(key).getBytes());
			} else if (key.equals("redundancy")) {
				// The integer is narrowed to a byte by the cast, so for example 300 is sent as 44
				// (300 - 256) and -1 as 0xFF.
				buffer = (byte) McConvert.toInt(uri.getString(key));
				sendParam((byte) 0x50, buffer);
			}
		}
	}

	/**
	 * Boolean settings are sent as 0x01 or 0x00; enable goes through enableBarcode instead, so it
	 * uses the symbology table rather than a fixed parameter number.
	 */
	private void setUpcA(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.UPC_A, buffer);					
			} else if (key.equals("transmit_checkdigit")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				sendParam((byte) 0x28, buffer ? (byte) 0x01 : (byte) 0x00);
			} else if (key.equals("preamble")) {
				// The preamble helper's result is sent as returned; this path has no -1 filter
				// like decode_supplementals has.
				byte value = SsiPacket.getUpcEanPreamble(uri.getString(key));
				sendParam((byte) 0x22, value);
			}
		}
	}

	private void setUpcE(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.UPC_E, buffer);
			} else if (key.equals("transmit_checkdigit")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				sendParam((byte) 0x29, buffer ? (byte) 0x01 : (byte) 0x00);
			} else if (key.equals("preamble")) {
				byte value = SsiPacket.getUpcEanPreamble(uri.getString(key));
				sendParam((byte) 0x23, value);
			} else if (key.equals("convert_to_upc_a")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				sendParam((byte) 0x25, buffer ? (byte) 0x01 : (byte) 0x00);
			}
		}
	}

	private void setUpcE1(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.UPC_E1, buffer);
			} else if (key.equals("transmit_checkdigit")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				sendParam((byte) 0x2A, buffer ? (byte) 0x01 : (byte) 0x00);
			} else if (key.equals("preamble")) {
				byte value = SsiPacket.getUpcEanPreamble(uri.getString(key));
				sendParam((byte) 0x24, value);
			} else if (key.equals("convert_to_upc_a")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				sendParam((byte) 0x26, buffer ? (byte) 0x01 : (byte) 0x00);
			}
		}
	}

	private void setEan8(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.EAN_8, buffer);
			} else if (key.equals("extend")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x27, buffer ? (byte)0x01 : (byte)0x00);
			}
		}
	}

	private void setEan13(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.EAN_13, buffer);
			}
		}
	}

	private void setBookland(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.BOOKLAND, buffer);
			} else if (key.equals("format")) {
				// The format string is mapped by SsiPacket.getIsbnFormat and sent under the named
				// Bookland format parameter.
				byte value = SsiPacket.getIsbnFormat(uri.getString(key));
				sendParam(SsiPacket.PARAM_BOOKLAND_FORMAT, value);
			}
		}
	}

	private void setCouponCode(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.COUPON_CODE, buffer);
			}
		}
	}

	private void setIssn(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.ISSN, buffer);
			}
		}
	}

	private void setIsbt128(McBcrUri uri) {
		byte buffer;
		for (String key : uri.getKeys()) {
			boolean bool = false;
			if (key.equals("enable")) {
				bool = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.ISBT_128, bool);
			} else if (key.equals("concatenation")) {
				buffer = SsiPacket.getIsbtConcat(uri.getString(key));
				sendParam(SsiPacket.PARAM_ISBT_CONCAT, buffer);														
			} else if (key.equals("check_table")) {
				bool = McConvert.toBoolean(uri.getString(key));
				sendParam(SsiPacket.PARAM_ISBT_CHECK_TABLE,
						bool ? (byte) 0x01 : (byte) 0x00);
			} else if (key.equals("redundancy")) {
				buffer = (byte) McConvert.toInt(uri.getString(key));
				sendParam(SsiPacket.PARAM_ISBT_CONCAT_REDUNDANCY, buffer);
			}
		}
	}

	private void setCode128(McBcrUri uri) {
		byte[] bytes;
		for (String key : uri.getKeys()) {
			boolean bool = false;
			if (key.equals("enable")) {
				bool = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.CODE_128, bool);
			} else if (key.equals("length1") || key.equals("length2")) {
				// getLengthValue combines the length option with both lengths and returns two
				// bytes, index 0 for the first length parameter and index 1 for the second.
				bytes = SsiPacket.getLengthValue(
						mSettings.getString("barcode", "code_128",
								"length_option"),
						mSettings.getInteger("barcode", "code_128",
								"length1"),
								mSettings.getInteger("barcode", "code_128",
										"length2"));
				// Code 128 sends its two lengths as two separate single-parameter packets, each
				// with its own up-to-three-try loop, while the other symbologies send both in one
				// packet.
				sendParam((byte)0xD1, bytes[0]);
				sendParam((byte)0xD2, bytes[1]);
			}
		}
	}

	private void setCode39(McBcrUri uri) {
		byte[] bytes;
		for (String key : uri.getKeys()) {
			boolean bool = false;
			if (key.equals("enable")) {
				bool = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.CODE_39, bool);
			} else if (key.equals("transmit_checkdigit")) {
				bool = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x2B, bool ? (byte) 0x01 : (byte) 0x00);
			} else if (key.equals("verify_checkdigits")) {
				bool = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x30, bool ? (byte) 0x01 : (byte) 0x00);
			} else if (key.equals("length1") || key.equals("length2")) {
				bytes = SsiPacket.getLengthValue(
						mSettings.getString("barcode", "code_39",
								"length_option"),
						mSettings.getInteger("barcode", "code_39",
								"length1"),
								mSettings.getInteger("barcode", "code_39",
										"length2"));
				// Both lengths go in one packet through the two-pair overload, which re-sends the
				// pair together on a NAK reply.
				sendParam((byte)0x12, bytes[0], (byte)0x13, bytes[1]);
			}
		}
	}

	private void setTrioptic(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.TRIOPTIC, buffer);
			}
		}
	}

	private void setCode32(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.CODE_32, buffer);
			}
		}
	}

	private void setCode39FullAscii(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.CODE_39_FULL_ASCII, buffer);
			}
		}
	}

	private void setCode93(McBcrUri uri) {
		byte[] bytes;
		for (String key : uri.getKeys()) {
			boolean bool = false;
			if (key.equals("enable")) {
				bool = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.CODE_93, bool);
			} else if (key.equals("length1") || key.equals("length2")) {
				bytes = SsiPacket.getLengthValue(
						mSettings.getString("barcode", "code_93",
								"length_option"),
						mSettings.getInteger("barcode", "code_93",
								"length1"),
								mSettings.getInteger("barcode", "code_93",
										"length2"));
				sendParam((byte)0x1A, bytes[0], (byte)0x1B, bytes[1]);
			}
		}
	}

	private void setCode11(McBcrUri uri) {
		byte buffer;
		byte[] bytes;
		for (String key : uri.getKeys()) {
			boolean bool = false;
			if (key.equals("enable")) {
				bool = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.CODE_11, bool);
			} else if (key.equals("transmit_checkdigit")) {
				bool = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x2F, bool ? (byte) 0x01 : (byte) 0x00);
			} else if (key.equals("verify_checkdigits")) {
				// The verify option is a string mapped by its own helper, not a boolean, so it can
				// select among more than two settings.
				buffer = SsiPacket.getCode11VerifiyCheckDigitOption(uri
						.getString(key));
				sendParam((byte)0x34, buffer);
			} else if (key.equals("length1") || key.equals("length2")) {
				bytes = SsiPacket.getLengthValue(
						mSettings.getString("barcode", "code_11",
								"length_option"),
								mSettings.getInteger("barcode", "code_11",
										"length1"),
										mSettings.getInteger("barcode", "code_11",
												"length2"));
				sendParam((byte)0x1C, bytes[0], (byte)0x1D, bytes[1]);
			}
		}
	}

	private void setI25(McBcrUri uri) {
		byte buffer;
		byte[] bytes;
		for (String key : uri.getKeys()) {
			boolean bool = false;
			if (key.equals("enable")) {
				bool = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.INTERLEAVED_2OF5, bool);
			} else if (key.equals("transmit_checkdigit")) {
				bool = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x2C, bool ? (byte) 0x01 : (byte) 0x00);
			} else if (key.equals("verify_checkdigits")) {
				buffer = SsiPacket.getCodeI25VerifiyCheckDigitOption(uri
						.getString(key));
				sendParam((byte)0x31, buffer);
			} else if (key.equals("length1") || key.equals("length2")) {
				// The settings section name here must match the key under which the interleaved 2
				// of 5 lengths are stored in mSettings, spelling included.
				bytes = SsiPacket.getLengthValue(
						mSettings.getString("barcode", "interlieaved_2of5",
								"length_option"),
								mSettings.getInteger("barcode", "interlieaved_2of5",
										"length1"),
										mSettings.getInteger("barcode",
												"interlieaved_2of5", "length2"));
				sendParam((byte)0x16, bytes[0], (byte)0x17, bytes[1]);
			} else if (key.equals("convert_to_ean_13")) {
				bool = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x52, bool ? (byte) 0x01 : (byte) 0x00);
			}
		}
	}

	private void setD25(McBcrUri uri) {
		boolean buffer = false;
		byte[] bytes;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.DISCRETE_2OF5, buffer);
			} else if (key.equals("length1") || key.equals("length2")) {
				bytes = SsiPacket.getLengthValue(
						mSettings.getString("barcode", "discrete_2of5",
								"length_option"),
								mSettings.getInteger("barcode", "discrete_2of5",
										"length1"),
										mSettings.getInteger("barcode", "discrete_2of5",
												"length2"));
				sendParam((byte)0x14, bytes[0], (byte)0x15, bytes[1]);
			}
		}
	}

	private void setCodabar(McBcrUri uri) {
		byte[] bytes;
		for (String key : uri.getKeys()) {
			boolean bool = false;
			if (key.equals("enable")) {
				bool = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.CODABAR, bool);
			} else if (key.equals("clsi_editing")) {
				bool = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x36, bool ? (byte) 0x01 : (byte) 0x00);
			} else if (key.equals("notis_editing")) {
				bool = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x37, bool ? (byte) 0x01 : (byte) 0x00);
			} else if (key.equals("length1") || key.equals("length2")) {
				bytes = SsiPacket.getLengthValue(
						mSettings.getString("barcode", "codabar",
								"length_option"),
								mSettings.getInteger("barcode", "codabar",
										"length1"),
										mSettings.getInteger("barcode", "codabar",
												"length2"));
				sendParam((byte)0x18, bytes[0], (byte)0x19, bytes[1]);
			}
		}
	}

	private void setMsi(McBcrUri uri) {
		byte buffer;
		byte[] bytes;
		for (String key : uri.getKeys()) {
			boolean bool = false;
			if (key.equals("enable")) {
				bool = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.MSI_PLESSEY, bool);
			} else if (key.equals("transmit_checkdigit")) {
				bool = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x2E, bool ? (byte) 0x01 : (byte) 0x00);
			} else if (key.equals("verify_checkdigits")) {
				buffer = SsiPacket.getMsiVerifiyCheckDigitOption(uri
						.getString(key));
				sendParam((byte)0x32, buffer);
			} else if (key.equals("check_algorithm")) {
				buffer = SsiPacket.getMsiCheckDigitAlgorithmOption(uri
						.getString(key));
				sendParam((byte)0x33, buffer);
			} else if (key.equals("length1") || key.equals("length2")) {
				bytes = SsiPacket.getLengthValue(
						mSettings.getString("barcode", "msi",
								"length_option"),
								mSettings.getInteger("barcode", "msi",
										"length1"),
										mSettings.getInteger("barcode", "msi",
												"length2"));
				sendParam((byte)0x1E, bytes[0], (byte)0x1F, bytes[1]);
			}
		}
	}

	private void setChinese2Of5(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.CHINESE_POST, buffer);
			}
		}
	}

	private void setM25(McBcrUri uri) {
		byte buffer;
		byte[] bytes;
		for (String key : uri.getKeys()) {
			boolean bool = false;
			if (key.equals("enable")) {
				bool = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.MATRIX_2OF5, bool);
			} else if (key.equals("transmit_checkdigit")) {
				bool = McConvert.toBoolean(uri.getString(key));
				// Matrix 2 of 5 uses named SsiPacket parameter constants instead of literal
				// numbers; its lengths go through the multi-byte two-pair overload.
				sendParam(SsiPacket.PARAM_M25_TRANSMIT_CHECKDIGIT,
						bool ? (byte) 0x01 : (byte) 0x00);
			} else if (key.equals("verify_checkdigits")) {
				bool = McConvert.toBoolean(uri.getString(key));
				sendParam(SsiPacket.PARAM_M25_VERIFY_CHECKDIGIT,
						bool ? (byte) 0x01 : (byte) 0x00);
			} else if (key.equals("redundancy")) {
				buffer = (byte) McConvert.toInt(uri.getString(key));
				sendParam(SsiPacket.PARAM_M25_REDUNDANCY, buffer);
			} else if (key.equals("length1") || key.equals("length2")) {
				bytes = SsiPacket.getLengthValue(
						mSettings.getString("barcode", "matrix_2of5",
								"length_option"),
								mSettings.getInteger("barcode", "matrix_2of5",
										"length1"),
										mSettings.getInteger("barcode", "matrix_2of5",
												"length2"));
				sendParam(SsiPacket.PARAM_M25_LENGTH_1, bytes[0],
						SsiPacket.PARAM_M25_LENGTH_2, bytes[1]);
			}
		}
	}

	private void setKorean3Of5(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.KOREAN_POST, buffer);
			}
		}
	}

	private void setUsPlanet(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.US_PLANET, buffer);
			} else if (key.equals("transmit_checkdigit")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x5F, buffer ? (byte) 0x01 : (byte) 0x00);
			}
		}
	}

	private void setUkPostal(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.UK_POSTAL, buffer);
			} else if (key.equals("transmit_checkdigit")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x60, buffer ? (byte) 0x01 : (byte) 0x00);
			}
		}
	}

	private void setGs1Databar(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.GS1_DATABAR, buffer);
			} else if (key.equals("convert_to_upc_ean")) {
				// The conversion setting is sent under the parameter constant named
				// PARAM_DATABARL_CONVERT_TO_UPC_EAN.
				buffer = McConvert.toBoolean(uri.getString(key));
				sendParam(SsiPacket.PARAM_DATABARL_CONVERT_TO_UPC_EAN,
						buffer ? (byte) 0x01 : (byte) 0x00);
			}
		}
	}

	private void setGs1DatabarExpanded(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.GS1_DATABAR_EXPANDED, buffer);
			}
		}
	}

	private void setGs1DatabarLimited(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.GS1_DATABAR_LIMITED, buffer);
			}
		}
	}

	/**
	 * Only the upc_composite key is handled; an enable key sent for the COMPOSITE type has no
	 * effect on the engine.
	 */
	private void setComposite(McBcrUri uri) {
		byte buffer;
		for (String key : uri.getKeys()) {
			if (key.equals("upc_composite")) {
				buffer = SsiPacket.getUpcCompositeMode(uri.getString(key));
				sendParam(SsiPacket.PARAM_COMPOSITE_UPC_MODE, buffer);
			}
		}
	}

	private void setCompositeCcC(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.COMPOSITE_CC_C, buffer);
			}
		}
	}

	private void setCompositeCcAb(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.COMPOSITE_CC_AB, buffer);
			}
		}
	}

	private void setCompositeTlc39(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.COMPOSITE_TLC_39, buffer);
			}
		}
	}

	private void setPdf417(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.PDF417, buffer);
			}
		}
	}

	private void setMicroPdf(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.MICRO_PDF417, buffer);
			} else if (key.equals("code128_emulation")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				sendParam((byte)0x7B, buffer ? (byte) 0x01 : (byte) 0x00);
			}
		}
	}

	private void setDataMatrix(McBcrUri uri) {
		byte buffer;
		for (String key : uri.getKeys()) {
			boolean bool = false;
			if (key.equals("enable")) {
				bool = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.DATA_MATRIX, bool);
			} else if (key.equals("label_mode")) {
				// Label mode and mirror mode are both mapped from strings by SsiPacket helpers
				// before being sent.
				buffer = SsiPacket.getLabelMode(uri.getString(key));
				sendParam(SsiPacket.PARAM_DATA_MATRIX_LABEL_MODE, buffer);
			} else if (key.equals("mirror_mode")) {
				buffer = SsiPacket.getMirrorMode(uri.getString(key));
				sendParam(SsiPacket.PARAM_DATA_MATRIX_MIRROR, buffer);
			}
		}
	}

	private void setMaxicode(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.MAXICODE, buffer);
			}
		}
	}

	private void setQrCode(McBcrUri uri) {
		byte buffer;
		for (String key : uri.getKeys()) {
			boolean bool = false;
			if (key.equals("enable")) {
				bool = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.QR_CODE, bool);
			}
			// A separate if rather than else-if; since a key cannot equal both strings, each key
			// still sends at most one parameter.
			if (key.equals("label_mode")) {
				buffer = SsiPacket.getLabelMode(uri.getString(key));
				sendParam(SsiPacket.PARAM_QR_LABEL_MODE, buffer);
			}
		}
	}

	private void setMicroQr(McBcrUri uri) {
		boolean buffer = false;
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				buffer = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.MICRO_QR, buffer);
			}
		}
	}

	private void setAztec(McBcrUri uri) {
		byte buffer;
		for (String key : uri.getKeys()) {
			boolean bool = false;
			if (key.equals("enable")) {
				bool = McConvert.toBoolean(uri.getString(key));
				enableBarcode(BARCODE.TYPE.AZTEC, bool);
			}
			if (key.equals("label_mode")) {
				buffer = SsiPacket.getLabelMode(uri.getString(key));
				sendParam(SsiPacket.PARAM_AZTEC_LABEL_MODE, buffer);
			}
		}
	}

	/**
	 * Writes the default settings only to mSettings; no packets are sent to the engine here.
	 */
	@Override
	protected void saveAsDefault() {
		// Batch the default settings and save them once at the end.
		mSettings.setSaveImmediately(false);
		setBcrDefaults();
		mSettings.setBCR(BCR.KEY.LABEL, "Regular");
		setIndicationDefaults();
		mSettings.enableBarcode(BARCODE.TYPE.UPC_A, true);
		mSettings.enableBarcode(BARCODE.TYPE.UPC_E, true);
		mSettings.enableBarcode(BARCODE.TYPE.UPC_E1, false);
		mSettings.enableBarcode(BARCODE.TYPE.EAN_8, true);
		mSettings.enableBarcode(BARCODE.TYPE.EAN_13, true);
		mSettings.enableBarcode(BARCODE.TYPE.BOOKLAND, false);
		mSettings.enableBarcode(BARCODE.TYPE.COUPON_CODE, false);
		mSettings.enableBarcode(BARCODE.TYPE.ISSN, false);
		mSettings.enableBarcode(BARCODE.TYPE.CODE_128, true);
		mSettings.enableBarcode(BARCODE.TYPE.GS1_128, false);
		mSettings.enableBarcode(BARCODE.TYPE.ISBT_128, false);
		mSettings.enableBarcode(BARCODE.TYPE.CODE_39, true);
		mSettings.enableBarcode(BARCODE.TYPE.TRIOPTIC, false);
		mSettings.enableBarcode(BARCODE.TYPE.CODE_32, false);
		mSettings.enableBarcode(BARCODE.TYPE.CODE_39_FULL_ASCII, false);
		mSettings.enableBarcode(BARCODE.TYPE.CODE_93, false);
		mSettings.enableBarcode(BARCODE.TYPE.CODE_11, false);
		mSettings.enableBarcode(BARCODE.TYPE.INTERLEAVED_2OF5, true);
		mSettings.enableBarcode(BARCODE.TYPE.DISCRETE_2OF5, false);
		mSettings.enableBarcode(BARCODE.TYPE.CODABAR, false);
		mSettings.enableBarcode(BARCODE.TYPE.MSI_PLESSEY, false);
		mSettings.enableBarcode(BARCODE.TYPE.CHINESE_POST, false);
		mSettings.enableBarcode(BARCODE.TYPE.MATRIX_2OF5, false);
		mSettings.enableBarcode(BARCODE.TYPE.KOREAN_POST, false);
		mSettings.enableBarcode(BARCODE.TYPE.US_POSTNET, false);
		mSettings.enableBarcode(BARCODE.TYPE.US_PLANET, false);
		mSettings.enableBarcode(BARCODE.TYPE.UK_POSTAL, false);
		mSettings.enableBarcode(BARCODE.TYPE.JAPANESE_POSTAL, false);
		mSettings.enableBarcode(BARCODE.TYPE.AUSTRALIAN_POSTAL, true);
		mSettings.enableBarcode(BARCODE.TYPE.AUSTRALIAN_POSTAL, false);
		mSettings.enableBarcode(BARCODE.TYPE.KIX_CODE, false);
		mSettings.enableBarcode(BARCODE.TYPE.USPS_4CB, false);
		mSettings.enableBarcode(BARCODE.TYPE.UPU_FICS_POSTAL, false);
		mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR, false);
		mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR_LIMITED, false);
		mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR_EXPANDED, false);
		mSettings.enableBarcode(BARCODE.TYPE.COMPOSITE, false);
		mSettings.enableBarcode(BARCODE.TYPE.TLC_39, false);
		mSettings.enableBarcode(BARCODE.TYPE.PDF417, true);
		mSettings.enableBarcode(BARCODE.TYPE.MICRO_PDF417, false);
		mSettings.enableBarcode(BARCODE.TYPE.DATA_MATRIX, true);
		mSettings.enableBarcode(BARCODE.TYPE.MAXICODE, false);
		mSettings.enableBarcode(BARCODE.TYPE.QR_CODE, true);
		mSettings.enableBarcode(BARCODE.TYPE.MICRO_QR, false);
		mSettings.enableBarcode(BARCODE.TYPE.AZTEC, true);
		// save() must run before immediate saving is switched back on, so the batched defaults are
		// written in one save.
		save();
		mSettings.setSaveImmediately(true);
	}

	@Override
	public boolean checkFirmware() {
		// A missing or empty version fails the check instead of being compared.
		if (DECODER_VERSION == null || DECODER_VERSION.isEmpty()) {
			return false;
		}
		return DECODER_VERSION.equals(FACTORY_FW_VERSION);
	}

	/**
	 * Runs once per scan, reading packets until a good read, a failed read, or interruption, and
	 * calls stop() itself on both outcomes.
	 */
	private class ReadThread extends McReadThread {
		@Override
		public void run() {
			final byte GOOD_READ = (byte) 0xF3;
			final byte NO_DATA = (byte) 0xFF;

			SsiPacket packet = new SsiPacket();

			do {
				mSerialIO.readPacket(packet);

				// && binds tighter than ||, so the test is (empty and scanning) or (single NO_DATA
				// byte and scanning): only while scanning are these idle replies skipped and the
				// loop waits again.
				if (packet.size() == 0 && mIsScanning == true
						|| (packet.size() == 1 && packet.get(0) == NO_DATA && mIsScanning == true)) {
					continue;
				}

				// Reached on any real packet, or on an empty one once scanning has stopped, so the
				// trigger line is lowered before either outcome is handled.
				McSerialIO.turnOnTrigger(false);

				// Any opcode other than GOOD_READ is handled as a failed read, including the empty
				// packet seen after doStop has cleared mIsScanning, so a timeout plays the fail
				// indicator.
				if (packet.opCode() == GOOD_READ) {
					while (true) {
						// Each packet is acknowledged before its data is appended, so the engine
						// receives an ACK for every continued packet before it sends the next.
						sendACK();
						mDecodedData.append(packet.decodedData());
						// A non-empty packet without the continued mark ends the read; a continued
						// one is cleared and the next packet is read into the same object.
						if (packet.size() > 0 && !packet.isContinued()) {
							break;
						}

						packet.clear();
						mSerialIO.readPacket(packet);
					}

					// stop() runs before the data is handed on, so the trigger and power are
					// already off and any rescan is scheduled.
					stop();
					Log.i(TAG, String.format("Decoded data : %s",
							mDecodedData.toString()));
					// The barcode type is taken from the last packet of the read, and the text is
					// everything gathered across all its packets.
					processDecodedData(packet.barcodeType(),
							mDecodedData.toString());
					mDecodedData.setLength(0);
					mIsScanning = false;
					// Removing doStop keeps the pending timeout from calling stop() again after
					// this read has finished.
					mTriggerHandler.removeCallbacks(doStop);
					break;
				} else {
					stop();
					mIsScanning = false;
					mIndicatorFail.play();
					Log.i(BLOG_TAG, "BCR: Read NG");
					break;
				}
			} while (!Thread.interrupted() && mIsScanning);

			// Runs on every exit, so no doStop stays queued once the thread ends.
			mTriggerHandler.removeCallbacks(doStop);
			backgroundThread = null;
			Log.e(TAG, "Stopped read");
		}
	}

	@Override
	public boolean isFWCorrect() {
		// Same result as checkFirmware(): true only for the exact factory version string.
		return checkFirmware();
	}

	@Override
	public void enableInverseColor() {
	}

	@Override
	public boolean isJSCorrect() {
		// Always true for this decoder.
		return true;
	}

	@Override
	public void setBCRSleep(boolean status) {
	}

	@Override
	public void getFirmwareVersion() {
	}

	/**
	 * Each call re-sends the version request up to four times and does not update DECODER_VERSION,
	 * so the result can differ from isReady().
	 */
	@Override
	public boolean checkUARTReady() {
		// The engine counts as ready once it answers the version request.
		return mSerialIO != null && readSwVersion() != null;
	}

	@Override
	public void setScreenOff(boolean status) {
	}

	@Override
	public void setCodeIdType(BCR.ID_SELECTOR selector) {
	}

	@Override
	public void setReadIllumination(boolean status) {
	}

	@Override
	public void setIlluminationLevel(int level) {
	}

	@Override
	public int getCurrentIllumLevel() {
		// Always 0 for this decoder.
		return 0;
	}

	@Override
	public void extendDecodeTime(String[] time) {
	}

	@Override
	public void setExposureTime(int time) {
	}

	@Override
	public void enableCellphoneEnhance() {
	}
}
