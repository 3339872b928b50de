package com.quanotra.cell.system;

import android.content.Context;
import android.os.SystemProperties;

import com.quanotra.cell.io.McReservedPartition;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The region image: the update_info file of the reserved partition holds the region's system
 * properties (such as persist.sys.rgimg.part_num) as one JSON object.
 */
public class McRegionImage {
	public static final String UPDATE_INFO = "update_info";
	public McRegionImage(Context context) {
	}

	/**
	 * Sets every property of the reserved update_info file; false when it is missing or not JSON.
	 */
	public boolean updateInfoPropertiesFromReserved() {
		// Nothing is read or set when the file is absent.
		File file = new File(McReservedPartition.getDirectory(), UPDATE_INFO);
		if (!file.exists()) {
			return false;
		}
		try {
			// The whole file is parsed before the first property is set, so malformed JSON changes
			// no property.
			JSONObject info = new JSONObject(new String(Files.readAllBytes(file.toPath())));
			Iterator<String> keys = info.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString turns numbers and booleans into text, and a nested object into its
				// JSON text.
				SystemProperties.set(key, info.optString(key));
			}
			return true;
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
}
