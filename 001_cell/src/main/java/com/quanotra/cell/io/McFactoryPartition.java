package com.quanotra.cell.io;

import android.os.SystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The factory partition of the device (/factory), which keeps the stamped serial number. The
 * system property PROP_DIRECTORY points it at another folder.
 */
public class McFactoryPartition {
	public static final String PROP_DIRECTORY = "persist.sys.factory.dir";
	private static final String DEFAULT_DIRECTORY = "/factory";
	public static final String SERIAL_FILE = "serial_number";

	public static String getDirectory() {
		// The default is used when the property is unset or empty.
		return SystemProperties.get(PROP_DIRECTORY, DEFAULT_DIRECTORY);
	}

	public static boolean stampSerial(String serial) {
		if (serial == null || serial.isEmpty()) {
			return false;
		}
		File file = new File(getDirectory(), SERIAL_FILE);
		// The mkdirs result is ignored, so a missing folder shows up as an IOException on open.
		file.getParentFile().mkdirs();
		// Overwrites an existing serial file.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Written in the platform charset (UTF-8 on Android), with no line end.
			out.write(serial.getBytes());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
