package com.quanotra.cell.database;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds android Intents from JSON of the form
 * {"MUST":{"intent":[{"action":...,"item":[...],"bundle":{"item":[...]}}]}} and sends them as
 * activities or broadcasts.
 */
public class Intent {
	private static final String KEY_NAME			= "name";
	private static final String KEY_TYPE			= "type";
	private static final String KEY_VALUE			= "value";
	
	private static final String KEY_ITEM 			= "item";
	private static final String KEY_INTENT 			= "intent";
	private static final String KEY_BUNDLE 			= "bundle";
	
	private Context mContext;
	private ArrayList<android.content.Intent> arrayIntents = new ArrayList<android.content.Intent>();

	public Intent(Context context) {
		mContext = context;
	}
	
	public void put(android.content.Intent intent) {
		arrayIntents.add(intent);
	}
	
	/**
	 * 傳入Intent的TEXT字串
	 * @param intenText
	 */
	public void put(String intenText) {
		try {
			JSONArray jsonIntents = getJsonIntents(intenText);
			if (jsonIntents == null) {
				return;
			}
			for (int i = 0; i < jsonIntents.length(); i++) {
				JSONObject jsonIntent = jsonIntents.getJSONObject(i);
				// If toIntent fails it returns null, and that entry is skipped.
				android.content.Intent intent = toIntent(jsonIntent);
				if (intent != null) {
					arrayIntents.add(intent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private JSONArray getJsonIntents(String intenText) {
		
		try {
			JSONObject jsonObject = new JSONObject(intenText);
			// The cast throws ClassCastException rather than JSONException if "MUST" is not an
			// object; a missing key throws JSONException and the method returns null.
			JSONObject jsonMUST = (JSONObject) jsonObject.get("MUST");
			JSONArray jsonIntent = jsonMUST.getJSONArray(KEY_INTENT);
			return jsonIntent;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Each item is {name,type,value}; an unknown type is skipped silently. Array types read value
	 * as one CSV string, e.g. "1,2,3" for int[].
	 */
	private void put(android.content.Intent intent, JSONObject jsonItem) {
			try {
				String type = jsonItem.getString(KEY_TYPE);
				if (type.equals("string")) {
					intent.putExtra(jsonItem.getString(KEY_NAME), jsonItem.getString(KEY_VALUE));
				} else if (type.equals("double")) {
					intent.putExtra(jsonItem.getString(KEY_NAME), jsonItem.getDouble(KEY_VALUE));
				} else if (type.equals("double[]")) {
					intent.putExtra(jsonItem.getString(KEY_NAME), CSV.toDoubleArray(jsonItem.getString(KEY_VALUE)));
				} else if (type.equals("int")) {
					intent.putExtra(jsonItem.getString(KEY_NAME), jsonItem.getInt(KEY_VALUE));
				} else if (type.equals("int[]")) {
					intent.putExtra(jsonItem.getString(KEY_NAME), CSV.toIntArray(jsonItem.getString(KEY_VALUE)));
				} else if (type.equals("char")) {
					// Only the first character is used; an empty value throws
					// StringIndexOutOfBoundsException.
					intent.putExtra(jsonItem.getString(KEY_NAME), jsonItem.getString(KEY_VALUE).charAt(0));
				} else if (type.equals("char[]")) {
					intent.putExtra(jsonItem.getString(KEY_NAME), CSV.toCharArray(jsonItem.getString(KEY_VALUE)));
				} else if (type.equals("float")) {
					// float, byte and short parse the value as a string; a NumberFormatException
					// is caught below and the item is skipped.
					intent.putExtra(jsonItem.getString(KEY_NAME), Float.parseFloat(jsonItem.getString(KEY_VALUE)));
				} else if (type.equals("float[]")) {
					intent.putExtra(jsonItem.getString(KEY_NAME), CSV.toFloatArray(jsonItem.getString(KEY_VALUE)));
				} else if (type.equals("byte")) {
					intent.putExtra(jsonItem.getString(KEY_NAME), Byte.parseByte(jsonItem.getString(KEY_VALUE)));
				} else if (type.equals("byte[]")) {
					intent.putExtra(jsonItem.getString(KEY_NAME), CSV.toByteArray(jsonItem.getString(KEY_VALUE)));
				} else if (type.equals("long")) {
					intent.putExtra(jsonItem.getString(KEY_NAME), jsonItem.getLong(KEY_VALUE));
				} else if (type.equals("long[]")) {
					intent.putExtra(jsonItem.getString(KEY_NAME), CSV.toLongArray(jsonItem.getString(KEY_VALUE)));
				} else if (type.equals("string[]")) {
					intent.putExtra(jsonItem.getString(KEY_NAME), CSV.parseCSV(jsonItem.getString(KEY_VALUE)));
				} else if (type.equals("boolean")) {
					intent.putExtra(jsonItem.getString(KEY_NAME), jsonItem.getBoolean(KEY_VALUE));
				} else if (type.equals("boolean[]")) {
					intent.putExtra(jsonItem.getString(KEY_NAME), CSV.toBooleanArray(jsonItem.getString(KEY_VALUE)));
				} else if (type.equals("short")) {
					intent.putExtra(jsonItem.getString(KEY_NAME), Short.parseShort(jsonItem.getString(KEY_VALUE)));
				} else if (type.equals("short[]")) {
					intent.putExtra(jsonItem.getString(KEY_NAME), CSV.toShortArray(jsonItem.getString(KEY_VALUE)));
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Same type table as the Intent overload, writing into a Bundle instead.
	 */
	private void put(Bundle bundle, JSONObject jsonItem) {
		try {
			String type = jsonItem.getString(KEY_TYPE);
			if (type.equals("string")) {
				bundle.putString(jsonItem.getString(KEY_NAME), jsonItem.getString(KEY_VALUE));
			} else if (type.equals("double")) {
				bundle.putDouble(jsonItem.getString(KEY_NAME), jsonItem.getDouble(KEY_VALUE));
			} else if (type.equals("double[]")) {
				bundle.putDoubleArray(jsonItem.getString(KEY_NAME), CSV.toDoubleArray(jsonItem.getString(KEY_VALUE)));
			} else if (type.equals("int")) {
				bundle.putInt(jsonItem.getString(KEY_NAME), jsonItem.getInt(KEY_VALUE));
			} else if (type.equals("int[]")) {
				bundle.putIntArray(jsonItem.getString(KEY_NAME), CSV.toIntArray(jsonItem.getString(KEY_VALUE)));
			} else if (type.equals("char")) {
				bundle.putChar(jsonItem.getString(KEY_NAME), jsonItem.getString(KEY_VALUE).charAt(0));
			} else if (type.equals("char[]")) {
				bundle.putCharArray(jsonItem.getString(KEY_NAME), CSV.toCharArray(jsonItem.getString(KEY_VALUE)));
			} else if (type.equals("float")) {
				bundle.putFloat(jsonItem.getString(KEY_NAME), Float.parseFloat(jsonItem.getString(KEY_VALUE)));
			} else if (type.equals("float[]")) {
				bundle.putFloatArray(jsonItem.getString(KEY_NAME), CSV.toFloatArray(jsonItem.getString(KEY_VALUE)));
			} else if (type.equals("byte")) {
				bundle.putByte(jsonItem.getString(KEY_NAME), Byte.parseByte(jsonItem.getString(KEY_VALUE)));
			} else if (type.equals("byte[]")) {
				bundle.putByteArray(jsonItem.getString(KEY_NAME), CSV.toByteArray(jsonItem.getString(KEY_VALUE)));
			} else if (type.equals("long")) {
				bundle.putLong(jsonItem.getString(KEY_NAME), jsonItem.getLong(KEY_VALUE));
			} else if (type.equals("long[]")) {
				bundle.putLongArray(jsonItem.getString(KEY_NAME), CSV.toLongArray(jsonItem.getString(KEY_VALUE)));
			} else if (type.equals("string[]")) {
				bundle.putStringArray(jsonItem.getString(KEY_NAME), CSV.parseCSV(jsonItem.getString(KEY_VALUE)));
			} else if (type.equals("boolean")) {
				bundle.putBoolean(jsonItem.getString(KEY_NAME), jsonItem.getBoolean(KEY_VALUE));
			} else if (type.equals("boolean[]")) {
				bundle.putBooleanArray(jsonItem.getString(KEY_NAME), CSV.toBooleanArray(jsonItem.getString(KEY_VALUE)));
			} else if (type.equals("short")) {
				bundle.putShort(jsonItem.getString(KEY_NAME), Short.parseShort(jsonItem.getString(KEY_VALUE)));
			} else if (type.equals("short[]")) {
				bundle.putShortArray(jsonItem.getString(KEY_NAME), CSV.toShortArray(jsonItem.getString(KEY_VALUE)));
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	private android.content.Intent toIntent(JSONObject jsonIntent) {
		try {
			// A missing "action" or "item" abandons the whole intent, returning null.
			android.content.Intent intent = new android.content.Intent(jsonIntent.getString("action"));
			JSONArray jsonItems = jsonIntent.getJSONArray(KEY_ITEM);
			for (int i = 0; i < jsonItems.length(); i++) {
				JSONObject jsonItem = jsonItems.getJSONObject(i);
				put(intent, jsonItem);
			}

			// The bundle is optional; its items go through the Bundle overload and are merged into
			// the extras afterwards.
			JSONObject jsonBundle = jsonIntent.optJSONObject(KEY_BUNDLE);
			if (jsonBundle != null) {
				Bundle bundle = new Bundle();
				jsonItems = jsonBundle.getJSONArray(KEY_ITEM);
				for (int i = 0; i < jsonItems.length(); i++) {
					JSONObject jsonItem = jsonItems.getJSONObject(i);
					put(bundle, jsonItem);
				}
				
				intent.putExtras(bundle);
			}
			return intent;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public void start() {
		// Launches every queued intent in one call; an empty list gives an empty array.
		mContext.startActivities(toArray());
	}
	
	public void sendBroadcast() {
		for (android.content.Intent intent : arrayIntents) {
			mContext.sendBroadcast(intent);
		}
	}
	
	public void sendStickyBroadcast() {
		// Sticky broadcasts need the BROADCAST_STICKY permission.
		for (android.content.Intent intent : arrayIntents) {
			mContext.sendStickyBroadcast(intent);
		}
	}

	private android.content.Intent[] toArray() {
		return arrayIntents.toArray(new android.content.Intent[0]);
	}

	
}
