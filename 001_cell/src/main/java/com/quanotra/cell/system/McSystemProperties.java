package com.quanotra.cell.system;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Reads and writes the platform's system properties (android.os.SystemProperties).
 */
public class McSystemProperties {
	private static final String TAG = McSystemProperties.class.getSimpleName();

	public McSystemProperties(Context context) {
	}

	/**
	 * Puts every name and value of the object as a system property.
	 */
	public void set(JSONObject object) {
		if (object == null) {
			return;
		}
		Iterator<?> it = object.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			// A failing key is logged by put and the remaining keys are still set.
			put(key, object.optString(key));
		}
	}

	public static String getProp(String key) {
		// An unset property reads as an empty string, never null.
		return SystemProperties.get(key);
	}

	public static String getString(String key) {
		return SystemProperties.get(key);
	}

	public static int getInt(String key) {
		// An unset or non-numeric property reads as 0.
		return getInt(key, 0);
	}

	public static int getInt(String key, int defaultValue) {
		return SystemProperties.getInt(key, defaultValue);
	}

	public static long getLong(String key) {
		// An unset or non-numeric property reads as 0.
		return SystemProperties.getLong(key, 0);
	}

	public static boolean put(String key, String value) {
		try {
			// The platform throws when it rejects the name, the value or the caller; that becomes
			// false.
			SystemProperties.set(key, value);
			return true;
		} catch (RuntimeException e) {
			Log.e(TAG, "Cannot set " + key + ": " + e);
			return false;
		}
	}

	/**
	 * True when a su binary stands in one of the usual places.
	 */
	public static boolean isRooted() {
		// Only checks that a file exists at these paths; it does not run it.
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su", "/vendor/bin/su" };
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The running kernel's version line (/proc/version), or its release when that cannot be read.
	 */
	public static String getKernelVersion() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/version"));
			// Only the first line is returned.
			String line = reader.readLine();
			if (line != null) {
				return line;
			}
		} catch (IOException e) {
			Log.w(TAG, "Cannot read /proc/version: " + e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
		// os.version holds only the kernel release, without the rest of the version line.
		return System.getProperty("os.version");
	}
}
