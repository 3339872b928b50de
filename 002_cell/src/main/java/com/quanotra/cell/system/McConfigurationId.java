/*
 * Reads a configuration ID string from the secure system settings and decodes fixed character
 * ranges of it into codes for customer, barcode reader, Wi-Fi, 3G, CPU and area. It also picks the
 * barcode decoder to open: first the ID remembered in the current_bcr preference, then the reader
 * code from the configuration ID, then automatic detection. It discards the result when the
 * firmware version does not match. The constructor calls refresh, which loads both the setting and
 * the preference; set writes a new value, but the cached copy stays until refresh runs.
 */
package com.quanotra.cell.system;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.quanotra.cell.device.bcr.McBcrConfigurationId;
import com.quanotra.cell.device.bcr.McBcrSettings;
import com.quanotra.cell.device.bcr.dci.McDci;
import com.quanotra.cell.shell.McLauncherProvider;
import com.quanotra.cell.utils.McLog;

public class McConfigurationId {
    private static final String TAG = McConfigurationId.class.getSimpleName();

    private final static String keySkuId = "configuration_id";
    private String mConfigurationId;
    private String mPrefBCRId;

    private Context mContext;

    public McConfigurationId(Context context) {
        mContext = context;
        refresh();
    }

    public String get() { return mConfigurationId; }
    /**
     * Ranges are zero-based and end-exclusive; for example, with ID 00001120AB1234 the customer
     * code is 11, the reader code 20 (so isCR8000 is true), Wi-Fi AB, 3G 1, CPU 2 and area 34.
     * Each getter needs the ID to be long enough to cover its range.
     */
    public String getCustomerCode() { return mConfigurationId.substring(4, 6); }

    /**
     * A null ID counts as no reader; code 00 means none, and any other two characters count as
     * present.
     */
    public boolean hasBcr() {
        if (mConfigurationId == null) {
            return false;
        }
        return getBcrCode().equals("00") == false;
    }

    public boolean isCR8000() {
        if (mConfigurationId == null) {
            return false;
        }
        return getBcrCode().equals("20");
    }

    public String getBcrCode() {
        if (mConfigurationId == null) { return ""; }
        return mConfigurationId.substring(6, 8);
    }

    /**
     * Precondition: the ID must be non-null here, since these getters do not check it.
     */
    public boolean hasWifi() { return getWifiCode().equals("00") == false; }
    public String getWifiCode() {
        return mConfigurationId.substring(8, 10);
    }

    public boolean has3g() { return get3gCode().equals("0") == false; }
    public String get3gCode() { return mConfigurationId.substring(10, 11); }
    public String getCpuCode() { return mConfigurationId.substring(11, 12); }
    public String getAreaCode() { return mConfigurationId.substring(12, 14); }

    public McDci getBcrInstance() {
        // dci stays null until a step succeeds, and each later step runs only while it is still
        // null.
        McDci dci = null;

        String servicePackageName = mContext.getPackageName();
        String readerPackageName = "com.cell.bcr.reader";

        /*
            Case 1: Open the scanner as previously installed
         */
        if (mPrefBCRId != null && mPrefBCRId.isEmpty() == false) {
            Log.d(TAG, "Opening with previous installed : " + mPrefBCRId);

            dci = McBcrConfigurationId.getNewInstance(mContext, mPrefBCRId);

            if (dci == null) {
                Log.d(TAG, "Previous installed one might be different with current decoder.");
            }
        }

        /*
            Case 2: Open the decoder based on the BCR code of the SKU ID
         */
        if (dci == null) {
            if (mConfigurationId != null && mConfigurationId.isEmpty() == false) {
                // hide icon for 'Non BCR device'
                if (hasBcr() == false) {
                    // The icons for this package and the reader package are hidden before
                    // detection is tried, and nothing in this method shows them again.
                    Log.d(TAG, "SKU is 'Non BCR', hide the BCR icon before detection");
                    McLauncherProvider.hideApp(mContext, servicePackageName);
                    McLauncherProvider.hideApp(mContext, readerPackageName);
                }

                String bcrId = getBcrCode();
                Log.d(TAG, "Opening with SKU ID: " + bcrId);

                dci = McBcrConfigurationId.getNewInstance(mContext, bcrId);

                if (dci == null) {
                    Log.d(TAG, "SKU ID might be wrong with current decoder.");
                }
            } else {
                // hide icon for 'unknown device'
                Log.d(TAG, "SKU is 'unknown', hide the BCR icon before detection");
                McLauncherProvider.hideApp(mContext, servicePackageName);
                McLauncherProvider.hideApp(mContext, readerPackageName);
            }
        } else {
            Log.d(TAG, "Previous installed one is matched with current decoder.");
        }

        /*
            Case 3: When above mechanism doesn't work, detect the decoder automatically
         */
        if (dci == null) {
            McLog.debug(McConfigurationId.class, "Detecting decoder.");

            dci = McBcrConfigurationId.getNewInstance(mContext);

            if (dci == null) {
                McLog.debug(McConfigurationId.class, "Decoder might not be installed or defected.");
            }
        }

        /*
            Case 4: If F/W version is not matched, it won't be opened
         */
        if (dci != null) {
            // A decoder whose firmware version does not match is dropped, so callers get null,
            // just as when nothing was found.
            if (dci.decoderVersionMatched() == false) {
                McLog.debug(McConfigurationId.class, "F/W version doesn't match. Some feature may not be supported.");

                return null;
            }
        }

        return dci;
    }

    public void refresh() {
        mConfigurationId = Settings.Secure.getString(mContext.getContentResolver(), keySkuId);
        // mPrefBCRId may be null or empty, and either case skips the first step of getBcrInstance.
        mPrefBCRId = getBcrFromPref();
    }

    public static void set(Context context, String id) {
        // Writes only the setting; existing instances see the new value only after refresh.
        Settings.Secure.putString(context.getContentResolver(), keySkuId, id);
    }

    public String getBcrFromPref() {
        return McBcrConfigurationId.getId(McBcrSettings.getPreferenceString(mContext, "current_bcr"));
    }

    public static String getRegiionId(Context c) {
        // Returns the same raw configuration_id setting that refresh caches, without decoding it.
        return (Settings.Secure.getString(c.getContentResolver(), keySkuId));
    }

}
