package com.quanotra.cell.device.bcr.dci;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanotra.cell.R;
import com.quanotra.cell.device.bcr.McBarcodeValue;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.McBcrSettings;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.INDICATION;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.device.bcr.utility.McGs1;
import com.quanotra.cell.device.indicator.McIndicator;
import com.quanotra.cell.device.serial.McSerialIO;
import com.quanotra.cell.network.McUri;
import com.quanotra.cell.shell.McAction;
import com.quanotra.cell.shell.McIntent;
import com.quanotra.cell.system.McSystemProperties;
import com.quanotra.cell.utils.McColor;
import com.quanotra.cell.utils.McConvert;
import com.quanotra.cell.utils.McJsonUtils;
import com.quanotra.cell.utils.McTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//
// DCI: Data Capture Interface.
//
public abstract class McDCI {

	/**
	 * The constructor caches these after a successful open(), so open() is where subclasses must
	 * fill them; later starts read most of them back from preferences, but DCI_VERSION,
	 * DECODER_NAME and DECODER_MODEL are never assigned by this class.
	 */
	protected String DCI_NAME;
	protected String DCI_VERSION;
	protected String DECODER_NAME;
	protected String DECODER_MODEL;
	protected String DECODER_VERSION;
	protected String DECODER_ID;
	
	protected String ENGINE_ID;
	protected String DECODER_FACTORY_FW;
	protected String DECODER_JS_NAME;
	protected String DECODER_FACTORY_JS_NAME;
	protected String CODE_LIBRARY;
	
    /**
     * Boot time in milliseconds handed to McSerialIO.turnOnBCR whenever reader power is switched.
     */
    protected int mBootTime = 4000;
        
	protected Context mContext;
	/**
	 * Null while the reader is disabled through enable(false), which is why PRINTMSG and
	 * notifyApplyingResult check it before use.
	 */
	public McSerialIO mSerialIO;
	
	// DATA CAPUTRE indcator
	protected McIndicator mIndicatorGoodRead;
	protected McIndicator mIndicatorFail;

	protected McReadThread mReadThread;
    private static final String BLOG_TAG = "USER_EVENT_LOG";
	/**
	 * Restored from the "baudrate" preference on later starts; a stored 0 counts as never saved
	 * and falls back to 115200.
	 */
	protected int mBaudRate = 115200;
	
	protected McBcrSettings mSettings;
	
	// Synchronous control
	protected boolean mRescan = false;
	/**
	 * mRescan asks processDecodedData to post doScan after the read reset time. mIsScanning is
	 * only cleared here, by doStop. mIsUp holds the last trigger's key-event flag.
	 */
	protected boolean mIsScanning = false;
	protected boolean mIsUp = false;
	/**
	 * Starts true, so enable(true) is a no-op until enable(false) has run once.
	 */
	protected boolean mIsEnabled = true; 
	
	private static final String TAG = McDCI.class.getSimpleName();

	/**
	 * Inclusive length range applied to each decoded value; parseLength and setBcr change it.
	 */
	private int mMinLength = 1;
	private int mMaxLength = Integer.MAX_VALUE;
	
	/**
	 * A non-empty allowed list restricts lengths to exactly its entries, and the disallowed list
	 * then rejects its entries; parseLength keeps a length out of both lists at once.
	 */
	private ArrayList<Integer> mAllowedLengthArray = new ArrayList<Integer>();
	private ArrayList<Integer> mDisallowedLengthArray = new ArrayList<Integer>();

	/**
	 * These per-read flags are reloaded from mSettings at the start of every processDecodedData
	 * call.
	 */
	protected boolean mRemoveGS = false;
	
	protected boolean mGS1_AIPrefix = false;

	protected boolean mHasReplaceValue = false;

	protected String mGS_replace = "";

	protected boolean mOpenWeb = false;
	
	/**
	 * Rebuilt on each good read when the intent selector is CUSTOMIZED or BOTH.
	 */
	protected McIntent customIntent = null;
	
	/**
	 * Compared with persist.sys.rgimg.part_num from the update-info file: either of the first two
	 * sets isCN_SKU, the third sets isEU_SKU.
	 */
	private static final String JSPH_SKU_PARTNUMBER = "5651N4350108";
    private static final String SPPH_SKU_PARTNUMBER = "5651N4350030";

    private static final String WEU_SKU_PARTNUMBER = "5651N4350010"; //WEU SKU

    /**
     * Static, so shared by all instances. The constructor only ever sets the property-driven flags
     * to true, and it rewrites the region flags only when the update-info file exists.
     */
    private static boolean isBiMedia_SKU = false;
    private static boolean isJanam_SKU = false;
    private static boolean isMCS_SKU = false;
    private static boolean isCN_SKU = false;
    private static boolean isEU_SKU = false;

    private static final String UPDATE_INFO_ENTRY = "update_info";
    private static final String CURRENT_UPDATE_INFO_PATH = "/Reserved/" + UPDATE_INFO_ENTRY;

	public McDCI(Context context, String dciName){
		mContext = context;
		DCI_NAME = dciName;
		
		Log.d(TAG, "Start to detect BCR with: " + DCI_NAME);

        // Values "1", "2" and "3" each set one flag; any other value leaves all three unchanged.
        String prop_SKUValue =  McSystemProperties.getString("persist.sys.bcr.swsku");
        if (prop_SKUValue != null && !prop_SKUValue.isEmpty()) {
            if (prop_SKUValue.equals("1")) {
                isBiMedia_SKU = true;
            } else if (prop_SKUValue.equals("2")) {
                isMCS_SKU = true;
            } else if (prop_SKUValue.equals("3")) {
                isJanam_SKU = true;
            }
        }

        String prop_partNum;
        File file = new File(CURRENT_UPDATE_INFO_PATH);

        // With no file, both region flags keep whatever value they already had, false in a fresh
        // process.
        if (!file.exists()) {
            Log.d(TAG, "File not exist");
        } else {

            try {
                // getJSONObject returns null on a read or parse error, and getString throws
                // JSONException when the key is absent, which the catch below absorbs.
                JSONObject curInfo = getJSONObject(new FileInputStream(file));
                prop_partNum = (curInfo != null) ? curInfo.getString("persist.sys.rgimg.part_num") : null;
                // A part number that matches none of the three constants, or is empty, clears both
                // region flags.
                if (prop_partNum != null && !prop_partNum.isEmpty() ) {
                    if (prop_partNum.equals(JSPH_SKU_PARTNUMBER) || prop_partNum.equals(SPPH_SKU_PARTNUMBER)) {
                        isCN_SKU = true;
                    } else if (prop_partNum.equals(WEU_SKU_PARTNUMBER)) {
                        isEU_SKU = true;
                    } else {
                        isCN_SKU = false;
                        isEU_SKU = false;
                    }
                } else {
                    isCN_SKU = false;
                    isEU_SKU = false;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log.d(TAG, "SKU, BiMedia:"+isBiMedia_SKU+", MCS:"+isMCS_SKU+", Janam:"+isJanam_SKU+", CHN:"+isCN_SKU+", WEU: "+isEU_SKU);
		mSettings = new McBcrSettings(context, getDciName());
		
		mIndicatorGoodRead = new McIndicator(mContext);
		mIndicatorFail = new McIndicator(mContext);
		
		// Background handler for delayed rescans and clipboard updates
		HandlerThread handlerThread=new HandlerThread("triggerHandlerThread");	
		// The handler's thread stays alive for later work, so clipboard writes (message 1001) and
		// delayed doScan rescans run there rather than on the caller's thread.
		handlerThread.start();
		mTriggerHandler=new Handler(handlerThread.getLooper()){

			@Override
			public void handleMessage(Message msg) 
			{  
			    switch(msg.what) 
			    {
			        case 1001:
			        {
						//put inside clipboard
			        	ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("Styled Text", (String)msg.obj);
						clipboard.setPrimaryClip(clip);
			        }
			        break;
			    }
			}
				
		};

        // Power State cache
		boolean powerState = McBcrSettings.getPreferenceBoolean(mContext, "power");
		if (!powerState)
		{
			McBcrMessage.sendStatus(mContext, 410);
		}
			
		boolean isOpened = false;
		// Check Decoder Version is it open or not?
		DECODER_VERSION = McBcrSettings.getPreferenceString(mContext, "decoder_version");

		if (DECODER_VERSION == null || DECODER_VERSION.isEmpty()) {
			// Open the hardware.
			isOpened =  open();
			// If open() fails, isOpened stays false, so no settings are applied and the power
			// preference is not written.
			if(isOpened){
				// Cache the atrributes.
				new McDecoderPreferences(mContext).setDecoderValues(mContext, DECODER_VERSION,
										DECODER_ID, ENGINE_ID, DECODER_FACTORY_FW,
										DECODER_JS_NAME, DECODER_FACTORY_JS_NAME,
										CODE_LIBRARY);

				// Save the baud rate to preference.
				McBcrSettings.setPreference(mContext, "baudrate", mBaudRate);
			}
		}
		else{
		    isOpened = true;
		    mBaudRate = McBcrSettings.getPreferenceInteger(mContext, "baudrate");
		    if (mBaudRate == 0) {
		    	mBaudRate = 115200;
		    }
			// Port 3 at the restored baud rate, the same construction enable(true) uses.
			mSerialIO = new McSerialIO(3,mBaudRate);

	 		DECODER_ID =  McBcrSettings.getPreferenceString(mContext, "decoder_id");
			ENGINE_ID = McBcrSettings.getPreferenceString(mContext, "engine_id");
	 		DECODER_FACTORY_FW = McBcrSettings.getPreferenceString(mContext,
	 																"factory_fw");
	 		DECODER_JS_NAME =  McBcrSettings.getPreferenceString(mContext, "js_name");
	 		DECODER_FACTORY_JS_NAME = McBcrSettings.getPreferenceString(mContext,
	 																		"factory_js_name");

			CODE_LIBRARY = McBcrSettings.getPreferenceString(mContext, "code_library");
		}

		if (isOpened) {
			// A new settings profile receives the subclass's factory defaults before anything
			// reads it.
			if (mSettings.isNew()){
				// If this is the first open, we should set the factory
				// default to DCI reader.
				saveAsDefault();
			}

			// The power value from the settings, which can differ from the cached powerState
			// preference read above.
			boolean powerSetting = isTurnedOn();
				
			// With the preference off, apply() pushes every setting and reports; with it on, only
			// the indicators are rebuilt and the result reported, so reader-side settings are not
			// resent.
			if (!powerState) {
				// Apply the settings.
				apply();
			} else {
				// Notify the action result.
				initIndicator();
				notifyApplyingResult(isTurnedOn());
			}
			
			// Save power setting to the preference.
			McBcrSettings.setPreference(context, "power", powerSetting);
		}
	}

	/**
	 * Gates both apply() and scan(boolean); when it returns false, neither does anything to the
	 * hardware.
	 */
	public abstract boolean isReady(); 

	public abstract boolean open();

	public abstract void close();
	
	/**
	 * Hardware start and stop, called by scan(boolean), doScan, doStop and the failed-read path of
	 * processDecodedData.
	 */
	protected abstract void scan();
	
	protected abstract void stop();
	
	protected abstract void updateFirmware(String firmware);
	
	public abstract boolean checkFirmware(); 
	
	public abstract boolean isJSCorrect();
	
	protected abstract void saveAsDefault();
	
	public abstract void enableInverseColor();
	
	public abstract void getFirmwareVersion();
	
	/**
	 * Polled by the powerEnable thread after each one-second sleep while waiting for the reader to
	 * come up.
	 */
	public abstract boolean checkUARTReady();
	
	public abstract void setCodeIdType(BCR.ID_SELECTOR id_selector);
	public abstract void setReadIllumination(boolean enable);
	public abstract void setIlluminationLevel(int level);
	public abstract int getCurrentIllumLevel();
	
	/**
	 * Receives the stored decode_time setting split on commas.
	 */
	public abstract void extendDecodeTime(String[] times);
	public abstract void setExposureTime(int time);
	
	public abstract void enableCellphoneEnhance();
	
	protected void apply() {
		// When the reader is not ready, it returns without sending any status or applying
		// anything.
		if (!isReady()) {
			// Cannot apply the settings.
			return;
		}
		
		// Lock the settings, avoid UI changes settings
		// while I'm applying the settings.
		mSettings.lock(true);
		
		// Apply the settings.
		initBcrGeneral();
		initIndicator();
		initBarcode();
		
		// Unlock the settings for the others to access it.
		mSettings.lock(false);
		// Check region BCR settings.
		String bcrRegionSettings = Settings.Secure.getString(
										mContext.getContentResolver(),
										"region_bcr_settings");
		// The secure setting holds newline-separated setting URIs. They are applied after
		// unlocking and then cleared to empty, so they are replayed only once.
		if (bcrRegionSettings != null && !bcrRegionSettings.isEmpty()) {
			// If there are region bcr settings, apply it to the current settings.
			String[] uriSettigns = bcrRegionSettings.split("\n");
			Log.d(TAG, "configure bcr settings from region_bcr_settings");
			for (String uri: uriSettigns) {
				set(uri);
			}
			// After updated current bcr settings, clear region_bcr_settings.
			Log.d(TAG, "clear bcr settings in region_bcr_settings");
			
			Settings.Secure.putString(mContext.getContentResolver(), "region_bcr_settings", "");
		}
		
		// Notify the action result.
		notifyApplyingResult(isTurnedOn());
	}
	
	/**
	 * Toasts appear only when the cached power preference is off. In the constructor path that
	 * preference is on, so notification happens without a toast.
	 */
	private void notifyApplyingResult(boolean powerSetting){
		// Power State cache
		boolean powerState = McBcrSettings.getPreferenceBoolean(mContext, "power");

		if (powerSetting) {
			McBcrMessage.sendStatus(mContext, 220);
			if(mSerialIO != null)
				mSerialIO.PrintMessage(1);

			// Status 440 follows the 220 status when either the firmware check or the script check
			// fails.
			if ((isFirmwareOK() != true) || (isJSCorrect() != true)) {
				McBcrMessage.sendStatus(mContext, 440);
			}

			if (!powerState) {
				Toast.makeText(mContext, "Barcode Reader is ready.", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			// turn off BCR power
			turnOnBCR(false);
			
			McBcrMessage.sendStatus(mContext, 410);

			if(mSerialIO != null)
				mSerialIO.PrintMessage(2);

			if (!powerState) {
				Toast.makeText(mContext, "Barcode Reader is turned off.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	protected void enable(boolean start) {
		// A request matching the current state returns early, so no status is resent.
		if (start == mIsEnabled) {
			return;
		}
		mIsEnabled = start;

		if (mIsEnabled) {
			//open serial port,
			mSerialIO = new McSerialIO(3, mBaudRate);
		} else {
			// Disabling closes and drops the port; the PRINTMSG command and notifyApplyingResult
			// skip null ports, but other users of mSerialIO must be called only while enabled.
			mSerialIO.closeAll();
			mSerialIO = null;
		}

		McBcrMessage.sendStatus(mContext, start? 220: 410);
	}
	
	protected void turnOnBCR(boolean on){
		McSerialIO.turnOnBCR(on, mBootTime);
	};
	
	protected void initBcrGeneral() {
		JsonObject bcrSettings = mSettings.getSettings("bcr");
		StringBuilder sb = new StringBuilder("must://bcr/bcr?");
		for (Map.Entry<String, JsonElement> entry : bcrSettings.entrySet()) {
			String key = entry.getKey();
			String value = McJsonUtils.getAsString(bcrSettings, key);
			sb.append(String.format("%s=%s&", entry.getKey(), value));
		}
		set(sb.toString());
	}
	
	/**
	 * Each item's entries are objects whose value sits under the same key, as in
	 * {"good_read":{"beep_enable":{"beep_enable":...}}}. The URI goes straight to setIndication
	 * rather than through set().
	 */
	protected void initIndicator() {
		JsonObject indicatorSettings = mSettings.getSettings("indication");
		for (Map.Entry<String, JsonElement> entry : indicatorSettings.entrySet()) {
			String item = entry.getKey();
			JsonObject jItemSettings = entry.getValue().getAsJsonObject();
			StringBuilder sb = new StringBuilder(String.format("must://bcr/indication/%s?", item));
			for (Map.Entry<String, JsonElement> entry2 : jItemSettings.entrySet()) {
				String key = entry2.getKey();
				JsonObject jObjValue = entry2.getValue().getAsJsonObject();
				String value = McJsonUtils.getAsString(jObjValue, key);
				sb.append(String.format("%s=%s&", key, value));
			}
			setIndication(new McBcrUri(sb.toString()));
		}
	}
	
	protected void initBarcode() {
		JsonObject barcodeSettings = mSettings.getSettings("barcode");
		// A profile without a barcode section skips symbology setup entirely.
		if (barcodeSettings == null)
		    return;
		for (Map.Entry<String, JsonElement> entry : barcodeSettings.entrySet()) {
			String item = entry.getKey();
			JsonObject jItemSettings = entry.getValue().getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry2 : jItemSettings.entrySet()) {
				String key = entry2.getKey();
				JsonObject jObjValue = entry2.getValue().getAsJsonObject();
				String value = McJsonUtils.getAsString(jObjValue, key);
				String uri = String.format("must://bcr/barcode/%s?%s=%s", item, key, value);
				set(uri);
			}
		}
	}
	
	public String get(String uriKey) {
		// 1. Look up the stored setting.
		String value = mSettings.getString(uriKey);
		if (value != null && !value.isEmpty()) {
			return value;
		}
		// 2. Get decoder or DCI info.
		McBcrUri uri = new McBcrUri(uriKey);
		// Category and key are matched case-insensitively. A getter can return null when its field
		// was never assigned, and unknown keys return an empty string.
		if (uri.getCategory().toLowerCase().equals("decoder")) {
			String key = uri.getKey().toLowerCase();
			if (key.equals("name")) {
				return getDecoderName();
			} else if (key.equals("version")) {
				return getDecoderVersion();
			} else if (key.equals("id")) {
				return getDecoderID();
			}else if (key.equals("model")) {
				return getDecoderModel();
			} else if (key.equals("engine_id")) {
				return getEngineID();
			} else if (key.equals("factory_fw")) {
				return getFactoryVersion();
			} else if (key.equals("check_fw")) {
				return String.valueOf(isFirmwareOK());
			} else if (key.equals("code_library")) {
				return getCodeLibrary();
			} else if (key.equals("js_name")) { 
				return getJavaScriptName();
			}
		} else if (uri.getCategory().toLowerCase().equals("dci")) {
			String key = uri.getKey().toLowerCase();
			if (key.equals("version")) {
				return getDciVersion();
			} else if (key.equals("name")) {
				return getDciName();
			}
		}
		return "";
	}
	
	public void set(String uriSetting) {
		mSettings.set(uriSetting);
	}	
	
	public void openProfile(String profileName) {
		// 1. set the settings to the profile.
		// 2. apply the settings.
		mSettings.open(profileName);
		// If the profile is new, copy the factory
		// default to the profile.
		if (mSettings.isNew()) {
			saveAsDefault();
		}
		apply();
	}
	
	// Save the settings.
	public void save() {
		mSettings.save();
	}
	
	// Save the settings to selected profile.
	public void saveAs(String profileName) {
		// 1. save the settings to profile.
		// 2. apply the settings.
		mSettings.saveAs(profileName);
		apply();
	}

	/**
	 * Runs in this order: reload flags, GS1 brackets, GS handling, build the value, check length,
	 * then indicators and delivery on success or stop and fail indicator otherwise. It optionally
	 * schedules a rescan either way.
	 */
	protected String processDecodedData(BARCODE.TYPE barcodeType, String barcodeString) {
                McBarcodeValue barcodeValue = null;
                
		mRemoveGS = mSettings.getBoolean("bcr", "", "remove_gs");

		mOpenWeb = mSettings.getBoolean("bcr", "", "open_website");

		mGS1_AIPrefix = mSettings.getBoolean("bcr", "", "gs1_ai_prefix");
        // Brackets are added only for the five GS1 types and only when gs1_ai_prefix is on.
        if (mGS1_AIPrefix && (barcodeType.equals(BARCODE.TYPE.GS1_128) || barcodeType.equals(BARCODE.TYPE.GS1_DATABAR) ||
        		barcodeType.equals(BARCODE.TYPE.GS1_DATABAR_EXPANDED) || barcodeType.equals(BARCODE.TYPE.GS1_DATABAR_LIMITED) ||
        		barcodeType.equals(BARCODE.TYPE.GS1_DATABAR_14))) {
        		barcodeString = McGs1.addBracket(barcodeString);
        }

        // The check also caches mGS_replace, which the next line needs, so it must run first. A
        // replacement value takes precedence over plain removal of the group separator (0x1D).
        mHasReplaceValue = checkHasReplaceValue();
        if (mHasReplaceValue) {
        	// replaceAll treats its second argument as a replacement pattern, so a '$' or '\' in
        	// the converted text has special meaning.
        	barcodeString = barcodeString.replaceAll("\u001d", McConvert.toJavaString(mGS_replace));
        }
		else if (mRemoveGS) {
        	barcodeString = barcodeString.replaceAll("\u001d", "");
        }

		McAction action = new McAction(mContext, barcodeString);
		// When both prefix options are enabled, 378 is used.
		boolean enabledPre378 = McConvert.toBoolean(get("must://bcr/barcode/ean_prefix_378/enable"));
		boolean enabledPre434 = McConvert.toBoolean(get("must://bcr/barcode/ean_prefix_434/enable"));
		if (enabledPre378) barcodeValue =
			new McBarcodeValue(barcodeType, mSettings.getCaseMode(), barcodeString, mSettings.getPrefix(), mSettings.getSuffix(), "378");
		else if (enabledPre434) barcodeValue =
			new McBarcodeValue(barcodeType, mSettings.getCaseMode(), barcodeString, mSettings.getPrefix(), mSettings.getSuffix(), "434");
		else barcodeValue = new McBarcodeValue(barcodeType, mSettings.getCaseMode(), barcodeString, mSettings.getPrefix(), mSettings.getSuffix());

		// An empty value returns null before any indicator, delivery or rescan step runs.
		if (barcodeValue.length() == 0)
			return null;

		String calculatedValue = barcodeValue.getValue();

		// The checks use the final value from getValue(), not the raw barcodeString. Example: min
		// 4, max 10 and allowed [8]; a length of 9 passes the range but not the allowed list, so
		// length becomes 0 and the read fails.
		int length = calculatedValue.length();

		if (length < mMinLength || length > mMaxLength) {
			length = 0;
		} else if (mAllowedLengthArray.size() > 0
				&& !mAllowedLengthArray.contains(length)) {
			length = 0;
		}
		
		// Disallowed lengths are checked last; with disallowed [12], a 12-character value is
		// rejected even inside the range.
		if (length > 0 && mDisallowedLengthArray.size() > 0
				&& mDisallowedLengthArray.contains(length)) {
			length = 0;
		}

		if (barcodeType != BARCODE.TYPE.UNKNOWN && length != 0) {
            // Beep session
            String propValue = McSystemProperties.getString("persist.sys.bcr.swsku");

            // For SKU value 1, an interleaved 2 of 5 code plays the good tone only when the raw
            // string is 12 characters or at least 20. A 14-character code plays the fail
            // indicator, yet it is still delivered as a good read below.
            if ((propValue != null && !propValue.isEmpty()) && propValue.equals("1")) {
                // SKU "1" uses a specific beep sound policy
                if (barcodeType == BARCODE.TYPE.INTERLEAVED_2OF5) {

                    //Check Rule1 & Rule2
                    if (barcodeString.length() == 12) {
                        mIndicatorGoodRead.play();
                    } else if (barcodeString.length() >= 20) {
                        mIndicatorGoodRead.play();
                    } else {
                        mIndicatorFail.play();
                    }
                }
                else {
                    mIndicatorGoodRead.play();
                }
            }
            else {
                mIndicatorGoodRead.play();
            }

            Log.i(BLOG_TAG, "BCR: Good Read");

			McUri.TYPE uriType = action.getType();
			// Open web
			if (mOpenWeb) {
				if (uriType == McUri.TYPE.http && mSettings.openWebsite()) {
					action.exec();
				} else if (uriType == McUri.TYPE.http){
					action.exec();
				}
			}

			// Intent Editor
			BCR.INTENT_SELECTOR intent_selector = mSettings.getIntentSelector();

			// DEFAULT broadcasts; CUSTOMIZED only builds customIntent; BOTH does both.
			switch (intent_selector) {
			case DEFAULT:
				broadcastWithDefaultIntent(barcodeValue, calculatedValue);
				break;
			case CUSTOMIZED:
				customIntent = new McIntent( mContext, mSettings.getCustomerIntent() );
				break;
			case BOTH:
				broadcastWithDefaultIntent(barcodeValue, calculatedValue);
				customIntent = new McIntent( mContext, mSettings.getCustomerIntent() );
				break;
			}
			
		} else {

			// The failed-read path stops the hardware before the fail indicator plays.
			stop();

			// Beep, led and vibration for a failed read.
			mIndicatorFail.play();

            if (barcodeType == BARCODE.TYPE.UNKNOWN) {
                Log.i(BLOG_TAG, "BCR: Read NG - Unknown barcode type");
            }
            else if (length == 0) {
                Log.i(BLOG_TAG, "BCR: Read NG - Length is not allowed.");
            }

		}

		// The rescan is scheduled after both good and failed reads. doScan checks mRescan again
		// when it runs, so terminateScan in between makes it do nothing.
		if (mRescan) { 
	        	mTriggerHandler.postDelayed(doScan, mSettings.getReadResetTime());		    	
		}

		// Failed reads also return the string form of the value; only an empty value returns null.
		return barcodeValue.toString();
	}
	
	protected void broadcastWithDefaultIntent(McBarcodeValue barcodeValue, String calculatedValue) {
		// The broadcast is always sent; keyboard wedge then sends key events or text, and the
		// clipboard copy runs last.
		barcodeValue.sendBroadcast(mContext);
		if(mSettings.enabledKeybdWedge()) {
			if (mSettings.simulateKeybd()) {
				barcodeValue.sendKeyEvent();
			} else {
				barcodeValue.sendText(mContext);
			}
		}
		if (mSettings.copyToClipboard()) {
			copyToClipboard(calculatedValue);
		}
	}
	
	protected void copyToClipboard(String value) {
		// The clipboard is updated by mTriggerHandler.
		Message msg=new Message();
		// Message 1001 is the only one the trigger handler processes; the value is set on the
		// clipboard on that handler's thread.
		msg.what = 1001;
		msg.obj=value;

		mTriggerHandler.sendMessage(msg);
	};

	public void command(String commandText) {
		McBcrUri commandUri = new McBcrUri(commandText);
		String cmdText = commandUri.getCommand();
		BCR.COMMAND cmd = BCR.COMMAND.get(cmdText);

		switch (cmd) {
		case SCAN:
		case TRIGGER:
			// True means this command reports a trigger release.
			mIsUp = commandUri.getAsBoolean("keyevent");
			
			// Stop scan when user hit the trigger twice.
			if (mIsUp && mIsScanning && !mRescan
					&& mSettings.getReadMode() == BCR.READ_MODE.SINGLE) {
				scan(false);
			} else if (mIsEnabled && !mIsUp) {
				scan(commandUri.getAsBoolean(cmdText));
			}
			break;
			
		case SETTINGS:
			if (mIsEnabled) {
				save();
			}
			break;
			
		case FIRMWARE:
			if (mIsEnabled) {
				updateFirmware(commandUri.getAsString(cmdText));
			}
			break;
			
		case POWER:
			if (mIsEnabled) {
				powerEnable(commandUri.getAsBoolean(cmdText));
			}
			break;
		case PRINTMSG:
			if (mIsEnabled && mSerialIO != null)
				mSerialIO.PrintMessage(commandUri.getAsInt(cmdText));
			break;
			
		// ENABLE is the only case not gated by mIsEnabled, so it can re-enable a disabled reader.
		case ENABLE:
			enable(commandUri.getAsBoolean(cmdText));
			break;
		}
		
	};
	
	/**
	 * Posted on mTriggerHandler by processDecodedData; it runs only while mRescan is still set.
	 */
	protected Runnable doScan = new Runnable() {
		public void run() {
			if (mRescan) {
				scan();
			} 
		}	
	};
	
	protected Runnable doStop = new Runnable() {
		public void run() {
			if (mIsScanning) {
				mIsScanning = false;
				stop();
			} 
		}	
	};
	
	// Background handler for delayed rescans and clipboard updates
	protected Handler mTriggerHandler;

	public boolean isScanning(){
		return mIsScanning;
	}
	
	/**
	 * Clearing mRescan cancels any pending doScan and stops the next rescan from being scheduled.
	 */
	public void terminateScan () {
		if (mRescan)
			mRescan = false;
		
		Log.d(TAG, "Set needRescan to: " + mRescan);
	}

	public String getDciName(){
		return DCI_NAME;
	}	

	public String getDciVersion(){
		return DCI_VERSION;
	}
	public String getDecoderName(){
		return DECODER_NAME;
	}
	
	public String getDecoderVersion() {
		return DECODER_VERSION;
	}
	
	public String getEngineID() {
		return ENGINE_ID;
	}
	
	public String getDecoderModel() {
		return DECODER_MODEL;
	}

	public String getDecoderID() {
		return DECODER_ID;
	}

	public String getJavaScriptName() {
		return DECODER_JS_NAME;
	}

	public String getCodeLibrary() {
		return CODE_LIBRARY;
	}

	/**
	 * Both lists are always cleared first. "a~b" sets the range: an empty side keeps its current
	 * bound, and "20~5" becomes min 5, max 20. A value below 1 on either side returns with the
	 * range unchanged. A comma list such as "8,12,-10" gives allowed [8,12] and disallowed [10].
	 */
	private void parseLength(String value) {
		mAllowedLengthArray.clear();
		mDisallowedLengthArray.clear();

		if (value == null || value.isEmpty()) {
			return;
		}

		if (value.contains("~")) {
			// Parse length as range of lengths
			int index = value.indexOf('~');
			int value1 = mMinLength;
			int value2 = mMaxLength;

			String minValue = value.substring(0, index).trim();
			if (!minValue.isEmpty()) {
				value1 = McConvert.toInt(minValue);
				if (value1 < 1) {
					// Invalid value
					return;
				}
			}

			String maxValue = value.substring(index + 1, value.length()).trim();
			if (!maxValue.isEmpty()) {
				value2 = McConvert.toInt(maxValue);
				if (value2 < 1) {
					// Invalid value
					return;
				}
			}

			mMinLength = Math.min(value1, value2);
			mMaxLength = Math.max(value1, value2);

		} else {
			// Positive lengths are allowed, negative lengths are disallowed
			String[] tokens = McConvert.CSVtoStringArray(value);
			// Zero tokens are skipped. A later token of the same magnitude and opposite sign moves
			// the length to the other list, so "8,-8" ends with only disallowed 8.
			for (String token : tokens) {
			        int length = McConvert.toInt(token);
				if (length > 0) {
					if (mDisallowedLengthArray.contains(length)) {
						mDisallowedLengthArray.remove(Integer.valueOf(length));
					}
					mAllowedLengthArray.add(length);
				} else if (length < 0) {
					length = Math.abs(length);
					if (mAllowedLengthArray.contains(length)) {
						mAllowedLengthArray.remove(Integer.valueOf(length));
					}
					mDisallowedLengthArray.add(length);
				}
			}
		}
	}
	
	/**
	 * Time of the last hardware start from scan(boolean), used for the 500 ms stop rule.
	 */
	private long scanstarted;
	/**
	 * @param start
	 *            true to turn on scanner, false to turn off scanner
	 */
	public void scan(boolean start) {
		// When the reader is not ready or its power setting is off, any pending rescan is cleared
		// and the hardware stopped.
		if (!isReady() || !isTurnedOn()) {
			// Cannot scan
			mRescan = false;
			stop();
			return;
		}
		
		if (!start) {
			McBcrMessage.sendStatus(mContext, 223);
		}
		
		if ( mSettings.getReadMode() == BCR.READ_MODE.SINGLE || mSettings.getReadMode() == BCR.READ_MODE.SERIAL_MODE) {
			mRescan = false;
			// A scan running for more than 500ms is stopped
			// instead of being started again.
			if (mIsScanning && System.currentTimeMillis() - scanstarted > 500) {
				stop();
				return;
			}
		} else {
			// Other read modes toggle rescanning on each start.
			if (start) {
				// In other read modes the first start sets mRescan and scans, and the next start
				// clears it and stops; a stop request always clears it.
				mRescan = !mRescan;
			} else {
				mRescan = false;
			}
			if (!mRescan) {
				start = false;
			}
		}

		if (start) {
	        	scanstarted = System.currentTimeMillis();
			scan();
		} else {
			stop();
		}
	}
	
	private boolean isTurnedOn() {
	    return mSettings.getBoolean("bcr", "", "power");
    }
	
	public boolean isFirmwareOK() {
		return checkFirmware();
	}

	public String getFactoryVersion() {
		return DECODER_FACTORY_FW;
	}

	public String getFactoryJSName() {
		return DECODER_FACTORY_JS_NAME;
	}

	/**
	 * The request is compared with the cached power preference, not the settings value. Both are
	 * updated before any hardware change.
	 */
	protected void powerEnable(final boolean on) {
		boolean powerState = McBcrSettings.getPreferenceBoolean(mContext,
																"power");
		if (powerState == on) {
			return;
		}
		McBcrSettings.setPreference(mContext, "power", on);
		mSettings.setBCR(BCR.KEY.POWER, on);
		if (on == false) {
			mRescan = false;
			// mRescan was cleared just before, so scan(false) stops the hardware; the settings
			// power key is already off, so it stops through its not-turned-on branch.
			scan(false);

			McBcrMessage.sendStatus(mContext, 410);
			turnOnBCR(false);
			return;
		}
		// Powering on runs on a new thread so the UART wait does not block the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// To call Looper.loop and Looper.quit to end a thread is necessary after
				// call Looper.prepare, less the thread can't be terminated.
				Looper.prepare();

				long startTime = System.currentTimeMillis();
				int uartCheck = 0;
				int powerCheck = 0;
				if (on) {
					turnOnBCR(on);
					// Wait for the UART, power cycling the reader up to 3 times.
					do {
						McSerialIO.sleep(1000);
						uartCheck++;

						if(uartCheck == 10){
							powerCheck++;
							if(powerCheck >= 3){
								turnOnBCR(false);
								break;
							}
							turnOnBCR(false);
							McSerialIO.sleep(100);
							turnOnBCR(on);
							uartCheck = 0;
						}
					} while ((uartCheck < 10 && powerCheck < 3 ) && !checkUARTReady());

					Log.e(TAG, "check UART ready: " + String.valueOf(System.currentTimeMillis() - startTime) + ", uartCheck: " + String.valueOf(uartCheck) + " , powerCheck: " + String.valueOf(powerCheck));

					startTime = System.currentTimeMillis();
					// Readiness is checked once more after the loop: success applies all settings,
					// otherwise status 441 is sent.
					if(checkUARTReady()){
						apply();
						Log.e(TAG, "Apply: " + String.valueOf(System.currentTimeMillis() - startTime));
					}
					else{
						Log.e(TAG, "Initial Fail!!");
						McBcrMessage.sendStatus(mContext, 441);
					}
				}  else {
					if (mRescan) {
						scan(true);
					}
				}

				Looper.loop();
			}
		// start new thread to prevent from blocking UI thread
		}).start();
	}

	/**
	 * Keys run in URI order, and read_time, read_mode and read_reset_time need no action because
	 * they are read from mSettings when used. The hardware keys from inverse_color onward read
	 * their values from mSettings, not from the URI.
	 */
	protected void setBcr(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("read_time")) {
				// Nothing to apply here.
			} else if (key.equals("power")) {
				// Power changes are ignored while apply() holds the lock.
				if (!mSettings.isLocked()) {
					powerEnable(McConvert.toBoolean(uri.getAsString(key)));
				}
			}
			else if (key.equals("read_mode")) {
				// Nothing to apply here.
			} else if (key.equals("read_reset_time")) {
				// Nothing to apply here.
			} else if (key.equals("length")) {
				// The parsed rules are written back in normal form. Example: "12,-8" stores
				// length=12,-8 with the current bounds; a range like "5~20" stores min_length=5,
				// max_length=20 and an empty length.
				parseLength(uri.getAsString(key));
				String lengths = "";
				for (int length: mAllowedLengthArray) {
					if (lengths.length() > 0) {
						lengths += ",";
					}
					lengths += length;
				}
				for (int length: mDisallowedLengthArray) {
					if (lengths.length() > 0) {
						lengths += ",";
					}
					lengths += "-" + length;
				}
				mSettings.set("must://bcr/bcr?min_length=" + mMinLength + "&max_length=" + mMaxLength + "&length=" + lengths);
			} else if (key.equals("min_length")) {
				int length = McConvert.toInt(uri.getAsString(key));
				// The bounds stay strictly ordered: with max 10, min_length=10 is ignored, and
				// max_length must exceed the current min. Both keys in one URI are therefore
				// checked against whichever bound was processed first.
				if (length > 0 && length < mMaxLength) {
					mMinLength = length;
				}
			} else if (key.equals("max_length")) {
				int length = McConvert.toInt(uri.getAsString(key));
				if (length > 0 && length > mMinLength) {
					mMaxLength = length;
				}
			} else if (key.equals("inverse_color")) {
				enableInverseColor();
			} else if (key.equals("id_selector")){
				setCodeIdType(mSettings.getIDType());
			} else if (key.equals("read_illumination")){
				setReadIllumination(mSettings.readIllumination());
			} else if (key.equals("illumination_level")){
				setIlluminationLevel(mSettings.getIlluminationLevel());
			} else if (key.equals("decode_time")){
				String[] strExtendTime = mSettings.getExtendDecodeTime().split(",");
				extendDecodeTime(strExtendTime);
			} else if (key.equals("exposure_time")){
				setExposureTime(mSettings.getExposureTime());
			} else if (key.equals("cellphone_enhance")){
				enableCellphoneEnhance();
			}
		}
	}
	
	protected void setIndication(McBcrUri uri) {
		// Any item other than "good_read" configures the fail indicator.
		McIndicator indicator = uri.getItem().equals("good_read") ? mIndicatorGoodRead : mIndicatorFail;
		for (String key : uri.getKeys()) {
			if (key.equals("beep_enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				indicator.enableBeep(enable);
			} else if (key.equals("beep_tone")){
				String tone = uri.getAsString(key);
				// An empty tone picks the bundled success or fail sound according to the item.
				if (tone != null && !tone.isEmpty()) {
					indicator.sound(uri.getAsString(key));
				} else if (uri.getItem().equals("good_read")){
					indicator.sound(R.raw.scansuccess);
				} else {
					indicator.sound(R.raw.scanfail);
				}
			} else if (key.equals("led_enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				indicator.enableLED(enable);
			} else if (key.equals("led_color")){
				int color = McColor.toColor(uri.getAsString(key));
				indicator.setLedColor(color);
			} else if (key.equals("led_time")){
				// The parsed time is narrowed to int for the LED, while vibration takes it as a
				// one-element long pattern.
				int time = (int)McTime.toLong((uri.getAsString(key)));
				indicator.setLedTime(time);
			} else if (key.equals("vibration_enable")) {
				boolean enable = McConvert.toBoolean(uri.getAsString(key));
				indicator.enableVibration(enable);
			} else if (key.equals("vibration_time")) {
				long time = McTime.toLong((uri.getAsString(key)));
				indicator.setVibrateTime(new long[]{time});
			}
		}
	}
	
	protected void setBcrDefaults() {
		mSettings.setBCR(BCR.KEY.POWER, true);

		// The read mode comes from persist.sys.bcr.readmode, matched case-insensitively, where any
		// unrecognised value gives Single. Otherwise persist.sys.bcr.scanmode "2" gives Serial
		// Trigger and anything else gives Single.
		String propValue =  McSystemProperties.getString("persist.sys.bcr.readmode");
		if (propValue != null && !propValue.isEmpty()) {
			if (propValue.equalsIgnoreCase("Serial Trigger")) {
				mSettings.setBCR(BCR.KEY.READ_MODE, "Serial Trigger");
			} else if (propValue.equalsIgnoreCase("Continuous")) {
				mSettings.setBCR(BCR.KEY.READ_MODE, "Continuous");
			} else {
				mSettings.setBCR(BCR.KEY.READ_MODE, "Single");
			}
		} else {
			propValue = McSystemProperties.getString("persist.sys.bcr.scanmode");
			if (propValue != null && !propValue.isEmpty()) {
				if (propValue.equals("2")) {
					mSettings.setBCR(BCR.KEY.READ_MODE, "Serial Trigger");
				} else {
					mSettings.setBCR(BCR.KEY.READ_MODE, "Single");
				}
			} else {
				mSettings.setBCR(BCR.KEY.READ_MODE, "Single");
			}
		}

		// SKU value 1 overrides the property-derived read mode with Serial Trigger.
		if(isBiMedia_SKU) {
            mSettings.setBCR(BCR.KEY.READ_MODE, "Serial Trigger");
        }
		
		mSettings.setBCR(BCR.KEY.READ_TIME, 5000);
		mSettings.setBCR(BCR.KEY.READ_RESET_TIME, 3000);
		mSettings.setBCR(BCR.KEY.KEYBD_WEDGE, "true");
		if(isBiMedia_SKU) {
            mSettings.setBCR(BCR.KEY.KEYBD_SIMULATE, "true");
        } else {
            mSettings.setBCR(BCR.KEY.KEYBD_SIMULATE, "false");
        }
		mSettings.setBCR(BCR.KEY.INVERSE_COLOR, "false");
		mSettings.setBCR(BCR.KEY.COPY_TO_CLIPBOARD, "false");
		mSettings.setBCR(BCR.KEY.CASE_MODE, "None");
		mSettings.setBCR(BCR.KEY.ID_SELECTOR, "None");

		mSettings.setBCR(BCR.KEY.FLOATING_SCAN_BUTTON, "disable");
		
		mSettings.setBCR(BCR.KEY.PREFIX, "");
		mSettings.setBCR(BCR.KEY.CELLPHONE_ENHANCE, "true");

        if(isBiMedia_SKU) {
            // The Java literal stores backslash, r, backslash, n as four characters, not control
            // characters.
            mSettings.setBCR(BCR.KEY.SUFFIX, "\\r\\n");
        } else {
            mSettings.setBCR(BCR.KEY.SUFFIX, "");
        }
		mSettings.setBCR(BCR.KEY.OPEN_WEBSITE, "false");
		mSettings.setBCR(BCR.KEY.REMOVE_GS, "true");
		mSettings.setBCR(BCR.KEY.GS_REPLACE, "");
		mSettings.setBCR(BCR.KEY.GS1_AI_PREFIX, "false");


        Log.d(TAG, "Set READ_ILLUMINATION, isCN_SKU: " + isCN_SKU + ", isEU_SKU: " + isEU_SKU);
        // Read illumination defaults on only when either region part-number flag is set.
        if(!isCN_SKU && !isEU_SKU) {
            mSettings.setBCR(BCR.KEY.READ_ILLUMINATION, "false");
        }else {
            mSettings.setBCR(BCR.KEY.READ_ILLUMINATION, "true");
        }
        
        // SKU value 3 resets the intent editor fields to the default selector with broadcast
        // delivery.
        if(isJanam_SKU) {
			mSettings.setBCR(BCR.KEY.INTENT_EDITOR, "default");
			mSettings.setBCR(BCR.KEY.INTENT_PACKAGE, "");
			mSettings.setBCR(BCR.KEY.INTENT_CLASS, "");
			mSettings.setBCR(BCR.KEY.INTENT_ACTION, "");
			mSettings.setBCR(BCR.KEY.INTENT_CATEGORY, "");
			mSettings.setBCR(BCR.KEY.INTENT_EXTRAS, "");
			mSettings.setBCR(BCR.KEY.INTENT_MECHANISM, "broadcast");
        }

	}

	protected void setIndicationDefaults() {
		// Empty beep tones make setIndication fall back to the bundled sounds; good reads beep,
		// vibrate and light green, while bad reads only light red, with 500 for each time value.
		mSettings.setIndicator(
				INDICATION.STATUS.GOOD_READ, INDICATION.KEY.BEEP_ENABLE, true);
		mSettings.setIndicator(
				INDICATION.STATUS.GOOD_READ, INDICATION.KEY.BEEP_TONE, "");
		mSettings.setIndicator(
				INDICATION.STATUS.GOOD_READ, INDICATION.KEY.VIBRATION_ENABLE, true);
		mSettings.setIndicator(
				INDICATION.STATUS.GOOD_READ, INDICATION.KEY.VIBRATION_TIME, 500);
		mSettings.setIndicator(
				INDICATION.STATUS.GOOD_READ, INDICATION.KEY.LED_ENABLE, true);
		mSettings.setIndicator(
				INDICATION.STATUS.GOOD_READ, INDICATION.KEY.LED_COLOR, "green");
		mSettings.setIndicator(
				INDICATION.STATUS.GOOD_READ, INDICATION.KEY.LED_TIME, 500);
		mSettings.setIndicator(
				INDICATION.STATUS.BAD_READ, INDICATION.KEY.BEEP_ENABLE, false);
		mSettings.setIndicator(
				INDICATION.STATUS.BAD_READ, INDICATION.KEY.BEEP_TONE, "");
		mSettings.setIndicator(
				INDICATION.STATUS.BAD_READ, INDICATION.KEY.VIBRATION_ENABLE, false);
		mSettings.setIndicator(
				INDICATION.STATUS.BAD_READ, INDICATION.KEY.VIBRATION_TIME, 500);
		mSettings.setIndicator(
				INDICATION.STATUS.BAD_READ, INDICATION.KEY.LED_ENABLE, true);
		mSettings.setIndicator(
				INDICATION.STATUS.BAD_READ, INDICATION.KEY.LED_COLOR, "red");
		mSettings.setIndicator(
				INDICATION.STATUS.BAD_READ, INDICATION.KEY.LED_TIME, 500);
	}

	protected void sendMsgToUART(String strMsg) {
		// The shared mSerialIO is replaced by a port-1, 9600-baud McSerialIO, so later
		// PrintMessage calls use that port.
		mSerialIO = new McSerialIO(1,9600);
	}

public String getCustomizedIntent() {
	String strMech = mSettings.getString("bcr", "", "intent_mechanism");
	String strAction = mSettings.getString("bcr", "", "intent_action");
	String strCat = mSettings.getString("bcr", "", "intent_category");
	String strExt = mSettings.getString("bcr", "", "intent_extras");
	
	// Example: mechanism "broadcast", action "a.b.SCAN", empty category and extras key "data" give
	// ?do=broadcast&action=a.b.SCAN&category=&extras={"data":"${bcr.data}"}, with the placeholder
	// left literal.
	return String.format("?do=%s&action=%s&category=%s&extras={\"%s\":\"${bcr.data}\"}", strMech, strAction, strCat, strExt);	
}

	/**
	 * Returns null on a read or parse error. The constructor then treats the part number as
	 * missing, and only FileNotFoundException and JSONException are caught there.
	 */
	private JSONObject getJSONObject(InputStream is) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line;
			// Lines are joined without separators, which JSONObject accepts because newlines
			// between JSON tokens carry no meaning.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			JSONObject jObj = new JSONObject(sb.toString());
			return jObj;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected boolean checkHasReplaceValue() {
		// Caching the replacement here is a side effect that processDecodedData depends on.
		mGS_replace = mSettings.getString("bcr", "", "gs_replace");
		if (mGS_replace != null && !mGS_replace.isEmpty()) {
			return true;
		}
		return false;
	}

}
