/*
 * Wraps DevicePolicyManager for device-admin control: checking whether a component is an active
 * admin, activating or removing it, locking, wiping and listing active admins. Activation and
 * removal call setActiveAdmin and removeActiveAdmin by reflection, so any failure is only printed,
 * and the caller learns the outcome through isActive.
 */
package com.quanotra.cell.system;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class McDeviceAdmin {
	private DevicePolicyManager mDPM;
	private Context mContext;

	public McDeviceAdmin(Context context) {
		mContext = context;
		mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	public boolean isActive(String packageName, String className) {
		return mDPM.isAdminActive(new ComponentName(packageName, className));
	}

	public boolean isActive(ComponentName cn) {
		return mDPM.isAdminActive(cn);
	}

	public void activate(String packageName, String className) {
		activate(new ComponentName(packageName, className));
	}

	public void deactivate(String packageName, String className) {
		deactivate(new ComponentName(packageName, className));
	}

	public void activate(ComponentName cn) {
		try {
			// getMethod finds only public methods with exactly these parameter types.
			Method method = mDPM.getClass().getMethod("setActiveAdmin", ComponentName.class, boolean.class);
			method.invoke(mDPM, cn, true);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public void deactivate(ComponentName cn) {
		try {
			Method method = mDPM.getClass().getMethod("removeActiveAdmin", ComponentName.class);
			method.invoke(mDPM, cn);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * lockNow and wipeData are called directly, so a caller that is not an active admin with the
	 * matching policy gets the platform's SecurityException rather than a logged error.
	 */
	public void lock() {
		mDPM.lockNow();
	}

	public void Wipe(int flags) {
		mDPM.wipeData(flags);
	}

	public List<ComponentName> getActiveAdmins() {
		return mDPM.getActiveAdmins();
	}
}
