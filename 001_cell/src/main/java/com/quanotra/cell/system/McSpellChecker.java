package com.quanotra.cell.system;

import android.content.Context;
import android.provider.Settings;

/**
 * The system spell checker switch (Settings.Secure spell_checker_enabled).
 */
public class McSpellChecker {
	private static final String SPELL_CHECKER_ENABLED = "spell_checker_enabled";

	private Context mContext;

	public McSpellChecker(Context context) {
		mContext = context;
	}

	public void enabled(boolean enable) {
		// Stored as 1 or 0; writing Settings.Secure needs WRITE_SECURE_SETTINGS.
		Settings.Secure.putInt(mContext.getContentResolver(), SPELL_CHECKER_ENABLED, enable ? 1 : 0);
	}

	/**
	 * An unset switch reads as enabled, as the platform treats it.
	 */
	public boolean isEnabled() {
		return Settings.Secure.getInt(mContext.getContentResolver(), SPELL_CHECKER_ENABLED, 1) != 0;
	}
}
