package com.quanotra.cell.database;

import android.content.ContentValues;

public class McContentValues {

	/** Puts value under key with the type it has; other objects go in as their text, null as null. */
	public static void addValue(ContentValues cv, String key, Object value) {
		// Null must be tested first: it fails every instanceof and would otherwise reach
		// value.toString() and throw.
		if (value == null) cv.putNull(key);
		else if (value instanceof String) cv.put(key, (String) value);
		else if (value instanceof Integer) cv.put(key, (Integer) value);
		else if (value instanceof Long) cv.put(key, (Long) value);
		else if (value instanceof Short) cv.put(key, (Short) value);
		else if (value instanceof Byte) cv.put(key, (Byte) value);
		else if (value instanceof Float) cv.put(key, (Float) value);
		else if (value instanceof Double) cv.put(key, (Double) value);
		else if (value instanceof Boolean) cv.put(key, (Boolean) value);
		else if (value instanceof byte[]) cv.put(key, (byte[]) value);
		else cv.put(key, value.toString());
	}
}
