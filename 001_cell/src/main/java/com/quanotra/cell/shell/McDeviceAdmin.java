/*
 * Thin wrapper over DevicePolicyManager. The constructor looks up the service once, and each
 * method forwards a single call to lock the screen, switch the camera through the nested
 * receiver's component, or wipe data, with wipeAll also passing the external-storage flag.
 */
package com.quanotra.cell.shell;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

public class McDeviceAdmin {

    private Context mContext;

    protected DevicePolicyManager mDPM;

    public McDeviceAdmin(Context c) {
        mContext = c;
        mDPM = (DevicePolicyManager)mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public void lockNow() {
        mDPM.lockNow();
    }

    public void enableCamera(boolean enable) {
        // setCameraDisabled takes a disable flag, so enable is negated.
        mDPM.setCameraDisabled(new ComponentName(mContext, McDeviceAdminReceiver.class),
                !enable);

    }

    public void wipeData() {
        mDPM.wipeData(0);
    }

    public void wipeAll() {
        mDPM.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
    }

    private static class McDeviceAdminReceiver extends DeviceAdminReceiver {
        public McDeviceAdminReceiver() {
            super();
        }
    }
}
