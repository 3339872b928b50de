package com.quanotra.cell.io;

import android.content.Context;
import android.os.SystemProperties;

import java.io.File;

/**
 * The reserved partition of the device (/Reserved): MUST scripts, apps and update info kept
 * across a factory reset. The system property PROP_DIRECTORY points it at another folder.
 */
public class McReservedPartition {
	public static final String PROP_DIRECTORY = "persist.sys.reserved.dir";
	private static final String DEFAULT_DIRECTORY = "/Reserved";

	public static String getDirectory() {
		return SystemProperties.get(PROP_DIRECTORY, DEFAULT_DIRECTORY);
	}

	/**
	 * Copies a file into the partition under the relative path, creating its folders.
	 */
	public static boolean copy(Context context, String sourcePath, String path) {
		// A leading slash in path still lands under the directory, since File joins parent and
		// child.
		File destination = new File(getDirectory(), path);
		// The parent is never null because the directory is above it. The mkdirs result is
		// ignored.
		destination.getParentFile().mkdirs();
		return McFile.copyFile(context, sourcePath, destination.getPath());
	}
}
