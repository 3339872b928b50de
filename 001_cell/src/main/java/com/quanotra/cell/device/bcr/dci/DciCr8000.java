/*
 * Drives a barcode decoder attached over a serial port. The constructor reads system properties
 * into static SKU flags and may send a few settings URIs. open() wakes the device, parses the
 * firmware reply and then writes a fixed initial configuration. set(String) turns settings URIs
 * into register writes. Most register writes go through sendCommand(int,int), which makes up to
 * three attempts and raises the wake-up line between them. Multi-step exchanges set register 8 to
 * 2, read replies through CrV1Packet and restore the saved value afterwards. Scanning runs on
 * ReadThread until it gets a decode, a failure or the stop that scan() posts after the read time.
 */
package com.quanotra.cell.device.bcr.dci;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.Log;

import com.quanotra.cell.database.McXml;
import com.quanotra.cell.device.McSerialIO;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.io.McFile;
import com.quanotra.cell.util.McConvert;
import com.quanotra.cell.util.McStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DciCr8000 extends McDCI implements MiDCI {
	private static final String TAG = DciCr8000.class.getSimpleName();
	public static final String NAME = "cr8000";
	// Tag for the user event log
	private static final String BLOG_TAG = "USER_EVENT_LOG";
	/**
	 * checkFirmware() compares DECODER_VERSION against this string, which has the same
	 * "CO<four>_<four>" shape that getFirmwareVersion builds.
	 */
	private static final String FACTORY_FW_VERSION = "CO0676_0456";
	/**
	 * The constructor copies this into DECODER_FACTORY_JS_NAME.
	 */
	private static final String FACTORY_JACVASCRIPT_NAME = ".rules.CC002974.js";

	/**
	 * setPostal sets this after it writes 0 to register 75 for a disabled postal type while no
	 * postal type is enabled. Further disables then skip that write until a postal type is enabled
	 * again.
	 */
	private boolean PostalSetOnce = false;
	/**
	 * Holds the last inverse_color value read by isEnableInverseColor. Callers use that method's
	 * return value.
	 */
	private boolean enableInvColor = false;

	/**
	 * setBCRSleep replaces this on every call. The lock is released early only when the standby
	 * command succeeded; otherwise it runs out on its 1000 ms timeout.
	 */
	private PowerManager.WakeLock sleepWakelock = null;
	/**
	 * Holds the result of processDecodedData for packet data. On the bi-media SKU, ReadThread
	 * keeps retriggering while this is null.
	 */
	private String resultString;
	/**
	 * Set through setScreenOff. While true, ReadThread does not play the failure indicator.
	 */
	boolean isScreenOff = false;
	/**
	 * The SKU flags are static, so every instance in the process shares them. This one is set when
	 * persist.sys.bcr.swsku is "1". It makes the constructor seed settings, makes saveAsDefault
	 * enable the add-on and prefix types, and makes ReadThread wait for a non-null result.
	 */
	private static boolean isBiMedia_SKU = false;
	/**
	 * Set when persist.sys.bcr.swsku is "4". initDecoder then writes anti-glare 1 instead of 0.
	 */
	private static boolean isGoCode_SKU = false;
	/**
	 * Set when the part number matches either China constant. Together with isEU_SKU it gates the
	 * illumination, decode-attempt and exposure methods.
	 */
	private static boolean isCN_SKU = false;
	/**
	 * Set only when the part number equals WEU_SKU_PARTNUMBER.
	 */
	private static boolean isEU_SKU = false;
	/**
	 * The constructor compares persist.sys.rgimg.part_num with these three part numbers.
	 */
	private final static String JSPH_SKU_PARTNUMBER = "5651N4350108"; // China JSPH
	private final static String SPPH_SKU_PARTNUMBER = "5651N4350030"; // China SPPH
	private final static String WEU_SKU_PARTNUMBER = "5651N4350010";  // West EU
	/**
	 * Static copy of the last persist.sys.bcr.swsku read. Only the constructor assigns it.
	 */
	private static String prop_SKUValue = "";
	/**
	 * Fills the identity fields, classifies the SKU from two system properties, then sends
	 * SKU-dependent settings. Part number trace: empty gives both flags false; either China number
	 * sets isCN_SKU; the West EU number sets isEU_SKU; any other number clears both. The CN branch
	 * does not touch isEU_SKU. For swsku, only "1" and "4" change a flag.
	 */
	public DciCr8000(Context context) {
		super(context, NAME);
		DCI_VERSION = "ver 0.55";
		DECODER_NAME = "CODE CR8000";
		DECODER_MODEL = "CODE CR8000";
		// MUST code dependent.
		DECODER_FACTORY_FW = FACTORY_FW_VERSION;
		DECODER_FACTORY_JS_NAME = FACTORY_JACVASCRIPT_NAME;
		mBootTime = 10000;
		String prop_partNum = "";
		// SystemProperties.get returns an empty string for an unset key, so in practice the empty
		// test is the one that decides here.
		prop_partNum = SystemProperties.get("persist.sys.rgimg.part_num");
		if (prop_partNum == null || prop_partNum.isEmpty()){
			isCN_SKU = false;
			isEU_SKU = false;
		} else if (!prop_partNum.equals(JSPH_SKU_PARTNUMBER) && !prop_partNum.equals(SPPH_SKU_PARTNUMBER)) {
			if (prop_partNum.equals(WEU_SKU_PARTNUMBER)){
				isEU_SKU = true;
			}else{
				isCN_SKU = false;
				isEU_SKU = false;
			}
		} else {
			isCN_SKU = true;
		}
		prop_SKUValue = SystemProperties.get("persist.sys.bcr.swsku");
		if (prop_SKUValue == null || prop_SKUValue.isEmpty()) {
			//do nothing because have 1D+2D SKU & Go code SKU will have default setting execute
		} else {
			if (prop_SKUValue.equals("1")){
				isBiMedia_SKU = true;
			}else if(prop_SKUValue.equals("4")){
				isGoCode_SKU = true;
			}
			else {
				//do nothing because have 1D+2D SKU & Go code SKU will have default setting execute
			}
		}
		// The five settings are sent only when get returns an empty string for
		// ean_prefix_378/enable. A null result or any stored value skips the whole block.
		if (isBiMedia_SKU){
			String strPrefix378 = "";
			// setValue is reused for five URIs, sent in this order through set(String). Each URI
			// is dispatched by its category: four bcr or barcode settings, then the suffix.
			String setValue = "must://bcr/barcode/ean_prefix_378?enable=true";
			strPrefix378 = get("must://bcr/barcode/ean_prefix_378/enable");
			if (strPrefix378 != null && strPrefix378.isEmpty()) {
				set(setValue);
				setValue = "must://bcr/barcode/upc_ean13_e0_addon?enable=true";
				set(setValue);
				setValue = "must://bcr/bcr?read_mode=Serial Trigger";
				set(setValue);
				setValue = "must://bcr/bcr?simulate_keybd=true";
				set(setValue);
				// The doubled backslashes put the four characters \r\n into the URI, not a
				// carriage return and a line feed.
				setValue = "must://bcr/bcr?suffix=\\r\\n";
				set(setValue);
			}
		}
		// Illumination level for CN / EU SKUs, read from the brightness control file if present
		if ( isCN_SKU || isEU_SKU ) {
			String setUriCmd = "";
			String BrightnessFilePath = "/mnt/sdcard/GaiaBCR/BrightnessControl.xml";
			File bcXmlFile = new File(BrightnessFilePath);
			int Illumination_level = -1;
			if (!bcXmlFile.exists()) {
				Illumination_level = 30;
			} else {
				McXml mXmlObj = new McXml(BrightnessFilePath);
				mXmlObj.open();
				JSONObject mJsonSetting = (JSONObject) mXmlObj.get("map");
				try {
					// Takes the text between the first and second double quote. For example, a
					// value rendered as a"45"b splits into a, 45 and b, so index 1 gives 45.
					String strVal = String.valueOf(mJsonSetting.get("string"));
					Illumination_level = Integer.valueOf(strVal.split("\"")[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mXmlObj.close();
			}
			// %d writes negative values with a minus sign, so the -1 fallback reaches set(String)
			// as "-1".
			setUriCmd = String.format("must://bcr/bcr?illumination_level=%d", Illumination_level);
			set(setUriCmd);
		}
	}

	@Override
	public boolean open() {
		if (isReady()) {
			return true;
		}
		// A new port object is created on every attempt; close() nulls it on failure.
		mSerialIO = new McSerialIO(3, 115200);
		if (mSerialIO.isReady()) {
			Log.v(TAG, "WakeUp before getFirmwareVersion");
			// Wake up scanner since it may sleep now
			McSerialIO.setCR8000WakeUp(true);
			McSerialIO.sleep(150);
			McSerialIO.setCR8000WakeUp(false);
			McSerialIO.sleep(20);
			getFirmwareVersion();
		} else {
			// Clearing the port here makes isReady() false, so the failure branch below runs.
			mSerialIO = null;
		}
		if (isReady()) {
			Log.i(TAG, String.format("Decoder Firmware Version : %s",
					DECODER_VERSION));
			Log.i(TAG, String.format("Decoder Serial No : %s", DECODER_ID));
			// initDecoder writes through mSerialIO, so it runs only after the version read has
			// proved the link works.
			initDecoder();
		} else {
			Log.i(TAG, "Communication failed.");
			Log.v(TAG, "WakeUp after Communication failed.");
			McSerialIO.setCR8000WakeUp(true);
			McSerialIO.sleep(150);
			McSerialIO.setCR8000WakeUp(false);
			McSerialIO.sleep(20);
			close();
		}

		return isReady();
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
	 * Turns on text commands first, then writes the register settings. The buffer delete and the
	 * non-volatile write come last so they follow every setting. clean() finally discards reply
	 * bytes that no caller read.
	 */
	private void initDecoder() {
		enableTextCommand(true);
		setFOVfield(3);
		addAimIDPrefix(1);
		enableCellphoneEnhance();
		enableMirrorBarcode();
		if (isGoCode_SKU)
			setAntiGlare(1);
		else
			setAntiGlare(0);
		// The idle time is sent as 10 s and the standby time as 1 s; both helpers convert seconds
		// to hex milliseconds.
		setIdleModeTime(10);
		setStandByModeTime(1);
		enableInverseColor();
		setAutoBuffer(0);
		sendCommand(CrPacket.COMMAND_TYPE.DELETE_BUFFER);
		writeToNonVolatile();
		mSerialIO.clean();
	}

	@Override
	public boolean isReady() {
		if (mSerialIO == null) {
			return false;
		}
		if (DECODER_VERSION == null || DECODER_VERSION.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	protected void scan() {
		if (mIsScanning) {
			return;
		}
		if (mSerialIO != null) {
			mTriggerHandler.removeCallbacks(doStop);
			trigger(true);
		}

		mIsScanning = true;
		if (mReadThread == null) {
			mReadThread = new ReadThread();
		}
		// Dropping buffered bytes before the thread starts makes the first packet it reads belong
		// to this scan.
		mSerialIO.clean();
		mReadThread.start();
		// Stop reading after the configured read time.
		mTriggerHandler.postDelayed(doStop, mSettings.getReadTime());
		// The status sent depends on mRescan, which selects the continuous-reading message.
		if (mRescan) {
			McBcrMessage.sendStatus(mContext, McBcrMessage.Status_ReadingContinuous);
		} else {
			McBcrMessage.sendStatus(mContext, McBcrMessage.Status_Reading);
		}
	}

	@Override
	public void stop() {
		if (mIsScanning) {
			mTriggerHandler.removeCallbacks(doScan);
		}
		McBcrMessage.sendStatus(mContext, McBcrMessage.Status_ScanStopped);
		mIsScanning = false;
		Log.i(TAG, "Scan Stop procedure");
		trigger(false);
		if (mRescan) {
			if (mSettings.getReadResetTime() != 100 && mSerialIO != null) {
				trigger(false);
			}
		} else {
			if (mSerialIO != null) {
				trigger(false);
			}
		}
		if (mSerialIO != null) {
			mSerialIO.clean();
		}
		if (mRescan) {
			mTriggerHandler.postDelayed(doScan, mSettings.getReadResetTime());
		}
	}

	@Override
	protected void updateFirmware(String uri) {
		// do nothing
	}

	@Override
	public void getFirmwareVersion() {
		Log.d(TAG, "Start to get CODE firmwareVersion");

		mSerialIO.clean();
		// set @see Flash XML file type for @see set functions
		set(8, 2);
		CrV1Packet packet = new CrV1Packet(mSerialIO);
		CrPacket.TYPE type = packet.getType();
		Log.v(TAG, "set packet type: " + String.valueOf(type));
		if (type == CrPacket.TYPE.DONE) {
			sendCommand(CrPacket.COMMAND_TYPE.GET_INFORMATION);
			packet.readPacket();
			String information = packet.getMessage();
			Log.i(TAG, "get FirmwareVersion CMD OK.");
			// Fewer than 23 characters cannot hold the fields read around "none", so such a reply,
			// or one without "none", leaves DECODER_VERSION empty.
			if (information == null || information.isEmpty()
					|| information.length() < 23 || !information.contains("none")) {
				Log.i(TAG, "FirmwareVersion format isn't correct:"
						+ information);
			} else {
				int noneIndex = information.indexOf("none");
				DECODER_VERSION = String.format(
						"CO%s_%s",
						information.substring(noneIndex - 8, noneIndex - 4),
						information.substring(noneIndex - 4, noneIndex));
				DECODER_ID = information
						.substring(noneIndex + 4, noneIndex + 14).replaceFirst(
								"^0*", "");
				// lastIndexOf returns -1 when there is no '(', so startIndex becomes 0. In that
				// case a ')' alone yields everything before it as CODE_LIBRARY.
				int startIndex = information.lastIndexOf('(') + 1;
				if (startIndex >= 0) {
					int endIndex = information.lastIndexOf(')');
					if (endIndex > startIndex) {
						CODE_LIBRARY = information.substring(startIndex,
								endIndex);
					}
				}
			}
		} else {
			Log.i(TAG, "set packet type CMD Fail.");
		}
	}

	private void getRuleJavaScript() {
		getFileList(true);
	}

	/**
	 * Returns true only when the reply packet after the command is DONE.
	 */
	private boolean enableTextCommand(boolean enable) {
		Log.i(TAG, "enableTextCommand: " + enable);
		sendCommand(enable ? CrPacket.COMMAND_TYPE.ENABLE_TEXT_COMMAND
				: CrPacket.COMMAND_TYPE.DISABLE_TEXT_COMMAND);
		if (checkResponse() == CrPacket.TYPE.DONE) {
			return true;
		}

		return false;
	}

	/**
	 * The byte cast widens back to int, so this goes through sendCommand(int,int) as hex text with
	 * retries. The method's return value comes from one further checkResponse read.
	 */
	private boolean setFOVfield(int field) {
		Log.i(TAG, "setHighDensityfield");
		sendCommand(57, (byte) field);
		if (checkResponse() == CrPacket.TYPE.DONE) {
			return true;
		}

		return false;
	}

	/**
	 * Like setFOVfield, this writes register 237 as hex text through the retrying path.
	 */
	private boolean addAimIDPrefix(int value) {
		Log.i(TAG, "addAimIDPrefix: " + value);
		sendCommand(237, (byte) value);
		if (checkResponse() == CrPacket.TYPE.DONE) {
			return true;
		}

		return false;
	}

	private boolean setAntiGlare(int value) {
		Log.i(TAG, "setAntiGlare: " + value);
		sendCommand(385, (byte) value);
		if (checkResponse() == CrPacket.TYPE.DONE) {
			return true;
		}

		return false;
	}

	/**
	 * Converts seconds to milliseconds in int arithmetic, then to lowercase hex text. For example,
	 * 10 s becomes 10000, which is "2710", sent as those four ASCII characters to register 44.
	 */
	private boolean setIdleModeTime(int time_sec) {
		Log.i(TAG, "setIdleModeTime: " + String.valueOf(time_sec) + " sec");
		// Value in milliseconds
		long value = time_sec * 1000;
		String hexValue = Long.toHexString(value);
		set(44, hexValue);

		if (checkResponse() == CrPacket.TYPE.DONE) {
			return true;
		}

		return false;
	}

	/**
	 * Same conversion as setIdleModeTime for register 159. For example, 1 s becomes "3e8", and
	 * push's 43200 s becomes 43200000, which is "2932e00".
	 */
	private boolean setStandByModeTime(int time_sec) {
		Log.i(TAG, "setStandByModeTime: " + String.valueOf(time_sec) + " sec");
		// Value in milliseconds
		long value = time_sec * 1000;
		String hexValue = Long.toHexString(value);
		set(159, hexValue);

		if (checkResponse() == CrPacket.TYPE.DONE) {
			return true;
		}

		return false;
	}

	/**
	 * set(int,int) turns 0 into the text "0" for register 115. The reply packet decides the
	 * result.
	 */
	private boolean setAutoBuffer(int value) {
		Log.i(TAG, "setAutoBuffer");
		set(115, value);
		if (checkResponse() == CrPacket.TYPE.DONE) {
			return true;
		}

		return false;
	}

	/**
	 * Sends the non-volatile write with its wake pulse and reports whether the reply is DONE.
	 */
	private boolean writeToNonVolatile() {
		sendCommand(CrPacket.COMMAND_TYPE.WRITE_SETTINGS_TO_NONVOLATILE);
		if (checkResponse() == CrPacket.TYPE.DONE) {
			return true;
		}

		return false;
	}

	/**
	 * Makes up to three attempts, each writing the value as hex text and reading one reply. After
	 * the first failure the wake line is raised and kept high for the remaining attempts. Any exit
	 * with it raised lowers it and waits 20 ms. Nothing tells the caller whether an attempt
	 * succeeded.
	 */
	private void sendCommand(int registry, int value) {
		boolean bWakeup = false;
		int detectTime = 0;
		do {
			set(registry, value);

			if (checkResponse() == CrPacket.TYPE.DONE) {
				Log.d(TAG,
						"cmd: "
								+ String.format("P(%x)%x", registry, value)
								+ "-> OK");
				if (bWakeup) {
					McSerialIO.setCR8000WakeUp(false);
					McSerialIO.sleep(20);
				}
				bWakeup = false;
				break;
			} else if (!bWakeup) {
				Log.d(TAG,
						"cmd: "
								+ String.format("P(%x)%x", registry, value)
								+ "-> Fail, WakeUp");
				McSerialIO.setCR8000WakeUp(true);
				McSerialIO.sleep(150);
				bWakeup = true;
			} else {
				Log.d(TAG,
						"cmd: "
								+ String.format("P(%x)%x", registry, value)
								+ "-> Fail, Wait......");
			}

		} while (++detectTime < 3);
		// Runs when all three attempts failed after the line was raised; the line is lowered
		// before returning.
		if (bWakeup) {
			McSerialIO.setCR8000WakeUp(false);
			McSerialIO.sleep(20);
			bWakeup = false;
		}
	}

	/**
	 * Sends the string's bytes in the platform default charset. Hex text from the other overloads
	 * is plain ASCII.
	 */
	public void set(int reg, String value) {
		set(reg, value.getBytes());
	}

	/**
	 * Sends the int as lowercase hex text: 255 becomes "ff", and a negative value becomes its
	 * 32-bit two's-complement form, such as "ffffffff".
	 */
	public void set(int reg, int value) {
		set(reg, String.format("%x", value));
	}

	/**
	 * Sends the raw byte, not hex text. set(reg, (byte) 5) sends 0x05, while set(reg, 5) sends the
	 * character '5'.
	 */
	public void set(int reg, byte value) {
		set(reg, new byte[]{value});
	}

	/**
	 * Sends the ASCII character '1' or '0'.
	 */
	public void set(int reg, boolean value) {
		set(reg, new byte[]{(byte) (value ? '1' : '0')});
	}

	/**
	 * Registers 209 and 102, the ones the illumination methods use, go as PUT_SAVE_SETTING; all
	 * others go as PUT_SETTING. The payload is "(" plus the register in hex plus ")", followed by
	 * the value. For example, register 44 with "2710" becomes (2c)2710. No reply is read here;
	 * callers call checkResponse.
	 */
	public void set(int reg, byte[] value) {
		if ((reg == 209 || reg == 102)) {
			CrPacket packet = new CrPacket(CrPacket.COMMAND_TYPE.PUT_SAVE_SETTING);
			packet.add(String.format("(%x)", reg).getBytes());
			packet.add(value);
			byte[] packetBytes = packet.get();
			mSerialIO.write(packetBytes);
		} else {
			CrPacket packet = new CrPacket(CrPacket.COMMAND_TYPE.PUT_SETTING);
			packet.add(String.format("(%x)", reg).getBytes());
			packet.add(value);
			byte[] packetBytes = packet.get();
			mSerialIO.write(packetBytes);
		}
	}

	/**
	 * Sends the command with an empty payload.
	 */
	public void sendCommand(CrPacket.COMMAND_TYPE type) {
		sendCommand(type, new byte[0]);
	}

	/**
	 * Pulses the wake line before every packet, which adds about 170 ms per call. It reads no
	 * reply; each caller reads the reply it expects.
	 */
	public void sendCommand(CrPacket.COMMAND_TYPE type, byte[] value) {
		Log.v(TAG, "WakeUp before sendCommand: " + new String(type.get()));
		// Wake up scanner since it may sleep now
		McSerialIO.setCR8000WakeUp(true);
		McSerialIO.sleep(150);
		McSerialIO.setCR8000WakeUp(false);
		McSerialIO.sleep(20);
		CrPacket packet = new CrPacket(type);
		packet.add(value);
		mSerialIO.write(packet.get());
	}

	/**
	 * Same packet as sendCommand but with no wake pulse. push uses it so its data chunks go out
	 * back to back.
	 */
	public void sendCommand_FirmwarePush(CrPacket.COMMAND_TYPE type, byte[] value) {
		CrPacket packet = new CrPacket(type);
		packet.add(value);
		mSerialIO.write(packet.get());
	}

	/**
	 * A raw byte payload. getSetting casts the register this way, so 209 goes out as 0xD1, and any
	 * register above 255 keeps only its low 8 bits.
	 */
	public void sendCommand(CrPacket.COMMAND_TYPE type, byte value) {
		sendCommand(type, new byte[]{value});
	}

	/**
	 * The int goes as hex text, so GET_FILE_LIST with 1 sends the character '1'.
	 */
	public void sendCommand(CrPacket.COMMAND_TYPE type, int value) {
		sendCommand(type, String.format("%x", value).getBytes());
	}

	/**
	 * Keeps only the low 8 bits of the char.
	 */
	public void sendCommand(CrPacket.COMMAND_TYPE type, char value) {
		sendCommand(type, new byte[]{(byte) value});
	}

	public void sendCommand(CrPacket.COMMAND_TYPE type, String value) {
		sendCommand(type, value.getBytes());
	}

	/**
	 * Each call builds a new CrV1Packet on the port and returns the type of the next reply it
	 * reads.
	 */
	public CrPacket.TYPE checkResponse() {
		CrV1Packet packet = new CrV1Packet(mSerialIO);
		return packet.getType();
	}

	/**
	 * Returns -1 when the set(8,2) reply is not DONE, or when the GET_SETTING reply is UNKNOWN or
	 * NONE. A DONE without a message makes it read one more packet. Other reply types fall through
	 * to getIntger. Callers treat -1 as "nothing saved to restore".
	 */
	public int getSetting(int registry) {
		int value = -1;
		set(8, 2);
		CrV1Packet packet = new CrV1Packet(mSerialIO);
		CrPacket.TYPE type = packet.getType();
		if (type == CrPacket.TYPE.DONE) {
			sendCommand(CrPacket.COMMAND_TYPE.GET_SETTING, (byte) registry);
			packet.readPacket();
			type = packet.getType();
			if (type == CrPacket.TYPE.DONE) {
				if (packet.getMessage() == null) {
					packet.readPacket();
				}
			} else {
				if (type == CrPacket.TYPE.UNKNOWN || type == CrPacket.TYPE.NONE) {
					return value;
				}
			}
			value = packet.getIntger();
		}
		return value;
	}

	/**
	 * Saves register 8, sets it to 2 and asks for the file list. An optional DONE is skipped, then
	 * a GROUP header "file-list" is required. Packets are collected until one has no data or
	 * carries "EOF". Register 8 is restored only when the header does not match; null means the
	 * handshake or the header failed.
	 */
	public List<String> getFileList(boolean isHidden) {
		String preSettings = "file-list";
		String finalSettings = "EOF";
		mSerialIO.clean();
		// Saved temporary file type
		int packetType = getSetting(0x08);
		// set @see Flash XML file type for @see set functions
		set(8, 2);
		CrV1Packet packet = new CrV1Packet(mSerialIO);
		CrPacket.TYPE type = packet.getType();
		if (type == CrPacket.TYPE.DONE) {
			sendCommand(CrPacket.COMMAND_TYPE.GET_FILE_LIST, isHidden ? 1 : 0);
			packet.readPacket();
			type = packet.getType();
			if (type == CrPacket.TYPE.DONE) {
				packet.readPacket();
				type = packet.getType();
			}
			if (type == CrPacket.TYPE.GROUP && packet.getMessage().equals(preSettings)) {
				ArrayList<String> list = new ArrayList<String>();
				while (true) {
					packet.readPacket();
					byte[] raw = packet.getDataBytes();
					if (raw == null) {
						break;
					}
					if (!packet.isPacket()) {
						if (packet.getMessage().equals(finalSettings)) {
							break;
						}
						continue;
					} else if (raw[0] == (byte) 0x01) {
						if (packet.getMessage().equals(finalSettings)) {
							break;
						}
						continue;
					}
					// The entry name is the packet data without its last byte.
					String file = new String(packet.getDataBytes(), 0,
							packet.length() - 1);
					list.add(file);
					Log.i(TAG, "find firmware files: " + file);
					if (file.contains(".rules.")) {
						// Any name containing ".rules." replaces DECODER_JS_NAME, so the last such
						// entry in the list wins.
						DECODER_JS_NAME = file;
					}
				}
				if (DECODER_JS_NAME == null || DECODER_JS_NAME.isEmpty()) {
					DECODER_JS_NAME = "No Rule JavaScript file.";
				}
				return list;
			} else {
				if (packetType != -1)
					set(8, packetType);
			}
		}
		return null;
	}

	/**
	 * Returns false for a missing file or any reply that is not DONE. Before the transfer it wakes
	 * the device, sets standby to 43200 s and saves register 8. The contents go in chunks of 240
	 * bytes, each followed by status 21 with the total and the bytes sent. The end packet carries
	 * only the file's base name.
	 */
	public boolean push(String filename) {
		File file = new File(filename);
		if (!file.exists()) {
			return false;
		}
		byte[] firmware = McFile.toByteArray(file);
		mSerialIO.clean();
		// Wake up scanner since it may sleep now
		McSerialIO.setCR8000WakeUp(true);
		McSerialIO.sleep(150);
		McSerialIO.setCR8000WakeUp(false);
		McSerialIO.sleep(20);

		setStandByModeTime(43200);
		// Saved temporary file type
		int packetType = getSetting(0x08);
		set(8, 2);
		CrV1Packet packet = new CrV1Packet(mSerialIO);
		CrPacket.TYPE type = packet.getType();
		if (type == CrPacket.TYPE.DONE) {
			sendCommand(CrPacket.COMMAND_TYPE.INDICATE_START_OF_DOWNLOAD, new byte[0]);
			packet.readPacket();
			type = packet.getType();
			if (type == CrPacket.TYPE.DONE) {
				// Transmit contents
				int offset = 0;
				int size = 240;
				int count = firmware.length;
				while (count > 0) {
					// Only the last chunk is shorter. For example, 500 bytes go as 240, 240 and
					// 20, with progress reported at 240, 480 and 500.
					size = (count >= size ? size : count);
					sendCommand_FirmwarePush(
							CrPacket.COMMAND_TYPE.INDICATE_CONTINUATION_OF_DOWNLOAD,
							Arrays.copyOfRange(firmware, offset, offset + size));
					offset += size;
					count -= size;
					McBcrMessage.sendStatus(mContext,
							21, filename,
							firmware.length, offset);
				}
				sendCommand(CrPacket.COMMAND_TYPE.INDICATE_END_OF_DOWNLOAD, new File(
						filename).getName());
				packet.readPacket();
				type = packet.getType();
				if (type == CrPacket.TYPE.DONE) {
					// Register 8 is restored only on full success. The standby time stays at 43200
					// s until something sets it again.
					if (packetType != -1)
						set(8, packetType);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Requests the file and needs a GROUP reply without "Invalid File:". The length is read from
	 * the last parentheses, so "...(1234)" gives 1234. Everything arriving is buffered, then split
	 * into frames. Unless keepTheFile is set, the file is deleted on the device. Register 8 is
	 * restored only on paths that reach the end.
	 */
	public byte[] pull(String filename, boolean keepTheFile) {
		byte[] returnArray = null;
		String preInvalidFile = "Invalid File:";
		mSerialIO.clean();
		// Saved temporary file type
		int packetType = getSetting(0x08);
		set(8, 2);
		CrV1Packet packet = new CrV1Packet(mSerialIO);
		// Communication Established.
		CrPacket.TYPE type = packet.getType();
		if (type != CrPacket.TYPE.DONE) {
			return null;
		}
		sendCommand(CrPacket.COMMAND_TYPE.UPLOAD_FILE, filename);
		packet.readPacket();
		type = packet.getType();
		if (type != CrPacket.TYPE.GROUP) {
			return null;
		}
		if (packet.getMessage().indexOf(preInvalidFile) >= 0) {
			return null;
		}
		int length;
		String substring = packet.getMessage();
		try {
			substring = substring.substring(
					substring.lastIndexOf("(") + 1,
					substring.lastIndexOf(")"));
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
			return null;
		}
		length = Integer.parseInt(substring);
		// Receive contents
		try {
			ByteArrayOutputStream ous = new ByteArrayOutputStream(
					(int) (length * 1.1));
			int size = -1;
			byte[] bytes = new byte[1024];
			int store = 0;
			// Reading ends after three empty reads in a row, each followed by an 80 ms sleep, so
			// about 240 ms without data ends the transfer. Any data resets the count.
			while (true) {
				size = mSerialIO.read(bytes);
				if (size > 0) {
					ous.write(bytes, 0, size);
					store = 0;
				} else {
					store += 1;
				}
				McSerialIO.sleep(80);
				if (store >= 3) {
					break;
				}
			}
			bytes = ous.toByteArray();
			// The stream is reset so it can collect only the frame payloads.
			ous.reset();
			int count = length;
			int start = 0;
			int offset = 0;
			// Each frame starts at the next 0x01 byte. The bytes at offsets 13 and 14 go into the
			// last two places of a four-byte array, which McConvert.toInt turns into the payload
			// length. The payload starts at offset 15, and the next search begins 2 bytes after
			// it. For example, 0x01 at 0 with length 100 gives payload 15..114 and the next search
			// at 117.
			while (count > 0) {
				offset = start;
				while (offset < bytes.length) {
					if (bytes[offset] == 0x01) {
						break;
					}
					offset += 1;
				}
				// Null when no full 15-byte header fits, including when no 0x01 is found before
				// the end.
				if (offset + 15 > bytes.length) {
					return null;
				}
				byte[] temp = new byte[4];
				temp[2] = bytes[offset + 13];
				temp[3] = bytes[offset + 14];
				int datalength = McConvert.toInt(false, temp);
				if (datalength > bytes.length - offset - 15) {
					return null;
				}
				ous.write(bytes, offset + 15, datalength);
				// Counts down the announced length. A frame longer than what is left drives count
				// to zero or below, which ends the loop.
				count -= datalength;
				McBcrMessage.sendStatus(mContext,
						22, filename, length,
						length - count);
				start = offset + 15 + datalength + 2;
			}
			returnArray = ous.toByteArray();
			Log.e(getClass().getName(), "File Length = " + returnArray.length);
			ous.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Delete file from CODE scanner
		if (keepTheFile == false) {
			sendCommand(CrPacket.COMMAND_TYPE.DELETE_FILE, filename);
			packet.readPacket();
			type = packet.getType();
			if (type == CrPacket.TYPE.DONE) {
				Log.e(TAG, "Picture file was saved successfully.");
			} else {
				return null;
			}
		}
		if (packetType != -1)
			set(8, packetType);
		return returnArray;
	}

	/**
	 * Saves register 8, sets it to 2, then deletes. Returns false when the handshake or the delete
	 * reply is not DONE; in those cases register 8 is not restored.
	 */
	public boolean deleteFile(String filename) {
		// Saved temporary file type
		int packetType = getSetting(0x08);
		set(8, 2);
		CrV1Packet packet = new CrV1Packet(mSerialIO);
		// Communication Established.
		CrPacket.TYPE type = packet.getType();
		if (type != CrPacket.TYPE.DONE) {
			return false;
		}
		sendCommand(CrPacket.COMMAND_TYPE.DELETE_FILE, filename);
		packet.readPacket();
		type = packet.getType();
		if (type == CrPacket.TYPE.DONE) {
			Log.e(TAG, "Picture file was saved successfully.");
		} else {
			return false;
		}
		set(8, packetType);
		return true;
	}

	/**
	 * Starts picture mode and captures one picture.
	 * 
	 * @param postEvent
	 *            picture event number
	 * @param quality
	 *            JPEG quality setting
	 * @return file name
	 */
	public String takePicture(byte postEvent, int quality) {
		// Each of the six register writes must answer DONE or the method returns null. A failure
		// midway leaves the earlier writes in effect. The quality is sent as hex text, so 80 goes
		// as "50".
		mSerialIO.clean();
		set(66, 0);
		if (checkResponse() != CrPacket.TYPE.DONE) {
			return null;
		}
		set(236, 0);
		if (checkResponse() != CrPacket.TYPE.DONE) {
			return null;
		}
		set(179, 5);
		if (checkResponse() != CrPacket.TYPE.DONE) {
			return null;
		}
		set(8, 2);
		if (checkResponse() != CrPacket.TYPE.DONE) {
			return null;
		}
		set(67, quality);
		if (checkResponse() != CrPacket.TYPE.DONE) {
			return null;
		}
		set(81, 2);
		if (checkResponse() != CrPacket.TYPE.DONE) {
			return null;
		}
		// Clearing here keeps leftover replies from the writes above from being read as the
		// POST_EVENT reply.
		mSerialIO.clean();
		// The event number goes as a raw byte, through the wake-pulse path.
		sendCommand(CrPacket.COMMAND_TYPE.POST_EVENT, postEvent);
		CrV1Packet packet = new CrV1Packet(mSerialIO);
		if (packet.getType() != CrPacket.TYPE.DONE) {
			return null;
		}
		String message = "";
		int count = 0;
		// Reads at most six times, 100 ms apart, until a packet has data. The picture name is
		// taken only from a MESSAGE packet; otherwise the empty string is returned, not null.
		do {
			McSerialIO.sleep(100);
			packet.readPacket();
		} while (packet.length() == 0 && count++ < 5);
		if (packet.getType() == CrPacket.TYPE.MESSAGE) {
			message = packet.getMessage();
			Log.e(getClass().getName(), "Picture Name : " + message);
		}
		set(81, 0);
		checkResponse();
		return message;
	}

	@SuppressWarnings("unused")
	private void setBaudRate(int baudRate) {
		sendCommand(28, baudRate);
	}

	@SuppressWarnings("unused")
	private void setMaxDatasize(int size) {
		sendCommand(235, size);
	}

	/**
	 * Turning on first pulses the wake line so the device is awake when the trigger line rises.
	 * Turning off only drives the trigger line.
	 */
	private void trigger(boolean on) {
		if (on) {
			// Wake up scanner before sending the trigger
			McSerialIO.setCR8000WakeUp(true);
			McSerialIO.sleep(150);
			// Set signal back to high state to make sure scanner can be wakeup in the next time
			McSerialIO.setCR8000WakeUp(false);
			McSerialIO.sleep(20);
		}
		// Enable HW trigger
		McSerialIO.turnOnTrigger(on);
	}

	@Override
	public void set(String uri) {
		if (!isReady()) {
			return;
		}
		super.set(uri);
		McBcrUri mbu = new McBcrUri(uri);
		String category = mbu.getCategory();
		if (category.endsWith("bcr")) {
			setBcr(mbu);
		} else if (category.endsWith("barcode")) {
			setBarcode(mbu);
		} else if (category.endsWith("indication")) {
			setIndication(mbu);
		}
	}

	/**
	 * Each barcode type maps to one helper. Postal types share setPostal, each passing its own
	 * single-bit value. Types with no case, such as MICRO_QR or the EAN prefixes, send nothing.
	 */
	private void setBarcode(McBcrUri uri) {
		BARCODE.TYPE bt = uri.getBarcodeType();
		switch (bt) {
		case UPC_EAN:
		case UPC_EAN13_E0:
			setUpcEan(uri);
			break;
		case UPC_EAN13_E0_ADDON:
			setUpcEanAdd(uri);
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
		case PHARMACODE:
			setPharmacode(uri);
			break;
		case TRIOPTIC:
			setTrioptic(uri);
			break;
		case CODABAR:
		case CODABAR_ABC:
			setCodabar(uri);
			break;
		case INDUSTRIAL_2OF5:
			setIndustrial2Of5(uri);
			break;
		case MATRIX_2OF5:
			setM25(uri);
			break;
		case NEC_2OF5:
			setNec2Of5(uri);
			break;
		case CHINESE_POST:
			setChinese2Of5(uri);
			break;
		case KOREAN_POST:
			setKorean3Of5(uri);
			break;	
		case US_POSTNET:
			setPostal(uri, 1);
			break;
		case US_PLANET:
			setPostal(uri, 2);
			break;
		case UK_POSTAL:
			setPostal(uri, 0x40);
			break;
		case JAPANESE_POSTAL:
			setPostal(uri, 0x20);
			break;
		case AUSTRALIAN_POSTAL:
			setPostal(uri, 8);
			break;
		case KIX_CODE:
			setPostal(uri, 0x10);
			break;
		case USPS_4CB:
			setPostal(uri, 4);
			break;
		case UPU_ID_TAG_POSTAL:
			setPostal(uri, 0x80);
			break;
		case INTERLEAVED_2OF5:
			setI25(uri);
			break;
		case MSI_PLESSEY:
			setMsi(uri);
			break;
		case TELEPEN:
			setTelepen(uri);
			break;
		case CODE_128:
			setCode128(uri);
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
		case GS1_14:
			setGs1_14(uri);
			break;
		case CODABLOCK_A:
			setCodablock_A(uri);
			break;
		case CODABLOCK_F:
			setCodablock_F(uri);
			break;
		case DATA_MATRIX:
			setDataMatrix(uri);
			break;
		case AZTEC:
			setAztec(uri);
			break;
		case CHINESE_SENSIBLE:
			setChineseSensible(uri);
			break;
		case COMPOSITE:
			setComposite(uri);
			break;
		case QR_CODE:
			setQrCode(uri);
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
		case MACRO_PDF417:
			setMacroPdf(uri);
			break;
		case GO_CODE:
			setGoCode(uri);
			break;
		default:
			break;
		}
	}

	/**
	 * Combines the stored code_32 and code_39 flags into register 107: neither gives 0, code 39
	 * only gives 1, code 32 only gives 2, both give 3. setCode39 uses the same table, so the
	 * result does not depend on which type changed. Register 112 is written as 0 here, while
	 * setCode39 writes a computed value there, so the later call decides.
	 */
	private void setItPharm(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/code_32/%s";
		boolean enabledItPharm = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		formatSetString = "must://bcr/barcode/code_39/%s";
		boolean enabledCode39 = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		if (enabledItPharm) {
			if (enabledCode39) {
				sendCommand(107, 3);
			} else {
				sendCommand(107, 2);
			}
		} else {
			if (enabledCode39) {
				sendCommand(107, 1);
			} else {
				sendCommand(107, 0);
			}
		}
		sendCommand(112, 0);
	}

	/**
	 * Starts from the stored flags and lets the URI keys override them. The reversed flag is then
	 * set from the model property alone, so neither source affects it.
	 */
	private void setPharmacode(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/pharmacode/%s";
		boolean enabled = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		boolean isColorBar = McConvert.toBoolean(
				get(String.format(formatSetString, "color_bar")));
		boolean isVertical = McConvert.toBoolean(
				get(String.format(formatSetString, "vertical_label")));
		boolean isReversed = McConvert.toBoolean(
				get(String.format(formatSetString, "reversed_label")));
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				enabled = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("color_bar")) {
				isColorBar = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("vertical_label")) {
				isVertical = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("reversed_label")) {
				isReversed = McConvert.toBoolean(uri.getString(key));
			}
		}
		isReversed = false;
		// Reversed label on N450
		String strModel = "";
		strModel = SystemProperties.get("ro.product.model");
		// Only an exact match on ro.product.model turns the reversed flag on.
		if (strModel != null && !strModel.isEmpty() && strModel.equals("N450"))
			isReversed = true;
		sendCommand(248, CrPacket.getPharmaCodeValue(
		        enabled, isColorBar, isVertical, isReversed));
	}

	/**
	 * Stored flags, overridden by the URI keys, are packed by getHongkong2Of5Value into register
	 * 301.
	 */
	private void setChinese2Of5(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/chinese_post/%s";
		boolean enabled = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		boolean allowOneDigitSymbol = McConvert.toBoolean(
				get(String.format(formatSetString, "allow_one_digit_symbol")));
		boolean allowTwoDigitSymbol = McConvert.toBoolean(
				get(String.format(formatSetString, "allow_two_digit_symbol")));
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				enabled = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("allow_one_digit_symbol")) {
				allowOneDigitSymbol = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("allow_two_digit_symbol")) {
				allowTwoDigitSymbol = McConvert.toBoolean(uri.getString(key));
			}
		}
		sendCommand(301, CrPacket.getHongkong2Of5Value(
						enabled, allowOneDigitSymbol, allowTwoDigitSymbol));
	}

	/**
	 * All three flags come from stored settings through get; this method does not read the URI's
	 * keys.
	 */
	private void setCode11(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/code_11/%s";
		boolean enabled = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		boolean checkOneChecksumDigit = McConvert.toBoolean(
				get(String.format(formatSetString, "check_one_checksum")));
		boolean transmitChecksum = McConvert.toBoolean(
				get(String.format(formatSetString, "transmit_checkdigit")));
		sendCommand(247, CrPacket.getCode11Value(
						enabled, checkOneChecksumDigit, transmitChecksum));
	}

	private void setCodablock_F(McBcrUri uri) {
		setEnable(206, uri);
	}

	private void setCodablock_A(McBcrUri uri) {
		setEnable(205, uri);
	}

	/**
	 * Stored values are overridden by the URI keys. The quiet-zone key value is converted with
	 * McConvert.toString before lookup, but the stored value is passed as returned.
	 */
	private void setTrioptic(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/trioptic/%s";
		boolean enabled = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		// The quiet zone is read from the "need_quiet_zone" key, as in the URI loop. The flag
		// from settings is "enable".
		BARCODE.QUIET_ZONE needQuiteZone = BARCODE.QUIET_ZONE.get(
				get(String.format(formatSetString, "need_quiet_zone")));
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				enabled = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("need_quiet_zone")) {
				needQuiteZone = BARCODE.QUIET_ZONE.get(
						McConvert.toString(uri.getString(key)));
			}
		}
		// Only the exact library string "14.1.2" taken from the firmware reply selects true for
		// the third argument.
		if ("14.1.2".equals(CODE_LIBRARY)) {
			sendCommand(133, CrPacket.getTriopticValue(
					enabled, needQuiteZone, true));
		} else {
			sendCommand(133, CrPacket.getTriopticValue(
					enabled, needQuiteZone, false));
		}
	}

	private void setCode128(McBcrUri uri) {
		setEnable(109, uri);
	}

	/**
	 * An "enable" key writes register 110 at once, inside the loop. Register 113 then gets the
	 * packed checksum flags.
	 */
	private void setI25(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/interleaved_2of5/%s";
		boolean checkChecksum = McConvert.toBoolean(
				get(String.format(formatSetString, "verify_checkdigits")));
		boolean transmitChecksum = McConvert.toBoolean(
				get(String.format(formatSetString, "transmit_checkdigit")));
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				setEnable(110, uri);
			} else if (key.equals("verify_checkdigits")) {
				checkChecksum = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("transmit_checkdigit")) {
				transmitChecksum = McConvert.toBoolean(uri.getString(key));
			}
		}

		// Fixed values: no checksum verification, checksum is transmitted.
		checkChecksum = false;
		transmitChecksum = true;

		sendCommand(113, CrPacket.getInterleave2of5Value(
				checkChecksum, transmitChecksum));
	}

	private void setCode93(McBcrUri uri) {
		setEnable(108, uri);
	}

	private void setUpc(McBcrUri uri) {
		setEnable(106, uri);
	}

	/**
	 * Register 106 follows the stored UPC/EAN flag. The add-on register 78 is 1 only when both the
	 * main type and the add-on are enabled. Registers 116 and 77 are always written 1 and 0.
	 */
	private void setUpcEan(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/upc_ean13_e0/%s";
		boolean enabledUpcEan,enabledUpcEanAddon;
		
		enabledUpcEan = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		
		
		formatSetString = "must://bcr/barcode/upc_ean13_e0_addon/%s";
		enabledUpcEanAddon = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));		

		if (enabledUpcEan) {
			sendCommand(106, 1);
			if (enabledUpcEanAddon) {
				sendCommand(78, 1);
			} else {
				sendCommand(78, 0);
			}
		} else {
			sendCommand(106, 0);
			sendCommand(78, 0);
		}
		sendCommand(116, 1);
		sendCommand(77, 0);
	}

	/**
	 * Register 78 follows the stored add-on flag even when UPC/EAN itself is disabled, unlike
	 * setUpcEan.
	 */
	private void setUpcEanAdd(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/upc_ean13_e0_addon/%s";
		boolean enabledUpcEanAddon;
		
		enabledUpcEanAddon = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		if (enabledUpcEanAddon) {
			sendCommand(78, 1);
		} else {
			sendCommand(78, 0);
		}
		sendCommand(116, 1);
	}

	/**
	 * The inverse flag follows the global inverse_color setting but is forced off when Aztec is
	 * disabled.
	 */
	private void setAztec(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/aztec/%s";
		
	    boolean enabled = McConvert.toBoolean(
	            get(String.format(formatSetString, "enable")));
	    boolean inversedLabel = isEnableInverseColor();
	    if (!enabled)
	    	inversedLabel = false;
	    sendCommand(80, CrPacket.getAztecValue(
	            enabled, inversedLabel));
	}

	/**
	 * Enable comes from the URI and the transmit flag from stored settings. The check mode is
	 * fixed at MOD_10.
	 */
	private void setMsi(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/msi_plessy/%s";
		boolean enabled = uri.getBoolean("enable");
		BARCODE.MSI_PLESSEY_CHECK_MODE checkMod = BARCODE.MSI_PLESSEY_CHECK_MODE.MOD_10;
		boolean transmitChecksum = McConvert.toBoolean(
				get(String.format(formatSetString, "transmit_checkdigit")));
        sendCommand(79, CrPacket.getMsiValue(
						enabled, checkMod, transmitChecksum));
	}

	private void setGs1_14(McBcrUri uri) {
		// Expanded and expanded-stacked share one flag. Both are read from the
		// "enable" key of expanded and limited. Truncated and stacked-omnidirectional
		// default to true unless the URI gives enable.
		String formatSetString = "must://bcr/barcode/gs1_databar_expanded/%s";
		boolean enableGs1Expanded = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		boolean enableGs1ExpandedStacked = enableGs1Expanded;

		formatSetString = "must://bcr/barcode/gs1_databar_limited/%s";
		boolean enableGs1Limited = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		boolean enableGs1Truncated = true;
		boolean enableGs1StackedOmniDirectional = true;
		
		String value = uri.getString("enable");
		if (value != null) {
			enableGs1Truncated = enableGs1StackedOmniDirectional = McConvert.toBoolean(uri.getString("enable"));
		}
		sendCommand(76,
				CrPacket.getGs1Value(enableGs1Expanded,
						enableGs1ExpandedStacked, enableGs1Limited,
						enableGs1Truncated, enableGs1StackedOmniDirectional));
	}

	/**
	 * The format string has no %s, so String.format returns the path unchanged and ignores the
	 * extra argument. All three GS1 databar setters write the full five-flag value to register 76.
	 * Their own flags come from the URI and the others from stored settings. A URI without
	 * "enable" leaves this type's two flags false.
	 */
	private void setGs1DatabarExpanded(McBcrUri uri) {
		boolean enableGs1Expanded = false;
		boolean enableGs1ExpandedStacked = false;
		boolean enableGs1Limited = false;
		boolean enableGs1Truncated = false;
		boolean enableGs1StackedOmniDirectional = false;
		
		String formatSetString = "must://bcr/barcode/gs1_databar/enable";
		boolean gs1_enabled = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		enableGs1Truncated = enableGs1StackedOmniDirectional = gs1_enabled;
		
		formatSetString = "must://bcr/barcode/gs1_databar_limited/enable";
		boolean limited_enabled = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));		
		enableGs1Limited = limited_enabled;
		
		String value = uri.getString("enable");
		if (value != null)
			enableGs1ExpandedStacked = enableGs1Expanded = McConvert.toBoolean(uri.getString("enable"));
		
		sendCommand(76,
				CrPacket.getGs1Value(enableGs1Expanded,
						enableGs1ExpandedStacked, enableGs1Limited,
						enableGs1Truncated, enableGs1StackedOmniDirectional));
	}

	/**
	 * Same scheme as setGs1DatabarExpanded; only the limited flag comes from the URI, and it stays
	 * false when the URI has no "enable".
	 */
	private void setGs1DatabarLimited(McBcrUri uri) {
		boolean enableGs1Expanded = false;
		boolean enableGs1ExpandedStacked = false;
		boolean enableGs1Limited = false;
		boolean enableGs1Truncated = false;
		boolean enableGs1StackedOmniDirectional = false;
		
		String formatSetString = "must://bcr/barcode/gs1_databar/enable";
		boolean gs1_enabled = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));		
		enableGs1Truncated = enableGs1StackedOmniDirectional = gs1_enabled;
		
		
		formatSetString = "must://bcr/barcode/gs1_databar_expanded/enable"; 
		boolean expand_enabled = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		enableGs1ExpandedStacked = enableGs1Expanded = expand_enabled;
		
		String value = uri.getString("enable");
		if (value != null)
			enableGs1Limited = McConvert.toBoolean(uri.getString("enable"));
		
		sendCommand(76,
				CrPacket.getGs1Value(enableGs1Expanded,
						enableGs1ExpandedStacked, enableGs1Limited,
						enableGs1Truncated, enableGs1StackedOmniDirectional));
	}

	/**
	 * Same scheme; the truncated and stacked-omnidirectional flags come from the URI, and both
	 * stay false without "enable".
	 */
	private void setGs1Databar(McBcrUri uri) {
		boolean enableGs1Expanded = false;
		boolean enableGs1ExpandedStacked = false;
		boolean enableGs1Limited = false;
		boolean enableGs1Truncated = false;
		boolean enableGs1StackedOmniDirectional = false;
		
		String formatSetString = "must://bcr/barcode/gs1_databar_limited/enable";
		boolean limited_enabled = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));		
		enableGs1Limited = limited_enabled;
		
		formatSetString = "must://bcr/barcode/gs1_databar_expanded/enable"; 		
		boolean expand_enabled = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		enableGs1ExpandedStacked = enableGs1Expanded = expand_enabled;
				
		String value = uri.getString("enable");
		if (value != null)
			enableGs1StackedOmniDirectional = enableGs1Truncated = McConvert.toBoolean(uri.getString("enable"));
		
		sendCommand(76,
				CrPacket.getGs1Value(enableGs1Expanded,
						enableGs1ExpandedStacked, enableGs1Limited,
						enableGs1Truncated, enableGs1StackedOmniDirectional));
	}

	/**
	 * Enabling writes 0 and then this type's bit to register 75, so only the type enabled last
	 * stays set. Disabling writes 0 once, but only when no stored postal type is enabled; it does
	 * not write while any postal type is still enabled. A URI without "enable" sends nothing.
	 */
	private void setPostal(McBcrUri uri, int postalValue) {
		String setting = uri.getString("enable");
		if (setting != null) {
			if (McConvert.toBoolean(setting)) {
				sendCommand(75, 0);
				sendCommand(75, postalValue);
				PostalSetOnce = false;
			} else if (!getPostalEnabled()) {
				if (!PostalSetOnce){
					sendCommand(75, 0);
					PostalSetOnce = true;
				}
			} else
				PostalSetOnce = false;
		}
	}

	/**
	 * The stored composite flag is written to both register 74 and register 219.
	 */
	private void setComposite(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/composite/%s";
		boolean enabledComposite = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		sendCommand(74, enabledComposite ? 1 : 0);
		sendCommand(219, enabledComposite ? 1 : 0);
	}

	private void setCode39FullAscii(McBcrUri uri) {
		setEnable(73, uri);
	}

	/**
	 * Register 107 uses the same table as setItPharm. Register 112 gets the packed checksum flags
	 * from stored settings.
	 */
	private void setCode39(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/code_39/%s";
		boolean enabledCode39 = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		boolean checkChecksum = McConvert.toBoolean(
				get(String.format(formatSetString, "verify_checkdigits")));
		boolean transmitChecksum = McConvert.toBoolean(
				get(String.format(formatSetString, "transmit_checkdigit")));
		formatSetString = "must://bcr/barcode/code_32/%s";
		boolean enabledItPharm = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));

		if (enabledCode39) {
			if (enabledItPharm) {
				sendCommand(107, 3);
			} else {
				sendCommand(107, 1);
			}
		} else {
			if (enabledItPharm) {
				sendCommand(107, 2);
			} else {
				sendCommand(107, 0);
			}
		}
		sendCommand(112, CrPacket.getCode39Value(
				checkChecksum, transmitChecksum));
	}

	/**
	 * Disabled writes 0 to registers 111, 591 and 275. Enabled with ABC writes 1, 0, 1. Enabled
	 * without ABC writes 1, 2, 0.
	 */
	private void setCodabar(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/codabar/%s";
        boolean enabledCodabar 	   = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
        boolean checkChecksum 	   = McConvert.toBoolean(
				get(String.format(formatSetString, "verify_checkdigits")));
		boolean transmitChecksum = McConvert.toBoolean(
				get(String.format(formatSetString, "transmit_checkdigit")));
		formatSetString = "must://bcr/barcode/codabar_abc/%s";
		boolean enabledCodabarABC = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
        if (enabledCodabar) { // Enable
            sendCommand (111,1);
            if (enabledCodabarABC) {
                sendCommand(591,0);
                sendCommand(275, 1);
            }
            else {
                sendCommand(591,2);
                sendCommand(275, 0);
            }
        }
        else { 
            sendCommand (111, 0);
            sendCommand(591,0);
            sendCommand(275, 0);
        }
	} 

	/**
	 * Starts from the seven stored mode flags. A URI "enable" sets all seven, and a mode key sets
	 * one. Keys are applied in the order getKeys returns them, so a mode key met before "enable"
	 * is overwritten.
	 */
	private void setMaxicode(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/maxicode/%s";

		boolean enabledMode0 = McConvert.toBoolean(
				get(String.format(formatSetString, "mode0")));
		boolean enabledMode1 = McConvert.toBoolean(
				get(String.format(formatSetString, "mode1")));
		boolean enabledMode2 = McConvert.toBoolean(
				get(String.format(formatSetString, "mode2")));
		boolean enabledMode3 = McConvert.toBoolean(
				get(String.format(formatSetString, "mode3")));
		boolean enabledMode4 = McConvert.toBoolean(
				get(String.format(formatSetString, "mode4")));
		boolean enabledMode5 = McConvert.toBoolean(
				get(String.format(formatSetString, "mode5")));
		boolean enabledMode6 = McConvert.toBoolean(
				get(String.format(formatSetString, "mode6")));

		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				enabledMode0 = enabledMode1 = enabledMode2 = enabledMode3 = enabledMode4 = enabledMode5 = enabledMode6 = McConvert
						.toBoolean(uri.getString(key));
			} else if (key.equals("mode0")) {
				enabledMode0 = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("mode1")) {
				enabledMode1 = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("mode2")) {
				enabledMode2 = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("mode3")) {
				enabledMode3 = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("mode4")) {
				enabledMode4 = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("mode5")) {
				enabledMode5 = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("mode6")) {
				enabledMode6 = McConvert.toBoolean(uri.getString(key));
			}
		}
		sendCommand(71,
				CrPacket.getMaxicodeValue(enabledMode0, enabledMode1, enabledMode2, enabledMode3, enabledMode4, 
						enabledMode5, enabledMode6));
	}

	private void setMicroQr(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/micro_qr/%s";
		boolean microQrEnabled = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		boolean microQrInversedLabel = McConvert.toBoolean(
				get(String.format(formatSetString, "inversed_label")));
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				microQrEnabled = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("inversed_label")) {
				microQrInversedLabel = McConvert.toBoolean(uri.getString(key));
			}
		}

		formatSetString = "must://bcr/barcode/qr_code/%s";
		boolean qrEnabled = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		boolean qrInversedLabel = McConvert.toBoolean(
				get(String.format(formatSetString, "inversed_label")));

		if (!qrEnabled) {
			microQrEnabled = false;
		}
	}

	/**
	 * The micro, mirror and model-1 flags all copy the stored QR enable flag. The inverse flag
	 * comes from inverse_color and is cleared when QR is off. The URI's own values are not read.
	 */
	private void setQrCode(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/qr_code/%s";
		boolean qrEnabled = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		boolean microQrEnabled = qrEnabled;
		boolean qrInversedLabel = isEnableInverseColor();
		boolean qrMirrowEnabled = qrEnabled;
		boolean qrModel1Enabled = qrEnabled;

		if (!qrEnabled) {
			microQrEnabled = qrMirrowEnabled = qrModel1Enabled = qrInversedLabel = false;
		}
		sendCommand(43, CrPacket.getQrCodeValue(
				qrEnabled, qrInversedLabel, microQrEnabled, qrMirrowEnabled, qrModel1Enabled));
	}

	private void setMacroPdf(McBcrUri uri) {
		setEnable(207, uri);
	}

	private void setMicroPdf(McBcrUri uri) {
		setEnable(42, uri);
	}

	private void setPdf417(McBcrUri uri) {
		setEnable(41, uri);
	}

	private void setIndustrial2Of5(McBcrUri uri) {
		setEnable(26, uri);
	}

	/**
	 * Same pattern as setAztec, for register 25.
	 */
	private void setDataMatrix(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/data_matrix/%s";
		
	    boolean enabled = McConvert.toBoolean(
	            get(String.format(formatSetString, "enable")));
	    boolean inversedLabel = isEnableInverseColor();
	    
	    if(!enabled) {
	    	inversedLabel = false;
	    }
	    sendCommand(25, CrPacket.getDataMatrixValue(
	            enabled, inversedLabel));
	}

	private void setTelepen(McBcrUri uri) {
		setEnable(12, uri);
	}

	/**
	 * The URI keys override stored values before the fixed values below replace four of them; only
	 * the enable flag survives to register 11.
	 */
	private void setM25(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/matrix_2of5/%s";
		boolean enabled         = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		boolean checkChecksum   = McConvert.toBoolean(
				get(String.format(formatSetString, "verify_checkdigits")));
		boolean transmitChecksum= McConvert.toBoolean(
				get(String.format(formatSetString, "transmit_checkdigit")));
		boolean allowOneDigitSymbol = McConvert.toBoolean(
				get(String.format(formatSetString, "allow_one_digit_symbol")));
		boolean allowTwoDigitSymbol = McConvert.toBoolean(
				get(String.format(formatSetString, "allow_two_digit_symbol")));
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				enabled = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("verify_checkdigits")) {
				checkChecksum = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("transmit_checkdigit")) {
				transmitChecksum = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("allow_one_digit_symbol")) {
				allowOneDigitSymbol = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("allow_two_digit_symbol")) {
				allowTwoDigitSymbol = McConvert.toBoolean(uri.getString(key));
			}
		}

		// Fixed values: checksum verified but not transmitted, one and two digit symbols allowed.
		checkChecksum = true;
		transmitChecksum = false;
		allowOneDigitSymbol = true;
		allowTwoDigitSymbol = true;

		sendCommand(11,
				CrPacket.getMatrix2Of5Value(enabled, checkChecksum,
						transmitChecksum, allowOneDigitSymbol,
						allowTwoDigitSymbol));
	}

	/**
	 * Stored flags, overridden by the URI keys, are packed into register 10 without any fixed
	 * values.
	 */
	private void setNec2Of5(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/nec_2of5/%s";
		boolean enabled         = McConvert.toBoolean(
				get(String.format(formatSetString, "enable")));
		boolean checkChecksum   = McConvert.toBoolean(
				get(String.format(formatSetString, "verify_checkdigits")));
		boolean transmitChecksum= McConvert.toBoolean(
				get(String.format(formatSetString, "transmit_checkdigit")));
		boolean allowOneDigitSymbol = McConvert.toBoolean(
				get(String.format(formatSetString, "allow_one_digit_symbol")));
		boolean allowTwoDigitSymbol = McConvert.toBoolean(
				get(String.format(formatSetString, "allow_two_digit_symbol")));
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				enabled = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("verify_checkdigits")) {
				checkChecksum = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("transmit_checkdigit")) {
				transmitChecksum = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("allow_one_digit_symbol")) {
				allowOneDigitSymbol = McConvert.toBoolean(uri.getString(key));
			} else if (key.equals("allow_two_digit_symbol")) {
				allowTwoDigitSymbol = McConvert.toBoolean(uri.getString(key));
			}
		}

		sendCommand(10,
				CrPacket.getNec2Of5Value(enabled, checkChecksum,
						transmitChecksum, allowOneDigitSymbol,
						allowTwoDigitSymbol));
	}
	
	/**
	 * Register 592 follows the stored enable flag; the URI is only used for dispatch.
	 */
	private void setKorean3Of5(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/korean_post/%s";		
		boolean enabled = McConvert.toBoolean( get(String.format(formatSetString, "enable")));
		
		if(enabled)
			sendCommand(592, 1);
		else
			sendCommand(592, 0);
	}
	
	/**
	 * Writes only when the URI has "enable", through set(int, boolean) as the character '1' or
	 * '0'. No reply is read and no retry is made, unlike sendCommand(int,int).
	 */
	private void setChineseSensible(McBcrUri uri) {
		String formatSetString = "must://bcr/barcode/chinese_sensible/%s";
		for (String key : uri.getKeys()) {
			if (key.equals("enable")) {
				boolean value = McConvert.toBoolean(uri.getString(key));
				set(586, value);
			}
		}
	}

	private void setGoCode(McBcrUri uri) {
		setEnable(24, uri);
	}
	
	/**
	 * Used by the single-register types. It takes "enable" from the URI, not from stored settings,
	 * and writes 1 or 0 through the retrying path.
	 */
	private void setEnable(int registry, McBcrUri uri) {
		String value = uri.getString("enable");
		boolean bValue = McConvert.toBoolean(value);
		sendCommand(registry, bValue ? 1 : 0);
	}

	private void enableMirrorBarcode() {
		Log.i(TAG, "enable Mirrored Barcode");
		sendCommand(20, 1);
	}
	
	@Override
	protected void saveAsDefault() {
		mSettings.setSaveImmediately(false);
		setBcrDefaults();
		
		setIndicationDefaults();

		mSettings.enableBarcode(BARCODE.TYPE.NEC_2OF5, false);

		mSettings.enableBarcode(BARCODE.TYPE.MATRIX_2OF5, false);
		mSettings.setBarcode(BARCODE.TYPE.MATRIX_2OF5, "transmit_checkdigit", "true");

		mSettings.enableBarcode(BARCODE.TYPE.TELEPEN, false);

		mSettings.enableBarcode(BARCODE.TYPE.DATA_MATRIX, true);

		mSettings.enableBarcode(BARCODE.TYPE.INDUSTRIAL_2OF5, false);
		mSettings.enableBarcode(BARCODE.TYPE.PDF417, true);
		mSettings.enableBarcode(BARCODE.TYPE.MICRO_PDF417, false);
		mSettings.enableBarcode(BARCODE.TYPE.MACRO_PDF417, false);
		// Support QR Code following
		mSettings.enableBarcode(BARCODE.TYPE.QR_CODE, true);		
		mSettings.setBarcode(BARCODE.TYPE.QR_CODE, "inversed_label", "false");
		mSettings.setBarcode(BARCODE.TYPE.MICRO_QR, "inversed_label", "false");
        // Support Go Code
        mSettings.enableBarcode(BARCODE.TYPE.GO_CODE, true);
        // MaxiCode
        mSettings.enableBarcode(BARCODE.TYPE.MAXICODE, false);
        mSettings.enableBarcode(BARCODE.TYPE.CODE_39_FULL_ASCII, false);
        mSettings.enableBarcode(BARCODE.TYPE.COMPOSITE, false);
		// Postal codes disabled by default
		mSettings.enableBarcode(BARCODE.TYPE.AUSTRALIAN_POSTAL, false);
		mSettings.enableBarcode(BARCODE.TYPE.JAPANESE_POSTAL, false);
		mSettings.enableBarcode(BARCODE.TYPE.KIX_CODE, false);
		mSettings.enableBarcode(BARCODE.TYPE.US_PLANET, false);
		mSettings.enableBarcode(BARCODE.TYPE.US_POSTNET, false);
		mSettings.enableBarcode(BARCODE.TYPE.UK_POSTAL, false);
		mSettings.enableBarcode(BARCODE.TYPE.USPS_4CB, false);

		mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR, false);
		mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR_LIMITED, false);
		mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR_EXPANDED, false);
		// Support MSI_PLESSEY
		mSettings.enableBarcode(BARCODE.TYPE.MSI_PLESSEY, false);
		mSettings.setBarcode(BARCODE.TYPE.MSI_PLESSEY, "transmit_checkdigit", "true");
		mSettings.enableBarcode(BARCODE.TYPE.AZTEC, true);
		mSettings.enableBarcode(BARCODE.TYPE.UPC_EAN, true);
		mSettings.enableBarcode(BARCODE.TYPE.UPC_EAN13_E0, true);
		mSettings.enableBarcode(BARCODE.TYPE.UPC_EAN13_E0_ADDON, false);
		mSettings.enableBarcode(BARCODE.TYPE.CODE_39, true);
		mSettings.setBarcode(BARCODE.TYPE.CODE_39, "verify_checkdigits", "false");
		mSettings.setBarcode(BARCODE.TYPE.CODE_39, "transmit_checkdigit", "true");
		mSettings.enableBarcode(BARCODE.TYPE.CODE_93, true);
		mSettings.enableBarcode(BARCODE.TYPE.CODE_128, true);
		mSettings.enableBarcode(BARCODE.TYPE.INTERLEAVED_2OF5, true);
		mSettings.setBarcode(BARCODE.TYPE.INTERLEAVED_2OF5, "verify_checkdigits", "false");
		mSettings.setBarcode(BARCODE.TYPE.INTERLEAVED_2OF5, "transmit_checkdigit", "true");
		mSettings.enableBarcode(BARCODE.TYPE.CODABAR, true);

		mSettings.enableBarcode(BARCODE.TYPE.TRIOPTIC, false);

		mSettings.enableBarcode(BARCODE.TYPE.CODABLOCK_A, false);
		mSettings.enableBarcode(BARCODE.TYPE.CODABLOCK_F, false);
		mSettings.enableBarcode(BARCODE.TYPE.CODE_11, false);
		mSettings.setBarcode(BARCODE.TYPE.CODE_11, "check_one_checksum", "false");
		mSettings.setBarcode(BARCODE.TYPE.CODE_11, "transmit_checkdigit", "false");
		mSettings.enableBarcode(BARCODE.TYPE.CODE_32, false);
		mSettings.enableBarcode(BARCODE.TYPE.CHINESE_POST, false);
		mSettings.enableBarcode(BARCODE.TYPE.KOREAN_POST, false);
		mSettings.enableBarcode(BARCODE.TYPE.CODABAR_ABC, false); 
		if(isBiMedia_SKU){
			mSettings.enableBarcode(BARCODE.TYPE.UPC_EAN13_E0_ADDON, true);
			mSettings.enableBarcode(BARCODE.TYPE.EAN_PREFIX_378, true);
			mSettings.enableBarcode(BARCODE.TYPE.EAN_PREFIX_434, false);
		} 
		
		save();
		mSettings.setSaveImmediately(true);
	}

	@Override
	public boolean checkFirmware() {
		if (DECODER_VERSION == null || DECODER_VERSION.isEmpty()) {
			return false;
		}
		return DECODER_VERSION.equals(FACTORY_FW_VERSION);
	}

	@Override
	public boolean isFWCorrect() {
		return checkFirmware();
	}
	
	/**
	 * True when any of the seven listed postal types is enabled in stored settings.
	 */
	private boolean getPostalEnabled(){
		boolean postalEnabled = false;
		ArrayList<Boolean> postalList = new ArrayList<Boolean>();
		postalList.clear();

		postalList.add(mSettings.getBoolean("barcode", "australian_postal", "enable"));
		postalList.add(mSettings.getBoolean("barcode", "uk_postal", "enable"));		
		postalList.add(mSettings.getBoolean("barcode", "usps_4cb", "enable"));		
		postalList.add(mSettings.getBoolean("barcode", "japanese_postal", "enable"));
		postalList.add(mSettings.getBoolean("barcode", "us_planet", "enable"));
		postalList.add(mSettings.getBoolean("barcode", "us_postnet", "enable"));
		postalList.add(mSettings.getBoolean("barcode", "kix_code", "enable"));

		if(!postalList.contains(true))
			postalEnabled = false;
		else
			postalEnabled = true;
		
		return postalEnabled;
	}

	/**
	 * Reads inverse_color through get each time, then caches and returns the result.
	 */
	public boolean isEnableInverseColor() {
		String formatSetString = "must://bcr/bcr/%s";
		enableInvColor = McConvert.toBoolean(get(String.format(formatSetString, "inverse_color")));
		return enableInvColor;
	}
	
	@Override
	public void enableInverseColor() {
		Log.i(TAG, "enableInverseColor");
	    boolean InverseColor = isEnableInverseColor();
	    boolean enabledBarcode = false;
	    String formatSetString = "must://bcr/barcode/qr_code/%s";
	    enabledBarcode = McConvert.toBoolean(get(String.format(formatSetString, "enable")));
	    if(!enabledBarcode)
	      InverseColor = enabledBarcode;
	    sendCommand(43, CrPacket.getQrCodeValue(enabledBarcode, InverseColor, 
	      enabledBarcode, enabledBarcode, enabledBarcode));
	    
	    formatSetString = "must://bcr/barcode/data_matrix/%s";	    
	    enabledBarcode = McConvert.toBoolean(get(String.format(formatSetString, "enable")));
	    if(!enabledBarcode)
	      InverseColor = enabledBarcode;
	    sendCommand(25, CrPacket.getDataMatrixValue(enabledBarcode, InverseColor));
	    
	    formatSetString = "must://bcr/barcode/aztec/%s";
	    enabledBarcode = McConvert.toBoolean(get(String.format(formatSetString, "enable")));
	    if(!enabledBarcode)
	      InverseColor = enabledBarcode;
	    // Aztec is sent with its stored enable flag.
	    sendCommand(80, CrPacket.getAztecValue(enabledBarcode, InverseColor));
	 }
	
  @Override
  public void initBarcode() {
    super.initBarcode();
    mSerialIO.clean();
  }

  @Override
  public boolean isJSCorrect() {
    return true;
  }
  
  @Override
  public void setBCRSleep(boolean sleep) {
    long sleepWL = 0;
    
    boolean cmdOK = false;
    PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    sleepWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BCR_Sleep");
    Log.i(TAG, "BCR sleep Wakelock acquired");
    sleepWakelock.acquire(1000);
    sleepWL = System.currentTimeMillis();
    McSerialIO.setCR8000WakeUp(true);
    McSerialIO.sleep(150);
    McSerialIO.setCR8000WakeUp(false);
    McSerialIO.sleep(20);
    cmdOK = setStandByModeTime(1);
    if (sleepWakelock != null && sleepWakelock.isHeld() && cmdOK) {
    	sleepWakelock.release();
    	Log.i(TAG, "BCR Sleep Wakelock released: " + String.valueOf(System.currentTimeMillis() - sleepWL) + "ms");
    }
  }

	@Override
	public boolean checkUARTReady() {
		int packetType = -1;
		packetType = getSetting(0x08);
		if(packetType!=-1) {
			initDecoder();
			return true;
		}
		else {return false;}
	}
	/**
	 * screen off
	 * when screen off read is supported, the bcr fail sound is not played
	 * @param force
	 */
	@Override
	public void setScreenOff(boolean force) {
		isScreenOff = force;
	}
	
    @Override
    public void setCodeIdType(BCR.ID_SELECTOR idType) {
    }
	
	@Override
	public void setReadIllumination(boolean continuous) {
		sendCommand(4, continuous?1:0);
	}

	@Override
	public void setIlluminationLevel(int viewFinder) {
		int bypass = 2; //0: bypass, 2: auto determine
		if ( (isCN_SKU || isEU_SKU) == false ) {
			return;
		}
		if ( viewFinder < 0 ) {
			bypass = 0; //Bypass
			sendCommand(209, bypass);
		} else {
			Log.d(TAG, "setIlluminationLevel, level = " + viewFinder);
			sendCommand(209, bypass);
			sendCommand(102, viewFinder);
		}
		McSerialIO.turnOnTrigger(true);
		McSerialIO.sleep(3);
		McSerialIO.turnOnTrigger(false);
	}
	
	@Override
	public int getCurrentIllumLevel(){
		McSerialIO.setCR8000WakeUp(true);
		McSerialIO.sleep(150);
		McSerialIO.setCR8000WakeUp(false);
		McSerialIO.sleep(20);
		int iLevel = -1;
		int bypassMode = getSetting(209);
		if (bypassMode == 0 )
			return iLevel;
		iLevel = getSetting(102);
		return iLevel;
	}
	
	@Override
	public void extendDecodeTime(String[] args) {
		int iHignAttemp 	 = 360;
		int iMedianAttemp 	 = 320;
		int iLowAttemp    	 = 120;
		if ( (isCN_SKU || isEU_SKU) == false ) {
			return;
		}
		//args location: high attemp, median attemp, Low attemp
		iHignAttemp 	= Integer.valueOf(args[0]) >= 0 	? Integer.valueOf(args[0]) 	: 360;
		iMedianAttemp 	= Integer.valueOf(args[1]) >= 0 	? Integer.valueOf(args[1]) 	: 320;
		iLowAttemp 		= Integer.valueOf(args[2]) >= 0 	? Integer.valueOf(args[2]) 	: 120;
	
		sendCommand(69, iHignAttemp);
		sendCommand(165, iMedianAttemp);
		sendCommand(163, iLowAttemp);
	}
	
	@Override
	public void setExposureTime(int expTime) {
		int exposureTime      = 25;
		if ( (isCN_SKU || isEU_SKU) == false ) {
			return;
		}
		exposureTime = expTime >= 0 		? expTime 	: 25;
		sendCommand(168, exposureTime);
	}

	/**
	 * An empty or null stored value counts as enabled.
	 */
	public boolean isCellphoneEnhance() {
		String formatSetString = "must://bcr/bcr/%s";
		String SettingValue = "";
		SettingValue = get(String.format(formatSetString, "cellphone_enhance"));
		if(SettingValue == null || SettingValue.isEmpty()) {
			SettingValue = "true";
		}
		return McConvert.toBoolean(SettingValue);
	}

	@Override
	public void enableCellphoneEnhance(){
		boolean isEnhanced = isCellphoneEnhance();
		Log.i(TAG, "enableCellphoneEnhance: " + isEnhanced);
		sendCommand(561, isEnhanced?1:0);
	}

	/**
	 * Reads packets until a decode, a non-packet reply or an external stop, then clears the
	 * pending doStop.
	 */
	private class ReadThread extends McReadThread {

		@Override
		public void run() {
			long curTime;
			// Every 1800 ms while scanning, the trigger line is raised again.
			long tickDuraion = 1800;

			mSerialIO.clean();
			CrPacket packet = new CrPacket();
			curTime = System.currentTimeMillis() + tickDuraion;
			do {
				mSerialIO.readPacket(packet);
				// Re-assert the trigger periodically while scanning
				if (curTime < System.currentTimeMillis()) {
					if (mIsScanning)
						McSerialIO.turnOnTrigger(true);
					curTime = System.currentTimeMillis() + tickDuraion;
				}

				// An empty read while scanning loops straight back without retriggering.
				if (packet.size() == 0 && mIsScanning) {
					continue;
				}
				// A leading zero byte is removed, one per pass, before the packet is examined
				// again.
				if (packet.size() > 0 && packet.get(0) == 0) {
					packet.remove(0);
					continue;
				}
				// Raw data ends the scan after one decode, whatever the SKU.
				if (packet.isRawData()) {
					Log.d(TAG,
							"raw data: "
									+ McStringUtils.toString(packet
											.getFrom(0)));
					processDecodedData(packet.barcodeType(),
							packet.decodedData());
					if (mSerialIO != null) {
						trigger(false);
					}
					mIsScanning = false;
					break;
				} else if (!packet.isPacketData()) {
					mIsScanning = false;
					if (!isScreenOff)
						mIndicatorFail.play();
					Log.i(BLOG_TAG,
							"BCR: Read NG - Reading timeout or scanning interupted.");
					break;
				} else {
					Log.d(TAG,
							"packet data: "
									+ McStringUtils.toString(packet
											.getFrom(0)));
					resultString = processDecodedData(
							packet.PackagebarcodeType(),
							packet.decodedDataPackage());
					// Outside the bi-media SKU, packet data always ends the scan. On bi-media,
					// only a non-null result does.
					if(!isBiMedia_SKU) {
						if (mSerialIO != null) {
							trigger(false);
						}
						mIsScanning = false;
						break;
					}
					if(resultString != null) {
						if (mSerialIO != null) {
							trigger(false);
						}
						mIsScanning = false;
						break;
					}
				}

				// No result yet: clear and retrigger
				packet.clear();
				Log.d(TAG, "resultString == null");
				// The 100 ms off period between the two trigger calls restarts reading on the
				// device.
				trigger(false);
				McSerialIO.sleep(100);
				trigger(true);

			} while (!Thread.interrupted() && mIsScanning);

			// Stop and clear timeout callback
			mTriggerHandler.removeCallbacks(doStop);

			// Clearing backgroundThread runs on every exit from the loop, including interruption
			// and stop() clearing mIsScanning.
			backgroundThread = null;
			Log.e(TAG, "Stopped read");
		}
	}
}
