package com.quanotra.cell.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanotra.cell.util.McConvert;

/**
 * Named values kept in the app's shared preferences (one file, read by every process of the app).
 * Values are stored as text and converted on reading; each put is written at once.
 */
public class McPreferences {

	public static final String NAME = "cell_preferences";

	private final Context mContext;
	private SharedPreferences mPreferences;

	public McPreferences(Context context) {
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	public void open() {
		// MODE_MULTI_PROCESS makes a later getSharedPreferences call reload the file if another
		// process changed it. The flag is deprecated, hence the suppression.
		mPreferences = mContext.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
	}

	public void close() {
		// Dropping the reference makes the next access reopen the file, and so pick up changes
		// made by other processes.
		mPreferences = null;
	}

	private SharedPreferences preferences() {
		if (mPreferences == null) open();
		return mPreferences;
	}

	/** The stored text, or null when the key is not there. */
	public String getString(String key) {
		// getAll() is used instead of getString() so a value stored under another type, such as a
		// boolean or int, is read as its text rather than throwing ClassCastException.
		Object value = preferences().getAll().get(key);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : McConvert.toBoolean(value);
	}

	public int getInt(String key) {
		return McConvert.toInt(getString(key));
	}

	public void put(String key, String value) {
		// commit() blocks until the file is written. Its success result is ignored.
		preferences().edit().putString(key, value).commit();
	}

	public void put(String key, Object value) {
		// A null value reaches putString, which removes the key.
		put(key, value == null ? null : value.toString());
	}

	public void put(String key, boolean value) {
		putBoolean(key, value);
	}

	public void put(String key, int value) {
		put(key, Integer.toString(value));
	}

	public void putBoolean(String key, boolean value) {
		// Booleans are kept as the text "true" or "false".
		put(key, Boolean.toString(value));
	}
}
