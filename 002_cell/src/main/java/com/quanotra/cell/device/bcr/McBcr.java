package com.quanotra.cell.device.bcr;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.os.McAppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class McBcr extends McMustObject {

	/**
	 * get trims the name and matches it without regard to case, so " bcr " gives BCR. A name that
	 * does not match maps to UNKNOWN instead of throwing.
	 */
	public enum TYPE {
		GENERAL, BCR, BARCODE, INDICATION, UNKNOWN;
		public static TYPE get(String name) {
			try {
				return TYPE.valueOf(name.trim().toUpperCase());
			} catch (IllegalArgumentException ex) {
				return TYPE.UNKNOWN;
			}
		}
	}

	private static final String TAG = McBcr.class.getSimpleName();
	private McBcrConnection mBCR = null;
	private Context mContext;
	public boolean isApplied = true;
	private ArrayList<String> uriArray;

	/**
	 * Set to true by the connection callback in broadcastReceiver once the remote service binds.
	 */
	public boolean isBcrServiceReady = false;
	private boolean isBcrServiceRunning = false;

	public McBcr(Context context) {
		super(context);
		mContext = context;
		isBcrServiceRunning = isBcrServiceRunning(context);
		if (isBcrServiceRunning) {
			registBroadcastReceiver();
		}

	}

	/**
	 * Also true after apply, because apply empties the queue it has sent.
	 */
	public boolean noConfigurtion() {
		return (uriArray == null || uriArray.isEmpty());
	}

	@Override
	public void apply() {
		// With no queue, apply only marks the settings as applied. With no connection yet, it
		// returns and leaves both the queue and isApplied unchanged. Otherwise it blocks the
		// calling thread, polling every 500 ms until the remote reports ready. An interrupt
		// restores the interrupt flag and returns with the queue intact.
		if (uriArray != null) {
			if (mBCR == null) {
				return;
			}
			while (!mBCR.isReady()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			for (int i = 0; i < uriArray.size(); i++) {
				mBCR.set(uriArray.get(i));
			}
			// Clearing the queue keeps a later apply from resending. A save after apply therefore
			// stores an empty string.
			uriArray.clear();
		}
		isApplied = true;
	}

	@Override
	public void save() {
		// Joins the queued URIs with newlines, so two URIs become "uri1\nuri2". Writing
		// Settings.Secure needs the system permission for secure settings.
		if (uriArray != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < uriArray.size(); i++) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(uriArray.get(i));
			}
			Settings.Secure.putString(mContext.getContentResolver(), "region_bcr_settings", sb.toString());
		}
	}

	@Override
	public void unBindService() {
		if (mBCR != null) {
			mBCR.unbind();
		}
	}

	@Override
	public int set(String itemName, JsonElement jsonSettings) {
		// Returns 200 when the setting is accepted and 400 when the service was not running at
		// construction or the input is missing. An unknown item name still returns 200 and lowers
		// isApplied even though nothing is queued. getAsJsonObject throws if the element is not a
		// JSON object.
		if (isBcrServiceRunning  && itemName != null && !itemName.isEmpty() && jsonSettings != null) {
			isApplied = false;
			switch (TYPE.get(itemName)) {
			case GENERAL:
			case BCR:
				setGeneral(jsonSettings.getAsJsonObject());
				break;
			case BARCODE:
				setBarcode(jsonSettings.getAsJsonObject());
				break;
			case INDICATION:
				setIndication(jsonSettings.getAsJsonObject());
				break;
			default:
			}
			return 200;
		} else {
			return 400;
		}
	}

	public void setGeneral(JsonObject jsonSettings) {
		StringBuilder sb = new StringBuilder("must://bcr/bcr?");
		set(sb, jsonSettings);
	}

	public void setBarcode(JsonObject jsonSettings) {
		Set<Map.Entry<String, JsonElement>> set = jsonSettings.entrySet();

		for (Map.Entry<String, JsonElement> entry : set) {
			String key = entry.getKey();
			JsonElement jElement = entry.getValue();
			JsonObject jsonObject = jElement.getAsJsonObject();
			setBarcode(key, jsonObject);
		}
	}

	public void setBarcode(String barcode, JsonObject jsonSettings) {
		StringBuilder sb = new StringBuilder(String.format("must://bcr/barcode/%s?", barcode));
		set(sb, jsonSettings);
	}

	public void setIndication(JsonObject jsonSettings) {
		Set<Map.Entry<String, JsonElement>> set = jsonSettings.entrySet();

		for (Map.Entry<String, JsonElement> entry : set) {
			String key = entry.getKey();
			JsonElement jElement = entry.getValue();
			JsonObject jsonObject = jElement.getAsJsonObject();
			setIndication(key, jsonObject);
		}
	}

	public void setIndication(String item, JsonObject jsonSettings) {
		StringBuilder sb = new StringBuilder(String.format("must://bcr/indication/%s?", item));
		set(sb, jsonSettings);
	}

	/**
	 * Appends key=value pairs joined by "&" with no URL encoding. Each value is read with
	 * getAsString, so a nested object throws. An empty object yields a URI that ends in "?". The
	 * queue is created on first use.
	 */
	private void set(StringBuilder sb, JsonObject jsonSettings) {
		boolean hasSetting = false;
		Set<Map.Entry<String, JsonElement>> set = jsonSettings.entrySet();
		for (Map.Entry<String, JsonElement> entry : set) {
			String key = entry.getKey();
			String value = entry.getValue().getAsString();
			if (hasSetting) {
				sb.append("&");
			} else {
				hasSetting = true;
			}
			sb.append(String.format("%s=%s", key, value));
		}
		String link = sb.toString();
		if (uriArray == null) {
			uriArray = new ArrayList<String>();
		}
		uriArray.add(sb.toString());
	}

	private void registBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cell.device.bcr");
		mContext.registerReceiver(broadcastReceiver, filter);
	}

	private void unregistBroadcastReceiver() {
		mContext.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * A missing Status extra counts as 220. Only the first such broadcast creates the connection,
	 * because later ones find mBCR already set. McBcrConnection starts binding in its own
	 * constructor, and the override raises isBcrServiceReady after the base class has opened the
	 * reader.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.cell.device.bcr")) {
				int status = intent.getIntExtra("Status", 220);
				if (status == 220 && mBCR == null) {
					mBCR = new McBcrConnection(mContext) {

						@Override
						public void onServiceConnected(ComponentName className, IBinder service) {
							super.onServiceConnected(className, service);
							Log.e(TAG, "BCR Connected");
							isBcrServiceReady = true;
						}
					};
				}
			}
		}
	};

	/**
	 * Looks through the running services from McAppUtils for the process name
	 * "com.must.service.bcr", and stops at the first match.
	 */
	public static final boolean isBcrServiceRunning(Context context) {
		boolean isRunning = false;
		List<ActivityManager.RunningServiceInfo> list = McAppUtils.getRunningServices(context);
		for (ActivityManager.RunningServiceInfo serviceInfo : list) {
			if (serviceInfo.process.equals("com.must.service.bcr")) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
