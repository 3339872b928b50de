/*
 * Changes the device display language by reflection on ActivityManagerNative: it fetches the
 * global Configuration, sets its locale and userSetLocale fields, and sends it back with
 * updateConfiguration. String input is limited to the Locale constants listed in LOCALE, matched
 * by constant name without regard to case. Failures in the reflective chain are printed and leave
 * the language unchanged.
 */
package com.quanotra.cell.system;

import android.content.res.Configuration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public class McLocale {
	
	/**
	 * Maps Locale constant names to their values. For example, "us" is upper-cased to US and
	 * yields Locale.US.
	 */
	public enum LOCALE {
		CANADA            (Locale.CANADA),
		CANADA_FRENCH     (Locale.CANADA_FRENCH),
		CHINA             (Locale.CHINA),
		CHINESE           (Locale.CHINESE),
		ENGLISH           (Locale.ENGLISH),
		FRANCE            (Locale.FRANCE),
		FRENCH            (Locale.FRENCH),
		GERMAN            (Locale.GERMAN),
		GERMANY           (Locale.GERMANY),
		ITALIAN           (Locale.ITALIAN),
		ITALY             (Locale.ITALY),
		JAPAN             (Locale.JAPAN),
		JAPANESE          (Locale.JAPANESE),
		KOREA             (Locale.KOREA),
		KOREAN            (Locale.KOREAN),
		PRC               (Locale.PRC),
		ROOT              (Locale.ROOT),
		SIMPLIFIED_CHINESE(Locale.SIMPLIFIED_CHINESE),
		TAIWAN            (Locale.TAIWAN),
		TRADITIONAL_CHINESE(Locale.TRADITIONAL_CHINESE),
		UK                (Locale.UK),
		US                (Locale.US),
		;
		private Locale mLocale;
		private LOCALE(Locale locale) {
			mLocale = locale;
		}
		public static Locale get(String locale) {
			try {
				// Names outside the list make valueOf throw, which becomes null.
				return valueOf(locale.toUpperCase()).mLocale;
			} catch (IllegalArgumentException ex) {
				return null;
			}
		}
	}

    /**
     * Set the display language of device to locale.
     * @param locale
     */
	public static void setLocale(Locale locale) {
		// The process must be allowed to change the configuration (CHANGE_CONFIGURATION);
		// otherwise an invoke throws and the exception is only printed.
		try {
			Class<?> classActivityManagerNative = Class.forName("android.app.ActivityManagerNative");
			Method methodGetDefault = classActivityManagerNative.getMethod("getDefault");
			Object activityManagerNative = methodGetDefault.invoke(classActivityManagerNative);
			
			Method methodGetConfiguration = activityManagerNative.getClass().getMethod("getConfiguration");
			Object configuration = methodGetConfiguration.invoke(activityManagerNative);

			Field fieldLocale = configuration.getClass().getDeclaredField("locale");
			// Both fields are changed on the object that getConfiguration returned, and that same
			// object is sent back below, so the update carries the new locale.
			fieldLocale.set(configuration, locale);
			Field fieldUserSetLocale = configuration.getClass().getDeclaredField("userSetLocale");
			fieldUserSetLocale.setBoolean(configuration, true);
			
			Method methodUpdateConfiguration = activityManagerNative.getClass().getMethod("updateConfiguration", Configuration.class);
			methodUpdateConfiguration.invoke(activityManagerNative, configuration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setLocale(String locale) {
		Locale curLocale = LOCALE.get(locale);
		if (curLocale != null) {
			setLocale(curLocale);
		}
	}

	/**
	 * Reads the process default locale rather than querying the system configuration that
	 * setLocale changes.
	 */
	public Locale getLocale() {
		return Locale.getDefault();
	}
	
	/**
	 * Get country name of the default locale.
	 * @param iso: ISO name of country (not used).
	 */
	public String getCountryNameFromIso(String iso) {
		return getCountryNameFromIso(iso, Locale.getDefault());
	}
	
	/**
	 * Get country name of the given locale.
	 * @param iso: ISO name of country (not used).
	 * @param default_locale: locale whose country name is returned.
	 */
	public String getCountryNameFromIso(String iso, Locale default_locale) {
		return default_locale.getDisplayCountry();
	}
}
