package com.quanotra.cell.system;

import android.content.Context;
import android.provider.Settings;

import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.util.McConvert;

/**
 * The security settings of MUST: apps from unknown sources and visible passwords.
 */
public class McSecurity extends McMustObject {
	private static final TYPE mType = TYPE.system;
	private static final String mName = "Security"; // element name

	private static final String INSTALL_NON_MARKET_APPS = "install_non_market_apps";
	private static final String SHOW_PASSWORD = "show_password";

	enum KEY {
		unknown_sources,
		show_password,
		unknown;
		public static KEY get(String key) {
			try {
				// Keys match whatever their case; the key must not be null.
				return valueOf(key.toLowerCase());
			} catch (IllegalArgumentException ex) {
				return unknown;
			}
		}
	}

	public McSecurity(Context context) {
		super(context, mType, mName);
	}

	@Override
	protected boolean isKey(String key) {
		// The name "unknown" itself is not accepted as a key.
		return KEY.get(key) != KEY.unknown;
	}

	@Override
	public String get(String key) {
		switch (KEY.get(key)) {
		case unknown_sources:
			// Unknown sources lives in Settings.Secure and reads false when unset; show_password
			// lives in Settings.System and reads true when unset.
			return McConvert.toString(Settings.Secure.getInt(mContext.getContentResolver(), INSTALL_NON_MARKET_APPS, 0) != 0);
		case show_password:
			return McConvert.toString(Settings.System.getInt(mContext.getContentResolver(), SHOW_PASSWORD, 1) != 0);
		default:
			return null;
		}
	}

	@Override
	public void set(String key, String value) {
		switch (KEY.get(key)) {
		case unknown_sources:
			// Each switch is written to the same table it is read from, as 1 or 0.
			Settings.Secure.putInt(mContext.getContentResolver(), INSTALL_NON_MARKET_APPS, McConvert.toBoolean(value) ? 1 : 0);
			break;
		case show_password:
			Settings.System.putInt(mContext.getContentResolver(), SHOW_PASSWORD, McConvert.toBoolean(value) ? 1 : 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void build(String key, String value) {
	}
}
