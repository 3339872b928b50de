/*
 * Loads a configuration script, either as XML text or from an encrypted container file, into
 * mJsonMust and walks its top-level blocks, handing each item to a block handler. Each handler
 * either applies the item to the device (apply true) or records it for packing (apply false).
 * initialize and apply(String) stamp the script version and root fields into Settings.System under
 * the script's path, and isInitialized and updateAppState rely on that stamp later. A source must
 * be set through load, setSource, setScript or initialize before apply, save, stampVersion or the
 * getters run. mParentFolder, mFiles, total and mIsApplied are static, so all instances share
 * them.
 */
package com.quanotra.cell.must;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.quanotra.cell.database.McCompress;
import com.quanotra.cell.database.McXml;
import com.quanotra.cell.device.bcr.McBcr;
import com.quanotra.cell.device.network.McNetwork;
import com.quanotra.cell.device.network.McWiFi;
import com.quanotra.cell.io.McEncryptedFileDrive;
import com.quanotra.cell.io.McFactoryPartition;
import com.quanotra.cell.io.McFile;
import com.quanotra.cell.io.McReservedPartition;
import com.quanotra.cell.security.McCrypto;
import com.quanotra.cell.shell.McApplication;
import com.quanotra.cell.system.McApps;
import com.quanotra.cell.system.McDevice;
import com.quanotra.cell.system.McMdm;
import com.quanotra.cell.system.McRegionImage;
import com.quanotra.cell.system.McSettings;
import com.quanotra.cell.system.McSystem;
import com.quanotra.cell.util.McConvert;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class McMust {
	//@formatter:off
	private final static String TAG = McMust.class.getSimpleName();
	
	/**
	 * Name of the XML root element; setSource and setScript keep only the object found under it.
	 */
	public final static String KEY_MUST = "MUST";
	/**
	 * Top-level field names read by the getters; apply(String, boolean) maps them to
	 * BLOCK.UNKNOWN, records them in mJsonRoot, and stampVersion writes them out.
	 */
	private final static String keyDistributor = "distributor";
	private final static String keySkuId = "configuration_id";
	private final static String keyPlatform = "platform";
	private final static String keyPlatformVersion = "platform_version";
	private final static String KEY_SCRIPT_VERSION = "script_version";
	private final static String keyCreatedDate = "created_date";
	private final static String keyUpdatedDate = "updated_date";
	private final static String keyDescription = "description";
	private final static String KEY_MUST_VERSION = "must_version";

	/**
	 * Path relative to the reserved partition; getReservedPath turns it into the full path, which
	 * serves both as the file location and as the Settings.System key for the stamped version.
	 */
	public static final String MUST_DEFAULT_MST = "must/default.mst";
	private static final String MUST_CUSTOM_MST = "must/custom.mst";
	/**
	 * Constants match top-level script keys without regard to case; apply(String, boolean) treats
	 * any key that matches none of them as a plain root field.
	 */
	public enum BLOCK {
		APPLICATION,
		LAUNCHER,
		BROWSER,
		DOCUMENT,
		ACCOUNT,
		NETWORK,
		SECURITY,
		INPUT,
		SYSTEM,
		DEVICE,
		DISPLAY,
		FILE,
		BCR,
		MDM,
		SHELL,
		MSETTINGS,
		UNKNOWN;//@formatter:on

		/**
		 * Trims and upper-cases the name, so " Network " gives NETWORK and "foo" gives UNKNOWN; a
		 * null name throws NullPointerException from trim.
		 */
		public static BLOCK get(String name) {
			try {
				return BLOCK.valueOf(name.trim().toUpperCase());
			} catch (IllegalArgumentException ex) {
				return UNKNOWN;
			}
		}

		/**
		 * Inverse spelling of get, for example MSETTINGS becomes "msettings".
		 */
		public String getName() {
			return name().toLowerCase();
		}
	}

	private Context mContext;
	private ContentResolver mContentResolver;
	private JSONObject mJsonMust;
	/**
	 * Folder against which relative paths are resolved, for wallpapers and getActualPath;
	 * setSource sets it to the script's folder and initialize to the temporary extraction folder.
	 */
	private static String mParentFolder;
	/**
	 * Output path for save, install and clean; setSource replaces it with must.mst beside the
	 * source file.
	 */
	private String mMustFilePath = "/sdcard/must/must.mst";
	private McEncryptedFileDrive mMustEfd;
	/**
	 * Chooses whether install copies to the default or the custom script name.
	 */
	boolean mIsDefault = true;
	/**
	 * Key bytes used for containers unless setKey replaces them; getDefaultCertKey returns this
	 * same array object.
	 */
	private static byte[] mKey = "MUST@quanotra".getBytes();
	private byte[] mCurrentKey = mKey;
	/**
	 * Four zero bytes that getHeader writes before the processed key.
	 */
	private byte[] mFlags = new byte[4];
	/**
	 * Pairs of source path and in-container path added by addEmbededFile, reset by build and
	 * packed by save.
	 */
	private static JSONArray mFiles;
	private McBcr mBcr;

	public McMust(Context context) {
		mContext = context;
		mContentResolver = mContext.getContentResolver();
		mBcr = new McBcr(context);
	}

	public McMust(Context context, String key) {
		mContext = context;
		mContentResolver = mContext.getContentResolver();
		mBcr = new McBcr(context);
		setKey(key);
	}

	private MiMustListener mMustListener;

	public void setListener(MiMustListener listener) {
		mMustListener = listener;
	}

	public void setAsDefault(boolean isDefault) {
		mIsDefault = isDefault;
	}

	public String getMustDefaultFilePath() {
		return MUST_DEFAULT_MST;
	}

	/**
	 * Clears the default script's stamped version, so isInitialized returns false and a
	 * version-checked initialize finds no installed version and applies again.
	 */
	public void resetSettings() {
		String mustPath = getReservedPath(MUST_DEFAULT_MST);
		Settings.System.putString(mContentResolver, mustPath,null);
		return;
	}
	
	/**
	 * True once a version has been stamped under the default script's full path.
	 */
	public boolean isInitialized() {
		String mustPath = getReservedPath(MUST_DEFAULT_MST);
		String version = Settings.System.getString(mContentResolver, mustPath);
		if(version == null) {
			return false;
		} else {
			return true;
		}
	}
	
	private boolean isCustomized() {
		String mustPath = getReservedPath(MUST_CUSTOM_MST);
		String version = Settings.System.getString(mContentResolver, mustPath);
		if(version == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * With reserved directory D, "must/default.mst" becomes "D/must/default.mst".
	 */
	private String getReservedPath(String path) {
		return String.format("%s/%s", McReservedPartition.getDirectory(), path);
	}

	public boolean hasDefaultMst() {
		String defaultMust = getReservedPath(MUST_DEFAULT_MST);
		return new File(defaultMust).exists();
	}
	
	/**
	 * Applies the default and the custom MUST files of the reserved partition,
	 * each only when its script version differs from the stamped one.
	 * @return the result of initialization
	 */
	
	public boolean initialize() {
		// When both scripts exist, the custom one runs after the default, so the returned value is
		// the custom script's result.
		boolean isOK = true;
		String defaultMust = getReservedPath(MUST_DEFAULT_MST);
		
		if(new File(defaultMust).exists()) 
			isOK = initialize(defaultMust, true); //TODO: always check version ?
		
		String customMust = getReservedPath(MUST_CUSTOM_MST);
		if(new File(customMust).exists()) 
			isOK = initialize(customMust, true);
		return isOK;
	}
	
	public boolean initialize(String mustPath) {
		return initialize(mustPath, false);
	}
	
	/**
	 * Returns true only when a script was loaded and its blocks were applied; it returns false for
	 * a missing file, a failed load or a matching version.
	 */
	public boolean initialize(String mustPath, boolean checkVersion) {
		
		if (!new File(mustPath).exists()) {
			return false;
		}
		
		boolean result = false;
		String installedVersion = null;
		// The script kind is chosen by a substring of the path; a path that matches neither leaves
		// installedVersion null, and that never equals a script version.
		boolean isDefault = mustPath.indexOf(MUST_DEFAULT_MST) >= 0; 
		boolean isCustom = mustPath.indexOf(MUST_CUSTOM_MST) >= 0;
		
		if(isDefault) 
			installedVersion = Settings.System.getString(mContentResolver, getReservedPath(MUST_DEFAULT_MST));  
		else if(isCustom) 
			installedVersion = Settings.System.getString(mContentResolver, getReservedPath(MUST_CUSTOM_MST));

		// Opens the container with the current key; if loading fails, no block runs and result
		// stays false.
		mMustEfd = new McEncryptedFileDrive(mustPath, mCurrentKey);
		sendStateToListener(901, BLOCK.UNKNOWN, 0, 0);
		
		boolean needToUpdate = false;
		if (mMustEfd.load()) {
			mJsonMust = mMustEfd.getFile("/must.must").toJsonObject();
			
			if (mJsonMust != null) {
				// Progress total is the count of top-level keys plus three; for example, 5 keys
				// give 8.
				total = mJsonMust.length() + 3; //3 for StateLoading, StateExtracting, and stateExtracted
			}

			String scriptVersion = mJsonMust.optString(KEY_SCRIPT_VERSION);
			// Without checkVersion the script is always applied; with it, a stored "1.2" against a
			// script "1.2" skips all blocks.
			if (!checkVersion || !scriptVersion.equals(installedVersion)) {
				needToUpdate = true;
				sendStateToListener(101, BLOCK.UNKNOWN, 0, total);

				// Embedded files are extracted here so relative paths inside the script resolve
				// through mParentFolder; the folder is deleted after the blocks have run.
				mParentFolder = Environment.getExternalStorageDirectory() + "/mstTemp";
				sendStateToListener(201, BLOCK.UNKNOWN, 1, total);
				mMustEfd.extractFiles(mParentFolder);
				sendStateToListener(202, BLOCK.UNKNOWN, 1, total);

				if (mJsonMust != null) {
					//special treatment for wifi
					McWiFi wifi = new McWiFi(mContext);
					Boolean wifiStatus = wifi.isEnabled();
					JSONObject wifiConfig = getWifiConfig(mJsonMust);
					// WiFi has to be on before the network block can configure it. This loop waits
					// up to 30 seconds for WiFi to report enabled, or until the thread is interrupted.
					if(wifiConfig != null && !wifiStatus) {
						wifi.setEnabled(true);
						int waited = 0;
						do {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
								Thread.currentThread().interrupt();
								break;
							}
						}while(!wifi.isEnabled() && ++waited < 30);
					}
					//Cleaning device keys before enforcing to avoid remaining keys 
					McDevice.clearDeviceKeys(mContext);
					// Static flag, later read to decide whether the finish state 102 is reported.
					mIsApplied = true;
					apply(true);
					//return wifi status
					if(wifiConfig != null && wifiConfig.has("enabled")) {
						wifiStatus = wifiConfig.optBoolean("enabled");
					}
					if(wifiStatus != null) {
						wifi.setEnabled(wifiStatus);
					}
					// Only checked runs record the version, keyed by the script's full path, which
					// is what later comparisons read.
					if (checkVersion) {
						stampVersion(mustPath);
					}
					result = true;
				}
				McFile.deleteFolder(mParentFolder);
			} // if updated
		} //if load is successful
		
		// When an update ran and the BCR handler reports no configuration, 102 is sent only if
		// mIsApplied was set in this process; in every other case applyOrSave runs and 102 is
		// always sent.
		if(needToUpdate & mBcr.noConfigurtion()) {
			sendStateToListener(902, BLOCK.UNKNOWN, 0, 0);
			if(mIsApplied) 
				sendStateToListener(102, BLOCK.UNKNOWN, total, total);
		} else {
			mBcr.applyOrSave();
			sendStateToListener(902, BLOCK.UNKNOWN, 0, 0);
			sendStateToListener(102, BLOCK.UNKNOWN, total, total);
		}
		return result;	} //initialize

	private JSONObject getNetworkConfig(JSONObject jMustObject) {
		return jMustObject.optJSONObject("network");
	}

	/**
	 * Returns the script's network.wifi object, or null when either level is missing.
	 */
	private JSONObject getWifiConfig(JSONObject jMustObject) {
		JSONObject jNetwork = getNetworkConfig(jMustObject);
		return (jNetwork !=null) ? jNetwork.optJSONObject("wifi") : null;
	}

	/**
	 * States are dropped when no listener is set.
	 */
	private void sendStateToListener(int state, BLOCK block, int index, int total) {
		if (mMustListener != null) {
			mMustListener.onChangeState(state, block, index, total);
		}
	}

	/**
	 * Loads the default script from the reserved partition without applying or stamping it.
	 */
	public void load() {
		load(getReservedPath(MUST_DEFAULT_MST));
	}

	public void load(String path) {
		mMustEfd = new McEncryptedFileDrive(path, mCurrentKey);
		mMustEfd.load();
		mJsonMust = mMustEfd.getFile("/must.must").toJsonObject();
	}

	public void save() {
		save(mMustFilePath);
	}

	/**
	 * Save MUST script to a mst file
	 * @param path the path of MUST file you want to create
	 */
	public void save(String path) {
		mMustEfd = new McEncryptedFileDrive(path);
		mMustEfd.setKey(mCurrentKey);
		mMustEfd.enableInstantSave(false);
		mMustEfd.addFile("/must.must", mJsonMust.toString().getBytes());
		// Each entry holds the source path first and the in-container path second, as put by
		// addEmbededFile.
		if (mFiles != null && mFiles.length() > 0) {
			for (int i = 0; i < mFiles.length(); i++) {
				try {
					String[] file = (String[]) mFiles.get(i);
					mMustEfd.addFile(file[0], file[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		mMustEfd.save();
	}

	public void install() {
		install(mMustFilePath);
	}

	/**
	 * Copies into the reserved partition under the default or custom name chosen by mIsDefault;
	 * returns false when the source file is absent.
	 */
	public boolean install(String path) {
		if (new File(path).exists()) {
			return McReservedPartition.copy(mContext, path, mIsDefault ? MUST_DEFAULT_MST : MUST_CUSTOM_MST);
		}
		return false;
	}

	/**
	 * Writes the flag bytes, then the current key run through McCrypto, and compresses the result;
	 * it returns null if writing throws IOException.
	 */
	private byte[] getHeader() {
		byte[] header = null;

		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			byteStream.write(mFlags);

			McCrypto crypto = new McCrypto(1, "RSA", 128);
			crypto.setSource(mCurrentKey);
			crypto.run();
			byteStream.write(crypto.getBytes());

			header = McCompress.compress(byteStream.toByteArray());
		} catch (IOException e) {

			e.printStackTrace();
		}

		return header;
	}

	/**
	 * Looks only at the first byte of the current key.
	 */
	public boolean needKey() {
		if (mCurrentKey[0] == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the platform default charset; the new key applies to later load, save and initialize
	 * calls.
	 */
	public void setKey(String key) {
		mCurrentKey = key.getBytes();
	}
	
	/**
	 * Reads the XML, applies every block, then stamps under the given path; the result tells only
	 * whether some script object is held, which may remain from an earlier source.
	 */
	public boolean apply(String mustPath) {
		if (setSource(mustPath)) {
			apply(true);
			stampVersion(mustPath);
		}
		if (mJsonMust != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Runs every block in build mode, so handlers record items instead of setting them, then
	 * writes must.mst beside the source.
	 */
	public boolean build(String mustPath) {
		mFiles = new JSONArray();
		if (setSource(mustPath)) {
			apply(false);
		}
		if (mJsonMust != null) {
			save();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Collects the top-level fields that are not blocks during apply; stampVersion reads it, so
	 * apply must run before stamping.
	 */
	private JSONObject mJsonRoot;
	private static int total = 0;

	/**
	 * Writes the version under mustPath and each root field under "mustPath/key", for example
	 * ".../custom.mst/description"; an empty version skips both, but configuration_id still goes
	 * to Settings.Secure.
	 */
	private void stampVersion(String mustPath) {
		String version = mJsonMust.optString(KEY_SCRIPT_VERSION);
		if (version != null && !version.isEmpty()) {
			Settings.System.putString(mContentResolver, mustPath, version);
			
			Iterator<?> it = mJsonRoot.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = mJsonMust.optString(key);
				Settings.System.putString(mContentResolver, String.format("%s/%s", mustPath, key), value);
			}
		}
		String sku_id = mJsonMust.optString(keySkuId);
		if (sku_id != null && !sku_id.isEmpty()) {
			Settings.Secure.putString(mContentResolver, keySkuId, sku_id);
		}
		
		McRegionImage mri = new McRegionImage(null);
		mri.updateInfoPropertiesFromReserved();
		 
	}

	/**
	 * For "/sdcard/pkg/a.xml" the parent becomes "/sdcard/pkg" and the output becomes
	 * "/sdcard/pkg/must.mst"; returns false if the file is missing or has no MUST element.
	 */
	public boolean setSource(String path) {
		File mustFile = new File(path);
		if (!mustFile.exists()) {
			return false;
		}

		mParentFolder = mustFile.getParent();
		mMustFilePath = String.format("%s/must.mst", mParentFolder);
		McXml xmlObject = new McXml(path);
		xmlObject.open();
		mJsonMust = (JSONObject) xmlObject.get(KEY_MUST);
		
		if (mJsonMust != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true when no output file exists, otherwise the result of deleting it.
	 */
	public boolean clean() {
		File mustFile = new File(mMustFilePath);
		if (mustFile.exists()) {
			return mustFile.delete();
		}
		return true;
	}

	private static boolean mIsApplied = false;

	/**
	 * Get information or value of options enforced by MUST
	 * 
	 * @param mustUri
	 *            the URI of target option, in the format of "must://block/path/item".
	 *            You can replace "block" with a specific block of MUST, such as device, settings...etc. 
	 *            And also you can replace "path" with the path inside a block. 
	 * @return the value of option enforced by MUST
	 */

	public String get(String mustUri) {
		Uri uri = Uri.parse(mustUri);
		String scheme = uri.getScheme();
		if (scheme == null || !scheme.equals("must")) {
			return null;
		}

		String module = uri.getHost();
		List<String> path = uri.getPathSegments();
		String item = null;
		if (path.size() > 1) {
			item = path.get(0);
		}
		String key = path.get(path.size() - 1);

		return get(module, item, key);
	}

	/**
	 * Get information or value of options enforced by MUST
	 * 
	 * @param module
	 *            indicate the major category such as device or settings set by MUST
	 * @param item
	 *            the item inside the module, or null
	 * @param key
	 *            specify the key name which stored in the module
	 * @return the value of option enforced by MUST
	 */
	public String get(String module, String item, String key) {
		// Only DEVICE and MSETTINGS are answered; every other module gives null.
		BLOCK block = BLOCK.get(module);
		switch (block) {
		case DEVICE:
			return new McDevice(mContext).get(item, key);
		case MSETTINGS:
			return new McSettings(mContext).get(item, key);
		}

		return null;
	}

	/**
	 * The raw value may be null, and McConvert decides the result in that case.
	 */
	public boolean getBoolean(String mustUri) {
		return McConvert.toBoolean(get(mustUri));
	}

	public float getFloat(String mustUri) {
		return McConvert.toFloat(get(mustUri));
	}

	public double getDouble(String mustUri) {
		return McConvert.toDouble(get(mustUri));
	}

	public boolean isDeviceInstalled(String deviceName) {
		String mustUri = String.format("must://device/%s/installed", deviceName);
		return getBoolean(mustUri);
	}
	
	/**
	 * Text without a URI scheme is parsed as XML; if parsing throws, mJsonMust keeps its previous
	 * value.
	 */
	public boolean setScript(String scriptMust) {
		Uri uri = Uri.parse(scriptMust);
		if (uri.getScheme() == null) {
			try {
				JSONObject jo = XML.toJSONObject(scriptMust);
				mJsonMust = jo.getJSONObject(KEY_MUST);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mJsonMust = toJSONObject(uri);
		}

		if (mJsonMust != null) {
			return true;
		} else {
			return false;
		}
	}
	
	private JSONObject toJSONObject(Uri uri) {
		JSONObject jsonMust = new JSONObject();
		if ("wifi".equals(uri.getHost())) {
			JSONObject jsonNetwork = new JSONObject();
			try {
				jsonMust.put("network", jsonNetwork);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			JSONObject jsonWifi = new JSONObject();

			Set<String> params = uri.getQueryParameterNames();
			
			for (String param : params) {
				try {
					jsonWifi.put(param, uri.getQueryParameter(param));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				jsonNetwork.put("wifi", jsonWifi);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jsonMust;
	}

	public void close() {
	}

	/**
	 * Get the distributor information of MUST file
	 *  
	 * @return distributor of MUST file
	 */

	public String getDistributor() {
		try {
			return mJsonMust.getString(keyDistributor);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the platform information of MUST file
	 *  
	 * @return platform of MUST file
	 */
	
	public String getPlatform() {
		try {
			return mJsonMust.getString(keyPlatform);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the platform version information of MUST file
	 *  
	 * @return platform version of MUST file
	 */
	public String getPlatformVersion() {
		try {
			return mJsonMust.getString(keyPlatformVersion);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the script version of the loaded MUST file
	 *  
	 * @return script version of MUST file
	 */
	public String getScriptVersion() {
		try {
			return mJsonMust.getString(KEY_SCRIPT_VERSION);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getCreatedDate() {
		try {
			return mJsonMust.getString(keyCreatedDate);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public String getUpdatedDate() {
		try {
			return mJsonMust.getString(keyUpdatedDate);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public String getDescription() {
		try {
			return mJsonMust.getString(keyDescription);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Cleared before each block's items run; if it is non-null after them, it is set as the
	 * preferred launcher.
	 */
	public static ComponentName mPreferredLauncher = null;

	/**
	 * Visits the top-level keys in JSONObject iteration order, one block call per key.
	 */
	public void apply(boolean apply) {
		Iterator<?> it = mJsonMust.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			apply(key, apply);
		}
	}

	/**
	 * Provide the interface of every block in MUST file
	 * 
	 * @param blockName
	 *            the name of blocks such as system, network...etc.
	 * @param apply
	 *            the action user desires. If it is true, the function will set the specific value to system, otherwise it will save all actions to MUST file
	 */
	public void apply(String blockName, boolean apply) {
		// Non-block keys are stored as strings, so a nested object is kept as its text.
		BLOCK block = BLOCK.get(blockName);
		if (block == BLOCK.UNKNOWN) {
			if (mJsonRoot == null) {
				mJsonRoot = new JSONObject();
			}
			try {
				mJsonRoot.putOpt(blockName, mJsonMust.optString(blockName));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}

		// A block whose value is not an object is skipped silently.
		JSONObject jsonBlock = mJsonMust.optJSONObject(blockName);

		if (jsonBlock == null) {
			return;
		}
		
		mPreferredLauncher = null;
		String removeAppWidgetItem = null;
		String uninstallItem = null;
		// Items whose lower-cased names end with "remove_appwidget" or "uninstall" run first,
		// before the other application items; the main loop then skips the remembered names.
		if (block == BLOCK.APPLICATION) {
			Iterator<?> it = jsonBlock.keys();
			// Ensure the sequence of remove_appwidget and uninstall
			while (it.hasNext()) {
				String itemName = (String) it.next();
				if (itemName.toLowerCase(Locale.getDefault()).endsWith("remove_appwidget")) {
					apply(new McApps(mContext), jsonBlock, itemName, apply);
					removeAppWidgetItem = itemName;
				} else if (itemName.toLowerCase(Locale.getDefault()).endsWith("uninstall")) {
					apply(new McApps(mContext), jsonBlock, itemName, apply);
					uninstallItem = itemName;
				}
			}
			    
		}

		Iterator<?> it = jsonBlock.keys();

		while (it.hasNext()) {
			String itemName = (String) it.next();
			if (itemName.equals(removeAppWidgetItem) || itemName.equals(uninstallItem)) {
				continue;
			}
			// FILE, LAUNCHER and the other blocks without a handler take in their items and do
			// nothing.
			switch (block) {
			case APPLICATION:
				apply(new McApps(mContext), jsonBlock, itemName, apply);
				break;
			case NETWORK:
				apply(new McNetwork(mContext), jsonBlock, itemName, apply);
				break;
			case SYSTEM:
				apply(new McSystem(mContext), jsonBlock, itemName, apply);
				break;
			case DEVICE:
				apply(new McDevice(mContext), jsonBlock, itemName, apply);
				break;
			case FILE:
				break;
			case BCR:
				apply(mBcr, jsonBlock, itemName, apply);
				break;
			case MDM:
				apply(new McMdm(mContext), jsonBlock, itemName, apply);
				break;
			case MSETTINGS:
				apply(new McSettings(mContext), jsonBlock, itemName, apply);
				break;
			case LAUNCHER:
				break;
			case BROWSER:
				break;
			case DOCUMENT:
				break;
			case ACCOUNT:
				break;
			case SECURITY:
				break;
			case INPUT:
				break;
			case DISPLAY:
				break;
			case SHELL:
				break;
			case UNKNOWN:
				break;
			}
		}
		if (mPreferredLauncher != null) {
			McApplication.setPreferredLauncher(mContext, mPreferredLauncher, false);
		}
		// One state per block, always with index 1 and the count of top-level keys as total.
		sendStateToListener(301, block, 1, mJsonMust.length());
	}

	/**
	 * An object item is passed once, an array item once per element (non-object elements arrive as
	 * null), and a string item goes to set or build; numbers and booleans are ignored.
	 */
	private void apply(MiMust must, JSONObject jsonBlock, String itemName, boolean apply) {
		Object settings = jsonBlock.opt(itemName);
		if (settings != null) {
			if (settings instanceof JSONObject) {
				apply(must, itemName, (JSONObject) settings, apply);
			} else if (settings instanceof JSONArray) {
				JSONArray settingArray = (JSONArray) settings;
				for (int i = 0; i < settingArray.length(); i++) {
					apply(must, itemName, settingArray.optJSONObject(i), apply);
				}
			} else if (settings instanceof String) {
				if (apply) {
					must.set(itemName, (String) settings);
				} else {
					must.build(itemName, (String) settings);
				}
			}
		}
		
		// A display item may name a wallpaper relative to the script folder. It is copied into the
		// reserved wallpaper folder only if its canonical path stays inside that folder, which
		// rejects names like "../x". Settings that are not a JSONObject are skipped.
		if (itemName.toLowerCase().equals("display") && settings instanceof JSONObject) {
			JSONObject display = (JSONObject) settings;
			String wallpaperPath = display.optString("wallpaper");
			String defaultPath = "/Reserved/Pic/wallpaper/";
			if(wallpaperPath != null && !wallpaperPath.isEmpty() && !wallpaperPath.startsWith(defaultPath)) {
				String sourcePath = String.format("%s/%s", mParentFolder, wallpaperPath);
				if (!isInsideFolder(String.valueOf(mParentFolder), sourcePath)) {
					return;
				}
				McFile destFile = new McFile(defaultPath);
				McFile file = new McFile(sourcePath);
				// A wallpaper already inside the destination folder is not copied again.
				if(!file.getParent().equals(destFile.getPath())) {
					destFile.delete(); //delete default wallpaper directory
					file.copyTo(destFile);
				}
			}
		} 
	}

	/**
	 * For folder "/sdcard/pkg", the path "/sdcard/pkg/../x.png" resolves to "/sdcard/x.png" and
	 * fails; the added separator also rejects "/sdcard/pkg2/x". A canonicalisation error returns
	 * false.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Routes to the handler's set when applying and to build when packing.
	 */
	private void apply(MiMust must, String itemName, JSONObject settings, boolean apply) {
		if (apply) {
			must.set(itemName, settings);
		} else {
			must.build(itemName, settings);
		}
	}

	/**
	 * Acts only after the default script has been stamped; if no script is held it loads the
	 * default one, then passes each "add_appwidget" item of the application block to McApps with
	 * the source.
	 */
	public void updateAppState(String source) {
		if(!isInitialized()) {
			return;
		}
		
		if(mJsonMust == null && hasDefaultMst()) {
			String defaultMust = getReservedPath(MUST_DEFAULT_MST);
			mMustEfd = new McEncryptedFileDrive(defaultMust, mCurrentKey);
			
			sendStateToListener(901, BLOCK.UNKNOWN, 0, 0);
			
			boolean needToUpdate = false;
			if (mMustEfd.load()) {
				mJsonMust = mMustEfd.getFile("/must.must").toJsonObject();
				if(mJsonMust == null) return; 
			}
		}

		if(mJsonMust == null) return;
		
		JSONObject jsonBlock = mJsonMust.optJSONObject("application");
		if (jsonBlock == null) {
			return;
		}
		Iterator<?> it = jsonBlock.keys();
		McApps apps = new McApps(mContext);

		while (it.hasNext()) {
			String itemName = ((String) it.next()).trim();
			if (itemName.equalsIgnoreCase("add_appwidget")) {
				apps.updateAppWidgetState(source, jsonBlock.opt(itemName));
			}
		}
		
	}

	public static String getParentPath() {
		return mParentFolder;
	}
	
	/**
	 * Absolute paths and URIs with a host are kept as they are; "img/a.png" with parent
	 * "/sdcard/mstTemp" becomes "/sdcard/mstTemp/img/a.png". Null, empty or no parent returns the
	 * input.
	 */
	public static String getActualPath(String path) {
		if (path == null || path.isEmpty() || (mParentFolder == null)) {
			return path;
		}
		
		if (path.charAt(0) == '/') {
			return path;
		} else {
			String host = Uri.parse(path).getHost();
			if(host != null) {
				return path;
			}
		}
		return String.format("%s/%s", mParentFolder, path);
	}

	/**
	 * Use this function to pack specify file into the MUST file 
	 * @param absPath path to the specific file
	 * @param newPath path to store the specify file in MUST file
	 */
	public static void addEmbededFile(String absPath, String newPath) {
		if (mFiles == null) {
			mFiles = new JSONArray();
		}
		mFiles.put(((new String[] {absPath, newPath})));
	}

	/**
	 * Delegates to the factory partition and returns its result.
	 */
	public static boolean stampSerial(String serial) {
		return McFactoryPartition.stampSerial(serial);
	}
	
	public static byte[] getDefaultCertKey() {
		return mKey;
	}
}
