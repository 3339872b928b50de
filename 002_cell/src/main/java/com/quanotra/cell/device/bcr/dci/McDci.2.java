/*
 * Turns trigger presses and commands into timed barcode scan windows, cleans up the decoded text,
 * and sends each result to indicators, a listener, broadcasts, keyboard input and the clipboard.
 * Construction loads the settings and decoder preferences, builds the two indicators and a
 * background handler thread, then runs init(), which opens the decoder and pushes the stored
 * settings through apply(). scan(boolean) and the doScan/doStop runnables share needRescan,
 * isScanning and scanStarted to run single, serial or repeating scans: doStop ends each window
 * after the read time and doScan restarts after the reset time. Hardware hooks such as open, scan,
 * stop, isReady and applyBarcodeSetting are stubs here, and the default-settings methods write a
 * full profile when the settings file is new.
 */
package com.quanotra.cell.device.bcr.dci;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanotra.cell.R;
import com.quanotra.cell.data.McSecureSettings;
import com.quanotra.cell.device.bcr.McBarcodeValue;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.McBcrSettings;
import com.quanotra.cell.device.bcr.MiBcrListener;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.INDICATION;
import com.quanotra.cell.device.bcr.utility.McBcrLength;
import com.quanotra.cell.device.bcr.utility.McBcrSku;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.device.bcr.utility.McGs1;
import com.quanotra.cell.device.bcr.utility.McSkuUtils;
import com.quanotra.cell.device.indicator.McIndicator;
import com.quanotra.cell.network.McUri;
import com.quanotra.cell.shell.McAction;
import com.quanotra.cell.system.McClipboard;
import com.quanotra.cell.system.McSystemProperties;
import com.quanotra.cell.utils.McColor;
import com.quanotra.cell.utils.McConvert;
import com.quanotra.cell.utils.McLog;
import com.quanotra.cell.utils.McTime;

import java.util.Map;

/**
 * With the base hooks, isReady() and open() both return false, so init() skips all setup and
 * scan(boolean) only clears rescan and calls stop().
 */
public class McDci {

    /**
     * True while a repeating scan cycle is armed; doScan and doStop reschedule each other only
     * while it holds, and clearing it is how scan(boolean), onScreenOff and close end the cycle.
     */
    protected boolean needRescan = false;
    /**
     * Read by scan(boolean) and command() to decide whether a press starts or stops a scan; this
     * class only reads it, so it changes only where scan()/stop() implementations update it.
     */
    protected boolean isScanning = false;
	/**
	 * Bound to the dciHandlerThread looper, so doScan, doStop and clipboard copies run on that
	 * thread rather than the caller's.
	 */
	protected Handler handler;
    /**
     * Wall-clock milliseconds of the last scan start, -1 before the first one; the 500 ms check in
     * scan(boolean) compares against it.
     */
    protected long scanStarted = -1;

	private Context context;
	protected String dciName; // name of the dci implementation
	protected String dciVersion; // version string of dci library
	protected McBcrSku bcrSku; // SKU settings of decoder

	protected McIndicator mIndicatorGoodRead;
	protected McIndicator mIndicatorFail;
	protected McBcrSettings mSettings;
    protected McBcrLength bcrLength;
	protected McDecoderPreferences decoderPrefs;
    protected MiBcrListener bcrListener;

    // Read the settings when invoked the constructor
    public McDci(Context context, String name, String version) {
		this.context = context;
        setDciName(name);
        setDciVeresion(version);
        bcrSku = new McBcrSku();
		// Settings are keyed by dciName, so setDciName must run before this line.
		mSettings = new McBcrSettings(applicationContext(), dciName);
        initDecoderPrefs();
        mIndicatorGoodRead = new McIndicator(this.context);
		mIndicatorFail = new McIndicator(this.context);
        initHandler();
        // Reports status 410 straight away when power is off; init() reports again only if the
        // decoder opens.
        if (!decoderPrefs.isPowerOn()){
            McBcrMessage.sendStatus(this.context, 410);
        }
        // init() is overridable and runs inside this constructor, so an override executes before
        // any subclass field initializers have run.
        init();
	}

    /**
     * Overridable hook for supplying the decoder preferences; it runs before the constructor's
     * power check, which needs decoderPrefs to be non-null.
     */
    protected void initDecoderPrefs(){
        decoderPrefs = new McDecoderPreferences(context);
    }

    protected void init(){
        // The decoder is opened whether or not a decoder version has been recorded, so the setup
        // below runs on every start.
        boolean isOpened = open();
        if (isOpened){
            // A new settings file gets the full default profile written before anything is
            // applied.
            if (mSettings.isNew()) {
                saveAsDefault();
            }
            // Captured before apply() so that the power state in force at start is written back
            // afterwards, whatever applying does to it.
            boolean powerSetting = decoderPrefs.isPowerOn();
            if (decoderPrefs.isPowerOn()) {
                apply();
            }
            notifyApplyingResult(decoderPrefs.isPowerOn());
            // restore the power setting read before applying
            decoderPrefs.setPowerState(powerSetting);
        }
    }

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// scan
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void scan(boolean start) {
        // Both the decoder-ready check and the power preference must pass; otherwise any request
        // just clears rescan and calls stop().
        if (isReady() && decoderPrefs.isPowerOn()) {
            if (!start) {
                McBcrMessage.sendStatus(context(), 223);
            }
            // for long press mode. rescan if scanning.
            if (mSettings.getReadMode() == BCR.READ_MODE.SINGLE || mSettings.getReadMode() == BCR.READ_MODE.SERIAL_MODE) {
                // Single and serial modes never repeat. A request arriving more than 500 ms after
                // the current scan began stops it: e.g. a press at t=0 starts a scan, a press at
                // t=300 falls through and is ignored because isScanning is true, and a press at
                // t=800 stops the scan and cancels both runnables.
                needRescan = false;
                if (isScanning && (System.currentTimeMillis() - scanStarted > 500)){
                    stop();
                    if (bcrListener != null) bcrListener.onStatusChanged(223);
                    McLog.info(McDci.class, "BCR: McDci: remove runnable");
                    handler.removeCallbacks(doScan);
                    handler.removeCallbacks(doStop);
                    return;
                }
            } else {
                // Other read modes: each start press flips needRescan, so the first press arms the
                // repeating cycle and the second disarms it, while a release (start false) always
                // disarms it.
                if (start) {
                    needRescan = !needRescan;
                } else {
                    needRescan = false;
                }
                // always stop when rescan is turned off
                if (!needRescan){
                    start = false;
                    if (bcrListener != null) bcrListener.onStatusChanged(223);
                }
            }
            // A start is ignored while a scan is already running; otherwise doStop is queued to
            // close the window after the configured read time.
            if (start) {
                if (!isScanning) {
                    scanStarted = System.currentTimeMillis();
                    scan();
                    handler.postDelayed(doStop, mSettings.getReadTime());
                }
            } else {
                // Stopping also cancels any queued doScan and doStop, so a pending cycle cannot
                // restart the scan.
                stop();
                // update status
                if (bcrListener != null) bcrListener.onStatusChanged(223);
                McLog.info(McDci.class, "BCR: McDci: remove runnable");
                handler.removeCallbacks(doScan);
                handler.removeCallbacks(doStop);
            }
        } else {
            needRescan = false;
            stop();
        }
    }


	/**
	 * Static, so the count in the doScan log line is shared by every McDci instance.
	 */
	protected static int scan_count = 0;
	/**
	 * Runs on the handler thread after the reset delay. It rechecks needRescan because the cycle
	 * may have been cancelled while it waited, then opens a new window and queues the doStop for
	 * it.
	 */
	protected Runnable doScan = new Runnable() {
		@Override
		public void run() {
			if (needRescan) {
                handler.postDelayed(doStop, mSettings.getReadTime());
                scan_count++;
                McLog.info(McDci.class, "BCR: McDci: doScan" + scan_count);
				scan();
			}
		}
	};

	/**
	 * Closes a scan window once the read time has passed and reports status 223. While rescan is
	 * armed it queues doScan after the reset time, so the cycle alternates between read time and
	 * reset time.
	 */
	protected Runnable doStop = new Runnable() {
		@Override
		public void run() {
			stop();
            // update status
            if (bcrListener != null) bcrListener.onStatusChanged(223);
            handler.removeCallbacks(doStop);
            if (needRescan) {
                // delayed by reset_time
                McLog.info(McDci.class, "BCR: McDci: doStop");
                handler.postDelayed(doScan, mSettings.getReadResetTime());
            }
		}
	};


	/**
	 * Hardware hook that only logs here; scan(boolean) and doScan call it to begin a read.
	 */
	public void scan() {
        McLog.info(McDci.class, "BCR: McDci scan()");
    }

	/**
	 * Hardware hook that only logs here; every stop path in this class calls it.
	 */
	public void stop() {
        McLog.info(McDci.class, "BCR: McDci stop()");
    }

	// Returns null if the resulting barcode value is empty.
	protected String processDecodedData(BARCODE.TYPE type, String decodedData) {
        McBarcodeValue valueResult = null;

        // When GS1 formatting is enabled and the symbology counts as GS1, McGs1.addBracket
        // rewrites the data before any separator handling.
        boolean mGS1_AIPrefix = mSettings.getBoolean("bcr", "", "gs1_ai_prefix");
        if (mGS1_AIPrefix && McGs1.isGs1(type)){
            decodedData = McGs1.addBracket(decodedData);
        }
        String gsReplacement = mSettings.getString("bcr", "", "gs_replace");
        if (!Strings.isNullOrEmpty(gsReplacement)){
            decodedData = decodedData.replaceAll("\u001d",
                    McConvert.toJavaString(gsReplacement));
        } else {
            boolean ignoreGs = mSettings.getBoolean("bcr", "", "remove_gs");
            if (ignoreGs) {
                decodedData = decodedData.replaceAll("\u001d", "");
            }
        }
		valueResult = new McBarcodeValue(
                type,
				mSettings.getCaseMode(),
                decodedData,
				mSettings.getPrefix(),
				mSettings.getSuffix());
        // The 378 prefix takes precedence; 434 is checked only when 378 is disabled, so at most
        // one EAN prefix is set.
        boolean enabledPre378 = mSettings.getBoolean("barcode", "ean_prefix_378", "enable");
        if (enabledPre378){
            valueResult.setEanPrefix("378");
        } else {
            boolean enabledPre434 = mSettings.getBoolean("barcode", "ean_prefix_434", "enable");
            if (enabledPre434){
                valueResult.setEanPrefix("434");
            }
        }
        // Empty values return before the rescheduling at the end, so no indicator plays and any
        // queued doStop stays in place to close the window.
        if (valueResult.length()==0){
            return null;
        }
        String calculatedValue = valueResult.getValue();
        int decodedLength = valueResult.length();
        // Checks run in order: unknown symbology first, then the McBcrLength range, which is
        // skipped when bcrLength is null. Either failure plays the fail indicator and skips
        // delivery, but still reaches the rescan scheduling at the end.
        if (type == BARCODE.TYPE.UNKNOWN) {
            mIndicatorFail.play();
            McLog.info(McDci.class, "BCR: Read NG - Unknown barcode type");
        } else if (bcrLength != null && !bcrLength.allowed(decodedLength)){
            mIndicatorFail.play();
            McLog.info(McDci.class, "BCR: Read NG - Length is not allowed.");
        } else {
            // BiMedia SKU rule for Interleaved 2 of 5: a length of exactly 12, or of at least 20,
            // passes. For example 12 and 24 are good reads and 14 fails. This check only chooses
            // the indicator, and delivery below runs either way.
            if (McSkuUtils.isBiMediaSku() && (type == BARCODE.TYPE.INTERLEAVED_2OF5
                    && decodedLength != 12 && decodedLength < 20)) {
                mIndicatorFail.play();
                McLog.info(McDci.class, "BCR: Read NG - Interleaved 2 of 5 value length is not " +
                        "allowed for the BiMedia SKU");
            } else {
                mIndicatorGoodRead.play();
                McLog.info(McDci.class, "BCR: Good Read");
            }
            // With open_website on, an http or https value is executed as an action and the method
            // returns at once, which skips the listener, the broadcasts and the rescan scheduling.
            McAction action = new McAction(context(), decodedData);
            McUri.TYPE uriType = action.getType();
            if (mSettings.openWebsite() && (uriType == McUri.TYPE.http
                    || uriType == McUri.TYPE.https)) {
                action.exec();
                return valueResult.toString();
            }

            // pass barcode via callback
            if (bcrListener != null) {
                bcrListener.onScanned(
                        valueResult.getValue(),
                        valueResult.getType(),
                        valueResult.length());
            }

            // DEFAULT and BOTH both take the default broadcast path; any other selector sends
            // nothing from here.
            BCR.INTENT_SELECTOR selector = mSettings.getIntentSelector();
            switch (selector) {
                case DEFAULT:
                    broadcastWithDefaultIntent(valueResult, calculatedValue);
                    break;
                case BOTH:
                    broadcastWithDefaultIntent(valueResult, calculatedValue);
                    break;
                default:
                    break;
            }
        }
        // A delivered or rejected read ends the window early: the pending doStop is dropped and,
        // in rescan mode, the next doScan is queued after the reset time.
        handler.removeCallbacks(doStop);
        if (needRescan) {
            // delayed by reset_time
            handler.postDelayed(doScan, mSettings.getReadResetTime());
        }
		return valueResult.toString();
	}

	/**
	 * The broadcast always goes out; keyboard wedge then chooses between key events and text, and
	 * the clipboard copy gets calculated, the getValue() result taken in processDecodedData.
	 */
	protected void broadcastWithDefaultIntent(
            McBarcodeValue result, String calculated){
        result.sendBroadcast(context());
        if (mSettings.enabledKeybdWedge()){
            if (mSettings.simulateKeybd()){
                // send as key events
                result.sendKeyEvent();
            } else {
                // send as text
                result.sendText(context());
            }
        }
        if (mSettings.copyToClipboard()){
            copyToClipboard(calculated);
        }
    }

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// command
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void command(String uri) {
        // The command name selects the action, and the same name is the parameter key that holds
        // its value.
        McBcrUri command = new McBcrUri(uri);
        String key = command.getCommand();

        switch (BCR.COMMAND.get(key)) {
            case SETTINGS:
                mSettings.save();
                break;
            case FIRMWARE:
                updateFirmware(command.getAsString(key));
                break;
            case ENABLE:
                enable(command.getAsBoolean(key));
                break;
            case SCAN:
            case TRIGGER:
                // if keyevent is true, it's action up, else action down
                boolean keyEvent = command.getAsBoolean("keyevent");
                // In SINGLE mode, a key-up while a non-repeating scan runs stops it, which gives
                // hold-to-scan behaviour; this path skips the isReady check because scan(false)
                // makes its own.
                if (keyEvent && isScanning && !needRescan
                        && mSettings.getReadMode() == BCR.READ_MODE.SINGLE) {
                    scan(false);
                } else {
                    // Otherwise only key-down events act, with the command's own boolean deciding
                    // start or stop; key-ups are dropped.
                    if (!isReady()) return;
                    if (!keyEvent) {
                        scan(command.getAsBoolean(key));
                    }
                }
                break;
            default:
                break;
        }
    }

	public void updateFirmware(String command) {
    }

    protected void enable(boolean enable){

    }

    /*******************************************************************************
     *
     * LifeCycle Callbacks
     *
     *******************************************************************************/

    public void onScreenOn(){
        // Screen-on only stops a scan; unlike onScreenOff it leaves needRescan and the queued
        // runnables as they are.
        McLog.info(McDci.class, "BCR: McDci: onScreenOn");
        stop();
    }

    /**
     * Cancels the rescan cycle and the queued runnables without calling stop().
     */
    public void onScreenOff(){
        McLog.info(McDci.class, "BCR: McDci onScreenOff");
        needRescan = false;
        handler.removeCallbacks(doScan);
        handler.removeCallbacks(doStop);
    }

    public void onShutdown(){

    }

    public void onBatteryLow(){

    }


	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// handler
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void initHandler() {
        // A dedicated looper thread named dciHandlerThread backs the handler, so posted work runs
        // one item at a time in posting order.
        HandlerThread handlerThread = new HandlerThread("dciHandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // No message codes are handled; the handler is used only for posted runnables.
                switch (msg.what) {
                }
            }
        };
    }

	/**
	 * Loads a named profile, writes defaults if it is new, then applies it; apply() returns at
	 * once when the decoder is not ready, so in that case the profile is only loaded.
	 */
	public void openProfile(String filename) {
		mSettings.open(filename);
		if (mSettings.isNew()) {
			saveAsDefault();
		}
		apply();
	}

	public void apply() {
        if (!isReady()) return;
        // Settings stay locked while the three sections are pushed and are unlocked afterwards.
        mSettings.lock(true);
        applyBcrGeneral();
        applyIndicator();
        applyBarcodeSettings();
        mSettings.lock(false);

        // get region bcr settings, then set to bcr settings
        McSecureSettings settings = new McSecureSettings(applicationContext());
        String bcrRegionSettings = settings.getString("region_bcr_settings");
        if (!Strings.isNullOrEmpty(bcrRegionSettings)){
            String[] uriSettigns = bcrRegionSettings.split("\n");
            McLog.debug(McDci.class, "configure bcr settings from region_bcr_settings");
            for (String uri : uriSettigns){
                mSettings.set(uri);
            }
            McLog.debug(McDci.class, "clear bcr settings in region_bcr_settings");
            settings.put("region_bcr_settings", "");
        }
        // Reports 220 or 410 based on the current power preference.
        notifyApplyingResult(decoderPrefs.isPowerOn());
	}

	public void applyBcrGeneral() {
		// Each key under the bcr section goes to setGeneral; a missing section is skipped.
		JsonObject json = mSettings.getSettings("bcr");
		if (json == null) return;
        Map.Entry<String, JsonElement> entry;
        String key;
        JsonElement jValue;
		for (Map.Entry<String, JsonElement> settings : json.entrySet()) {
			entry = settings;
			key = entry.getKey();
            jValue = entry.getValue();
            setGeneral(key, jValue);
		}
	}

    /**
     * Only the three length keys act in this class, and they need bcrLength to be non-null; the
     * other recognised keys are no-ops here. Only a Java null is filtered out, not a Gson
     * JsonNull.
     */
    protected void setGeneral(String key, JsonElement jValue){
        if (jValue == null) return;
        switch (key) {
            case "length":
                bcrLength.setLength(jValue.getAsString());
                break;
            case "max_length":
                bcrLength.setMaxLength(jValue.getAsInt());
                break;
            case "min_length":
                bcrLength.setMinLength(jValue.getAsInt());
                break;
            case "inverse_color":

                break;
            case "power":

                break;
            case "read_mode":

                break;
            case "read_reset_time":

                break;
            case "read_time":

                break;
            case "read_illumination":

                break;
            case "decode_time":

                break;
            case "id_selector":

                break;
            case "cellphone_enhance":

                break;
            default:
                break;
        }
    }

    public void applyIndicator() {
		// Each indication type maps to an object of key/value items; Gson's getAsJsonObject throws
		// if a value is not an object.
		JsonObject json = mSettings.getSettings("indication");
		if (json == null) return;

		Map.Entry<String, JsonElement> entry, itemEntry;
		String type, key;
		JsonObject items;
		for (Map.Entry<String, JsonElement> settings : json.entrySet()) {
			entry = settings;
			type = entry.getKey();
			items = entry.getValue().getAsJsonObject();
			for (Map.Entry<String, JsonElement> item : items.entrySet()) {
				itemEntry = item;
				key = itemEntry.getKey();
				setIndication(type, key, itemEntry.getValue());
			}
		}
	}

    protected void setIndication(String type, String key, JsonElement jValue) {
        if (jValue == null) return;
        // Any type whose name starts with "good" drives the good-read indicator; every other type
        // drives the fail indicator.
        McIndicator indicator = type.startsWith("good") ? mIndicatorGoodRead : mIndicatorFail;
        switch (key) {
            case "beep_enable":
                indicator.enableBeep(jValue.getAsBoolean());
                break;
            case "beep_tone":
                String beepSound = jValue.getAsString();
                // An empty tone falls back to the built-in scansuccess or scanfail raw sound, and
                // the default indicator profile stores empty tones.
                if (Strings.isNullOrEmpty(beepSound)){
                    indicator.sound((type.startsWith("good"))
                            ? R.raw.scansuccess : R.raw.scanfail);
                } else {
                    indicator.sound(jValue.getAsString());
                }
                break;
            case "vibration_enable":
                indicator.enableVibration(jValue.getAsBoolean());
                break;
            case "vibration_time":
                // Vibration time is text that McTime turns into a long array, while led_time is
                // read as a plain int.
                indicator.setVibrateTime(McTime.toLongArray(jValue.getAsString()));
                break;
            case "led_enable":
                indicator.enableLED(jValue.getAsBoolean());
                break;
            case "led_color":
                indicator.setLedColor(McColor.toColor(jValue.getAsString()));
                break;
            case "led_time":
                indicator.setLedTime(jValue.getAsInt());
                break;
            default:
                break;
        }
    }

	/**
	 * Posted so the clipboard write runs on dciHandlerThread; it uses the stored context, not the
	 * application context.
	 */
	protected void copyToClipboard(final String decodedValue) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                McClipboard.copyToClipboard(context, decodedValue);
            }
        });
	}

	protected Context applicationContext() {
		return context.getApplicationContext();
	}

    /**
     * 220 reports power on and 410 power off, the same codes the constructor uses.
     */
    private void notifyApplyingResult(boolean powerState){
        if (powerState){
            McBcrMessage.sendStatus(context, 220);
        } else {
            McBcrMessage.sendStatus(context, 410);
        }
    }

    protected Context context() {
		return context;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// getter/setter
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public String getDciName() { return dciName; }
    protected void setDciName(String name) {
        dciName = name;
    }

	public String getDciVersion() {
		return dciVersion;
	}

    protected void setDciVeresion(String version) {
        dciVersion = version;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // default implementations
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean open(){
        // Reporting failure makes init() skip defaults, apply and status reporting.
        return false;
    }

    /**
     * Cancels the rescan cycle and the pending runnables and returns true without calling stop().
     */
    public boolean close(){
        McLog.info(McDci.class, "BCR: McDci close");
        needRescan = false;
        handler.removeCallbacks(doScan);
        handler.removeCallbacks(doStop);
        return true;
    }
    public void setSleepMode(){

    }
    public void wakeUp(){

    }
	public void enableInverseColor() {
	}

	// Screen Off
	public void setScreenOff(boolean off) {
	}

    public int getCurrentIllumLevel() {
		return -1;
	}

	public McBcrSettings getSettings(){
        return mSettings;
    }

	/**
	 * Stored settings win when non-empty, and null counts as empty. Otherwise category decoder
	 * (any case) answers name, version or any other key from decoderPrefs, and category dci
	 * answers only version and name; everything else gives an empty string.
	 */
	public String get(String uri) {
        String ret = mSettings.getString(uri);
        if (ret != null && !ret.isEmpty()) {
            return ret;
        }

        McBcrUri uriObj = new McBcrUri(uri);
        if (uriObj.getCategory().toLowerCase().equals("decoder")) {
            String key = uriObj.getKey().toLowerCase();
            if (key.equals("name")) {
                return decoderPrefs.getName();
            } else if (key.equals("version")) {
                return decoderPrefs.getVersion();
            } else {
                return decoderPrefs.getString(key);
            }
        } else if (uriObj.getCategory().toLowerCase().equals("dci")) {
            String key = uriObj.getKey().toLowerCase();
            if (key.equals("version")) {
                return getDciVersion();
            } else if (key.equals("name")) {
                return getDciName();
            }
        }

        return "";
    }

	public void set(String uri) {
		mSettings.set(uri);
	}

	public void save() {
		mSettings.save();
	}


	/**
	 * For each barcode type, applyBarcodeSetting is called once per key in that type's object,
	 * each time with the whole object rather than the single item; a type with an empty object
	 * gets no call.
	 */
	public void applyBarcodeSettings(){
        JsonObject json = mSettings.getSettings("barcode");
        if (json == null) return;

        Map.Entry<String, JsonElement> entry;
        String type;
        JsonObject items;
        for (Map.Entry<String, JsonElement> settings : json.entrySet()) {
            entry = settings;
            type = entry.getKey();
            items = entry.getValue().getAsJsonObject();
            for (Map.Entry<String, JsonElement> item : items.entrySet()) {
                entry = item;
                applyBarcodeSetting(BARCODE.TYPE.get(type), items.getAsJsonObject());
            }
        }
    }

    /**
     * Per-symbology hook; empty in this class.
     */
    protected void applyBarcodeSetting(BARCODE.TYPE type, JsonElement setting){
    }


    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // default settings
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void saveAsDefault() {
		// Immediate saving is switched off so the many default writes are batched into the single
		// save(), then switched back on.
		mSettings.setSaveImmediately(false);
		setBcrDefaults();
		setIndicatorDefaults();
		setBarcodeDefaults();
		mSettings.save();
		mSettings.setSaveImmediately(true);
	}
    protected void setBcrDefaults() {
        // Unlocks settings for writing the defaults; the lock is restored at the end, after
        // setBcrCustomDefaults.
        mSettings.lock(false);
        // default settings
        mSettings.setBCR(BCR.KEY.POWER, true);
        mSettings.setBCR(BCR.KEY.READ_MODE, BCR.READ_MODE.SINGLE.name());
        mSettings.setBCR(BCR.KEY.READ_TIME, McTime.TIME_5S);
        mSettings.setBCR(BCR.KEY.READ_RESET_TIME, McTime.TIME_3S);
        mSettings.setBCR(BCR.KEY.KEYBD_WEDGE, "true");
        mSettings.setBCR(BCR.KEY.INVERSE_COLOR, "false");
        mSettings.setBCR(BCR.KEY.COPY_TO_CLIPBOARD, "false");
        mSettings.setBCR(BCR.KEY.CASE_MODE, "none");
        mSettings.setBCR(BCR.KEY.ID_SELECTOR, "none");
        mSettings.setBCR(BCR.KEY.PREFIX, "");
        mSettings.setBCR(BCR.KEY.CELLPHONE_ENHANCE, "true");
        mSettings.setBCR(BCR.KEY.OPEN_WEBSITE, "false");
        mSettings.setBCR(BCR.KEY.REMOVE_GS, "true");
        mSettings.setBCR(BCR.KEY.GS_REPLACE, "");
        mSettings.setBCR(BCR.KEY.GS1_AI_PREFIX, "false");

        // overlay button
        mSettings.set("bcr", "overlay_button", "enable", false);
        mSettings.set("bcr", "overlay_button", "hold_delay", 600);

        // sku pre-setting
        McLog.debug(McDci.class, "Set READ_ILLUMINATION, isCN_SKU: " + McSkuUtils.isCnSku() + ", isEU_SKU: " + McSkuUtils.isEuSku());
        // SKU presets overwrite the common values above. BiMedia switches to serial mode with
        // simulated key input and a suffix stored as backslash-r backslash-n text, not as control
        // characters.
        if (McSkuUtils.isBiMediaSku()) {
            mSettings.setBCR(BCR.KEY.READ_MODE, BCR.READ_MODE.SERIAL_MODE.name());
            mSettings.setBCR(BCR.KEY.KEYBD_SIMULATE, "true");
            mSettings.setBCR(BCR.KEY.SUFFIX, "\\r\\n");
        } else {
            mSettings.setBCR(BCR.KEY.KEYBD_SIMULATE, "false");
            mSettings.setBCR(BCR.KEY.SUFFIX, "");
        }
        // read illumination
        if (McSkuUtils.isCnSku() || McSkuUtils.isEuSku()  ) {
            mSettings.setBCR(BCR.KEY.READ_ILLUMINATION, "true");
        } else if (McSkuUtils.isBiMediaSku() || McSkuUtils.isJanamSku() || McSkuUtils.isMcsSku()) {
            mSettings.setBCR(BCR.KEY.READ_ILLUMINATION, "false");
        } else {
            mSettings.setBCR(BCR.KEY.READ_ILLUMINATION, "true");
        }

        // customer setting
        if (McSkuUtils.isJanamSku()) {
            mSettings.setBCR(BCR.KEY.INTENT_EDITOR, "default");
            mSettings.setBCR(BCR.KEY.INTENT_PACKAGE, "");
            mSettings.setBCR(BCR.KEY.INTENT_CLASS, "");
            mSettings.setBCR(BCR.KEY.INTENT_ACTION, "");
            mSettings.setBCR(BCR.KEY.INTENT_CATEGORY, "");
            mSettings.setBCR(BCR.KEY.INTENT_EXTRAS, "");
            mSettings.setBCR(BCR.KEY.INTENT_MECHANISM, "broadcast");
        }
        // Runs last so that system-property overrides replace any value set above.
        setBcrCustomDefaults();
        mSettings.lock(true);
    }

    protected void setBcrCustomDefaults(){
	    // read mode
        String property = McSystemProperties.getString("persist.sys.bcr.readmode");
        if (Strings.isNullOrEmpty(property)) {
            property = McSystemProperties.getString("persist.sys.bcr.scanmode");
        }
        if (!Strings.isNullOrEmpty(property)) {
            BCR.READ_MODE defalutReadMode = BCR.READ_MODE.get(property);
            mSettings.setBCR(BCR.KEY.READ_MODE, defalutReadMode.name());
        }
        String properties = McSystemProperties.getString("persist.sys.bcr.general");
        if (Strings.isNullOrEmpty(properties)) {
            return;
        }
        // persist.sys.bcr.general is parsed as a URI, and each of its parameters is stored as a
        // BCR setting string, overwriting any same-named default.
        McUri uri = new McUri(properties);
        com.google.gson.JsonObject jParams = uri.getJsonParams();
        if (jParams != null && !jParams.isJsonNull()) {
            for (Map.Entry<String, JsonElement> param : jParams.entrySet()) {
                mSettings.setBCR(param.getKey(), param.getValue().getAsString());
            }
        }
    }

    protected void setIndicatorDefaults() {
        mSettings.lock(false);
        // Good read: beep, vibration and a green LED on. Bad read: beep and vibration off, red LED
        // on. Empty tones select the built-in sounds in setIndication.
        mSettings.setIndicator(INDICATION.STATUS.GOOD_READ, INDICATION.KEY.BEEP_ENABLE, true);
        mSettings.setIndicator(INDICATION.STATUS.GOOD_READ, INDICATION.KEY.BEEP_TONE, "");
        mSettings.setIndicator(INDICATION.STATUS.GOOD_READ, INDICATION.KEY.VIBRATION_ENABLE, true);
        mSettings.setIndicator(INDICATION.STATUS.GOOD_READ, INDICATION.KEY.VIBRATION_TIME, McTime.TIME_500MS);
        mSettings.setIndicator(INDICATION.STATUS.GOOD_READ, INDICATION.KEY.LED_ENABLE, true);
        mSettings.setIndicator(INDICATION.STATUS.GOOD_READ, INDICATION.KEY.LED_COLOR, McColor.COLOR.green.name());
        mSettings.setIndicator(INDICATION.STATUS.GOOD_READ, INDICATION.KEY.LED_TIME, McTime.TIME_500MS);

        mSettings.setIndicator(INDICATION.STATUS.BAD_READ, INDICATION.KEY.BEEP_ENABLE, false);
        mSettings.setIndicator(INDICATION.STATUS.BAD_READ, INDICATION.KEY.BEEP_TONE, "");
        mSettings.setIndicator(INDICATION.STATUS.BAD_READ, INDICATION.KEY.VIBRATION_ENABLE, false);
        mSettings.setIndicator(INDICATION.STATUS.BAD_READ, INDICATION.KEY.VIBRATION_TIME, McTime.TIME_500MS);
        mSettings.setIndicator(INDICATION.STATUS.BAD_READ, INDICATION.KEY.LED_ENABLE, true);
        mSettings.setIndicator(INDICATION.STATUS.BAD_READ, INDICATION.KEY.LED_COLOR, McColor.COLOR.red.name());
        mSettings.setIndicator(INDICATION.STATUS.BAD_READ, INDICATION.KEY.LED_TIME, McTime.TIME_500MS);
        mSettings.lock(true);
    }
    protected void setBarcodeDefaults(){
        mSettings.lock(false);
        // Eleven symbologies end up enabled: UPC-A, UPC-E, EAN-8, EAN-13, Code 128, Code 39,
        // Interleaved 2 of 5, PDF417, Data Matrix, QR and Aztec; every other type listed here is
        // disabled.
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
        // The later call wins, so Australian postal ends up disabled.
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
        mSettings.enableBarcode(BARCODE.TYPE.MICRO_PDF, false);
        mSettings.enableBarcode(BARCODE.TYPE.DATA_MATRIX, true);
        mSettings.enableBarcode(BARCODE.TYPE.MAXICODE, false);
        mSettings.enableBarcode(BARCODE.TYPE.QR_CODE, true);
        mSettings.enableBarcode(BARCODE.TYPE.MICRO_QR, false);
        mSettings.enableBarcode(BARCODE.TYPE.AZTEC, true);
        mSettings.lock(true);
    }


    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // McDciLifecycle
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public boolean isReady() { return false; }
    public boolean isScanning() { return isScanning;}


	public boolean decoderVersionMatched() {
		return true;
	}


	/**
	 * The listener receives status 223 on stops from scan(boolean) and doStop, and onScanned for
	 * each delivered read; null turns callbacks off.
	 */
	public void setBcrListener(MiBcrListener listener){
        this.bcrListener = listener;
    }

    public McDecoderPreferences getDecoderPrefs(){
        return decoderPrefs;
    }
}
