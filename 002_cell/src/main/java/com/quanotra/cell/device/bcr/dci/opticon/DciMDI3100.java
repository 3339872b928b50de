/*
 * Drives a 2D barcode decoder over a serial link. open builds the port, queries the firmware
 * version with repeated Z1 commands and, only when the reply contains the expected marker, sends
 * the start-up command sequence. scan turns the trigger on, starts a ReadThread that polls the
 * port for packets, and schedules doStop on the trigger handler. stop turns the trigger off and
 * may schedule doScan again. Settings arrive as URIs through set, which routes them by category
 * and barcode type to setters that turn each key into short command strings. Symbology enabling is
 * rebuilt as one combined command from the enable flags read back through get.
 */
package com.quanotra.cell.device.bcr.dci.opticon;

import android.content.Context;
import android.util.Log;

import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.dci.McDCI;
import com.quanotra.cell.device.bcr.dci.McReadThread;
import com.quanotra.cell.device.bcr.dci.MiDCI;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.device.serial.McSerialIO;
import com.quanotra.cell.utils.McConvert;

/**
 * A null mSerialIO is the closed state: isReady, scan and close all test it, and open and close
 * are the only methods here that assign it.
 */
public class DciMDI3100 extends McDCI implements MiDCI {
	private static final String TAG = DciMDI3100.class.getSimpleName();
	/**
	 * Passed to the superclass constructor as this decoder's identifier.
	 */
	public static final String NAME = "mdi3100";

	/**
	 * Separate log tag used only for the failed-read line in ReadThread.
	 */
	private static final String BLOG_TAG = "USER_EVENT_LOG";

	public DciMDI3100(Context context) {
		super(context, NAME);
		DCI_VERSION = "ver 0.3";
		DECODER_NAME = "Opticon MDI3100 2D";
		DECODER_MODEL = "Opticon MDI3100 2D";

		mBootTime = 1500;
	}

	/**
	 * Ready needs both an open port and a firmware string containing "DEC2Dc". For example, a port
	 * that opened but returned no version gives DECODER_VERSION null, so this returns false, and
	 * open uses that to detect a silent device.
	 */
	@Override
	public boolean isReady() {
		if (mSerialIO == null) { return false; }

		String strVer2D = "DEC2Dc"; // MDI-3100

		if (DECODER_VERSION == null || DECODER_VERSION.isEmpty()
				|| !DECODER_VERSION.contains(strVer2D)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns early while already ready, so a second call does not build a new port over a working
	 * one. Trace of a silent device: the port is ready, readSwVersion returns null, the second
	 * isReady fails, close() nulls the port, and the result is false.
	 */
	@Override
	public boolean open() {
		if (isReady()) {
			return true;
		}
		boolean result = true;
		// A fresh port object is built on every call that gets past the readiness check.
		mSerialIO = new McSerialIO(3, 9600);
		if (mSerialIO.isReady()) {
			DECODER_VERSION = readSwVersion();			
		} else {
			// Dropping the reference makes isReady fail below and leaves close with nothing to
			// release.
			mSerialIO = null;
			result = false;
		}

		if (isReady()) {
			Log.i(TAG, String.format("Firmware Version : %s", DECODER_VERSION));
			// Start-up commands are sent only after the version check passes, because they need a
			// responding device.
			initDecoder();
		} else {
			Log.i(TAG, "Communication failed.");
			close();
			result = false;
		}

		return result;
	}

	/**
	 * Safe to call repeatedly because of the null check. Both log lines are written even when no
	 * port was open.
	 */
	@Override
	public void close() {
		Log.i(TAG, "close.");
		if (mSerialIO != null) {
			mSerialIO.closeAll();
			mSerialIO = null;
		}
		Log.i(TAG, "Communication port was closed.");
	}

	/**
	 * The guards come first, so a second trigger during a scan, or a trigger with no port, does
	 * nothing. mIsScanning is set before the thread starts, so a ReadThread that finishes at once
	 * and calls stop() finds the flag set and runs the stop procedure.
	 */
	@Override
	protected void scan() {
		Log.i(TAG, "scan.");
		if (mIsScanning) { return; }
		if (mSerialIO == null) { return; }

		Log.i(TAG, "Start scan.");
		if (mSerialIO != null) {
			McSerialIO.turnOnTrigger(true);
		}
		mIsScanning = true;
		// The read thread is created once and reused for later scans.
		if (mReadThread == null) {
			mReadThread = new ReadThread();
		}
		// clean runs before the thread starts, so it happens before any read for this scan.
		mSerialIO.clean();
		mReadThread.start();
		// The scan ends by itself after the configured read time unless ReadThread removes doStop
		// first on its way out.
		mTriggerHandler.postDelayed(doStop, mSettings.getReadTime());

		// A rescan and a first scan report different status codes.
		if (mRescan) {
			McBcrMessage.sendStatus(mContext, 224);
		} else {
			McBcrMessage.sendStatus(mContext, 221);
		}
    }

	/**
	 * The status is sent before the guard, so every call reports it, even when no scan is running.
	 */
	@Override
	public void stop() {
		Log.i(TAG, "stop.");

		McBcrMessage.sendStatus(mContext, 223);

		if (!mIsScanning) { return; }
		// Cleared before the thread is stopped, so scan() accepts a new trigger right away.
		mIsScanning = false;
		Log.i(TAG, "Scan Stop procedure");
		if (mSerialIO != null) {
			McSerialIO.turnOnTrigger(false);
		}
		mReadThread.stop();

		// While rescan mode is on, each stop schedules the next scan after the reset time, so
		// scanning repeats until mRescan is false when stop runs.
		if (mRescan) {
			mTriggerHandler.postDelayed(doScan, mSettings.getReadResetTime());
		}
    }

	@Override
	protected void updateFirmware(String uri) {
		Log.i(TAG, "updateFirmware.");
	}

	/**
	 * Immediate saving is switched off while the defaults are applied, then save() runs once and
	 * immediate saving is switched back on. An exception part-way would leave it off.
	 */
	@Override
	protected void saveAsDefault() {
		Log.i(TAG, "saveAsDefault.");
		mSettings.setSaveImmediately(false);

		// BCR default values
		setBcrDefaults();

		// Indication default values
		setIndicationDefaults();

		// Barcode default values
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
		mSettings.enableBarcode(BARCODE.TYPE.MICRO_PDF, true);

		save();
		mSettings.setSaveImmediately(true);
	}

	/**
	 * Each sendCommand call pauses 30 ms after writing, so this sequence takes at least 120 ms.
	 * The commands go out in the order shown.
	 */
	private void initDecoder() {
		// Initial decoder configuration commands
		sendCommand("MG");
		sendCommand("RY$2");
		sendCommand("RZ");		
		sendCommand("Y0");
	}

	/**
	 * Each pass sends Z1, reads one packet, takes the version and clears the packet for reuse. The
	 * counter is checked after the read: passes 1 to 3 sleep 50 ms and loop again, and pass 4
	 * breaks. So there are at most four queries and three sleeps, and fewer if a non-empty version
	 * comes back sooner.
	 */
	private String readSwVersion() {
		String swVersion = null;
		int count = 0;
		OpticonPacket packet = new OpticonPacket(OpticonPacket.TYPE.DECODED_DATA);
		do {
			sendCommand("Z1");
			mSerialIO.readPacket(packet);
			swVersion = packet.decoderVersion();
			packet.clear();
			if (++count > 3) { break; }
			McSerialIO.sleep(50);
		} while (swVersion == null || swVersion.isEmpty());
		// Replies shorter than two characters count as no version, which makes isReady fail.
		if (swVersion == null || swVersion.length() < 2) {
			swVersion = null;
		}
		return swVersion;
	}

	/**
	 * Polls the port about every 55 ms with a new packet each pass. The loop ends at the first
	 * non-empty packet or when the thread is interrupted. A packet longer than one unit is treated
	 * as decoded data. A one-unit packet is treated as a failed read and plays the fail indicator.
	 * Both branches call stop(), so rescan scheduling also applies after a successful read.
	 */
	private class ReadThread extends McReadThread {
		@Override
		public void run() {
			OpticonPacket packet;
			do {
				packet = new OpticonPacket(OpticonPacket.TYPE.DECODED_DATA);
				mSerialIO.readPacket(packet);
				if (packet.size() != 0) {
					McSerialIO.turnOnTrigger(false);
					if (packet.size() > 1) {
						// stop() runs before the data is handed on, so the trigger is off and any
						// rescan is already posted while processDecodedData runs.
						stop();
						Log.i(TAG, String.format("Decoded data : %s", packet.decodedData()));
						processDecodedData(packet.barcodeType(), packet.decodedData());
						mIsScanning = false;
                        String strLog = "Decoded_data : " + packet.decodedData();
                        Log.i (TAG, strLog);


					} else {
						stop();
						mIsScanning = false;
						mIndicatorFail.play();
                        Log.i (BLOG_TAG, "BCR: Read NG");
					}
					break;
				}
				// Sets the polling rate: 55 ms per pass is roughly 18 passes per second.
				McSerialIO.sleep(55);	//  1/18 fps
			} while (!Thread.interrupted());

			// Removes the pending timeout so that a scan already ended by a read does not get a
			// second stop from doStop.
			mTriggerHandler.removeCallbacks(doStop);
			backgroundThread = null;
			Log.e(TAG, "Stopped read");
		}
	}

	/**
	 * The fixed 30 ms pause after every write paces consecutive commands. Callers that send many
	 * commands, such as setCodabar with many keys, add 30 ms for each one.
	 */
	private void sendCommand(byte[] data) {
		mSerialIO.write(data);
		McSerialIO.sleep(30);
	}

	/**
	 * Wraps the command text in the packet format before writing it.
	 */
	public void sendCommand(String command) {
		sendCommand(OpticonPacket.getCommandPacket(command));
	}

	/**
	 * Ignored while the decoder is not ready. super.set runs before dispatch, so any value it
	 * records is visible to the get calls made later by barcodeEnabled, setUpcA and setUpcE.
	 */
	@Override
	public void set(String uriSetting) {
		if (!isReady()) { return; }

		super.set(uriSetting);

		McBcrUri uri = new McBcrUri(uriSetting);
		String category = uri.getCategory();
		// Categories are matched by suffix. A category that matches none of the three reaches only
		// super.set.
		if (category.endsWith("bcr")) {
			setBcr(uri);
		}
		else if (category.endsWith("barcode")) {
			setBarcode(uri);
		}
		else if (category.endsWith("indication")) {
			setIndication(uri);
		}
	}

	/**
	 * Several types share one handler: the four 2-of-5 variants use setI25, and the three DataBar
	 * variants use setGs1Databar. The postal, stacked and 2D types react only to "enable". Types
	 * not listed fall to default and send nothing.
	 */
	private void setBarcode(McBcrUri uri) {
		BARCODE.TYPE barcodeType = uri.getBarcodeType();
		switch (barcodeType) {
			case ALL:
				setAll(uri);
				break;

			case UPC:
				setUpc(uri);
				break;

			case UPC_A:
				setUpcA(uri);
				break;

			case UPC_E:
				setUpcE(uri);
				break;

			case UPC_ADDON_2:
				setUpcAddon2(uri);
				break;

			case UPC_ADDON_5:
				setUpcAddon5(uri);
				break;

			case EAN:
				setEan(uri);
				break;

			case EAN_8:
				setEan8(uri);
				break;

			case EAN_13:
				setEan13(uri);
				break;

			case EAN_ADDON_2:
				setEanAddon2(uri);
				break;

			case EAN_ADDON_5:
				setEanAddon5(uri);
				break;

			case ISBN:
				setIsbn(uri);
				break;

			case ISSN:
				setIssn(uri);
				break;

			case ISMN:
				setIsmn(uri);
				break;

			case CODE_39:
				setCode39(uri);
				break;

			case CODE_39_FULL_ASCII:
				setCode39FullAscii(uri);
				break;

			case IT_PHARM:
				setItPharm(uri);
				break;

			case TRIOPTIC:
				setTrioptic(uri);
				break;

			case CODABAR:
				setCodabar(uri);
				break;

			case INDUSTRIAL_2OF5:
			case INTERLEAVED_2OF5:
			case S_CODE:
			case MATRIX_2OF5:
				setI25(uri);
				break;

			case IATA:
				setIata(uri);
				break;

			case MSI_PLESSEY:
				setMsi(uri);
				break;

			case TELEPEN:
				setTelepen(uri);
				break;

			case UK_PLESSEY:
				setUkPlessey(uri);
				break;

			case CODE_128:
				setCode128(uri);
				break;

			case GS1_128:
				setGs1_128(uri);
				break;

			case CODE_93:
				setCode93(uri);
				break;

			case CODE_11:
				setCode11(uri);
				break;

			case KOREAN_POST:
				setKoreanPost(uri);
				break;

			case GS1_DATABAR:
			case GS1_DATABAR_LIMITED:
			case GS1_DATABAR_EXPANDED:
				setGs1Databar(uri);
				break;

			case COMPOSITE:
				setComposite(uri);
				break;

			case INTELLIGENT_MAIL:
			case US_POSTNET:
			case CHINESE_POST:
			case CODABLOCK_F:
			case DATA_MATRIX:
			case DATA_MATRIX_ECC140:
			case DATA_MATRIX_ECC200:
			case AZTEC:
			case AZTEC_RUNES:
			case CHINESE_SENSIBLE:
			case QR_CODE:
			case MICRO_QR:
			case MAXICODE:
			case PDF417:
			case MICRO_PDF:
				updateEnabled(uri);
				break;

			default:
				break;
		}
	}

	/**
	 * Uses getKey, the single key of the URI, unlike the per-type setters, which loop over
	 * getKeys.
	 */
	private void updateEnabled(McBcrUri uri) {
		String key = uri.getKey();
		if (key.equals("enable")) {
			updateBarcodeEnabled();
		}
	}

	/**
	 * Each boolean key maps to a pair of commands: true sends the first and false the second. For
	 * example, ignore_link_flag "true" sends RP. An "enable" key rebuilds the whole enable command
	 * instead.
	 */
	private void setComposite(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
			else if (key.equals("ignore_link_flag")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "RP" : "RQ";
				sendCommand(command);
			}
			else if (key.equals("composite_on_gs1_databar")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "BHE" : "BHF";
				sendCommand(command);
			}
		}
	}

	/**
	 * transmit_app_id and transmit_checkdigit are sent the same way for all three DataBar types,
	 * because they share this handler.
	 */
	private void setGs1Databar(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
			else if (key.equals("transmit_app_id")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "DS" : "DT";
				sendCommand(command);
			}
			else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "DL" : "DM";
				sendCommand(command);
			}
		}
	}

	/**
	 * Both options are sent as two-character commands starting with '*'.
	 */
	private void setKoreanPost(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
			else if (key.equals("transmit_dash")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "*." : "*/";
				sendCommand(command);
			}
			else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "*+" : "*-";
				sendCommand(command);
			}
		}
	}

	private void setCode11(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
			else if (key.equals("verify_checkdigits")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "BLI" : "BLF";
				sendCommand(command);
			}
			else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "BLK" : "BLJ";
				sendCommand(command);
			}
		}
	}

	/**
	 * Three independent boolean options, each sent right after its key is read. Keys not listed
	 * are ignored.
	 */
	private void setCode93(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
			else if (key.equals("verify_checkdigits")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "AC" : "9Q";
				sendCommand(command);
			}
			else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "DY" : "DZ";
				sendCommand(command);
			}
			else if (key.equals("concatenation")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "+V" : "+W";
				sendCommand(command);
			}
		}
	}

	/**
	 * Unlike most types, GS1-128 enable sends its own pair of commands, OG or OF, and does not
	 * rebuild the combined enable command. GS1_128 is not part of that combined command either.
	 */
	private void setGs1_128(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "OG" : "OF";
				sendCommand(command);
			}
		}
	}

	private void setCode128(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
			else if (key.equals("concatenation")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "MO" : "MP";
				sendCommand(command);
			}
		}
	}

	private void setUkPlessey(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
			else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "4N" : "4O";
				sendCommand(command);
			}
			else if (key.equals("insert_space")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "DN" : "DO";
				sendCommand(command);
			}
			else if (key.equals("convert_a_to_x")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "DQ" : "DP";
				sendCommand(command);
			}
		}
	}

	/**
	 * Only the exact value "ascii" selects D3. Any other value, including a different case, sends
	 * D2.
	 */
	private void setTelepen(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
			else if (key.equals("mode")) {
				String value = uri.getAsString(key);
				String command = "D2";
				if (value.equals("ascii")) {
					command = "D3";
				}
				sendCommand(command);
			}
		}
	}

	/**
	 * The check-digit value picks one of five commands. An unmatched value falls back to 4A, and
	 * "mod1011", for example, sends 4D. Matching is exact and case-sensitive.
	 */
	private void setMsi(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
			else if (key.equals("check_digit")) {
				String value = uri.getAsString(key);
				String command = "4A";
				if (value.equals("mod10")) {
					command = "4B";
				} else
				if (value.equals("mod1010")) {
					command = "4C";
				} else
				if (value.equals("mod1011")) {
					command = "4D";
				} else
				if (value.equals("mod1110")) {
					command = "4R";
				}
				sendCommand(command);
			}
			else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "4E" : "4G";
				sendCommand(command);
			}
		}
	}

	/**
	 * As with MSI, the default 4H covers any value other than the three listed.
	 */
	private void setIata(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
			else if (key.equals("check_digit")) {
				String value = uri.getAsString(key);
				String command = "4H";
				if (value.equals("fc_sn")) {
					command = "4I";
				} else
				if (value.equals("cpn_fc_sn")) {
					command = "4J";
				} else
				if (value.equals("cpn_ac_fc_sn")) {
					command = "4K";
				}
				sendCommand(command);
			}
			else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "4L" : "4M";
				sendCommand(command);
			}
		}
	}

	/**
	 * Shared by all four 2-of-5 types, so these commands are sent whichever of the four types the
	 * URI named. For min_data, "1" sends GE, "3" sends GF, and any other value sends GI.
	 */
	private void setI25(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
			else if (key.equals("verify_checkdigits")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "G1" : "G0";
				sendCommand(command);
			}
			else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "E0" : "E1";
				sendCommand(command);
			}
			else if (key.equals("check_gap")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "GJ" : "GK";
				sendCommand(command);
			}
			else if (key.equals("min_data")) {
				String value = uri.getAsString(key);
				String command = "GI";
				if (value.equals("1")) {
					command = "GE";
				} else
				if (value.equals("3")) {
					command = "GF";
				}
				sendCommand(command);
			}
			else if (key.equals("convert_to_interleaved_2of5")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "GG" : "GH";
				sendCommand(command);
			}
		}
	}

	/**
	 * stsp maps four exact strings to F1 to F4 and anything else to F0. The four selection keys
	 * (codabar_only, abc_only, cx_only, codabar_abc_cx) send their command only when true. False
	 * sends nothing and leaves the previous selection in place.
	 */
	private void setCodabar(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
			else if (key.equals("verify_checkdigits")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "H6" : "H7";
				sendCommand(command);
			}
			else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "H8" : "H9";
				sendCommand(command);
			}
			else if (key.equals("insert_space")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "HD" : "HE";
				sendCommand(command);
			}
			else if (key.equals("stsp")) {
				String value = uri.getAsString(key);
				String command = "F0";
				if (value.equals("ABCD/TN*E")) {
					command = "F1";
				} else
				if (value.equals("abcd/tn*e")) {
					command = "F2";
				} else
				if (value.equals("ABCD/ABCD")) {
					command = "F3";
				} else
				if (value.equals("abcd/abcd")) {
					command = "F4";
				}
				sendCommand(command);
			}
			else if (key.equals("codabar_only")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				if (value) {
					sendCommand("HA");
				}
			}
			else if (key.equals("abc_only")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				if (value) {
					sendCommand("H4");
				}
			}
			else if (key.equals("cx_only")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				if (value) {
					sendCommand("H5");
				}
			}
			else if (key.equals("codabar_abc_cx")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				if (value) {
					sendCommand("H3");
				}
			}
			else if (key.equals("check_gap")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "HH" : "HI";
				sendCommand(command);
			}
			else if (key.equals("min_data")) {
				String value = uri.getAsString(key);
				String command = "HF";
				if (value.equals("1")) {
					command ="HC";
				} else
				if (value.equals("3")) {
					command = "HB";
				}
				sendCommand(command);
			}
		}
	}

	/**
	 * Trioptic has no options here besides enable.
	 */
	private void setTrioptic(McBcrUri uri) {
		checkEnabled(uri);
	}

	/**
	 * Enable goes out directly as D6 or D5 rather than through the combined enable command.
	 */
	private void setItPharm(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command =  value ? "D6" : "D5";
				sendCommand(command);
			}
			else if (key.equals("leading_a")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command =  value ? "DB" : "DA";
				sendCommand(command);
			}
		}
	}

	/**
	 * The full ASCII mode is switched by its own command pair and is not part of
	 * updateBarcodeEnabled.
	 */
	private void setCode39FullAscii(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command =  value ? "D4" : "D5";
				sendCommand(command);
			}
		}
	}

	/**
	 * verify_checkdigits, transmit_checkdigit, transmit_stsp and concatenation each send a command
	 * pair. Enable rebuilds the combined command.
	 */
	private void setCode39(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
			else if (key.equals("verify_checkdigits")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command =  value ? "C0" : "C1";
				sendCommand(command);
			}
			else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "D9" : "D8";
				sendCommand(command);
			}
			else if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command =  value ? "D9" : "D8";
				sendCommand(command);
			}
			else if (key.equals("transmit_stsp")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command =  value ? "D0" : "D1";
				sendCommand(command);
			}
			else if (key.equals("concatenation")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command =  value ? "+L" : "+M";
				sendCommand(command);
			}
		}
	}

	/**
	 * ISMN, ISSN and ISBN use direct enable commands, so their stored flags are not read back by
	 * updateBarcodeEnabled.
	 */
	private void setIsmn(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "IP" : "IO";
				sendCommand(command);
			}
		}
	}

	private void setIssn(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "HO" : "HN";
				sendCommand(command);
			}
		}
	}

	private void setIsbn(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "IA" : "IB";
				sendCommand(command);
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
	 * EAN-13 and EAN-8 handle only transmit_checkdigit here. Their enabling goes through the EAN
	 * entry of the combined command.
	 */
	private void setEan13(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "6K" : "6J";
				sendCommand(command);
			}
		}
	}

	private void setEan8(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "6I" : "6H";
				sendCommand(command);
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

	/**
	 * Both flags start from the stored values read with get, and keys in this URI override them,
	 * so one changed option keeps the other as stored. The combined command is sent inside the
	 * loop once either flag key has been seen, so it goes out again after every later key. For
	 * example, stored leading_digit true with a URI setting transmit_checkdigit false sends E8.
	 */
	private void setUpcE(McBcrUri uri) {
		final String MUST_UPC_E = "must://bcr/barcode/upc_e/%s";
		boolean leadingDigit = McConvert.toBoolean(get(String.format(MUST_UPC_E, "leading_digit")));
		boolean transmitCheckDigit = McConvert.toBoolean(get(String.format(MUST_UPC_E, "transmit_checkdigit")));
		boolean isUpdated = false;
		for (String key : uri.getKeys()) {
			if (key.equals("leading_digit")) {
				leadingDigit = McConvert.toBoolean(uri.getAsString(key));
				isUpdated = true;
			}
			else if (key.equals("transmit_checkdigit")) {
				transmitCheckDigit = McConvert.toBoolean(uri.getAsString(key));
				isUpdated = true;
			}
			else if (key.equals("convert_to_upc_a")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "6P" : "6Q";
				sendCommand(command);
			}
			// leading_digit and transmit_checkdigit together pick one of four commands: E6, E8, E7
			// or E9.
			if (isUpdated) {
				if (leadingDigit) {
					String command = transmitCheckDigit ? "E6" : "E8";
					sendCommand(command);
				} else {
					String command = transmitCheckDigit ? "E7" : "E9";
					sendCommand(command);
				}
			}
		}
	}

	/**
	 * Same merge of stored and URI values as setUpcE, using the commands E2 to E5. For example,
	 * leading_digit false with transmit_checkdigit true sends E3.
	 */
	private void setUpcA(McBcrUri uri) {
		final String MUST_UPC_A = "must://bcr/barcode/upc_a/%s";
		boolean leadingDigit = McConvert.toBoolean(get(String.format(MUST_UPC_A, "leading_digit")));
		boolean transmitCheckDigit = McConvert.toBoolean(get(String.format(MUST_UPC_A, "transmit_checkdigit")));
		boolean isUpdated = false;
		for (String key : uri.getKeys()) {
			if (key.equals("leading_digit")) {
				leadingDigit = McConvert.toBoolean(uri.getAsString(key));
				isUpdated = true;
			}
			else if (key.equals("transmit_checkdigit")) {
				transmitCheckDigit = McConvert.toBoolean(uri.getAsString(key));
				isUpdated = true;
			}

			if (isUpdated) {
				if (leadingDigit) {
					String command = transmitCheckDigit ? "E2" : "E4";
					sendCommand(command);
				} else {
					String command = transmitCheckDigit ? "E3" : "E5";
					sendCommand(command);
				}
			}
		}
	}

	private void setUpc(McBcrUri uri) {
		checkEnabled(uri);
	}

	/**
	 * Sends A0 or B0 directly. The per-type stored flags are not read or changed here, so a later
	 * updateBarcodeEnabled replaces this with the stored selection.
	 */
	private void setAll(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				String command = value ? "A0" : "B0";
				sendCommand(command);
			}
		}
	}

	/**
	 * Only "enable" is acted on. Other keys for these types are dropped.
	 */
	private void checkEnabled(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
		}
	}

	/**
	 * Builds one command that starts with B0 and then adds the code of every type whose stored
	 * flag is true, in the fixed order below. For example, with only UPC and QR_CODE enabled it
	 * sends "B0R1BCD", and with nothing enabled it sends "B0" alone. A type added to the enum has
	 * to be added here to be switchable.
	 */
	private void updateBarcodeEnabled() {
		StringBuilder sb = new StringBuilder();
		String unifiedDisableCommands = "B0";
		sb.append(unifiedDisableCommands);

		if (barcodeEnabled(BARCODE.TYPE.UPC)) {
			sb.append("R1");
		}
		if (barcodeEnabled(BARCODE.TYPE.UPC_ADDON_2)) {
			sb.append("R2");
		}
		if (barcodeEnabled(BARCODE.TYPE.UPC_ADDON_5)) {
			sb.append("R3");
		}
		if (barcodeEnabled(BARCODE.TYPE.EAN)) {
			sb.append("R4");
		}
		if (barcodeEnabled(BARCODE.TYPE.EAN_ADDON_2)) {
			sb.append("R5");
		}
		if (barcodeEnabled(BARCODE.TYPE.EAN_ADDON_5)) {
			sb.append("R6");
		}
		if (barcodeEnabled(BARCODE.TYPE.CODE_39)) {
			sb.append("B2");
		}
		if (barcodeEnabled(BARCODE.TYPE.TRIOPTIC)) {
			sb.append("JZ");
		}
		if (barcodeEnabled(BARCODE.TYPE.CODABAR)) {
			sb.append("B3");
		}
		if (barcodeEnabled(BARCODE.TYPE.INDUSTRIAL_2OF5)) {
			sb.append("R7");
		}
		if (barcodeEnabled(BARCODE.TYPE.INTERLEAVED_2OF5)) {
			sb.append("R8");
		}
		if (barcodeEnabled(BARCODE.TYPE.S_CODE)) {
			sb.append("R9");
		}
		if (barcodeEnabled(BARCODE.TYPE.MATRIX_2OF5)) {
			sb.append("BB");
		}
		if (barcodeEnabled(BARCODE.TYPE.CHINESE_POST)) {
			sb.append("JS");
		}
		if (barcodeEnabled(BARCODE.TYPE.KOREAN_POST)) {
			sb.append("WH");
		}
		if (barcodeEnabled(BARCODE.TYPE.INTELLIGENT_MAIL)) {
			sb.append("D5F");
		}
		if (barcodeEnabled(BARCODE.TYPE.US_POSTNET)) {
			sb.append("D6A");
		}
		if (barcodeEnabled(BARCODE.TYPE.IATA)) {
			sb.append("B4");
		}

		if (barcodeEnabled(BARCODE.TYPE.MSI_PLESSEY)) {
			sb.append("B7");
		}
		if (barcodeEnabled(BARCODE.TYPE.TELEPEN)) {
			sb.append("B9");
		}
		if (barcodeEnabled(BARCODE.TYPE.UK_PLESSEY)) {
			sb.append("B1");
		}

		if (barcodeEnabled(BARCODE.TYPE.CODE_128)) {
			sb.append("B6");
		}
		if (barcodeEnabled(BARCODE.TYPE.CODE_93)) {
			sb.append("B5");
		}
		if (barcodeEnabled(BARCODE.TYPE.CODE_11)) {
			sb.append("BLC");
		}
		if (barcodeEnabled(BARCODE.TYPE.GS1_DATABAR)) {
			sb.append("JX");
		}
		if (barcodeEnabled(BARCODE.TYPE.GS1_DATABAR_LIMITED)) {
			sb.append("JY");
		}
		if (barcodeEnabled(BARCODE.TYPE.GS1_DATABAR_EXPANDED)) {
			sb.append("DR");
		}
		if (barcodeEnabled(BARCODE.TYPE.CODABLOCK_F)) {
			sb.append("D4P");
		}

		// DATA_MATRIX adds both codes that ECC140 and ECC200 add one each, so enabling it together
		// with either variant repeats that code in the command.
		if (barcodeEnabled(BARCODE.TYPE.DATA_MATRIX)) {
			sb.append("BG0");
			sb.append("BCC");
		}
		if (barcodeEnabled(BARCODE.TYPE.DATA_MATRIX_ECC140)) {
			sb.append("BG0");
		}
		if (barcodeEnabled(BARCODE.TYPE.DATA_MATRIX_ECC200)) {
			sb.append("BCC");
		}
		if (barcodeEnabled(BARCODE.TYPE.AZTEC)) {
			sb.append("BCH");
		}
		if (barcodeEnabled(BARCODE.TYPE.AZTEC_RUNES)) {
			sb.append("BF2");
		}
		if (barcodeEnabled(BARCODE.TYPE.CHINESE_SENSIBLE)) {
			sb.append("D4L");
		}
		if (barcodeEnabled(BARCODE.TYPE.QR_CODE)) {
			sb.append("BCD");
		}
		if (barcodeEnabled(BARCODE.TYPE.MICRO_QR)) {
			sb.append("D2U");
		}
		if (barcodeEnabled(BARCODE.TYPE.MAXICODE)) {
			sb.append("BCE");
		}
		if (barcodeEnabled(BARCODE.TYPE.PDF417)) {
			sb.append("BCF");
		}
		if (barcodeEnabled(BARCODE.TYPE.MICRO_PDF)) {
			sb.append("BCG");
		}
		sendCommand(sb.toString());
	}

	/**
	 * Sends the full stored enable selection in one command.
	 */
	@Override
	protected void initBarcode() {
		updateBarcodeEnabled();
	}

	private boolean barcodeEnabled(BARCODE.TYPE barcodeType) {
		String key = "enable";
		final String MUST_BARCODE = "must://bcr/barcode/%s/%s";
		String mustUri = String.format(MUST_BARCODE, barcodeType.name().toLowerCase(), key);
		return McConvert.toBoolean(get(mustUri));
	}

	/**
	 * Returns true without asking the device. isFWCorrect below returns the same result.
	 */
	@Override
	public boolean checkFirmware() {
		return true;
	}

	@Override
	public boolean isFWCorrect() {
		return checkFirmware();
	}

	/**
	 * This and the following overrides do nothing. The value-returning ones give fixed results:
	 * checkUARTReady is false even when the port is open, and getCurrentIllumLevel is 0.
	 */
	@Override
	public void enableInverseColor() {
		return;
	}

	@Override
	public boolean isJSCorrect() {
		return true;
	}

	@Override
	public void setBCRSleep(boolean sleep) {

	}

	@Override
	public void getFirmwareVersion() {

	}
	
	@Override
	public boolean checkUARTReady() {
		return false;
	}

	@Override
	public void setScreenOff(boolean sleep) {
		
	}

	@Override
	public void setCodeIdType(BCR.ID_SELECTOR idSelector) {

	}

	@Override
	public void setReadIllumination(boolean continuosOn) {

	}

	@Override
	public void setIlluminationLevel(int level) {

	}

	@Override
	public int getCurrentIllumLevel() {
		return 0;
	}

	@Override
	public void extendDecodeTime(String[] extnedTime) {

	}

	@Override
	public void setExposureTime(int expTime) {

	}

	@Override
	public void enableCellphoneEnhance() {

	}

}
