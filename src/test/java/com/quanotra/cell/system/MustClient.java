package com.quanotra.cell.system;

import android.content.Context;

import com.quanotra.cell.must.McRemoteMust;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Sends exec and query actions to the MUST service's binder, as a remote client does. */
class MustClient {
    private final McRemoteMust must;

    MustClient(Context context) {
        must = new McRemoteMust(context);
    }

    /** Applies {block: {item: settings}}. */
    void exec(String block, String item, JSONObject settings) throws JSONException {
        // For example, exec("shell", "rm", {target}) sends {"shell":{"rm":{"target":...}}}.
        must.queryAction("exec", new JSONObject().put(block, new JSONObject().put(item, settings)).toString());
    }

    /** The value that a query answers for the key, or null when it answers none. */
    String query(String key) throws JSONException {
        JSONObject result = new JSONObject(must.queryAction("query", new JSONArray().put(key).toString()));
        // The answer is an object keyed by the queried key. toString lets numbers and objects
        // compare as text.
        return result.has(key) ? result.get(key).toString() : null;
    }
}
