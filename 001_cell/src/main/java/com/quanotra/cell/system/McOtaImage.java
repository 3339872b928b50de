/*
 * Describes an OTA update package and finds, checks and installs one. An image comes from a zip on
 * disk, from bare identifiers, or from a server JSON reply in one of two layouts. A zip is first
 * signature-checked with RecoverySystem, then its updater-script is parsed for build date, device,
 * product and SKU. isNew compares those values with the running system's properties, and the
 * static searchUpdate methods use it to pick the newest zip across several storage folders. update
 * hands the chosen file to RecoverySystem for installation.
 */
package com.quanotra.cell.system;

import android.content.Context;
import android.net.Uri;
import android.os.RecoverySystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class McOtaImage {
	private static final String TAG = McOtaImage.class.getSimpleName();

	public static final String PROP_BUILD_DATE = "ro.build.date.utc";
	public static final String PROP_DEVICE_ID = "ro.product.device";

	public static final String PROP_PRODUCT_ID = "ro.quanotra.product";
	public static final String PROP_SKU_ID = "ro.quanotra.sku";
	public static final String PROP_REMOTE_URL = "ota.host_url";

	public static final String KEY_OTA_INFO = "otaInfo";
	public static final String KEY_OPTION = "option";
	public static final String KEY_FILE_INFO = "fileInfo";

	/**
	 * Action for broadcasting system update/ download progress. Use
	 * KEY_STATE, KEY_TOTAL and KEY_DOWNLOADED to show the state and
	 * size
	 */
	public static final String ACTION_PROGRESS = "ACTION.SYSTEM_UPDATE.PROGRESS";

	/** The download/ update state */
	public static final String KEY_STATE = "upadte.state";
	/**
	 * Progress states rise by ten from download start to ready, with failure set apart at 99; they
	 * are sent under KEY_STATE.
	 */
	public static final int STATE_DOWNLOAD_START = 11;
	public static final int STATE_DOWNLOADING = 21;
	public static final int STATE_DOWNLOAD_FINISHED = 31;
	public static final int STATE_VERIFYING = 41;
	public static final int STATE_IS_READY = 51;

	public static final int STATE_DOWNLOAD_FAILED = 99;
	
	public static final String KEY_TOTAL = "upadte.total";
	public static final String KEY_DOWNLOADED = "update.downloaded";

	public static final String OTA_DOWNLOAD_FOLDER = "/Reserved/ota/";

	// ---- brief info
	// --------------------------------------------------------------------------------------------------
	private String mProductId;
	private String mDeviceId;
	private String mSkuId;
	/**
	 * retrieve sets this to -1 when the updater-script holds no build date, and isOtaImage then
	 * rejects the image; JSON replies without a date leave 0.
	 */
	private long mBuildDate;
	private long mFileLength;
	private long mFileCheckSum;
	private String mFileName;
	private String mDisplayId;
	private String mBuildTags;

	// ---- other info
	// --------------------------------------------------------------------------------------------------
	private URL mHostUrl;
	private URL mResponseUrl;

	private boolean mForceToDownload;
	private boolean mForceToUpdate;
	/**
	 * Starts true, so only an explicit "enabled": false in the nested JSON layout disables an
	 * image.
	 */
	private boolean mIsEnabled = true;
	private String mDestination;
	private boolean mIsUserMode = false;
	
	/**
	 * Set only by the file-based constructors and searchOtaImage; update reads its path, so
	 * installation needs an image that holds a file.
	 */
	private File mFile;

	private static final String OTA_DEFAULT_FILENAME = "OTA_IMAGE.zip";

	public McOtaImage(String path) {
		this(new File(path));
	}

	public McOtaImage(File file) {
		searchOtaImage(file);
	}

	/**
	 * Each existing file that passes verifyPackage is parsed into the fields and deleted if it
	 * lacks product, SKU or build date. Folders are walked recursively in listFiles order, so when
	 * several files verify, the last one processed decides mFile and the identifiers.
	 */
	public void searchOtaImage(File file) {

		if (file.exists()) {
			// The signature check comes first, so a file that fails it is neither parsed nor
			// deleted.
			if (file.isFile() && verifyPackage(file)) {

				mFile = file;
				retrieve();

				if (!isOtaImage()) {
					mFile.delete();
				}
			} else if (file.isDirectory()) {
				for (File zipImage : file.listFiles()) {
					searchOtaImage(zipImage);
				}

			}
		}
	}

	/**
	 * Creates an image description from its identifiers only
	 */

	public McOtaImage(String productId, String skuId, long builddate) {
		mProductId = productId;
		mSkuId = skuId;
		mBuildDate = builddate;
	}

	/**
	 * Constructor for creating update image that will be downloaded
	 */
	public McOtaImage(String productId, String skuId, long builddate, String url) {
		mProductId = productId;
		mSkuId = skuId;
		mBuildDate = builddate;
		try {
			mHostUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public McOtaImage(String productId, String skuId, long builddate, File file) {
		mProductId = productId;
		mSkuId = skuId;
		mBuildDate = builddate;
		mFile = file;
	}

	/**
	 * The layout is chosen by which top-level key is present; with neither, the fields stay unset
	 * and isOtaImage returns false.
	 */
	public McOtaImage(Uri uri, JSONObject object) {
		if (object.has(PROP_PRODUCT_ID)) {
			patchProperties(uri, object);
		} else if (object.has(KEY_OTA_INFO)) {
			patchProperties2(uri, object);
		}
	}

	private void patchProperties(Uri uri, JSONObject object) {
		String prefix = "ota.";

		mIsUserMode = object.optBoolean(prefix
				+ McSystemUpdate.KEY.force_to_download.name(), false);
		mDeviceId = object.optString(PROP_DEVICE_ID);
		mProductId = object.optString(PROP_PRODUCT_ID);
		mSkuId = object.optString(PROP_SKU_ID);
		mBuildDate = object.optLong(PROP_BUILD_DATE);
		mForceToDownload = object.optBoolean(prefix
				+ McSystemUpdate.KEY.force_to_download.name(), false);
		mForceToUpdate = object.optBoolean(prefix
				+ McSystemUpdate.KEY.force_to_update.name(), false);

		String path = object.optString(prefix
				+ McSystemUpdate.KEY.host_url.name());
		patchHostUrl(uri, path);

		if (mHostUrl != null) {
			mFileName = mHostUrl.getFile();
			if (!mFileName.endsWith(".zip")) {
				mFileName = mFileName + ".zip";
			}
		} else {
			mFileName = OTA_DEFAULT_FILENAME;
		}
	}

	/**
	 * Reads the nested layout, which needs the fileInfo, otaInfo and option objects, because each
	 * is used without a null check.
	 */
	private void patchProperties2(Uri uri, JSONObject object) {

		JSONObject fileInfo = object.optJSONObject(KEY_FILE_INFO);

		mFileName = fileInfo.optString("fileName");
		mFileLength = fileInfo.optLong("length");
		mFileCheckSum = fileInfo.optLong("checksum");
		String path = fileInfo.optString("fileUrl");

		JSONObject otaInfo = object.optJSONObject(KEY_OTA_INFO);
		mDeviceId = otaInfo.optString("deviceId");
		mProductId = otaInfo.optString("productId");
		mSkuId = otaInfo.optString("skuId");
		mBuildDate = otaInfo.optLong("buildDate");
		mDisplayId = otaInfo.optString("displayId");
		mBuildTags = otaInfo.optString("buildTags");
		mIsEnabled = otaInfo.optBoolean("enabled", true);
		
		JSONObject option = object.optJSONObject(KEY_OPTION);
		mForceToDownload = option.optBoolean("forceToDownload", false);
		mForceToUpdate = option.optBoolean("foreceToInstall", false);
		mDestination = option.optString("saveTo");
		mIsUserMode = option.optBoolean("userMode", false);
		
		patchHostUrl(uri, path);
	}
	
	private void patchHostUrl(Uri uri, String path) {
		try {
			if (path != null && !path.isEmpty()) {
				Uri pathUri = Uri.parse(path);

				// relative paths are resolved against the given host
				if (pathUri.getHost() == null) {
					path = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort() + path;
				}
				mHostUrl = new URL(path);
			}
		} catch (MalformedURLException e) {
		}
	}
	public File getFile() {
		return mFile;
	}

	public long getBuildDate() {
		return mBuildDate;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public String getProductId() {
		return mProductId;
	}

	public String getSkuId() {
		return mSkuId;
	}

	public String getBuildTags() {
		return mBuildTags;
	}
	
	private final static String mSystemBuildTags = McSystemProperties.getProp("ro.build.tags");
	
	/**
	 * True only if the image has identifiers and was not disabled, and it either has no build tags
	 * or has exactly the running system's ro.build.tags; "test-keys" on a "release-keys" system
	 * gives false.
	 */
	public boolean isEnabled() {
		if (!isOtaImage()) {
			return false;
		}
			
		if (!mIsEnabled) {
			return false;
		}
		
		String buildTags = getBuildTags();

		if (buildTags == null || buildTags.isEmpty()) {
			return true;
		}
					
		return buildTags.equals(mSystemBuildTags);
	}

	public URL getUrl() {
		return mHostUrl;
	}

	public Uri getUri() {
		return mHostUrl != null ? Uri.parse(mHostUrl.toString()) : null;
	}

	public String getDestination() {
		return mDestination;
	}
	
	public String getDefaultDestination() {
		return OTA_DOWNLOAD_FOLDER + OTA_DEFAULT_FILENAME;
	}
	
	public boolean isUserMode() {
		return mIsUserMode;
	}

	public boolean isOtaImage() {
		return mProductId != null && !mProductId.isEmpty() && mSkuId != null
				&& !mSkuId.isEmpty() && mBuildDate != -1;
	}

	/**
	 * True for an image of the running product and SKU built after the running build.
	 */
	public boolean isNew() {

		if (!isOtaImage()) {
			return false;

		}
		// The date test is strict: if the running build is dated 1700, an image with the same
		// product and SKU dated 1800 is new, but one dated 1700 is not.
		return mProductId.equals(McSystemProperties.getProp(PROP_PRODUCT_ID))
				&& mSkuId.equals(McSystemProperties.getProp(PROP_SKU_ID))
				&& mBuildDate > McSystemProperties.getLong(PROP_BUILD_DATE);
	}

	public boolean forceToDownload() {
		return mForceToDownload;
	}

	public boolean forceToUpdate() {
		return mForceToUpdate;
	}
	
	/**
	 * Paths under "/mnt/sdcard" are rewritten to "/ext_sdcard" before the hand-off, so
	 * "/mnt/sdcard/ota/x.zip" becomes "/ext_sdcard/ota/x.zip"; an IOException from RecoverySystem
	 * yields false.
	 */
	public boolean update(Context context) {

		final String EXT_SDCARD_PATH = "/mnt/sdcard";
		final String EXT_SDCARD_UPDATE_PATH = "/ext_sdcard";

		String path;
		try {
			path = mFile.getPath();
			if (path.startsWith(EXT_SDCARD_PATH)) {
				path = path.replaceAll(EXT_SDCARD_PATH, EXT_SDCARD_UPDATE_PATH);
			}
			RecoverySystem.installPackage(context, new File(path));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String toString() {

		JSONObject jValue = new JSONObject();
		try {
			// mFile is null for images built from identifiers or JSON, so filePath is omitted for
			// them.
			jValue.putOpt("filePath", mFile != null ? mFile.getPath() : null);
			jValue.putOpt("buildDate", mBuildDate);
			jValue.putOpt("productId", mProductId);
			jValue.putOpt("deviceId", mDeviceId);
			jValue.putOpt("skuId", mSkuId);
			jValue.putOpt("displayId", mDisplayId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jValue.toString();
	}

	/**
	 * The running build date seeds the maximum, so only strictly newer zips compete. If the
	 * running build is dated 100 and the zips are dated 150 and 120, the 150 one wins whatever the
	 * listing order. Valid but outdated images are deleted when the given path starts with
	 * /Reserved or /sdcard.
	 */
	public static McOtaImage searchUpdate(String filename) {

		File dir = new File(filename);

		if (!dir.exists()) {
			return null;
		}

		// For a single file, a non-new image under /Reserved or /sdcard is deleted, and execution
		// then falls through to the directory scan, where listFiles() returns null.
		if (dir.isFile()) {
			McOtaImage image = new McOtaImage(dir);
			if (image.isNew()) {
				return image;
			} else if (image.isOtaImage() && (filename.startsWith("/Reserved")
					|| filename.startsWith("/sdcard"))) {
				dir.delete();
			}
		}

		McOtaImage found = null;
		File[] listFiles = dir.listFiles();
		if (listFiles == null) {
			return found;
		}

		long buildDate = McSystemProperties.getLong(PROP_BUILD_DATE);
		
		for (File otaFile : listFiles) {
			if (otaFile.isFile() && otaFile.getName().endsWith(".zip")) {
				McOtaImage it = new McOtaImage(otaFile);
				if (it.isNew()) {
					long otaBuildDate = it.getBuildDate();
					if (buildDate < otaBuildDate) {
						buildDate = otaBuildDate;
						found = it;
					}
				} 
				else if (it.isOtaImage()) {
					if (filename.startsWith("/Reserved")
							|| filename.startsWith("/sdcard")) {
						otaFile.delete();
					}
				}
			}
		}
		return found;
	}

	/**
	 * Only a strictly later date replaces the current pick, so on a tie the earlier location in
	 * the list wins.
	 */
	public static McOtaImage searchUpdate() {
		String[] destinations = { "/Reserved/ota", "/sdcard", "/mnt/ext_sdcard", "/usb1_storage" };

		McOtaImage found = null;
		for (String dir : destinations) {
			McOtaImage update = searchUpdate(dir);

			if (update != null) {

				if (update.isNew()) {
					if (found == null) {
						found = update;
					} else {
						if (update.getBuildDate() > found.getBuildDate()) {
							found = update;
						}
					}
				}
			}
		}

		return found;
	}

	/**
	 * No progress listener and no certificate file are passed, so the platform's default OTA
	 * certificates check the signature; any failure returns false.
	 */
	private boolean verifyPackage(File file) {
		if (file != null && file.exists()) {
			try {
				RecoverySystem.verifyPackage(file, null, null);
				return true;
			} catch (IOException e) {
				e.printStackTrace();

			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Only the first non-directory entry whose name ends with "updater-script" is parsed. If no
	 * such entry exists, the identifiers stay unset, isOtaImage is false, and searchOtaImage
	 * deletes the zip.
	 */
	private void retrieve() {
		final String BUILD_SCRIPT_FILE = "updater-script";

		try {

			ZipFile zipFile = new ZipFile(mFile);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();

			ZipEntry zipEntry;
			while (entries.hasMoreElements()) {
				zipEntry = entries.nextElement();
				String name = zipEntry.getName();
				if (name.endsWith(BUILD_SCRIPT_FILE) && !zipEntry.isDirectory()) {
					InputStream inStream = zipFile.getInputStream(zipEntry);
					retrieve(inStream);

					break;
				}
			}
			zipFile.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lines are joined without separators, and the finally block parses whatever was read, even
	 * when reading fails partway.
	 */
	private void retrieve(InputStream inStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inStream));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			String buildDate = lastSubString(sb, "ro.build.date.utc", "(", ",");
			mBuildDate = buildDate.isEmpty() ? -1 : Long.parseLong(buildDate);

			mDeviceId = subString(sb, "ro.product.device", "\"", "\"");

			mProductId = subString(sb, "ro.quanotra.product", "\"", "\"");

			mSkuId = subString(sb, "ro.quanotra.sku", "\"", "\"");
		}
	}

	/**
	 * Skips one character past the key, which is the quote that closes it, then returns the text
	 * between the next init and end. In getprop("ro.product.device") == "abc" this gives abc; if
	 * no end follows, the result is empty.
	 */
	private String subString(StringBuilder sb, String key, String init,
			String end) {
		int keyPosBegin = sb.indexOf(key);
		int begin = sb.indexOf(init, keyPosBegin + key.length() + 1) + 1;
		int begin1 = sb.indexOf(end, begin + 1);
		return begin < begin1 ? sb.substring(begin, begin1) : "";
	}

	/**
	 * Works backward from the key: the last comma before it and the last "(" before that comma
	 * bound the value. So less_than_int(1700000000, getprop("ro.build.date.utc")) yields
	 * 1700000000.
	 */
	private String lastSubString(StringBuilder sb, String key, String init,
			String end) {
		int keyPosBegin = sb.indexOf(key);
		int begin1 = sb.lastIndexOf(",", keyPosBegin);
		int begin0 = sb.lastIndexOf("(", begin1) + 1;
		return begin0 < begin1 ? sb.substring(begin0, begin1) : "";
	}
}
