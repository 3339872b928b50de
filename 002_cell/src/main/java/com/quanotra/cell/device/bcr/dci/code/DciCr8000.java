/*
 * Drives a serial barcode decoder: it opens the port, reads the firmware version, pushes startup
 * settings, runs scans on a background read thread and turns stored barcode settings into register
 * writes. Almost every exchange is a wake pulse on the wake line, then a packet written to
 * mSerialIO, then for settings a reply read back through CrV1Packet. File listing, transfer and
 * setting reads first write 2 to register 8, and some of them write the earlier value back
 * afterwards. open must succeed before set(String) does anything, because isReady needs both the
 * port and a parsed firmware version. SKU flags read from system properties in the constructor
 * gate the illumination, exposure and decode-time calls and add extra defaults.
 */
package com.quanotra.cell.device.bcr.dci.code;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.quanotra.cell.data.McXml;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.dci.McDCI;
import com.quanotra.cell.device.bcr.dci.McReadThread;
import com.quanotra.cell.device.bcr.dci.MiDCI;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.device.serial.McSerialIO;
import com.quanotra.cell.io.McFile;
import com.quanotra.cell.system.McSystemProperties;
import com.quanotra.cell.utils.McConvert;
import com.quanotra.cell.utils.McStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the device protocol on top of McDCI. It fills inherited fields (DECODER_VERSION,
 * DECODER_ID, CODE_LIBRARY, DECODER_JS_NAME), and those fields drive isReady, checkFirmware and
 * setTrioptic.
 */
public class DciCr8000 extends McDCI implements MiDCI {
    private static final String TAG = DciCr8000.class.getSimpleName();
    public static final String NAME = "cr8000";

    /** Specific TAG for user event log support. Do not change this value */
    private static final String BLOG_TAG = "USER_EVENT_LOG";
    /**
     * checkFirmware passes only when the version parsed in getFirmwareVersion equals this string
     * exactly.
     */
    private static final String FACTORY_FW_VERSION = "CO0676_0456";
    private static final String FACTORY_JACVASCRIPT_NAME = ".rules.CC002974.js";
    /**
     * Set after setPostal has written 0 to register 75 on a disable, so disabling several postal
     * types in a row clears the register only once. Any postal enable resets it, and so does a
     * disable while another postal type stays on.
     */
    private boolean PostalSetOnce = false;

    /**
     * Holds the last inverse_color value read by isEnableInverseColor, which is the only method
     * that writes it.
     */
    private boolean enableInvColor = false;
    /**
     * A new partial wake lock is made on each setBCRSleep call and held for at most one second.
     */
    private PowerManager.WakeLock sleepWakelock = null;
    /**
     * Result of the last packet-form decode; on BiMedia units the read thread checks it for null
     * to decide whether to retry.
     */
    private String resultString;
    /**
     * Set through setScreenOff; while it is true the read thread skips the fail indicator.
     */
    boolean isScreenOff = false;

    /**
     * These flags are static, so every instance sees whatever the most recent constructor set.
     * BiMedia and GoCode are only ever set to true, from the persist.sys.bcr.swsku property.
     */
    private static boolean isBiMedia_SKU = false;
    private static boolean isGoCode_SKU = false;
    /**
     * The CN and EU flags come from persist.sys.rgimg.part_num compared with the three part-number
     * constants. Either flag turns on illumination, exposure and decode-time control.
     */
    private static boolean isCN_SKU = false;
    private static boolean isEU_SKU = false;
    private static final String JSPH_SKU_PARTNUMBER = "5651N4350108";
    private static final String SPPH_SKU_PARTNUMBER = "5651N4350030";
    private static final String WEU_SKU_PARTNUMBER = "5651N4350010";
    /**
     * Raw swsku property value; "1" selects BiMedia and "4" selects GoCode.
     */
    private static String prop_SKUValue = "";

    /**
     * Runs one scan. It polls the port into a CrPacket, turns the trigger on again every
     * detectTimeout ms while the scan is active, and passes the first decoded result to
     * processDecodedData before ending. scan() starts it, and stop() ends it by clearing
     * mIsScanning.
     */
    private class ReadThread extends McReadThread {
        @Override
        public void run() {
            // Re-trigger interval in ms. For example, a scan still silent after 1800 ms gets the
            // trigger line turned on again and a fresh 1800 ms window.
            int detectTimeout = 1800;
            long endTime;

            // Drops bytes left over from earlier exchanges, so the first packet read belongs to
            // this scan.
            mSerialIO.clean();
            CrPacket packet = new CrPacket();

            endTime = System.currentTimeMillis() + detectTimeout;
            while (true) {
                // The same packet object is reused on every pass; the branches below trim it,
                // clear it or consume it.
                mSerialIO.readPacket(packet);

                // The deadline is checked even while data arrives, but the trigger is turned on
                // again only if the scan is still active.
                if (endTime < System.currentTimeMillis()) {
                    if (mIsScanning) {
                        McSerialIO.turnOnTrigger(true);
                    }
                    endTime = System.currentTimeMillis() + detectTimeout;
                }
                // An empty packet while scanning just loops again. An empty packet after
                // mIsScanning has been cleared falls through to the last branch and is reported as
                // a failed read.
                if (packet.size() == 0 && mIsScanning) {
                    // nothing received yet, keep waiting while scanning
                } else if (packet.size() > 0 && packet.get(0) == 0) {
                    // A leading zero byte is dropped, one per pass, and the loop then classifies
                    // what remains.
                    packet.remove(0);
                } else if (packet.isRawData()) {
                    Log.d(TAG, "raw data: " + McStringUtils.fromBytes(packet.getFrom(0)));
                    // Raw frames take the barcode type and data from the raw accessors. The thread
                    // then releases the trigger and ends the scan after this single result.
                    processDecodedData(packet.barcodeType(), packet.decodedData());
                    if (mSerialIO != null) {
                        trigger(false);
                    }
                    mIsScanning = false;
                    break;
                } else if (packet.isPacketData()) {
                    Log.d(TAG, "packet data: " + McStringUtils.fromBytes(packet.getFrom(0)));
                    // Packet frames use the package accessors, and the returned string is kept for
                    // the BiMedia check below.
                    resultString = processDecodedData(packet.PackagebarcodeType(), packet.decodedDataPackage());
                    // When processDecodedData returns null on a BiMedia unit, the scan retries in
                    // place: the packet is cleared and the trigger goes off for 100 ms, then on
                    // again. Other units end the scan on any packet frame.
                    if (isBiMedia_SKU) {
                        if (resultString != null) {
                            if (mSerialIO != null) {
                                trigger(false);
                            }
                            mIsScanning = false;
                            break;
                        } else {
                            packet.clear();
                            Log.d(TAG, "resultString == null");
                            trigger(false);
                            McSerialIO.sleep(100);
                            trigger(true);
                        }
                    } else {
                        if (mSerialIO != null) {
                            trigger(false);
                        }
                        mIsScanning = false;
                        break;
                    }
                } else {
                    // Any other content, including bytes that are neither raw nor packet form,
                    // ends the scan as a failure.
                    mIsScanning = false;

                    if (!isScreenOff) {
                        // The fail indicator is skipped while the screen is off, but the log line
                        // still goes out under the user-event tag.
                        mIndicatorFail.play();
                    }

                    Log.i(BLOG_TAG, "BCR: Read NG - Reading timeout or scanning interupted.");
                    break;
                }
                // The loop also ends when the thread is interrupted or when stop() has cleared
                // mIsScanning between passes.
                if (Thread.interrupted() || !mIsScanning) {
                    break;
                }
            }
            // Cancels the auto-stop that scan() posted, since the scan is already over, then
            // clears backgroundThread.
            mTriggerHandler.removeCallbacks(doStop);
            backgroundThread = null;
            Log.e(TAG, "Stopped read");
        }
    }

    /**
     * Sets the decoder identity fields and reads the SKU properties into the static flags. On
     * BiMedia and CN/EU units it also writes extra settings through set(String), which returns at
     * once unless isReady holds.
     */
    public DciCr8000(Context context) {
        super(context, NAME);
        DCI_VERSION = "ver 0.55";

        DECODER_NAME = "CODE CR8000";
        DECODER_MODEL = "CODE CR8000";
        DECODER_FACTORY_FW = FACTORY_FW_VERSION;
        DECODER_FACTORY_JS_NAME = FACTORY_JACVASCRIPT_NAME;
        // 10 * 1000 = 10000 ms, stored in the inherited mBootTime.
        mBootTime = 10 * 1000;

        // A missing or unknown part number clears both region flags; JSPH or SPPH sets CN, and WEU
        // sets EU. A match sets only its own flag, so the other flag keeps its earlier static
        // value.
        String prop_partNum = McSystemProperties.getString("persist.sys.rgimg.part_num");
        if (prop_partNum == null || prop_partNum.isEmpty()) {
            isCN_SKU = false;
            isEU_SKU = false;
        }
        else if (prop_partNum.equals(JSPH_SKU_PARTNUMBER) || prop_partNum.equals(SPPH_SKU_PARTNUMBER)) {
            isCN_SKU = true;
        }
        else if (prop_partNum.equals(WEU_SKU_PARTNUMBER)) {
            isEU_SKU = true;
        }
        else {
            isCN_SKU = false;
            isEU_SKU = false;
        }
        prop_SKUValue = McSystemProperties.getString("persist.sys.bcr.swsku");
        // Only "1" and "4" are acted on; any other value leaves both flags unchanged.
        if (prop_SKUValue != null && !prop_SKUValue.isEmpty()) {
            if (prop_SKUValue.equals("1")) {
                isBiMedia_SKU = true;
            }
            else if (prop_SKUValue.equals("4")) {
                isGoCode_SKU = true;
            }
        }
        if (isBiMedia_SKU) {
            // The BiMedia defaults are written only when this stored key exists and holds an empty
            // string. A null or non-empty value skips all five writes.
            String strPrefix378 = get("must://bcr/barcode/ean_prefix_378/enable");
            if (null != strPrefix378 && strPrefix378.isEmpty()) {
                String mustUri = "must://bcr/barcode/ean_prefix_378?enable=true";
                set(mustUri);
                // enable UPC/EAN add-on
                mustUri = "must://bcr/barcode/upc_ean13_e0_addon?enable=true";
                set(mustUri);
                // set up BiMedia with serial trigger mode and keyboard mode
                mustUri = String.format("must://bcr/bcr?read_mode=Serial Trigger");
                set(mustUri);
                mustUri = String.format("must://bcr/bcr?simulate_keybd=true");
                set(mustUri);
                // The escaped Java string puts the literal characters backslash, r, backslash, n
                // into the URI value, not control characters.
                mustUri = String.format("must://bcr/bcr?suffix=\\r\\n");
                set(mustUri);
            }
        }
        if (isCN_SKU || isEU_SKU) {
            String uriCmd = "";
            // Stays -1 if the file exists but the JSON lookup throws, and -1 is then what gets
            // sent.
            int illumLevel = -1;
            String settingPath = "/mnt/sdcard/GaiaBCR/BrightnessControl.xml";
            File settingFile = new File(settingPath);

            // With no brightness file the level defaults to 30.
            if (!settingFile.exists()) {
                illumLevel = 30;
            }
            else {
                McXml xmlObject = new McXml(settingPath);
                xmlObject.open();
                JSONObject mJsonSetting = (JSONObject) xmlObject.get("map");
                try {
                    String strVal = String.valueOf(mJsonSetting.get("string"));
                    // Takes the text between the first two double quotes of the value and parses
                    // it as an integer. For example, a value of a"45"b yields 45.
                    illumLevel = Integer.valueOf(strVal.split("\"")[1]);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                xmlObject.close();
            }
            uriCmd = String.format("must://bcr/bcr?illumination_level=%d", illumLevel);
            set(uriCmd);
        }

    }

    /**
     * Returns true at once when already ready. Otherwise it opens port 3 at 115200 baud, wakes the
     * decoder and asks for its version, and readiness then depends on that version being parsed.
     */
    @Override
    public boolean open() {
        if (isReady()) {
            return true;
        }
        mSerialIO = new McSerialIO(3, 115200);
        if (mSerialIO.isReady()) {
            Log.v(TAG, "WakeUp before getVersion");
            // Wake pulse used throughout the class: wake line high for 150 ms, then low, then a 20
            // ms settle before the first write.
            McSerialIO.setCR8000WakeUp(true);
            McSerialIO.sleep(150);
            McSerialIO.setCR8000WakeUp(false);
            McSerialIO.sleep(20);

            // Fills DECODER_VERSION and DECODER_ID; without a parsed version, isReady stays false.
            getFirmwareVersion();
        }
        else {
            mSerialIO = null;
        }
        if (isReady()) {
            Log.i(TAG, String.format("Decoder Firmware Version : %s", DECODER_VERSION));
            Log.i(TAG, String.format("Decoder Serial No : %s", DECODER_ID));
            // Startup settings are pushed only after the version check passes.
            initDecoder();
        }
        else {
            Log.i(TAG, "Communication failed.");
            Log.v(TAG, "WakeUp after Communication failed.");
            // Sends one more wake pulse before the port is closed after a failed probe.
            McSerialIO.setCR8000WakeUp(true);
            McSerialIO.sleep(150);
            McSerialIO.setCR8000WakeUp(false);
            McSerialIO.sleep(20);
            // close() nulls mSerialIO, so the isReady call below returns false.
            close();
        }
        return isReady();
    }

    @Override
    public void close() {
        // A null port is skipped, so repeated calls only log.
        if (mSerialIO != null) {
            mSerialIO.closeAll();
            mSerialIO = null;
        }
        Log.i(TAG, "Communication port was closed.");
    }

    /**
     * Text commands are enabled first, then each setting is sent and its reply read. After that
     * the decoder buffer is deleted, writeToNonVolatile is issued after every setting, and the
     * port is cleaned of leftover bytes.
     */
    private void initDecoder() {
        enableTextCommand(true);
        setFOVfield(3);
        addAimIDPrefix(1);
        enableCellphoneEnhance();
        enableMirrorBarcode();
        // added for Anti-Glare mode in GoCode SKU
        if (isGoCode_SKU) {
            // GoCode units get value 1 on register 385; all other units get 0.
            setAntiGlare(1);
        }
        else {
            setAntiGlare(0);
        }
        // Idle time of 10 s and standby time of 1 s are sent as millisecond counts in hex text;
        // see setIdleModeTime.
        setIdleModeTime(10); // 10 sec
        setStandByModeTime(1); // 1 sec
        enableInverseColor();
        setAutoBuffer(0);
        // No reply is read for DELETE_BUFFER; the next response check is the one in
        // writeToNonVolatile.
        sendCommand(CrPacket.COMMAND_TYPE.DELETE_BUFFER);
        writeToNonVolatile();
        mSerialIO.clean();
    }

    /**
     * Ready means an open port plus a non-empty firmware version. open and close change both.
     */
    @Override
    public boolean isReady() {
        if (mSerialIO == null) {
            return false;
        }
        return (DECODER_VERSION == null || DECODER_VERSION.isEmpty()) ? false : true;
    }

    /**
     * Ignored while a scan is running. Otherwise it cancels any pending auto-stop, wakes the
     * decoder and turns on the trigger, and marks the scan active before starting the read thread
     * so that thread does not report an empty first read as a failure.
     */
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
        
        // Clears stale bytes after the trigger, so the read thread starts on fresh data.
        mSerialIO.clean();
        mReadThread.start();
        
        // Auto-stop: doStop runs after getReadTime ms unless the read thread or a new scan cancels
        // it first.
        mTriggerHandler.postDelayed(doStop, mSettings.getReadTime());
        
        // Status 224 is sent for a rescan and 221 for a first scan.
        if (mRescan) {
            McBcrMessage.sendStatus(mContext, 224);
        }
        else {
            McBcrMessage.sendStatus(mContext, 221);
        }
    }

    /**
     * Cancels a queued rescan if a scan was running, reports status 223, and clears mIsScanning,
     * which the read thread checks on each pass. It then releases the trigger, and with rescan on
     * it queues doScan after the read-reset time.
     */
    @Override
    public void stop() {
        if (mIsScanning) {
            mTriggerHandler.removeCallbacks(doScan);
        }
        
        McBcrMessage.sendStatus(mContext, 223);
        mIsScanning = false;
        
        Log.i(TAG, "Scan Stop procedure");
        trigger(false);

        // With rescan on and a reset time of exactly 100 ms, the second trigger release is
        // skipped. In every other case it is sent again.
        if (mRescan) {
            if (mSettings.getReadResetTime() == 100) {
                // do nothing.
            }
            else if (mSerialIO != null) {
                trigger(false);
            }
        }
        else {
            if (mSerialIO != null) {
                trigger(false);
            }
        }
        
        if (mSerialIO != null) {
            mSerialIO.clean();
        }
        if (mRescan) {
            // Queues doScan after getReadResetTime ms; for example, a reset time of 100 queues it
            // 100 ms later.
            mTriggerHandler.postDelayed(doScan, mSettings.getReadResetTime());
        }
    }

    @Override
    protected void updateFirmware(String uri) {
    }

    /**
     * Writes 2 to register 8 and needs a DONE reply. It then sends GET_INFORMATION and parses the
     * reply text around the marker "none".
     */
    @Override
	public void getFirmwareVersion() {
    	Log.d(TAG, "Start to get CODE firmwareVersion");

        // find firmware version and serial number
        mSerialIO.clean();
        set(8, 2);
        CrV1Packet packet = new CrV1Packet(mSerialIO);
        CrPacket.TYPE type = packet.getType();
        Log.v(TAG, "set packet type: " + type);
        if (type == CrPacket.TYPE.DONE) {
            // The information reply comes in the packet after this command, which readPacket loads
            // into the same CrV1Packet.
            sendCommand(CrPacket.COMMAND_TYPE.GET_INFORMATION);
            packet.readPacket();
            
            String information = packet.getMessage();
            Log.i(TAG, "get FirmwareVersion CMD OK.");
            // Requires at least 23 characters and the "none" marker before slicing around "none".
            if(information!=null && !information.isEmpty() && information.length()>=23 && information.contains("none")) {	
	            // The version is built from the eight characters before the marker, and the ID
	            // from the ten characters after it with leading zeros removed. For example,
	            // ...12345678none0000054321... gives CO1234_5678 and ID 54321.
	            int noneIndex = information.indexOf("none");
	            DECODER_VERSION = String.format("CO%s_%s", 
	            		information.substring(noneIndex - 8, noneIndex - 4),
	            		information.substring(noneIndex - 4, noneIndex));
	            DECODER_ID = information.substring(noneIndex + 4, noneIndex + 14).replaceFirst("^0*", "");
                
                // CODE_LIBRARY takes the text inside the last pair of parentheses; for example,
                // (14.1.2) gives 14.1.2, which setTrioptic compares against.
                int startIndex = information.lastIndexOf('(') + 1;
                if (startIndex >= 0) {
                    int endIndex = information.lastIndexOf(')');
                    if (endIndex > startIndex) {
                        CODE_LIBRARY = information.substring(startIndex, endIndex);
                    }
                }
            }else{
            	Log.i(TAG, "FirmwareVersion format isn't correct:" +information);
            }

	    }else{
        	Log.i(TAG, "set packet type CMD Fail.");
        }
    }

    private void getRuleJavaScript() {
        // update Rule Java Script file name
        boolean bShowHidden = true;
        getFileList(bShowHidden);
    }

    /**
     * Returns true only when the next reply after the command is DONE.
     */
    private boolean enableTextCommand(boolean enable) {
        Log.i(TAG, "enableTextCommand: " + enable);
        sendCommand(enable ? CrPacket.COMMAND_TYPE.ENABLE_TEXT_COMMAND : CrPacket.COMMAND_TYPE.DISABLE_TEXT_COMMAND);
        return (checkResponse() == CrPacket.TYPE.DONE);
    }

    /**
     * field is cast to byte, but sendCommand(int, int) receives it widened back to int, so 3 goes
     * out on register 57 as the hex text "3".
     */
    private boolean setFOVfield(int field) {
        Log.i(TAG, "setHighDensityfield");
        sendCommand(57, (byte) field);
        return (checkResponse() == CrPacket.TYPE.DONE);
    }

    /**
     * Register 237 gets the value as hex text; initDecoder passes 1.
     */
    private boolean addAimIDPrefix(int value) {
        Log.i(TAG, "addAimIDPrefix: " + value);
        sendCommand(237, (byte) value);
        return (checkResponse() == CrPacket.TYPE.DONE);
    }

    /**
     * Register 385 goes out as "(181)" followed by the value in hex text.
     */
    private boolean setAntiGlare(int value) {
        Log.i(TAG, "setAntiGlare: " + value);
        sendCommand(385, (byte) value);
        return (checkResponse() == CrPacket.TYPE.DONE);
    }

    /**
     * Converts seconds to ms and sends the result as hex text: 10 s gives 10000, which is "2710",
     * on register 44. It calls set directly, so unlike sendCommand(int, int) there is no retry and
     * no wake pulse.
     */
    private boolean setIdleModeTime(int time_sec) {
        Log.i(TAG, "setIdleModeTime: " + String.valueOf(time_sec) + " sec");
        long value = (time_sec * 1000);
        String hexValue = Long.toHexString(value);
        set(44, hexValue);
        return (checkResponse() == CrPacket.TYPE.DONE);
    }

    /**
     * Same encoding on register 159: 1 s gives "3e8", and the 43200 s used by push gives 43200000,
     * which is "2932e00" and still fits in an int before widening to long.
     */
    private boolean setStandByModeTime(int time_sec) {
        Log.i(TAG, "setStandByModeTime: " + String.valueOf(time_sec) + " sec");
        long value = (time_sec * 1000);
        String hexValue = Long.toHexString(value);
        set(159, hexValue);
        return (checkResponse() == CrPacket.TYPE.DONE);
    }

    /**
     * Sends 0 as "0" on register 115, with a single attempt.
     */
    private boolean setAutoBuffer(int value) {
        Log.i(TAG, "setAutoBuffer");
        set(115, value);
        return (checkResponse() == CrPacket.TYPE.DONE);
    }

    /**
     * Returns true only if the reply is DONE.
     */
    private boolean writeToNonVolatile() {
        sendCommand(CrPacket.COMMAND_TYPE.WRITE_SETTINGS_TO_NONVOLATILE);
        return (checkResponse() == CrPacket.TYPE.DONE);
    }

    /**
     * Makes up to three attempts, each a register write plus a reply check. The first failure
     * raises the wake line and holds it for the remaining attempts; it is lowered after a success
     * or after the third failure. For example, a failure then DONE means one wake rise, one
     * lowering and two writes. Failure is only logged and callers get no result.
     */
    private void sendCommand(int registry, int value) {
        int detectTime = 0;
        boolean bWakeonLAN = false;

        do {
            set(registry, value);
            if (checkResponse() == CrPacket.TYPE.DONE) {
                Log.d(TAG, "cmd: " + String.format("P(%x)%x", registry, value) + "-> OK");
                if (bWakeonLAN) {
                    McSerialIO.setCR8000WakeUp(false);
                    McSerialIO.sleep(20);
                    bWakeonLAN = false;
                }
                break;
            }

            if (!bWakeonLAN) {
                Log.d(TAG, "cmd: " + String.format("P(%x)%x", registry, value) + "-> Fail, WakeUp");
                McSerialIO.setCR8000WakeUp(true);
                McSerialIO.sleep(150);
                bWakeonLAN = true;
            }
            else {
                Log.d(TAG, "cmd: " + String.format("P(%x)%x", registry, value) + "-> Fail, Wait......");
            }

        } while (++detectTime < 3);

        // Lowers the wake line when all three attempts failed, so the line is never left high.
        if (bWakeonLAN) {
            McSerialIO.setCR8000WakeUp(false);
            McSerialIO.sleep(20);
            bWakeonLAN = false;
        }
    }

    /**
     * String values go out as their bytes in the default charset.
     */
    public void set(int reg, String value) {
        set(reg, value.getBytes());
    }

    /**
     * Ints go out as lowercase hex text with no prefix; for example, 255 becomes "ff".
     */
    public void set(int reg, int value) {
        set(reg, String.format("%x", value));
    }

    /**
     * A byte value goes out as that single raw byte, not as text.
     */
    public void set(int reg, byte value) {
        set(reg, new byte[] {
            value
        });
    }

    /**
     * Booleans go out as ASCII '1' or '0'.
     */
    public void set(int reg, boolean value) {
        set(reg, new byte[] {
            (byte) (value ? '1' : '0')
        });
    }

    /**
     * Frames the register as "(hex)" followed by the value. Registers 209 and 102 use
     * PUT_SAVE_SETTING and every other register uses PUT_SETTING. For example, set(44, "2710")
     * writes "(2c)" then "2710". No reply is read here.
     */
    public void set(int reg, byte[] value) {
        if (reg == 209 || reg == 102) {
            CrPacket packet = new CrPacket(CrPacket.COMMAND_TYPE.PUT_SAVE_SETTING);
            packet.add(String.format("(%x)", reg).getBytes());
            packet.add(value);
            byte[] packetBytes = packet.get();

            mSerialIO.write(packetBytes);
        }
        else {
            CrPacket packet = new CrPacket(CrPacket.COMMAND_TYPE.PUT_SETTING);
            packet.add(String.format("(%x)", reg).getBytes());
            packet.add(value);
            byte[] packetBytes = packet.get();

            mSerialIO.write(packetBytes);
        }
    }

    public void sendCommand(CrPacket.COMMAND_TYPE type) {
        sendCommand(type, new byte[] {});
    }

    /**
     * Every command carries its own wake pulse, which adds about 170 ms of sleep before the write.
     */
    public void sendCommand(CrPacket.COMMAND_TYPE type, byte[] value) {
        Log.v(TAG, "WakeUp before sendCommand: " + new String(type.get()));
        McSerialIO.setCR8000WakeUp(true);
        McSerialIO.sleep(150);
        McSerialIO.setCR8000WakeUp(false);
        McSerialIO.sleep(20);

        CrPacket packet = new CrPacket(type);
        packet.add(value);
        mSerialIO.write(packet.get());
    }

    // Sends without the wake-up handshake, used for the firmware data chunks
    public void sendCommand_FirmwarePush(CrPacket.COMMAND_TYPE type, byte[] value) {
        CrPacket packet = new CrPacket(type);
        packet.add(value);
        mSerialIO.write(packet.get());
    }

    /**
     * A byte payload is a single raw byte; getSetting relies on this to send the register number.
     */
    public void sendCommand(CrPacket.COMMAND_TYPE type, byte value) {
        sendCommand(type, new byte[] {
            value
        });
    }

    /**
     * An int payload becomes hex text; for example, isHidden true in getFileList sends "1".
     */
    public void sendCommand(CrPacket.COMMAND_TYPE type, int value) {
        sendCommand(type, String.format("%x", value).getBytes());
    }

    public void sendCommand(CrPacket.COMMAND_TYPE type, char value) {
        sendCommand(type, new byte[] {
            (byte) value
        });
    }

    public void sendCommand(CrPacket.COMMAND_TYPE type, String value) {
        sendCommand(type, value.getBytes());
    }

    /**
     * Builds a CrV1Packet on the port and returns its type. Callers compare the type against DONE
     * and treat anything else as failure.
     */
    public CrPacket.TYPE checkResponse() {
        CrV1Packet packet = new CrV1Packet(mSerialIO);
        return packet.getType();
    }

    /**
     * Returns the register value, or -1. The register 8 write must get DONE, then GET_SETTING is
     * sent with the register number as one raw byte. A DONE with no message means the value is in
     * the following packet, and UNKNOWN or NONE gives -1. Callers use -1 as a failure marker.
     */
    public int getSetting(int registry) {
        int value = -1;

        set(8, 2);
        CrV1Packet packet = new CrV1Packet(mSerialIO);
        CrPacket.TYPE type = packet.getType();
        if (type == CrPacket.TYPE.DONE) {
            // The (byte) cast keeps only the low eight bits of registry; for example, 209 goes out
            // as the byte 0xd1.
            sendCommand(CrPacket.COMMAND_TYPE.GET_SETTING, (byte) registry);
            packet.readPacket();
            type = packet.getType();
            if (type == CrPacket.TYPE.DONE) {
                if (packet.getMessage() == null) {
                    packet.readPacket();
                }
            }
            else if (type == CrPacket.TYPE.UNKNOWN || type == CrPacket.TYPE.NONE) {
                return value;
            }
            value = packet.getIntger();
        }

        return value;
    }

    /**
     * Lists files on the decoder. It reads register 8 first so that the failure path can write it
     * back, then sets it to 2, requests the list, skips one DONE reply, and expects a GROUP packet
     * whose message is file-list. Packets are then read until one has no data or an EOF message
     * arrives. Returns null on any handshake failure.
     */
    public List<String> getFileList(boolean isHidden) {
        String tagFileList = "file-list";
        String tagEOF = "EOF";

        mSerialIO.clean();
        int packetType = getSetting(8);

        set(8, 2);
        CrV1Packet packet = new CrV1Packet(mSerialIO);
        CrPacket.TYPE type = packet.getType();

        if (type != CrPacket.TYPE.DONE) {
            return null;
        }

        // The hidden flag goes out as hex text, "1" or "0".
        sendCommand(CrPacket.COMMAND_TYPE.GET_FILE_LIST, isHidden ? 1 : 0);
        packet.readPacket();
        if (packet.getType() == CrPacket.TYPE.DONE) {
            packet.readPacket();
        }

        // Anything other than a file-list group writes back the earlier register 8 value, if it
        // was read, and returns null.
        if (packet.getType() != CrPacket.TYPE.GROUP || !packet.getMessage().equals(tagFileList)) {
            if (packetType != -1) {
                set(8, packetType);
            }
            return null;
        }

        List<String> fileList = new ArrayList<String>();
        String fileName;
        while (true) {
            packet.readPacket();
            if (packet.getDataBytes() == null) {
                break;
            }

            // Packets whose first data byte is not 1 carry a file name, with the last byte
            // dropped. A name containing .rules. becomes DECODER_JS_NAME, and the last such name
            // wins.
            if (packet.isPacket() && packet.getDataBytes()[0] != 1) {
                fileName = new String(packet.getDataBytes(), 0, packet.length() - 1);
                fileList.add(fileName);
                Log.i(TAG, "find firmware files: " + fileName);
                if (fileName.contains(".rules.")) {
                    DECODER_JS_NAME = fileName;
                }
                continue;
            }

            if (packet.getMessage().equals(tagEOF)) {
                break;
            }
        }

        // Placeholder text used when no rule file was found and no name had been set before.
        if ((DECODER_JS_NAME == null || DECODER_JS_NAME.isEmpty())) {
            DECODER_JS_NAME = "No Rule JavaScript file.";
        }

        return fileList;
    }

    /**
     * Sends a local file to the decoder. It wakes the decoder, sets a long standby, does the
     * register 8 handshake, sends a start command, sends the data in 240-byte chunks without wake
     * pulses or replies, and ends with the bare file name. Returns false if the file is missing or
     * if any of the three replies is not DONE.
     */
    public boolean push(String fileName) {
        McFile file = new McFile(fileName);
        if (!file.exists()) {
            return false;
        }

        byte[] fileData = file.toBytes();

        // WakeUp before firmware update
        mSerialIO.clean();
        McSerialIO.setCR8000WakeUp(true);
        McSerialIO.sleep(150);
        McSerialIO.setCR8000WakeUp(false);
        McSerialIO.sleep(20);

        // keep the decoder out of standby during the transfer
        setStandByModeTime(12 * 60 * 60); // 43200 sec

        // Saved so that register 8 can be written back after a successful transfer; -1 means the
        // read failed and nothing is written back.
        int packetType = getSetting(8);

        set(8, 2);
        CrV1Packet packet = new CrV1Packet(mSerialIO);
        if (packet.getType() != CrPacket.TYPE.DONE) {
            return false;
        }

        sendCommand(CrPacket.COMMAND_TYPE.INDICATE_START_OF_DOWNLOAD, new byte[] {});
        packet.readPacket();
        if (packet.getType() != CrPacket.TYPE.DONE) {
            return false;
        }

        // For example, a 1000-byte file goes out as 240, 240, 240, 240 and 40 bytes, with status
        // 250 reporting 240, 480, 720, 960 and 1000 of 1000.
        int index = 0;
        int bufferSize = 240;
        int remained = fileData.length;

		while (remained > 0) {
            // Only the last chunk can be shorter; bufferSize then shrinks to what is left, and the
            // loop ends after it.
            bufferSize = (remained >= bufferSize) ? bufferSize : remained;
            sendCommand_FirmwarePush(CrPacket.COMMAND_TYPE.INDICATE_CONTINUATION_OF_DOWNLOAD,
                    Arrays.copyOfRange(fileData, index, index + bufferSize));

            index += bufferSize;
            remained -= bufferSize;
			McBcrMessage.sendStatus(mContext, 250, fileName, fileData.length, index);
		}

		// Only the name part of the path is sent; for example, dir/a.js gives a.js.
		sendCommand(CrPacket.COMMAND_TYPE.INDICATE_END_OF_DOWNLOAD, new File(fileName).getName());
		packet.readPacket();
		if (packet.getType() != CrPacket.TYPE.DONE) {
			return false;
		}

        // Register 8 is written back only on success, and only when the earlier read worked.
        if (packetType != -1) {
            set(8, packetType);
        }
        return true;
    }

    /**
     * Downloads a file. It does the register 8 handshake, sends UPLOAD_FILE, and expects a GROUP
     * reply whose last parenthesised number is the file size. It then reads raw bytes until the
     * port goes quiet and unwraps them into the payload. With keepFile false it also deletes the
     * file on the decoder. Returns null on any handshake or framing failure.
     */
    public byte[] pull(String fileName, boolean keepFile) {
        String tagInvalidFile = "Invalid File:";
        byte[] fileData = null;
        mSerialIO.clean();
        int packetType = getSetting(8);

        set(8, 2);
        CrV1Packet packet = new CrV1Packet(mSerialIO);
        if (packet.getType() != CrPacket.TYPE.DONE) {
            return null;
        }

        sendCommand(CrPacket.COMMAND_TYPE.UPLOAD_FILE, fileName);
        packet.readPacket();
        if (packet.getType() != CrPacket.TYPE.GROUP) {
            return null;
        }

        // A reply containing the Invalid File: marker means the decoder has no such file.
        if (packet.getMessage().indexOf(tagInvalidFile) >= 0) {
            return null;
        }

        String message = packet.getMessage();

        // For example, a message ending in (2048) gives a fileLength of 2048 and an initial buffer
        // capacity of 2252, which is 2048 * 1.1 truncated.
        int lengthStart = message.lastIndexOf("(") + 1;
        int lengthEnd = message.lastIndexOf(")");
        int fileLength = 0;

        try {
            message = message.substring(lengthStart, lengthEnd);
        }
        catch (StringIndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return null;
        }

        // Integer.parseInt throws NumberFormatException if the text inside the parentheses is not
        // a number.
        fileLength = Integer.parseInt(message);

        try {
            ByteArrayOutputStream ous = new ByteArrayOutputStream((int) (fileLength * 1.1));
            int reads = -1;

            byte[] buffer = new byte[1024];
            int failCount = 0;
            // Reading stops after three empty reads in a row, each followed by an 80 ms sleep, so
            // about 240 ms of silence ends the transfer. Any read that returns data resets the
            // count.
            do {
                reads = mSerialIO.read(buffer);
                if (reads > 0) {
                    ous.write(buffer, 0, reads);
                    failCount = 0;
                }
                else {
                    failCount++;
                }
                McSerialIO.sleep(80);
            }
            while (failCount < 3);

            // The whole raw stream is taken out, and the same stream is then reused to collect
            // only the payload bytes.
            buffer = ous.toByteArray();
            ous.reset();

            int remained = fileLength;
            int index = 0;
            int startIndex = 0;
            // Loops until the payload lengths add up to the size the device announced. A missing or
            // cut chunk returns null and leaves the file on the device.
            while (remained > 0) {
                // Each chunk starts at the next byte equal to 1. The payload length is taken from
                // the two bytes at offsets 13 and 14 through McConvert.toInt, and the payload
                // begins at offset 15.
                for (index = startIndex; index < buffer.length; index++) {
                    if (buffer[index] == 1) {
                        break;
                    }
                }

                // Returns null when the chunk header or its payload would run past the bytes
                // received.
                if (index + 15 > buffer.length) {
                    return null;
                }
                int dataLength =
                    McConvert.toInt(false, new byte[] { 0, 0, buffer[index + 13], buffer[index + 14] });
                if (index + 15 + dataLength > buffer.length) {
                    return null;
                }

                ous.write(buffer, index + 15, dataLength);
                remained -= dataLength;

                McBcrMessage.sendStatus(mContext, 251,
                                fileName, fileLength, (fileLength - remained));
                // Skips two bytes after the payload before searching for the next marker. For
                // example, a marker at 0 with length 240 puts the payload at 15..254 and starts
                // the next search at 257.
                startIndex = index + 15 + dataLength + 2;
            }

            fileData = ous.toByteArray();
            Log.e(this.getClass().getName(), "File Length = " + fileData.length);
            ous.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // With keepFile false the file is deleted on the decoder; a failed delete returns null
        // even though the data was read.
        if (!keepFile) {
            sendCommand(CrPacket.COMMAND_TYPE.DELETE_FILE, fileName);
            packet.readPacket();
            if (packet.getType() != CrPacket.TYPE.DONE) {
                return null;
            }
            Log.e(TAG, "Picture file was saved successfully.");
        }

        if (packetType != -1) {
            set(8, packetType);
        }
        return fileData;
    }

    /**
     * Deletes a named file after the register 8 handshake. Once the delete reply is DONE, register
     * 8 is written back with the value read first.
     */
    public boolean deleteFile(String fileName) {
        int packetType = getSetting(8);

        set(8, 2);
        CrV1Packet packet = new CrV1Packet(mSerialIO);
        if (packet.getType() != CrPacket.TYPE.DONE) {
            return false;
        }

        sendCommand(CrPacket.COMMAND_TYPE.DELETE_FILE, fileName);
        packet.readPacket();
        if (packet.getType() != CrPacket.TYPE.DONE) {
            return false;
        }

        Log.e(TAG, "Picture file was saved successfully.");
        set(8, packetType);

        return true;
    }

    /**
     * Writes six registers in order, each needing a DONE reply, then sends POST_EVENT with
     * pictureMode as a raw byte and waits for DONE. Returns the picture name from a MESSAGE reply,
     * an empty string if no such reply came, or null if any earlier step failed.
     */
    public String takePicture(byte pictureMode, int jpgQuality) {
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

        set(67, jpgQuality);
        if (checkResponse() != CrPacket.TYPE.DONE) {
            return null;
        }

        set(81, 2);
        if (checkResponse() != CrPacket.TYPE.DONE) {
            return null;
        }

        // Clears leftover replies so the packet read after POST_EVENT belongs to it.
        mSerialIO.clean();
        sendCommand(CrPacket.COMMAND_TYPE.POST_EVENT, pictureMode);
        CrV1Packet packet = new CrV1Packet(mSerialIO);

        if (packet.getType() != CrPacket.TYPE.DONE) {
            return null;
        }

        String fileName = "";
        int i = 0;
        // Polls every 100 ms while the packet is empty, with at most six reads (about 600 ms),
        // because the check i++ < 5 lets five extra passes through.
        do {
            McSerialIO.sleep(100);
            packet.readPacket();

        } while (packet.length() == 0 && i++ < 5);

        if (packet.getType() == CrPacket.TYPE.MESSAGE) {
            fileName = packet.getMessage();
            Log.e(this.getClass().getName(), "Picture Name : " + fileName);
        }

        set(81, 0);
        checkResponse();

        return fileName;
    }

    private void setBaudRate(int baudRate) {
        sendCommand(28, baudRate);
    }

    private void setMaxDatasize(int size) {
        sendCommand(235, size);
    }

    /**
     * Sends a wake pulse only when turning the trigger on; releasing the trigger is immediate.
     */
    private void trigger(boolean enable) {
        if (enable) {
            McSerialIO.setCR8000WakeUp(true);
            McSerialIO.sleep(150);
            McSerialIO.setCR8000WakeUp(false);
            McSerialIO.sleep(20);
        }
        McSerialIO.turnOnTrigger(enable);
    }

    /**
     * Ignored while the decoder is not ready. The base class handles the URI first, then the
     * ending of the category picks the handler: bcr, barcode or indication.
     */
    @Override
    public void set(String uriSetting) {
        if (!isReady()) {
            return;
        }

        super.set(uriSetting);
        McBcrUri uri = new McBcrUri(uriSetting);
        String category = uri.getCategory();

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
     * Maps each barcode type to its register handler. Postal types share setPostal, each with a
     * distinct bit value (1, 2, 4, 8, 0x10, 32, 64, 0x80). Types not listed do nothing.
     */
    private void setBarcode(McBcrUri uri) {
        BARCODE.TYPE barcodeType = uri.getBarcodeType();
        switch (barcodeType) {
            case NEC_2OF5:
                setNec2Of5(uri);
                break;
            case MATRIX_2OF5:
                setM25(uri);
                break;
            case TELEPEN:
                setTelepen(uri);
                break;
            case DATA_MATRIX:
                setDataMatrix(uri);
                break;
            case INDUSTRIAL_2OF5:
                setIndustrial2Of5(uri);
                break;
            case PDF417:
                setPdf417(uri);
                break;
            case MICRO_PDF:
                setMicroPdf(uri);
                break;
            case MACRO_PDF:
                setMacroPdf(uri);
                break;
            case QR_CODE:
                setQrCode(uri);
                break;
            case MAXICODE:
                setMaxicode(uri);
                break;
            case CODABAR:
            case CODABAR_ABC:
                setCodabar(uri);
                break;
            case CODE_39:
                setCode39(uri);
                break;
            case CODE_39_FULL_ASCII:
                setCode39FullAscii(uri);
                break;
            case COMPOSITE:
                setComposite(uri);
                break;
            case AUSTRALIAN_POSTAL:
                setPostal(uri, 8);
                break;
            case JAPANESE_POSTAL:
                setPostal(uri, 32);
                break;
            case KIX_CODE:
                setPostal(uri, 0x10);
                break;
            case US_PLANET:
                setPostal(uri, 2);
                break;
            case US_POSTNET:
                setPostal(uri, 1);
                break;
            case UK_POSTAL:
                setPostal(uri, 64);
                break;
            case USPS_4CB:
                setPostal(uri, 4);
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
            case GS1_DATABAR_14:
                setGs1_14(uri);
                break;
            case MSI_PLESSEY:
                setMsi(uri);
                break;
            case AZTEC:
                setAztec(uri);
                break;
            case UPC_EAN:
            case UPC_EAN13_E0:
                setUpcEan(uri);
                break;
            case UPC_EAN13_E0_ADDON:
                setUpcEanAdd(uri);
                break;
            case CODE_93:
                setCode93(uri);
                break;
            case INTERLEAVED_2OF5:
                setI25(uri);
                break;
            case CODE_128:
                setCode128(uri);
                break;
            case TRIOPTIC:
                setTrioptic(uri);
                break;
            case CODABLOCK_A:
                setCodablock_A(uri);
                break;
            case CODABLOCK_F:
                setCodablock_F(uri);
                break;
            case CODE_11:
                setCode11(uri);
                break;
            case CHINESE_POST:
                setChinese2Of5(uri);
                break;
            case CODE_32:
                setItPharm(uri);
                break;
            case PHARMACODE:
                setPharmacode(uri);
                break;
            case KOREAN_POST:
                setKorean3Of5(uri);
                break;
            case UPU_ID_TAG_POSTAL:
                setPostal(uri, 0x80);
                break;
            case CHINESE_SENSIBLE:
                setChineseSensible(uri);
                break;
            case GO_CODE:
                setGoCode(uri);
                break;
            default:
                break;
        }
    }

    /**
     * Register 107 holds Code 39 and Code 32 together: Code 39 adds 1 and Code 32 adds 2, so both
     * on gives 3. Both flags come from stored settings through get, not from uri. Register 112 is
     * then written with 0.
     */
    private void setItPharm(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/code_32/%s";
        boolean enabledItPharm = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        mustUri = "must://bcr/barcode/code_39/%s";
        boolean enabledCode39 = McConvert.toBoolean(get(String.format(mustUri, "enable")));

        if (enabledItPharm) {
            if (enabledCode39) {
                sendCommand(107, 3);
            }
            else {
                sendCommand(107, 2);
            }
        }
        else {
            if (enabledCode39) {
                sendCommand(107, 1);
            }
            else {
                sendCommand(107, 0);
            }
        }
        sendCommand(112, 0);
    }

    /**
     * Stored flags are the starting values and uri keys override them. The reversed flag is then
     * decided only by the device model.
     */
    private void setPharmacode(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/pharmacode/%s";

        boolean enabled = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        boolean isColorBar = McConvert.toBoolean(get(String.format(mustUri, "color_bar")));
        boolean isVertical = McConvert.toBoolean(get(String.format(mustUri, "vertical_label")));
        boolean isReversed = McConvert.toBoolean(get(String.format(mustUri, "reversed_label")));

        for (String key : uri.getKeys()) {
            if (key.equals("enable")) {
                enabled = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("color_bar")) {
                isColorBar = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("vertical_label")) {
                isVertical = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("reversed_label")) {
                isReversed = McConvert.toBoolean(uri.getAsString(key));
            }
        }
        // Any stored or uri value for reversed is replaced at this point.
        isReversed = false;
        // reversed label is only enabled on the N450 model
        String strModel = McSystemProperties.getString("ro.product.model");
        if(strModel!=null && !strModel.isEmpty()){     
           if(strModel.equals("N450")){
                   isReversed = true;
           }
        }
        sendCommand(248, CrPacket.getPharmaCodeValue(enabled, isColorBar, isVertical,
            isReversed));
    }

    /**
     * Stored flags, overridden by uri keys, are packed by getHongkong2Of5Value into register 0x12d
     * (301).
     */
    private void setChinese2Of5(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/chinese_post/%s";

        boolean enabled = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        boolean allowOneDigitSymbol = McConvert.toBoolean(get(String.format(mustUri, "allow_one_digit_symbol")));
        boolean allowTwoDigitSymbol = McConvert.toBoolean(get(String.format(mustUri, "allow_two_digit_symbol")));

        for (String key : uri.getKeys()) {
            if (key.equals("enable")) {
                enabled = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("allow_one_digit_symbol")) {
                allowOneDigitSymbol = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("allow_two_digit_symbol")) {
                allowTwoDigitSymbol = McConvert.toBoolean(uri.getAsString(key));
            }
        }

        sendCommand(0x12d, CrPacket.getHongkong2Of5Value(enabled, allowOneDigitSymbol, allowTwoDigitSymbol));
    }

    /**
     * Uses stored values only; uri keys are not read. The three flags are packed into register
     * 247.
     */
    private void setCode11(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/code_11/%s";

        boolean enabled = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        boolean checkOneChecksumDigit = McConvert.toBoolean(get(String.format(mustUri, "check_one_checksum")));
        boolean transmitChecksum = McConvert.toBoolean(get(String.format(mustUri, "transmit_checkdigit")));

        sendCommand(247, CrPacket.getCode11Value(enabled, checkOneChecksumDigit, transmitChecksum));
    }

    private void setCodablock_F(McBcrUri uri) {
        setEnable(206, uri);
    }

    private void setCodablock_A(McBcrUri uri) {
        setEnable(205, uri);
    }

    private void setTrioptic(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/trioptic/%s";
        // The stored "enable" and "need_quiet_zone" entries seed the enable flag and quiet zone.
        // A URI "enable" or "need_quiet_zone" key overrides them.
        boolean enabled = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        BARCODE.QUIET_ZONE zone = BARCODE.QUIET_ZONE.get(get(String.format(mustUri, "need_quiet_zone")));

        for (String key : uri.getKeys()) {
            if (key.equals("enable")) {
                enabled = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("need_quiet_zone")) {
                zone = BARCODE.QUIET_ZONE.get(McConvert.toString(uri.getAsString(key)));
            }
        }

        // Library 14.1.2 sets the third flag to true; any other CODE_LIBRARY, or none, sets it to
        // false.
        if ("14.1.2".equals(CODE_LIBRARY)) {
            sendCommand(133, CrPacket.getTriopticValue(enabled, zone, true));
        }
        else {
            sendCommand(133, CrPacket.getTriopticValue(enabled, zone, false));
        }
    }

    private void setCode128(McBcrUri uri) {
        setEnable(109, uri);
    }

    /**
     * An enable key is sent at once on register 110 from inside the loop. The check-digit flags
     * gathered from storage and uri are then replaced by fixed values, so register 113 always gets
     * verify false and transmit true.
     */
    private void setI25(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/interleaved_2of5/%s";
        boolean checkChecksum = McConvert.toBoolean(get(String.format(mustUri, "verify_checkdigits")));
        boolean transmitChecksum = McConvert.toBoolean(get(String.format(mustUri, "transmit_checkdigit")));

        for (String key : uri.getKeys()) {
            if (key.equals("enable")) {
                setEnable(110, uri);
            }
            else if (key.equals("verify_checkdigits")) {
                checkChecksum = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("transmit_checkdigit")) {
                transmitChecksum = McConvert.toBoolean(uri.getAsString(key));
            }
        }

        checkChecksum = false;
        transmitChecksum = true;
        sendCommand(113,
            CrPacket.getInterleave2of5Value(checkChecksum, transmitChecksum));
    }

    private void setCode93(McBcrUri uri) {
        setEnable(108, uri);
    }

    private void setUpc(McBcrUri uri) {
        setEnable(106, uri);
    }

    /**
     * Register 106 switches UPC/EAN, and register 78 switches the add-on, which is turned on only
     * while 106 is on. Registers 116 and 77 get 1 and 0 on every call.
     */
    private void setUpcEan(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/upc_ean13_e0/%s";
        boolean enabledUpcEan = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        mustUri = "must://bcr/barcode/upc_ean13_e0_addon/%s";
        boolean enabledUpcEanAddon = McConvert.toBoolean(get(String.format(mustUri, "enable")));

        if (enabledUpcEan) {
            sendCommand(106, 1);
            if (enabledUpcEanAddon) {
                sendCommand(78, 1);
            }
            else {
                sendCommand(78, 0);
            }
        }
        else {
            sendCommand(106, 0);
            sendCommand(78, 0);
        }
        sendCommand(116, 1);
        sendCommand(77, 0);
    }

    /**
     * Writes the add-on register from storage without checking the base enable, and sets register
     * 116 to 1.
     */
    private void setUpcEanAdd(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/upc_ean13_e0_addon/%s";

        boolean enabledUpcEanAddon = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        if (enabledUpcEanAddon) {
            sendCommand(78, 1);
        }
        else {
            sendCommand(78, 0);
        }
        sendCommand(116, 1);
    }

    /**
     * Inverse follows the global inverse_color setting but is forced off when Aztec is disabled.
     * Register 80.
     */
    private void setAztec(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/aztec/%s";
        boolean enabled = McConvert.toBoolean(get(String.format(mustUri, "enable")));

        boolean inversedLabel = isEnableInverseColor();
        if (!enabled) {
            inversedLabel = false;
        }
        sendCommand(80, CrPacket.getAztecValue(enabled, inversedLabel));
    }

    /**
     * Enable comes from the uri itself, the check mode is fixed at MOD_10, and only the transmit
     * flag is read from storage. Register 79.
     */
    private void setMsi(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/msi_plessy/%s";
        boolean enabled = uri.getAsBoolean("enable");
        BARCODE.MSI_PLESSEY_CHECK_MODE checkMod = BARCODE.MSI_PLESSEY_CHECK_MODE.MOD_10;
        boolean transmitChecksum = McConvert.toBoolean(get(String.format(mustUri, "transmit_checkdigit")));
        sendCommand(79, CrPacket.getMsiValue(enabled, checkMod, transmitChecksum));
    }

    /**
     * Register 76 packs five GS1 DataBar flags, so each of the four GS1 handlers rebuilds all
     * five. Here the expanded and expanded-stacked flags follow stored expanded, limited follows
     * stored limited, and truncated plus omnidirectional follow the uri, staying true when it has
     * no enable key.
     */
    private void setGs1_14(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/gs1_databar_expanded/%s";

        boolean enableGs1Expanded = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        boolean enableGs1ExpandedStacked = enableGs1Expanded;

        mustUri = "must://bcr/barcode/gs1_databar_limited/%s";
        boolean enableGs1Limited = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        boolean enableGs1Truncated = true;
        boolean enableGs1StackedOmniDirectional = true;

        String value = uri.getAsString("enable");
        if (value != null) {
            enableGs1Truncated = enableGs1StackedOmniDirectional = McConvert.toBoolean(uri.getAsString("enable"));
        }

        sendCommand(76, CrPacket.getGs1Value(enableGs1Expanded,
            enableGs1ExpandedStacked, enableGs1Limited, enableGs1Truncated, enableGs1StackedOmniDirectional));
    }

    /**
     * Same packing as setGs1_14. Truncated and omnidirectional follow the stored gs1_databar flag,
     * limited follows its stored flag, and the expanded pair follows the uri, staying false
     * without an enable key.
     */
    private void setGs1DatabarExpanded(McBcrUri uri) {
        String uriFormat;
        boolean enableGs1Expanded = false;
        boolean enableGs1ExpandedStacked = false;
        boolean enableGs1Limited = false;
        boolean enableGs1Truncated = false;
        boolean enableGs1StackedOmniDirectional = false;
        // The path has no %s, so String.format returns it unchanged and the enable key is read
        // directly.
        uriFormat = "must://bcr/barcode/gs1_databar/enable";
        boolean gs1_enabled = McConvert.toBoolean(get(String.format(uriFormat, "enable")));
        enableGs1Truncated = gs1_enabled;
        enableGs1StackedOmniDirectional = gs1_enabled;

        uriFormat = "must://bcr/barcode/gs1_databar_limited/enable";
        boolean limited_enabled = McConvert.toBoolean(get(String.format(uriFormat, "enable")));
        enableGs1Limited = limited_enabled;

        String value = uri.getAsString("enable");
        if (value != null) {
            enableGs1Expanded = enableGs1ExpandedStacked = McConvert.toBoolean(uri.getAsString("enable"));
        }

        sendCommand(76, CrPacket.getGs1Value(enableGs1Expanded,
            enableGs1ExpandedStacked, enableGs1Limited, enableGs1Truncated, enableGs1StackedOmniDirectional));
    }

    /**
     * Limited comes from the uri and is false if absent; the other four flags come from the stored
     * GS1 DataBar and expanded flags.
     */
    private void setGs1DatabarLimited(McBcrUri uri) {
        String uriFormat;
        boolean enableGs1Expanded = false;
        boolean enableGs1ExpandedStacked = false;
        boolean enableGs1Limited = false;
        boolean enableGs1Truncated = false;
        boolean enableGs1StackedOmniDirectional = false;

        uriFormat = "must://bcr/barcode/gs1_databar/enable";
        boolean gs1_enabled = McConvert.toBoolean(get(String.format(uriFormat, "enable")));
        enableGs1Truncated = gs1_enabled;
        enableGs1StackedOmniDirectional = gs1_enabled;

        uriFormat = "must://bcr/barcode/gs1_databar_expanded/enable";
        boolean expand_enabled = McConvert.toBoolean(get(String.format(uriFormat, "enable")));
        enableGs1ExpandedStacked = expand_enabled;
        enableGs1Expanded = expand_enabled;

        String value = uri.getAsString("enable");
        if (value != null) {
            enableGs1Limited = McConvert.toBoolean(uri.getAsString("enable"));
        }

        sendCommand(76, CrPacket.getGs1Value(enableGs1Expanded,
            enableGs1ExpandedStacked, enableGs1Limited, enableGs1Truncated, enableGs1StackedOmniDirectional));
    }

    /**
     * Truncated and omnidirectional follow the uri and are false if absent; limited and the
     * expanded pair come from storage.
     */
    private void setGs1Databar(McBcrUri uri) {
        String uriFormat;
        boolean enableGs1Expanded = false;
        boolean enableGs1ExpandedStacked = false;
        boolean enableGs1Limited = false;
        boolean enableGs1Truncated = false;
        boolean enableGs1StackedOmniDirectional = false;

        uriFormat = "must://bcr/barcode/gs1_databar_limited/enable";
        boolean limited_enabled = McConvert.toBoolean(get(String.format(uriFormat, "enable")));
        enableGs1Limited = limited_enabled;

        uriFormat = "must://bcr/barcode/gs1_databar_expanded/enable";
        boolean expand_enabled = McConvert.toBoolean(get(String.format(uriFormat, "enable")));
        enableGs1ExpandedStacked = expand_enabled;
        enableGs1Expanded = expand_enabled;

        String value = uri.getAsString("enable");
        if (value != null) {
            enableGs1StackedOmniDirectional = enableGs1Truncated = McConvert.toBoolean(uri.getAsString("enable"));
        }
        sendCommand(76, CrPacket.getGs1Value(enableGs1Expanded,
            enableGs1ExpandedStacked, enableGs1Limited, enableGs1Truncated, enableGs1StackedOmniDirectional));

    }

    /**
     * Enabling writes 0 and then the type's bit to register 75, so the final value is that one
     * bit; for example, Japanese postal sends 0 then 32. A disable writes 0 only when none of the
     * seven checked postal types is enabled and no zero has been sent since the last enable. A uri
     * without an enable key does nothing.
     */
    private void setPostal(McBcrUri uri, int postalValue) {
        String value = uri.getAsString("enable");
        if (value != null) {
            if (McConvert.toBoolean(value)) {
                sendCommand(75, 0);
                sendCommand(75, postalValue);
                PostalSetOnce = false;
            }
            else if (!(getPostalEnabled())) {
                if (!PostalSetOnce) {
                    sendCommand(75, 0);
                    PostalSetOnce = true;
                }
            }
            else {
                PostalSetOnce = false;
            }
        }
    }

    /**
     * Registers 74 and 219 both follow the stored composite flag.
     */
    private void setComposite(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/composite/%s";
        boolean enabledComposite = McConvert.toBoolean(get(String.format(mustUri, "enable")));

        sendCommand(74, enabledComposite ? 1 : 0);
        sendCommand(219, enabledComposite ? 1 : 0);
    }

    private void setCode39FullAscii(McBcrUri uri) {
        setEnable(73, uri);
    }

    /**
     * Uses the same register 107 encoding as setItPharm (Code 39 = 1, Code 32 = 2). Register 112
     * then gets the packed check-digit flags from storage.
     */
    private void setCode39(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/code_39/%s";
        boolean enabledCode39 = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        boolean checkChecksum = McConvert.toBoolean(get(String.format(mustUri, "verify_checkdigits")));
        boolean transmitChecksum = McConvert.toBoolean(get(String.format(mustUri, "transmit_checkdigit")));

        mustUri = "must://bcr/barcode/code_32/%s";
        boolean enabledItPharm = McConvert.toBoolean(get(String.format(mustUri, "enable")));

        if (enabledCode39) {
            if (enabledItPharm) {
                sendCommand(107, 3);
            }
            else {
                sendCommand(107, 1);
            }
        }
        else {
            if (enabledItPharm) {
                sendCommand(107, 2);
            }
            else {
                sendCommand(107, 0);
            }
        }
        sendCommand(112,
            CrPacket.getCode39Value(checkChecksum, transmitChecksum));
    }

    /**
     * Register 111 switches Codabar. With Codabar on, the ABC flag selects 591 = 0 and 275 = 1, or
     * 591 = 2 and 275 = 0 without ABC. With Codabar off, all three registers are 0.
     */
    private void setCodabar(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/codabar/%s";
        boolean enabledCodabar = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        boolean checkChecksum = McConvert.toBoolean(get(String.format(mustUri, "verify_checkdigits")));
        boolean transmitChecksum = McConvert.toBoolean(get(String.format(mustUri, "transmit_checkdigit")));

        mustUri = "must://bcr/barcode/codabar_abc/%s";
        boolean enabledCodabarABC = McConvert.toBoolean(get(String.format(mustUri, "enable")));

        if (enabledCodabar) {
            sendCommand(111, 1);
            if (enabledCodabarABC) {
                sendCommand(591, 0);
                sendCommand(275, 1);
            }
            else {
                sendCommand(591, 2);
                sendCommand(275, 0);
            }
        }
        else {
            sendCommand(111, 0);
            sendCommand(591, 0);
            sendCommand(275, 0);
        }

    }

    /**
     * The seven mode flags start from storage. An enable key sets all seven, and a modeN key
     * overrides its own mode, so the result depends on the order getKeys returns. Register 71
     * receives the packed value.
     */
    private void setMaxicode(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/maxicode/%s";
        boolean enabledMode0 = McConvert.toBoolean(get(String.format(mustUri, "mode0")));
        boolean enabledMode1 = McConvert.toBoolean(get(String.format(mustUri, "mode1")));
        boolean enabledMode2 = McConvert.toBoolean(get(String.format(mustUri, "mode2")));
        boolean enabledMode3 = McConvert.toBoolean(get(String.format(mustUri, "mode3")));
        boolean enabledMode4 = McConvert.toBoolean(get(String.format(mustUri, "mode4")));
        boolean enabledMode5 = McConvert.toBoolean(get(String.format(mustUri, "mode5")));
        boolean enabledMode6 = McConvert.toBoolean(get(String.format(mustUri, "mode6")));

        for (String key : uri.getKeys()) {
            if (key.equals("enable")) {
                enabledMode0 = enabledMode1 = enabledMode2 = enabledMode3 = enabledMode4 = enabledMode5 = enabledMode6 =
                        McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("mode0")) {
                enabledMode0 = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("mode1")) {
                enabledMode1 = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("mode2")) {
                enabledMode2 = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("mode3")) {
                enabledMode3 = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("mode4")) {
                enabledMode4 = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("mode5")) {
                enabledMode5 = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("mode6")) {
                enabledMode6 = McConvert.toBoolean(uri.getAsString(key));
            }

        }

        sendCommand(71,
            CrPacket.getMaxicodeValue(enabledMode0, enabledMode1, enabledMode2, enabledMode3, enabledMode4,
                enabledMode5, enabledMode6));
    }

    private void setMicroQr(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/micro_qr/%s";
        boolean microQrEnabled = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        boolean microQrInversedLabel = McConvert.toBoolean(get(String.format(mustUri, "inversed_label")));

        for (String key : uri.getKeys()) {
            if (key.equals("enable")) {
                microQrEnabled = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("inversed_label")) {
                microQrInversedLabel = McConvert.toBoolean(uri.getAsString(key));
            }
        }

        String mustUri1 = "must://bcr/barcode/qr_code/%s";
        boolean qrEnabled = McConvert.toBoolean(get(String.format(mustUri1, "enable")));
        boolean inversedLabel = McConvert.toBoolean(get(String.format(mustUri1, "inversed_label")));

        if (!qrEnabled) {
            microQrEnabled = false;
        }
    }

    /**
     * Micro QR, mirror and model 1 follow the QR enable flag, and inverse follows the global
     * setting. A disabled QR code clears all five flags sent on register 43.
     */
    private void setQrCode(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/qr_code/%s";
        boolean qrEnabled = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        boolean microQrEnabled = qrEnabled;
        boolean qrInversedLabel = isEnableInverseColor();
        boolean qrMirrowEnabled = qrEnabled;
        boolean qrModel1Enabled = qrEnabled;

        if (!qrEnabled) {
            qrModel1Enabled = false;
            qrMirrowEnabled = false;
            qrInversedLabel = false;
            microQrEnabled = false;
        }

        sendCommand(43, CrPacket.getQrCodeValue(qrEnabled, qrInversedLabel, microQrEnabled,
            qrMirrowEnabled, qrModel1Enabled));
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
     * Same rule as Aztec: inverse follows the global flag but is dropped when Data Matrix is off.
     * Register 25.
     */
    private void setDataMatrix(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/data_matrix/%s";
        boolean enabled = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        boolean inversedLabel = isEnableInverseColor();
        if (!enabled) {
            inversedLabel = false;
        }
        sendCommand(25, CrPacket.getDataMatrixValue(enabled, inversedLabel));
    }

    private void setTelepen(McBcrUri uri) {
        setEnable(12, uri);
    }

    /**
     * Only the enable flag survives from storage and uri. The other four are fixed to verify true,
     * transmit false and both short-symbol flags true before register 11 is written.
     */
    private void setM25(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/matrix_2of5/%s";
        boolean enabled = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        boolean checkChecksum = McConvert.toBoolean(get(String.format(mustUri, "verify_checkdigits")));
        boolean transmitChecksum = McConvert.toBoolean(get(String.format(mustUri, "transmit_checkdigit")));
        boolean allowOneDigitSymbol = McConvert.toBoolean(get(String.format(mustUri, "allow_one_digit_symbol")));
        boolean allowTwoDigitSymbol = McConvert.toBoolean(get(String.format(mustUri, "allow_two_digit_symbol")));

        for (String key : uri.getKeys()) {
            if (key.equals("enable")) {
                enabled = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("verify_checkdigits")) {
                checkChecksum = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("transmit_checkdigit")) {
                transmitChecksum = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("allow_one_digit_symbol")) {
                allowOneDigitSymbol = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("allow_two_digit_symbol")) {
                allowTwoDigitSymbol = McConvert.toBoolean(uri.getAsString(key));
            }
        }

        checkChecksum = true;
        transmitChecksum = false;
        allowOneDigitSymbol = true;
        allowTwoDigitSymbol = true;

        sendCommand(11, CrPacket.getMatrix2Of5Value(enabled, checkChecksum,
            transmitChecksum, allowOneDigitSymbol, allowTwoDigitSymbol));
    }

    /**
     * All five flags come from storage, overridden by uri keys, and are packed into register 10.
     */
    private void setNec2Of5(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/nec_2of5/%s";
        boolean enabled = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        boolean checkChecksum = McConvert.toBoolean(get(String.format(mustUri, "verify_checkdigits")));
        boolean transmitChecksum = McConvert.toBoolean(get(String.format(mustUri, "transmit_checkdigit")));
        boolean allowOneDigitSymbol = McConvert.toBoolean(get(String.format(mustUri, "allow_one_digit_symbol")));
        boolean allowTwoDigitSymbol = McConvert.toBoolean(get(String.format(mustUri, "allow_two_digit_symbol")));

        for (String key : uri.getKeys()) {
            if (key.equals("enable")) {
                enabled = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("verify_checkdigits")) {
                checkChecksum = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("transmit_checkdigit")) {
                transmitChecksum = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("allow_one_digit_symbol")) {
                allowOneDigitSymbol = McConvert.toBoolean(uri.getAsString(key));
            }
            else if (key.equals("allow_two_digit_symbol")) {
                allowTwoDigitSymbol = McConvert.toBoolean(uri.getAsString(key));
            }
        }

        sendCommand(10, CrPacket.getNec2Of5Value(enabled, checkChecksum,
            transmitChecksum, allowOneDigitSymbol, allowTwoDigitSymbol));
    }

    /**
     * Register 592 gets the stored enable flag as 1 or 0.
     */
    private void setKorean3Of5(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/korean_post/%s";
        boolean enabled = McConvert.toBoolean(get(String.format(mustUri, "enable")));

        if (enabled) {
            sendCommand(592, 1);
        }
        else {
            sendCommand(592, 0);
        }
    }

    /**
     * Writes register 586 with set, so the value goes out as ASCII '1' or '0' in a single attempt
     * with no reply read. Nothing happens without an enable key.
     */
    private void setChineseSensible(McBcrUri uri) {
        String mustUri = "must://bcr/barcode/chinese_sensible/%s";

        for (String key : uri.getKeys()) {
            if (key.equals("enable")) {
                boolean value = McConvert.toBoolean(uri.getAsString(key));
                set(586, value);
            }
        }
    }

    private void setGoCode(McBcrUri uri) {
        setEnable(24, uri);
    }

    /**
     * Sends the uri enable value as 1 or 0 on the given register, through the retrying
     * sendCommand.
     */
    private void setEnable(int registry, McBcrUri uri) {
        boolean value = McConvert.toBoolean(uri.getAsString("enable"));
        sendCommand(registry, value ? 1 : 0);
    }

    /**
     * Register 20 is always set to 1.
     */
    private void enableMirrorBarcode() {
        Log.i(TAG, "enable Mirrored Barcode");
        sendCommand(20, 1);
    }

    /**
     * Turns off immediate saving so the whole batch is stored by the single save() call, then
     * turns it back on. The BiMedia block runs after the general list, so its add-on value of true
     * replaces the false written above.
     */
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
        mSettings.enableBarcode(BARCODE.TYPE.MICRO_PDF, false);
        mSettings.enableBarcode(BARCODE.TYPE.MACRO_PDF, false);
        mSettings.enableBarcode(BARCODE.TYPE.QR_CODE, true);
        mSettings.setBarcode(BARCODE.TYPE.QR_CODE, "inversed_label", "false");
        mSettings.setBarcode(BARCODE.TYPE.MICRO_QR, "inversed_label", "false");
        mSettings.enableBarcode(BARCODE.TYPE.GO_CODE, true);

        mSettings.enableBarcode(BARCODE.TYPE.MAXICODE, false);
        mSettings.enableBarcode(BARCODE.TYPE.CODE_39_FULL_ASCII, false);
        mSettings.enableBarcode(BARCODE.TYPE.COMPOSITE, false);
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

        if (isBiMedia_SKU) {
            mSettings.enableBarcode(BARCODE.TYPE.UPC_EAN13_E0_ADDON, true);
            mSettings.enableBarcode(BARCODE.TYPE.EAN_PREFIX_378, true);
            mSettings.enableBarcode(BARCODE.TYPE.EAN_PREFIX_434, false);
        }

        save();
        mSettings.setSaveImmediately(true);
    }

    /**
     * Returns false when no version was read; otherwise the version must match FACTORY_FW_VERSION
     * exactly.
     */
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
     * Returns true when any of the seven listed postal types is enabled in the settings.
     */
    private boolean getPostalEnabled() {
        ArrayList<Boolean> postalList = new ArrayList<Boolean>();
        boolean postalEnabled = true;

        postalList.clear();
        postalList.add(mSettings.getBoolean("barcode", "australian_postal", "enable"));
        postalList.add(mSettings.getBoolean("barcode", "uk_postal", "enable"));
        postalList.add(mSettings.getBoolean("barcode", "usps_4cb", "enable"));
        postalList.add(mSettings.getBoolean("barcode", "japanese_postal", "enable"));
        postalList.add(mSettings.getBoolean("barcode", "us_planet", "enable"));
        postalList.add(mSettings.getBoolean("barcode", "us_postnet", "enable"));
        postalList.add(mSettings.getBoolean("barcode", "kix_code", "enable"));

        if (!(postalList.contains(true))) {
            postalEnabled = false;
        }
        else {
            postalEnabled = true;
        }

        return postalEnabled;
    }

    /**
     * Reads inverse_color from storage on every call and keeps the value in enableInvColor.
     */
    public boolean isEnableInverseColor() {
        String formatSetString;
        formatSetString = "must://bcr/bcr/%s";
        enableInvColor = McConvert.toBoolean(get(String.format(formatSetString, "inverse_color")));

        return enableInvColor;
    }

    /**
     * Sends the QR, Data Matrix and Aztec registers (43, 25, 80) again with the global inverse
     * flag, forcing inverse off for any of those codes that is disabled.
     */
    @Override
    public void enableInverseColor() {
        Log.i(TAG, "enableInverseColor");
        boolean InverseColor = isEnableInverseColor();
        boolean enabledBarcode = false;
        // QR_CODE : enable/inversedColor; AZTEC_CODE : enable/inversedColor; DATA_MATRIX :
        // enable/inversedColor
        // QR CODE
        String mustUri = "must://bcr/barcode/qr_code/%s";
        enabledBarcode = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        if (!enabledBarcode) {
            InverseColor = enabledBarcode;
        }

        sendCommand(43, CrPacket.getQrCodeValue(enabledBarcode, InverseColor, enabledBarcode,
            enabledBarcode, enabledBarcode));

        mustUri = "must://bcr/barcode/data_matrix/%s";
        enabledBarcode = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        if (!enabledBarcode) {
            InverseColor = enabledBarcode;
        }
        sendCommand(25, CrPacket.getDataMatrixValue(enabledBarcode, InverseColor));

        mustUri = "must://bcr/barcode/aztec/%s";
        enabledBarcode = McConvert.toBoolean(get(String.format(mustUri, "enable")));
        if (!enabledBarcode) {
            InverseColor = enabledBarcode;
        }
          // Aztec is sent with its stored enable flag.
          sendCommand(80, CrPacket.getAztecValue(enabledBarcode, InverseColor));
    }

    @Override
    public void initBarcode() {
        super.initBarcode();

        // Clears leftover bytes on the port after the base initialization.
        mSerialIO.clean();
    }

    @Override
    public boolean isJSCorrect() {
        return true;
    }

    /**
     * Holds a partial wake lock that expires after 1000 ms while it wakes the decoder and sets
     * standby to 1 s. The lock is released early only if the decoder answers DONE; otherwise the
     * timeout frees it.
     */
    @Override
    public void setBCRSleep(boolean sleep) {
        boolean cmdOK = false;
        long sleepWL = 0;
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

        if (sleepWakelock != null && sleepWakelock.isHeld() && cmdOK == true) {
            sleepWakelock.release();
            Log.i(TAG, "BCR Sleep Wakelock released: " + (System.currentTimeMillis() - sleepWL) + "ms");
        }
    }

    /**
     * Reads register 8 as a probe; any value other than -1 counts as a working link and the
     * startup settings are sent again.
     */
    @Override
    public boolean checkUARTReady() {
        int packetType = -1;
        packetType = getSetting(8);

        if (packetType != -1) {
            initDecoder();
            return true;
        }
        return false;
    }

    @Override
    public void setScreenOff(boolean off) {
        isScreenOff = off;
    }

    @Override
    public void setCodeIdType(BCR.ID_SELECTOR idType) {
    }

    /**
     * Register 4 gets 1 for continuous illumination and 0 otherwise.
     */
    @Override
    public void setReadIllumination(boolean continuous) {
        sendCommand(4, continuous ? 1 : 0);
    }

    /**
     * Only CN and EU units act. A negative level writes 0 to register 209; otherwise 209 gets 2
     * and 102 gets the level in hex, for example 30 as "1e". Both registers go out as
     * PUT_SAVE_SETTING through set. A 3 ms trigger pulse follows.
     */
    @Override
    public void setIlluminationLevel(int level) {
        if (!isCN_SKU && !isEU_SKU) {
            return;
        }
        if (level < 0) {
            sendCommand(209, 0);
        }
        else {
            Log.d(TAG, "setIlluminationLevel, level = " + level);
            sendCommand(209, 2);
            sendCommand(102, level);
        }

        McSerialIO.turnOnTrigger(true);
        McSerialIO.sleep(3);
        McSerialIO.turnOnTrigger(false);

    }

    /**
     * Returns -1 when register 209 reads 0, otherwise the value of register 102. A failed read of
     * 209 returns -1, which is not 0, so 102 is still read.
     */
    @Override
    public int getCurrentIllumLevel() {
        McSerialIO.setCR8000WakeUp(true);
        McSerialIO.sleep(150);
        McSerialIO.setCR8000WakeUp(false);
        McSerialIO.sleep(20);
        int illuminationLevel = -1;
        int bypassMode = getSetting(209);
        if (bypassMode == 0) {
            return illuminationLevel;
        }
        illuminationLevel = getSetting(102);
        return illuminationLevel;
    }

    /**
     * Only CN and EU units act. The array needs at least three numeric strings, since
     * Integer.valueOf throws otherwise. Negative entries fall back to 360, 320 and 120. For
     * example, {-1, 400, 0} sends "168", "190" and "0" to registers 69, 165 and 163.
     */
    @Override
    public void extendDecodeTime(String[] extnedTime) {
        if (!isCN_SKU && !isEU_SKU) {
            return;
        }
        int iHignAttemp = (Integer.valueOf(extnedTime[0]) >= 0) ?
            Integer.valueOf(extnedTime[0]).intValue() : 360;
        int iMedianAttemp = (Integer.valueOf(extnedTime[1]) >= 0) ?
            Integer.valueOf(extnedTime[1]).intValue() : 320;
        int iLowAttemp = (Integer.valueOf(extnedTime[2]) >= 0) ?
            Integer.valueOf(extnedTime[2]).intValue() : 120;
        sendCommand(69, iHignAttemp);
        sendCommand(165, iMedianAttemp);
        sendCommand(163, iLowAttemp);
    }

    /**
     * Only CN and EU units act. Negative values become 25, which goes out as "19" on register 168.
     */
    @Override
    public void setExposureTime(int exposureTime) {
        if (!isCN_SKU && !isEU_SKU) {
            return;
        }
        exposureTime = (exposureTime >= 0) ? exposureTime : 25;
        sendCommand(168, exposureTime);
    }

    /**
     * A missing or empty setting counts as enabled.
     */
    public boolean isCellphoneEnhance() {
        String SettingValue = get(String.format("must://bcr/bcr/%s", "cellphone_enhance"));
        if(SettingValue == null || SettingValue.isEmpty()){
            SettingValue = "true";
        }
        return McConvert.toBoolean(SettingValue);
    }

    /**
     * Register 561 gets 1 or 0 from the stored setting, which defaults to on.
     */
    @Override
    public void enableCellphoneEnhance() {
        boolean isEnhanced = isCellphoneEnhance();
        Log.i(TAG, "enableCellphoneEnhance: " + isEnhanced);
        sendCommand(561, isEnhanced ? 1 : 0);
    }

}
