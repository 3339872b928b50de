/*
 * Loads a source into a JSONObject and writes it back as XML or JSON. The first character picks
 * the reading: "<" means inline XML, "{" means inline JSON, and anything else is a path or URI to
 * an XML file. XML is walked with a pull parser, recursing per element: each element becomes an
 * object under its tag name, attributes become string entries, repeated tags become arrays, and
 * non-blank text goes into arrays. The directory of the last file parsed is stored statically and
 * shared by all instances, so scheme-less "src" references resolve against it.
 */
package com.quanotra.cell.database;

import android.net.Uri;

import com.quanotra.cell.util.McUri;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class McXml {

	private String mSource, mCharset = "UTF-8";
	private static String mCurrentPath;

	private JSONObject mJson;

	public McXml(String source) {
		mSource = source;
	}

	public McXml(String source, String charset) {
		mCharset = charset;
		mSource = source;
	}

	public void charSet(String charset){
		mCharset = charset;
	}

	public void open(){
		parse();
	}

	private void parse(){
		// An empty source has no first character and is read as a path, which gives no stream.
		char chType = mSource.isEmpty() ? 0 : mSource.charAt(0);

		if (chType == '<'){
			InputStream is = null;

			try {
				is = new ByteArrayInputStream(mSource.getBytes(mCharset));
				mJson = parseXml(is);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (chType == '{'){
			// Malformed JSON leaves mJson unchanged.
			try {
				mJson = new JSONObject(mSource);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			McFileInfo file = new McFileInfo(mSource);

			// The directory is recorded before parsing so that nested src paths inside this file
			// resolve relative to it.
			mCurrentPath = new File(mSource).getParent();
			mJson = parseXml(file.getInputStream());
		} 
	}

	public void saveAs(String filePath){
		if (mJson == null) return;
		
		try {
			BufferedWriter bwSource = new BufferedWriter(new FileWriter(filePath));
			bwSource.write(XML.toString(mJson));
			bwSource.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void saveJsonAs(String filePath){
		if (mJson == null) return;
		
		try {
			BufferedWriter bwSource = new BufferedWriter(new FileWriter(filePath));
			bwSource.write(mJson.toString());
			bwSource.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the XML form to the source's local file. A source whose scheme is not file gives no
	 * path, and the method returns false.
	 */
	public boolean commit(){
		McFileInfo file = new McFileInfo(mSource);
		String filePath = file.getLocalPath();
		if (filePath == null) return false;
		
		try {
			BufferedWriter bwSource = new BufferedWriter(new FileWriter(filePath));
			bwSource.write(XML.toString(mJson));
			bwSource.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Gives null instead of an empty array when there are no keys. Keys come in the iterator's
	 * order.
	 */
	public String[] getKeys(){
		int length = mJson.length();
		if (length == 0) return null;
		
		Iterator<?> iterator = mJson.keys();
		String[] names = new String[length];
		int i = 0;
		
		while (iterator.hasNext()) {
			names[i] = (String)iterator.next();
			i++;
		}
		
		return names;
	}
	
	public Object get(String key){
		new McUri(key);
		
		if (mJson == null) return null;
		
		return mJson.opt(key);
	}
	
	public void close(){
		
	}
	
	public void refresh(){
		parse();
	}


	/**
	 * A scheme-less path is placed under the directory stored from the last file load. A bad URL
	 * or an unreadable stream gives null.
	 */
	public static JSONObject parseXml(String path){
		try {
			Uri uri = Uri.parse(path);
			String scheme = uri.getScheme();
			if (scheme == null || scheme.isEmpty()){
				path = String.format("file:///%s/%s", mCurrentPath, path);
			}

			URL url = new URL(path);
			InputStream isSource = url.openStream();

			return parseXml(isSource);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Only a null stream gives null. Parser errors are printed, and the object built so far is
	 * returned.
	 */
	public static JSONObject parseXml(InputStream isSource){
		if (isSource == null) return null;

		JSONObject jsonRoot = new JSONObject();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(isSource, null);

			int eventType = parser.getEventType();
			// Each top-level START_TAG hands over to parseElement, which consumes events through
			// that element's END_TAG.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					parseElement(parser, jsonRoot);
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}

				eventType = parser.next();
			}

			isSource.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return jsonRoot;
	}

	public static void parseElement(XmlPullParser parser, JSONObject jsonRoot){
		final String TAG_SOURCE = "src";
		
		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = null;
			Object object;

			final String startTag = parser.getName();
			int count = parser.getAttributeCount();

			for(int i = 0; i < count; i++){
				String attrName = parser.getAttributeName(i);
				Object attrValue = parser.getAttributeValue(i);

				// a "src" attribute takes the element's content from another XML file
				if (attrName.toLowerCase().equals(TAG_SOURCE)){
					// A src attribute replaces the object built so far with the element of the
					// same tag from the referenced file. Attributes after it are not read.
					JSONObject jsonSource = parseXml((String)attrValue);
					if (jsonSource != null){
						jsonObject = jsonSource.optJSONObject(startTag);
					}
					break;
				} else {
					jsonObject.put(attrName, attrValue);
				}
			}

			object = jsonRoot.opt(startTag);

			// The first occurrence of a tag stores its object, and the second turns the entry into
			// an array of both. For example, three sibling <a x="n"/> give "a":
			// [{"x":"1"},{"x":"2"},{"x":"3"}]. From the third occurrence on, an empty object is
			// added only when its first child tag arrives.
			if (object == null){
				jsonRoot.put(startTag, jsonObject);
			} else if (object instanceof JSONObject) {
				jsonArray = new JSONArray();
				jsonArray.put(object);
				jsonArray.put(jsonObject);

				jsonRoot.put(startTag, jsonArray);
			} else if (object instanceof JSONArray) {
				jsonArray = (JSONArray)object;
				if (jsonObject.length() > 0)
					jsonArray.put(jsonObject);
			}
			
			int eventType;

			do {
				eventType = parser.next();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (object instanceof JSONArray && jsonObject.length() == 0)
						jsonArray.put(jsonObject);
					parseElement(parser, jsonObject);
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					// Whitespace-only text is skipped. For example, <name>Bob</name> ends as
					// "name": ["Bob"], since the text replaces the tag's single object with a new
					// array.
					String text = parser.getText().trim();
					if (text.isEmpty()) break;

					if (jsonArray != null){
						jsonArray.put(text);
					} else {
						jsonArray = new JSONArray();
						jsonArray.put(text);
						jsonRoot.put(startTag, jsonArray);
					}
					break;
				}
			} while (eventType != XmlPullParser.END_TAG);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
