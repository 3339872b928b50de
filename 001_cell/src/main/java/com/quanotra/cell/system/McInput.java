/*
 * Routes string keys for input settings to helper classes: keyboard goes to McInputMethod, while
 * pointer_speed and show_touches go to McPointer, with a new helper made on each call. Only
 * pointer_speed can be read back.
 */
package com.quanotra.cell.system;

import android.content.Context;

import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.util.McConvert;

/**
 * Support Input API.
 */
public class McInput extends McMustObject {
	private static final TYPE mType = TYPE.system;
	private static final String mName = "Input"; // element name

	enum KEY {
		keyboard,
		pointer_speed,
		show_touches,
		unknown,
		;
		/**
		 * Case is ignored by lowercasing before valueOf; unmatched names give unknown.
		 */
		public static KEY get(String key) {
			try {
				return valueOf(key.toLowerCase());
			} catch (IllegalArgumentException ex) {
				return unknown;
			}
		}
	}
	
	public McInput(Context context) {
		super(context, mType, mName);
	}

	@Override
	protected boolean isKey(String key) {
		// Returns false for every key, whatever KEY defines.
		return false;
	}

	@Override
	public String get(String key) {
		// Every other key, including keyboard and show_touches, gives null.
		if (KEY.get(key) == KEY.pointer_speed) {
			return McConvert.toString(new McPointer(mContext).getSpeedPercentage());
		}
		return null;
	}

	@Override
	public void set(String key, String value) {
		set(KEY.get(key), value);
	}
	
	private void set(KEY sKey, String value) {
		switch (sKey) {
		case keyboard: {
			McInputMethod keyboard = new McInputMethod(mContext);
			// The value is an input method label, which McInputMethod resolves to an id.
			keyboard.set(value);
		} break;
		case pointer_speed: {
			McPointer pointer = new McPointer(mContext);
			// The value is converted to an int with McConvert before it is passed on.
			pointer.setSpeed(McConvert.toInt(value));
		} break;
		case show_touches: {
			McPointer pointer = new McPointer(mContext);
			pointer.showTouches(McConvert.toBoolean(value));
		} break;
		default:
			break;
		}
	}
	
	@Override
	public void build(String key, String value) {
	}

}
