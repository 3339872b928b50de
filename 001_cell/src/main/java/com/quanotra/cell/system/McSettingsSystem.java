package com.quanotra.cell.system;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Writes and reads Settings.System values.
 */
public class McSettingsSystem {
	private ContentResolver mContentResolver;

	public McSettingsSystem(Context context) {
		mContentResolver = context.getContentResolver();
	}

	public String get(String key) {
		return Settings.System.getString(mContentResolver, key);
	}

	public boolean set(String key, String value) {
		// Writing Settings.System needs the write-settings permission.
		return Settings.System.putString(mContentResolver, key, value);
	}

	public void set(JSONObject object) {
		if (object == null) {
			return;
		}
		Iterator<?> it = object.keys();
		while (it.hasNext()) {
			// Each value is stored as its text; a failed single write is not reported and the rest
			// still run.
			String key = (String) it.next();
			set(key, object.optString(key));
		}
	}
}
