/*
 * Reads a fixed-position configuration code from the secure setting "configuration_id" and slices
 * it by character position into customer, barcode-reader, Wi-Fi, 3G, CPU and area fields. It also
 * uses that code, plus a remembered "current_bcr" preference, to open a barcode decoder through
 * McBcrConfigurationId. The constructor calls refresh, which caches both values; later changes to
 * either setting are not seen until refresh is called again.
 */
package com.quanotra.cell.system;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.quanotra.cell.device.bcr.McBcrConfigurationId;
import com.quanotra.cell.device.bcr.McBcrSettings;
import com.quanotra.cell.device.bcr.dci.McDCI;
import com.quanotra.cell.shell.McLauncherProvider;

public class McConfigurationId {
	private static final String TAG = McConfigurationId.class.getSimpleName();
	private static final String keySkuId = "configuration_id";
	
	/**
	 * Cached copy of the setting, null when the setting does not exist; every field getter slices
	 * this string, so the area code needs at least 14 characters.
	 */
	private String mConfigurationId;
	private String mPrefBCRId;	
	private Context mContext;
	
	/**
	 * @breif Constructor.
	 */
	public McConfigurationId(Context context) {
		mContext = context;
		refresh();
	}
	
	public String get() { return mConfigurationId; }
	
	/**
	 * Characters at indexes 4 and 5; the layout continues with BCR at 6-7, Wi-Fi at 8-9, 3G at 10,
	 * CPU at 11 and area at 12-13.
	 */
	public String getCustomerCode() { return mConfigurationId.substring(4, 6); };
	
	public boolean hasBcr() { 
		if(mConfigurationId == null)
			return false;
		// Any BCR code other than "00" counts as having a reader.
		return !getBcrCode().equals("00");
	}
	
	public boolean isCR8000() { 
		if(mConfigurationId == null)
			return false;
		return getBcrCode().equals("20");
	}
	
	/**
	 * Returns an empty string for a missing code, so callers can call equals on the result without
	 * a null check.
	 */
	public String getBcrCode() { 
		if(mConfigurationId == null)
			return "";
		return mConfigurationId.substring(6, 8); 
	}
	
	public boolean hasWifi() { return !getWifiCode().equals("00"); }
	
	public String getWifiCode() { return mConfigurationId.substring(8, 10); }
	
	public boolean has3g() { return !get3gCode().equals("0"); }
	
	public String get3gCode() { return mConfigurationId.substring(10, 11); }
	
	public String getCpuCode() { return mConfigurationId.substring(11, 12); }
	
	public String getAreaCode() { return mConfigurationId.substring(12, 14); }
	
	/**
	 * @brief Initialize the BCR Decoder.
	 */
	public McDCI getBcrInstance() {
		// Tries three sources in order and keeps the first decoder that opens: the remembered
		// preference ID, then the BCR code from the configuration ID, then detection with no ID.
		McDCI mDCI = null;
		
		String TAG_PACKAGE  = mContext.getPackageName();
		String TAG_READER = "com.cell.bcr.reader";
		
		// Find bcr decoder by previous installed one.
		if(mPrefBCRId != null && !mPrefBCRId.isEmpty()) {
			Log.d(TAG, "Opening with previous installed : " + mPrefBCRId);
			mDCI = McBcrConfigurationId.getNewInstance(mContext, mPrefBCRId);
			if(mDCI == null)
				Log.d(TAG, "Previous installed one might be different with current decoder.");
		} 		
		// Find bcr decoder by SKU ID.
		if( mDCI == null) {
			if(mConfigurationId == null || mConfigurationId.isEmpty()) {
				Log.d(TAG, "SKU is 'unknown', hide the BCR icon before detection");
				// Launcher entries for this package and the reader package are hidden here and are
				// not shown again by this method, even if detection later succeeds.
				McLauncherProvider.hideApp(mContext, TAG_PACKAGE);
				McLauncherProvider.hideApp(mContext, TAG_READER);
			} else {
				if(!hasBcr()) {
					Log.d(TAG, "SKU is 'Non BCR', hide the BCR icon before detection");
					McLauncherProvider.hideApp(mContext, TAG_PACKAGE);
					McLauncherProvider.hideApp(mContext, TAG_READER);
				}
				// For a non-BCR code this is "00", and opening is still attempted with it after
				// the icons are hidden.
				String bcr_id = getBcrCode();
				Log.d(TAG, "Opening with SKU ID: "+bcr_id);
				mDCI = McBcrConfigurationId.getNewInstance(mContext, bcr_id);
				if(mDCI==null)
					Log.d(TAG, "SKU ID might be wrong with current decoder.");
			}
		} else {
			Log.d(TAG, "Previous installed one is matched with current decoder.");
		}
		if(mDCI==null) {
			Log.d(TAG, "Detecting decoder.");
			mDCI = McBcrConfigurationId.getNewInstance(mContext);
			if(mDCI == null)
				Log.d(TAG, "Decoder might not be installed or defected.");
		}
		
		if(mDCI != null) {
			String fw = mDCI.getDecoderVersion();
			// A decoder that reports no firmware version is treated as a failed open, and null is
			// returned even though an instance was created.
			if(fw == null)
				return null;
			// A firmware mismatch is only logged; the decoder is still returned.
			if(!fw.equals(mDCI.getFactoryVersion()))
				Log.d(TAG, "F/W version doesn't match. Some feature may not be supported.");
		}
    			
		return mDCI;
	}

	/**
	 * @brief Updating the parameters cached in current instance.
	 */
	public void refresh() {
		mConfigurationId = Settings.Secure.getString(mContext.getContentResolver(), keySkuId);
		mPrefBCRId = getBcrFromPref();
	}
	
	/**
	 * Static write; existing instances keep their cached value until refresh is called.
	 */
	public static void set(Context context, String id) {
		Settings.Secure.putString(context.getContentResolver(), keySkuId, id);
	}
	
	/**
	 * @brief Read the 'current_bcr' settings through McBcrSettings.
	 */
	public String getBcrFromPref() {
		// The stored preference string is mapped to an ID by McBcrConfigurationId.getId before it
		// is cached.
		String key = McBcrSettings.getPreferenceString(mContext, "current_bcr");
		return McBcrConfigurationId.getId(key);
	}
	
	/**
	 * Performs the same read as refresh, but without an instance or caching.
	 */
	public static String getRegiionId(Context context) {
		return Settings.Secure.getString( context.getContentResolver(), keySkuId);
	}	
}
