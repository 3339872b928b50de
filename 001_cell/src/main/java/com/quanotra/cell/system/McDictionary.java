/*
 * Applies JSON settings to the Android user dictionary. set(JSONObject) walks each top-level key,
 * maps it case-insensitively to KEY, and hands the value to the add or delete overloads. Those
 * overloads accept either one JSON object or an array of objects, read its "word" field (and
 * "shortcut" for add), and end in the public add or delete, which call the UserDictionary
 * provider. The string-based get, set, build and isKey overrides do nothing.
 */
package com.quanotra.cell.system;

import android.content.Context;
import android.provider.UserDictionary;

import com.quanotra.cell.must.McMustObject;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McDictionary extends McMustObject {
	private final static TYPE mType = TYPE.system;
	private final static String mName = "Dictionary";
	
	public enum KEY {
		add, delete, remove, unknown;

		/**
		 * Lower-cases the name first, so "ADD" and "Remove" match; any other name yields unknown.
		 */
		public static KEY get(String key) {
			try {
				return valueOf(key.toLowerCase());
			} catch (IllegalArgumentException e) {
				return unknown;
			}
		}
		
		public static boolean isKey(String key) {
			return (get(key) != unknown) ? true : false;
		}
	}

	public McDictionary(Context context) {
		super(context, mType, mName);
	}

	@Override
	protected boolean isKey(String key) {return false;}

	@Override
	public void build(String sKey, String sValue) {}
	
	@Override
	public String get(String key) {return null;}

	@Override
	public void set(String sKey, String sValue) {}
	
	public void add(String word, String shortcut) {
		// optString gives "" for a missing "word", so such entries are dropped here rather than
		// added as empty words.
		if(word == null || word.isEmpty()) return;
		
		// Frequency is fixed at 1, and a null locale stores the word for all locales.
		UserDictionary.Words.addWord(mContext, word, 1, shortcut, null);
	}
	
	private void add(JSONObject jsonValue) {
		String word = jsonValue.optString("word");
		String shortcut = jsonValue.optString("shortcut");
		
		add(word, shortcut);
	}
	
	/**
	 * Values that are neither an object nor an array, such as a plain string, are ignored.
	 */
	private void add(Object value) {
		if(value instanceof JSONObject)
			add((JSONObject)value);
		else if(value instanceof JSONArray) {
			JSONArray array = (JSONArray)value;
			for(int i=0; i<array.length(); ++i) {
				// A JSONException on one element is logged and the loop moves on to the next
				// index.
				try {
					add((JSONObject)array.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void delete(String word) {
		if(word == null || word.isEmpty()) return;
		
		// Matches the word exactly, so every row with that word is removed whatever its shortcut
		// or locale.
		final String DELETE_SELECTION = UserDictionary.Words.WORD + "=?";
		
		mContext.getContentResolver().delete(UserDictionary.Words.CONTENT_URI,
				DELETE_SELECTION, new String[]{word});
	}
	
	private void delete(JSONObject jsonValue) {
		String word = jsonValue.optString("word");
		
		delete(word);
	}
	
	private void delete(Object value) {
		if(value instanceof JSONObject)
			delete((JSONObject)value);
		else if(value instanceof JSONArray) {
			JSONArray array = (JSONArray)value;
			for(int i=0; i<array.length(); ++i) {
				try {
					delete((JSONObject)array.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void set(JSONObject jsonSettings) {
		if(jsonSettings == null) return;
		// The whole object is kept in the inherited field before any entry is applied.
		mJsonSettings = jsonSettings;
		
		Iterator<?> iterator = jsonSettings.keys(); 
		while(iterator.hasNext()) {
			String sKey = (String)iterator.next();
			KEY eKey = KEY.get(sKey);
			Object value = jsonSettings.opt(sKey);
			
			// Keys mapping to unknown match no case and are skipped; delete and remove are
			// synonyms.
			switch(eKey) {
			case add:
				add(value); break;
				
			case delete:
			case remove:
				delete(value); break;
			}
		}
	}
}
