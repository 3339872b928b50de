package com.quanotra.cell.util;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Conversions between the value forms that settings, URIs, packets and tables hand around. */
public class McConvert {

	public static boolean toBoolean(int value) {
		return value != 0;
	}

	/** "true", "yes", "on" (any case) and non-zero numbers are true; null and the rest are false. */
	public static boolean toBoolean(String value) {
		if (value == null) return false;
		String s = value.trim().toLowerCase();
		if (s.equals("true") || s.equals("yes") || s.equals("on")) return true;
		return toDouble(s) != 0 || toLong(s) != 0;
	}

	public static boolean toBoolean(Object value) {
		if (value instanceof Boolean) return (Boolean) value;
		// Any non-zero number counts, so 0.5 is true.
		if (value instanceof Number) return ((Number) value).doubleValue() != 0;
		return toBoolean(value == null ? null : value.toString());
	}

	/** Decimal, or hexadecimal with a 0x prefix; a fraction is cut; true is 1; anything else 0. */
	public static int toInt(String value) {
		// The narrowing cast keeps the low 32 bits: "0x100000000" gives 0 and "4294967295" gives
		// -1.
		return (int) toLong(value);
	}

	public static int toInt(Object value) {
		return (int) toLong(value);
	}

	/** Big-endian: the first byte is the most significant. */
	public static int toInt(byte[] bytes) {
		return toInt(false, bytes);
	}

	/** lowFirst true: bytes[0] is the low byte (little-endian); false: bytes[0] is the high byte. */
	public static int toInt(boolean lowFirst, byte[] bytes) {
		int value = 0;
		for (int i = 0; i < bytes.length; i++) {
			// The & 0xFF stops a negative byte from sign-extending; {0x01,0x02} gives 258
			// big-endian and 513 with lowFirst. With more than four bytes, only the last four
			// shifted in survive.
			int b = bytes[lowFirst ? bytes.length - 1 - i : i] & 0xFF;
			value = (value << 8) | b;
		}
		return value;
	}

	/** size bytes of value; lowFirst true puts the low byte at index 0, false the high byte. */
	public static byte[] toByteArray(int size, boolean lowFirst, int value) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			// An int has four bytes, so positions past the fourth are zero, and a size under 4
			// drops the high bytes: size 2, lowFirst, 0x1234 gives {0x34,0x12}.
			byte b = (byte) (i < 4 ? value >>> (8 * i) : 0);
			bytes[lowFirst ? i : size - 1 - i] = b;
		}
		return bytes;
	}

	public static long toLong(Object value) {
		if (value instanceof Number) return ((Number) value).longValue();
		if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
		if (value == null) return 0;
		String s = value.toString().trim();
		try {
			// Only an unsigned 0x form is read as hex, so "0xFF" is 255, but "-0x10" misses the
			// prefix, fails both parses and ends as 0.
			if (s.startsWith("0x") || s.startsWith("0X")) return Long.parseLong(s.substring(2), 16);
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			// This is reached only for text that isn't a whole number: "true" is 1, "12.9" is cut
			// to 12, and "yes" or "false" is 0.
			if (s.equalsIgnoreCase("true")) return 1;
			return (long) toDouble(s);
		}
	}

	public static short toShort(Object value) {
		return (short) toLong(value);
	}

	public static float toFloat(Object value) {
		return (float) toDouble(value);
	}

	public static double toDouble(Object value) {
		if (value instanceof Number) return ((Number) value).doubleValue();
		if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
		if (value == null) return 0;
		try {
			return Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}

	public static String toString(String value) {
		return value;
	}

	public static String toString(boolean value) {
		return Boolean.toString(value);
	}

	public static String toString(Boolean value) {
		return toString((Object) value);
	}

	public static String toString(int value) {
		return Integer.toString(value);
	}

	/** Bytes stay as they are; other values give the bytes of their text. */
	public static byte[] toBlob(Object value) {
		// A byte[] comes back as the same array, uncopied; other text is encoded in the platform
		// default charset.
		if (value == null || value instanceof byte[]) return (byte[]) value;
		return value.toString().getBytes();
	}

	/** Turns written escapes (\r \n \t \b \f \0 \\ \" \' \xHH \\uHHHH) into the characters they name. */
	public static String toJavaString(String value) {
		// Text with no backslash is returned as the same string, with no building.
		if (value == null || value.indexOf('\\') < 0) return value;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// A backslash that ends the text is kept as it is.
			if (ch != '\\' || i + 1 == value.length()) {
				sb.append(ch);
				continue;
			}
			char esc = value.charAt(++i);
			switch (esc) {
			case 'r': sb.append('\r'); break;
			case 'n': sb.append('\n'); break;
			case 't': sb.append('\t'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case '0': sb.append('\0'); break;
			case 'x':
			case 'u':
				int len = esc == 'x' ? 2 : 4;
				try {
					// The hex digits follow the letter, so "\x41" gives 'A'. Too few characters
					// throw from substring, and bad digits throw from parseInt; both are caught
					// below.
					sb.append((char) Integer.parseInt(value.substring(i + 1, i + 1 + len), 16));
					i += len;
				} catch (RuntimeException e) {
					// When the digits fail, the backslash and letter are kept, and the characters
					// after them are copied later as plain text.
					sb.append('\\').append(esc);
				}
				break;
			// Any other escaped character stands for itself, which covers \\ \" and \'; "\q"
			// becomes "q".
			default: sb.append(esc); break;
			}
		}
		return sb.toString();
	}

	/** Upper case becomes lower case and lower case upper. */
	public static String toInversedString(String value) {
		if (value == null) return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (char ch : value.toCharArray()) {
			if (Character.isUpperCase(ch)) sb.append(Character.toLowerCase(ch));
			else if (Character.isLowerCase(ch)) sb.append(Character.toUpperCase(ch));
			else sb.append(ch);
		}
		return sb.toString();
	}

	/** The KeyEvent name of a key code, e.g. KEYCODE_F1. */
	public static String toKeyName(int keyCode) {
		return KeyEvent.keyCodeToString(keyCode);
	}

	/** Comma-separated text to its trimmed fields; null or empty text gives none. */
	public static String[] CSVtoStringArray(String csv) {
		// Blank text gives no fields rather than one empty field.
		if (csv == null || csv.trim().isEmpty()) return new String[0];
		// A limit of -1 keeps trailing empty fields, so "a,b," gives three. Quotes are not
		// honoured, so a comma inside quotes still splits.
		String[] fields = csv.split(",", -1);
		for (int i = 0; i < fields.length; i++) fields[i] = fields[i].trim();
		return fields;
	}

	public static List<String> CSVtoStringList(String csv) {
		return new ArrayList<String>(Arrays.asList(CSVtoStringArray(csv)));
	}

	public static Set<String> CSVtoStringSet(String csv) {
		// The set drops repeated fields and keeps the order they were first seen.
		return new LinkedHashSet<String>(Arrays.asList(CSVtoStringArray(csv)));
	}

	public static String toCSVString(String[] values) {
		return values == null ? null : toCSVString(Arrays.asList(values));
	}

	public static String toCSVString(List<String> values) {
		return toCSVString((Collection<String>) values);
	}

	public static String toCSVString(Set<String> values) {
		return toCSVString((Collection<String>) values);
	}

	private static String toCSVString(Collection<String> values) {
		// Values are joined as they are, so one holding a comma splits into two when read back
		// through CSVtoStringArray. A null element is written as "null".
		return values == null ? null : String.join(",", values);
	}
}
