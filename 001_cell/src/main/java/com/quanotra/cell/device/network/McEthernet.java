package com.quanotra.cell.device.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.util.McConvert;

/**
 * Ethernet through string keys, as McNetwork routes it: "enabled" is kept in the global setting
 * ethernet_on, "connected" tells whether an Ethernet network is connected.
 */
public class McEthernet extends McMustObject
{
    private static final TYPE mType = TYPE.network;
    private static final String mName = "Ethernet";
    private static final String KEY_ETHERNET_ON = "ethernet_on";

    public McEthernet(Context context) {

        super(context, mType, mName);
    }

    public boolean isEnabled() {

        // A missing setting reads as 0, that is disabled.
        return Settings.Global.getInt(mContext.getContentResolver(), KEY_ETHERNET_ON, 0) != 0;
    }

    public void setEnabled(boolean enable) {

        // Writing a global setting needs the WRITE_SECURE_SETTINGS permission.
        Settings.Global.putInt(mContext.getContentResolver(), KEY_ETHERNET_ON, enable ? 1 : 0);
    }

    public boolean isConnected() {

        ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null when the device has no Ethernet network, and that counts as
        // not connected.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    protected boolean isKey(String field) {

        // Only "enabled" and "connected" count, in any letter case.
        return KEY.get(field) != KEY.unknown;
    }

    @Override
    public String get(String field) {

        switch(KEY.get(field)) {
            case enabled:
                return McConvert.toString(isEnabled());
            case connected:
                return McConvert.toString(isConnected());
        }
        // Unknown names give null.
        return null;
    }

    @Override
    public void set(String field, String value) {

        // "connected" is read-only. Setting it, or any unknown key, is ignored.
        if(KEY.get(field) == KEY.enabled)
            setEnabled(McConvert.toBoolean(value));
    }

    /**
     * Ethernet has nothing to build, so the call does nothing.
     */
    @Override
    public void build(String field, String value) {

    }

    public static enum KEY {

        enabled, connected, unknown;

        public static KEY get(String field) {

            try {
                // Lower-cased first, so "Enabled" matches. The name "unknown" itself also gives
                // unknown.
                return field == null ? unknown : valueOf(field.toLowerCase());
            } catch(IllegalArgumentException ex) {
                return unknown;
            }
        }
    }
}
