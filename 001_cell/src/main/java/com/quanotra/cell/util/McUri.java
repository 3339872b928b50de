/*
 * Wraps an Android Uri and splits it once, at construction, into a type taken from the scheme, the
 * path segments and an array of query parameter names. The value getters read the wrapped Uri
 * again on each call rather than using cached values. Both constructors end in parse, so every
 * field is set before any getter runs.
 */
package com.quanotra.cell.util;

import android.net.Uri;

import java.util.List;
import java.util.Set;

public class McUri {
	public enum TYPE {
		unknown, must, cell, shell, file, http, https, ftp, text, bool;
		/**
		 * valueOf(null) throws NullPointerException, so a Uri with no scheme becomes text, while a
		 * scheme that names no constant, such as "mailto", becomes unknown.
		 */
		public static TYPE get(String type) {
			try {
				return TYPE.valueOf(type);
			} catch(IllegalArgumentException e) {
				return unknown;
			} catch(NullPointerException e) {
				return text;
			}
		}
	}
	
	//--------------------------------------------------------------------------------
	
	protected Uri mUri;
	protected TYPE mType;
	protected List<String> mPaths;
	protected String[] mKeys;
	
	//--------------------------------------------------------------------------------

	public McUri(String uri) {
		mUri = Uri.parse(uri);
		parse();
	}
	
	public McUri(Uri uri) {
		mUri = uri;
		parse();
	}
	
	private void parse() {
		this.mType = TYPE.get(mUri.getScheme());
		this.mPaths = mUri.getPathSegments();
		// For a non-hierarchical Uri such as "mailto:x", getQueryParameterNames throws and mKeys
		// is not assigned here.
		try {
			Set<String> keys = mUri.getQueryParameterNames();
			this.mKeys = new String[keys.size()];
			keys.toArray(mKeys);		
		} catch(UnsupportedOperationException e) {}
	}
	
	//--------------------------------------------------------------------------------
	
	public int getKeyLength() {
		return mKeys.length;
	}
	
	public String getKey(int index) {
		// An index at or past the end gives null; for example, with two keys, getKey(2) returns
		// null.
		return index < mKeys.length ? mKeys[index] : null;
	}
	
	public String[] getKeys() {
		return mKeys;
	}
	
	//--------------------------------------------------------------------------------
	
	public void setType(TYPE type) {
		// Replaces the type derived from the scheme; parse is not run again.
		this.mType = type;
	}
	
	//--------------------------------------------------------------------------------

	public TYPE getType() {
		return mType;
	}

	public String getString(String key) {
		return mUri.getQueryParameter(key);
	}
	
	public int getInt(String key) {
		return McConvert.toInt(getString(key));
	}

	public boolean getBoolean(String key) {
		return McConvert.toBoolean(getString(key));
	}

	@Override
	public String toString() {
		return mUri.toString();
	}

}
