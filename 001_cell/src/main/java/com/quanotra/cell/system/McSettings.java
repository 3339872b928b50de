package com.quanotra.cell.system;

import android.content.Context;
import android.net.Uri;

import com.quanotra.cell.database.McPreferences;
import com.quanotra.cell.must.MiMust;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The msettings block of MUST: the program's own settings, kept in its preferences as
 * "item.key" (or "item" for a plain value).
 */
public class McSettings implements MiMust {
	private Context mContext;

	public McSettings(Context context) {
		mContext = context;
	}

	@Override
	public String get(String name) {
		// Every call opens and closes the preferences.
		McPreferences preference = new McPreferences(mContext);
		preference.open();
		String value = preference.getString(name);
		preference.close();
		return value;
	}

	@Override
	public String get(String name, String key) {
		if (name == null || name.isEmpty()) {
			return get(key);
		}
		// Stored keys: ("wifi", "ssid") gives "wifi.ssid"; ("wifi", null) gives "wifi"; (null,
		// "ssid") gives "ssid".
		return key == null || key.isEmpty() ? get(name) : get(name + "." + key);
	}

	/**
	 * must://msettings/item/key, or must:///msettings/item/key as McMustQuery writes it.
	 */
	@Override
	public String get(Uri uri) {
		List<String> path = uri.getPathSegments();
		int first = "msettings".equalsIgnoreCase(uri.getHost()) ? 0 : 1;
		String name = path.size() > first ? path.get(first) : null;
		String key = path.size() > first + 1 ? path.get(first + 1) : null;
		return get(name, key);
	}

	@Override
	public void set(String name, String value) {
		McPreferences preference = new McPreferences(mContext);
		preference.open();
		preference.put(name, value);
		preference.close();
	}

	@Override
	public void set(String name, JSONObject settings) {
		// Null name or object changes nothing; nested values are stored as their JSON text.
		if (name == null || settings == null) {
			return;
		}
		Iterator<?> it = settings.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			set(name + "." + key, settings.optString(key));
		}
	}

	@Override
	public void build(String name, String key) {
	}

	@Override
	public void build(String name, JSONObject settings) {
	}
}
