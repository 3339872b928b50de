/*
 * Exposes the device's Wi-Fi radio and saved networks through string keys from McWifiUtil.FIELD.
 * Some writes act at once (enabled, toggle, bgscan, keep_wifi), while the others fill the
 * per-instance mWifiConfig. set(JSONObject) then adds that configuration as a saved network once
 * it has an SSID. Adding or removing a network switches Wi-Fi on for the work and restores the
 * earlier state afterwards. Reads come from the current connection info, as one field by name or
 * as all non-empty fields in a JSON object, and read lists every saved network as JSON.
 */
package com.quanotra.cell.device.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.util.McConvert;
import com.quanotra.cell.util.McWifiUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McWiFi extends McMustObject
{
    private static final TYPE mType = TYPE.network;
    private static final String mName = "Wifi";

    /**
     * Static, so the value is shared by every instance. It is seeded from the radio in each
     * constructor and overwritten by the enabled key, and getEnabledState returns it without
     * querying the radio.
     */
    private static boolean mEnabledState = false;
    private WifiManager mWifiManager;
    /**
     * Accumulates ssid, security and key fields across set calls until set(JSONObject) adds it as
     * a network.
     */
    WifiConfiguration mWifiConfig;

    public McWiFi(Context context)
    {
        super(context, mType, mName);

        mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        mWifiConfig = new WifiConfiguration();
        mEnabledState = isEnabled();
    }

    @Override
    public void set(String name, String value)
    {
        // Fields with no case here, such as the read-only macaddress or ipaddress, reach default
        // and change nothing.
        McWifiUtil.FIELD key = McWifiUtil.FIELD.Get(name);

        switch (key)
        {
            case enabled:
                mEnabledState = McConvert.toBoolean(value);
                setEnabled(McConvert.toBoolean(value));
                break;
            case toggle:
                toggle();
                break;
            case ssid:
                mWifiConfig.SSID = McWifiUtil.toSSID(value);
                break;
            case priority:
                // Integer.parseInt throws NumberFormatException on a non-numeric value, and that
                // exception propagates to the caller.
                mWifiConfig.priority = Integer.parseInt(value);
                break;
            case security:
            case key_mgmt:
                // security and key_mgmt are aliases, and each replaces the whole key-management
                // BitSet.
                mWifiConfig.allowedKeyManagement = McWifiUtil.toKeyMgmt(value);
                break;
            case auth_alg:
                mWifiConfig.allowedAuthAlgorithms = McWifiUtil.toAuthAlg(value);
                break;
            case psk:
            case preshared_key:
                // psk and preshared_key are aliases, and the value goes through McWifiUtil.toSSID,
                // the same conversion used for ssid.
                mWifiConfig.preSharedKey = McWifiUtil.toSSID(value);
                break;
            case wep_key0:
                mWifiConfig.wepKeys[0] = value;
                break;
            case wep_key1:
                mWifiConfig.wepKeys[1] = value;
                break;
            case wep_key2:
                mWifiConfig.wepKeys[2] = value;
                break;
            case wep_key3:
                mWifiConfig.wepKeys[3] = value;
                break;
            // Depends on order: a new WifiConfiguration starts with an empty key-management
            // BitSet. If password comes before security or key_mgmt, the value therefore goes to
            // preSharedKey.
            case password:
                // no key management (WEP) takes the password as WEP key
                if (mWifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
                    mWifiConfig.wepKeys[0] = value;
                else
                    mWifiConfig.preSharedKey = McWifiUtil.toSSID(value);
                break;
            case bgscan:
                setBgScan(value);
                break;
            case scan_ssid:
                // scan_ssid maps to hiddenSSID, which marks the network as one that does not
                // broadcast its name.
                mWifiConfig.hiddenSSID = McConvert.toBoolean(value);
                break;
            case keep_wifi:
                setKeepWifiPolicy(McWifiUtil.KEEP_WIFI.get(value));
                break;
            default:
                break;
        }
    }

    @Override
    public void set(JSONObject jsonSettings)
    {
        super.set(jsonSettings);
        // Runs after the superclass has applied the settings, so the configuration is added once
        // with all fields in place; a null or empty SSID adds nothing.
        if (mWifiConfig.SSID != null && mWifiConfig.SSID.isEmpty() == false)
            addNetwork(mWifiConfig);
    }

    public void setEnabled(boolean bNewSTATE){
        mWifiManager.setWifiEnabled(bNewSTATE);
    }
    public boolean isEnabled(){
        return mWifiManager.isWifiEnabled();
    }
    public boolean getEnabledState()
    {
        return mEnabledState;
    }
    private boolean toggle()
    {
        // set ignores the returned state.
        setEnabled(!isEnabled());
        return isEnabled();
    }

    /*
    Description:
        remove a wifi-hot-spot on repeat list
    Parameters:
        ssid: which wifi-hot-spot to remove
    */
    private void remove(String ssid) {
        // The starting state is captured first; the radio is switched on for the lookup and
        // switched back off only if it started off.
        boolean isWifiEnabled = isEnabled();
        if (mWifiManager == null)
        {
            return;
        }
        if (!isWifiEnabled)
        {
            setEnabled(true);
        }
        List<WifiConfiguration> lstWifiConfigurations = mWifiManager.getConfiguredNetworks();
        if (lstWifiConfigurations != null) {
            for (WifiConfiguration config : lstWifiConfigurations) {
                String configSSID = config.SSID;
                // Compares the stored SSID string exactly and removes only the first match;
                // addNetwork passes the SSID as produced by McWifiUtil.toSSID.
                if (configSSID.equals(ssid))
                {
                    mWifiManager.removeNetwork(config.networkId);
                    break;
                }
            }
        }

        if (!isWifiEnabled)
        {
            setEnabled(false);
        }
    }

    private void reset()
    {
        boolean bEnabled = isEnabled();
        if (!bEnabled)
            setEnabled(true);

        // Removes every saved network, toggling the radio around the removal the same way remove
        // does.
        List<WifiConfiguration> lstWifiConfigurations = mWifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : lstWifiConfigurations)
        {
            mWifiManager.removeNetwork(config.networkId);
        }

        if (!bEnabled)
            setEnabled(false);
    }
    /*
    Description:
        add a wifi-hot-spot to repeated list
    Parameters:
        conf: wifi-hot-spot settings
    */
    private void addNetwork(WifiConfiguration conf)
    {
        boolean bEnabled = isEnabled();
        if (!bEnabled)
        {
            setEnabled(true);
            try
            {
                // Gives the radio one second after being switched on before the remove and add
                // below; this wait is skipped when Wi-Fi was already on.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Deleting any saved entry with the same SSID first keeps the list free of duplicates for
        // that name.
        remove(conf.SSID);
        int networkId = mWifiManager.addNetwork(conf);

        conf.networkId = networkId;
        // disableOthers is false, so other saved networks stay enabled; saveConfiguration then
        // persists the list.
        mWifiManager.enableNetwork(networkId, false);
        mWifiManager.saveConfiguration();

        // Restores the state seen on entry; if the radio was off before, it is off again after the
        // network is stored.
        setEnabled(bEnabled);
    }

    public void setBgScan(String value)
    {
        WifiConfiguration config = new WifiConfiguration();
        // Adds a configuration whose SSID is the text bgscan= followed by the value; no other
        // field is set.
        config.SSID = "bgscan=" + value;
        mWifiManager.addNetwork(config);
    }

    @Override
    protected boolean isKey(String name) {
        if (McWifiUtil.FIELD.Get(name) != McWifiUtil.FIELD.unknown)
            return true;
        else
            return false;
    }

    /**
     * The configured networks as JSON: {"McNetUtil": [{ssid, key_mgmt, auth_alg, wep_key0, psk}, ...]}.
     */
    public String read()
    {
        if (mWifiManager == null)
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        JSONObject jsonConfigurations = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        List<WifiConfiguration> lstWifiConfigurations = mWifiManager.getConfiguredNetworks();
        try {
            // Each saved network becomes one object with its SSID, both BitSets, the first WEP key
            // and the PSK.
            for (WifiConfiguration config : lstWifiConfigurations) {
                JSONObject object = new JSONObject();
                object.put("ssid", config.SSID);
                object.put("key_mgmt", config.allowedKeyManagement);
                object.put("auth_alg", config.allowedAuthAlgorithms);
                object.put("wep_key0", config.wepKeys[0]);
                object.put("psk", config.preSharedKey);
                jsonArray.put(object);
            }
            jsonConfigurations.put("McNetUtil", jsonArray);
        } catch (JSONException e) {
            // If a JSONException occurs, the McNetUtil key is never added, so the result is {}.
            e.printStackTrace();
        }
        return jsonConfigurations.toString();
    }


    public String getMacAddress()
    {
        return mWifiManager.getConnectionInfo().getMacAddress();
    }

    public String getIPAddress()
    {
        // getIpAddress holds the first octet in the lowest byte, so bytes are printed from low to
        // high. Example: 0x0101A8C0 gives 192.168.1.1.
        int ipAddress = mWifiManager.getConnectionInfo().getIpAddress();

        String strIpAddress = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));

        return strIpAddress;
    }

    public String getSsid()
    {
        return mWifiManager.getConnectionInfo().getSSID();
    }

    public String getSpeed()
    {
        // Example: a link speed of 72 with LINK_SPEED_UNITS gives "72 Mbps".
        String speed = String.format("%d %s",
                mWifiManager.getConnectionInfo().getLinkSpeed(),
                WifiInfo.LINK_SPEED_UNITS);

        return speed;
    }

    @Override
    public String get(String name)
    {
        // A non-null name returns that one field's value, or null for a field without a case
        // below. A null name builds a JSON object of every FIELD whose value is non-empty.
        if (name != null)
            return get(McWifiUtil.FIELD.Get(name));

        JSONObject jsonValue = new JSONObject();
        for (McWifiUtil.FIELD key : McWifiUtil.FIELD.values())
        {
            String value = get(key);

            if (value == null || value.isEmpty() == true)
                continue;

            try {
                jsonValue.put(key.name(), value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonValue.toString();
    }

    public String get(McWifiUtil.FIELD name)
    {
        switch (name)
        {
            case enabled:
                return McConvert.toString(Boolean.valueOf(isEnabled()));
            case ssid:
                return getSsid();
            case macaddress:
                return getMacAddress();
            case ipaddress:
                return getIPAddress();
            case speed:
                return getSpeed();
            default:
                return null;
        }
    }

    @Override
    public void build(String name, String value)
    {

    }

    public static boolean isConnected(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and its type is Wi-Fi; no active network, or any
        // other type, gives false.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return true;

        return false;
    }

    public static String getMacAddress(Context context)
    {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Static variant that needs no instance: it fetches its own WifiManager from the given
        // context.
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    public void setKeepWifiPolicy(McWifiUtil.KEEP_WIFI policy) {
        setKeepWifiPolicy(policy.getValue());
    }

    public void setKeepWifiPolicy(int policy) {
        // -1 writes nothing. Any other value is stored directly as
        // Settings.Global.WIFI_SLEEP_POLICY.
        if (policy != -1) {
            Settings.Global.putInt(mContext.getContentResolver(),
                    Settings.Global.WIFI_SLEEP_POLICY, policy);
        }
    }
}
