// Stands in for org.json's XML class (org.json:json), which Android's org.json lacks; written from its callers.
package org.json;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML text to a JSONObject and back, the org.json way: elements and attributes become keys,
 * repeated names become arrays, the text of an element with other keys goes under "content",
 * and values that read as booleans or numbers become them.
 */
public class XML {

	public static JSONObject toJSONObject(String string) throws JSONException {
		JSONObject jo = new JSONObject();
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			// under one made-up root, so that several top-level elements (as toString writes them) read too
			parser.setInput(new StringReader("<xml>" + string.replaceFirst("^[\\s\\uFEFF]*<\\?xml[^>]*\\?>", "") + "</xml>"));
			parser.nextTag();
			for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) parse(parser, jo);
				else if (event == XmlPullParser.END_DOCUMENT) throw new JSONException("Unclosed tag");
			}
		} catch (XmlPullParserException | IOException e) {
			throw new JSONException(e.getMessage());
		}
		return jo;
	}

	private static void parse(XmlPullParser parser, JSONObject context)
			throws XmlPullParserException, IOException, JSONException {
		String tagName = parser.getName();
		JSONObject jo = new JSONObject();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			jo.accumulate(parser.getAttributeName(i), stringToValue(parser.getAttributeValue(i)));
		}
		for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				parse(parser, jo);
			} else if (event == XmlPullParser.TEXT) {
				String text = parser.getText().trim();
				if (!text.isEmpty()) jo.accumulate("content", stringToValue(text));
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new JSONException("Unclosed tag " + tagName);
			}
		}
		if (jo.length() == 0) {
			context.accumulate(tagName, "");
		} else if (jo.length() == 1 && jo.has("content")) {
			context.accumulate(tagName, jo.opt("content"));
		} else {
			context.accumulate(tagName, jo);
		}
	}

	/** true/false, null and plain numbers become their values; the rest (and "007") stays text. */
	private static Object stringToValue(String string) {
		if (string.equalsIgnoreCase("true")) return Boolean.TRUE;
		if (string.equalsIgnoreCase("false")) return Boolean.FALSE;
		if (string.equalsIgnoreCase("null")) return JSONObject.NULL;
		if (string.matches("-?(0|[1-9][0-9]*)")) {
			try {
				long value = Long.parseLong(string);
				return value == (int) value ? Integer.valueOf((int) value) : Long.valueOf(value);
			} catch (NumberFormatException e) {
				return string;
			}
		}
		if (string.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][-+]?[0-9]+)?")) {
			return Double.valueOf(string);
		}
		return string;
	}

	private static String escape(String string) {
		StringBuilder sb = new StringBuilder(string.length());
		for (char c : string.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String toString(Object object) throws JSONException {
		return toString(object, null);
	}

	/** The XML of a JSONObject, JSONArray or value; tagName (may be null) wraps it. */
	private static String toString(Object object, String tagName) throws JSONException {
		StringBuilder sb = new StringBuilder();
		if (object instanceof JSONObject) {
			JSONObject jo = (JSONObject) object;
			if (tagName != null) sb.append('<').append(tagName).append('>');
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = jo.opt(key);
				if (value == null || value == JSONObject.NULL) value = "";
				if (key.equals("content")) {
					if (value instanceof JSONArray) {
						JSONArray ja = (JSONArray) value;
						for (int i = 0; i < ja.length(); i++) {
							if (i > 0) sb.append('\n');
							sb.append(escape(String.valueOf(ja.opt(i))));
						}
					} else {
						sb.append(escape(value.toString()));
					}
				} else if (value instanceof JSONArray) {
					JSONArray ja = (JSONArray) value;
					for (int i = 0; i < ja.length(); i++) {
						Object element = ja.opt(i);
						if (element instanceof JSONArray) {
							sb.append('<').append(key).append('>').append(toString(element)).append("</").append(key).append('>');
						} else {
							sb.append(toString(element, key));
						}
					}
				} else if ("".equals(value)) {
					sb.append('<').append(key).append("/>");
				} else {
					sb.append(toString(value, key));
				}
			}
			if (tagName != null) sb.append("</").append(tagName).append('>');
			return sb.toString();
		}
		if (object instanceof JSONArray) {
			JSONArray ja = (JSONArray) object;
			for (int i = 0; i < ja.length(); i++) {
				sb.append(toString(ja.opt(i), tagName == null ? "array" : tagName));
			}
			return sb.toString();
		}
		String string = object == null ? "null" : escape(object.toString());
		if (tagName == null) return "\"" + string + "\"";
		if (string.isEmpty()) return "<" + tagName + "/>";
		return "<" + tagName + ">" + string + "</" + tagName + ">";
	}
}
