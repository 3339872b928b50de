package com.quanotra.cell.internet.httpd;

import java.io.Closeable;

public class McHttpUtil {

	/**
	 * Closes a stream or socket, ignoring null and any error on close.
	 */
	public static void safeClose(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			// Any exception on close, runtime ones included, is swallowed.
			closeable.close();
		} catch (Exception ignored) {
		}
	}
}
