/*
 * Drives a serial-attached barcode decoder by sending it short text commands. open first tries
 * 115200 baud and reads the firmware version with Z1. If that fails it retries at 9600, then
 * reprograms the decoder to 115200 and broadcasts a reboot. Configuration arrives as URIs through
 * set and is routed by category and barcode type to per-symbology handlers that turn keys into
 * commands. Any change to a type's enable flag rebuilds the whole enable list from stored settings
 * in updateBarcodeEnabled. Scanning runs scan, then ReadThread, then doStop or stop, with
 * mIsScanning as the shared flag, and every command passes through sendCommand, which wakes the
 * decoder, writes and then pauses.
 */
package com.quanotra.cell.device.bcr.dci;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quanotra.cell.device.McSerialIO;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.shell.McContext;
import com.quanotra.cell.util.McConvert;
import com.quanotra.cell.util.McStringUtils;

/**
 * Shares mSerialIO, DECODER_VERSION, mIsScanning, mSettings and the trigger handler with McDCI.
 * Most methods assume open has succeeded, because they dereference mSerialIO without a null check.
 */
public class DciOpticon extends McDCI implements MiDCI {

	private static final String TAG = DciOpticon.class.getSimpleName();
	public static final String NAME = "opticon";	
	private static final String BLOG_TAG = "USER_EVENT_LOG";	

	/**
	 * checkFirmware compares the version read from the decoder against this string for exact
	 * equality. The constructor also reports it as DECODER_FACTORY_FW.
	 */
	private static final String FACTORY_FW_VERSION = "RBAV0151";
	/**
	 * Overwritten from stored settings on each call to isEnableInverseColor, so it only holds the
	 * last value read.
	 */
	private boolean enableInvColor = false;

	/**
	 * Set through setScreenOff and read only in ReadThread's failure path, where true suppresses
	 * the failure sound.
	 */
	boolean isScreenOff = false;

	/**
	 * The four identification fields set here belong to the base class, which uses them to report
	 * what this decoder is.
	 */
	public DciOpticon(Context context) {
		super(context, DciOpticon.NAME);
		     
		DCI_VERSION     = "ver 0.30";
		DECODER_NAME    = "Opticon Universal";
		DECODER_MODEL	= "Opticon Universal";
		DECODER_FACTORY_FW = FACTORY_FW_VERSION;
		mBootTime = 2000;
		
	}

	@Override
	public boolean open() {
		// Once the port is open and a version is known, open returns at once without reopening or
		// reinitialising.
		if (isReady())
			return true;

        // Try high-speed baudrate first; fall back to default if failed.
        mBaudRate = 115200;
		
		// A ready port only shows the port opened. readSwVersion is what shows a decoder actually
		// answers at this speed.
		mSerialIO = new McSerialIO(
				3,
				mBaudRate);
		
		if (mSerialIO.isReady()) {
			DECODER_VERSION = readSwVersion();
		} else {
			// Clearing the failed port makes isReady false, so control falls into the 9600
			// fallback below.
			mSerialIO = null;
		}
		
		// True here whenever readSwVersion returned any non-null string, even one without the DEC
		// or RBA prefix.
		if (isReady()) {			
			Log.i(TAG, String.format("Firmware Version : %s", DECODER_VERSION));
			// Only the 115200 path sends the decoder setup commands. The 9600 path reprograms the
			// speed instead.
			initDecoder();
		} else {
			// Releases the 115200 port before the same port is reopened at 9600.
			close();

            mBaudRate = 9600;
            mSerialIO = new McSerialIO(
                    3,
                    mBaudRate);
            
            if (mSerialIO.isReady()) {
    			DECODER_VERSION = readSwVersion();
            }

            if (isReady()) {			
				Log.i(TAG, String.format("Firmware Version : %s", DECODER_VERSION));
                // At 9600 the decoder gets no initDecoder. setBaudrate switches it to 115200 and
                // requests a reboot, so a later open should succeed on the first attempt.
                setBaudrate();
            } else {
				Log.i(TAG, "Communication failed.");
				close();
            }
		}
		
		// On the fallback path this returns true even though a reboot broadcast has just been
		// sent.
		return isReady();
	}

	@Override
	public void close() {
		// The null check lets close run when nothing is open. The log line is written either way.
		if (mSerialIO != null) {
			mSerialIO.closeAll();
			mSerialIO = null;
		}
		Log.i(TAG, "Communication port was closed.");		
	}

	/**
	 * Sends the two commands in the order shown, then broadcasts a reboot intent through McContext
	 * with the nowait, interval and window extras set to 1, 1 and 0.
	 */
	private void setBaudrate() {
		sendCommand("SZ");			// factory default
		sendCommand("Z2");			// Set baudrate to 115200
		
        Intent rebootI = new Intent("android.intent.action.REBOOT");
        rebootI.putExtra("nowait", 1);
        rebootI.putExtra("interval", 1);
        rebootI.putExtra("window", 0);      
        McContext.sendBroadcast(mContext, rebootI);
	}

	/**
	 * Sends a fixed setup sequence and then applies the stored inverse-colour setting. Y0 is the
	 * same command setTriggerTimeout(0) would send. It is called from open, enable(true) and
	 * checkUARTReady.
	 */
	private void initDecoder() {
		sendCommand("MG");			// Optimize for direct part mark barcodes
		sendCommand("RY$2");
		sendCommand("RZ");			// enable multiple barcodes reader (CN mode)
		sendCommand("Y0");
		enableInverseColor();
	}

	@Override
    protected void enable(boolean enable) {
        // The base class handles the enable state first. The decoder setup is then resent so the
        // device matches the configuration again after being re-enabled.
        super.enable(enable);
        if (enable) {
			initDecoder();
		}
    }

	/**
	 * Ready once the port is open and a decoder version has been read.
	 */
	@Override
	public boolean isReady() {		
		if (mSerialIO == null) return false;
		
		String strVer2D = "DEC2Dc";
		// A port alone is not enough: isReady also needs a version string, which open,
		// getFirmwareVersion and readSwVersion's caller set.
		if (DECODER_VERSION != null) return true;
		
		return false;
	}
	

	/**
	 * Accepts a version that starts with DEC or RBA. For example, "RBAV0151" passes and "XYZ1"
	 * fails. ver must be non-null, which readSwVersion checks before calling.
	 */
	private boolean isOpticonDecoder(String ver) {
		if (!ver.startsWith("DEC") && !ver.startsWith("RBA"))
			return false;
		
		return true;
	}

	@Override
	protected void scan() {
		// Prevents a second scan from starting while one is still in progress.
		if (mIsScanning == true) return;

		if (mSerialIO != null)
			McSerialIO.turnOnTrigger(true);

		
		mIsScanning = true;
		
		// The read thread is created lazily and the same instance is kept for later scans.
		if (mReadThread == null) {
			mReadThread = new ReadThread();
		}
		
		// Flushes stale bytes so a leftover command reply is not read as barcode data.
		mSerialIO.clean();
		mReadThread.start();			
		// doStop runs after the configured read time unless ReadThread removes it first by
		// finishing early.
		mTriggerHandler.postDelayed(
				doStop,
				mSettings.getReadTime());
		// The status broadcast tells listeners whether this is one-shot or continuous reading,
		// based on mRescan.
		if (mRescan)
			McBcrMessage.sendStatus(mContext, McBcrMessage.Status_ReadingContinuous);
		else
			McBcrMessage.sendStatus(mContext, McBcrMessage.Status_Reading);
	}

	@Override
	public void stop() {
		// Cancels a pending rescan only when a scan is in progress.
		if (mIsScanning == true)
			mTriggerHandler.removeCallbacks(doScan);
		
		McBcrMessage.sendStatus(mContext, McBcrMessage.Status_ScanStopped);
		// Clearing the flag ends ReadThread's loop at its next condition check.
		mIsScanning = false;
		
		Log.i(TAG, "Scan Stop procedure");
		
		
		McSerialIO.turnOnTrigger(false);
		if (mRescan) {
			//for special case if user set scan time as 100 and scan reset time as 100
			if(mSettings.getReadResetTime() != 100)
				McSerialIO.turnOnTrigger(false);
		}
		else
			McSerialIO.turnOnTrigger(false); // Unset trigger button
		if (mSerialIO != null)
			mSerialIO.clean();
		
		// With rescan on, stop schedules doScan after the reset time, which keeps the cycle scan,
		// doStop, stop, doScan going.
		if (mRescan) {
			mTriggerHandler.postDelayed(
					doScan,
					mSettings.getReadResetTime());
		}
	}
	
	private void setLowPowerMode(boolean isLow) {
		McSerialIO.setRts(isLow);		// Set RTS for USB bridge
		McSerialIO.sleep(30);		// Wait for 30ms
	}
	
	/**
	 * Sends Z1 and reads one packet, for up to 3 attempts with 50 ms between them. The loop stops
	 * early only when a version comes back that starts with DEC or RBA. The return value
	 * is whatever the last attempt read, and null if nothing answered.
	 */
	private String readSwVersion() {
		OpticonPacket packet;
		String decoderVer = null;
		int cnt = 0;
		
		// One packet object is reused for every attempt and cleared after each read so the next
		// attempt starts empty.
		packet = new OpticonPacket(OpticonPacket.TYPE.DECODED_DATA);
		do {
			decoderVer = null;
			sendCommand("Z1");
			mSerialIO.readPacket(packet);
			decoderVer = packet.decoderVersion();
			packet.clear();
			
			// The 50 ms pause also follows the successful attempt, before the break.
			McSerialIO.sleep(50);
			
			if ((decoderVer != null) && (isOpticonDecoder(decoderVer)))
				break;
			
		} while (++cnt < 3);
		
		return decoderVer;		
	}
	
	
	/**
	 * Maps 0 through 9 to Y0 through Y9, and multiples of ten up to 90 to Y<n/10>YL. For example,
	 * 30 becomes "Y3YL". Any other value leaves cmd as "-1", which is still passed to sendCommand.
	 */
	private void setTriggerTimeout(int timeout) {
		String cmd = "-1";
		
		switch (timeout) {
		case 0:	cmd = "Y0";	break;
		case 1:	cmd = "Y1";	break;
		case 2:	cmd = "Y2";	break;
		case 3:	cmd = "Y3";	break;
		case 4:	cmd = "Y4";	break;
		case 5:	cmd = "Y5";	break;
		case 6:	cmd = "Y6";	break;
		case 7:	cmd = "Y7";	break;
		case 8:	cmd = "Y8";	break;
		case 9:	cmd = "Y9";	break;
		case 10:case 20:
		case 30:case 40:
		case 50:case 60:
		case 70:case 80:
		case 90:
			cmd = String.format("Y%1$dYL", (timeout/10));
			break;
		}
		sendCommand(cmd);
	}
	
	@Override
	protected void updateFirmware(String firmwarePath) {
		// No firmware update command
	}

	/**
	 * Does nothing until the decoder is ready. super.set runs before the handlers, which read
	 * settings back through get.
	 */
	@Override
	public void set(String value) {
		if(!isReady()) return;
		
		super.set(value);

		McBcrUri uri = new McBcrUri(value);
		String category = uri.getCategory();
		
		// Dispatch uses the category suffix. A category ending in something other than bcr,
		// barcode or indication only reaches super.set.
		if (category.endsWith("bcr")) {
			setBcr(uri);
		} else if (category.endsWith("barcode")) {
			setBarcode(uri);
		} else if (category.endsWith("indication")) {
			setIndication(uri);
        }
	}

	/**
	 * Several types share a handler. The 2-of-5 family and Chinese Post use setI25, the 2D and
	 * postal types only react to enable, and the three GS1 DataBar variants share setGs1Databar.
	 * Unlisted types are ignored.
	 */
	private void setBarcode(McBcrUri uri) {

		BARCODE.TYPE type = uri.getBarcodeType();

		switch (type) {
		case UPC_A: 		setUpcA(uri);				break;
		case UPC_E:         setUpcE(uri);       		break;
		case UPC: 			setUpc(uri);				break;
		case UPC_ADDON_2:	setUpcAddon2(uri);			break;
		case UPC_ADDON_5:	setUpcAddon5(uri);			break;
		case EAN: 			setEan(uri);				break;
		case EAN_13:        setEan13(uri);				break;
		case EAN_8:	        setEan8(uri);                break;
		case EAN_ADDON_2:	setEanAddon2(uri);			break;
		case EAN_ADDON_5:	setEanAddon5(uri);			break;
		case ISSN: 			setIssn(uri);				break;
		case ISBN:			setIsbn(uri);				break;
		case ISMN:			setIsmn(uri);				break;
		case CODE_39:   	setCode39(uri);				break;
		case CODE_39_FULL_ASCII:
									setCode39FullAscii(uri);	break;
		case CODE_32:       setItPharm(uri);	            break;
		case TRIOPTIC:		setTrioptic(uri);   		break;
		case CODABAR:   	setCodabar(uri);			break;
		case INDUSTRIAL_2OF5:
		case S_CODE:
		case MATRIX_2OF5:
		case CHINESE_POST:
		case INTERLEAVED_2OF5:
									setI25(uri);				break;
		case KOREAN_POST:   setKoreanPost(uri);		    break;
		case US_POSTNET:
		case INTELLIGENT_MAIL:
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
		case MICRO_PDF417:
                            updateEnabled(uri);		    break;
		case IATA:			setIata(uri);				break;
		case MSI_PLESSEY:	setMsi(uri);				break;
		case TELEPEN:		setTelepen(uri);			break;
		case UK_PLESSEY:	setUkPlessey(uri);			break;
		case CODE_128:		setCode128(uri);			break;
		case GS1_128:		setGs1_128(uri);			break;
		case CODE_93:		setCode93(uri);				break;
		case CODE_11:		setCode11(uri);				break;
		case GS1_DATABAR: 				// multiple type merged to single bar-code type by DCI
		case GS1_DATABAR_LIMITED: 							
		case GS1_DATABAR_EXPANDED:
                            setGs1Databar(uri);			break;
		case COMPOSITE:		setComposite(uri);			break;
		case ALL:			setAll(uri);				break;
		default:										break;
		}
	}

	/**
	 * Every "enable" key triggers a full rebuild of the enable list. All other keys are ignored
	 * for these types.
	 */
	private void updateEnabled(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
		}
	}

	/**
	 * Like the other per-type handlers, this walks every key in the URI in order. "enable"
	 * rebuilds the whole list, and each boolean key sends one of a pair of commands at once for
	 * true or false.
	 */
	private void setComposite(McBcrUri uri) {
		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("ignore_link_flag")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "RP" : "RQ");
			} else if (key.equals("composite_on_gs1_databar")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "[BHE" : "[BHF");
			}
		}
	}

	private void setGs1Databar(McBcrUri uri) {
		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("transmit_app_id")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "DS" : "DT");
			} else if (key.equals("transmit_checkdigit")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "DL" : "DM");
			}
		}
	}

	private void setKoreanPost(McBcrUri uri) {
		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("transmit_dash")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "*." : "*/");
			} else if (key.equals("transmit_checkdigit")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "*+" : "*-");
			}
		}
	}

	private void setCode11(McBcrUri uri) {
		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("verify_checkdigits")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "[BLI" : "[BLF");
			} else if (key.equals("transmit_checkdigit")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "[BLK" : "[BLJ");
			}
		}		
	}

	private void setCode93(McBcrUri uri) {
		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("verify_checkdigits")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "AC" : "9Q");
			} else if (key.equals("transmit_checkdigit")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "DY" : "DZ");
			} else if (key.equals("concatenation")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "+V" : "+W");
			}
		}
	}

	private void setGs1_128(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
		}
	}

	private void setCode128(McBcrUri uri) {
		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("concatenation")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "MO" : "MP");
			}
		}
	}

	private void setUkPlessey(McBcrUri uri) {
		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("transmit_checkdigit")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "4N" : "4O");
			} else if (key.equals("insert_space")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "DN" : "DO");
			}  else if (key.equals("convert_a_to_x")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "DQ" : "DP");
			}
		}
	}

	private void setTelepen(McBcrUri uri) {
		String option;

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("mode")) {
				option = uri.getString(key);
				String cmd = "D2";
				if (option.equals("ascii")) cmd = "D3";
				sendCommand(cmd);
			}
		}
	}

	private void setMsi(McBcrUri uri) {
		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("check_digit")) {
				// Matching is exact and case-sensitive. For example, "mod1010" sends 4C, and an
				// unrecognised value falls back to 4A.
				String option = uri.getString(key);
				String cmd = "4A";
				if (option.equals("mod10")) cmd = "4B";
				else if (option.equals("mod1010")) cmd = "4C";
				else if (option.equals("mod1011")) cmd = "4D";
				else if (option.equals("mod1110")) cmd = "4R";
				sendCommand(cmd);
			} else if (key.equals("transmit_checkdigit")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "4E" : "4G");
			}
		}
	}

	private void setIata(McBcrUri uri) {
		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("check_digit")) {
				// Unrecognised check-digit options fall back to 4H.
				String option = uri.getString(key);
				String cmd = "4H";
				if (option.equals("fc_sn")) cmd = "4I";
				else if (option.equals("cpn_fc_sn")) cmd = "4J";
				else if (option.equals("cpn_ac_fc_sn")) cmd = "4K";
				sendCommand(cmd);
			} else if (key.equals("transmit_checkdigit")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "4L" : "4M");
			}
		}
	}

	private void setI25(McBcrUri uri) {

		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("verify_checkdigits")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "G1" : "G0");
			} else if (key.equals("transmit_checkdigit")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "E0" : "E1");
			} else if (key.equals("check_gap")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "GJ" : "GK");
			} else if (key.equals("min_data")) {
				// "1" sends GE and "3" sends GF. Every other value, such as "2", sends GI.
				String option = uri.getString(key);
				String cmd = "GI";
				if (option.equals("1")) cmd = "GE";
				else if (option.equals("3")) cmd = "GF";
				sendCommand(cmd);
			} else if (key.equals("convert_to_interleaved_2of5")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "GG" : "GH");
			}
		}		
	}

	private void setCodabar(McBcrUri uri) {
		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("verify_checkdigits")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "H6" : "H7");
			} else if (key.equals("transmit_checkdigit")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "H8" : "H9");
			} else if (key.equals("insert_space")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "HD" : "HE");
			} else if (key.equals("stsp")) {
				// Case matters here: "ABCD/TN*E" sends F1 and "abcd/tn*e" sends F2. Anything
				// unmatched sends F0.
				String option = uri.getString(key);
				String cmd = "F0";
				if (option.equals("ABCD/TN*E")) cmd = "F1";
				else if (option.equals("abcd/tn*e")) cmd = "F2";
				else if (option.equals("ABCD/ABCD")) cmd = "F3";
				else if (option.equals("abcd/abcd")) cmd = "F4";
				sendCommand(cmd);
			} else if (key.equals("codabar_only")) {
				// codabar_only=false sends nothing, while abc_only=false and cx_only=false both
				// send HA, the same command as codabar_only=true.
				value = McConvert.toBoolean(uri.getString(key));
				if (value) sendCommand("HA");
			} else if (key.equals("abc_only")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "H4" : "HA");
			} else if (key.equals("cx_only")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "H5" : "HA");
			} else if (key.equals("codabar_abc_cx")) {
				value = McConvert.toBoolean(uri.getString(key));
				// H3 is also sent in the options string by updateBarcodeEnabled whenever Codabar
				// is enabled, so a rebuild reapplies it.
				if (value) sendCommand("H3");
			} else if (key.equals("check_gap")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "HH" : "HI");
			} else if (key.equals("min_data")) {
				// "1" sends HC and "3" sends HB. Every other value sends HF.
				String option = uri.getString(key);
				String cmd = "HF";
				if (option.equals("1")) cmd = "HC";
				else if (option.equals("3")) cmd = "HB";
				sendCommand(cmd);
			}
		}		
	}

	/**
	 * Trioptic has no options here, so only enable has any effect.
	 */
	private void setTrioptic(McBcrUri uri) {
		checkEnabled(uri);
	}

	private void setItPharm(McBcrUri uri) {
		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("leading_a")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "DB" : "DA");
			}
		}		
	}

	private void setCode39FullAscii(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
		}		
	}

	private void setCode39(McBcrUri uri) {
		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			} else if (key.equals("verify_checkdigits")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "C0" : "C1");
			} else if (key.equals("transmit_checkdigit")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "D9" : "D8");
			} else if (key.equals("transmit_checkdigit")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "D9" : "D8");
			} else if (key.equals("transmit_stsp")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "D0" : "D1");
			} else if (key.equals("concatenation")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "+L" : "+M");
			}
		}
	}

	private void setIsmn(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
			}
		}		
	}

	private void setIssn(McBcrUri uri) {
		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				value = McConvert.toBoolean(uri.getString(key));
				updateBarcodeEnabled();
			}
		}		
	}

	private void setIsbn(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				updateBarcodeEnabled();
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
	 * Only the check-digit key is handled. updateBarcodeEnabled has no EAN_13 entry, so an EAN_13
	 * enable request changes nothing on the decoder.
	 */
	private void setEan13(McBcrUri uri) {
		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("transmit_checkdigit")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "6K" : "6J");
			}
		}		
	}

	private void setEan8(McBcrUri uri) {
		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("transmit_checkdigit")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "6I" : "6H");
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
	 * Leading digit and check digit together select one of four commands, so the stored value of
	 * each is loaded first. A request that changes only one setting keeps the other. For example,
	 * leading_digit=false with transmit_checkdigit stored as true sends E7.
	 */
	private void setUpcE(McBcrUri uri) {
		boolean value;
		String category = "must://bcr/barcode/upc_e/%s";
		boolean leadingDigit = McConvert.toBoolean(get(String.format(category, "leading_digit")));
		boolean transmitCheckDigit = McConvert.toBoolean(get(String.format(category, "transmit_checkdigit")));
		boolean update = false;

		for (String key : uri.getKeys()) {
			if (key.equals("leading_digit")) {
				leadingDigit = McConvert.toBoolean(uri.getString(key));
				update = true;
			} else if (key.equals("transmit_checkdigit")) {
				transmitCheckDigit = McConvert.toBoolean(uri.getString(key));
				update = true;
			} else if (key.equals("convert_to_upc_a")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "6P" : "6Q");
			}

			if (update) {
				if (leadingDigit) sendCommand(transmitCheckDigit?
						"E6" : "E8");
				else sendCommand(transmitCheckDigit? "E7" : "E9");
			}
		}
	}

	/**
	 * Same scheme as UPC-E with a different table: E2 means leading digit and check digit, E4
	 * leading digit only, E3 check digit only, and E5 neither.
	 */
	private void setUpcA(McBcrUri uri) {
		String category = "must://bcr/barcode/upc_a/%s";
		boolean leadingDigit = McConvert.toBoolean(get(String.format(category, "leading_digit")));
		boolean transmitCheckDigit = McConvert.toBoolean(get(String.format(category, "transmit_checkdigit")));
		boolean update = false;

		for (String key : uri.getKeys()) {
			if (key.equals("leading_digit")) {
				leadingDigit = McConvert.toBoolean(uri.getString(key));
				update = true;
			} else if (key.equals("transmit_checkdigit")) {
				transmitCheckDigit = McConvert.toBoolean(uri.getString(key));
				update = true;
			}

			if (update) {
				if (leadingDigit) sendCommand(transmitCheckDigit?
						"E2" : "E4");
				else sendCommand(transmitCheckDigit? "E3" : "E5");
			}
		}		
	}

	private void setUpc(McBcrUri uri) {
		checkEnabled(uri);
	}

	/**
	 * Sends A0 or B0 directly, without reading any per-type setting. The next updateBarcodeEnabled
	 * starts again from B0 and re-adds only the types whose stored enable flag is true.
	 */
	private void setAll(McBcrUri uri) {
		boolean value;

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				value = McConvert.toBoolean(uri.getString(key));
				sendCommand(value? "A0" : "B0");
			}
		}
	}

	/**
	 * Shared by types whose only setting is enable.
	 */
	private void checkEnabled(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) updateBarcodeEnabled();
		}
	}

	/**
	 * Builds two command strings from the stored enable flags: cmds holds per-type enable codes
	 * and options holds extra settings. Each is sent as one packet, cmds first. For example, with
	 * only UPC and CODE_39 enabled and inverse colour off, cmds is "B0R1B2" and options is
	 * "D5RQ[BHEV2".
	 */
	private void updateBarcodeEnabled() {

		// There are many barcode support in DCI protocol but we only enable/disable these

		StringBuilder cmds = new StringBuilder();
		StringBuilder options = new StringBuilder();

		// B0 is the command setAll sends for enable=false, so the list starts from that state and
		// only enabled types are added after it.
		cmds.append("B0");

		if (barcodeEnabled(BARCODE.TYPE.UPC))
			cmds.append("R1");

		if (barcodeEnabled(BARCODE.TYPE.UPC_ADDON_2))
			cmds.append("R2");

		if (barcodeEnabled(BARCODE.TYPE.UPC_ADDON_5))
			cmds.append("R3");

		if (barcodeEnabled(BARCODE.TYPE.EAN))
			cmds.append("R4");

		if (barcodeEnabled(BARCODE.TYPE.EAN_ADDON_2))
			cmds.append("R5");

		if (barcodeEnabled(BARCODE.TYPE.EAN_ADDON_5))
			cmds.append("R6");

		if (barcodeEnabled(BARCODE.TYPE.ISBN))
			options.append("IK");

		if (barcodeEnabled(BARCODE.TYPE.ISSN))
			options.append("4V");

		if (barcodeEnabled(BARCODE.TYPE.ISMN))
			options.append("IQ");

		if (barcodeEnabled(BARCODE.TYPE.EAN_ADDON_5))
			cmds.append("R6");

		if (barcodeEnabled(BARCODE.TYPE.CODE_39)) {
			cmds.append("B2");
			options.append("D5");
		}

		if (barcodeEnabled(BARCODE.TYPE.CODE_39_FULL_ASCII))
			options.append("+K");

		if (barcodeEnabled(BARCODE.TYPE.CODE_32)) {
			options.append("D7");
			options.append("DB");
		}

		if (barcodeEnabled(BARCODE.TYPE.TRIOPTIC))
			cmds.append("JZ");

		if (barcodeEnabled(BARCODE.TYPE.CODABAR)) {
			cmds.append("B3");
			options.append("H3");
		}

		if (barcodeEnabled(BARCODE.TYPE.INDUSTRIAL_2OF5))
			cmds.append("R7");

		if (barcodeEnabled(BARCODE.TYPE.INTERLEAVED_2OF5))
			cmds.append("R8");

		if (barcodeEnabled(BARCODE.TYPE.S_CODE))
			cmds.append("R9");

		if (barcodeEnabled(BARCODE.TYPE.MATRIX_2OF5))
			cmds.append("BB");

		if (barcodeEnabled(BARCODE.TYPE.CHINESE_POST))
			cmds.append("JS");

		if (barcodeEnabled(BARCODE.TYPE.KOREAN_POST)) {
			cmds.append("WH");
			options.append("*/");
		}

		if (barcodeEnabled(BARCODE.TYPE.IATA))
			cmds.append("B4");

		if (barcodeEnabled(BARCODE.TYPE.MSI_PLESSEY)) {
			cmds.append("B7");
			options.append("4A");
			options.append("4F"); // Check digit drop
		}

		if (barcodeEnabled(BARCODE.TYPE.TELEPEN)) {
			cmds.append("B9");
			options.append("D3"); // ASCII mode
		}

		if (barcodeEnabled(BARCODE.TYPE.UK_PLESSEY))
			cmds.append("B1");

		if (barcodeEnabled(BARCODE.TYPE.CODE_128))
			cmds.append("B6");

		if (barcodeEnabled(BARCODE.TYPE.GS1_128)) {
			options.append("OG"); 
			options.append("[X/Q"); // firmware default : don't transmit AI in identifier
		}

		if (barcodeEnabled(BARCODE.TYPE.CODE_93))
			cmds.append("B5");

		if (barcodeEnabled(BARCODE.TYPE.GS1_DATABAR)) // GS_DATABAR
			cmds.append("JX"); // Omnidirectional

		if (barcodeEnabled(BARCODE.TYPE.GS1_DATABAR_LIMITED)) // GS_DATABAR_LIMITED
			cmds.append("JY");

		if (barcodeEnabled(BARCODE.TYPE.GS1_DATABAR_EXPANDED)) // GS_DATABAR_EXPANDED
			cmds.append("DR");

		// Other settings
		options.append("RQ"); // Don't ignore Link Flag in Composite
		options.append("[BHE"); // enable GS1 DataBar support for Composite codes
		
		if (barcodeEnabled(BARCODE.TYPE.CODE_11))
			cmds.append("[BLC");

		if (barcodeEnabled(BARCODE.TYPE.PDF417))
			cmds.append("[BCF");

		if (barcodeEnabled(BARCODE.TYPE.MICRO_PDF417))
			cmds.append("[BCG");

		if (barcodeEnabled(BARCODE.TYPE.CODABLOCK_F))
			cmds.append("[D4P");

		if (barcodeEnabled(BARCODE.TYPE.INTELLIGENT_MAIL))
			cmds.append("[D5F");

		if (barcodeEnabled(BARCODE.TYPE.US_POSTNET))
			cmds.append("[D6A");

		// Plain Data Matrix appends both the ECC140 and the ECC200 code. Each variant's own flag
		// appends just its own code, so a code can appear twice.
		if (barcodeEnabled(BARCODE.TYPE.DATA_MATRIX))
			cmds.append("[BG0[BCC");

		if (barcodeEnabled(BARCODE.TYPE.DATA_MATRIX_ECC140))
			cmds.append("[BG0");

		if (barcodeEnabled(BARCODE.TYPE.DATA_MATRIX_ECC200))
			cmds.append("[BCC");

		if (barcodeEnabled(BARCODE.TYPE.AZTEC))
			cmds.append("[BCH");

		if (barcodeEnabled(BARCODE.TYPE.AZTEC_RUNES))
			cmds.append("[BF2");

		if (barcodeEnabled(BARCODE.TYPE.CHINESE_SENSIBLE))
			cmds.append("[D4L");

		if (barcodeEnabled(BARCODE.TYPE.QR_CODE))
			cmds.append("[BCD");

		if (barcodeEnabled(BARCODE.TYPE.MICRO_QR))
			cmds.append("[D2U");

		if (barcodeEnabled(BARCODE.TYPE.MAXICODE))
			cmds.append("[BCE");


		// Same inverse-colour choice as enableInverseColor, folded into the options packet instead
		// of being sent as separate commands.
		if (isEnableInverseColor()) {

			// Set Inverse Color
			options.append("V4");
			options.append("YU");
		} else {
			options.append("V2");
		}

		sendCommand(cmds.toString());
		sendCommand(options.toString());
	}



	@Override
	protected void initBarcode() {
		updateBarcodeEnabled();
	}

	private boolean barcodeEnabled(BARCODE.TYPE type) {
		String category = String.format("must://bcr/barcode/%s/enable", type.name().toLowerCase());
		return McConvert.toBoolean(get(category));
	}
	
	private void setMinLength(BARCODE.TYPE type, int length) {
		
	}

	private void setMaxLength(BARCODE.TYPE type, int length) {
		
	}

	private void setLength(BARCODE.TYPE type, int[] lengths) {
		
	}
	
	/**
	 * Every command is preceded by the wake byte and followed by a 50 ms pause, so consecutive
	 * commands are spaced by at least the 5 ms wake wait plus 50 ms.
	 */
	private void sendCommand(byte[] cmdPacket) {
		WakeUpFromStandby();
		mSerialIO.write(cmdPacket);
		McSerialIO.sleep(50);
		Log.e(TAG, "Cmd: " + new String(cmdPacket));
	}

	/**
	 * Public entry point: wraps the text in a command packet built by
	 * OpticonPacket.getCommandPacket.
	 */
	public void sendCommand(String value) {
		sendCommand(OpticonPacket.getCommandPacket(value));
	}

	private void sendCommand(OpticonPacket command) {
		sendCommand(command.get());
	}

	/**
	 * Turns off immediate saving so the many settings writes below are stored together by one
	 * save() call, then turns it back on.
	 */
	@Override
    protected void saveAsDefault() {	
    	mSettings.setSaveImmediately(false);	
		
		
		setBcrDefaults();
		setIndicationDefaults();

		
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
		
		mSettings.enableBarcode(BARCODE.TYPE.TRIOPTIC, false);
		
		mSettings.enableBarcode(BARCODE.TYPE.CODABAR, true);
		mSettings.enableBarcode(BARCODE.TYPE.INDUSTRIAL_2OF5, false);
		mSettings.enableBarcode(BARCODE.TYPE.INTERLEAVED_2OF5, true);
		mSettings.enableBarcode(BARCODE.TYPE.S_CODE, false);
		mSettings.enableBarcode(BARCODE.TYPE.MATRIX_2OF5, false);
		mSettings.enableBarcode(BARCODE.TYPE.CHINESE_POST, false);
		mSettings.enableBarcode(BARCODE.TYPE.KOREAN_POST, false);
		mSettings.enableBarcode(BARCODE.TYPE.INTELLIGENT_MAIL, false);
		mSettings.enableBarcode(BARCODE.TYPE.US_POSTNET, false);
		mSettings.enableBarcode(BARCODE.TYPE.IATA, false);
		mSettings.enableBarcode(BARCODE.TYPE.MSI_PLESSEY, false);
		mSettings.enableBarcode(BARCODE.TYPE.TELEPEN, false);
		// Stores Telepen's mode as ascii, the value for which setTelepen sends D3.
		mSettings.setBarcode(BARCODE.TYPE.TELEPEN, "mode", "ascii");
		mSettings.enableBarcode(BARCODE.TYPE.UK_PLESSEY, false);
		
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
		mSettings.enableBarcode(BARCODE.TYPE.MAXICODE, false);
		mSettings.enableBarcode(BARCODE.TYPE.PDF417, true);
		mSettings.enableBarcode(BARCODE.TYPE.MICRO_PDF417, false);
		
		save();
		
		mSettings.setSaveImmediately(true);		
	}

	/**
	 * Returns false when no version has been read. Otherwise only an exact match with the factory
	 * string passes, so for example "RBAV0152" returns false.
	 */
	@Override
	public boolean checkFirmware() {
		if (DECODER_VERSION == null || DECODER_VERSION.isEmpty()) return false;
		
		return (DECODER_VERSION.equals(FACTORY_FW_VERSION));
	}

	@Override
	public boolean isFWCorrect() {
		return checkFirmware();
	}
	
	public boolean isEnableInverseColor() {
		String category_set = "must://bcr/bcr/%s";
		enableInvColor = McConvert.toBoolean(get(String.format(category_set, "inverse_color")));

        return enableInvColor;
    }  
	
	/**
	 * Sends V4 and then YU as two separate commands when inverse colour is on, or V2 alone when it
	 * is off.
	 */
	@Override
	public void enableInverseColor() {
        if (isEnableInverseColor()) {
            // Set Inverse Color
            sendCommand("V4");
            sendCommand("YU");
        } else {            
            sendCommand("V2");
        }

    }

	@Override
	public boolean isJSCorrect() {
		//no JS check yet
		return true;
	}

	@Override
	public void setBCRSleep(boolean enable) {
		
	}

	/**
	 * Handles a single read. The thread polls for packets, acts on the first non-empty one (or on
	 * an empty one once scanning has stopped), and then ends.
	 */
	private class ReadThread extends McReadThread {
		
		@Override
		public void run() {
			mSerialIO.clean();
			OpticonPacket packet = new OpticonPacket(OpticonPacket.TYPE.DECODED_DATA);
			
			// Every 1800 ms of polling the trigger is switched on again while scanning is still
			// active.
			long duration = 1800;
			long resetTime;

			resetTime = System.currentTimeMillis() + duration;
			do {
				// Poll the serial port for data
				mSerialIO.readPacket(packet);
				
				// Re-assert the trigger periodically while scanning
				if (resetTime < System.currentTimeMillis()) {
					if (mIsScanning) {
						McSerialIO.turnOnTrigger(true);
						
					}
					
					resetTime = System.currentTimeMillis() + duration;
				}
				
				// continue jumps to the while condition, so an interrupt or a cleared mIsScanning
				// ends the loop here without any result being processed.
				if (packet.size() == 0 && mIsScanning) continue;
				
				// If there is any data, break the loop
				Log.d(TAG, "packet data: " + McStringUtils.toString(packet.getFrom(0)));								
				
				// Only a packet larger than one byte counts as a decode. A one-byte packet, or an
				// empty one after stop has cleared the flag, takes the failure branch with its
				// sound and Read NG log.
				if (packet.size() > 1) {
					processDecodedData(packet.barcodeType(), packet.decodedData());
					McSerialIO.turnOnTrigger(false);
					
					mIsScanning = false;
				} else {							
					// No response, turn off scan procedure
					mIsScanning = false;
					
					// Play error sound
					if(!isScreenOff) {
						mIndicatorFail.play();
					}
					Log.i(BLOG_TAG, "BCR: Read NG - Reading timeout or scanning interupted.");
				} 
				
				break;
				
			} while (!interrupted() && mIsScanning);			

			// Removing doStop keeps a scan that finished early from being stopped again later by
			// the timer.
			mTriggerHandler.removeCallbacks(doStop);
			backgroundThread = null;
			Log.e(TAG, "Stopped read");
		}
		
	}

	@Override
	public void setScreenOff(boolean enable) {
		// Only affects whether ReadThread plays the failure sound.
		isScreenOff = enable;
	}

	@Override
	public void setCodeIdType(BCR.ID_SELECTOR type) {
	}

	@Override
	public void setReadIllumination(boolean condition) {
	}

	@Override
	public void setIlluminationLevel(int level) {
	}

	@Override
	public int getCurrentIllumLevel() {
		return 0;
	}

	@Override
	public void extendDecodeTime(String[] Level) {
	}
	
	@Override
	public void setExposureTime(int time) {
	}

	/**
	 * Flushes the port and reads the version again. If nothing answers, DECODER_VERSION becomes
	 * null and isReady turns false.
	 */
	@Override
	public void getFirmwareVersion() {
		mSerialIO.clean();
		DECODER_VERSION = readSwVersion();		
	}
	
	/**
	 * Writes a single byte and waits 5 ms. sendCommand calls this before every command.
	 */
	private void WakeUpFromStandby() {
		mSerialIO.write((byte) 0x1b);
		McSerialIO.sleep(5);
	}

	@Override
	public void enableCellphoneEnhance() {
	}
	
	/**
	 * Writes the reset packet, waits 5 ms, then reads one status byte. Only a value of 6 counts as
	 * success.
	 */
	public boolean resetDecoder() {
		mSerialIO.write(OpticonPacket.CMD_RESET);
		McSerialIO.sleep(5);
		
		int status = mSerialIO.read();
		
		// 6 = ACK
		if (status == 6) return true;
		
		return false;
	}
	
	/**
	 * Flushes the port, then sends the flash-size command, its check byte from
	 * OpticonPacket.getBcc and a zero byte. After 100 ms it reads up to five response bytes.
	 */
	public void getSectorSize() {
		
		mSerialIO.clean();		
		mSerialIO.write(OpticonPacket.CMD_FLASH_SIZE);
		mSerialIO.write(OpticonPacket.getBcc(OpticonPacket.CMD_FLASH_SIZE));
		mSerialIO.write((byte) 0x00);
		
		McSerialIO.sleep(100);
		
		byte[] rsp = new byte[5];
		mSerialIO.read(rsp);
		byte flashType = rsp[0];
	}

	/**
	 * Makes a single Z1 attempt with no retry and no prefix check. Any non-empty reply reapplies
	 * the decoder setup and returns true, and DECODER_VERSION is left unchanged.
	 */
	@Override
	public boolean checkUARTReady() {
		String ver = null;
		OpticonPacket packet;
		
		packet = new OpticonPacket(OpticonPacket.TYPE.DECODED_DATA);
		sendCommand("Z1");
		mSerialIO.readPacket(packet);
		ver = packet.decoderVersion();
						
		if (ver == null || ver.isEmpty()) return false;
		
		initDecoder();									

		return true;
	}
}
