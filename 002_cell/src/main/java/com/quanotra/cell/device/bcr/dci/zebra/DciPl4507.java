/*
 * Drives a serial-attached barcode decoder. open creates an McSerialIO link and treats a non-empty
 * firmware version read back from the device as proof that the link works, then sets the decode
 * data format. scan raises RTS and the trigger, starts a ReadThread that waits for a reply, and
 * arms doStop for the configured read time; stop undoes this and, in rescan mode, arms doScan
 * again. set routes a settings URI by category, and the per-symbology handlers turn each key into
 * parameter packets sent through the sendParam overloads. saveAsDefault writes a default symbology
 * table to the settings store in one batch.
 */
package com.quanotra.cell.device.bcr.dci.zebra;

import android.content.Context;
import android.util.Log;

import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.dci.McDCI;
import com.quanotra.cell.device.bcr.dci.McReadThread;
import com.quanotra.cell.device.bcr.dci.MiDCI;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BARCODE.TYPE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.device.serial.McSerialIO;
import com.quanotra.cell.utils.McConvert;

/**
 * Every helper that talks to the device uses mSerialIO without a null check. mSerialIO is non-null
 * only between a successful open and close, so these helpers may run only while the link is open.
 */
public class DciPl4507 extends McDCI implements MiDCI {
	private static final String TAG = DciPl4507.class.getSimpleName();
	public static final String NAME = "pl4507";
	private static final String BLOG_TAG = "USER_EVENT_LOG";
	/**
	 * checkFirmware compares DECODER_VERSION with this exact string. The constructor also
	 * publishes it as DECODER_FACTORY_FW.
	 */
	private static final String FACTORY_FW_VERSION = "PAAAAS00-005-R00";

	/**
	 * Holds decoded text across continued reply packets inside ReadThread. It is emptied after
	 * each delivered or abandoned read, so the next scan starts empty.
	 */
	private StringBuilder mDecodedData = new StringBuilder();

	public DciPl4507(Context context) {
		super(context, NAME);

		// DECODER_VERSION is not set here, so isReady stays false until open reads a version from
		// the device.
		DCI_VERSION = "ver 0.13";
		DECODER_NAME = "Motorola Decoder";
		DECODER_MODEL = "Motorola PL4507";
		DECODER_FACTORY_FW = FACTORY_FW_VERSION;
	}

	@Override
	public boolean open() {
		// An already-ready decoder is reused as is; calling open again does not reopen the port or
		// resend the format parameter.
		if (isReady()) {
			return true;
		}
		
		mSerialIO = new McSerialIO(3, 115200);
		// When the port itself fails, the link is dropped at once so that isReady and close both
		// see null.
		if (mSerialIO.isReady()) {
			// Reading the version is also the handshake: isReady below needs this string to be
			// non-empty.
			DECODER_VERSION = readSwVersion();
		} else {
			mSerialIO = null;
		}

		if (isReady()) {
			Log.i(TAG, String.format("PL4507 Firmware Version : %s", DECODER_VERSION));

			// The format parameter can only be sent after the handshake, because sendParam writes
			// to mSerialIO.
			initDecoder();
		} else {
			Log.i(TAG, "Communication failed.");

			// Clearing the link on failure lets a later open start over with a fresh McSerialIO.
			close();
		}

		return isReady();
	}

	/**
	 * Every command and parameter helper calls this first. It writes one zero byte and then waits
	 * 10 ms before the real packet goes out.
	 */
	private void wakeUp() {
		mSerialIO.write((byte) 0);

		McSerialIO.sleep(10);
	}

	@Override
	public void close() {
		// A second close finds mSerialIO already null and only logs.
		if (mSerialIO != null) {
			mSerialIO.closeAll();
			mSerialIO = null;
		}

		Log.i(TAG, "Communication was closed.");
	}

	private void initDecoder() {
		setDecodeDataFormat((byte) 1);
	}

	@Override
	public boolean isReady() {
		// A link that opened but never answered the version request still counts as not ready.
		if (mSerialIO == null) {
			return false;
		}

		return (DECODER_VERSION != null) && !DECODER_VERSION.isEmpty();
	}

	@Override
	public void scan() {
		// A repeated scan during an active scan returns early, so no second doStop timer or status
		// message is posted.
		if (mIsScanning) {
			return;
		}

		// RTS is raised before the trigger is switched on; stop lowers both again.
		setPowerMode(true);

		if (mSerialIO != null) {
			McSerialIO.turnOnTrigger(true);
		}
		mIsScanning = true;

		// The ReadThread is created lazily and the same object is started on every later scan.
		if (mReadThread == null) {
			mReadThread = new ReadThread();
		}
		mReadThread.start();

		// doStop ends the scan after the configured read time if no barcode arrives first.
		// ReadThread removes this callback when it finishes.
		mTriggerHandler.postDelayed(doStop, mSettings.getReadTime());
		// Status 224 is sent when mRescan is set and 221 otherwise; stop sends 223.
		if (mRescan) {
			McBcrMessage.sendStatus(mContext, 224);
		} else {
			McBcrMessage.sendStatus(mContext, 221);
		}
	}

	@Override
	public void stop() {
		// 223 is sent before the scanning check, so even a stop with no active scan reports it.
		McBcrMessage.sendStatus(mContext, 223);

		if (!mIsScanning) {
			return;
		}

		// The flag is cleared first, so ReadThread's polling loop sees !mIsScanning and leaves.
		stopProcess();

		setPowerMode(false);

		Log.i(TAG, "Scan Stop procedure");
		if (mSerialIO != null) {
			McSerialIO.turnOnTrigger(false);
		}
		// mReadThread was assigned by the scan call that set mIsScanning, which is checked above.
		mReadThread.stop();

		// In rescan mode every stop schedules doScan after the reset time. This produces a
		// repeating scan/stop cycle until mRescan is cleared.
		if (mRescan) {
			mTriggerHandler.postDelayed(doScan, mSettings.getReadResetTime());
		}
	}

	private void stopProcess() {
		mIsScanning = false;
	}

	private void setPowerMode(boolean enable) {
		// This switches the line through McSerialIO directly, with no packet sent to the decoder.
		McSerialIO.setRts(enable);
	}

	/**
	 * A barcode type with no symbology mapping comes back as UNKNOWN and nothing is sent, so an
	 * enable key for such a type has no effect on the device.
	 */
	private void enableBarcode(BARCODE.TYPE barcodeType, boolean on) {
		SsiPacket.SYMBOLOGY symbology = SsiPacket.SYMBOLOGY.get(barcodeType);
		byte mode = on ? (byte) 1 : (byte) 0;

		if (symbology != SsiPacket.SYMBOLOGY.UNKNOWN) {
			sendParam(symbology.param, mode);
		}
	}

	/**
	 * Sends the version request and reads one packet. A reply with opcode -92 supplies the version
	 * and ends the loop. Any other reply increments count, and the loop gives up once count
	 * exceeds 3. Four requests are therefore sent at most, with a 100 ms pause after each of the
	 * first three on top of the pause inside sendCommand. The method returns null if no request
	 * matched.
	 */
	private String readSwVersion() {
		String swVersion = null;

		int count = 0;
		for (;;) {
			sendCommand((byte) -93);

			SsiPacket packet = new SsiPacket();
			mSerialIO.readPacket(packet);

			// A matching reply ends the loop even if version() is empty; open then sees isReady
			// false and closes the link.
			if (packet.opCode() == -92) {
				swVersion = packet.version();
				break;
			} else {
				if (++count > 3) {
					break;
				}
			}

			McSerialIO.sleep(100);

			if ((swVersion != null) && !swVersion.isEmpty()) {
				break;
			}
		}

		return swVersion;
	}

	public String readSerialNo() {
		sendCommand((byte) -90);

		String serialNo = "1234";

		SsiPacket packet = new SsiPacket();
		mSerialIO.readPacket(packet);

		return serialNo;
	}

	private void setRts(boolean enable) {
		sendParam((byte) -102, enable ? (byte) 1 : (byte) 0);
	}

	/**
	 * open calls this with format 1 right after the handshake.
	 */
	private void setDecodeDataFormat(byte format) {
		sendParam((byte) -18, format);
	}

	private void sendACK() {
		sendCommand((byte) -48);
	}

	private void sendNAK() {
		sendCommand((byte) -47);
	}

	/**
	 * Wakes the device, writes a one-opcode packet and pauses 100 ms. It reads no reply itself;
	 * callers that need one, such as readSwVersion, read it afterwards.
	 */
	private void sendCommand(byte commandCode) {
		wakeUp();

		SsiPacket packet = new SsiPacket(commandCode);
		mSerialIO.write(packet.get());

		McSerialIO.sleep(100);
	}

	/**
	 * Wraps the single parameter number so that it shares the retry logic of the byte[] overload.
	 */
	private void sendParam(byte param, byte value) {
		sendParam(new byte[] { param }, value);
	}
	
	/**
	 * Writes the parameter packet up to three times. The condition retryCount++ <= 2 passes for
	 * the counts 0, 1 and 2. The loop stops early when a non-empty reply has opcode -48, the same
	 * code sendACK sends. Worst case: three writes, two 2000 ms waits, three 30 ms waits, plus
	 * read time. The caller gets no result, so a device that never answers looks the same as one
	 * that did.
	 */
	private void sendParam(byte[] param, byte value) {
		wakeUp();

		// The first pass skips the 2 s delay; only the retries wait.
		boolean isRetry = false;

		int retryCount = 0;
		int MAX_COUNT = 2;

		while (retryCount++ <= MAX_COUNT) {
			if (isRetry) {
				McSerialIO.sleep(2000);
			} else {
				isRetry = true;
			}

			SsiPacket packet = new SsiPacket((byte) -58);
			packet.param(param, value);
			mSerialIO.write(packet.get());

			McSerialIO.sleep(30);

			// The request packet is reused for the reply. clear drops the request bytes, so opCode
			// reflects what the device sent back.
			packet.clear();
			mSerialIO.readPacket(packet);
			if ((packet.size() != 0) && (packet.opCode() == -48)) {
				break;
			}
		}
	}

	/**
	 * This loop has no attempt limit and no delay between tries. It repeats only while the reply's
	 * opcode is -47, the code sendNAK sends, and any other opcode ends it. The reply is not
	 * checked for being empty, unlike the single-value overload.
	 */
	private void sendParam(byte[] param, byte[] value) {
		wakeUp();

		for (;;) {
			SsiPacket packet = new SsiPacket((byte) -58);
			packet.param(param, value);
			mSerialIO.write(packet.get());

			McSerialIO.sleep(30);

			packet.clear();
			mSerialIO.readPacket(packet);
			if (packet.opCode() != -47) {
				break;
			}
		}
	}

	/**
	 * Puts two parameter/value pairs into one packet, so both length limits of a symbology reach
	 * the device in the same write. Retries follow the -47 rule above.
	 */
	private void sendParam(byte param1, byte value1, byte param2, byte value2) {
		wakeUp();

		for (;;) {
			SsiPacket packet = new SsiPacket((byte) -58);
			packet.param(param1, value1, param2, value2);
			mSerialIO.write(packet.get());

			McSerialIO.sleep(30);

			packet.clear();
			mSerialIO.readPacket(packet);
			if (packet.opCode() != -47) {
				break;
			}
		}
	}

	/**
	 * Same single-packet, retry-on--47 behaviour as the byte overload, for parameter numbers given
	 * as byte arrays.
	 */
	private void sendParam(byte[] param1, byte value1, byte[] param2, byte value2) {
		wakeUp();

		for (;;) {
			SsiPacket packet = new SsiPacket((byte) -58);
			packet.param(param1, value1, param2, value2);
			mSerialIO.write(packet.get());

			McSerialIO.sleep(30);

			packet.clear();
			mSerialIO.readPacket(packet);
			if (packet.opCode() != -47) {
				break;
			}
		}
	}

	private byte[] getParam(byte[] param) {
		wakeUp();

		SsiPacket packet = new SsiPacket((byte) -57);
		packet.requestParam(param);
		mSerialIO.write(packet.get());

		return new byte[] { 0 };
	}

	private byte getParam(byte param) {
		return getParam(new byte[] { param })[0];
	}

	@Override
	public void updateFirmware(String filePath) {

	}

	/**
	 * While the decoder is not ready the whole call is ignored, including super.set, so settings
	 * sent before open are not applied here.
	 */
	@Override
	public void set(String settings) {
		if (!isReady()) {
			return;
		}
		
		super.set(settings);

		// Categories are matched by suffix and tested in this order. For example, "bcr/barcode"
		// ends with "barcode", not "bcr", so it reaches setBarcode. A category ending in none of
		// the three does nothing after super.set.
		McBcrUri bcrUri = new McBcrUri(settings);
		String category = bcrUri.getCategory();
		
		// bcr
		if (category.endsWith("bcr")) {
			setBcr(bcrUri);
		} 
		// bcr/barcode
		else if (category.endsWith("barcode")) {
			setBarcode(bcrUri);
		} 
		// bcr/indication
		else if (category.endsWith("indication")) {
			setIndication(bcrUri);
		}
	}

	/**
	 * Types with no case here, such as GS1_128, US_POSTNET or KIX_CODE that saveAsDefault stores,
	 * fall to default, and nothing is sent to the device.
	 */
	private void setBarcode(McBcrUri bcrUri) {
		TYPE barcodeType = bcrUri.getBarcodeType();
		switch (barcodeType) {
		case UPC_EAN:
			setUpcEan(bcrUri);
			break;

		case UPC_A:
			setUpcA(bcrUri);
			break;

		case UPC_E:
			setUpcE(bcrUri);
			break;

		case UPC_E1:
			setUpcE1(bcrUri);
			break;

		case EAN_8:
			setEan8(bcrUri);
			break;

		case EAN_13:
			setEan13(bcrUri);
			break;

		case BOOKLAND:
			setBookland(bcrUri);
			break;

		case COUPON_CODE:
			setCouponCode(bcrUri);
			break;

		case ISSN:
			setIssn(bcrUri);
			break;

		case CODE_128:
			setCode128(bcrUri);
			break;

		case ISBT_128:
			setIsbt128(bcrUri);
			break;

		case CODE_39:
			setCode39(bcrUri);
			break;

		case CODE_32:
			setCode32(bcrUri);
			break;

		case TRIOPTIC:
			setTrioptic(bcrUri);
			break;

		case CODE_39_FULL_ASCII:
			setCode39FullAscii(bcrUri);
			break;

		case CODE_93:
			setCode93(bcrUri);
			break;

		case CODE_11:
			setCode11(bcrUri);
			break;

		case INTERLEAVED_2OF5:
			setI25(bcrUri);
			break;

		case DISCRETE_2OF5:
			setD25(bcrUri);
			break;

		case CODABAR:
			setCodabar(bcrUri);
			break;

		case MSI_PLESSEY:
			setMsi(bcrUri);
			break;

		case CHINESE_POST:
			setChinese2Of5(bcrUri);
			break;

		case MATRIX_2OF5:
			setM25(bcrUri);
			break;

		case KOREAN_POST:
			setKorean3Of5(bcrUri);
			break;

		case UK_POSTAL:
			setUkPostal(bcrUri);
			break;

		case US_PLANET:
			setUsPlanet(bcrUri);
			break;

		case GS1_DATABAR:
			setGs1Databar(bcrUri);
			break;

		case GS1_DATABAR_LIMITED:
			setGs1DatabarLimited(bcrUri);
			break;

		case GS1_DATABAR_EXPANDED:
			setGs1DatabarExpanded(bcrUri);
			break;

		case COMPOSITE:
			setComposite(bcrUri);
			break;

		case TLC_39:
			setCompositeTlc39(bcrUri);
			break;

		case PDF417:
			setPdf417(bcrUri);
			break;

		case MICRO_PDF:
			setMicroPdf(bcrUri);
			break;

		case DATA_MATRIX:
			setDataMatrix(bcrUri);
			break;

		case MAXICODE:
			setMaxicode(bcrUri);
			break;

		case QR_CODE:
			setQrCode(bcrUri);
			break;

		case MICRO_QR:
			setMicroQr(bcrUri);
			break;

		case AZTEC:
			setAztec(bcrUri);
			break;

		default:
			break;
		}
	}

	/**
	 * Each handler walks every key in the URI, so one URI can carry several settings. They are
	 * sent in getKeys order, one parameter exchange per key, and unknown keys are skipped.
	 */
	private void setUpcEan(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("decode_supplementals")) {
				byte value = SsiPacket.getUpcEanSupplementals(bcrUri.getAsString(key));
				// -1 marks a supplementals string the helper could not map, and that key is then
				// skipped.
				if (value != -1) {
					sendParam((byte) 16, value);
				}
			} else if (key.equals("user_supplemental_1")) {
				// The supplemental text goes out as the raw bytes of the string, using the
				// platform default charset of getBytes.
				sendParam(SsiPacket.PARAM_UPC_EAN_USER_SUPPLEMENTAL_1, bcrUri.getAsString(key).getBytes());
			} else if (key.equals("user_supplemental_2")) {
				sendParam(SsiPacket.PARAM_UPC_EAN_USER_SUPPLEMENTAL_2, bcrUri.getAsString(key).getBytes());
			} else if (key.equals("redundancy")) {
				// The integer is narrowed to a byte, so only its low eight bits survive; for
				// example 300 becomes 44.
				byte value = (byte) McConvert.toInt(bcrUri.getAsString(key));
				sendParam((byte) 80, value);
			}
		}
	}

	private void setUpcA(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.UPC_A, enable);
			} else if (key.equals("transmit_checkdigit")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 40, enable ? (byte) 1 : (byte) 0);
			} else if (key.equals("preamble")) {
				// The preamble value is sent exactly as getUpcEanPreamble returns it; there is no
				// -1 filter here like the one used for supplementals.
				byte value = SsiPacket.getUpcEanPreamble(bcrUri.getAsString(key));
				sendParam((byte) 34, value);
			}
		}
	}

	/**
	 * UPC-E uses the parameters next to UPC-A's: check digit 41, preamble 35, and conversion to
	 * UPC-A 37.
	 */
	private void setUpcE(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.UPC_E, enable);
			} else if (key.equals("transmit_checkdigit")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 41, enable ? (byte) 1 : (byte) 0);
			} else if (key.equals("preamble")) {
				byte value = SsiPacket.getUpcEanPreamble(bcrUri.getAsString(key));
				sendParam((byte) 35, value);
			} else if (key.equals("convert_to_upc_a")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 37, enable ? (byte) 1 : (byte) 0);
			}
		}
	}

	/**
	 * UPC-E1 mirrors UPC-E one number higher: check digit 42, preamble 36, conversion 38.
	 */
	private void setUpcE1(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.UPC_E1, enable);
			} else if (key.equals("transmit_checkdigit")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 42, enable ? (byte) 1 : (byte) 0);
			} else if (key.equals("preamble")) {
				byte value = SsiPacket.getUpcEanPreamble(bcrUri.getAsString(key));
				sendParam((byte) 36, value);
			} else if (key.equals("convert_to_upc_a")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 38, enable ? (byte) 1 : (byte) 0);
			}
		}
	}

	/**
	 * "extend" is a plain on/off flag sent as parameter 39.
	 */
	private void setEan8(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.EAN_8, enable);
			} else if (key.equals("extend")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 39, enable ? (byte) 1 : (byte) 0);
			}
		}
	}

	private void setEan13(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.EAN_13, enable);
			}
		}
	}

	/**
	 * The format string is mapped to a byte by SsiPacket.getIsbnFormat and sent without any check
	 * on the result.
	 */
	private void setBookland(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.BOOKLAND, enable);
			} else if (key.equals("format")) {
				byte value = SsiPacket.getIsbnFormat(bcrUri.getAsString(key));
				sendParam(SsiPacket.PARAM_BOOKLAND_FORMAT, value);
			}
		}
	}

	private void setCouponCode(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.COUPON_CODE, enable);
			}
		}
	}

	private void setIssn(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.ISSN, enable);
			}
		}
	}

	/**
	 * Concatenation, check table and redundancy each go to their own SsiPacket parameter constant.
	 * Redundancy is narrowed to a byte like the UPC/EAN one.
	 */
	private void setIsbt128(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.ISBT_128, enable);
			} else if (key.equals("concatenation")) {
				byte value = SsiPacket.getIsbtConcat(bcrUri.getAsString(key));
				sendParam(SsiPacket.PARAM_ISBT_CONCAT, value);
			} else if (key.equals("check_table")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam(SsiPacket.PARAM_ISBT_CHECK_TABLE, enable ? (byte) 1 : (byte) 0);
			} else if (key.equals("redundancy")) {
				byte value = (byte) McConvert.toInt(bcrUri.getAsString(key));
				sendParam(SsiPacket.PARAM_ISBT_CONCAT_REDUNDANCY, value);
			}
		}
	}

	/**
	 * Either length key reloads the option and both lengths from mSettings, not from bcrUri. The
	 * device therefore gets whatever mSettings holds at this point. A URI with both keys sends the
	 * pair twice.
	 */
	private void setCode128(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.CODE_128, enable);
			} else if (key.equals("length1") || key.equals("length2")) {
				byte[] value = SsiPacket.getLengthValue(mSettings.getString("barcode", "code_128", "length_option"), 
						mSettings.getInteger("barcode", "code_128", "length1"), 
						mSettings.getInteger("barcode", "code_128", "length2"));
				// The two limits go to the parameter pair -47 and -46 (0xD1, 0xD2).
				sendParam((byte) -47, value[0]);
				sendParam((byte) -46, value[1]);
			}
		}
	}

	/**
	 * Unlike Code 128, the Code 39 limits go out together in one two-pair packet, parameters 18
	 * and 19.
	 */
	private void setCode39(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.CODE_39, enable);
			} else if (key.equals("transmit_checkdigit")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 43, enable ? (byte) 1 : (byte) 0);
			} else if (key.equals("verify_checkdigits")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 48, enable ? (byte) 1 : (byte) 0);
			} else if (key.equals("length1") || key.equals("length2")) {
				// getLengthValue combines the length option with both stored lengths into the two
				// bytes the device expects; index 0 is the first limit and index 1 the second.
				byte[] value = SsiPacket.getLengthValue(mSettings.getString("barcode", "code_39", "length_option"), 
						mSettings.getInteger("barcode", "code_39", "length1"), 
						mSettings.getInteger("barcode", "code_39", "length2"));
				sendParam((byte) 18, value[0],
						(byte) 19, value[1]);
			}
		}
	}

	private void setTrioptic(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.TRIOPTIC, enable);
			}
		}
	}

	private void setCode32(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.CODE_32, enable);
			}
		}
	}

	private void setCode39FullAscii(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.CODE_39_FULL_ASCII, enable);
			}
		}
	}

	/**
	 * Code 93 limits use the pair 26 and 27 in one packet.
	 */
	private void setCode93(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.CODE_93, enable);
			} else if (key.equals("length1") || key.equals("length2")) {
				byte[] value = SsiPacket.getLengthValue(mSettings.getString("barcode", "code_93", "length_option"), 
						mSettings.getInteger("barcode", "code_93", "length1"), 
						mSettings.getInteger("barcode", "code_93", "length2"));
				sendParam((byte) 26, value[0],
						(byte) 27, value[1]);
			}
		}
	}

	/**
	 * Check-digit verification is an option string mapped through the Code 11 helper, not a
	 * boolean.
	 */
	private void setCode11(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.CODE_11, enable);
			} else if (key.equals("transmit_checkdigit")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 47, enable ? (byte) 1 : (byte) 0);
			} else if (key.equals("verify_checkdigits")) {
				byte value = SsiPacket.getCode11VerifiyCheckDigitOption(bcrUri.getAsString(key));
				sendParam((byte) 52, value);
			} else if (key.equals("length1") || key.equals("length2")) {
				byte[] value = SsiPacket.getLengthValue(mSettings.getString("barcode", "code_11", "length_option"), 
						mSettings.getInteger("barcode", "code_11", "length1"), 
						mSettings.getInteger("barcode", "code_11", "length2"));
				// Code 11 limits use the pair 28 and 29 in one packet.
				sendParam((byte) 28, value[0],
						(byte) 29, value[1]);
			}
		}
	}

	/**
	 * Interleaved 2 of 5 maps the check-digit verify option through its own helper and adds
	 * conversion to EAN-13 as parameter 82.
	 */
	private void setI25(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.INTERLEAVED_2OF5, enable);
			} else if (key.equals("transmit_checkdigit")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 44, enable ? (byte) 1 : (byte) 0);
			} else if (key.equals("verify_checkdigits")) {
				byte value = SsiPacket.getCodeI25VerifiyCheckDigitOption(bcrUri.getAsString(key));
				sendParam((byte) 49, value);
			} else if (key.equals("length1") || key.equals("length2")) {
				// The lengths are read from the settings section "interlieaved_2of5", so the
				// stored keys must use exactly that spelling to be found.
				byte[] value = SsiPacket.getLengthValue(mSettings.getString("barcode", "interlieaved_2of5", "length_option"), 
						mSettings.getInteger("barcode", "interlieaved_2of5", "length1"), 
						mSettings.getInteger("barcode", "interlieaved_2of5", "length2"));
				sendParam((byte) 22, value[0],
						(byte) 23, value[1]);
			} else if (key.equals("convert_to_ean_13")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 82, enable ? (byte) 1 : (byte) 0);
			}
		}
	}

	/**
	 * Discrete 2 of 5 limits use the pair 20 and 21 in one packet.
	 */
	private void setD25(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.DISCRETE_2OF5, enable);
			} else if (key.equals("length1") || key.equals("length2")) {
				byte[] value = SsiPacket.getLengthValue(mSettings.getString("barcode", "discrete_2of5", "length_option"), 
						mSettings.getInteger("barcode", "discrete_2of5", "length1"), 
						mSettings.getInteger("barcode", "discrete_2of5", "length2"));
				sendParam((byte) 20, value[0],
						(byte) 21, value[1]);
			}
		}
	}

	/**
	 * The two editing flags use parameters 54 and 55; the length limits use 24 and 25 in one
	 * packet.
	 */
	private void setCodabar(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.CODABAR, enable);
			} else if (key.equals("clsi_editing")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 54, enable ? (byte) 1 : (byte) 0);
			} else if (key.equals("notis_editing")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 55, enable ? (byte) 1 : (byte) 0);
			} else if (key.equals("length1") || key.equals("length2")) {
				byte[] value = SsiPacket.getLengthValue(mSettings.getString("barcode", "codabar", "length_option"), 
						mSettings.getInteger("barcode", "codabar", "length1"), 
						mSettings.getInteger("barcode", "codabar", "length2"));
				sendParam((byte) 24, value[0],
						(byte) 25, value[1]);
			}
		}
	}

	/**
	 * MSI has both a verify option and a check-digit algorithm option, each mapped through its own
	 * helper and sent as parameters 50 and 51.
	 */
	private void setMsi(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.MSI_PLESSEY, enable);
			} else if (key.equals("transmit_checkdigit")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 46, enable ? (byte) 1 : (byte) 0);
			} else if (key.equals("verify_checkdigits")) {
				byte value = SsiPacket.getMsiVerifiyCheckDigitOption(bcrUri.getAsString(key));
				sendParam((byte) 50, value);
			} else if (key.equals("check_algorithm")) {
				byte value = SsiPacket.getMsiCheckDigitAlgorithmOption(bcrUri.getAsString(key));
				sendParam((byte) 51, value);
			} else if (key.equals("length1") || key.equals("length2")) {
				byte[] value = SsiPacket.getLengthValue(mSettings.getString("barcode", "msi", "length_option"), 
						mSettings.getInteger("barcode", "msi", "length1"), 
						mSettings.getInteger("barcode", "msi", "length2"));
				sendParam((byte) 30, value[0],
						(byte) 31, value[1]);
			}
		}
	}

	private void setChinese2Of5(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.CHINESE_POST, enable);
			}
		}
	}

	/**
	 * Matrix 2 of 5 takes every parameter number from SsiPacket constants, including the length
	 * pair.
	 */
	private void setM25(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.MATRIX_2OF5, enable);
			} else if (key.equals("transmit_checkdigit")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam(SsiPacket.PARAM_M25_TRANSMIT_CHECKDIGIT, enable ? (byte) 1 : (byte) 0);
			} else if (key.equals("verify_checkdigits")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam(SsiPacket.PARAM_M25_VERIFY_CHECKDIGIT, enable ? (byte) 1 : (byte) 0);
			} else if (key.equals("redundancy")) {
				byte value = (byte) McConvert.toInt(bcrUri.getAsString(key));
				sendParam(SsiPacket.PARAM_M25_REDUNDANCY, value);
			} else if (key.equals("length1") || key.equals("length2")) {
				byte[] value = SsiPacket.getLengthValue(mSettings.getString("barcode", "matrix_2of5", "length_option"), 
						mSettings.getInteger("barcode", "matrix_2of5", "length1"), 
						mSettings.getInteger("barcode", "matrix_2of5", "length2"));
				sendParam(SsiPacket.PARAM_M25_LENGTH_1, value[0],
						SsiPacket.PARAM_M25_LENGTH_2, value[1]);
			}
		}
	}

	private void setKorean3Of5(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.KOREAN_POST, enable);
			}
		}
	}

	/**
	 * Only enable and the check-digit flag, parameter 95, are handled.
	 */
	private void setUsPlanet(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.US_PLANET, enable);
			} else if (key.equals("transmit_checkdigit")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 95, enable ? (byte) 1 : (byte) 0);
			}
		}
	}

	/**
	 * Only enable and the check-digit flag, parameter 96, are handled.
	 */
	private void setUkPostal(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.UK_POSTAL, enable);
			} else if (key.equals("transmit_checkdigit")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 96, enable ? (byte) 1 : (byte) 0);
			}
		}
	}

	/**
	 * The UPC/EAN conversion flag goes to PARAM_DATABARL_CONVERT_TO_UPC_EAN under the plain GS1
	 * DataBar type.
	 */
	private void setGs1Databar(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.GS1_DATABAR, enable);
			} else if (key.equals("convert_to_upc_ean")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam(SsiPacket.PARAM_DATABARL_CONVERT_TO_UPC_EAN, enable ? (byte) 1 : (byte) 0);
			}
		}
	}

	private void setGs1DatabarExpanded(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.GS1_DATABAR_EXPANDED, enable);
			}
		}
	}

	private void setGs1DatabarLimited(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.GS1_DATABAR_LIMITED, enable);
			}
		}
	}

	/**
	 * Composite handles no enable key here; only the UPC composite mode string is mapped and sent.
	 */
	private void setComposite(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("upc_composite")) {
				byte value = SsiPacket.getUpcCompositeMode(bcrUri.getAsString(key));
				sendParam(SsiPacket.PARAM_COMPOSITE_UPC_MODE, value);
			}
		}
	}

	private void setCompositeCcC(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.COMPOSITE_CC_C, enable);
			}
		}
	}

	private void setCompositeCcAb(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.COMPOSITE_CC_AB, enable);
			}
		}
	}

	/**
	 * The TLC_39 case enables through the COMPOSITE_TLC_39 type, which the symbology map receives
	 * in enableBarcode.
	 */
	private void setCompositeTlc39(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.COMPOSITE_TLC_39, enable);
			}
		}
	}

	private void setPdf417(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.PDF417, enable);
			}
		}
	}

	/**
	 * code128_emulation is an on/off flag sent as parameter 123.
	 */
	private void setMicroPdf(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.MICRO_PDF, enable);
			} else if (key.equals("code128_emulation")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				sendParam((byte) 123, enable ? (byte) 1 : (byte) 0);
			}
		}
	}

	/**
	 * Label mode and mirror mode are both strings mapped through SsiPacket helpers, with label
	 * mode shared with QR and Aztec.
	 */
	private void setDataMatrix(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.DATA_MATRIX, enable);
			} else if (key.equals("label_mode")) {
				byte value = SsiPacket.getLabelMode(bcrUri.getAsString(key));
				sendParam(SsiPacket.PARAM_DATA_MATRIX_LABEL_MODE, value);
			} else if (key.equals("mirror_mode")) {
				byte value = SsiPacket.getMirrorMode(bcrUri.getAsString(key));
				sendParam(SsiPacket.PARAM_DATA_MATRIX_MIRROR, value);
			}
		}
	}

	private void setMaxicode(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.MAXICODE, enable);
			}
		}
	}

	/**
	 * QR uses the same label-mode helper as Data Matrix and Aztec, with its own parameter
	 * constant.
	 */
	private void setQrCode(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.QR_CODE, enable);
			} else if (key.equals("label_mode")) {
				byte value = SsiPacket.getLabelMode(bcrUri.getAsString(key));
				sendParam(SsiPacket.PARAM_QR_LABEL_MODE, value);
			}
		}
	}

	private void setMicroQr(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.MICRO_QR, enable);
			}
		}
	}

	/**
	 * Aztec uses the shared label-mode helper with PARAM_AZTEC_LABEL_MODE.
	 */
	private void setAztec(McBcrUri bcrUri) {
		for (String key : bcrUri.getKeys()) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(bcrUri.getAsString(key));
				enableBarcode(TYPE.AZTEC, enable);
			} else if (key.equals("label_mode")) {
				byte value = SsiPacket.getLabelMode(bcrUri.getAsString(key));
				sendParam(SsiPacket.PARAM_AZTEC_LABEL_MODE, value);
			}
		}
	}

	/**
	 * Returns true only when the version read at open equals the factory string exactly. A null or
	 * empty version, as after a failed open, gives false.
	 */
	@Override
	public boolean checkFirmware() {
		if ((DECODER_VERSION == null) || DECODER_VERSION.isEmpty())
			return false;

		return DECODER_VERSION.equals(FACTORY_FW_VERSION);
	}

	@Override
	public boolean isFWCorrect() {
		return checkFirmware();
	}

	@Override
	public void enableInverseColor() {

	}

	@Override
	public boolean isJSCorrect() {
		return true;
	}

	@Override
	public void setBCRSleep(boolean enable) {

	}

	@Override
	public void getFirmwareVersion() {

	}

	@Override
	public boolean checkUARTReady() {
		return false;
	}

	@Override
	public void setScreenOff(boolean isScreenOff) {

	}

	@Override
	public void setCodeIdType(BCR.ID_SELECTOR id_selector) {
		
	}

	@Override
	public void setReadIllumination(boolean isEnabled) {

	}

	@Override
	public void setIlluminationLevel(int level) {

	}

	@Override
	public int getCurrentIllumLevel() {
		return 0;
	}
	
	@Override
	public void extendDecodeTime(String[] paramParams) {
		
	}
	
	@Override
	public void setExposureTime(int time) {
		
	}
	
	@Override
	public void enableCellphoneEnhance() {
		
	}

	/**
	 * Runs in two phases. It first polls the serial link until a real reply arrives or scanning
	 * ends, then handles that one reply. On every exit path it cancels the pending doStop.
	 */
	private class ReadThread extends McReadThread {

		@Override
		public void run() {
			SsiPacket packet = new SsiPacket();
			boolean received = false;
			// The same packet object is passed to every readPacket call in this polling loop.
			do {
				mSerialIO.readPacket(packet);
				// While scanning, an empty read or a lone 0xFF byte means no response yet
				if (!(packet.size() == 0 && mIsScanning)) {
					// The checks only skip empty or 0xFF reads while scanning. Once mIsScanning is
					// false, any read, even an empty one, is taken as received, and the handling
					// below runs once more.
					if (!(packet.size() == 1 && packet.get(0) == (byte) -1 && mIsScanning)) {
						received = true;
						break;
					}
				}
				
				// Thread.interrupted also clears the interrupt flag, so the interrupt is consumed
				// here.
				if (Thread.interrupted() || !mIsScanning) {
					break;
				}
			} while (true);
			
			if (received) {
				// The trigger is released as soon as a reply arrives, before any decoding or
				// acknowledgement.
				McSerialIO.turnOnTrigger(false);

				// Only opcode -13 is treated as data. Each packet in the chain is acknowledged
				// with sendACK, and its decodedData is appended to mDecodedData.
				if (packet.opCode() == -13) {
					for (;;) {
						sendACK();

						mDecodedData.append(packet.decodedData());

						// An empty or continued packet leads to another read. An empty read after
						// the scan has ended discards the partial text and quits. An empty read
						// while still scanning loops back and sends another ACK before reading
						// again. For example, a continued packet followed by a final one is
						// delivered as one string, using the barcodeType of the final packet.
						if (packet.size() <= 0 || packet.isContinued()) {
							if (packet.size() <= 0 && !mIsScanning) {
								mDecodedData.setLength(0);
								break;
							}
							packet.clear();
							mSerialIO.readPacket(packet);
						} else {
							// stop runs on this thread before delivery. Status, RTS and trigger
							// are reset, and any rescan is scheduled before processDecodedData
							// sees the text.
							stop();

							Log.i(TAG, String.format("Decoded data : %s", mDecodedData.toString()));
							processDecodedData(packet.barcodeType(), mDecodedData.toString());
							mDecodedData.setLength(0);

							stopProcess();
							break;
						}
					}
				}
				else {
					// Any other opcode counts as a failed read: the scan is stopped, the fail
					// indicator plays, and "Read NG" is logged under the user event tag.
					stop();

					stopProcess();

					mIndicatorFail.play();
					Log.i(BLOG_TAG, "BCR: Read NG");
				}
			}

			// Removing doStop here keeps the timer from calling stop again after this thread has
			// already ended the scan, including when nothing was received.
			mTriggerHandler.removeCallbacks(doStop);

			backgroundThread = null;
			Log.e(TAG, "Stopped read");
		}

	}

	@Override
	protected void saveAsDefault() {
		// Immediate saving is turned off so the whole default table is written by the single save
		// below rather than once per entry.
		mSettings.setSaveImmediately(false);
		
		// The general defaults and the "Regular" label are stored before the indication defaults
		// and the barcode table.
		setBcrDefaults();

		mSettings.setBCR(BCR.KEY.LABEL, "Regular");
		
		setIndicationDefaults();

		// bcr/barcode
		mSettings.enableBarcode(TYPE.UPC_A, true);
		mSettings.enableBarcode(TYPE.UPC_E, true);
		mSettings.enableBarcode(TYPE.UPC_E1, false);
		mSettings.enableBarcode(TYPE.EAN_8, true);
		mSettings.enableBarcode(TYPE.EAN_13, true);
		mSettings.enableBarcode(TYPE.BOOKLAND, false);
		mSettings.enableBarcode(TYPE.COUPON_CODE, false);
		mSettings.enableBarcode(TYPE.ISSN, false);
		mSettings.enableBarcode(TYPE.CODE_128, true);
		mSettings.enableBarcode(TYPE.GS1_128, false);
		mSettings.enableBarcode(TYPE.ISBT_128, false);
		mSettings.enableBarcode(TYPE.CODE_39, true);
		mSettings.enableBarcode(TYPE.TRIOPTIC, false);
		mSettings.enableBarcode(TYPE.CODE_32, false);
		mSettings.enableBarcode(TYPE.CODE_39_FULL_ASCII, false);
		mSettings.enableBarcode(TYPE.CODE_93, false);
		mSettings.enableBarcode(TYPE.CODE_11, false);
		mSettings.enableBarcode(TYPE.INTERLEAVED_2OF5, true);
		mSettings.enableBarcode(TYPE.DISCRETE_2OF5, false);
		mSettings.enableBarcode(TYPE.CODABAR, false);
		mSettings.enableBarcode(TYPE.MSI_PLESSEY, false);
		mSettings.enableBarcode(TYPE.CHINESE_POST, false);
		mSettings.enableBarcode(TYPE.MATRIX_2OF5, false);
		mSettings.enableBarcode(TYPE.KOREAN_POST, false);
		mSettings.enableBarcode(TYPE.US_POSTNET, false);
		mSettings.enableBarcode(TYPE.US_PLANET, false);
		mSettings.enableBarcode(TYPE.UK_POSTAL, false);
		mSettings.enableBarcode(TYPE.JAPANESE_POSTAL, false);
		mSettings.enableBarcode(TYPE.AUSTRALIAN_POSTAL, true);
		mSettings.enableBarcode(TYPE.AUSTRALIAN_POSTAL, false);
		mSettings.enableBarcode(TYPE.KIX_CODE, false);
		mSettings.enableBarcode(TYPE.USPS_4CB, false);
		mSettings.enableBarcode(TYPE.UPU_FICS_POSTAL, false);
		mSettings.enableBarcode(TYPE.GS1_DATABAR, false);
		mSettings.enableBarcode(TYPE.GS1_DATABAR_LIMITED, false);
		mSettings.enableBarcode(TYPE.GS1_DATABAR_EXPANDED, false);
		mSettings.enableBarcode(TYPE.COMPOSITE, false);
		mSettings.enableBarcode(TYPE.TLC_39, false);
		mSettings.enableBarcode(TYPE.PDF417, true);
		mSettings.enableBarcode(TYPE.MICRO_PDF, false);
		mSettings.enableBarcode(TYPE.DATA_MATRIX, true);
		mSettings.enableBarcode(TYPE.MAXICODE, false);
		mSettings.enableBarcode(TYPE.QR_CODE, true);
		mSettings.enableBarcode(TYPE.MICRO_QR, false);
		mSettings.enableBarcode(TYPE.AZTEC, true);
		
		// Writes every default set above in one save.
		save();
		
		// Immediate saving is restored so later single changes are written at once.
		mSettings.setSaveImmediately(true);
	}
}
