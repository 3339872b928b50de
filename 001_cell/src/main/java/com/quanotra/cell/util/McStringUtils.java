package com.quanotra.cell.util;

public class McStringUtils {

	/** The text of bytes read from a device (platform charset). */
	public static String toString(byte[] bytes) {
		// The platform default charset decides the text, so non-ASCII bytes can read differently
		// on another host.
		return bytes == null ? null : new String(bytes);
	}
}
