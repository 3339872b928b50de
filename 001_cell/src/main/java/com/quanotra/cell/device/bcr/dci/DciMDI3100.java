/*
 * Drives a 2D barcode engine over a serial link. open() creates McSerialIO(3, 9600), asks for the
 * firmware version, and keeps the port only when the reply contains "DEC2Dc"; it then sends a
 * fixed init sequence. Settings arrive as URIs through set(), which routes barcode settings to
 * per-symbology handlers that turn each key into a short ASCII command, wrap it as a command
 * packet and write it with a 30 ms pause. For most types, enabling a symbology is not sent on its
 * own: updateBarcodeEnabled() reads every stored enable flag back through get() and sends one
 * string that disables all and then enables the chosen types. scan() raises the trigger and starts
 * ReadThread, which polls for a packet until a result arrives or the delayed doStop fires; stop()
 * lowers the trigger and, in rescan mode, schedules the next scan.
 */
package com.quanotra.cell.device.bcr.dci;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.quanotra.cell.device.McSerialIO;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.util.McConvert;

/**
 * Takes the shared scan state (mSerialIO, mIsScanning, mRescan, mSettings, the trigger handler)
 * from McDCI and adds the engine's command protocol; many MiDCI operations are left empty here.
 */
public class DciMDI3100 extends McDCI implements MiDCI {
	private static final String TAG = DciMDI3100.class.getSimpleName();
	public static final String NAME = "mdi3100";
	/**
	 * Used only for the read-failure log line, so that line goes under a separate tag from the
	 * rest of the driver's logging.
	 */
	private static final String BLOG_TAG = "USER_EVENT_LOG";

	/**
	 * Passes NAME to the base class and fills in the identity strings reported for this driver.
	 */
	public DciMDI3100(Context context) {
		super(context, NAME);
		DCI_VERSION = "ver 0.3";
		DECODER_NAME = "Opticon MDI3100 2D";
		DECODER_MODEL = "Opticon MDI3100 2D";
		// Nothing in this file reads mBootTime; it is only set here.
		mBootTime = 1500;
	}

	/**
	 * Since checkFirmware() always returns true, this always reports correct firmware.
	 */
	@Override
	public boolean isFWCorrect() {
		return checkFirmware();
	}

	@Override
	public boolean isJSCorrect() {
		return true;
	}

	@Override
	public boolean checkFirmware() {
		return true;
	}

	@Override
	protected void updateFirmware(String uri) {
		Log.i(TAG, "updateFirmware.");
	}

	/**
	 * DECODER_VERSION outlives close(), so the null-port test is what makes a closed driver report
	 * not ready. A version string that lacks "DEC2Dc" is also rejected, and so is a null or empty
	 * one.
	 */
	@Override
	public boolean isReady() {
		if (mSerialIO == null) {
			return false;
		}
		String strVer2D = "DEC2Dc";
		if (DECODER_VERSION == null || DECODER_VERSION.isEmpty()) {
			return false;
		}
		if (!DECODER_VERSION.contains(strVer2D)) {
			return false;
		}

		return true;
	}

	/**
	 * A driver that is already ready returns true at once, so calling open() again neither reopens
	 * the port nor reruns initDecoder().
	 */
	@Override
	public boolean open() {
		if (isReady()) {
			return true;
		}

		mSerialIO = new McSerialIO(3, 9600);

		// If the port fails, mSerialIO is set back to null, so isReady() fails at its first check
		// even when DECODER_VERSION still holds a version from an earlier connection.
		if(mSerialIO.isReady()){
			DECODER_VERSION=readSwVersion();
		}else{
			mSerialIO=null;
		}
		
		// Init commands go out only after the version check passes. A failed check goes through
		// close(), so no port is left open after a false result.
		if (isReady()) {
			Log.i(TAG, String.format("Firmware Version : %s", DECODER_VERSION));
			initDecoder();
		}
		else{
			Log.i(TAG, "Communication failed.");
			close();
		}

		return isReady();
	}

	@Override
	public void close() {
		Log.i(TAG, "close.");

		// With no port, close() only logs, so calling it twice or before open() does nothing
		// harmful.
		if (mSerialIO != null) {
			mSerialIO.closeAll();
			mSerialIO = null;
		}

		Log.i(TAG, "Communication port was closed.");
	}

	@Override
	protected void scan() {
		Log.i(TAG, "scan.");
		// A second scan() while one is running is ignored, so it neither restarts the thread nor
		// posts a second doStop.
		if (mIsScanning) {
			return;
		}
		Log.i(TAG, "Start scan.");

		if (mSerialIO != null) {
			McSerialIO.turnOnTrigger(true);
		}
		mIsScanning = true;

		if(mReadThread == null) {
			mReadThread = new ReadThread();
		}
		mSerialIO.clean();
		mReadThread.start();
		// doStop limits the scan to mSettings.getReadTime(). ReadThread removes this callback when
		// it exits, so a decode that comes early is not followed by a late stop.
		mTriggerHandler.postDelayed(doStop, mSettings.getReadTime());

		// The status broadcast depends only on mRescan, which tells listeners whether this is one
		// read in a continuous cycle or a single read.
		if (mRescan) {
			McBcrMessage.sendStatus(mContext, McBcrMessage.Status_ReadingContinuous);
		} else {
			McBcrMessage.sendStatus(mContext, McBcrMessage.Status_Reading);
		}
	}

	@Override
	public void stop() {
		Log.i(TAG, "stop.");
		McBcrMessage.sendStatus(mContext, McBcrMessage.Status_ScanStopped);
		if (!mIsScanning) {
			return;
		}

		// The flag is cleared before the trigger and the thread are touched. ReadThread also calls
		// stop(), and this ordering makes a repeated call return at the guard.
		mIsScanning = false;
		Log.i(TAG, "Scan Stop procedure");
		if (mSerialIO != null) {
			McSerialIO.turnOnTrigger(false);
		}

		mReadThread.stop();

		// This closes the continuous-read loop: scan, then a decode or doStop, then stop, then
		// doScan after getReadResetTime(), then scan again.
		if (mRescan) {
			mTriggerHandler.postDelayed(doScan, mSettings.getReadResetTime());
		}
	}

	/**
	 * These interface operations have no effect on this engine, and getCurrentIllumLevel() always
	 * reports 0.
	 */
	@Override
	public void enableCellphoneEnhance() {
	}

	@Override
	public void setBCRSleep(boolean sleep) {
	}

	@Override
	public void extendDecodeTime(String[] extnedTime) {
	}

	@Override
	public void setReadIllumination(boolean continuous) {
	}

	@Override
	public void setCodeIdType(BCR.ID_SELECTOR idType) {
	}

	@Override
	public void setIlluminationLevel(int level) {
	}

	@Override
	public int getCurrentIllumLevel() {
		return 0;
	}

	@Override
	public void setScreenOff(boolean off) {
	}

	@Override
	public void setExposureTime(int exposureTime) {
	}

	/**
	 * Four commands, each followed by sendCommand's 30 ms pause, so initialisation takes at least
	 * 120 ms after the version check.
	 */
	private void initDecoder() {
		sendCommand("MG");
		sendCommand("RY$2");
		sendCommand("RZ");
		sendCommand("Y0");
	}

	@Override
	public void getFirmwareVersion() {
	}

	@Override
	public void enableInverseColor() {
	}

	/**
	 * Each call sends a fresh version request through readSwVersion(), which can take up to four
	 * round trips. It does not update DECODER_VERSION.
	 */
	@Override
	public boolean checkUARTReady() {
		// The engine counts as ready once it answers the version request.
		return mSerialIO != null && readSwVersion() != null;
	}

	/**
	 * Sends "Z1" and reads one decoded-data packet per attempt, reusing a single packet object
	 * that is cleared between attempts. The result is the last version string read, or null when
	 * it is missing or too short.
	 */
	private String readSwVersion() {
		int intRtyCount=0;
		String strSwVersion = null;
		OpticonPacket recPack = new OpticonPacket(OpticonPacket.TYPE.DECODED_DATA);

		while (true) {	
			sendCommand("Z1");
			mSerialIO.readPacket(recPack);

			strSwVersion = recPack.decoderVersion();

			recPack.clear();
			// The counter reaches 4 on the fourth pass and breaks before the success test, so
			// there are at most four attempts. A version read on that pass is still checked after
			// the loop.
			if (++intRtyCount > 3) { //retry 3 times
				break;
			}

			// The 50 ms sleep comes before the success test, so even an answer on the first
			// attempt waits 30 ms (send) plus 50 ms before it returns.
			McSerialIO.sleep(50);

			if (strSwVersion != null && !strSwVersion.isEmpty()) {
				break;
			}
		}
		// A reply shorter than two characters counts as no answer; for example, "X" gives null,
		// and open() then treats the engine as not ready.
		if(strSwVersion==null || strSwVersion.length()<2){
			return null;
		}

		return strSwVersion;
	}

	/**
	 * Every write is followed by a 30 ms pause, so a handler that sends several commands in a row
	 * spaces them by at least that much.
	 */
	private void sendCommand(byte[] command) {
		mSerialIO.write(command);
		McSerialIO.sleep(30);
	}

	/**
	 * Public entry for sending any command text. The text is wrapped into a command packet first,
	 * then written through the byte form.
	 */
	public void sendCommand(String command) {
		sendCommand(OpticonPacket.getCommandPacket(command));
	}

	@Override
	public void set(String setting) {
		// While the engine is not ready, a setting is dropped completely, including the base-class
		// handling, so nothing is recorded for later.
		if (!isReady()) {
			return;
		}

		// super.set runs before the category handlers. Any value it records is therefore what
		// get() returns when updateBarcodeEnabled() or the UPC handlers read stored settings back.
		super.set(setting);

		McBcrUri uri = new McBcrUri(setting);
		String category = uri.getCategory();

		// Matched by suffix; a category that ends in none of the three words is ignored.
		if (category.endsWith("bcr")) {
			setBcr(uri);
		} else if (category.endsWith("barcode")) {
			setBarcode(uri);
		} else if (category.endsWith("indication")) {
			setIndication(uri);
		}
	}

	private void setBarcode(McBcrUri uri) {
		BARCODE.TYPE type = uri.getBarcodeType();

		// Maps each symbology to its handler. Types with no case here, CODE_32 for example, fall
		// to default, and their settings send nothing to the engine.
		switch (type) {
		case ALL: setAll(uri); break;
		case UPC: setUpc(uri); break;
		case UPC_A: setUpcA(uri); break;
		case UPC_E: setUpcE(uri); break;
		case UPC_ADDON_2: setUpcAddon2(uri); break;
		case UPC_ADDON_5: setUpcAddon5(uri); break;
		case EAN: setEan(uri); break;
		case EAN_13: setEan13(uri); break;
		case EAN_8: setEan8(uri); break;
		case EAN_ADDON_2: setEanAddon2(uri); break;
		case EAN_ADDON_5: setEanAddon5(uri); break;
		case ISBN: setIsbn(uri); break;
		case ISSN: setIssn(uri); break;
		case ISMN: setIsmn(uri); break;
		case CODE_39: setCode39(uri); break;
		case CODE_39_FULL_ASCII: setCode39FullAscii(uri); break;
		case IT_PHARM: setItPharm(uri); break;
		case TRIOPTIC: setTrioptic(uri); break;
		case CODABAR: setCodabar(uri); break;
		// The four 2-of-5 variants share setI25, so a key such as check_gap set for MATRIX_2OF5
		// sends the same command as it would for INTERLEAVED_2OF5.
		case INTERLEAVED_2OF5:
		case INDUSTRIAL_2OF5:
		case S_CODE:
		case MATRIX_2OF5: setI25(uri); break;
		// These types accept only "enable", which rebuilds the whole enable list; any other key is
		// ignored.
		case CHINESE_POST:
		case AZTEC_RUNES:
		case CHINESE_SENSIBLE:
		case INTELLIGENT_MAIL:
		case US_POSTNET: updateEnabled(uri); break;
		case KOREAN_POST: setKoreanPost(uri); break;
		case IATA: setIata(uri); break;
		case MSI_PLESSEY: setMsi(uri); break;
		case TELEPEN: setTelepen(uri); break;
		case UK_PLESSEY: setUkPlessey(uri); break;
		case CODE_128: setCode128(uri); break;
		case GS1_128: setGs1_128(uri); break;
		case CODE_93: setCode93(uri); break;
		case CODE_11: setCode11(uri); break;
		case GS1_DATABAR:
		case GS1_DATABAR_LIMITED:
		case GS1_DATABAR_EXPANDED: setGs1Databar(uri); break;
		case COMPOSITE: setComposite(uri); break;
        case MICRO_PDF417:
		case PDF417:
		case MAXICODE:
		case QR_CODE:
		case MICRO_QR:
        case AZTEC:
		case DATA_MATRIX:
        case DATA_MATRIX_ECC200:
        case DATA_MATRIX_ECC140:
        case CODABLOCK_F: updateEnabled(uri); break;
        default: break; // not support
		}
	}

	/**
	 * Reads the URI's single key, unlike the handlers below, which loop over getKeys().
	 */
	private void updateEnabled(McBcrUri uri) {
		String key = uri.getKey();

		if (key.equals("enable")) {
			updateBarcodeEnabled();
		}
	}

	/**
	 * Like most handlers below, this walks every key in the URI and sends one command per
	 * recognised key, in key order. Unknown keys are skipped. "enable" ignores the URI value and
	 * rebuilds the full enable string from stored flags.
	 */
	private void setComposite(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("ignore_link_flag")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "RP" : "RQ");
			} else if (key.equals("composite_on_gs1_databar")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "BHE" : "BHF");
			}
		}
	}

	private void setGs1Databar(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("transmit_app_id")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "DS" : "DT");
			} else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "DL" : "DM");
			}
		}
	}

	private void setKoreanPost(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("transmit_dash")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "*." : "*/");
			} else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "*+" : "*-");
			}
		}
	}

	private void setCode11(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("verify_checkdigits")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "BLI" : "BLF");
			} else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "BLK" : "BLJ");
			}
		}
	}

	private void setCode93(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("verify_checkdigits")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "AC" : "9Q");
			} else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "DY" : "DZ");
			} else if (key.equals("concatenation")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "+V" : "+W");
			}
		}
	}

	/**
	 * Unlike most types, GS1-128 sends its own on/off command from the URI value instead of
	 * rebuilding the enable list.
	 */
	private void setGs1_128(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "OG" : "OF");
			}
		}
	}

	private void setCode128(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("concatenation")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "MO" : "MP");
			}
		}
	}

	private void setUkPlessey(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "4N" : "4O");
			} else if (key.equals("insert_space")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "DN" : "DO");
			} else if (key.equals("convert_a_to_x")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "DQ" : "DP");
			}
		}
	}

	/**
	 * Any mode other than the exact text "ascii" sends D2, including unknown values.
	 */
	private void setTelepen(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("mode")) {
				String value = uri.getString(key);
				String cmd = "D2";

				if (value.equals("ascii")) {
					cmd = "D3";
				}

				sendCommand(cmd);
			}
		}
	}

	/**
	 * check_digit maps "mod10" to 4B, "mod1010" to 4C, "mod1011" to 4D and "mod1110" to 4R. Any
	 * other value, unrecognised ones included, sends 4A.
	 */
	private void setMsi(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("check_digit")) {
				String value = uri.getString(key);
				String cmd = "4A";

				if (value.equals("mod10")) {
					cmd = "4B";
				} else if (value.equals("mod1010")) {
					cmd = "4C";
				} else if (value.equals("mod1011")) {
					cmd = "4D";
				} else if (value.equals("mod1110")) {
					cmd = "4R";
				}

				sendCommand(cmd);
			} else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "4E" : "4G");
			}
		}
	}

	/**
	 * check_digit maps "fc_sn" to 4I, "cpn_fc_sn" to 4J and "cpn_ac_fc_sn" to 4K; anything else
	 * sends 4H.
	 */
	private void setIata(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("check_digit")) {
				String value = uri.getString(key);
				String cmd = "4H";

				if (value.equals("fc_sn")) {
					cmd = "4I";
				} else if (value.equals("cpn_fc_sn")) {
					cmd = "4J";
				} else if (value.equals("cpn_ac_fc_sn")) {
					cmd = "4K";
				}

				sendCommand(cmd);
			} else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "4L" : "4M");
			}
		}
	}

	private void setI25(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("verify_checkdigits")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "G1" : "G0");
			} else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "E0" : "E1");
			} else if (key.equals("check_gap")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "GJ" : "GK");
			} else if (key.equals("min_data")) {
				// min_data "1" sends GE and "3" sends GF; any other text, such as "2" or "4",
				// sends GI.
				String value = uri.getString(key);
				String cmd = "GI";

				if (value.equals("1")) {
					cmd = "GE";
				} else if (value.equals("3")) {
					cmd = "GF";
				}

				sendCommand(cmd);
			} else if (key.equals("convert_to_interleaved_2of5")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "GG" : "GH");
			}
		}
	}

	private void setCodabar(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("verify_checkdigits")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "H6" : "H7");
			} else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "H8" : "H9");
			} else if (key.equals("insert_space")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "HD" : "HE");
			} else if (key.equals("stsp")) {
				// Matching is exact and case-sensitive: "ABCD/TN*E" sends F1 but "abcd/tn*e" sends
				// F2. Values that match none of the four patterns send F0.
				String value = uri.getString(key);
				String cmd = "F0";

				if (value.equals("ABCD/TN*E")) {
					cmd = "F1";
				} else if (value.equals("abcd/tn*e")) {
					cmd = "F2";
				} else if (value.equals("ABCD/ABCD")) {
					cmd = "F3";
				} else if (value.equals("abcd/abcd")) {
					cmd = "F4";
				}

				sendCommand(cmd);
			} else if (key.equals("codabar_only")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				if (value) {
					sendCommand("HA");
				}
			} else if (key.equals("abc_only")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				if (value) {
					sendCommand("H4");
				}
			} else if (key.equals("cx_only")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				if (value) {
					sendCommand("H5");
				}
			} else if (key.equals("codabar_abc_cx")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				if (value) {
					sendCommand("H3");
				}
			} else if (key.equals("check_gap")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "HH" : "HI");
			} else if (key.equals("min_data")) {
				// min_data "1" sends HC and "3" sends HB; any other value sends HF.
				String value = uri.getString(key);
				String cmd = "HF";

				if (value.equals("1")) {
					cmd = "HC";
				} else if (value.equals("3")) {
					cmd = "HB";
				}

				sendCommand(cmd);
			}
		}
	}

	/**
	 * Trioptic accepts only "enable" and applies it through the rebuilt enable string.
	 */
	private void setTrioptic(McBcrUri uri) {
		checkEnabled(uri);
	}

	/**
	 * Italian Pharmacode enable is sent directly from the URI value. leading_a also takes a direct
	 * command pair.
	 */
	private void setItPharm(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "D6" : "D5");
			} else if (key.equals("leading_a")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "DB" : "DA");
			}
		}
	}

	/**
	 * Full-ASCII mode is switched by a direct command from the URI value and has no entry in
	 * updateBarcodeEnabled().
	 */
	private void setCode39FullAscii(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "D4" : "D5");
			}
		}
	}

	private void setCode39(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("verify_checkdigits")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "C0" : "C1");
			} else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "D9" : "D8");
			} else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "D9" : "D8");
			} else if (key.equals("transmit_stsp")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "D0" : "D1");
			} else if (key.equals("concatenation")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "+L" : "+M");
			}
		}
	}

	/**
	 * ISMN, ISSN and ISBN each switch by a direct command pair. None of them appears in the
	 * rebuilt enable string.
	 */
	private void setIsmn(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "IP" : "IO");
			}
		}
	}

	private void setIssn(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "HO" : "HN");
			}
		}
	}

	private void setIsbn(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "IA" : "IB");
			}
		}
	}

	private void setEanAddon5(McBcrUri uri) {
		checkEnabled(uri);
	}

	private void setEanAddon2(McBcrUri uri) {
		checkEnabled(uri);
	}

	/**
	 * Only the check-digit transmission is handled for EAN-13; the other keys in the URI send
	 * nothing.
	 */
	private void setEan13(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "6K" : "6J");
			}
		}
	}

	private void setEan8(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "6I" : "6H");
			}
		}
	}

	private void setEan(McBcrUri uri) {
		checkEnabled(uri);
	}

	private void setUpcAddon5(McBcrUri uri) {
		checkEnabled(uri);
	}

	private void setUpcAddon2(McBcrUri uri) {
		checkEnabled(uri);
	}

	@SuppressLint("DefaultLocale")
	private void setUpcE(McBcrUri uri) {
		String urlBase = "must://bcr/barcode/upc_e/%s";
		boolean leadingDigit = McConvert.toBoolean(get(String.format(urlBase, "leading_digit")));
		boolean checkDigit = McConvert.toBoolean(get(String.format(urlBase, "transmit_checkdigit")));
		boolean check = false;

		for (String key : uri.getKeys()) {
			if (key.equals("leading_digit")) {
				leadingDigit = McConvert.toBoolean(uri.getString(key));
				check = true;
			} else if (key.equals("transmit_checkdigit")) {
				checkDigit = McConvert.toBoolean(uri.getString(key));
				check = true;
			} else if (key.equals("convert_to_upc_a")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "6P" : "6Q");
			}

			// Once either flag key has been seen, the combined command is sent again on every
			// later key. The last one sent reflects every key in the URI; for example,
			// leading_digit=false followed by transmit_checkdigit=true sends E9 and then E7.
			if (check) {
				if (leadingDigit) {
					sendCommand(checkDigit ? "E6" : "E8");
				} else {
					sendCommand(checkDigit ? "E7" : "E9");
				}
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private void setUpcA(McBcrUri uri) {
		String urlBase = "must://bcr/barcode/upc_a/%s";
		boolean leadingDigit = McConvert.toBoolean(get(String.format(urlBase, "leading_digit")));
		boolean checkDigit = McConvert.toBoolean(get(String.format(urlBase, "transmit_checkdigit")));
		boolean check = false;

		for (String key : uri.getKeys()) {
			if (key.equals("leading_digit")) {
				leadingDigit = McConvert.toBoolean(uri.getString(key));
				check = true;
			} else if (key.equals("transmit_checkdigit")) {
				checkDigit = McConvert.toBoolean(uri.getString(key));
				check = true;
			}

			if (check) {
				if (leadingDigit) {
					sendCommand(checkDigit ? "E2" : "E4");
				} else {
					sendCommand(checkDigit ? "E3" : "E5");
				}
			}
		}
	}

	private void setUpc(McBcrUri uri) {
		checkEnabled(uri);
	}

	/**
	 * Sends A0 or B0 directly and does not call updateBarcodeEnabled(), so the stored per-type
	 * flags are not what decides this command.
	 */
	private void setAll(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value ? "A0" : "B0");
			}
		}
	}

	/**
	 * Used by types whose only setting is "enable". The URI value is not read here, because the
	 * rebuild reads the stored flag through get().
	 */
	private void checkEnabled(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
		}
	}

	/**
	 * Builds a single command: "B0" followed by one code for each type whose stored flag is true.
	 * For example, with only UPC and QR_CODE enabled it sends "B0R1BCD". Types with no entry here,
	 * such as ISBN, GS1_128 or COMPOSITE, never add a code.
	 */
	private void updateBarcodeEnabled() {
		StringBuilder barcodeEnabledCommand = new StringBuilder();

		// All barcode disable
		barcodeEnabledCommand.append("B0");

		// Enable specific barcodes
		if (barcodeEnabled(BARCODE.TYPE.UPC)) {
			barcodeEnabledCommand.append("R1");
		}

		if (barcodeEnabled(BARCODE.TYPE.UPC_ADDON_2)) {
			barcodeEnabledCommand.append("R2");
		}

		if (barcodeEnabled(BARCODE.TYPE.UPC_ADDON_5)) {
			barcodeEnabledCommand.append("R3");
		}

		if (barcodeEnabled(BARCODE.TYPE.EAN)) {
			barcodeEnabledCommand.append("R4");
		}

		if (barcodeEnabled(BARCODE.TYPE.EAN_ADDON_2)) {
			barcodeEnabledCommand.append("R5");
		}

		if (barcodeEnabled(BARCODE.TYPE.EAN_ADDON_5)) {
			barcodeEnabledCommand.append("R6");
		}

		if (barcodeEnabled(BARCODE.TYPE.CODE_39)) {
			barcodeEnabledCommand.append("B2");
		}

		if (barcodeEnabled(BARCODE.TYPE.TRIOPTIC)) {
			barcodeEnabledCommand.append("JZ");
		}

		if (barcodeEnabled(BARCODE.TYPE.CODABAR)) {
			barcodeEnabledCommand.append("B3");
		}

		if (barcodeEnabled(BARCODE.TYPE.INDUSTRIAL_2OF5)) {
			barcodeEnabledCommand.append("R7");
		}

		if (barcodeEnabled(BARCODE.TYPE.INTERLEAVED_2OF5)) {
			barcodeEnabledCommand.append("R8");
		}

		if (barcodeEnabled(BARCODE.TYPE.S_CODE)) {
			barcodeEnabledCommand.append("R9");
		}

		if (barcodeEnabled(BARCODE.TYPE.MATRIX_2OF5)) {
			barcodeEnabledCommand.append("BB");
		}

		if (barcodeEnabled(BARCODE.TYPE.CHINESE_POST)) {
			barcodeEnabledCommand.append("JS");
		}

		if (barcodeEnabled(BARCODE.TYPE.KOREAN_POST)) {
			barcodeEnabledCommand.append("WH");
		}

		if (barcodeEnabled(BARCODE.TYPE.INTELLIGENT_MAIL)) {
			barcodeEnabledCommand.append("D5F");
		}

		if (barcodeEnabled(BARCODE.TYPE.US_POSTNET)) {
			barcodeEnabledCommand.append("D6A");
		}

		if (barcodeEnabled(BARCODE.TYPE.IATA)) {
			barcodeEnabledCommand.append("B4");
		}

		if (barcodeEnabled(BARCODE.TYPE.MSI_PLESSEY)) {
			barcodeEnabledCommand.append("B7");
		}

		if (barcodeEnabled(BARCODE.TYPE.TELEPEN)) {
			barcodeEnabledCommand.append("B9");
		}

		if (barcodeEnabled(BARCODE.TYPE.UK_PLESSEY)) {
			barcodeEnabledCommand.append("B1");
		}

		if (barcodeEnabled(BARCODE.TYPE.CODE_128)) {
			barcodeEnabledCommand.append("B6");
		}

		if (barcodeEnabled(BARCODE.TYPE.CODE_93)) {
			barcodeEnabledCommand.append("B5");
		}

		if (barcodeEnabled(BARCODE.TYPE.CODE_11)) {
			barcodeEnabledCommand.append("BLC");
		}

		if (barcodeEnabled(BARCODE.TYPE.GS1_DATABAR)) {
			barcodeEnabledCommand.append("JX");
		}

		if (barcodeEnabled(BARCODE.TYPE.GS1_DATABAR_LIMITED)) {
			barcodeEnabledCommand.append("JY");
		}

		if (barcodeEnabled(BARCODE.TYPE.GS1_DATABAR_EXPANDED)) {
			barcodeEnabledCommand.append("DR");
		}

		if (barcodeEnabled(BARCODE.TYPE.CODABLOCK_F)) {
			barcodeEnabledCommand.append("D4P");
		}

		// DATA_MATRIX adds both codes, and each ECC variant adds one of them, so codes can repeat.
		// DATA_MATRIX plus DATA_MATRIX_ECC200 gives "BG0BCCBCC".
		if (barcodeEnabled(BARCODE.TYPE.DATA_MATRIX)) {
			barcodeEnabledCommand.append("BG0");
			barcodeEnabledCommand.append("BCC");
		}

        if (barcodeEnabled(BARCODE.TYPE.DATA_MATRIX_ECC140)) {
            barcodeEnabledCommand.append("BG0");
		}
        if (barcodeEnabled(BARCODE.TYPE.DATA_MATRIX_ECC200)) {
            barcodeEnabledCommand.append("BCC");
        }
		if (barcodeEnabled(BARCODE.TYPE.AZTEC)) {
			barcodeEnabledCommand.append("BCH");
		}

		if (barcodeEnabled(BARCODE.TYPE.AZTEC_RUNES)) {
			barcodeEnabledCommand.append("BF2");
		}

		if (barcodeEnabled(BARCODE.TYPE.CHINESE_SENSIBLE)) {
			barcodeEnabledCommand.append("D4L");
		}

		if (barcodeEnabled(BARCODE.TYPE.QR_CODE)) {
			barcodeEnabledCommand.append("BCD");
		}

		if (barcodeEnabled(BARCODE.TYPE.MICRO_QR)) {
			barcodeEnabledCommand.append("D2U");
		}

		if (barcodeEnabled(BARCODE.TYPE.MAXICODE)) {
			barcodeEnabledCommand.append("BCE");
		}

		if (barcodeEnabled(BARCODE.TYPE.PDF417)) {
			barcodeEnabledCommand.append("BCF");
		}

		if (barcodeEnabled(BARCODE.TYPE.MICRO_PDF417)) {
			barcodeEnabledCommand.append("BCG");
		}

		// All codes go in one packet, so the engine gets the disable and the enables together
		// rather than as separate writes.
		sendCommand(barcodeEnabledCommand.toString());
	}

	/**
	 * Pushes the stored enable flags to the engine with the same rebuild that the setting handlers
	 * use.
	 */
	@Override
	protected void initBarcode() {
		updateBarcodeEnabled();
	}
	
	private boolean barcodeEnabled(BARCODE.TYPE codeType) {
		@SuppressLint("DefaultLocale") String uri = String.format("must://bcr/barcode/%s/enable", codeType.name().toLowerCase());
		return McConvert.toBoolean(get(uri));
	}
	
	@Override
	protected void saveAsDefault() {
		Log.i(TAG, "saveAsDefault.");
		// Immediate saving is turned off while the bcr, indication and per-type defaults are
		// written. The single save() call further down comes before it is turned back on.
		mSettings.setSaveImmediately(false);
		setBcrDefaults();

		setIndicationDefaults();

		// Per-type enable defaults. ECC140 and ECC200 Data Matrix are not set here, so this method
		// leaves their stored flags unchanged.
		mSettings.enableBarcode(BARCODE.TYPE.UPC, true);
		mSettings.enableBarcode(BARCODE.TYPE.UPC_ADDON_2, false);
		mSettings.enableBarcode(BARCODE.TYPE.UPC_ADDON_5, false);
		mSettings.enableBarcode(BARCODE.TYPE.EAN, true);
		mSettings.enableBarcode(BARCODE.TYPE.EAN_ADDON_2, false);
		mSettings.enableBarcode(BARCODE.TYPE.EAN_ADDON_5, false);
		mSettings.enableBarcode(BARCODE.TYPE.ISBN, false);
		mSettings.enableBarcode(BARCODE.TYPE.ISSN, false);
		mSettings.enableBarcode(BARCODE.TYPE.ISMN, false);
		mSettings.enableBarcode(BARCODE.TYPE.CODE_39, true);
		mSettings.enableBarcode(BARCODE.TYPE.CODE_32, false);
		mSettings.enableBarcode(BARCODE.TYPE.CODE_39_FULL_ASCII, false);
		mSettings.enableBarcode(BARCODE.TYPE.TRIOPTIC, true);
		mSettings.enableBarcode(BARCODE.TYPE.CODABAR, true);
		mSettings.enableBarcode(BARCODE.TYPE.INDUSTRIAL_2OF5, true);
		mSettings.enableBarcode(BARCODE.TYPE.INTERLEAVED_2OF5, true);
		mSettings.enableBarcode(BARCODE.TYPE.S_CODE, true);
		mSettings.enableBarcode(BARCODE.TYPE.MATRIX_2OF5, false);
		mSettings.enableBarcode(BARCODE.TYPE.CHINESE_POST, false);
		mSettings.enableBarcode(BARCODE.TYPE.KOREAN_POST, false);
		mSettings.enableBarcode(BARCODE.TYPE.INTELLIGENT_MAIL, false);
		mSettings.enableBarcode(BARCODE.TYPE.US_POSTNET, false);
		mSettings.enableBarcode(BARCODE.TYPE.IATA, true);
		mSettings.enableBarcode(BARCODE.TYPE.MSI_PLESSEY, true);
		mSettings.enableBarcode(BARCODE.TYPE.TELEPEN, true);
		mSettings.enableBarcode(BARCODE.TYPE.UK_PLESSEY, true);
		mSettings.enableBarcode(BARCODE.TYPE.CODE_128, true);
		mSettings.enableBarcode(BARCODE.TYPE.GS1_128, false);
		mSettings.enableBarcode(BARCODE.TYPE.COMPOSITE, false);
		mSettings.enableBarcode(BARCODE.TYPE.CODE_93, true);
		mSettings.enableBarcode(BARCODE.TYPE.CODE_11, false);
		mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR, false);
		mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR_LIMITED, false);
		mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR_EXPANDED, false);
		mSettings.enableBarcode(BARCODE.TYPE.CODABLOCK_F, false);
		mSettings.enableBarcode(BARCODE.TYPE.DATA_MATRIX, true);
		mSettings.enableBarcode(BARCODE.TYPE.AZTEC, true);
		mSettings.enableBarcode(BARCODE.TYPE.AZTEC_RUNES, false);
		mSettings.enableBarcode(BARCODE.TYPE.CHINESE_SENSIBLE, false);
		mSettings.enableBarcode(BARCODE.TYPE.QR_CODE, true);
		mSettings.enableBarcode(BARCODE.TYPE.MICRO_QR, false);
		mSettings.enableBarcode(BARCODE.TYPE.MAXICODE, true);
		mSettings.enableBarcode(BARCODE.TYPE.PDF417, true);
		mSettings.enableBarcode(BARCODE.TYPE.MICRO_PDF417, true);

		// save() must run before setSaveImmediately(true), or the defaults written above would not
		// be saved by this call.
		save();
		mSettings.setSaveImmediately(true);
	}

	/**
	 * Polls for one decoded-data packet per scan, then ends. Any non-empty packet, whether a
	 * decode or a failure, finishes the scan.
	 */
	private class ReadThread extends McReadThread {
		@Override
		public void run() {
			do {
				OpticonPacket packet = new OpticonPacket(OpticonPacket.TYPE.DECODED_DATA);

				mSerialIO.readPacket(packet);

				// Packet size decides the outcome: 0 means nothing yet, keep polling; 1 means the
				// engine reported a failed read; more than 1 carries decoded data.
				if (packet.size() != 0) {
					McSerialIO.turnOnTrigger(false);

					if (packet.size() > 1) {
						// stop() runs before the data is handed on, so the trigger is off and any
						// rescan is scheduled before processDecodedData() runs.
						stop();

						Log.i(TAG, String.format("Decoded data : %s", packet.decodedData()));
						processDecodedData(packet.barcodeType(), packet.decodedData());
						mIsScanning = false;

						Log.i(TAG,"Decoded_data : "+packet.decodedData());

					} else {	//packet.size == 1: read NG
						stop();
						mIsScanning = false;

						// A failed read plays the failure indicator and logs under the user-event
						// tag instead of passing any data on.
						mIndicatorFail.play();

						Log.i(BLOG_TAG,"BCR: Read NG");
					}
					// Leaves after the first non-empty packet, so one scan yields at most one
					// result.
					break;
				}

				// Idle polls are spaced 55 ms apart. The loop also ends when the thread is
				// interrupted, and Thread.interrupted() clears that flag as it checks.
				McSerialIO.sleep(55);
			} while (!Thread.interrupted());

			// Removes the pending doStop, so a scan that ended early does not get a second stop at
			// the read-time deadline.
			mTriggerHandler.removeCallbacks(doStop);

			// Clears the inherited backgroundThread reference as the thread exits.
			backgroundThread = null;
			Log.e(TAG, "Stopped read");
		}
	}
}
