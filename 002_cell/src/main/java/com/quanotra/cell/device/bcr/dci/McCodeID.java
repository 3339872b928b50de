package com.quanotra.cell.device.bcr.dci;

import android.util.Log;

import com.quanotra.cell.device.bcr.utility.BARCODE;

import java.util.HashMap;

public class McCodeID {

	private static final String BLOG_TAG = "USER_EVENT_LOG";
	private HashMap<String, BARCODE.TYPE[]> mCodeIdMap = null;

	public McCodeID(HashMap<String, BARCODE.TYPE[]> codeidMap) {
		// Keeps the caller's map by reference, so later changes to it are seen here.
		mCodeIdMap = codeidMap;
	}

	public BARCODE.TYPE getType(byte id) {
		// Writes a good-read or failed-read entry to the user event log.
		BARCODE.TYPE type = getType("" + (char) id);
		if (null != type) {
			Log.i(BLOG_TAG, "BCR: Good Read");
		} else {
			Log.i(BLOG_TAG, "BCR: Read NG");
		}

		if (type == null) {
			type = BARCODE.TYPE.UNKNOWN;
		}

		return type;
	}

	public BARCODE.TYPE[] getTypes(byte id) {
		BARCODE.TYPE[] result = mCodeIdMap.get("" + (char) id);
		if (result == null) {
			result = new BARCODE.TYPE[] { BARCODE.TYPE.UNKNOWN };
		}
		return result;
	}

	public BARCODE.TYPE getType(String id) {
		BARCODE.TYPE type = null;

		if (mCodeIdMap.get(id) != null) {
			type = mCodeIdMap.get(id)[0];
		} else {
			type = BARCODE.TYPE.UNKNOWN;
		}

		return type;
	}

	public BARCODE.TYPE[] getTypes(String id) {
		BARCODE.TYPE[] result = mCodeIdMap.get(id);
		if (result == null) {
			result = new BARCODE.TYPE[] { BARCODE.TYPE.UNKNOWN };
		}
		return result;
	}
}
