/*
 * Contract for block handlers: McMustQuery reads values through get(Uri) and applies each settings
 * item through the two set overloads.
 */
package com.quanotra.cell.must;

import android.net.Uri;

import org.json.JSONObject;

public interface MiMust
{
    public String get(String name);

    public String get(String name, String key);

    public String get(Uri uri);

    public void set(String name, String key);

    public void set(String name, JSONObject settings);

    public void build(String name, String key);

    public void build(String name, JSONObject settings);

}
