/*
 * Reads the lower-cased path segments of a settings URI, with the first segment as the category
 * and the last as the key.
 */
package com.quanotra.cell.util;

public class McSettingUri extends McUri {

	public McSettingUri(String uri) {
		super(uri);
	}

	public String getCategory() {
		return mPaths.get(0).toLowerCase();
	}

	/**
	 * With no keys, a two-segment path is read as category and key only, so the item needs at
	 * least three segments.
	 */
	public String getItem() {
		if(getKeyLength() > 0) {
			return (mPaths.size() < 2)? null: mPaths.get(1).toLowerCase();
		} else {
			return (mPaths.size() <= 2)? null: mPaths.get(1).toLowerCase();
		}
	}

	public String getKey() {
		return mPaths.get(mPaths.size() - 1).toLowerCase();
	}

	public String getCommand() {
		return getKey(0);
	}
}
