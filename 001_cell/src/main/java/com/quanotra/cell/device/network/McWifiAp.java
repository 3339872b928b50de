/*
 * Controls the device's Wi-Fi hotspot by calling WifiManager's hotspot methods by name through
 * McReflect. The constructor reads the current hotspot configuration into mWifiConfig. set(KEY,
 * value) edits that cached copy field by field. set(JSONObject) runs the superclass handling and
 * then writes the cached copy back with setWifiApConfiguration. The "enabled" key is the
 * exception: it switches the hotspot on or off at once instead of editing the copy.
 */
package com.quanotra.cell.device.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.shell.McReflect;
import com.quanotra.cell.util.McConvert;
import com.quanotra.cell.util.McWifiUtil;

import java.util.BitSet;
import java.util.Locale;

import org.json.JSONObject;

/**
 * MI wifi access point
 * 
 */
public class McWifiAp extends McMustObject
{
	private static final TYPE mType = TYPE.network;
	private static final String mName = "Wifi";
	/** 环境上下文句柄 */
	private Context mContext;
	private WifiManager mWifiManager;
	/**
	 * Read once in the constructor; ssid, security and password edits change it in place and reach
	 * the system only when setConfiguration is called.
	 */
	private WifiConfiguration mWifiConfig;

	private McReflect mReflect;

	/**
	 * State codes compared against the int from getWifiApState; isEnabled accepts only ENABLED, so
	 * ENABLING (12) counts as off.
	 */
	public final static int WIFI_AP_STATE_DISABLING = 10;
	public final static int WIFI_AP_STATE_DISABLED = 11;
	public final static int WIFI_AP_STATE_ENABLING = 12;
	public final static int WIFI_AP_STATE_ENABLED = 13;
	public final static int WIFI_AP_STATE_FAILED = 14;

	public enum KEY
	{
		enabled, ssid, security, key_mgmt, password, psk, preshared_key, unknown;
		/**
		 * Maps a name case-insensitively, e.g. "SSID" to ssid; any name outside the enum, such as
		 * "channel", becomes unknown instead of throwing.
		 */
		static public KEY get(String key)
		{
			try
			{
				return valueOf(key.toLowerCase());
			}
			catch (IllegalArgumentException e)
			{
				return unknown;
			}
		}
	}

	public McWifiAp(Context context)
	{
		super(context, mType, mName);
		mContext = context;

		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mReflect = new McReflect(context, mWifiManager);
		mWifiConfig = getConfiguration();
	}

	public boolean isEnabled()
	{
		if ((getState()) == WIFI_AP_STATE_ENABLED)
		{
			return true;
		}
		return false;
	}

	public void enable(boolean enable)
	{
		// Returns early when the hotspot already matches the request, so nothing is sent twice.
		if (enable == isEnabled())
		{
			return;
		}

		// Station Wi-Fi is set opposite to the hotspot: turned off before the hotspot starts, and
		// turned back on when it stops.
		mWifiManager.setWifiEnabled(!enable);
		// Passes the configuration currently stored in the system, not the cached mWifiConfig, so
		// unsaved edits are not applied here.
		WifiConfiguration netConfig = getConfiguration();
		mReflect.doMethod("setWifiApEnabled", new Class[]{ WifiConfiguration.class, boolean.class }, netConfig,
				enable);
	}

	public WifiConfiguration getConfiguration()
	{
		return (WifiConfiguration) mReflect.doMethod("getWifiApConfiguration");
	}

	public int getState()
	{
		return (Integer) mReflect.doMethod("getWifiApState");
	}

	public boolean setConfiguration(WifiConfiguration config)
	{
		Boolean ret = (Boolean) mReflect.doMethod("setWifiApConfiguration", new Class[]{ WifiConfiguration.class },
				config);
		return ret;
	}

	public boolean setConfiguration()
	{
		return setConfiguration(mWifiConfig);
	}

	protected boolean isKey(String key)
	{
		KEY k = KEY.get(key);
		if (k != KEY.unknown)
		{
			return true;
		}
		return false;
	}

	public String get(String key)
	{
		return null;
	}

	public void build(String key, String value)
	{
	}

	public void set(JSONObject jsonSettings)
	{
		super.set(jsonSettings);
		setConfiguration(mWifiConfig);
	}

	public void set(String key, String value)
	{
		set(KEY.get(key), value);
	}

	public void set(KEY key, String value)
	{
		switch (key)
		{
			case enabled:
				enable(McConvert.toBoolean(value));
				break;

			case ssid:
				mWifiConfig.SSID = value;
				break;

			case security:
			case key_mgmt:
				// too many combine (WPA, WPA2, ERP, 802.1X/...), just make sure if network is open
				String securityModes = value.toLowerCase(Locale.getDefault()).equals("open") ? "none"
						: value;
				mWifiConfig.allowedKeyManagement = McWifiUtil.toKeyMgmt(securityModes);

				// An open network clears the auth algorithms and drops the stored key; any other
				// mode selects the OPEN auth algorithm and keeps the key.
				if (securityModes.toLowerCase(Locale.getDefault()).equals("none"))
				{
					mWifiConfig.allowedAuthAlgorithms = new BitSet();
					mWifiConfig.preSharedKey = null;
				}
				else
				{
					mWifiConfig.allowedAuthAlgorithms = McWifiUtil.toAuthAlg("OPEN");
				}

				break;

			// These three names are aliases that all set the same pre-shared key field.
			case password:
			case psk:
			case preshared_key:
				mWifiConfig.preSharedKey = value;
				break;
		}
	}
}
