/*
 * Routes language-related string keys: language goes to McLocale as a locale constant name,
 * spell_checker and spelling_correction are two names for the same McSpellChecker switch, and
 * keyboard sets the default input method by label through McInputMethod.
 */
package com.quanotra.cell.system;

import android.content.Context;

import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.util.McConvert;

/**
 * Support Language API.
 */
public class McLanguage extends McMustObject {
	private static final TYPE mType = TYPE.system;
	private static final String mName = "Language"; // element name
	
	enum KEY {
		language,
		spell_checker,
		spelling_correction,
		keyboard,
		unknown,
		;
		public static KEY get(String key) {
			try {
				return valueOf(key.toLowerCase());
			} catch (IllegalArgumentException ex) {
				return unknown;
			}
		}

	}
	
	public McLanguage(Context context) {
		super(context, mType, mName);
	}

	@Override
	protected boolean isKey(String key) {
		// Returns false for every key, as McInput does.
		return false;
	}

	@Override
	public String get(String key) {
		// Only the spell checker state can be read; every other key gives null.
		switch (KEY.get(key)) {
		case spell_checker:
		case spelling_correction:
			return McConvert.toString(new McSpellChecker(mContext).isEnabled());
		default:
			return null;
		}
	}

	@Override
	public void set(String key, String value) {
		set(KEY.get(key), value);
	}

	private void set(KEY sKey, String value) {
		switch (sKey) {
		case language: {
			// The value is a LOCALE constant name such as "us" or "Japan"; McLocale ignores names
			// outside that list.
			McLocale.setLocale(value);
		} break;
		case spell_checker: 
		case spelling_correction: {
			new McSpellChecker(mContext).enabled(McConvert.toBoolean(value));
		} break;
		case keyboard: {
			McInputMethod keyboard = new McInputMethod(mContext);
			keyboard.set(value);
		} break;
		default:
			break;
		}
	}
	
	@Override
	public void build(String key, String value) {
	}

}
