/*
 * Base for named, typed settings objects whose subclasses define get, set and build per key.
 * Settings arrive as a string, a JSON object or a must-scheme uri, and each form ends as one key
 * with a string value passed to the abstract set or build. The last JSON object applied is kept so
 * embedFile can rewrite its entries.
 */
package com.quanotra.cell.must;

import android.content.Context;

import com.quanotra.cell.util.McUri;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public abstract class McMustObject {
	private static final String KEY_FILES = "files";
	public enum TYPE{
		system,network,bcr,autoid,
		mdm,
	}
	protected Context mContext;
	protected String mName;
	protected TYPE mType;
	protected JSONObject mJsonSettings;
	public McMustObject(Context context,TYPE type, String name){
		mContext = context;
		mType = type;
		mName = name;
	}
	public String toXML(){
		String xml = null;
		return xml;
	}
	abstract protected boolean isKey(String key);
	abstract public String get(String key);
	abstract public void set(String key, String value);
	abstract public void build(String key, String value);
	public void set(String settings){
		settings = settings.trim();
		McUri uri = new McUri(settings);
		// must uris set each query key; file, http, https and ftp uris are ignored; anything else
		// is parsed as a JSON or XML script.
		switch(uri.getType()){
		case must:
			set(uri);
			break;
		case file:
		case http:
		case https:
		case ftp:
				break;
		default:
			setScript(settings);
			break;
		}
	}
	private void set(McUri uri){
		for(String key : uri.getKeys())
			set(key,uri.getString(key));
	}
	public void set(JSONObject jsonSettings){
		if(jsonSettings==null)
			return;
		mJsonSettings = jsonSettings;
		Iterator<?> keys = jsonSettings.keys();
		while(keys.hasNext()){
			String key = (String) keys.next();
			set(key, jsonSettings.optString(key));
		}
	}
	public void build(JSONObject jsonSettings){
		if(jsonSettings==null)
			return;
		mJsonSettings = jsonSettings;
		Iterator<?> keys = jsonSettings.keys();
		while(keys.hasNext()){
			String key = (String) keys.next();
			build(key, jsonSettings.optString(key));
		}
	}
	private void setScript(String script){
		JSONObject jsonSettings = null;
		try {
			// A leading '<' marks XML, converted to JSON; empty input fails JSON parsing.
			if(script.startsWith("<")){
				jsonSettings = XML.toJSONObject(script);
			}else{
				jsonSettings = new JSONObject(script);
			}
		} catch (JSONException e) {
			// A parse failure leaves jsonSettings null, which set then ignores.
			e.printStackTrace();
		}
		set(jsonSettings);
	}
	protected void embedFile(String key, String value,String folder){
		// Requires an earlier set or build with a JSON object.
		if(mJsonSettings==null)
			return;
		// Only relative paths to existing files are embedded: value img/logo.png with folder res
		// becomes res/logo.png in the settings and is registered with McMust.
		if(value.startsWith("/"))
			return ;
		File targetFile = new File(value);
		if(!targetFile.exists())
			return;
		try {
			String targetName = String.format("%s/%s", folder, targetFile.getName());
			mJsonSettings.put(key, targetName);
			McMust.addEmbededFile(value, targetName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
