/*
 * Static helpers for screen, power and battery state. Locking goes through McDeviceAdmin, waking
 * uses a brief wake lock, power-off starts the system shutdown activity, and reboot asks
 * PowerManager. Battery queries read the sticky battery broadcast returned by getBatteryIntent;
 * each Context overload fetches it and delegates to its Intent overload. canUpdateImage combines
 * plug state and level to decide whether an image update may run.
 */
package com.quanotra.cell.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

public class McPower {

	private final static String ACTION_REQUEST_SHUTDOWN = "android.intent.action.ACTION_REQUEST_SHUTDOWN";

	private static final String EXTRA_KEY_CONFIRM = "android.intent.extra.KEY_CONFIRM";

	
	// -------------------- SCREEN
	// ------------------------------------------------------------------------------------------------------
	/**
	 * Immidiately lock the screen
	 * 
	 * @param context
	 */
	public static void sleep(Context context) {
		McDeviceAdmin admin = new McDeviceAdmin(context);
		admin.lock();
	}

	/**
	 * Turns the screen on, or locks it through {sleep(Context)}
	 * 
	 * @param on
	 */
	public static void screenOn(Context context, boolean on) {
		if (on) {
			screenOn(context);
		} else {
			sleep(context);
		}
	}

	/**
	 * Wakes the screen up
	 * 
	 * @param context
	 */
	public static void screenOn(Context context) {

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// The lock is released right after it is taken. ACQUIRE_CAUSES_WAKEUP turns the screen on
		// at acquire, and ON_AFTER_RELEASE lets it stay on for the normal timeout instead of going
		// off at release.
		PowerManager.WakeLock screenLock = pm
				.newWakeLock(
						PowerManager.FULL_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
		screenLock.acquire();
		screenLock.release();
	}

	public static void powerOff(Context context) {
		Intent intent = new Intent(ACTION_REQUEST_SHUTDOWN);
		// KEY_CONFIRM false requests shutdown without asking the user to confirm; NEW_TASK is
		// needed because the context need not be an Activity.
		intent.putExtra(EXTRA_KEY_CONFIRM, false);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void reboot(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		pm.reboot(null);
	}

	public static void keepScreenOn(Window window) {
		if (window != null)
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static void keepScreenOn(Activity activity) {
		if (activity != null) {
			keepScreenOn(activity.getWindow());
		}
	}

	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	
	public static boolean canUpdateImage(Context context) {
		Intent intent = getBatteryIntent(context);
		// Updates are allowed on any power source, or at 30 percent battery or more, so 29 percent
		// while unplugged gives false.
		boolean canUpdate = isPlugged(intent) || getBatteryLevel(intent) >= 30;
		return canUpdate;
	}
	
	// -------------------- BATTERY INFO
	// ------------------------------------------------------------------------------------------------------

	public static int getBatteryLevel(Context context) {
		Intent intent = getBatteryIntent(context);
		return getBatteryLevel(intent);
	}

	public static int getBatteryLevel(Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,-1);
		int scale = intent
				.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Scales the raw level to a percentage, so level 45 of scale 50 gives 90.
		level = Math.round(100f * level / scale);
		return level;
	}

	public static boolean isCharging(Context context) {
		Intent intent = getBatteryIntent(context);
		return isCharging(intent);
	}
	
	public static boolean isCharging(Intent intent) {
		boolean isCharging = false;
		
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		
		// A full battery counts as charging too.
		if (status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL) {
			isCharging = true;
		} 
		return isCharging;
	}

	public static int chargingVia(Context context) {
		Intent intent = getBatteryIntent(context);
		return chargingVia(intent);
	}

	public static int chargingVia(Intent intent) {
		int chargeVia = -1;
		// Returns the plug-type value from the battery broadcast, or -1 when the extra is absent.
		chargeVia = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		return chargeVia;
	}
	
	public static boolean isPlugged(Context context) {
		Intent intent = getBatteryIntent(context);
		return isPlugged(intent);
	}
	
	public static boolean isPlugged(Intent intent) {	
		// 0 means running on battery, -1 means unknown
		return chargingVia(intent) > 0;
	}

	private static Intent getBatteryIntent(Context context) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver only returns the current sticky ACTION_BATTERY_CHANGED
		// intent and registers nothing, so there is nothing to unregister.
		Intent intent = context.registerReceiver(null, ifilter);
		return intent;
	}
}
