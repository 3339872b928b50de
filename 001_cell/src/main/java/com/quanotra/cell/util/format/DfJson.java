/*
 * Holds one JSONObject, either created empty or parsed from text, and serialises it through
 * toString. parseXML returns null without reading its input.
 */
package com.quanotra.cell.util.format;

import org.json.JSONException;
import org.json.JSONObject;

public class DfJson {
	
	//--------------------------------------------------------------------------------
	
	JSONObject mJsonObject;
	
	//--------------------------------------------------------------------------------
	
	public DfJson() {
		mJsonObject = new JSONObject();
	}
	
	public DfJson(String jsonText) {
		// On malformed text the exception is printed and mJsonObject is not assigned, so it stays
		// null.
		try {
			mJsonObject = new JSONObject(jsonText);	
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	//--------------------------------------------------------------------------------
	
	public JSONObject parseXML(String xmlText) {
		return null;
	}
	
	@Override
	public String toString() {
		return mJsonObject.toString();
	}

}
