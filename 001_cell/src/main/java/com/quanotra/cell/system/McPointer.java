/*
 * Stores pointer speed and the show-touches flag in system settings, converting between the 0..100
 * scale callers use and the stored range -7..7.
 */
package com.quanotra.cell.system;

import android.content.Context;
import android.provider.Settings;

public class McPointer {

	private static final String TAG = McPointer.class.getSimpleName();

	private static final String POINTER_SPEED = "pointer_speed";
	private static final String SHOW_TOUCHES = "show_touches";

	private static final int MAX_SPEED = 7;
	private static final int MIN_SPEED = -7;
	
	Context mContext;

	/**
	 * Creates a helper for the pointer settings
	 * 
	 * @param context
	 */

	public McPointer(Context context) {
		mContext = context;
	}

	/**
	 * Setting the pointer's speed.
	 * 
	 * @param speed
	 *            between [0-100]
	 */
	public void setSpeed(int speed) {
		
		// Maps 0..100 linearly onto -7..7: 50 gives round(7.0) - 7 = 0, 100 gives 7, and 0 gives
		// -7.
		int speedValue = Math.round(speed * (float) (MAX_SPEED - MIN_SPEED) / 100f) + MIN_SPEED;	
		Settings.System.putInt(mContext.getContentResolver(), POINTER_SPEED,
				speedValue);
	}

	public int getSpeed() {
		// Returns 0, the middle speed, when the setting has never been written.
		int speed = 0;
		try {
			speed = Settings.System.getInt(mContext.getContentResolver(),
					POINTER_SPEED);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		return speed;
	}

	/**
	 * The speed as setSpeed takes it, 0..100.
	 */
	public int getSpeedPercentage() {
		// Reverses setSpeed: a stored 3 gives round(1000 / 14) = 71, and setSpeed(71) stores 3
		// again.
		return Math.round((getSpeed() - MIN_SPEED) * 100f / (MAX_SPEED - MIN_SPEED));
	}

	public void showTouches(boolean show) {
		Settings.System.putInt(mContext.getContentResolver(), SHOW_TOUCHES,
				show ? 1 : 0);
	}
}
