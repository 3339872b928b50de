/*
 * Keeps named profiles of settings as one JSON root, stored as a string under mName in
 * preferences. The root holds "curProfile" and one object per profile, and mCurSetting is the
 * active profile's object inside it, so set edits the root directly. Values are addressed by
 * category, optional item and key, all lowercased. Each set marks the root dirty, saves it unless
 * save-immediately is off, and then calls the subclass's change callback.
 */
package com.quanotra.cell.database;

import android.content.Context;

import com.quanotra.cell.file.McFile;
import com.quanotra.cell.util.McConvert;
import com.quanotra.cell.util.McSettingUri;
import com.quanotra.cell.util.McTime;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public abstract class McSettings {
	protected String mName;
	protected Context mContext;
	protected JSONObject jsonRoot, mCurSetting;
	protected String mOrgSetting;
	
	protected boolean isUpdated = false;
	protected String mCurrentProfileName = "default";
	protected boolean mSaveImmediately = true, mLock = false;
	
	public McSettings(Context context, String name) {
		mContext = context;
		mName = name;
		open();
	}
	
	protected abstract void broadcatSettingChanged();
	
	public boolean open() {

		McPreferences preference = new McPreferences(mContext);
		preference.open();
		String settings = preference.getString(mName);
		preference.close();
		
		try {
			if (settings == null || settings.isEmpty()) {
				jsonRoot = new JSONObject();
				jsonRoot.put("curProfile", mCurrentProfileName);
			} else {
				jsonRoot = new JSONObject(settings);
				// A stored root without "curProfile" gives the empty string from optString, which
				// then serves as the profile name.
				mCurrentProfileName = jsonRoot.optString("curProfile");
				mCurSetting = jsonRoot.optJSONObject(mCurrentProfileName);
			}
		} catch (JSONException e) {
		}
		
		// This second step runs even if parsing failed, so a root and an active profile always
		// exist afterwards. A new profile holds only "Name", which is the state isNew checks for.
		// mOrgSetting keeps a string snapshot of a loaded profile.
		try {
			if (jsonRoot == null) {
				jsonRoot = new JSONObject();
				jsonRoot.put("curProfile", mCurrentProfileName);
			}
		
			if (mCurSetting == null) {
				mCurSetting = new JSONObject();
				mCurSetting.put("Name", mCurrentProfileName);
				jsonRoot.put(mCurrentProfileName, mCurSetting);
			} else {
				mOrgSetting = mCurSetting.toString();
			}
		} catch (JSONException e) {
		}

		return true;
	}

	/**
	 * Switches the active profile. A profile not yet in the root is created as a copy of the
	 * current profile with its Name replaced.
	 */
	public boolean open(String profileName) {
		if (jsonRoot == null)
			open();

		mCurrentProfileName = profileName;
		try {
			jsonRoot.put("curProfile", mCurrentProfileName);
		} catch(JSONException e){
			e.printStackTrace();
		}
		
		// The snapshot is taken before mCurSetting is reassigned, because it is the source of the
		// copy.
		String curSetting = mCurSetting.toString();

		mCurSetting = jsonRoot.optJSONObject(mCurrentProfileName);

		try {
			if (mCurSetting == null) {
				mCurSetting = new JSONObject(curSetting);
				mCurSetting.put("Name", mCurrentProfileName);
				jsonRoot.put(mCurrentProfileName, mCurSetting);
			}
			else {
				mOrgSetting = mCurSetting.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}

	public void close(){
		
	}
	
	public void lock(boolean enable) {
		mLock = enable;
	}

	public boolean isLocked() {
		return mLock;
	}

	public JSONObject getSettings() {
		return mCurSetting;
	}

	/**
	 * A profile with only its "Name" entry counts as new.
	 */
	public boolean isNew() {
		if (mCurSetting.length() == 1)
			return true;

		return false;
	}

	public boolean isUpdated() {
		return isUpdated;
	}

	public void setSaveImmediately(boolean enable) {
		mSaveImmediately = enable;
	}

	public void remove(String profileName) {
		jsonRoot.remove(profileName);
		isUpdated = true;
	}

	/**
	 * Does nothing unless something changed. Otherwise it writes the whole root, with every
	 * profile, and not just the active one.
	 */
	public void save() {
		if (!isUpdated) return;
		
		mOrgSetting = mCurSetting.toString();

		McPreferences preference = new McPreferences(mContext);
		preference.open();
		preference.put(mName, jsonRoot.toString());
		preference.close();

		isUpdated = false;
	}

	public void saveAs(String profileName) {
		mCurrentProfileName = profileName;
		
        try {
			if (mOrgSetting != null && !mOrgSetting.isEmpty()) {
				jsonRoot.put(mCurrentProfileName, new JSONObject(mOrgSetting));
			}

			jsonRoot.put("curProfile", mCurrentProfileName);
	
			// The copy is a separate object, so edits after the switch do not reach the profile it
			// came from. The new profile is saved at once.
			mCurSetting = new JSONObject(mCurSetting.toString());
			mCurSetting.put("Name", profileName);
			jsonRoot.put(mCurrentProfileName, mCurSetting);
			mOrgSetting = mCurSetting.toString();
	
			isUpdated = true;
			save();
		} catch (JSONException e) {
		}
	}
	
	public void saveToJson(String fileName){
		if (jsonRoot == null) return;
		
		McFile file = new McFile(fileName);
		file.save(jsonRoot.toString().getBytes());
	}

	public void saveToXml(String fileName) {
		if (jsonRoot == null) return;
		
		try {
			String xml = XML.toString(jsonRoot);
			McFile file = new McFile(fileName);
			file.save(xml.getBytes());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the whole root from the file and reactivates the profile the file names, or keeps
	 * the current name if it names none. The result is then saved to preferences.
	 */
	public void loadFromJson(String fileName){
		McFile file = new McFile(fileName);
		String contents = new String(file.getBytes());
		
		try {
			jsonRoot = new JSONObject(contents);
			open(jsonRoot.optString("curProfile", mCurrentProfileName));
			isUpdated = true;
			save();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void loadFromXml(String fileName){
		McFile file = new McFile(fileName);
		String contents = new String(file.getBytes()); 
		try {
			jsonRoot = XML.toJSONObject(contents);
			open(jsonRoot.optString("curProfile", mCurrentProfileName));
			isUpdated = true;
			save();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Looks up a value addressed by a setting URI (category, item, key)
	public String getString(String uri) {
		McSettingUri m = new McSettingUri(uri);
		return getString(m.getCategory(), m.getItem(), m.getKey());
	}

	/**
	 * Names are lowercased, so they match what set stored whatever their case. A missing category
	 * or item gives null, but a missing key inside an existing one gives the empty string from
	 * optString.
	 */
	public String getString(String category, String item, String key) {
		category = category == null ? null : category.toLowerCase();
		item = item == null ? null : item.toLowerCase();
		key = key == null ? null : key.toLowerCase();

		JSONObject jsonCategory = mCurSetting.optJSONObject(category);
		if (jsonCategory != null) {
			if (item == null || item.isEmpty()) {
				return jsonCategory.optString(key);
			} else {
				JSONObject jsonItem = jsonCategory.optJSONObject(item);
				if (jsonItem != null) {
					return jsonItem.optString(key);
				}
			}
		}

		return null;
	}

	public boolean getBoolean(String category, String item, String key) {
		return McConvert.toBoolean(getString(category, item, key));
	}

	public int getInteger(String category, String item, String key) {
		return McConvert.toInt(getString(category, item, key));
	}

	public long getTime(String category, String item, String key) {
		return McTime.toLong(getString(category, item, key));
	}

	public void set(String uriSetting){
		McSettingUri uri = new McSettingUri(uriSetting);

		// Each key goes through the four-argument set, so each one may save and fire the change
		// callback.
		for(String key : uri.getKeys()){
			set(uri.getCategory(), uri.getItem(), key, uri.getString(key));
		}
	}

	/**
	 * Ignored while locked. category and key are lowercased directly, so they must be non-null,
	 * while item may be null. For example, set("Display", null, "Size", 12) creates
	 * {"display":{"size":12}} in the active profile.
	 */
	public void set(String category, String item, String key, Object value) {
		if (isLocked()) return;

		category = category.toLowerCase();
		item = item == null ? null : item.toLowerCase();
		key = key.toLowerCase();

		JSONObject jsonCategory = mCurSetting.optJSONObject(category);
		try {
			if (jsonCategory == null) {
				jsonCategory = new JSONObject();
				mCurSetting.put(category, jsonCategory);
			}

			if (item == null || item.isEmpty()) {
				jsonCategory.put(key, value);
			} else {
				JSONObject jsonItem = jsonCategory.optJSONObject(item);
				if (jsonItem == null) {
					jsonItem = new JSONObject();
					jsonCategory.put(item, jsonItem);
				}
				jsonItem.put(key, value);
			}

			isUpdated = true;
			if (mSaveImmediately)
				save();

			broadcatSettingChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
