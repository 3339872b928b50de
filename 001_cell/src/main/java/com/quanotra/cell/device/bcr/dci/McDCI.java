package com.quanotra.cell.device.bcr.dci;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.quanotra.cell.R;
import com.quanotra.cell.device.McSerialIO;
import com.quanotra.cell.device.bcr.McBarcodeValue;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.McBcrSettings;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.INDICATION;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.device.bcr.utility.McGs1;
import com.quanotra.cell.device.indicator.McIndicator;
import com.quanotra.cell.shell.McAction;
import com.quanotra.cell.ui.util.McColor;
import com.quanotra.cell.util.McConvert;
import com.quanotra.cell.util.McIntent;
import com.quanotra.cell.util.McTime;
import com.quanotra.cell.util.McUri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for communicate DCI(Direct Communication Interface) for Barcode Reader
 *
 */
public abstract class McDCI {
	/**
	 * Identity strings returned by the getters and by get(). When no decoder version is stored,
	 * the constructor saves the decoder fields after open() succeeds; otherwise it reloads them
	 * from preferences.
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
	 * Passed to McSerialIO.turnOnBCR as its second argument on every power switch.
	 */
	protected int mBootTime = 4000;

	/**
	 * enable(true) replaces this with a new McSerialIO(3, mBaudRate), and enable(false) closes it
	 * and sets it to null.
	 */
	public McSerialIO mSerialIO;
	protected McReadThread mReadThread;
	protected McBcrSettings mSettings;
	protected Context mContext;
	/**
	 * Runs on its own HandlerThread. It handles clipboard messages (what 1001) and the delayed
	 * doScan runnable, so neither runs on the caller's thread.
	 */
	protected Handler mTriggerHandler;
	/**
	 * While true, each finished read posts doScan again. terminateScan, powerEnable(false) and the
	 * stop paths in scan(boolean) clear it.
	 */
	protected boolean mRescan = false;


	/**
	 * In the code shown it is only cleared, by doStop. command() and scan(boolean) read it to tell
	 * a release or a repeat press apart.
	 */
	protected boolean mIsScanning = false; // true when trigger is pressed
	protected boolean mIsUp = false; // true if trigger is released in trigger
										// mode. Or, key event is up in auto mode
	protected boolean mIsEnabled = true;

	/**
	 * setIndication sends the "good_read" item to mIndicatorGoodRead and every other item to
	 * mIndicatorFail.
	 */
	protected McIndicator mIndicatorGoodRead, mIndicatorFail;
	private static final String BLOG_TAG = "USER_EVENT_LOG";
	/**
	 * Stored in the "baudrate" preference on first detection. A stored 0 is read as unset and
	 * falls back to 115200.
	 */
	protected int mBaudRate = 115200;

    private static final String TAG = McDCI.class.getSimpleName();
	/**
	 * The length filter in processDecodedData rejects a value outside [mMinLength, mMaxLength]. It
	 * also rejects a value missing from a non-empty allowed list, or found in the disallowed list.
	 * Example: min 4, max 20, allowed [8,13]: length 12 is rejected and 13 passes.
	 */
	private int mMinLength = 1;
	private int mMaxLength = Integer.MAX_VALUE;
	private ArrayList<Integer> mAllowedLengthArray = new ArrayList<Integer>();
	private ArrayList<Integer> mDisallowedLengthArray = new ArrayList<Integer>();


	/**
	 * processDecodedData reloads these from settings on every decode, so a settings change takes
	 * effect on the next read.
	 */
	protected boolean mRemoveGS = false;
	protected boolean mGS1_AIPrefix = false;
	protected boolean mHasReplaceValue = false;
	protected String mGS_replace = "";
	protected boolean mOpenWeb = false;
	protected McIntent customIntent = null;
	/**
	 * Compared with the "persist.sys.rgimg.part_num" value from the update info file. The first
	 * two set isCN_SKU and the third sets isEU_SKU.
	 */
	private static final String JSPH_SKU_PARTNUMBER = "5651N4350108";
	private static final String SPPH_SKU_PARTNUMBER = "5651N4350030";
	private static final String WEU_SKU_PARTNUMBER = "5651N4350010";
	/**
	 * Static, so shared by every instance. The three sub-SKU flags are only ever set to true,
	 * while the region flags can also be reset to false by a later construction.
	 */
	private static boolean isBiMedia_SKU = false;
	private static boolean isJanam_SKU = false;
	private static boolean isMCS_SKU = false;
	private static boolean isCN_SKU = false;
	private static boolean isEU_SKU = false;
	private static final String UPDATE_INFO_ENTRY = "update_info";
	private static final String CURRENT_UPDATE_INFO_PATH = "/Reserved/update_info";

	// time when the current single scan was started
	private long scanstarted;

	/**
	 * The SKU flags are worked out first because setBcrDefaults reads them when a new profile is
	 * seeded later in this constructor.
	 */
	public McDCI(Context context, String dciName) {
		mContext = context;
		DCI_NAME = dciName;
		Log.d(TAG, "Start to detect BCR with: " + DCI_NAME);
		// Only the values "1", "2" and "3" each set one sub-SKU flag. An empty or other value
		// leaves all three unchanged.
		String strSKU_Sub = SystemProperties.get("persist.sys.bcr.swsku");
		if (strSKU_Sub != null && !strSKU_Sub.isEmpty()) {
			if (strSKU_Sub.equals("1")) {
				isBiMedia_SKU = true;
			} else if (strSKU_Sub.equals("2")) {
				isMCS_SKU = true;
			} else if (strSKU_Sub.equals("3")) {
				isJanam_SKU = true;
			}
		}

		// read the region part number from the update info file
		File file = new File(CURRENT_UPDATE_INFO_PATH);
		// With no file, the region flags keep their current values, which are false for the first
		// instance.
		if (!file.exists()) {
			Log.d(TAG, "File not exist");
		} else {
			try {
				InputStream is = new FileInputStream(file);
				JSONObject curInfo = getJSONObject(is);
				if (curInfo != null) {
					// getString throws JSONException when the key is missing. The catch below then
					// leaves both region flags as they were.
					String partNum = curInfo.getString("persist.sys.rgimg.part_num");
					if (partNum != null && !partNum.isEmpty()) {
						// Any part number that is not listed clears both region flags.
						if (partNum.equals(JSPH_SKU_PARTNUMBER) || partNum.equals(SPPH_SKU_PARTNUMBER)) {
							isCN_SKU = true;
						} else if (partNum.equals(WEU_SKU_PARTNUMBER)) {
							isEU_SKU = true;
						} else {
							isCN_SKU = false;
							isEU_SKU = false;
						}
					} else {
						isCN_SKU = false;
						isEU_SKU = false;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "SKU, BiMedia:" + isBiMedia_SKU + ", MCS:" + isMCS_SKU + ", Janam:" + isJanam_SKU
				+ ", CHN:" + isCN_SKU + ", WEU: " + isEU_SKU);

		// Built after SKU detection and keyed by the DCI name. Settings calls made later in this
		// constructor go through this object.
		mSettings = new McBcrSettings(context, getDciName());

		mIndicatorGoodRead = new McIndicator(mContext);
		mIndicatorFail = new McIndicator(mContext);

		// thread for process show string and send broadcast
		HandlerThread triggerHandlerThread = new HandlerThread(
				"triggerHandlerThread");
		triggerHandlerThread.start();

		mTriggerHandler = new Handler(triggerHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				// obj is the String passed to copyToClipboard. The write runs on this handler's
				// thread.
				case 1001: { // message for copy to clip board
					ClipboardManager clipboard = (ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Styled Text",
							(String) message.obj);
					clipboard.setPrimaryClip(clip);
					break;
				}
				default:
					break;
				}
			}
		};

		// The "power" preference tells whether power was turned on before. When it is false,
		// NotReady is sent now and the full apply() runs below; otherwise only the indicators are
		// set up and the status is reported.
		boolean isPowerOnByUser = McBcrSettings.getPreferenceBoolean(mContext,
				"power");
		// BCR power isn't turn on by user
		if (!isPowerOnByUser) {
			McBcrMessage.sendStatus(mContext, McBcrMessage.Status_NotReady);
		}
		boolean apply = false;

		// An empty stored version means no metadata has been saved yet, so the decoder has to be
		// read.
		DECODER_VERSION = McBcrSettings.getPreferenceString(mContext,
				"decoder_version");

		// Without stored decoder metadata the decoder is opened to read it, and the result is
		// stored with the baud rate for later starts. Otherwise the stored values are used and the
		// decoder is opened again, so an engine that does not answer is not taken as ready.
		if (DECODER_VERSION == null || DECODER_VERSION.isEmpty()) {
			// read decoder matadata from decoder.
			apply = open();
			// If open() fails here, nothing is stored, so the next construction tries detection
			// again.
			if (apply) {
				McBcrSettings.setDecoderValues(mContext, DECODER_VERSION,
						DECODER_ID, ENGINE_ID, DECODER_FACTORY_FW,
						DECODER_JS_NAME, DECODER_FACTORY_JS_NAME, CODE_LIBRARY);

				McBcrSettings.setPreference(mContext, "baudrate", Integer.valueOf(mBaudRate));
			}
		} else { // use stored decoder metadata
			// The stored baud rate must be loaded before open() runs.
			mBaudRate = McBcrSettings.getPreferenceInteger(mContext,
					"baudrate");
			if (mBaudRate == 0) {
				 mBaudRate = 115200;
			}
			DECODER_ID = McBcrSettings.getPreferenceString(mContext,
					"decoder_id");
			ENGINE_ID = McBcrSettings.getPreferenceString(mContext,
					"engine_id");
			DECODER_FACTORY_FW = McBcrSettings.getPreferenceString(mContext,
					"factory_fw");
			DECODER_JS_NAME = McBcrSettings.getPreferenceString(mContext,
					"js_name");
			DECODER_FACTORY_JS_NAME = McBcrSettings.getPreferenceString(
					mContext, "factory_js_name");
			CODE_LIBRARY = McBcrSettings.getPreferenceString(mContext,
					"code_library");

			apply = open();
		}

		// If open() fails, the constructor ends with no settings applied and the "power"
		// preference unchanged.
		if (apply) {
			// A new profile is first filled with defaults so that apply() has every group to
			// replay.
			if (mSettings.isNew()) {
				saveAsDefault();
			}
			// This is the profile's power value, not the preference. It is written back to the
			// "power" preference below, so the preference follows the profile after startup.
			boolean isPowerOnBySetting = isTurnedOn();
			if (!isPowerOnByUser) {
				apply();
			} else { // power is turned on by user
				// notify the power is on and then open bcr
				initIndicator();
				notifyApplyingResult(isTurnedOn());
			}

			McBcrSettings.setPreference(context, "power",
					isPowerOnBySetting);
		}
	}

	/**
	 * The bcr, indication and barcode groups are replayed while mSettings is locked; setBcr only
	 * acts on the power key when settings are unlocked. Lines in the "region_bcr_settings" secure
	 * setting are then applied and the setting is cleared, so they take effect only once.
	 */
	protected void apply() {
		// When the decoder is not ready this returns at once, without sending any status.
		if (!isReady()) {
			return;
		}
		mSettings.lock(true);
		initBcrGeneral();
		initIndicator();
		initBarcode();

		mSettings.lock(false);

		String values = Settings.Secure.getString(mContext.getContentResolver(),
				"region_bcr_settings");
		if (values != null && !values.isEmpty()) {
			// Each newline-separated entry is a complete settings URI handed to set().
			String[] uriSettigns = values.split("\n");
			Log.d(TAG, "configure bcr settings from region_bcr_settings");
			for (String uri : uriSettigns) {
				set(uri);
			}
			Log.d(TAG, "clear bcr settings in region_bcr_settings");
			// Clearing the value stops the same region settings from being re-applied on the next
			// apply().
			Settings.Secure.putString(mContext.getContentResolver(),
					"region_bcr_settings", "");
		}
		notifyApplyingResult(isTurnedOn());
	}

	/**
	 * The parameter is the profile's power value. When it is on, Ready is sent, followed by
	 * FirmwareNotMatch if the firmware or JS check fails. When it is off, the engine is powered
	 * down and NotReady is sent. A toast is shown only when the "power" preference is false.
	 */
	private void notifyApplyingResult(boolean isPowerOnBySetting) {
		boolean isPowerOnByUser = McBcrSettings.getPreferenceBoolean(mContext,
				"power");
		if (isPowerOnBySetting) {
			McBcrMessage.sendStatus(mContext, McBcrMessage.Status_Ready);
			McSerialIO.PrintMessage(1);

			if (!isFirmwareOK() || !isJSCorrect()) {
				McBcrMessage.sendStatus(mContext, McBcrMessage.Status_FirmwareNotMatch);
			}
			if (!isPowerOnByUser) {
				Toast.makeText(mContext, "Barcode Reader is ready.",
						Toast.LENGTH_SHORT).show();
			}
		} else { // BCR power should be turned off
			turnOnBCR(false);

			McBcrMessage.sendStatus(mContext, McBcrMessage.Status_NotReady);
			McSerialIO.PrintMessage(2);
			if (!isPowerOnByUser) {
				Toast.makeText(mContext, "Barcode Reader is turned off.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Repeating the current state does nothing. Enabling opens serial port 3 at mBaudRate, and
	 * disabling closes the port. Status code 2 is sent on enable and 9 on disable.
	 */
	protected void enable(boolean isEnabled) {
		if (isEnabled == mIsEnabled) {
			return;
		}

		mIsEnabled = isEnabled;

		if (mIsEnabled) {
			mSerialIO = new McSerialIO(3, mBaudRate);
		} else { // start to disable
			mSerialIO.closeAll();
			mSerialIO = null;
		}
        McBcrMessage.sendStatus(mContext, isEnabled ? 2 : 9);
	}
	protected void turnOnBCR(boolean OnOff) {
		McSerialIO.turnOnBCR(OnOff, mBootTime);
	}

	protected void initBcrGeneral() {
		JSONObject bcr = mSettings.getSettings("bcr");
		Iterator<?> itr = bcr.keys();

		StringBuilder sb = new StringBuilder("must://bcr/bcr?");
		while (itr.hasNext()) {
			String key = (String) itr.next();
			String value = bcr.optString(key);
			sb.append(String.format("%s=%s&", key, value));
		}
		set(sb.toString());
	}

	protected void initIndicator() {
		JSONObject indicators = mSettings.getSettings("indication");
		Iterator<?> itr = indicators.keys();

		while (itr.hasNext()) {
			String item = (String) itr.next();
			JSONObject indicatorItem = indicators.optJSONObject(item);
			Iterator<?> indicatorItemItr = indicatorItem.keys();

			StringBuilder sb = new StringBuilder(String.format(
					"must://bcr/indication/%s?", item));

			while (indicatorItemItr.hasNext()) {
				String key = (String) indicatorItemItr.next();
				String value = indicatorItem.optString(key);
				sb.append(String.format("%s=%s&", key, value));
			}
			setIndication(new McBcrUri(sb.toString()));
		}
	}

	protected void initBarcode() {
		JSONObject barcodes = mSettings.getSettings("barcode");
		if (barcodes == null) {
			return;
		}
		Iterator<?> itrBar = barcodes.keys();

		while (itrBar.hasNext()) {
			String barcode = (String) itrBar.next();
			JSONObject barcodeItem = barcodes.optJSONObject(barcode);
			Iterator<?> barcodeItemItr = barcodeItem.keys();

			while (barcodeItemItr.hasNext()) {
				String key = (String) barcodeItemItr.next();
				String value = barcodeItem.optString(key);
				String uri = String.format("must://bcr/barcode/%s?%s=%s",
						barcode, key, value);
				set(uri);
			}
		}
	}

	/**
	 * A non-empty value from McBcrSettings takes priority. Otherwise the "decoder" and "dci"
	 * categories and their keys are matched without regard to case and answered from the fields.
	 * Any other category or key returns "".
	 */
	public String get(String uri) {
		// first try to find in McBcrSettings
		String value = mSettings.getString(uri);

		if (value != null && !value.isEmpty()) {
			return value;
		}

		// then try to find in Decoder
		McBcrUri bcrUri = new McBcrUri(uri);

		if (bcrUri.getCategory().toLowerCase().equals("decoder")) {
			String key = bcrUri.getKey().toLowerCase();
			if (key.equals("name")) {
				return getDecoderName();
			} else if (key.equals("version")) {
				return getDecoderVersion();
			} else if (key.equals("id")) {
				return getDecoderID();
			} else if (key.equals("model")) {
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
		} else if (bcrUri.getCategory().toLowerCase().equals("dci")) {
			String key = bcrUri.getKey().toLowerCase();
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

	/**
	 * A newly created profile gets defaults before apply() pushes it to the engine.
	 */
	public void openProfile(String profileName) {
		mSettings.open(profileName);
		if (mSettings.isNew()) {
			saveAsDefault();
		}
		apply();
	}

	public void save() {
		mSettings.save();
	}

	/**
	 * The engine is re-applied so that it matches the profile just saved.
	 */
	public void saveAs(String profileName) {
		mSettings.saveAs(profileName);
		apply();
	}

	/**
	 * Returns null for an empty value. Otherwise it returns bv.toString(), even when the read is
	 * rejected by type or length. The settings flags are re-read first because they can change
	 * between scans.
	 */
	protected String processDecodedData(BARCODE.TYPE codeType, String decodedString) {
		McBarcodeValue bv = null;

		boolean isGS_Remove = mSettings.getBoolean(
				"bcr", "", "remove_gs");
		mRemoveGS = isGS_Remove;

		boolean isOpenWeb = mSettings.getBoolean(
				"bcr", "", "open_website");
		mOpenWeb = isOpenWeb;

		boolean isGS1_AI_PrePend = mSettings.getBoolean(
				"bcr", "", "gs1_ai_prefix");
		mGS1_AIPrefix = isGS1_AI_PrePend;

		// check if prepend the AI code and add the bracket.
		if (mGS1_AIPrefix
				&& (codeType.equals(BARCODE.TYPE.GS1_128)
						|| codeType.equals(BARCODE.TYPE.GS1_DATABAR)
						|| codeType.equals(BARCODE.TYPE.GS1_DATABAR_EXPANDED)
						|| codeType.equals(BARCODE.TYPE.GS1_DATABAR_LIMITED) || codeType
							.equals(BARCODE.TYPE.GS1_14))) {

			// Brackets are added before the GS characters below are replaced or removed, so
			// McGs1.addBracket sees the raw data.
			decodedString = McGs1.addBracket(decodedString);
		}

		mHasReplaceValue = checkHasReplaceValue();

		if (mHasReplaceValue) {
			// IF there is customized replaced value, replace with the input
			// value
			decodedString = decodedString.replaceAll("\u001d",
					McConvert.toJavaString(mGS_replace));
		} else if (mRemoveGS) {
			// IF remove_gs is enabled and there is no customized replaced
			// value, replace all GS value as null
			decodedString = decodedString.replaceAll("\u001d", "");
		}

		// for open URL when the data was got
		McAction action = new McAction(mContext, decodedString);

        // EAN prefix extensions
        boolean enableEAN8_Extend_378 = McConvert.toBoolean(get("must://bcr/barcode/ean_prefix_378/enable"));
        // If both prefix options are enabled, 378 is used.
        boolean enableEAN8_Extend_434 = McConvert.toBoolean(get("must://bcr/barcode/ean_prefix_434/enable"));

        if (enableEAN8_Extend_378) {
            bv = new McBarcodeValue(codeType, mSettings.getCaseMode(), decodedString, mSettings.getPrefix(), mSettings.getSuffix(), "378");
        } else if (enableEAN8_Extend_434) {
            bv = new McBarcodeValue(codeType, mSettings.getCaseMode(), decodedString, mSettings.getPrefix(), mSettings.getSuffix(), "434");
        } else {
            bv = new McBarcodeValue(codeType, mSettings.getCaseMode(), decodedString, mSettings.getPrefix(), mSettings.getSuffix());
        }

		// An empty value returns at once, with no indicator, no delivery and no rescan posted.
		if(bv.length() == 0) {
			return null;
		}

		String value = bv.getValue();

		// The length is measured on bv.getValue(), not on the raw decoded string. Setting it to 0
		// marks a rejected length.
		int length = value.length();
		if (length < mMinLength || length > mMaxLength) {
			length = 0;
		} else {
			if (mAllowedLengthArray.size() > 0 && !mAllowedLengthArray.contains(length)) {
				length = 0;
			}
			if (length > 0 && mDisallowedLengthArray.size() > 0 && mDisallowedLengthArray.contains(length)) {
				length = 0;
			}
		}

		// A rejected read stops scanning, plays the fail indicator and delivers nothing. A pending
		// rescan is still posted below.
		if (codeType == BARCODE.TYPE.UNKNOWN || length == 0) {
			stop();
			mIndicatorFail.play();
			if (codeType == BARCODE.TYPE.UNKNOWN) {
				Log.i(BLOG_TAG, "BCR: Read NG - Unknown barcode type");
			} else if (length == 0) {
				Log.i(BLOG_TAG, "BCR: Read NG - Length is not allowed.");
			}
		} else {
			// For sub-SKU "1" Interleaved 2 of 5 codes, the good-read indicator plays only when
			// the processed string has 12 characters or at least 20; otherwise the fail indicator
			// plays. Delivery still goes ahead in both cases.
			String strSubSKU = SystemProperties.get("persist.sys.bcr.swsku");
			if(strSubSKU != null && !strSubSKU.isEmpty() && strSubSKU.equals("1"))
			{
				if(codeType == BARCODE.TYPE.INTERLEAVED_2OF5)
				{	
					if(decodedString.length() == 12)
					{	
						mIndicatorGoodRead.play();
					}
					else if(decodedString.length() >= 20)
					{
						mIndicatorGoodRead.play();
					}
					else 
					{	
						mIndicatorFail.play();
					}
				}
				else
				{	
					mIndicatorGoodRead.play();
				}
			}
			else
				mIndicatorGoodRead.play();
			Log.i(BLOG_TAG, "BCR: Good Read");
			McUri.TYPE uriType = action.getType();
			if(mOpenWeb) {
				if( uriType == McUri.TYPE.http && mSettings.openWebsite()) {
					action.exec();
				} else if(uriType == McUri.TYPE.http) {
					action.exec();
				}
			}

			// DEFAULT broadcasts, CUSTOMIZED builds a McIntent from the stored customer intent,
			// and BOTH does the broadcast first and then the intent.
			BCR.INTENT_SELECTOR selector = mSettings.getIntentSelector();
			switch (selector) {
			case DEFAULT:
				broadcastWithDefaultIntent(bv, value);
				break;

			case CUSTOMIZED:
				customIntent = new McIntent(mContext, mSettings.getCustomerIntent());
				customIntent.doIntent(bv);
				break;
			case BOTH:
				broadcastWithDefaultIntent(bv, value);
				customIntent = new McIntent(mContext, mSettings.getCustomerIntent());
				customIntent.doIntent(bv);
			default:
				break;
			}
		}

		// The rescan runs after the read-reset time. doScan checks mRescan again, so terminateScan
		// called in between cancels it.
		if (mRescan) {
			mTriggerHandler.postDelayed(doScan, mSettings.getReadResetTime());
		}

		return bv.toString();
	}

	/**
	 * The broadcast is always sent. The keyboard wedge sends key events when simulation is on and
	 * inserted text when it is off. The clipboard gets the formatted value.
	 */
	protected void broadcastWithDefaultIntent(McBarcodeValue bv, String value) {
		bv.sendBroadcast(mContext);

		if (mSettings.enabledKeybdWedge() == true) {
			if (mSettings.simulateKeybd()) {
				bv.sendKeyEvent();
			} else {
				bv.sendText(mContext);
			}
		}

		if (mSettings.copyToClipboard() == true) {
			copyToClipboard(value);
		}
	}

	/**
	 * The clipboard write is posted to mTriggerHandler's thread, which handles what 1001.
	 */
	protected void copyToClipboard(String value) {
		Message msg = new Message();
		msg.what = 1001;
		msg.obj = value;
		mTriggerHandler.sendMessage(msg);
	}

	/**
	 * ENABLE is handled whether or not the reader is enabled, so it is the only command that can
	 * re-enable it. FIRMWARE, SETTINGS, POWER and PRINTMSG are ignored while disabled.
	 */
	public void command(String command) {
		McBcrUri uri = new McBcrUri(command);

		String key = uri.getCommand();
		BCR.COMMAND cmd = BCR.COMMAND.get(key);

		switch (cmd) {
		case SCAN:
		case TRIGGER:
			// keyevent true means the trigger was released. In SINGLE mode with no rescan pending,
			// a release during a scan stops it; releases in other cases are ignored.
			mIsUp = uri.getBoolean("keyevent");
			if (mIsUp && mIsScanning && !mRescan
					&& mSettings.getReadMode() == BCR.READ_MODE.SINGLE) { // released
																			// in
																			// non-auto
																			// mode
				scan(false);
			} else if (mIsEnabled && !mIsUp) {
				// The value of the command's own key decides whether scanning starts or stops.
				scan(uri.getBoolean(key));
			}
			break;
		case FIRMWARE:
			if(mIsEnabled)
				updateFirmware(uri.getString(key));
			break;
		case SETTINGS:
			if(mIsEnabled)
				save();
			break;
		case POWER:
			if(mIsEnabled)
				powerEnable(uri.getBoolean(key));
			break;
		case PRINTMSG:
			if(mIsEnabled)
				McSerialIO.PrintMessage(uri.getInt(key));
			break;
		case ENABLE:
			enable(uri.getBoolean(key));
			break;
		default:
			break;
		}
	}

	public boolean isScanning() {
		return mIsScanning;
	}

	/**
	 * Only clears mRescan, so a posted doScan does nothing; a scan already running is not stopped.
	 */
	public void terminateScan() {
		if (mRescan) {
			mRescan = false;
		}
		Log.d(TAG, "Set mRescan to: " + mRescan);
	}

	/**
	 * The mIsScanning guard means only the first of several runs calls stop().
	 */
	protected Runnable doStop = new Runnable() {
		@Override
		public void run() {
			if (mIsScanning) {
				mIsScanning = false;
				stop();
			}
		}
	};

	/**
	 * Posted by processDecodedData. It re-checks mRescan so that a cancelled rescan does not
	 * start.
	 */
	protected Runnable doScan = new Runnable() {
		@Override
		public void run() {
			if (mRescan) {
				scan();
			}
		}
	};

	public abstract boolean isReady();

	/**
	 * The result decides whether the constructor stores metadata and applies settings.
	 */
	public abstract boolean open();

	public abstract void close();

	protected abstract void scan();

	protected abstract void stop();

	protected abstract void updateFirmware(String filePath);

	/**
	 * Used by isFirmwareOK, by get() for the "check_fw" key, and in notifyApplyingResult.
	 */
	public abstract boolean checkFirmware();

	public abstract boolean isJSCorrect();

	protected abstract void saveAsDefault();

	public abstract void enableInverseColor();

	public abstract void getFirmwareVersion();

	/**
	 * Polled about once a second by the power-on thread in powerEnable.
	 */
	public abstract boolean checkUARTReady();

	public String getDciName() {
		return DCI_NAME;
	}

	public String getDciVersion() {
		return DCI_VERSION;
	}

	public String getDecoderName() {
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

	// accepts either a range "min~max" or a CSV list of allowed (positive)
	// and disallowed (negative) lengths
	private void parseLength(String value) {
		// Both lists are cleared on every call, so a range or an empty value also drops any
		// previous lists. The min and max change only when a range is given. Range examples:
		// "5~20" gives 5..20, "20~5" is reordered to 5..20, "~12" keeps the current min, and
		// "0~10" changes nothing.
		mAllowedLengthArray.clear();
		mDisallowedLengthArray.clear();

		if (value == null || value.isEmpty()) {
			return;
		}

		if (value.contains("~")) {
			int index = value.indexOf('~');
			int min = mMinLength;
			int max = mMaxLength;
			String str = value.substring(0, index).trim();
			if (!str.isEmpty()) {
				min = McConvert.toInt(str);
				if (min < 1) {
					return;
				}
			}
			str = value.substring(index + 1, value.length()).trim();
			if (!str.isEmpty()) {
				max = McConvert.toInt(str);
				if (max < 1) {
					return;
				}
			}
			// Reordering means the two bounds can be given in either order.
			mMinLength = Math.min(min, max);
			mMaxLength = Math.max(min, max);
		} else {
			String[] values = McConvert.CSVtoStringArray(value);
			// Example: "8,13,-10" gives allowed [8,13] and disallowed [10]. Zero entries are
			// skipped.
			for (String str : values) {
				int length = McConvert.toInt(str);
				if (length > 0) {
					// Where a length appears in both lists, the later entry wins: "8,-8" leaves
					// allowed empty and disallowed [8].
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
	 * When the reader is not ready or the profile's power is off, rescan is cleared and stop() is
	 * called.
	 */
	public void scan(boolean start) {
		if (isReady() && isTurnedOn()) {
			if (!start) {
				McBcrMessage.sendStatus(mContext, McBcrMessage.Status_ScanStopped);
			}
			// Any mode other than SINGLE and SERIAL_MODE toggles rescanning: the first press
			// starts a repeating scan, and the next press, or any stop, ends it.
			if (mSettings.getReadMode() != BCR.READ_MODE.SINGLE
					&& mSettings.getReadMode() != BCR.READ_MODE.SERIAL_MODE) {
				// continuous mode toggles rescanning
				if (start) {
					mRescan = !mRescan;
				} else {
					mRescan = false;
				}
				if (!mRescan) {
					start = false;
				}
			} else {
				mRescan = false;
				// In single or serial mode, a press while scanning stops the scan if more than 500
				// ms have passed. Example: a press at 300 ms restarts the scan and resets the
				// timer, while a press at 800 ms stops it.
				if (mIsScanning && System.currentTimeMillis() - scanstarted > 500L) {
					stop();
					return;
				}
			}
			if (start) {
				scanstarted = System.currentTimeMillis();
				scan();
			} else {
				stop();
			}
			return;
		}
		mRescan = false;
		stop();
	}

	/**
	 * Reads the profile's bcr power value, which is separate from the "power" preference.
	 */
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
	 * Does nothing when the "power" preference already equals the request. Otherwise it updates
	 * both the preference and the profile. Power-off is done here and now; power-on runs on a new
	 * thread.
	 */
	protected void powerEnable(final boolean on) {
		boolean powerState = McBcrSettings.getPreferenceBoolean(mContext, "power");
		if (powerState == on) {
			return;
		}
		McBcrSettings.setPreference(mContext, "power", on);
		mSettings.setBCR(BCR.KEY.POWER, Boolean.valueOf(on));
		if (!on) {
			mRescan = false;
			scan(false);
			McBcrMessage.sendStatus(mContext, McBcrMessage.Status_NotReady);
			turnOnBCR(false);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare gives this thread a Looper so the Toast calls reached through
				// apply() can run. Looper.loop() at the end then blocks and keeps the thread
				// alive.
				Looper.prepare();
				long startTime = System.currentTimeMillis();
				int uartCheck = 0;
				int powerCheck = 0;
				if (on) {
					turnOnBCR(on);
					uartCheck = 0;
					// wait for the UART, power cycling the engine up to 3 times
					do {
						McSerialIO.sleep(1000L);
						if (++uartCheck == 10) {
							if (++powerCheck >= 3) {
								turnOnBCR(false);
							} else {
								turnOnBCR(false);
								McSerialIO.sleep(100L);
								turnOnBCR(on);
								uartCheck = 0;
							}
						}
					} while (powerCheck < 3 && uartCheck < 10 && !checkUARTReady());
					Log.e(TAG, "check UART ready: " + (System.currentTimeMillis() - startTime)
							+ ", uartCheck: " + uartCheck + " , powerCheck: " + powerCheck);
					startTime = System.currentTimeMillis();
					// Checked once more after the loop. A failure sends DecoderDetectFailed but
					// leaves the "power" preference true.
					if (checkUARTReady()) {
						apply();
						Log.e(TAG, "Apply: " + (System.currentTimeMillis() - startTime));
					} else {
						Log.e(TAG, "Initial Fail!!");
						McBcrMessage.sendStatus(mContext, McBcrMessage.Status_DecoderDetectFailed);
					}
				} else if (mRescan) {
					scan(true);
				}
				Looper.loop();
			}
		}).start();
	}

	/**
	 * read_time, read_mode and read_reset_time get no engine call here. Power is honoured only
	 * while mSettings is unlocked.
	 */
	protected void setBcr(McBcrUri uri) {
		for (String key : uri.getKeys()) {
			if (key.equals("read_time")) {
				continue;
			}
			if (key.equals("power")) {
				if (!mSettings.isLocked()) {
					powerEnable(McConvert.toBoolean(uri.getString(key)));
				}
			} else if (!key.equals("read_mode") && !key.equals("read_reset_time")) {
				// The parsed result is written back in a normal form. Example: "8,-10,13" is
				// stored as min_length=1, max_length=2147483647 and length=8,13,-10 while the
				// defaults still hold.
				if (key.equals("length")) {
					parseLength(uri.getString(key));
					String lengths = "";
					for (Integer allowed : mAllowedLengthArray) {
						if (lengths.length() > 0) {
							lengths += ",";
						}
						lengths += allowed.intValue();
					}
					for (Integer disallowed : mDisallowedLengthArray) {
						if (lengths.length() > 0) {
							lengths += ",";
						}
						lengths += "-" + disallowed.intValue();
					}
					mSettings.set("must://bcr/bcr?min_length=" + mMinLength
							+ "&max_length=" + mMaxLength + "&length=" + lengths);
					continue;
				}
				if (key.equals("min_length")) {
					int length = McConvert.toInt(uri.getString(key));
					// A new min must be below the current max, and a new max above the current
					// min, so equal bounds can only be set with a "n~n" length range.
					if (length > 0 && length < mMaxLength) {
						mMinLength = length;
					}
				} else if (key.equals("max_length")) {
					int length = McConvert.toInt(uri.getString(key));
					if (length > 0 && length > mMinLength) {
						mMaxLength = length;
					}
				} else if (key.equals("inverse_color")) {
					// These keys read their current value from mSettings, not from the URI.
					enableInverseColor();
				} else if (key.equals("id_selector")) {
					setCodeIdType(mSettings.getIDType());
				} else if (key.equals("read_illumination")) {
					setReadIllumination(mSettings.readIllumination());
				} else if (key.equals("illumination_level")) {
					setIlluminationLevel(mSettings.getIlluminationLevel());
				} else if (key.equals("decode_time")) {
					// A comma list such as "100,200" becomes ["100","200"].
					String[] strExtendTime = mSettings.getExtendDecodeTime().split(",");
					extendDecodeTime(strExtendTime);
				} else if (key.equals("exposure_time")) {
					setExposureTime(mSettings.getExposureTime());
				} else if (key.equals("cellphone_enhance")) {
					enableCellphoneEnhance();
				}
			}
		}
	}

	/**
	 * An empty beep_tone selects the bundled success or fail sound, depending on the item.
	 */
	protected void setIndication(McBcrUri uri) {
		McIndicator indicator = uri.getItem().equals("good_read") ? mIndicatorGoodRead : mIndicatorFail;
		for (String key : uri.getKeys()) {
			if (key.equals("beep_enable")) {
				indicator.enableBeep(McConvert.toBoolean(uri.getString(key)));
			} else if (key.equals("beep_tone")) {
				String tone = uri.getString(key);
				if (tone != null && !tone.isEmpty()) {
					indicator.sound(uri.getString(key));
				} else if (uri.getItem().equals("good_read")) {
					indicator.sound(R.raw.scansuccess);
				} else {
					indicator.sound(R.raw.scanfail);
				}
			} else if (key.equals("led_enable")) {
				indicator.enableLED(McConvert.toBoolean(uri.getString(key)));
			} else if (key.equals("led_color")) {
				indicator.setLedColor(McColor.toColor(uri.getString(key)));
			} else if (key.equals("led_time")) {
				// led_time is parsed by McTime.toLong and cast to int.
				indicator.setLedTime((int) McTime.toLong(uri.getString(key)));
			} else if (key.equals("vibration_enable")) {
				indicator.enableVibration(McConvert.toBoolean(uri.getString(key)));
			} else if (key.equals("vibration_time")) {
				indicator.setVibrateTime(McTime.toLong(uri.getString(key)));
			}
		}
	}

	protected void setBcrDefaults() {
		// default is turned on
		mSettings.setBCR(BCR.KEY.POWER, true);

		// If persist.sys.bcr.readmode is not set, persist.sys.bcr.scanmode
		// is used: value 2 selects serial trigger.
		String strReadMode = SystemProperties.get("persist.sys.bcr.readmode");
		// A non-empty readmode property takes priority. Otherwise a scanmode value of "2" selects
		// Serial Trigger, and anything else selects Single.
		if (strReadMode == null || strReadMode.isEmpty()) {
			strReadMode = SystemProperties.get("persist.sys.bcr.scanmode");
			if (strReadMode == null || strReadMode.isEmpty()) {
				mSettings.setBCR(BCR.KEY.READ_MODE, "Single");
			} else if (strReadMode.equals("2")) { // serial trigger = 2
				mSettings
						.setBCR(BCR.KEY.READ_MODE, "Serial Trigger");
			} else {
				mSettings.setBCR(BCR.KEY.READ_MODE, "Single");
			}
		} else if (strReadMode.equalsIgnoreCase("Serial Trigger")) {
			mSettings.setBCR(BCR.KEY.READ_MODE, "Serial Trigger");
		} else if (strReadMode.equalsIgnoreCase("Continuous")) {
			mSettings.setBCR(BCR.KEY.READ_MODE, "Continuous");
		} else {
			mSettings.setBCR(BCR.KEY.READ_MODE, "Single");
		}

		// Sub-SKU "1" always uses Serial Trigger, whatever the properties say.
		if(isBiMedia_SKU)
			mSettings.setBCR(BCR.KEY.READ_MODE, "Serial Trigger");

		mSettings.setBCR(BCR.KEY.READ_TIME, Integer.valueOf(5000)); // milliseconds
		mSettings.setBCR(BCR.KEY.READ_RESET_TIME, Integer.valueOf(3000)); // milliseconds
		mSettings.setBCR(BCR.KEY.KEYBD_WEDGE, "true");

		if (isBiMedia_SKU) {
			mSettings.setBCR(BCR.KEY.KEYBD_SIMULATE, "true");
		} else {
			mSettings.setBCR(BCR.KEY.KEYBD_SIMULATE, "false");
		}

		mSettings.setBCR(BCR.KEY.INVERSE_COLOR, "false"); // default none
		mSettings.setBCR(BCR.KEY.COPY_TO_CLIPBOARD, "false"); // default none
		mSettings.setBCR(BCR.KEY.CASE_MODE, "None"); // default
																	// none
		mSettings.setBCR(BCR.KEY.ID_SELECTOR, "None"); // default
																		// none
		mSettings.setBCR(BCR.KEY.FLOATING_SCAN_BUTTON, "disable"); // default
																	// disable
		mSettings.setBCR(BCR.KEY.PREFIX, ""); // default empty
		
		mSettings.setBCR(BCR.KEY.CELLPHONE_ENHANCE, "true");
        if (isBiMedia_SKU) {
    		mSettings.setBCR(BCR.KEY.SUFFIX, "\\r\\n");
        }else {
        	mSettings.setBCR(BCR.KEY.SUFFIX, ""); 
		}
		
		mSettings.setBCR(BCR.KEY.OPEN_WEBSITE, "false"); // default disable.
		mSettings.setBCR(BCR.KEY.REMOVE_GS, "true"); // default enable.
		mSettings.setBCR(BCR.KEY.GS_REPLACE, ""); // null for default
		mSettings.setBCR(BCR.KEY.GS1_AI_PREFIX, "false"); //default disable
        Log.d(TAG, "Set READ_ILLUMINATION, isCN_SKU: " + isCN_SKU + ", isEU_SKU: " + isEU_SKU);
        // Read illumination is on by default only for the region SKUs.
        if (isCN_SKU || isEU_SKU){
        	mSettings.setBCR(BCR.KEY.READ_ILLUMINATION, "true");
        } else {
        	mSettings.setBCR(BCR.KEY.READ_ILLUMINATION, "false");
        }
		// Sub-SKU "3" starts with empty intent fields, the default editor and the broadcast
		// mechanism.
		if (isJanam_SKU) {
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
		// An empty tone makes setIndication fall back to the bundled sounds.
		String beepTone = "";
		// use default
		mSettings.setIndicator(INDICATION.STATUS.GOOD_READ, INDICATION.KEY.BEEP_ENABLE, true);
		mSettings.setIndicator(INDICATION.STATUS.GOOD_READ, INDICATION.KEY.BEEP_TONE, beepTone);
		mSettings.setIndicator(INDICATION.STATUS.GOOD_READ, INDICATION.KEY.VIBRATION_ENABLE, true);
		mSettings.setIndicator(INDICATION.STATUS.GOOD_READ, INDICATION.KEY.VIBRATION_TIME, 500);
		mSettings.setIndicator(INDICATION.STATUS.GOOD_READ, INDICATION.KEY.LED_ENABLE, true);
		mSettings.setIndicator(INDICATION.STATUS.GOOD_READ, INDICATION.KEY.LED_COLOR, "green");
		mSettings.setIndicator(INDICATION.STATUS.GOOD_READ, INDICATION.KEY.LED_TIME, 500);

		// A bad read only lights the red LED by default; beep and vibration are off.
		mSettings.setIndicator(INDICATION.STATUS.BAD_READ, INDICATION.KEY.BEEP_ENABLE, false);
		mSettings.setIndicator(INDICATION.STATUS.BAD_READ, INDICATION.KEY.BEEP_TONE, beepTone);
		mSettings.setIndicator(INDICATION.STATUS.BAD_READ, INDICATION.KEY.VIBRATION_ENABLE, false);
		mSettings.setIndicator(INDICATION.STATUS.BAD_READ, INDICATION.KEY.VIBRATION_TIME, 500);
		mSettings.setIndicator(INDICATION.STATUS.BAD_READ, INDICATION.KEY.LED_ENABLE, true);
		mSettings.setIndicator(INDICATION.STATUS.BAD_READ, INDICATION.KEY.LED_COLOR, "red");
		mSettings.setIndicator(INDICATION.STATUS.BAD_READ, INDICATION.KEY.LED_TIME, 500);
	}

	public abstract void setCodeIdType(BCR.ID_SELECTOR codeId);

	protected void sendMsgToUART(String callText) {
		mSerialIO = new McSerialIO(1, 9600);
	}

	public abstract void setReadIllumination(boolean enableValue);

	public abstract void setIlluminationLevel(int levelValue);

	public abstract int getCurrentIllumLevel();

	public abstract void extendDecodeTime(String[] strExtendTime);

	public abstract void setExposureTime(int exposureTime);

	public abstract void enableCellphoneEnhance();

	/**
	 * Example: mechanism "broadcast", action "a.b", category "c" and extras "data" give
	 * ?do=broadcast&action=a.b&category=c&extras={"data":"${bcr.data}"}. The ${bcr.data}
	 * placeholder is left as it is.
	 */
	public String getCustomizedIntent() {
		String strMech = mSettings.getString("bcr", "", "intent_mechanism");
		String strAction = mSettings.getString("bcr", "", "intent_action");
		String strCat = mSettings.getString("bcr", "", "intent_category");
		String strExt = mSettings.getString("bcr", "", "intent_extras");
		String strIntent = "?do=%s&action=%s&category=%s&extras={\"%s\":\"${bcr.data}\"}";
		return String.format(strIntent, strMech, strAction, strCat, strExt);
	}

	/**
	 * Lines are joined without separators before parsing. A read or parse error returns null, and
	 * the constructor then skips the region check.
	 */
	private JSONObject getJSONObject(InputStream inputStream) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					inputStream));
			String line;
			StringBuilder jsonStringBuilder = new StringBuilder();
			while ((line = br.readLine()) != null) {
				jsonStringBuilder.append(line);
			}
			return new JSONObject(jsonStringBuilder.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// Check if there is/is not replaced value.
	protected boolean checkHasReplaceValue() {
		// Caches the value in mGS_replace, which processDecodedData uses right after this returns
		// true.
		mGS_replace = mSettings.getString("bcr", "", "gs_replace");

		if (mGS_replace != null && !mGS_replace.isEmpty()) {
			return true;
		}
		return false;
	}

}
