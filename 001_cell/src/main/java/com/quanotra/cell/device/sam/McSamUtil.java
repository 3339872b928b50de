/*
 * Static helpers over a second native library that log and return image checksums and build a
 * device identifier string. Each checksum getter calls its native method once, logs the result in
 * hex and returns it widened to long. The identifier joins a fixed prefix, an integer system
 * property and three native words in hex.
 */
package com.quanotra.cell.device.sam;

import android.util.Log;

import com.quanotra.cell.system.McSystemProperties;

public class McSamUtil {
    private static final String
            TAG = McSamUtil.class.getSimpleName();

    public static long getCheckSumSystem(){
        long lchecksumSystem = 0;
        lchecksumSystem = doGetImageChecksumSystem();
        // The native int is sign-extended into the long, so 0x80000001 comes back as -2147483647;
        // casting back to int for the log prints the original 32 bits.
        Log.i(TAG, "doGetImageChecksumSystem: " + Integer.toHexString((int)lchecksumSystem));
        return lchecksumSystem;
    }

    public static long getCheckSumBoot(){
        long lchecksumBoot = 0;
        lchecksumBoot = doGetImageChecksumBoot();
        Log.i(TAG, "doGetImageChecksumBoot: " + Integer.toHexString((int)lchecksumBoot));
        return lchecksumBoot;
    }

    public static long getCheckSumUt(){
        long lchecksumUt = 0;
        lchecksumUt = doGetImageChecksumUt();
        Log.i(TAG, "doGetImageChecksumUt: " + Integer.toHexString((int)lchecksumUt));
        return lchecksumUt;
    }

    public static String getDeviceUuid(){
        // The new array is replaced at once by the native result, and indices 0 to 2 are read
        // afterwards, so the native array needs at least three entries.
        int[] iDeviceUuidArray = new int[3];
        iDeviceUuidArray = doGetDeviceUuid();
        int systemPropertyValue = McSystemProperties.getInt("ro.sku", 8888);
        // Words are joined from the highest index down with no zero padding; with 8888 as the
        // property and words {0x1, 0xab, 0x0}, the result is "N41688880ab1".
        String strUUID = "N416" + systemPropertyValue + Integer.toHexString(iDeviceUuidArray[2])
                + Integer.toHexString(iDeviceUuidArray[1]) + Integer.toHexString(iDeviceUuidArray[0]);
        Log.i(TAG, "DeviceUuid: " + strUUID);
        return strUUID;
    }

    private static native int doGetImageChecksumSystem();
    private static native int doGetImageChecksumBoot();
    private static native int doGetImageChecksumUt();
    private static native int[] doGetDeviceUuid();
    private static native void doFormatINand();
    private static native void doResetFactoryData();
    private static native void doImageUpdate();
    private static native int doCheckNfcConfig(String File, String Config);
    private static native String doGetNfcConfig(String File);

    static {
        // The native declarations above resolve only once this library has loaded during class
        // initialization.
        System.loadLibrary("utilityservice_jni");
    }

    private static int mJniInt = -1;
}
