package com.quanotra.cell.application.browser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.quanotra.cell.database.McContentValues;
import com.quanotra.cell.util.McConvert;

/**
 * Reads and writes browser settings through the browser's home content provider, one row per
 * category and key.
 */
public class McBrowser implements MiPreferenceKeys{
	private static final String HOME_AUTHORITY = "content://com.android.browser.home";
	
	private static final String CATEGORY_GENERAL = "general";
	private static final String CATEGORY_PRIVACY = "privacy";
	private static final String CATEGORY_ACCESSIBILITY = "accessibility";
	private static final String CATEGORY_ADVANCED = "advanced";
	private static final String CATEGORY_BANDWIDTH = "bandwidth";
	private static final String CATEGORY_LABS = "labs";
	private static final String CATEGORY_DEVELOPER = "developer";
	
	private static final String KEY_HOME_BASE		 = "browser/home_base";
	              
	protected enum TEXT_SIZE {
		LARGER, LARGEST, NORMAL, SMALLER, SMALLEST;
		
		/**
		 * valueOf is case sensitive, so "large" maps to NORMAL rather than LARGER; a null value
		 * throws NullPointerException, which this catch does not handle.
		 */
		public static TEXT_SIZE get(String value) {
			try {
				return valueOf(value);
			} catch (IllegalArgumentException ex) {
				return NORMAL;
			}
		}
	}
	
	Context 		mContext;
	ContentResolver	mContentResolver;

	public McBrowser(Context context) {
		mContext = context;
		mContentResolver = context.getContentResolver();
	}
	
	public String getHomepage() {
		return (String) getValue(CATEGORY_GENERAL, "homepage");
	}
	
	public boolean setHomepage(String url) {
		return setValue(CATEGORY_GENERAL, "homepage", url);
	}
	
	public String getHomeBase() {
		return Settings.Secure.getString(mContext.getContentResolver(), KEY_HOME_BASE);
	}
	
	/**
	 * Writes the secure setting first, then the homepage; the result reflects only the homepage
	 * update.
	 */
	public boolean setHomeBase(String url) {
		Settings.Secure.putString(mContext.getContentResolver(), KEY_HOME_BASE, url);
		return setHomepage(url);
	}
	
	public boolean isAutofillEnabled() {
		return McConvert.toBoolean(getValue(CATEGORY_GENERAL, "autofill_enabled"));
	}
	public boolean enableAutoFill(boolean bEnable) {
		return setValue(CATEGORY_GENERAL, "autofill_enabled", bEnable);
	}
	
	public boolean showSecurityWarning() {
		return McConvert.toBoolean(getValue(CATEGORY_PRIVACY, "show_security_warnings"));
	}
	
	public boolean showSecurityWarning(boolean bShow) {
		return setValue(CATEGORY_PRIVACY, "show_security_warnings", bShow);
	}
	
	public boolean acceptCookies() {
		return McConvert.toBoolean(getValue(CATEGORY_PRIVACY, "accept_cookies"));
	}
	
	public boolean acceptCookies(boolean bAccept) {
		return setValue(CATEGORY_PRIVACY, "accept_cookies", bAccept);
	}
	
	public boolean rememberFormdata() {
		return McConvert.toBoolean(getValue(CATEGORY_PRIVACY, "save_formdata"));
	}
	
	public boolean rememberFormdata(boolean bOn) {
		return setValue(CATEGORY_PRIVACY, "save_formdata", bOn);
	}
	
	public boolean isLocationEnabled() {
		return McConvert.toBoolean(getValue(CATEGORY_PRIVACY, "enable_geolocation"));
	}
	
	public boolean enableLocation(boolean bOn) {
		return setValue(CATEGORY_PRIVACY, "enable_geolocation", bOn);
	}
	
	public boolean rememberPassword() {
		return McConvert.toBoolean(getValue(CATEGORY_PRIVACY, "remember_passwords"));
	}
	
	public boolean rememberPassword(boolean bRemember) {
		return setValue(CATEGORY_PRIVACY, "remember_passwords", bRemember);
	}

	public String getTextSize() {
		return (String)getValue(CATEGORY_ACCESSIBILITY, "text_size");
	}
	
	/**
	 * Any name outside the enum falls back to NORMAL, e.g. "huge" is stored as "NORMAL";
	 * toUpperCase has no effect on names that are already upper case.
	 */
	public boolean setTextSize(String value){
		value = TEXT_SIZE.get(value).name();
		return setValue(CATEGORY_ACCESSIBILITY, "text_size", value.toUpperCase());
	}
	
	/**
	 * Retrieves data from the internal Home URI via a generic cursor
	 * @param category Category of the key you want to query
	 * @param key Settings name
	 * @return The actual value of the database field
	 */
	public Object getValue(String category, String key) {
		Cursor c;
		Object value = null;
		
		c = mContentResolver.query(getQueryUri(category, key), null, null, null, null);
		if(c != null) {
			// An empty cursor leaves the position invalid, so getType(0) below can throw; the
			// cursor is also never closed here.
			c.moveToFirst();
			// The returned object's type follows the stored column type, so callers cast or
			// convert it (getHomepage casts to String, the flags go through McConvert.toBoolean).
			switch(c.getType(0)) {
				case Cursor.FIELD_TYPE_NULL:
					break;
				case Cursor.FIELD_TYPE_INTEGER:
					value = c.getInt(0);
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					value = c.getFloat(0);
					break;
				case Cursor.FIELD_TYPE_STRING:
					value = c.getString(0);
					break;
				case Cursor.FIELD_TYPE_BLOB:
					value = c.getBlob(0);
					break;
			}
		}
		
		return value;
	}
	
	/**
	 * Sets data within the internal home URI
	 * @param category Category of the key you want to set
	 * @param key Settings' key
	 * @param value New value of this setting
	 * @return true if operation was successful, false otherwise
	 */
	public boolean setValue(String category, String key, Object value) {
		ContentValues cv = new ContentValues();
		// McContentValues.addValue places the value in cv under the key, typed from the object.
		McContentValues.addValue(cv, key, value);
		
		try {
			// Success means exactly one row was updated; zero rows or any exception from the
			// provider both return false.
			if(mContentResolver.update(getQueryUri(category), cv, null, null) == 1)
				return true;
			else
				return false;
		} catch (Exception ex) {
			return false;
		}
	}
	
	private Uri getQueryUri(String category) {
		return Uri.parse(String.format("%s/settings/%s", HOME_AUTHORITY, category));
	}
	
	private Uri getQueryUri(String category, String key) {
		return Uri.parse(String.format("%s/settings/%s/%s", HOME_AUTHORITY, category, key));
	}
	
}
