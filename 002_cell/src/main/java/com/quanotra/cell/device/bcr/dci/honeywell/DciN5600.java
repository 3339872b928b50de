/*
 * Drives a serial barcode decoder engine. open() connects the port and reads the revision report
 * into the version and serial fields, and only then lets initDecoder() push the ID prefix,
 * trigger, standby and inverse-video settings. Settings arrive as URIs through set(), which routes
 * the bcr, barcode and indication categories to per-symbology methods; these turn most keys into
 * three-part menu commands. Every command goes through one sendCommand core, which writes the
 * bytes and retries until the reply holds an ACK. scan(), stop() and ReadThread share mIsScanning
 * and mSerialIO: the thread polls for decoded packets until data arrives or the flag clears.
 */
package com.quanotra.cell.device.bcr.dci.honeywell;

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
import com.quanotra.cell.utils.McStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Uses fields that are not declared here (mSerialIO, mSettings, mTriggerHandler, mIsScanning,
 * mRescan, mReadThread and the DECODER_* strings), so they come from McDCI and are shared with its
 * code.
 */
public class DciN5600 extends McDCI implements MiDCI {
	private static final String TAG = DciN5600.class.getSimpleName();
	/**
	 * Passed to the McDCI constructor as this decoder's name.
	 */
	public final static String NAME = "n5600";

	/**
	 * Log tag for the user-event line written when a read ends with no data.
	 */
	private final static String BLOG_TAG = "USER_EVENT_LOG";

	/**
	 * checkFirmware compares DECODER_VERSION against this string, and the constructor also reports
	 * it as DECODER_FACTORY_FW.
	 */
	private static final String FACTORY_FW_VERSION = "BI000492EAA";

	/**
	 * Has two uses: doubled, it gives the pause of 10 between a command write and reading the
	 * reply, and formatted as "5", it is the value in the standby command.
	 */
	private static final int SLEEP_TIMEOUT = 5;

	@SuppressWarnings("unused")
	private boolean PostalSetOnce = false;
	/**
	 * Last inverse-colour value read from settings by isEnableInverseColor.
	 */
	private boolean enableInvColor = false;
	/**
	 * While true, a failed read ends silently: ReadThread skips the fail indicator sound.
	 */
	boolean isScreenOff = false;

	/**
	 * Selects which identifier prefix decoded data carries. It is null until setCodeIdType runs,
	 * and addCodeID calls equals on it, so it must be set before that method is reached.
	 */
	private BCR.ID_SELECTOR mIDSelector;

	/**
	 * Sets only the identity strings. DECODER_VERSION is left unset, so isReady() stays false
	 * until readSwVersion parses a reply.
	 */
	public DciN5600(Context context) {
		super(context, NAME);
		DCI_VERSION = "ver 0.25";

		DECODER_NAME = "HoneyWell N5600";
		DECODER_MODEL = "HoneyWell N5600";
		DECODER_FACTORY_FW = FACTORY_FW_VERSION;
		mBootTime = 3000;

		// Loads the prefix type stored in settings. initDecoder sends it to the decoder again once
		// the port is open.
		if (mIDSelector == null)
			setCodeIdType(mSettings.getIDType());
	}

	@Override
	public boolean open() {
		if (isReady()) {
			return true;
		}

		// If the new link does not report ready, the handle is dropped. mSerialIO is then null,
		// which makes isReady() return false and skips the version query.
		mSerialIO = new McSerialIO(3, 115200);
		if (mSerialIO.isReady()) {
			// A single zero byte goes out and the code waits 100 before the first real command.
			mSerialIO.write((byte) 0x00);
			McSerialIO.sleep(100);
			readSwVersion();
		} else {
			mSerialIO = null;
		}

		// Readiness now depends on readSwVersion having filled DECODER_VERSION. If the engine
		// never answered, close() releases the port so a later open() starts clean.
		if (this.isReady()) {
			Log.i(TAG, "Firmware Version : %s" + this.DECODER_VERSION);
			Log.i(TAG, "Decoder Serial No : %s" + this.DECODER_ID);
			Log.i(TAG, "Engine Serial No : %s" + this.ENGINE_ID);

			// Configuration is sent only after the engine has answered the revision query.
			initDecoder();
		} else {
			Log.i(TAG, "Communication failed.");
			close();
		}

		return isReady();
	}

	/**
	 * Sends the REV INF. ? query and reads the text reply. Each field is the text between the end
	 * of one label and the start of the next label. For example, "Software Part Number:
	 * ABC\r\nSoftware Revision: ..." gives DECODER_VERSION "ABC".
	 */
	public void readSwVersion() {
		final String TAG_PRODUCT_NAME = "Product Name: ";
		final String TAG_BOOT_REVISION = "\r\nBoot Revision:";
		final String TAG_SOFTWARE_PART_NO = "Software Part Number: ";
		final String TAG_SOFTWARE_REVISION = "\r\nSoftware Revision: ";
		final String TAG_DECODER_SERIAL_NO = "Serial Number: ";
		final String TAG_SUPPORTED_IF = "\r\nSupported IF: ";

		// The engine label holds its full fixed text, so the engine serial is found only when the
		// reply contains that exact sequence.
		final String TAG_ENGINE_SERIAL_NO = "Engine Firmware Type: 6   Revision: 5   Serial Number: ";
		final String TAG_CHECKSUM = "   Checksum:";

		int start = 0;
		int end = 0;

		N56xxPacket packetCmd = new N56xxPacket(N56xxPacket.TYPE.MENU);
		packetCmd.setMenu("REV", "INF.", "?");
		N56xxPacket packetRead = sendCommand(packetCmd);

		// If the reply is empty, all fields keep their old values and the code waits 300 before
		// returning. In open() this leaves the decoder not ready.
		if (packetRead.size() != 0) {
			try {
				String result = new String(packetRead.get());

				start = result.indexOf(TAG_SOFTWARE_PART_NO) + TAG_SOFTWARE_PART_NO.length();
				end = result.indexOf(TAG_SOFTWARE_REVISION);
				// The other three fields are parsed only after the version slice. If a later label
				// is missing, substring throws: fields already assigned keep their new values and
				// the rest stay unchanged.
				if (start != -1 && end != -1) {
					DECODER_VERSION = result.substring(start, end);

					start = result.indexOf(TAG_PRODUCT_NAME) + TAG_PRODUCT_NAME.length();
					end = result.indexOf(TAG_BOOT_REVISION);
					DECODER_MODEL = result.substring(start, end);

					start = result.indexOf(TAG_DECODER_SERIAL_NO) + TAG_DECODER_SERIAL_NO.length();
					end = result.indexOf(TAG_SUPPORTED_IF);
					DECODER_ID = result.substring(start, end);

					start = result.indexOf(TAG_ENGINE_SERIAL_NO)
							+ TAG_ENGINE_SERIAL_NO.length();
					end = result.indexOf(TAG_CHECKSUM);
					ENGINE_ID = result.substring(start, end);
				}
			} catch (java.lang.StringIndexOutOfBoundsException e) {
				e.printStackTrace();
				packetRead.clear();
			}
		} else {
			packetRead.clear();
			McSerialIO.sleep(300);
		}
	}

	@Override
	public void close() {
		if (mSerialIO != null) {
			mSerialIO.closeAll();
			mSerialIO = null;
		}
		Log.i(TAG, "Communication port was closed.");
	}

	/**
	 * Order matters: the prefix type comes first, then the Code 32 leading character, the TRG STO
	 * entry, standby mode, and last the inverse-video setting read from stored settings.
	 */
	private void initDecoder() {
		Log.i(TAG, "Added code ID on all barcode to identify the barcode type: " + mIDSelector);
		// If no prefix type was ever set, it falls back to NONE. The fallback is also written to
		// the static N56xxPacket.mIDSelector, which the packet class shares across every packet.
		if (mIDSelector == null) {
			mIDSelector = BCR.ID_SELECTOR.NONE;
			N56xxPacket.mIDSelector = BCR.ID_SELECTOR.NONE;
		}

		setCodeIdType(mIDSelector);

		addCode32_LeadingA();

		sendCommand("TRG", "STO", 0);

		setStandbyMode();

		enableInverseColor();
	}

	@Override
	public boolean isReady() {
		if (mSerialIO == null) {
			return false;
		}
		return ((DECODER_VERSION != null) && !DECODER_VERSION.isEmpty()) ? true
				: false;
	}

	@Override
	protected void scan() {
		if (mIsScanning) {
			return;
		}
		if (mSerialIO != null) {
			mTriggerHandler.removeCallbacks(doStop);
			setTrigger(true);
		}

		mIsScanning = true;

		// The reader object is created once and kept for later scans.
		if (mReadThread == null) {
			mReadThread = new ReadThread();
		}
		// Stale bytes are discarded before the reader starts, so an old reply is not taken as this
		// scan's result.
		mSerialIO.clean();
		mReadThread.start();
		mTriggerHandler.postDelayed(doStop, mSettings.getReadTime());
		if (mRescan)
			McBcrMessage.sendStatus(mContext, 224);
		else
			McBcrMessage.sendStatus(mContext, 221);
	}

	@Override
	public void stop() {
		if (mIsScanning) {
			// A pending rescan is cancelled only while a scan is flagged active.
			mTriggerHandler.removeCallbacks(doScan);
		}
		McBcrMessage.sendStatus(mContext, 223);
		mIsScanning = false;

		Log.i(TAG, "Scan Stop procedure");
		McSerialIO.turnOnTrigger(false);
		if (mRescan) {
			if ( mSettings.getReadResetTime() != 100 ){
	    		if(mSerialIO != null){
	    			setTrigger(false);
	    		}
	    	}
		}else{
			if(mSerialIO != null){
				setTrigger(false);
			}
		}

		if (mSerialIO != null)
			mSerialIO.clean();
		if (mRescan)
			mTriggerHandler.postDelayed(doScan, mSettings.getReadResetTime());
	}

	/**
	 * Runs on its own thread, reading until a packet arrives, the scan flag drops or the thread is
	 * interrupted. Any of these ends the scan.
	 */
	private class ReadThread extends McReadThread {
		public void run() {
			N56xxPacket packetRead = new N56xxPacket(N56xxPacket.TYPE.DECODED_DATA);
			// The trigger is raised again every 1800, so the engine keeps scanning for the whole
			// read time.
			long tickDuraion = 300 * 6;	// 1800 ms
			long curTime = System.currentTimeMillis() + tickDuraion;

			do {

				// Reuses one packet object across passes and fills it from the port.
				mSerialIO.readPacket(packetRead);

				// re-trigger periodically while still scanning
				if (curTime < System.currentTimeMillis()) {
					// The trigger is raised again only while still scanning. The deadline is reset
					// either way, so after the flag drops the trigger is not raised again.
					if (mIsScanning) {
						setTrigger(true);
					}
					curTime = System.currentTimeMillis() + tickDuraion;
				}

				// Leaves the loop on the first pass that either has bytes or finds the scan flag
				// cleared by stop() or doStop.
				if (packetRead.size() != 0 || !mIsScanning) {
					Log.d(TAG, "packet data: " + McStringUtils.fromBytes(packetRead.getFrom(0)));

					// Only a packet longer than one byte counts as a read. Zero or one byte is a
					// timeout or an interrupted scan, and it plays the fail sound unless the
					// screen is off.
					if (packetRead.size() > 1) {
						String decoded = packetRead.decodedData();
						// Data containing RGMOD0 is not passed on and the trigger is left as it
						// is, but the scan still ends below.
						if ( decoded.indexOf("RGMOD0") == -1) {
							processDecodedData(packetRead.getBarcodeType(), decoded);
							if(mSerialIO != null){
				    			setTrigger(false);
				    		}
						}
						mIsScanning = false;
					} else {
						mIsScanning = false;
						if(!isScreenOff){
							mIndicatorFail.play();
						}
						Log.i(BLOG_TAG, "BCR: Read NG - Reading timeout or scanning interupted.");
					}
					break;
				}
			} while (!Thread.interrupted() && mIsScanning);

	    	// Cancels the stop timer because the read already ended it. Otherwise doStop would
	    	// fire later and post another stop status.
	    	mTriggerHandler.removeCallbacks(doStop);
			backgroundThread = null;
			Log.e(TAG, "Stopped read");
		}
	}

	@Override
	protected void updateFirmware(String firmwareImage) {
	}

	@Override
	public void set(String uri) {
		if (!isReady()) {
			return;
		}

		super.set(uri);

		McBcrUri bcrUri = new McBcrUri(uri);
		String category = bcrUri.getCategory();
		if (category.endsWith("bcr")) {
			setBcr(bcrUri);
		} else if (category.endsWith("barcode")) {
			setBarcode(bcrUri);
		} else if (category.endsWith("indication")) {
			setIndication(bcrUri);
		}
	}

	@Override
	protected void setBcr(McBcrUri uri) {
		super.setBcr(uri);

		if (uri.getItem() != null && !uri.getItem().isEmpty()) {
			if (uri.getItem().equals("preferred_symbology")) {
				setPreferredSymbology(uri);
				return;
			}
		}

		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("trigger_mode")) {
				setTriggerMode(uri);
				continue;
			}

			if (key.equals("centering")) {
				setCentering(uri);
				continue;
			}

			if (key.equals("decode_search_mode")) {
				setDecodeSearchMode(uri);
				continue;
			}

			if (key.equals("preferred_symbology")) {
				setPreferredSymbology(uri);
				continue;
			}
		}
	}

	/**
	 * Maps each barcode type to its handler. The postal types share setPostal and differ only in
	 * the TAL value passed. Types without a case, such as BRITISH_POSTAL, which saveAsDefault
	 * writes, send nothing.
	 */
	private void setBarcode(McBcrUri uri) {
		BARCODE.TYPE type = uri.getBarcodeType();
		
		switch (type) {
		case ALL:
			setAll(uri);
			break;
		case CODABAR:
			setCodabar(uri);
			break;
		case CODABAR_ABC:
			setCodabarABC(uri);
			break;
		case CODE_39:
			setCode39(uri);
			break;
		case CODE_32:
			setCode32(uri);
			break;
		case CODE_39_FULL_ASCII:
			setCode39FullAscii(uri);
			break;
		case INTERLEAVED_2OF5:
			setI25(uri);
			break;
		case NEC_2OF5:
			setNec2Of5(uri);
			break;
		case CODE_93:
			setCode93(uri);
			break;
		case INDUSTRIAL_2OF5:
			setIndustrial2Of5(uri);
			break;
		case MATRIX_2OF5:
			setMatrix2Of5(uri);
			break;
		case IATA:
			setIata(uri);
			break;
		case CODE_11:
			setCode11(uri);
			break;
		case CODE_11_ONE_CHECKDIGIT:
			setCode11_One_CheckDigit(uri);
			break;
		case CODE_11_TWO_CHECKDIGITS:
			setCode11_Two_CheckDigit(uri);
			break;
		case CODE_128:
			setCode128(uri);
			break;
		case ISBT_128:
			setIsbt128(uri);
			break;
		case GS1_128:
			setGs1(uri);
			break;
		case UPC_A:
			setUpcA(uri);
			break;
		case UPC_A_ADDON:
			setUpcA_Addon(uri);
			break;
		case COUPON_CODE:
			setCouponCode(uri);
			break;
		case UPC_E:
			setUpcE(uri);
			break;
		case UPC_E_ADDON:
			setUpcE_Addon(uri);
			break;
		case EAN_13:
			setEan13(uri);
			break;
		case EAN_13_ADDON:
			setEan13_Addon(uri);
			break;
		case ISBN:
			setIsbn(uri);
			break;
		case EAN_8:
			setEan8(uri);
			break;
		case EAN_8_ADDON:
			setEan8_Addon(uri);
			break;
		case MSI_PLESSEY:
			setMsi(uri);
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
		case TRIOPTIC:
			setTrioptic(uri);
			break;
		case CODABLOCK_A:
			setCodaBlockA(uri);
			break;
		case CODABLOCK_F:
			setCodaBlockF(uri);
			break;
		case PDF417:
			setPdf417(uri);
			break;
		case MICRO_PDF:
			setMicroPdf417(uri);
			break;
		case COMPOSITE:
			setComposite(uri);
			break;
		case TLC_39:
			setTlc39(uri);
			break;
		case QR_CODE:
			setQrCode(uri);
			break;
		case DATA_MATRIX:
			setDataMatrix(uri);
			break;
		case MAXICODE:
			setMaxicode(uri);
			break;
		case AZTEC:
			setAztec(uri);
			break;
		case CHINESE_SENSIBLE:
			setChineseSensible(uri);
			break;
		case CHINESE_POST:
			setChinese2Of5(uri);
			break;
		case KOREAN_POST:
			setKorean3Of5(uri);
			break;

		// Each number is the value setPostal sends with the POS TAL entry for that postal type.
		case AUSTRALIAN_POSTAL:
			setPostal(uri, 1);
			break;
		case UK_POSTAL:
			setPostal(uri, 7);
			break;
		case CANADIAN_POSTAL:
			setPostal(uri, 30);
			break;
		case INTELLIGENT_MAIL:
			setPostal(uri, 10);
			break;
		case JAPANESE_POSTAL:
			setPostal(uri, 3);
			break;
		case KIX_CODE:
			setPostal(uri, 4);
			break;
		case US_PLANET:
			setPostal(uri, 5);
			break;
		case POSTAL_4I:
			setPostal(uri, 9);
			break;
		case US_POSTNET:
			setPostal(uri, 6);
			break;
		case INFO_MAIL:
			setPostal(uri, 2);
			break;
		case TELEPEN:
			setTelepen(uri);
			break;
		default:
		}
	}

	/**
	 * Sets the usual handler pattern: TAG is the three-letter menu prefix, enable maps to ENA, and
	 * each length key is checked against its own range. An out-of-range length is skipped without
	 * error, and min is never compared with max.
	 */
	private void setKorean3Of5(McBcrUri uri) {
		final String TAG = "KPC";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
				continue;
			}

			if (key.equals("transmit_checkdigit")) {
				boolean transmit = McConvert.toBoolean(uri.getAsString(key));
				// Passing a char selects the int overload of sendCommand, so the value sent is the
				// character code: 49 for '1' and 48 for '0'.
				sendCommand(TAG, "CHK", (transmit ? '1' : '0'));
				continue;
			}

			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				// Accepts lengths 2 to 60 inclusive. For example, 1 or 61 is dropped and 60 is
				// sent.
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Like the Korean handler, but it has no check-digit key and allows lengths 2 to 80.
	 */
	private void setChinese2Of5(McBcrUri uri) {
		final String TAG = "CPC";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
				continue;
			}

			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 80)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 80)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Allows lengths 1 to 7833, so a one-character minimum is valid here, unlike most linear
	 * types.
	 */
	private void setChineseSensible(McBcrUri uri) {
		final String TAG = "HX_";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
				continue;
			}

			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 7833)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 7833)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Allows lengths 1 to 3832.
	 */
	private void setAztec(McBcrUri uri) {
		final String TAG = "AZT";

		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
				continue;
			}

			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 3832)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 3832)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}		
	}

	/**
	 * The prefix is MAX, so the max-length command reads MAX MAX. Lengths run from 1 to 150.
	 */
	private void setMaxicode(McBcrUri uri) {
		final String TAG = "MAX";

		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
				continue;
			}

			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 150)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 150)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Allows lengths 1 to 3116.
	 */
	private void setDataMatrix(McBcrUri uri) {
		final String TAG = "IDM";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
				continue;
			}				

			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 3116)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 3116)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Allows lengths 1 to 7089, the widest range in this file.
	 */
	private void setQrCode(McBcrUri uri) {
		final String TAG = "QRC";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
				continue;
			}

			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 7089)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 7089)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Handles only the enable key; it has no length limits.
	 */
	private void setTlc39(McBcrUri uri) {
		final String TAG = "T39";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
				continue;
			}
		}
	}

	/**
	 * Enabling composites also switches UPC composites and sets GS1 emulation to 3, or 0 when
	 * disabling. Keys are applied in URI order, so a later upc_ean or emulation key in the same
	 * URI overrides those values.
	 */
	private void setComposite(McBcrUri uri) {
		final String TAG = "COM";
		
		String tagGS1EMU = "EAN";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
				sendCommand(TAG, "UPC", enable);
				if(enable){
					sendCommand(tagGS1EMU,"EMU", 3); 
				}else{
					sendCommand(tagGS1EMU,"EMU", 0); 
				}
				continue;
			}
			if (key.equals("upc_ean")) {
				boolean uceanable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "UPC", uceanable);
				continue;
			}
			// Known names map to the chars '1' to '4' and '0', which go through the int overload.
			// Any other name sends nothing.
			if (key.equals("emulation")) {
				String emu = uri.getAsString(key);
				if(emu.equals("gs1_128")){
					sendCommand(tagGS1EMU,"EMU",'1');
				}else if(emu.equals("gs1_databar")){
					sendCommand(tagGS1EMU,"EMU",'2');
				}else if(emu.equals("code_expansion_off")){
					sendCommand(tagGS1EMU,"EMU",'3');
				}else if(emu.equals("ean8_to_ean13")){
					sendCommand(tagGS1EMU,"EMU",'4');
				}else if(emu.equals("none")){
					sendCommand(tagGS1EMU,"EMU",'0');
				}
				continue;
			}
			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				// Allows lengths 1 to 2435.
				if ((len < 1) || (len > 2435)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}
			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 2435)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Allows lengths 1 to 366.
	 */
	private void setMicroPdf417(McBcrUri uri) {
		final String TAG = "MPD";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
				continue;
			}

			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 366)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 366)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Allows lengths 1 to 2750.
	 */
	private void setPdf417(McBcrUri uri) {
		final String TAG = "PDF";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
				continue;
			}
			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 2750)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}
			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 2750)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Allows lengths 1 to 2048.
	 */
	private void setCodaBlockF(McBcrUri uri) {
		final String TAG = "CBF";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
				continue;
			}
			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 2048)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}
			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 2048)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}		
	}

	/**
	 * Allows lengths 1 to 600.
	 */
	private void setCodaBlockA(McBcrUri uri) {
		final String TAG = "CBA";

		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
				continue;
			}
			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 600)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 1) || (len > 600)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Handles only the enable key.
	 */
	private void setTrioptic(McBcrUri uri) {
		final String TAG = "TRI";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
				continue;
			}
		}		
	}

	/**
	 * Allows lengths 4 to 74, so 2 or 3 is skipped.
	 */
	private void setGs1DatabarExpanded(McBcrUri uri) {
		final String TAG = "RSE";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
				continue;
			}

			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 4) || (len > 74)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}
			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 4) || (len > 74)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}	
	}

	/**
	 * Handles only the enable key.
	 */
	private void setGs1DatabarLimited(McBcrUri uri) {
		final String TAG = "RSL";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
			}
		}		
	}

	/**
	 * Handles only the enable key.
	 */
	private void setGs1Databar(McBcrUri uri) {
		final String TAG = "RSS";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
			}
		}
	}

	/**
	 * Starts from the stored check settings, so a URI carrying only check_mode or only
	 * transmit_checkdigit is combined with the stored value of the other. The enable key also
	 * sends CHK, 0 or 6, from the stored verify flag; if check keys appear too, the CHK sent after
	 * the loop comes last and wins.
	 */
	private void setMsi(McBcrUri uri) {
		final String TAG = "MSI";
		
		String MUST_URI_MSI_VERIFY_CHECKDIGITS = "must://bcr/barcode/msi/%s";
		boolean isChkCalculation = McConvert.toBoolean(get(String.format(MUST_URI_MSI_VERIFY_CHECKDIGITS, "verify_checkdigits")));
		BARCODE.MSI_PLESSEY_CHECK_MODE checkMode = BARCODE.MSI_PLESSEY_CHECK_MODE.get(get(String.format(MUST_URI_MSI_VERIFY_CHECKDIGITS, "check_mode")));
		boolean checkTransmit = McConvert.toBoolean(get(String.format(MUST_URI_MSI_VERIFY_CHECKDIGITS, "transmit_checkdigit")));
		boolean checkDigitChanged = false;
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
				if (isChkCalculation) {
					sendCommand(TAG, "CHK", 0);
				}
				else {
					sendCommand(TAG, "CHK", 6);
				}
				continue;
			}
				
			if (key.equals("check_mode")) {
				String mode = uri.getAsString(key);
				checkMode = BARCODE.MSI_PLESSEY_CHECK_MODE.get(mode);
				
				checkDigitChanged = true;
				continue;
			}

			if (key.equals("transmit_checkdigit")) {
				boolean transmit = McConvert.toBoolean(uri.getAsString(key));
				checkTransmit = transmit;
				checkDigitChanged = true;
				
				continue;
			}

			if (key.equals("addon_required")) {
				boolean required = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ARQ", required);
				continue;
			}

			if (key.equals("addon_separator")) {
				boolean separator = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ADS", separator);
				continue;
			}

			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				// Allows lengths 4 to 48.
				if ((len < 4) || (len > 48)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 4) || (len > 48)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
		// CHK is sent once after the loop when either key appeared: 0 for Mod 10, 2 for two Mod 10,
		// 4 for Mod 10 and Mod 11, one more when the check digits are sent, and 6 for none.
		if (checkDigitChanged) {
			// For example, MOD_10_10 with transmit on gives 2 + 1 = 3. NONE always sends 6,
			// whatever the transmit setting.
			int check = checkMode == BARCODE.MSI_PLESSEY_CHECK_MODE.NONE ? 6
					: checkMode == BARCODE.MSI_PLESSEY_CHECK_MODE.MOD_10_10 ? 2
					: checkMode == BARCODE.MSI_PLESSEY_CHECK_MODE.MOD_10 ? 0 : 4;
			sendCommand(TAG, "CHK", check == 6 || !checkTransmit ? check : check + 1);
		}
	}

	/**
	 * Has no length keys; it handles enable, check-digit checking (CKX), add-on required (ARQ) and
	 * add-on separator (ADS).
	 */
	private void setEan8(McBcrUri uri) {
		final String TAG = "EA8";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
				continue;
			}
			if (key.equals("verify_checkdigits")) {
				boolean required = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "CKX", required);
				continue;
			}
			if (key.equals("addon_required")) {
				boolean required = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ARQ", required);
				continue;
			}
			if (key.equals("addon_separator")) {
				boolean separator = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ADS", separator);
				continue;
			}	
		}	
	}

	/**
	 * Ignores the URI keys and reads the stored ean_8_addon enable flag instead, so it only has an
	 * effect once that value is in settings. AD2 and AD5 are always switched together.
	 */
	private void setEan8_Addon(McBcrUri uri) {
		final String TAG = "EA8";
		
		String MUST_URI_EAN8_ADDON = "must://bcr/barcode/ean_8_addon/%s";
		boolean enable = McConvert.toBoolean((get(String.format(MUST_URI_EAN8_ADDON,"enable"))));
		if (enable) {
			sendCommand(TAG, "AD2", 1);
			sendCommand(TAG, "AD5", 1);
		} else {
			sendCommand(TAG, "AD2", 0);
			sendCommand(TAG, "AD5", 0);
		}
	}

	/**
	 * Sends ISB under the EAN-13 prefix rather than a prefix of its own.
	 */
	private void setIsbn(McBcrUri uri) {
		final String TAG = "E13";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ISB", enable);				
			}
		}		
	}

	/**
	 * Uses the same four keys as EAN-8, sent under the E13 prefix.
	 */
	private void setEan13(McBcrUri uri) {
		final String TAG = "E13";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
				continue;
			}
			if (key.equals("verify_checkdigits")) {
				boolean required = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "CKX", required);
				continue;
			}
			if (key.equals("addon_required")) {
				boolean required = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ARQ", required);
				continue;
			}
			if (key.equals("addon_separator")) {
				boolean separator = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ADS", separator);
				continue;
			}	
		}
	}

	/**
	 * Like the EAN-8 add-on handler: it reads the stored flag and sets AD2 and AD5 as a pair.
	 */
	private void setEan13_Addon(McBcrUri uri) {
		final String TAG = "E13";
		
		String MUST_URI_EAN13_ADDON = "must://bcr/barcode/ean_13_addon/%s";
		boolean enable = McConvert.toBoolean((get(String.format(MUST_URI_EAN13_ADDON,"enable"))));
		if (enable) {
			sendCommand(TAG, "AD2", 1);
			sendCommand(TAG, "AD5", 1);
		} else {
			sendCommand(TAG, "AD2", 0);
			sendCommand(TAG, "AD5", 0);
		}
	}

	/**
	 * Enabling sends both EN0 and EN1 with the same value. This handler also supports expand (EXP)
	 * and number_system (NSX).
	 */
	private void setUpcE(McBcrUri uri) {
		final String TAG = "UPE";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "EN0", enable);
				sendCommand(TAG, "EN1", enable);
				continue;
			}
			if (key.equals("verify_checkdigits")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "CKX", enable);
				continue;
			}
			if (key.equals("expand")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "EXP", enable);
				continue;
			}
			if (key.equals("number_system")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "NSX", enable);
				continue;
			}
			if (key.equals("addon_required")) {
				boolean required = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ARQ", required);
				continue;
			}
			if (key.equals("addon_separator")) {
				boolean separator = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ADS", separator);
				continue;
			}	
		}	
	}

	/**
	 * Reads the stored upc_e_addon enable flag, not the URI, and sets AD2 and AD5 together.
	 */
	private void setUpcE_Addon(McBcrUri uri) {
		final String TAG = "UPE";
		
		String MAST_URI_EAN13_ADDON = "must://bcr/barcode/upc_e_addon/%s";
		boolean enable = McConvert.toBoolean(get(String.format(MAST_URI_EAN13_ADDON, "enable")));
		if (enable) {
			sendCommand(TAG, "AD2", 1);
			sendCommand(TAG, "AD5", 1);
		} else {
			sendCommand(TAG, "AD2", 0);
			sendCommand(TAG, "AD5", 0);
		}
	}

	/**
	 * Handles only the enable key.
	 */
	private void setCouponCode(McBcrUri uri) {
		final String TAG = "CPN";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
			}
		}	
	}

	/**
	 * Handles the same keys as UPC-E except expand.
	 */
	private void setUpcA(McBcrUri uri) {
		final String TAG = "UPA";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
				continue;
			}
			if (key.equals("verify_checkdigits")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "CKX", enable);
				continue;
			}
			if (key.equals("number_system")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "NSX", enable);
				continue;
			}
			if (key.equals("addon_required")) {
				boolean required = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ARQ", required);
				continue;
			}
			if (key.equals("addon_separator")) {
				boolean separator = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ADS", separator);
				continue;
			}
		}
	}

	/**
	 * Reads the stored upc_a_addon flag and sets AD2 and AD5 together.
	 */
	private void setUpcA_Addon(McBcrUri uri) {
		final String TAG = "UPA";
		
		String MAST_URI_UPCA_ADDON = "must://bcr/barcode/upc_a_addon/%s";
		boolean enable = McConvert.toBoolean(get(String.format(MAST_URI_UPCA_ADDON, "enable")));
		if (enable) {
			sendCommand(TAG, "AD2", 1);
			sendCommand(TAG, "AD5", 1);
		} else {
			sendCommand(TAG, "AD2", 0);
			sendCommand(TAG, "AD5", 0);
		}
	}

	/**
	 * The original key maps to the OLD entry. Lengths run from 2 to 60.
	 */
	private void setTelepen(McBcrUri uri) {
		final String TAG = "TEL";

		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
				continue;
			}
			if (key.equals("original")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "OLD", enable);
				continue;
			}
			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}		
	}

	/**
	 * Allows lengths 2 to 60.
	 */
	private void setGs1(McBcrUri uri) {
		final String TAG = "GS1";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
				continue;
			}
			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Handles only the enable key.
	 */
	private void setIsbt128(McBcrUri uri) {
		final String TAG = "ISB";
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
			}
		}
	}

	/**
	 * Allows lengths 2 to 60.
	 */
	private void setCode128(McBcrUri uri) {
		final String TAG = "128";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
				continue;
			}
			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Both checksum keys write the same CK2 setting: check_one_checksum sends its value and
	 * check_two_checksum sends the inverse. When both appear, the later key in the URI wins; for
	 * example, check_two_checksum true sends false.
	 */
	private void setCode11(McBcrUri uri) {
		final String TAG = "C11";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
				continue;
			}
			
			if (key.equals("check_one_checksum")) {
				boolean required = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "CK2", required);
				continue;
			}
			
			if (key.equals("check_two_checksum")) {
				boolean required = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "CK2", !required);
				continue;
			}
			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}
			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Acts only when the stored flag is enabled, sending CK2 0. Disabling it sends nothing.
	 */
	private void setCode11_One_CheckDigit(McBcrUri uri) {
		final String TAG = "C11";
		
		String MUST_URI_CODE11_ONE_CHECKDIGIT = "must://bcr/barcode/code_11_one_checkdigit/%s";
		boolean enable = McConvert.toBoolean((get(String.format(MUST_URI_CODE11_ONE_CHECKDIGIT, "enable"))));
		if (enable) {
			sendCommand(TAG, "CK2", 0);
		}
	}
	

	/**
	 * Acts only when enabled, sending CK2 1. Disabling sends nothing.
	 */
	private void setCode11_Two_CheckDigit(McBcrUri uri) {
		final String TAG = "C11";
		
		String MUST_URI_CODE11_TWO_CHECKDIGITS = "must://bcr/barcode/code_11_two_checkdigits/%s";
		boolean enable = McConvert.toBoolean((get(String.format(MUST_URI_CODE11_TWO_CHECKDIGITS, "enable"))));
		if (enable) {
			sendCommand(TAG, "CK2", 1);
		}
	}
	

	/**
	 * Allows lengths 2 to 60.
	 */
	private void setMatrix2Of5(McBcrUri uri) {
		final String TAG = "X25";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
				continue;
			}

			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Allows lengths 2 to 60.
	 */
	private void setIata(McBcrUri uri) {
		final String TAG = "A25";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
				continue;
			}

			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Allows lengths 2 to 60.
	 */
	private void setIndustrial2Of5(McBcrUri uri) {
		final String TAG = "R25";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
				continue;
			}
			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Allows lengths 2 to 60.
	 */
	private void setCode93(McBcrUri uri) {
		final String TAG = "C93";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);				
				continue;
			}
			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
	}

	/**
	 * Stored verify and transmit flags are the baseline, and URI keys only update them. One CK2
	 * value is then sent after the loop, only if either key appeared.
	 */
	private void setNec2Of5(McBcrUri uri) {
		String MUST_URI_N2OF5_VERIFY_CHECKDIGITS = "must://bcr/barcode/nec_2of5/%s";
		@SuppressWarnings("unused")
		boolean isChkCalculation = McConvert.toBoolean(get(String.format(MUST_URI_N2OF5_VERIFY_CHECKDIGITS, "verify_checkdigits")));
		@SuppressWarnings("unused")
		boolean isTransmit = McConvert.toBoolean(get(String.format(MUST_URI_N2OF5_VERIFY_CHECKDIGITS, "transmit_checkdigit")));
		boolean checkDigitChanged = false;
		
		final String TAG = "N25";

		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
				continue;
			}
			
			if (key.equals("verify_checkdigits")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				isChkCalculation = enable;
				checkDigitChanged = true;
				continue;
			}
			if (key.equals("transmit_checkdigit")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				isTransmit = enable;
				checkDigitChanged = true;
				continue;
			}
			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
		
		// Verify off sends '0' whatever the transmit flag says; verify on sends '1' without
		// transmit and '2' with it. These chars reach the int overload as their character codes.
		if (checkDigitChanged) {
			if (isChkCalculation) {
				if (isTransmit)
					sendCommand(TAG, "CK2", '2');
				else
					sendCommand(TAG, "CK2", '1');
			}
			else {
				sendCommand(TAG, "CK2", '0');
			}
		}
	}

	/**
	 * Uses the same check-digit scheme as the NEC handler, under the I25 prefix.
	 */
	private void setI25(McBcrUri uri) {
		String MUST_URI_I25_VERIFY_CHECKDIGITS = "must://bcr/barcode/interleaved_2of5/%s";
		@SuppressWarnings("unused")
		boolean isChkCalculation = McConvert.toBoolean(get(String.format(MUST_URI_I25_VERIFY_CHECKDIGITS, "verify_checkdigits")));
		@SuppressWarnings("unused")
		boolean isTransmit = McConvert.toBoolean(get(String.format(MUST_URI_I25_VERIFY_CHECKDIGITS, "transmit_checkdigit")));
		boolean checkDigitChanged = false;
		
		final String TAG = "I25";

		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
				continue;
			}
			
			if (key.equals("verify_checkdigits")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				isChkCalculation = enable;
				checkDigitChanged = true;
				continue;
			}
			if (key.equals("transmit_checkdigit")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				isTransmit = enable;
				checkDigitChanged = true;
				continue;
			}
			
			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}

			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}

		// For example, stored verify true with a URI carrying only transmit_checkdigit false sends
		// CK2 '1'.
		if (checkDigitChanged) {
			if (isChkCalculation) {
				if(isTransmit)
					sendCommand(TAG, "CK2", '2');
				else
					sendCommand(TAG, "CK2", '1');
			}
			else {
				sendCommand(TAG, "CK2", '0');
			}
		}
	}

	/**
	 * Full ASCII is a C39 entry (ASC), not a prefix of its own.
	 */
	private void setCode39FullAscii(McBcrUri uri) {
		final String TAG = "C39";

		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ASC", enable);
			}
		}
	}

	/**
	 * Code 32 is also a C39 entry (B32). initDecoder separately adds a leading character to its
	 * output.
	 */
	private void setCode32(McBcrUri uri) {
		final String TAG = "C39";

		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "B32", enable);
			}
		}
	}

	/**
	 * Uses the NEC-style check-digit logic, plus SSX for start/stop characters and APP for append.
	 */
	private void setCode39(McBcrUri uri) {
		String MUST_URI_C39_VERIFY_CHECKDIGITS = "must://bcr/barcode/code39/%s";
		boolean isChkCalculation = McConvert.toBoolean(get(String.format(MUST_URI_C39_VERIFY_CHECKDIGITS, "verify_checkdigits")));
		boolean isTransmit = McConvert.toBoolean(get(String.format(MUST_URI_C39_VERIFY_CHECKDIGITS, "transmit_checkdigit")));
		boolean checkDigitChanged = false;
		
		final String TAG = "C39";

		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
				continue;
			}
			if (key.equals("transmit_stsp")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "SSX", enable);
				continue;
			}
			
			if (key.equals("verify_checkdigits")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				isChkCalculation = enable;
				checkDigitChanged = true;
				continue;
			}
			if (key.equals("transmit_checkdigit")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				isTransmit = enable;
				checkDigitChanged = true;
				
				continue;
			}
			
			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}
			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
			if (key.equals("append")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "APP", enable);
			}
		}

		// Sent once after the loop, so the last values of both flags in the URI decide it.
		if (checkDigitChanged) {
			if (isChkCalculation) {
				if (isTransmit)
					sendCommand(TAG, "CK2", '2');
				else
					sendCommand(TAG, "CK2", '1');
			} else {
				sendCommand(TAG, "CK2", '0');
			}
		}
	}

	/**
	 * Uses the same check-digit logic, plus SSX and CCT (concatenation).
	 */
	private void setCodabar(McBcrUri uri) {
		String MUST_URI_CBR_VERIFY_CHECKDIGITS = "must://bcr/barcode/codabar/%s";
		boolean isChkCalculation = McConvert.toBoolean(get(String.format(MUST_URI_CBR_VERIFY_CHECKDIGITS, "verify_checkdigits")));
		boolean isTransmit = McConvert.toBoolean(get(String.format(MUST_URI_CBR_VERIFY_CHECKDIGITS, "transmit_checkdigit")));
		boolean checkDigitChanged = false;
		
		final String TAG = "CBR";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "ENA", enable);
				continue;
			}
			if (key.equals("transmit_stsp")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "SSX", enable);
				continue;
			}
			if (key.equals("verify_checkdigits")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				isChkCalculation = enable;
				checkDigitChanged = true;
				continue;
			}
			if (key.equals("transmit_checkdigit")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				isTransmit = enable;
				checkDigitChanged = true;
				continue;
			}
			if (key.equals("concatenation")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "CCT", enable);
				continue;
			}
			if (key.equals("min_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MIN", len);
				continue;
			}
			if (key.equals("max_length")) {
				int len = McConvert.toInt(uri.getAsString(key));
				if ((len < 2) || (len > 60)) {
					continue;
				}
				sendCommand(TAG, "MAX", len);
				continue;
			}
		}
		
		if (checkDigitChanged) {
			if (isChkCalculation) {
				if (isTransmit)
					sendCommand(TAG, "CK2", '2');
				else
					sendCommand(TAG, "CK2", '1');
			}
			else {
				sendCommand(TAG, "CK2", '0');
			}
		}
	}

	/**
	 * Writes the same CCT entry as the Codabar concatenation key, so whichever is applied later
	 * decides it.
	 */
	private void setCodabarABC(McBcrUri uri) {
		final String TAG = "CBR";
		
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand(TAG, "CCT", enable);
			}
		}
	}

	/**
	 * Reads the stored enable flag of all ten postal types handled in setBarcode and returns true
	 * if any is set. It reads settings, not the URI.
	 */
	private boolean getPostalEnabled(){
		ArrayList<Boolean> pas = new ArrayList<Boolean>();
		
		pas.clear();
		pas.add(mSettings.getBoolean("barcode", "australian_postal", "enable"));
		pas.add(mSettings.getBoolean("barcode", "uk_postal", "enable"));
		pas.add(mSettings.getBoolean("barcode", "canadian_postal", "enable"));
		pas.add(mSettings.getBoolean("barcode", "intelligent_mail", "enable"));
		pas.add(mSettings.getBoolean("barcode", "japanese_postal", "enable"));
		pas.add(mSettings.getBoolean("barcode", "kix_code", "enable"));
		pas.add(mSettings.getBoolean("barcode", "us_planet", "enable"));
		pas.add(mSettings.getBoolean("barcode", "postal_4i", "enable"));
		pas.add(mSettings.getBoolean("barcode", "us_postnet", "enable"));
		pas.add(mSettings.getBoolean("barcode", "info_mail", "enable"));
		
		if (pas.contains(true))
			return true;
		else
			return false;
	}

	/**
	 * Enabling sends TAL 0 and then this type's value. Disabling sends TAL 0 only when no postal
	 * type is enabled in settings, and only once until one is enabled again.
	 */
	private void setPostal(McBcrUri uri, int postal) {
		final String TAG = "POS";

		String enable = uri.getAsString("enable");
		if (enable != null) {
			if (McConvert.toBoolean(enable)) {
				sendCommand(TAG, "TAL", 0);
				sendCommand(TAG, "TAL", postal);
				PostalSetOnce = false;
			} else {
				// For example, disabling UK postal while Australian postal is still stored as
				// enabled sends nothing and clears the flag.
				if (!getPostalEnabled()){
					if (!PostalSetOnce) {
						sendCommand(TAG, "TAL", 0);
						PostalSetOnce = true;
					} 
				}else
					PostalSetOnce = false;
			}
        }

		// These two CKX commands go out on every call, even when the URI has no enable key.
		sendCommand("PLN", "CKX", 1);
		sendCommand("NET", "CKX", 1);
	}

	/**
	 * Sends a single ALL ENA command that switches every symbology at once.
	 */
	private void setAll(McBcrUri uri) {
		String[] keys = uri.getKeys();
		for (String key : keys) {
			if (key.equals("enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				sendCommand("ALL", "ENA", enable);
			}
		}
	}

	/**
	 * ON and OFF send DEC WIN with the char '1' or '0', which goes through the int overload. The
	 * four edge positions send DEC with an empty command and a text value.
	 */
	private void setCentering(McBcrUri uri) {
		final String TAG = "DEC";

		String value = uri.getAsString("centering");
		N56xxPacket.CENTERING centering = N56xxPacket.CENTERING.get(value);
		switch (centering) {
		case ON:
			sendCommand(TAG, "WIN", '1');
			break;
		case OFF:
			sendCommand(TAG, "WIN", '0');
			break;
		case TOP:
			sendCommand(TAG, "", "TOP");
			break;
		case BOTTOM:
			sendCommand(TAG, "", "BOT");
			break;
		case LEFT:
			sendCommand(TAG, "", "LFT");
			break;
		case RIGHT:
			sendCommand(TAG, "", "RGT");
			break;
		default:
		}
	}

	/**
	 * Sends the search mode as the text "0", "1" or "2". Unmatched values send nothing.
	 */
	private void setDecodeSearchMode(McBcrUri uri) {
		final String TAG = "DEC";

		String value = uri.getAsString("decode_search_mode");
		N56xxPacket.DECODE_SEARCH_MODE searchMode = N56xxPacket.DECODE_SEARCH_MODE.get(value);
		switch (searchMode) {
		case FULL:
			sendCommand(TAG, "MOD", "0");
			break;
		case QUICK:
			sendCommand(TAG, "MOD", "1");
			break;
		case LINEAR:
			sendCommand(TAG, "MOD", "2");
			break;
		default:
		}
	}

	/**
	 * Most modes set TRG MOD to a single digit. The streaming and phone modes use the PAP prefix
	 * instead; the phone modes send an empty value.
	 */
	private void setTriggerMode(McBcrUri uri) {
		final String TAG = "TRG";
		
		String value = uri.getAsString("trigger_mode");
		N56xxPacket.TRIGGER_MODE triggerMode = N56xxPacket.TRIGGER_MODE.get(value);
		switch (triggerMode) {
		case MANUAL_SERIAL:
			sendCommand(TAG, "MOD", "0");
			break;
		case MANUAL_LOW_POWER:
			sendCommand(TAG, "MOD", "2");
			break;
		case SNAP_AND_SHIP:
			sendCommand(TAG, "MOD", "6");
			break;
		case SCAN_STAND:
			sendCommand(TAG, "MOD", "4");
			break;
		case PRESENTATION:
			sendCommand(TAG, "MOD", "3");
			break;
		case HOST_NOTIFY:
			sendCommand(TAG, "MOD", "5");
			break;
		case STREAMING_PRESENTATION_NORMAL:
			sendCommand("PAP", "SP", "N");
			break;
		case STREAMING_PRESENTATION_ENHANCED:
			sendCommand("PAP", "SP", "E");
			break;
		case HANDHELD_PHONE:
			sendCommand("PAP", "HHC", "");
			break;
		case PRESENTATION_PHONE:
			sendCommand("PAP", "SPC", "");
			break;
		default:
		}
	}

	/**
	 * With an item path, each key sets one part of the preferred-symbology feature. With no item,
	 * only the value "default" has an effect, sending PRF DEF; any other value is ignored.
	 */
	private void setPreferredSymbology(McBcrUri uri) {
		final String TAG = "PRF";

		if (uri.getItem() != null && !uri.getItem().isEmpty()) {
			String[] keys = uri.getKeys();
			for (String key : keys) {
				if (key.equals("enable")) {
					boolean enable = McConvert.toBoolean(uri.getAsString(key));
					sendCommand(TAG, "ENA", enable);
					continue;
				}
				
				if (key.equals("high_priority")) {
					String value = uri.getAsString(key);
					byte id = HoneyWellCodeID.getCodeId(value);
					// The code id is formatted as two uppercase hex digits; for example, 10
					// becomes "0A".
					sendCommand(TAG, "COD", String.format("%02X", id));
					continue;
				}
				
				if (key.equals("low_priority")) {
					String value = uri.getAsString(key);
					// Builds the CSV list into one string. Ids of 0 are skipped and the rest are
					// joined with FF, so ids 10 and 33 become "0AFF21".
					String[] values = McConvert.CSVtoStringArray(value);
					StringBuilder sb = new StringBuilder();
					for (String type : values) {
						byte id = HoneyWellCodeID.getCodeId(type);
						if (id == 0) {
							continue;
						}

						if (sb.length() > 0) {
							sb.append("FF");
						}
						sb.append(String.format("%02X", id));
					}

					sendCommand(TAG, "BLK", sb.toString());
					continue;
				}
				
				if (key.equals("timeout")) {
					int time = McConvert.toInt(uri.getAsString(key));
					// The timeout is sent as a decimal string.
					sendCommand(TAG, "PTO", String.format("%d", time));
					continue;
				}
				
				if (key.equals("default")) {
					String value = uri.getAsString(key);
					byte id = HoneyWellCodeID.getCodeId(value);
					sendCommand(TAG, "COD", String.format("%02X", id));
					continue;
				}
			}
		} else {
			String value = uri.getAsString("preferred_symbology");
			if ("default".equals(value)) {
				sendCommand(TAG, "DEF", "");
			}
		}
	}

	/**
	 * Wraps an integer value in a MENU packet; the other two overloads below do the same for text
	 * and boolean values. The packet's setMenu decides how each value is rendered.
	 */
	private N56xxPacket sendCommand(String item, String cmd, int value) {
		N56xxPacket command = new N56xxPacket(N56xxPacket.TYPE.MENU);
		command.setMenu(item, cmd, value);
		return sendCommand(command);
	}

	private N56xxPacket sendCommand(String item, String cmd, String value) {
		N56xxPacket command = new N56xxPacket(N56xxPacket.TYPE.MENU);
		command.setMenu(item, cmd, value);
		return sendCommand(command);
	}

	private N56xxPacket sendCommand(String item, String cmd, boolean check) {
		N56xxPacket command = new N56xxPacket(N56xxPacket.TYPE.MENU);
		command.setMenu(item, cmd, check);
		return sendCommand(command);
	}

	/**
	 * Every command passes through here. A running scan is stopped, or a rescan is re-armed,
	 * before the write and again afterwards. There are at most three attempts, and the last reply
	 * is returned whether or not it was acknowledged.
	 */
	private N56xxPacket sendCommand(byte[] cmd) {
		boolean isRetry = false;
		N56xxPacket response = new N56xxPacket(N56xxPacket.TYPE.RESPONSE);

		int count = 0;
		boolean needRescan = false;

		// In rescan mode it calls scan(true) before and after the write. Otherwise an active scan
		// is stopped first, so the reply is read while no scan is running.
		if (mRescan) {
			scan(true);
			needRescan = true;
			McSerialIO.sleep(200);
		} else if (mIsScanning) {
			stop();
			McSerialIO.sleep(200);
		}

		do {
			mSerialIO.write(cmd);
			McSerialIO.sleep(SLEEP_TIMEOUT * 2);

			mSerialIO.readPacket(response);

			// check response for ACK
			isRetry = (response.indexOf((byte) 0x06) >= 0) ? false
					: true;
			
			// Success means an ASCII ACK byte (0x06) appears anywhere in the reply. On failure the
			// wake-up line is pulsed high for 10, then the code waits 150 before retrying.
			if (isRetry) {
				Log.e(TAG, "Command failed : " + new String(cmd));
	            McSerialIO.setCR8000WakeUp(true);
	            McSerialIO.sleep(10);
	            McSerialIO.setCR8000WakeUp(false);
	            McSerialIO.sleep(150);
			}else{
				Log.e(TAG, "Cmd OK : " + new String(cmd)+", Read Count = "+count);
			}

		} while (isRetry && ++count < 3);

		// Re-arms the rescan that was set up before the command.
		if (needRescan)
			scan(true);
		
		return response;
	}

	/**
	 * Sends a built packet's bytes through the retry loop.
	 */
	private N56xxPacket sendCommand(N56xxPacket cmd) {
		return sendCommand(cmd.get());
	}

	/**
	 * Builds a MENU packet through setRts and sends it like any other command.
	 */
	private void setRts(boolean enable) {
		N56xxPacket cmd = new N56xxPacket(N56xxPacket.TYPE.MENU);
		cmd.setRts(enable);
		sendCommand(cmd);
	}

	private void setLowPowerMode() {
		// Passes 0x32 as an int to the TRG MOD entry, then discards whatever bytes follow.
		sendCommand("TRG", "MOD", 0x32);

		mSerialIO.clean();
	}

	/**
	 * The packet's memory flag is cleared before the menu text is built and set back after
	 * sending. The sleep value goes out as the decimal string "5".
	 */
	private void setStandbyMode() {
		Log.i(TAG,"setStandbyMode");

		N56xxPacket packet = new N56xxPacket(N56xxPacket.TYPE.MENU);
		packet.setMemory(false);
		packet.setMenu("TRGMOD0", ";232LPT",
				String.format("%d", SLEEP_TIMEOUT));
		sendCommand(packet);
		packet.setMemory(true);
	}

	/**
	 * Drives the hardware trigger line directly rather than sending a serial command.
	 */
	private void setTrigger(boolean trigger) {
		McSerialIO.turnOnTrigger(trigger);
	}

	/**
	 * Sends the same command for NONE and CODE_ID. Only the shared N56xxPacket.mIDSelector
	 * differs, and mIDSelector must already be non-null for the equals call.
	 */
	public void addCodeID() {
		N56xxPacket packet = new N56xxPacket(N56xxPacket.TYPE.MENU);
		packet.setMenu("PRECA2", ",BK299", "5C80");
		sendCommand(packet);
		N56xxPacket.mIDSelector = (mIDSelector.equals(BCR.ID_SELECTOR.NONE)) ? BCR.ID_SELECTOR.NONE : BCR.ID_SELECTOR.CODE_ID;
		
		mSerialIO.clean();
	}

	/**
	 * Sends a different value for the same prefix entry and marks packets as carrying AIM ids.
	 */
	public void addAIMID() {
		N56xxPacket packet = new N56xxPacket(N56xxPacket.TYPE.MENU);
		packet.setMenu("PRECA2", ",BK299", "5C81");
		sendCommand(packet);
		N56xxPacket.mIDSelector = BCR.ID_SELECTOR.AIM_ID;

		mSerialIO.clean();
	}

	/**
	 * Like setStandbyMode, it clears the packet's memory flag for this command and restores it
	 * after. The port is cleaned after sending.
	 */
	public void addCode32_LeadingA() {
		N56xxPacket packet = new N56xxPacket(N56xxPacket.TYPE.MENU);
		packet.setMemory(false);

		packet.setMenu("PREBK2", "3C", "3C41");
		sendCommand(packet);

		mSerialIO.clean();

		packet.setMemory(true);
	}

	@Override
	protected void saveAsDefault() {
		mSettings.setSaveImmediately(false);

		// set BCR default
		setBcrDefaults();

		// set Indication default
		setIndicationDefaults();

		// CodaBar
		mSettings.enableBarcode(BARCODE.TYPE.CODABAR, true);
		mSettings.setBarcode(BARCODE.TYPE.CODABAR, "concatenation", "false");
		// Code 39
		mSettings.enableBarcode(BARCODE.TYPE.CODE_39, true);
		// Code 32
		mSettings.enableBarcode(BARCODE.TYPE.CODE_32, false);
		mSettings.enableBarcode(BARCODE.TYPE.CODE_39_FULL_ASCII, false);
		// I25
		mSettings.enableBarcode(BARCODE.TYPE.INTERLEAVED_2OF5, true);
		// N25
		mSettings.enableBarcode(BARCODE.TYPE.NEC_2OF5, false);
		// Code 93
		mSettings.enableBarcode(BARCODE.TYPE.CODE_93, true);
		// Industrial 2 of 5
		mSettings.enableBarcode(BARCODE.TYPE.INDUSTRIAL_2OF5, false);
		// IATA
		mSettings.enableBarcode(BARCODE.TYPE.IATA, false);
		// X25
		mSettings.enableBarcode(BARCODE.TYPE.MATRIX_2OF5, false);
		// Code 11
		mSettings.enableBarcode(BARCODE.TYPE.CODE_11, false);
		// Code 128
		mSettings.enableBarcode(BARCODE.TYPE.CODE_128, true);
		// ISBT128
		mSettings.enableBarcode(BARCODE.TYPE.ISBT_128, false);
		// GS1
		mSettings.enableBarcode(BARCODE.TYPE.GS1_128, false);
		// Telepen
		mSettings.enableBarcode(BARCODE.TYPE.TELEPEN, false);
		mSettings.setBarcode(BARCODE.TYPE.CODABAR, "original", "false");
		// UPC-A
		mSettings.enableBarcode(BARCODE.TYPE.UPC_A, true);
		mSettings.enableBarcode(BARCODE.TYPE.UPC_A_ADDON, false);
		mSettings.enableBarcode(BARCODE.TYPE.COUPON_CODE, false);
		// UPC-E
		mSettings.enableBarcode(BARCODE.TYPE.UPC_E, true);
		mSettings.enableBarcode(BARCODE.TYPE.UPC_E_ADDON, false);
		// EAN-8
		mSettings.enableBarcode(BARCODE.TYPE.EAN_8, true);
		mSettings.enableBarcode(BARCODE.TYPE.EAN_8_ADDON, false);
		// EAN-13
		mSettings.enableBarcode(BARCODE.TYPE.EAN_13, true);
		mSettings.enableBarcode(BARCODE.TYPE.EAN_13_ADDON, false);
		mSettings.enableBarcode(BARCODE.TYPE.ISBN, false);
		// MSI Plessey
		mSettings.enableBarcode(BARCODE.TYPE.MSI_PLESSEY, false);
		mSettings.setBarcode(BARCODE.TYPE.MSI_PLESSEY,
				"verify_checkdigits", "false");
		// GS1 Databar
		mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR, false);
		mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR_LIMITED, false);
		mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR_EXPANDED, false);
		// Trioptic
		mSettings.enableBarcode(BARCODE.TYPE.TRIOPTIC, false);
		// Codablock A
		mSettings.enableBarcode(BARCODE.TYPE.CODABLOCK_A, false);
		// Codablock F
		mSettings.enableBarcode(BARCODE.TYPE.CODABLOCK_F, false);
		// PDF417
		mSettings.enableBarcode(BARCODE.TYPE.PDF417, true);
		// MicoPDF417
		mSettings.enableBarcode(BARCODE.TYPE.MICRO_PDF, false);
		// Composite
		mSettings.enableBarcode(BARCODE.TYPE.COMPOSITE, false);
		// TLC
		mSettings.enableBarcode(BARCODE.TYPE.TLC_39, false);
		// QRCode
		mSettings.enableBarcode(BARCODE.TYPE.QR_CODE, true);
		// Data Matrix
		mSettings.enableBarcode(BARCODE.TYPE.DATA_MATRIX, true);
		// Maxicode
		mSettings.enableBarcode(BARCODE.TYPE.MAXICODE, false);
		// Aztec
		mSettings.enableBarcode(BARCODE.TYPE.AZTEC, true);
		// Data Matrix
		mSettings.enableBarcode(BARCODE.TYPE.DATA_MATRIX, true);
		// Chinese Sen
		mSettings.enableBarcode(BARCODE.TYPE.CHINESE_SENSIBLE, false);
		// Postal codes
		// Australian Postal
		mSettings.enableBarcode(BARCODE.TYPE.AUSTRALIAN_POSTAL, false);
		// British Postal
		mSettings.enableBarcode(BARCODE.TYPE.BRITISH_POSTAL, false);
		// Canadian Postal
		mSettings.enableBarcode(BARCODE.TYPE.CANADIAN_POSTAL, false);
		// Intelligent Mail (Onecode)
		mSettings.enableBarcode(BARCODE.TYPE.INTELLIGENT_MAIL, false);
		// Japanese Postal
		mSettings.enableBarcode(BARCODE.TYPE.JAPANESE_POSTAL, false);
		// Kix Code
		mSettings.enableBarcode(BARCODE.TYPE.KIX_CODE, false);
		// US Postal - 4i (USPS4CB)
		mSettings.enableBarcode(BARCODE.TYPE.POSTAL_4I, false);
		// US Planet
		mSettings.enableBarcode(BARCODE.TYPE.US_PLANET, false);
		// US Postal - Postnet
		mSettings.enableBarcode(BARCODE.TYPE.US_POSTNET, false);
		// Informa Mail
		mSettings.enableBarcode(BARCODE.TYPE.INFO_MAIL, false);
		// Chinese 2 of 5
		mSettings.enableBarcode(BARCODE.TYPE.CHINESE_POST, false);
		// Korean Post
		mSettings.enableBarcode(BARCODE.TYPE.KOREAN_POST, false);
		// Code 11 one check digit
		mSettings.enableBarcode(BARCODE.TYPE.CODE_11_ONE_CHECKDIGIT, true);
		// Code 11 two check digits
		mSettings.enableBarcode(BARCODE.TYPE.CODE_11_TWO_CHECKDIGITS, false);
	
		// Immediate saving must be restored before save(), or later single writes would not be
		// persisted.
		mSettings.setSaveImmediately(true);
		save();
	}
    
	@Override
	public boolean checkFirmware() {
		if ((DECODER_VERSION != null) && !DECODER_VERSION.isEmpty()) {
			return DECODER_VERSION.equals(FACTORY_FW_VERSION);
		}
		return false;
	}
	
	@Override
	public boolean isFWCorrect() {
		return checkFirmware();
	}
	
	/**
	 * Reads the stored inverse_color flag, caches it in enableInvColor and returns it.
	 */
	public boolean isEnableInverseColor() {
    	String MUST_URI_BARCODE_INVER_COLOR = "must://bcr/bcr/%s";
    	enableInvColor = McConvert.toBoolean(get(String.format(MUST_URI_BARCODE_INVER_COLOR,"inverse_color")));
		return enableInvColor;
	}
	
	@Override
	public void enableInverseColor() {
		boolean enable = isEnableInverseColor();
		if (enable) {
			// set to reverse
			sendCommand("VID", "REV", 2);
		} else {
			// set to normal
			sendCommand("VID", "REV", 0);
		}
	}

	@Override
	public boolean isJSCorrect() {
		return true;
	}

	@Override
	public void setBCRSleep(boolean sleepEnabled){
		
	}
	
	@SuppressWarnings("unused")
	public String takePicture(byte imagerType, int jpgQuality) {
		return takePicture(jpgQuality);
	}

	/**
	 * Quality picks the image format: 0 gives bmp, 5 gives tiff, 4 gives kim, and 1 or 3 give jpg
	 * with different codes. Other values, such as 2, add no code and keep jpg. The command is
	 * written directly, bypassing the ACK retry loop.
	 */
	public String takePicture(int jpgQuality) {
		String fileName = null;
		String prefix = "HON_";
		String path = "/sdcard/DCIM/BCR/";
		String ext = "jpg";
		// A single zero byte is written first, as open() does before its first command.
		mSerialIO.write(new byte[] { 0 });
		McSerialIO.sleep(10);

		Log.i(TAG, "Command take picture");
		StringBuilder param = new StringBuilder();
		param.append("shp");
		
		switch (jpgQuality) {	
		case 0:
			param.append("8f");
			ext = "bmp";
			break;
		case 5:
			param.append("3f");
			ext = "tiff";
			break;
		case 4:
			param.append("0f");
			ext = "kim";
			break;		
		case 1:
			param.append("32j");
			break;	
		case 3:
			param.append("80j");
			break;						
		default:
			break;
		}
  
		N56xxPacket command = new N56xxPacket(N56xxPacket.TYPE.MENU);
		command.setMenu("imgsnp1L,", param.toString(), "0p");
		mSerialIO.write(command.get());
		McSerialIO.sleep(500);
		Log.i(TAG, "Tooked picture");

		int len;
		byte[] bytes = new byte[4096];
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// Reads chunks of up to 4096 bytes until read returns zero or less, pausing 50 between
		// chunks. The bytes are saved exactly as received.
		while ((len = mSerialIO.read(bytes)) > 0) {
			byteStream.write(bytes, 0, len);
			McSerialIO.sleep(50);
		}

		bytes = byteStream.toByteArray();
		try {
			byteStream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Returns null when the engine sent nothing.
		if (bytes.length == 0) {
			return fileName;
		}

		// The new number is one past the highest HON_ number on disk; for example, HON_0003.jpg
		// and HON_0007.bmp give HON_0008. Only one directory level is created when the folder is
		// missing.
		int nextIndex = 1;
		File directory = new File(path);
		if (directory.exists()) {
			for (String file : directory.list()) {
				if (!file.startsWith(prefix)) {
					continue;
				}

				String num = file.substring(prefix.length(),
						file.lastIndexOf("."));
				int index = McConvert.toInt(num);
				nextIndex = (index >= nextIndex) ? index + 1 : nextIndex;
			}
		} else {
			directory.mkdir();
		}

		fileName = String.format("%s%s%04d.%s", path, prefix, nextIndex, ext);
		
		Log.i(TAG, "Download picture");
		File pictureFile = new File(fileName);
		FileOutputStream outStream;
		// Write errors are only printed, so the file name is returned even if the write failed.
		try {
			outStream = new FileOutputStream(pictureFile);
			outStream.write(bytes);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		Log.i(TAG, "Written picture");
		return fileName;
	}

	@Override
	public void getFirmwareVersion() {
		mSerialIO.clean();
		readSwVersion();
	}

	@Override
	public boolean checkUARTReady() {

		N56xxPacket packetCmd = new N56xxPacket(N56xxPacket.TYPE.MENU);
		packetCmd.setMenu("REV", "_DR.", "?");
		N56xxPacket packetRead = sendCommand(packetCmd);

		if (packetRead.size() != 0) {
			initDecoder();
			return true;
		}

		return false;

	}

	@Override
	public void setScreenOff(boolean screenOff) {
		isScreenOff = screenOff;
	}

	@Override
	public void setCodeIdType(BCR.ID_SELECTOR Type) {
		mIDSelector = Type;
		Log.d(TAG, "setCodeIdType, Type: " + mIDSelector);
		switch (mIDSelector) {
		case AIM_ID: {
			addAIMID();
			break;
		}
		case CODE_ID: {
			addCodeID();
			break;
		}
		case NONE: {
			addCodeID();
			break;
		}
		}
	}

	@Override
	public void setReadIllumination(boolean singleRead) {
	}
	
	@Override
	public void setIlluminationLevel(int level) {
		
	}
	
	@Override
	public int getCurrentIllumLevel() {
		return 0;
	}
	
	@Override
	public void extendDecodeTime(String[] time) {}

	@Override
	public void setExposureTime(int data) {
	}

	@Override
	public void enableCellphoneEnhance() {
	}

}
