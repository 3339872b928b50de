package com.quanotra.cell.database;

import android.content.ContentResolver;
import android.content.Context;

import com.quanotra.cell.util.McConvert;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Android 系統讀取 App 設定封裝, 使用 Android 系統設定 Api, 寫入, 以, get 字眼做後續多個數值讀取 */
public class Settings
{
	private ContentResolver mContentResolver; 
	
	public Settings(Context context) {
		mContentResolver = context.getContentResolver();
	}

	/** 用資料型別自動判斷寫入 */
	public void put(String key, Object dataValue) {
		// The value's runtime type picks the writer; a Boolean goes in as 1 or 0 for getBoolean;
		// Double, null and other types match no branch and are silently dropped.
		if (dataValue instanceof String) {
			this.putString(key, (String) dataValue);
		} else if (dataValue instanceof Integer) {
			this.putInt(key, (Integer) dataValue);
		} else if (dataValue instanceof Long) {
			this.putLong(key, (Long) dataValue);
		} else if (dataValue instanceof Float) {
			this.putFloat(key, (Float) dataValue);
		} else if (dataValue instanceof Boolean) {
			this.putInt(key, (Boolean) dataValue ? 1 : 0);
		} else if (dataValue instanceof Set) {				// Set
			this.putStringSet(key, (Set<String>) dataValue);
		} else if (dataValue instanceof ArrayList) {		// List
			this.putStringList(key, (ArrayList<String>) dataValue);
		} else if (dataValue instanceof String[]) {			// Array
			this.putStringArray(key, (String[]) dataValue);
		}
		
	}
	
	/** 字串 */
	private void putString(String key, String value) {
		// All writes go to Android's system settings table, which needs the WRITE_SETTINGS
		// permission.
		android.provider.Settings.System.putString(mContentResolver, key, value);
	}
	
	/** 字串集 */
	private void putStringSet(String key, Set<String> strSet) {
		// Collections are stored as one CSV string and read back with the matching CSVto helpers
		// below.
		android.provider.Settings.System.putString(mContentResolver, key, McConvert.toCSVString(strSet));
	}
	
	/** 字串表 */
	private void putStringList(String key, List<String> strList) {
		android.provider.Settings.System.putString(mContentResolver, key, McConvert.toCSVString(strList));
	}
	
	/** 字串陣列 */
	private void putStringArray(String key, String[] strArray) {
		android.provider.Settings.System.putString(mContentResolver, key, McConvert.toCSVString(strArray));
	}
	
	/** 整數 */
	private void putInt(String key, int value) {
		android.provider.Settings.System.putInt(mContentResolver, key, value);
	}
	
	/** 長整數 */
	private void putLong(String key, long value) {
		android.provider.Settings.System.putLong(mContentResolver, key, value);
	}
	
	/** 單精度浮點數 */
	private void putFloat(String key, float value) {
		android.provider.Settings.System.putFloat(mContentResolver, key, value);
	}
	
	/** 字串 */
	public String getString(String key) {
		return android.provider.Settings.System.getString(mContentResolver, key);
	}

	/** 取得 Set 型態的字串 */
	public Set<String> getStringSet(String key) {
		return McConvert.CSVtoStringSet(this.getString(key));
	}
	
	/** 取得 List 型態的字串 */
	public List<String> getStringList(String key) {
		return McConvert.CSVtoStringList(this.getString(key));
	}
	
	/** 取得字串陣列 */
	public String[] getStringArray(String key) {
		return McConvert.CSVtoStringArray(this.getString(key));
	}
	
	/** 取得整數 */
	public int getInt(String key) {
		// A missing key reads as 0 rather than throwing.
		return this.getInt(key, 0);
	}
	
	/** 取得整數, 如果資料不存在, 回傳預設值 */
	public int getInt(String key, int defaultValue) {
		return android.provider.Settings.System.getInt(mContentResolver, key, defaultValue);
	}
	
	/** 取得長整數 */
	public long getLong(String key) {
		return this.getLong(key, 0);
	}
	
	/** 取得長整數, 如果資料不存在, 回傳預設值 */
	public long getLong(String key, long defaultValue) {
		return android.provider.Settings.System.getLong(mContentResolver, key, defaultValue);
	}
	
	/** 取得單精度浮點數 */
	public float getFloat(String key) {
		return this.getFloat(key, 0);
	}
	
	/** 取得單精度浮點數, 如果資料不存在, 回傳預設值 */
	public float getFloat(String key, float defaultValue) {
		return android.provider.Settings.System.getFloat(mContentResolver, key, defaultValue);
	}
	
	/** 取得布林值 */
	public boolean getBoolean(String key) {
		// put stores a Boolean as 1 or 0; any non-zero int reads as true.
		if (getInt(key) != 0) {
			return true;
		}
		return false;
	}
	
	/** 尚未支援, 固定回傳 null */
	public byte[] getBlob(String key) {
		return null;
	}
}
