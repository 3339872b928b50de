package com.quanotra.cell.system;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Reads and writes Settings.Secure values.
 */
public class McSettingsSecure {
	private ContentResolver mContentResolver;

	public McSettingsSecure(Context context) {
		mContentResolver = context.getContentResolver();
	}

	public String get(String key) {
		return Settings.Secure.getString(mContentResolver, key);
	}

	public boolean set(String key, String value) {
		// Writing Settings.Secure needs WRITE_SECURE_SETTINGS, otherwise it throws.
		return Settings.Secure.putString(mContentResolver, key, value);
	}

	/**
	 * The value as a number; -1 when it is unset or not a number.
	 */
	public int getInt(String key) {
		// A stored -1 cannot be told apart from unset.
		return Settings.Secure.getInt(mContentResolver, key, -1);
	}

	public void set(JSONObject object) {
		if (object == null) {
			return;
		}
		Iterator<?> it = object.keys();
		while (it.hasNext()) {
			// Values are stored as text; a failed write is not reported and the rest continue.
			String key = (String) it.next();
			set(key, object.optString(key));
		}
	}
}
