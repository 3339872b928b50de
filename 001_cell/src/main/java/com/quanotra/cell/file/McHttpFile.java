package com.quanotra.cell.file;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A file on an HTTP server: tells whether it is there, reads it and saves it locally.
 */
public class McHttpFile {
	private URL mUrl;

	public McHttpFile(String url) throws MalformedURLException {
		mUrl = new URL(url);
	}

	public McHttpFile(Uri uri) throws MalformedURLException {
		this(uri.toString());
	}

	public boolean exists() {
		try {
			HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
			try {
				// Only status 200 counts. Any other status, or a connection failure, gives false.
				return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The file's content, or null when it cannot be read.
	 */
	public byte[] getBytes() {
		try {
			HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
			// getInputStream throws IOException for error statuses, so those responses also give
			// null.
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean saveAs(String path) {
		// A failed download passes null to saveToFile.
		return com.quanotra.cell.io.McFile.saveToFile(path, getBytes());
	}
}
