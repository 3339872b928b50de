/*
 * Serves network settings and status behind the MiMust string interface. Its own fields, airplane
 * mode and a 3G RF switch, are stored as integer flags in the system settings tables. Item-level
 * get and set calls are routed by technology name to a new McWiFi, McWifiAp, McEthernet,
 * McBluetooth or McNfc instance on each call. get(Uri) either passes one item and field taken from
 * the URI path to that routing or gathers every technology into one JSON object. Further helpers
 * test whether a URL answers and find the first non-loopback IPv4 address.
 */
package com.quanotra.cell.device.network;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import com.quanotra.cell.must.MiMust;
import com.quanotra.cell.util.McConvert;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class McNetwork implements MiMust {
    /**
     * Custom name in the System settings table for the 3G RF switch, stored as 1 or 0.
     */
    private static final String KEY_3GRF_SWITCH_ENABLED = "wifi.3gRfEnabled";
    private ContentResolver mContentResolver;
	private Context mContext;
	private ConnectivityManager mConnectivityManager;

	public McNetwork(Context context){
		mContext = context;
		mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		mContentResolver = context.getContentResolver();
	}

	public boolean isAirplaneMode() {

		// A missing setting reads as 0, which means airplane mode is off.
		if(Settings.Global.getInt(mContentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1)
			return true;
		else
			return false;
	}

	public void setAirplaneMode(boolean set) {

		Settings.Global.putInt(mContentResolver, Settings.Global.AIRPLANE_MODE_ON, set ? 1 : 0);
	}

    @Override
    public void set(String field, String value) {

        // KEY.get trims and lowercases the field; unknown names are ignored.
        switch (KEY.get(field)) {
            case airplane_mode:

                setAirplaneMode(McConvert.toBoolean(value));

                break;
            case switch_3grf:

                set3gRfSwitchEnabled(McConvert.toBoolean(value));

                break;
        }
    }

    @Override
    public void set(String item, JSONObject items) {

        // Null or empty arguments return early, before TYPE.get, which would throw on a null name.
        if(item == null || item.isEmpty() || items == null)
            return;

        switch (TYPE.get(item)) {
            case WIFI:
                McWiFi mcWiFi = new McWiFi(mContext);
                mcWiFi.set(items);
                break;
            // WIFI_AP and HOTSPOT are aliases sent to the same access point handler; TELEPHONY and
            // UNKNOWN do nothing.
            case WIFI_AP:
            case HOTSPOT:
                McWifiAp mcWifiAp = new McWifiAp(mContext);
                mcWifiAp.set(items);
                break;
            case ETHERNET:
                McEthernet mcEthernet = new McEthernet(mContext);
                mcEthernet.set(items);
                break;
            case BLUETOOTH:
                McBluetooth mcBluetooth = new McBluetooth(mContext);
                mcBluetooth.set(items);
                break;
            case NFC:
                McNfc mcNfc = new McNfc(mContext);
                mcNfc.set(items);
                break;
        }
    }

    @Override
    public void build(String field, String value) {

    }

    @Override
    public void build(String item, JSONObject items) {

    }

    @Override
    public String get(String item, String field) {

        // A null item throws here inside TYPE.get; each matched case returns directly, so only
        // TELEPHONY and UNKNOWN reach the final return and yield null.
        TYPE type = TYPE.get(item);

        String result = null;

        switch (type) {
            case WIFI:
                McWiFi mcWiFi = new McWiFi(mContext);
                return mcWiFi.get(field);
            case WIFI_AP:
            case HOTSPOT:
                McWifiAp mcWifiAp = new McWifiAp(mContext);
                return mcWifiAp.get(field);
            case ETHERNET:
                McEthernet mcEthernet = new McEthernet(mContext);
                return mcEthernet.get(field);
            case BLUETOOTH:
                McBluetooth mcBluetooth = new McBluetooth(mContext);
                return mcBluetooth.get(field);
            case NFC:
                McNfc mcNfc = new McNfc(mContext);
                return mcNfc.get(field);
            case TELEPHONY:

                break;
            case UNKNOWN:

                break;
        }

        return result;
    }

    @Override
    public String get(String field) {

        return null;
    }

    @Override
    public String get(Uri uriKey) {
        String result = null;

        if(uriKey != null) {
            // Segment 0 is skipped: segment 1 names the item and segment 2 the field, so segments
            // [x, wifi, ssid] give get("wifi", "ssid") and [x, wifi] gives a null field.
            List<String> paths = uriKey.getPathSegments();

// get type
            String item = null;
            if(paths.size() > 1)
                item = paths.get(1);
            if(item != null) {
                String key = null;
                if(paths.size() > 2)
                    key = paths.get(2);

                return get(item, key);
            }
// get all
            String key;
            String value;
            result = null;
            JSONObject jsonResult = new JSONObject();
            JSONObject jsonValue = null;
            // With no item, every TYPE is queried by its lowercase name with a null field; null or
            // empty results are left out, so TELEPHONY, UNKNOWN and BLUETOOTH, whose get always
            // returns null, never appear.
            for(TYPE type : TYPE.values()) {
                key = type.name().toLowerCase(Locale.getDefault());

                value = get(key, null);

                try {
                    if(value != null && !value.isEmpty()){
                        // Text holding a JSON object is nested as an object; any other text throws
                        // JSONException and is stored as a plain string instead.
                        jsonValue = new JSONObject(value);

                        jsonResult.put(key, jsonValue);
                    }
                } catch(JSONException ex) {

                    try {
                        jsonResult.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ex.printStackTrace();
                }

            }
            result = jsonResult.toString();
        }

        // A null Uri yields null.
        return result;
    }

    /**
     * Test if network is reachable when timeout(default=2000 mSec).
     *
     * @param url
     * @return
     */
    public boolean isReachable(String url) {

        return isReachable(url,2000);
    }

    /**
     * Test if network is reachable when timeout.
     *
     * @param timeout
     * @return
     */
    public boolean isReachable(String url, int timeout) {
        URL mURL = null;

        try {
            mURL = new URL(url);
            return isReachable(mURL, timeout);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // An unparsable URL counts as unreachable.
            return false;
        }
    }

    /**
     * Test if network is reachable when timeout.
     *
     * @param mURL
     * @param timeout
     * @return
     */
    public boolean isReachable(URL mURL, int timeout) {

        NetworkInfo networkInfo = getActiveNetworkInfo();

        // Without an active, connected network it returns false without opening any connection.
        if(networkInfo != null && networkInfo.isConnected()) {
            URLConnection urlConnection = null;
            try {
                urlConnection = mURL.openConnection();
                // Both connect and read timeouts are set to timeout.
                urlConnection.setConnectTimeout(timeout);
                urlConnection.setReadTimeout(timeout);
                // True means only that the connection opened within the timeout; nothing is sent
                // or read, and any IOException, timeouts included, gives false.
                urlConnection.connect();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        else
            return false;
    }

    public NetworkInfo getActiveNetworkInfo() {
        // Null when no network is active, which isReachable checks for.
        return mConnectivityManager.getActiveNetworkInfo();
    }

    public void set3gRfSwitchEnabled(boolean blEnable){
        Settings.System.putInt(mContext.getContentResolver(), KEY_3GRF_SWITCH_ENABLED, blEnable ? 1 :0);
    }

    public boolean is3gRfSwitchEnabled() {

        // Any non-zero stored value counts as enabled; a missing setting reads as 0.
        if (Settings.System.getInt(mContext.getContentResolver(), KEY_3GRF_SWITCH_ENABLED,0) != 0)
            return true;

        return false;
    }



    public static InetAddress getLocalIp() {
        try {
            // Walks every interface and its addresses in enumeration order and returns the first
            // IPv4 address that is not loopback; IPv6 addresses are skipped.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
				.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
					.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							return inetAddress;
						}
					}
				}
            }
        } catch (Exception e) {
        }
        // Reached when no such address exists or the enumeration threw, since exceptions are
        // swallowed.
        return null;
    }

	public static String getLocalIpAddress() {
		InetAddress inetAddr = getLocalIp();

		return inetAddr == null ? null : inetAddr.toString().substring(1);
	}

    public static enum TYPE {
        WIFI, WIFI_AP, HOTSPOT, ETHERNET, BLUETOOTH, NFC, TELEPHONY, UNKNOWN;

        public static TYPE get(String name) {

            TYPE type = UNKNOWN;

            try {
                // Trims and uppercases, so " wifi_ap " matches WIFI_AP; any other text leaves
                // UNKNOWN.
                type = valueOf(name.trim().toUpperCase());
            } catch(IllegalArgumentException ex) {

            }

            return type;
        }
    }

    public static enum KEY
	{
		airplane_mode, switch_3grf, unknown;

		public static KEY get(String name) {

			KEY key;
			try {
				// For example, " Airplane_Mode " maps to airplane_mode.
				key = valueOf(name.trim().toLowerCase());
			} catch (IllegalArgumentException ex) {

				key = unknown;
			}

			return key;
		}
	};

}
