/*
 * JSON object with four string fields (name, model, manufacturer and dci_version), each read and
 * written through a same-named pair of accessor methods.
 */
package com.quanotra.cell.device.bcr.utility;

import org.json.JSONException;
import org.json.JSONObject;

public class McDciInfo extends JSONObject {
    public static final String KEY_NAME = "name";
    public static final String KEY_MODEL = "model";
    public static final String KEY_MANUFACTURER = "manufacturer";
    public static final String KEY_VERSION = "dci_version";

    public void dispatch(String jsonValue) {
    }

    /**
     * optString yields an empty string when the key is absent, so these getters do not return null
     * for a missing field.
     */
    public String name() {
        return optString(KEY_NAME);
    }

    /**
     * putOpt does nothing when the value is null, so passing null leaves any earlier value in
     * place. A JSONException is only printed, and the setter returns normally, as do the other
     * three setters.
     */
    public void name(String value) {
        try {
            putOpt(KEY_NAME, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String model() {
        return optString(KEY_MODEL);
    }

    public void model(String value) {
        try {
            putOpt(KEY_MODEL, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String manufacturer() {
        return optString(KEY_MANUFACTURER);
    }

    public void manufacturer(String value) {
        try {
            putOpt(KEY_MANUFACTURER, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String version() {
        return optString(KEY_VERSION);
    }

    public void version(String value) {
        try {
            putOpt(KEY_VERSION, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
