package com.quanotra.cell.application.browser;

/**
 * Names of the browser settings that McBrowser reads and writes, one row each in the browser's
 * home provider.
 */
public interface MiPreferenceKeys {
	/**
	 * These strings are the stored row names, so renaming one leaves values saved earlier under
	 * the old name.
	 */
	String PREF_HOMEPAGE = "homepage";
	String PREF_AUTOFILL_ENABLED = "autofill_enabled";
	String PREF_SHOW_SECURITY_WARNINGS = "show_security_warnings";
	String PREF_ACCEPT_COOKIES = "accept_cookies";
	String PREF_SAVE_FORMDATA = "save_formdata";
	String PREF_ENABLE_GEOLOCATION = "enable_geolocation";
	String PREF_REMEMBER_PASSWORDS = "remember_passwords";
	String PREF_TEXT_SIZE = "text_size";
}
