/*
 * Declares a device contract: open by id, check existence and enabled state, read or write
 * settings by key, string or JSON, and apply them.
 */
package com.quanotra.cell.device;

import org.json.JSONObject;

public interface MiDevice {
	public void open(String id);
	public boolean isExist();
	public boolean isEnabled();
	public boolean setEnabled(boolean enabled);
	public String get(String id);
	public void set(String id, String value);
	public void set(String str);
	public void set(JSONObject obj);
	public JSONObject getConfiguration();
	public void apply();
}
