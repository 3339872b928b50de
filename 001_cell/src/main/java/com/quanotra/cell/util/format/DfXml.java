/*
 * Both parse and toString return null without reading any input.
 */
package com.quanotra.cell.util.format;

import org.json.JSONObject;

public class DfXml {
	public JSONObject parse(String xmlText) {
		return null;
	}
	
	@Override
	public String toString() {
		return null;
	}
}
