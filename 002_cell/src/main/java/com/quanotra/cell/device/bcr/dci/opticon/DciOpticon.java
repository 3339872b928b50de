package com.quanotra.cell.device.bcr.dci.opticon;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.dci.McDCI;
import com.quanotra.cell.device.bcr.dci.McReadThread;
import com.quanotra.cell.device.bcr.dci.MiDCI;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.device.serial.McSerialIO;
import com.quanotra.cell.shell.McContext;
import com.quanotra.cell.utils.McConvert;
import com.quanotra.cell.utils.McStringUtils;

/**
 * Each command passes through sendCommand(byte[]), which writes a wake byte first, so a command is
 * a write, a short pause, the packet, and a 50-unit pause. Most public operations assume open()
 * has succeeded and mSerialIO is non-null.
 */
public class DciOpticon extends McDCI implements MiDCI {
	private static final String TAG = DciOpticon.class.getSimpleName();
	public static final String NAME = "opticon";
	private static final String BLOG_TAG = "USER_EVENT_LOG";
	/**
	 * checkFirmware compares the reported version to this exact string, so any other firmware
	 * counts as incorrect.
	 */
	private static final String FACTORY_FW_VERSION = "RBAV0151";	
	/**
	 * Only a cache. isEnableInverseColor overwrites it from the stored setting on every call.
	 */
	private boolean enableInvColor = false;	
	/**
	 * Set by setScreenOff. While true, ReadThread skips the fail indicator on a timeout.
	 */
	boolean isScreenOff = false;
	
	@Override
	public boolean open() {
		// A port that is already open with a known version is reused as is, so calling open twice
		// does not reinitialise the decoder.
		boolean isReady = isReady();
		if(isReady)
			return true;
		else {
			// The first attempt runs at the higher rate. On this path a working link leads
			// straight to initDecoder.
			mBaudRate  = 115200;
			mSerialIO = new McSerialIO(3, mBaudRate);
			if(mSerialIO.isReady()){
				// Reading the version doubles as the handshake: isReady needs both a port and a
				// non-null DECODER_VERSION.
				DECODER_VERSION = readSwVersion();
			} else {
				// Dropping the port makes isReady false, which sends control to the 9600 fallback
				// below.
				mSerialIO = null;
			} 
			if(isReady()){
				Log.i(TAG,String.format("Firmware Version : %s", DECODER_VERSION));
				initDecoder();
			} else {
				// The old port is closed before it is reopened at the lower rate.
				close();
				mBaudRate  = 9600;
				mSerialIO = new McSerialIO(3, mBaudRate);
				if(mSerialIO.isReady()){
					DECODER_VERSION = readSwVersion();
				} 
				if(isReady()){
					Log.i(TAG,String.format("Firmware Version : %s", DECODER_VERSION));
					// A decoder that answers only at 9600 is not initialised here. It gets two
					// commands and a reboot broadcast carrying nowait=1, interval=1 and window=0.
					// Example: three null replies at 115200 lead to close(), then a reply at 9600
					// starting with "RBA", so isReady is true and this call runs.
					setBaudrate();
				} 
				else {    	
					Log.i(TAG,"Communication failed.");
					// Neither rate produced a version, so the port is released and open returns
					// false.
					close();
				}
			}
		}
		// Re-evaluated rather than returned directly, because each branch may have changed
		// mSerialIO or DECODER_VERSION.
		return isReady();
	}
	
	@Override
	public void close() {
		// A second call finds mSerialIO null and only logs.
		if(mSerialIO != null) {
			mSerialIO.closeAll();
			mSerialIO = null;	
		}
		Log.i(TAG,"Communication port was closed.");		
	}
	
	/**
	 * Fills the descriptive fields that the base class reports. DECODER_FACTORY_FW uses the same
	 * constant that checkFirmware compares against.
	 */
	public DciOpticon(Context context) {
		super(context, NAME);	
		DCI_VERSION = "ver 0.30";
		DECODER_NAME = "Opticon Universal";
		DECODER_MODEL = "Opticon Universal";
		DECODER_FACTORY_FW = FACTORY_FW_VERSION;
		mBootTime = 2000;
	}	
	
	/**
	 * Order matters: both commands are written before the reboot intent is broadcast, since the
	 * broadcast follows immediately.
	 */
	private void setBaudrate() {		
		sendCommand("SZ");
		sendCommand("Z2");
		Intent intent = new Intent(Intent.ACTION_REBOOT);
		intent.putExtra("nowait", 1);
		intent.putExtra("interval", 1);
		intent.putExtra("window", 0);
		McContext.sendBroadcast(mContext, intent);
	}
	
	/**
	 * Runs four setup commands in a fixed order and then applies the inverse-colour setting. It is
	 * called after a 115200 open, when enabling, and from checkUARTReady.
	 */
	private void initDecoder() {
		sendCommand("MG");
		sendCommand("RY$2");
		sendCommand("RZ");
		sendCommand("Y0");	
		enableInverseColor();
	}

	@Override
	protected void enable(boolean on) {
		// The base class handles enabling first. Turning on then re-sends the setup commands.
		// Turning off sends nothing extra here.
		super.enable(on);
		if(on)
		{
			initDecoder();
		}
	}	
	
	@Override
	public boolean isReady() {
		if(mSerialIO == null)
			return false;			
		String strVer2D = "DEC2Dc";
		// Readiness depends only on an open port and a non-null version string. The version's
		// content is not checked here.
		return DECODER_VERSION != null;
	}
	
	/**
	 * A prefix test used only by readSwVersion's retry condition. Callers must pass a non-null
	 * string.
	 */
	private boolean isOpticonDecoder(String version) {
		return (version.startsWith("DEC") || version.startsWith("RBA"));
	}
	
	@Override
	protected void scan() {
		// Ignores a second trigger while a scan is already running.
		if(mIsScanning)
			return;
		if(mSerialIO != null) {
			McSerialIO.turnOnTrigger(true);
		}
		
		// Set before the thread starts, because ReadThread loops only while this flag is true.
		mIsScanning = true;		
		// Created on the first scan and kept for later scans.
		if(mReadThread==null)
			mReadThread = new ReadThread();
		// Discards bytes left over from earlier traffic so the thread does not mistake them for a
		// new barcode.
		mSerialIO.clean();	
		mReadThread.start();
		// doStop ends the scan after the configured read time if no barcode arrives first.
		// ReadThread removes this callback when it finishes on its own.
		mTriggerHandler.postDelayed(doStop, mSettings.getReadTime());	
		
		// Reports a different status code depending on whether this is a rescan cycle.
		if(mRescan)
			McBcrMessage.sendStatus(mContext, 224);
		else
			McBcrMessage.sendStatus(mContext, 221);
	}
	
	@Override
	public void stop() {
		// A pending rescan is cancelled only while scanning. The same check also guards the rescan
		// that may be re-posted below.
		if(mIsScanning)
			mTriggerHandler.removeCallbacks(doScan);
		McBcrMessage.sendStatus(mContext, 223);
		// Clearing the flag makes ReadThread leave its loop on the next pass. If no packet has
		// arrived, it takes the timeout branch and plays the fail indicator.
		mIsScanning = false;
		Log.i(TAG, "Scan Stop procedure");

		McSerialIO.turnOnTrigger(false);
		// The trigger is switched off a second time except when rescanning with a reset time of
		// exactly 100.
		if(mRescan){
			if(mSettings.getReadResetTime() != 100)
			{
				McSerialIO.turnOnTrigger(false);
			}
		}
		else{
			McSerialIO.turnOnTrigger(false);
		}
		if (mSerialIO != null)
			mSerialIO.clean();
		
		// In rescan mode a new scan is scheduled after the reset time, which keeps scan and stop
		// cycling until the mode ends.
		if(mRescan)
			mTriggerHandler.postDelayed(doScan, mSettings.getReadResetTime());		
	}
	
	private void setLowPowerMode(boolean isLow) {
		McSerialIO.setRts(isLow);
		McSerialIO.sleep(30);
	}
	
	/**
	 * Sends Z1 and parses the reply as the version, with up to three attempts. The same packet
	 * object is cleared and reused on each attempt.
	 */
	private String readSwVersion() {
		String swVersion = null;
		int count = 0;
		OpticonPacket packet = new OpticonPacket(OpticonPacket.TYPE.DECODED_DATA);
		do {
			swVersion = null;
			sendCommand("Z1");		
			mSerialIO.readPacket(packet);
			swVersion = packet.decoderVersion(); 
			packet.clear();
			McSerialIO.sleep(50);
		} while((swVersion == null || !isOpticonDecoder(swVersion)) && (++count < 3));
		return swVersion;
	}
	
	private void setTriggerTimeout(int sec) {
		String cmd = "-1";
		switch(sec){
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			cmd = String.format("Y%1$d", sec);
			break;
		case 10:
		case 20:
		case 30:
		case 40:
		case 50:
		case 60:
		case 70:
		case 80:
		case 90:
			cmd = String.format("Y%1$dYL", sec / 10);
			break;
		}
		sendCommand(cmd);
	}
	
	@Override
	protected void updateFirmware(String uri) {
	}

	@Override
	public void set(String uriSetting) {
		// Settings are dropped while no decoder is connected.
		if(!isReady())
			return;
		
		// The per-type setters below read enable flags back through get() rather than from the
		// URI. Whatever super.set records must therefore be in place before they run.
		super.set(uriSetting);
		McBcrUri uri = new McBcrUri(uriSetting);	
		String category = uri.getCategory();				
		// Dispatch uses only the suffix of the category. A category ending in anything else is
		// passed to the base class and nothing more.
		if(category.endsWith("bcr")) {	
			setBcr(uri);
		} else if(category.endsWith("barcode")) {
			setBarcode(uri);
		} else if(category.endsWith("indication")) {
			setIndication(uri);
		}	
	}
	
	private void setBarcode(McBcrUri uri) {
		BARCODE.TYPE barcodeType = uri.getBarcodeType();
		// Several types share a handler. The five 2-of-5 style types go to setI25 and the three
		// DataBar types go to setGs1Databar. The 2D and postal types react only to an "enable"
		// key.
		switch(barcodeType) {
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
			case CODE_32:					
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
			case CHINESE_POST:		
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
	 * The value of "enable" is not read. Its presence alone triggers a full rebuild from the
	 * stored flags of every type.
	 */
	private void updateEnabled(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			}
		}
	}
	
	private void setComposite(McBcrUri uri) {
		String[] keys = uri.getKeys();
		
		for(String key : keys) {			
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			}else if(key.equals("ignore_link_flag")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "RP": "RQ");
			}else if(key.equals("composite_on_gs1_databar")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "[BHE" : "[BHF");
			}
		}
	}	
	
	/**
	 * Shared by GS1 DataBar, Limited and Expanded, so an option set for one is sent the same way
	 * for all three.
	 */
	private void setGs1Databar(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			} else if(key.equals("transmit_app_id")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "DS" : "DT");	
			}else if(key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "DL" : "DM");	
			}
		}
	}	
	
	private void setKoreanPost(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			} else if(key.equals("transmit_dash")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "*." : "*/");	
			} else if(key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "*+" : "*-");	
			}
		}
	}	

	/**
	 * Verify and transmit use separate command pairs. A rebuild when "enable" is present sends
	 * only the enable code [BLC.
	 */
	private void setCode11(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			} else if(key.equals("verify_checkdigits")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "[BLI" : "[BLF");	
			} else if(key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "[BLK" : "[BLJ");	
			}
		}	
	}	

	/**
	 * Handles check-digit verification and transmission and concatenation. Each is a two-way
	 * choice mapped to a pair of commands.
	 */
	private void setCode93(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			}else if(key.equals("verify_checkdigits")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "AC" : "9Q");
			} else if(key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "DY" : "DZ");
			} else if(key.equals("concatenation")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "+V" : "+W");
			}
		}
	}

	private void setGs1_128(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			}
		}
	}

	/**
	 * Only concatenation is configurable here. Enabling goes through the shared rebuild.
	 */
	private void setCode128(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			} else if(key.equals("concatenation")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "MO" : "MP");
			}
		}
	}

	/**
	 * Each boolean option maps to its own pair of commands. The pairs do not interact with one
	 * another.
	 */
	private void setUkPlessey(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			} else if(key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "4N" : "4O");
			} else if(key.equals("insert_space")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "DN" : "DO");
			} else if(key.equals("convert_a_to_x")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "DQ" : "DP");
			}
		}
	}

	private void setTelepen(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			} else if(key.equals("mode")) {
				// Any value other than "ascii" selects D2. The rebuild appends D3 whenever Telepen
				// is enabled, so a later enable resets the mode.
				String value = uri.getAsString(key);
				String cmd = "D2";
				if(value.equals("ascii")) {
					cmd = "D3";
				}
				sendCommand(cmd);		
			}
		}
	}	
	
	private void setMsi(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			} else if(key.equals("check_digit")) {
				// An unrecognised value falls back to 4A. The rebuild also appends 4A and 4F
				// whenever MSI is enabled.
				String value = uri.getAsString(key);
				String cmd = "4A";
				if(value.equals("mod10")) {
					cmd = "4B";
				} else if(value.equals("mod1010")) {
					cmd = "4C";
				} else if(value.equals("mod1011")) {
					cmd = "4D";
				} else if(value.equals("mod1110")) {
					cmd = "4R";
				}
				sendCommand(cmd);		
			} else if(key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "4E" : "4G");
			}
		}
	}	
	
	private void setIata(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			} else if(key.equals("check_digit")) {
				// An unrecognised value falls back to 4H. The match is exact and case-sensitive.
				String value = uri.getAsString(key);
				String cmd = "4H";
				if(value.equals("fc_sn")) {
					cmd = "4I";
				} else if(value.equals("cpn_fc_sn")) {
					cmd = "4J";
				} else if(value.equals("cpn_ac_fc_sn")) {
					cmd = "4K";
				}
				sendCommand(cmd);		
			} else if(key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "4L" : "4M");
			}
		}
	}

	/**
	 * Serves five symbologies, so its commands affect all of them together.
	 */
	private void setI25(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			} else if(key.equals("verify_checkdigits")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "G1" : "G0");
			} else if(key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "E0" : "E1");
			} else if(key.equals("check_gap")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "GJ" : "GK");
			} else if(key.equals("min_data")) {
				// Example: "1" sends GE, "3" sends GF, and "2" or any other string sends GI.
				String value = uri.getAsString(key);
				String cmd = "GI";
				if(value.equals("1")) {
					cmd = "GE";
				} else if(value.equals("3")) {
					cmd = "GF";
				}
				sendCommand(cmd);
			} else if(key.equals("convert_to_interleaved_2of5")) {				
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "GG" : "GH");
			}
		}
	}	
	
	private void setCodabar(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			} else if(key.equals("verify_checkdigits")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "H6" : "H7");
			} else if(key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "H8" : "H9");
			} else if(key.equals("insert_space")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "HD" : "HE");
			} else if(key.equals("stsp")) {
				// The match is exact and case-sensitive. For example, "ABCD/abcd" matches none of
				// the four strings and sends F0.
				String value = uri.getAsString(key);
				String cmd = "F0";
				if(value.equals("ABCD/TN*E")) {
					cmd = "F1";
				} else if(value.equals("abcd/tn*e")) {
					cmd = "F2";
				} else if(value.equals("ABCD/ABCD")) {
					cmd = "F3";
				} else if(value.equals("abcd/abcd")) {
					cmd = "F4";
				} 
				sendCommand(cmd);
			} else if(key.equals("codabar_only")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				if(value)
					sendCommand("HA");
			} else if(key.equals("abc_only")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "H4" : "HA");
			} else if(key.equals("cx_only")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "H5" : "HA");
			} else if(key.equals("codabar_abc_cx")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				if(value)
					sendCommand("H3");
			} else if(key.equals("check_gap")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "HH" : "HI");
			} else if(key.equals("min_data")) {
				// Same mapping shape as setI25, with different codes: "1" sends HC, "3" sends HB,
				// anything else sends HF.
				String value = uri.getAsString(key);
				String cmd = "HF";
				if(value.equals("1")) {
					cmd = "HC";
				} else if(value.equals("3")) {
					cmd = "HB";
				}
				sendCommand(cmd);
			}
		}
	}
	
	
	private void setTrioptic(McBcrUri uri) {
		checkEnabled(uri);
	}

	/**
	 * Handles CODE_32. The rebuild appends DB whenever CODE_32 is enabled, which overrides a
	 * leading_a=false sent earlier.
	 */
	private void setItPharm(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			} else if(key.equals("leading_a")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "DB" : "DA");
			}
		}
	}	
	
	private void setCode39FullAscii(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			}
		}
	}

	/**
	 * A rebuild also appends D5 whenever Code 39 is enabled, after any option sent here in the
	 * same call.
	 */
	private void setCode39(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			} else if(key.equals("verify_checkdigits")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "C0" : "C1");
			} else if(key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "D9" : "D8");
			} else if(key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "D9" : "D8");
			} else if(key.equals("transmit_stsp")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "D0" : "D1");
			}  else if(key.equals("concatenation")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "+L" : "+M");
			}
		}
	}

	private void setIsmn(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			}
		}
	}

	/**
	 * The value is converted but not used. The rebuild reads the stored flag instead.
	 */
	private void setIssn(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				updateBarcodeEnabled();
			}
		}
	}

	private void setIsbn(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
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
	 * Only check-digit transmission is handled here. An "enable" key for EAN-13 sends nothing.
	 */
	private void setEan13(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "6K" : "6J");
			}
		}		
	}

	/**
	 * Like setEan13: no enable handling, only the check-digit command pair.
	 */
	private void setEan8(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("transmit_checkdigit")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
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

	/**
	 * Leading digit and check digit share one combined command. Both start from the stored values,
	 * and URI keys override them. Mapping: leading true with check true gives E6, true/false gives
	 * E8, false/true gives E7, false/false gives E9.
	 */
	private void setUpcE(McBcrUri uri) {
		String mustUri = "must://bcr/barcode/upc_e/%s";		
		boolean leadingDigit = McConvert.toBoolean(get(String.format(mustUri, "leading_digit")));
		boolean transmitCheckDigit = McConvert.toBoolean(get(String.format(mustUri, "transmit_checkdigit")));
		boolean isUpdated = false;
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("leading_digit")) {
				leadingDigit = McConvert.toBoolean(uri.getAsString(key));
				isUpdated = true;
			} else if(key.equals("transmit_checkdigit")) {
				transmitCheckDigit = McConvert.toBoolean(uri.getAsString(key));
				isUpdated = true;
			}else if(key.equals("convert_to_upc_a")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "6P" : "6Q");
			}
			// Inside the loop, so once either key has been seen the combined command is re-sent
			// after every later key. Example: stored check=true, URI leading_digit=true then
			// transmit_checkdigit=false sends E6 then E8. The last one sent reflects both values.
			if(isUpdated) {
				if(leadingDigit) {
					sendCommand(transmitCheckDigit ? "E6" : "E8");
				} else {
					sendCommand(transmitCheckDigit ? "E7" : "E9");
				}
			}
		}
	}

	/**
	 * Same scheme as setUpcE with codes E2, E4, E3 and E5. There is no UPC-A conversion option.
	 */
	private void setUpcA(McBcrUri uri) {
		String mustUri = "must://bcr/barcode/upc_a/%s";		
		boolean leadingDigit = McConvert.toBoolean(get(String.format(mustUri, "leading_digit")));
		boolean transmitCheckDigit = McConvert.toBoolean(get(String.format(mustUri, "transmit_checkdigit")));
		boolean isUpdated = false;
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("leading_digit")) {
				leadingDigit = McConvert.toBoolean(uri.getAsString(key));
				isUpdated = true;
			} else if(key.equals("transmit_checkdigit")) {
				transmitCheckDigit = McConvert.toBoolean(uri.getAsString(key));
				isUpdated = true;
			}
			if(isUpdated) {
				if(leadingDigit) {
					sendCommand(transmitCheckDigit ? "E2" : "E4");
				} else {
					sendCommand(transmitCheckDigit ? "E3" : "E5");
				}
			}
		}
	}

	private void setUpc(McBcrUri uri) {
		checkEnabled(uri);
	}
	
	/**
	 * Sends the global on or off code directly without touching the stored per-type flags. The
	 * next rebuild starts again from B0 and re-enables by stored flags.
	 */
	private void setAll(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(value ? "A0" : "B0");
			}
		}
	}

	private void checkEnabled(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for(String key : keys) {
			if(key.equals("enable")) {
				updateBarcodeEnabled();
			}
		}
	}
	
	private void updateBarcodeEnabled() {
    	// sb starts with the global off code and then gains one enable code for each type whose
    	// stored flag is true. boptions collects option codes that depend on those types.
    	StringBuilder sb = new StringBuilder();    
    	StringBuilder boptions = new StringBuilder();
    	
    	//all
    	sb.append("B0");
    	
    	//1D
    	if(barcodeEnabled(BARCODE.TYPE.UPC)) {
    		sb.append("R1");
    	}
    	if(barcodeEnabled(BARCODE.TYPE.UPC_ADDON_2)) {
    		sb.append("R2");
    	} 
    	if(barcodeEnabled(BARCODE.TYPE.UPC_ADDON_5)) {
    		sb.append("R3");
    	} 
    	if(barcodeEnabled(BARCODE.TYPE.EAN)) {
    		sb.append("R4");
    	} 
    	if(barcodeEnabled(BARCODE.TYPE.EAN_ADDON_2)) {
    		sb.append("R5");
    	} if(barcodeEnabled(BARCODE.TYPE.EAN_ADDON_5)) {
    		sb.append("R6");
    	}  
    	if(barcodeEnabled(BARCODE.TYPE.ISBN)) {
    		boptions.append("IK");
    	} 
    	if(barcodeEnabled(BARCODE.TYPE.ISSN)) {
    		boptions.append("4V");
    	} 
    	if(barcodeEnabled(BARCODE.TYPE.ISMN)) {
    		boptions.append("IQ");
    	} 
    	if(barcodeEnabled(BARCODE.TYPE.EAN_ADDON_5)) {
    		sb.append("R6");
    	} 
    	if(barcodeEnabled(BARCODE.TYPE.CODE_39)) {
    		sb.append("B2");
    		boptions.append("D5");
    	} if(barcodeEnabled(BARCODE.TYPE.CODE_39_FULL_ASCII)) {
    		boptions.append("+K"); 
    	} if(barcodeEnabled(BARCODE.TYPE.CODE_32)) {
    		boptions.append("D7"); 
    		boptions.append("DB"); 
    	}
    	if(barcodeEnabled(BARCODE.TYPE.TRIOPTIC)) {
    		sb.append("JZ");
    	} 
    	if(barcodeEnabled(BARCODE.TYPE.CODABAR)) {
    		sb.append("B3"); 
    		boptions.append("H3");
    	} 
    	if(barcodeEnabled(BARCODE.TYPE.INDUSTRIAL_2OF5)) {
    		sb.append("R7"); 
    	} 
    	if(barcodeEnabled(BARCODE.TYPE.INTERLEAVED_2OF5)) {
    		sb.append("R8"); 
    	}
    	if(barcodeEnabled(BARCODE.TYPE.S_CODE)) {
    		sb.append("R9"); 
    	} 
    	if(barcodeEnabled(BARCODE.TYPE.MATRIX_2OF5)) {
    		sb.append("BB"); 
    	} 
    	if(barcodeEnabled(BARCODE.TYPE.CHINESE_POST)) {
    		sb.append("JS"); 
    	}  
    	if(barcodeEnabled(BARCODE.TYPE.KOREAN_POST)) {
    		sb.append("WH"); 
    		boptions.append("*/"); 
    	}   
    	if(barcodeEnabled(BARCODE.TYPE.IATA)) {
    		sb.append("B4"); 
    	}
    	if(barcodeEnabled(BARCODE.TYPE.MSI_PLESSEY)) {
    		sb.append("B7"); 
    		boptions.append("4A");
    		boptions.append("4F");
    	}
    	if(barcodeEnabled(BARCODE.TYPE.TELEPEN)) {
    		sb.append("B9");
    		boptions.append("D3"); 
    	}
    	if(barcodeEnabled(BARCODE.TYPE.UK_PLESSEY)) {
    		sb.append("B1"); 
    	}
    	if(barcodeEnabled(BARCODE.TYPE.CODE_128)) {
    		sb.append("B6"); 
    	} 
    	if(barcodeEnabled(BARCODE.TYPE.GS1_128)) {
    		boptions.append("OG");
    		boptions.append("[X/Q");
    	}
    	if(barcodeEnabled(BARCODE.TYPE.CODE_93)) {
    		sb.append("B5");
    	} 
    	if(barcodeEnabled(BARCODE.TYPE.GS1_DATABAR)) {
    		sb.append("JX"); 
    	}
    	if(barcodeEnabled(BARCODE.TYPE.GS1_DATABAR_LIMITED)) {
    		sb.append("JY"); 
    	}
    	if(barcodeEnabled(BARCODE.TYPE.GS1_DATABAR_EXPANDED)) {
    		sb.append("DR"); 
    	}    	
    	
    	//2D 
    	boptions.append("RQ");
    	boptions.append("[BHE");
    	
    	if(barcodeEnabled(BARCODE.TYPE.CODE_11)) {
    		sb.append("[BLC"); 
    	}
    	if(barcodeEnabled(BARCODE.TYPE.PDF417)) {
    		sb.append("[BCF"); 
    	}
    	if(barcodeEnabled(BARCODE.TYPE.MICRO_PDF)) {
    		sb.append("[BCG"); 
    	}
    	if(barcodeEnabled(BARCODE.TYPE.CODABLOCK_F)) {
    		sb.append("[D4P");
    	}
    	if(barcodeEnabled(BARCODE.TYPE.INTELLIGENT_MAIL)) {
    		sb.append("[D5F");
    	}    	
    	if(barcodeEnabled(BARCODE.TYPE.US_POSTNET)) {
    		sb.append("[D6A");
    	}
    	if(barcodeEnabled(BARCODE.TYPE.DATA_MATRIX)) {
    		// The plain Data Matrix flag sends both the ECC140 and ECC200 codes. Each ECC flag can
    		// also add its own code, so a code may appear twice.
    		sb.append("[BG0[BCC");
    	}
    	if(barcodeEnabled(BARCODE.TYPE.DATA_MATRIX_ECC140)) {
    		sb.append("[BG0");
    	}
    	if(barcodeEnabled(BARCODE.TYPE.DATA_MATRIX_ECC200)) {
    		sb.append("[BCC");
    	}
    	if(barcodeEnabled(BARCODE.TYPE.AZTEC)) {
    		sb.append("[BCH");
    	}
    	if(barcodeEnabled(BARCODE.TYPE.AZTEC_RUNES)) {
    		sb.append("[BF2");
    	}
    	if(barcodeEnabled(BARCODE.TYPE.CHINESE_SENSIBLE)) {
    		sb.append("[D4L");
    	}
    	if(barcodeEnabled(BARCODE.TYPE.QR_CODE)) {
    		sb.append("[BCD");
    	}
    	if(barcodeEnabled(BARCODE.TYPE.MICRO_QR)) {
    		sb.append("[D2U");
    	}
    	if(barcodeEnabled(BARCODE.TYPE.MAXICODE)) {
    		sb.append("[BCE");
    	}
    	// The same stored setting and codes as enableInverseColor, so a rebuild does not lose the
    	// inverse-colour state.
    	if(isEnableInverseColor()) {
    		boptions.append("V4"); //black on white reverse
    		boptions.append("YU");
    	} else {
    		boptions.append("V2");
    	}
    	
    	// Enables are sent before options, so the options apply to types that have just been
    	// enabled. Example with saveAsDefault's flags, both ECC flags false and inverse off:
    	// "B0R1R4B2B3R8B6B5[BCF[BG0[BCC[BCH[BCD", then "D5H3RQ[BHEV2".
    	sendCommand(sb.toString());
		sendCommand(boptions.toString());
	}
	
	@Override
	protected void initBarcode() {
		// Startup applies the same full enable list that a settings change produces.
		updateBarcodeEnabled();
	}
	
	private boolean barcodeEnabled(BARCODE.TYPE barcodeType) {
		String mustUri = String.format("must://bcr/barcode/%s/enable", barcodeType.name().toLowerCase());
		return McConvert.toBoolean(get(mustUri));   	
	}

	private void setMinLength(BARCODE.TYPE barcodeType, int minLen) {	
	}

	private void setMaxLength(BARCODE.TYPE barcodeType, int minLen) {	
	}
	
	private void setLength(BARCODE.TYPE barcodeType, int[] lengths) {	
	}
	
	private void sendCommand(byte[] data) {
		// The wake write comes first, so a decoder on standby is awake before the packet arrives.
		WakeUpFromStandby();
		mSerialIO.write(data);
		McSerialIO.sleep(50);
		Log.e(TAG,"Cmd: " + new String(data));
	}
	
	/**
	 * Public entry point that wraps a command string into the decoder's packet format before it is
	 * written.
	 */
	public void sendCommand(String command) {
		sendCommand(OpticonPacket.getCommandPacket(command));		
	}
	
	private void sendCommand(OpticonPacket packet) {
		byte[] data = packet.get();
		sendCommand(data);		
	}

	@Override
	protected void saveAsDefault() {
		// Immediate saving is off while the defaults are written, so save() persists them in one
		// go. It is switched back on afterwards.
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
	    	// Telepen mode is the only per-type option given a default here. Every other line sets
	    	// an enable flag.
	    	mSettings.setBarcode(
	    			BARCODE.TYPE.TELEPEN, 
	    			"mode", 
	    			"ascii");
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
	    mSettings.enableBarcode(BARCODE.TYPE.MICRO_PDF, false);
	    save();
		mSettings.setSaveImmediately(true); 	 
	}
	
	@Override
	public boolean checkFirmware() {
		// An unknown or empty version counts as incorrect. Otherwise the match must be exact.
		if(DECODER_VERSION != null && !DECODER_VERSION.isEmpty())
			return DECODER_VERSION.equals(FACTORY_FW_VERSION);
		else
			return false;
	}
	
	@Override
	public boolean isFWCorrect() {
		return checkFirmware();
	}	
	
	public boolean isEnableInverseColor() {
		String formatSetString = "must://bcr/bcr/%s";
		// Read fresh from storage on every call, so a change made through set() takes effect on
		// the next use.
		enableInvColor = McConvert.toBoolean(get(String.format(formatSetString, "inverse_color")));
		return enableInvColor;
	}
	
	@Override
	public void enableInverseColor() {
		if(isEnableInverseColor()) {
			sendCommand("V4"); //black on white reverse
			sendCommand("YU");
		} else {
			sendCommand("V2");
		}
	}
	
	@Override
	public boolean isJSCorrect() {
		return true;
	}
	
	@Override
	public void setCodeIdType(BCR.ID_SELECTOR idType) {
	}	
	
	@Override
	public void setBCRSleep(boolean enable) {	
	}
	
	@Override
	public void getFirmwareVersion() {
		// Clears stale input first so an old packet is not parsed as the version reply. The result
		// replaces DECODER_VERSION even when it is null, which makes isReady false.
		mSerialIO.clean();
		DECODER_VERSION = readSwVersion();
	}
	
	/**
	 * Writes a single byte, then pauses briefly. It is written ahead of each packet sent through
	 * sendCommand.
	 */
	private void WakeUpFromStandby() {
		mSerialIO.write((byte)0x1b);
		McSerialIO.sleep(5);
	}	
	
	/**
	 * The reset command is sent without the wake byte. The result is true only when the one byte
	 * read afterwards equals 6.
	 */
	public boolean resetDecoder() {
		mSerialIO.write(OpticonPacket.CMD_RESET);
		McSerialIO.sleep(5);
		int feedback = mSerialIO.read();
		return  (feedback==(byte)0x06);
	}	
	
	public void getSectorSize() {
		// Writes the command, its checksum from OpticonPacket.getBcc and a zero byte, then reads
		// five reply bytes after a 100-unit pause. Nothing is returned.
		mSerialIO.clean();
		mSerialIO.write(OpticonPacket.CMD_FLASH_SIZE);		
		mSerialIO.write(OpticonPacket.getBcc(OpticonPacket.CMD_FLASH_SIZE));
		mSerialIO.write((byte)0x00);
		McSerialIO.sleep(100);
		byte[] feedback = new byte[5];
		mSerialIO.read(feedback);
		byte flashType = feedback[0];
	}
	
	@Override
	public boolean checkUARTReady() {
		String swVersion = null;
		OpticonPacket packet = new OpticonPacket(OpticonPacket.TYPE.DECODED_DATA);
		sendCommand("Z1");
		mSerialIO.readPacket(packet);
		swVersion = packet.decoderVersion(); 
		if(swVersion != null && !swVersion.isEmpty()){
			initDecoder();
			return true;
		} else
			return false;
	}
	
	@Override
	public void setScreenOff(boolean isOff){
		isScreenOff = isOff;
	}

	@Override
	public void setReadIllumination(boolean continuous) {
	}

	@Override
	public void setIlluminationLevel(int mce) {
	}

	@Override
	public void setExposureTime(int time) {
	}

	@Override
	public void enableCellphoneEnhance() {
	}

	@Override
	public int getCurrentIllumLevel() {
		return 0;
	}
	
	@Override
	public void extendDecodeTime(String[] extnedTime) {		
	}
	
	private class ReadThread extends McReadThread {
		
		@Override
		public void run() {	
			// Drops bytes already buffered before the trigger took effect.
			mSerialIO.clean();
			OpticonPacket packet = new OpticonPacket(OpticonPacket.TYPE.DECODED_DATA);
			// If 1800 ms pass without a result, the trigger is raised again while mIsScanning is
			// still true.
			long tickDuraion = 1800L;
			long curTime = System.currentTimeMillis() + tickDuraion;
			do {
				mSerialIO.readPacket(packet);				
				
				// Re-trigger periodically while still scanning
				if(curTime < System.currentTimeMillis()){
					if(mIsScanning)
						McSerialIO.turnOnTrigger(true);
					curTime = System.currentTimeMillis() + tickDuraion;
				}
				
				// The loop exits when a packet has any bytes or scanning has been cleared, for
				// example by stop() or doStop.
				if(packet.size() != 0 || !mIsScanning) {
					Log.d(TAG, String.format("packet data: %s", McStringUtils.fromBytes(packet.getFrom(0))));
					// More than one byte counts as a decode. An empty or one-byte packet is
					// treated as a timeout or interruption.
					if(packet.size() > 1 ) {
						processDecodedData(packet.barcodeType(), packet.decodedData());
						McSerialIO.turnOnTrigger(false);
						// Clearing the flag here means a later doStop or stop() sees no scan in
						// progress.
						mIsScanning = false;						
					} else { //Reading timeout
						mIsScanning = false;
						// isScreenOff only silences the indicator. The log entry is still written.
						if(!isScreenOff)
							mIndicatorFail.play();
						Log.i(BLOG_TAG, "BCR: Read NG - Reading timeout or scanning interupted.");
					}
					// Both outcomes end the loop, so each scan produces at most one decode or one
					// failure.
					break;
				}				
			} while(!Thread.interrupted() && mIsScanning);
			mTriggerHandler.removeCallbacks(doStop); // Prevent to duplicate call of doStop.
			backgroundThread = null;
			Log.e(TAG, "Stopped read");
		}
	}
}
