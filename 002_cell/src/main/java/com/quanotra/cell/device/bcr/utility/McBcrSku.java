/*
 * Works out, once at construction, which software SKU and which region flags apply to the device.
 * The SKU flags come from the system property persist.sys.bcr.swsku. The region flags come from a
 * part number stored in the JSON file /Reserved/update_info. Both sets stay fixed after the
 * constructor and are read through the getters.
 */
package com.quanotra.cell.device.bcr.utility;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.google.gson.JsonElement;
import com.quanotra.cell.system.McSystemProperties;
import android.util.Log;

import java.io.File;

public class McBcrSku {
    /**
     * The constructor sets at most one of the first three flags. dispatchUpdateInfo sets isEU and
     * isCN, and at most one of them ends up true.
     */
    private boolean isBiMedia = false;
    private boolean isJanam = false;
    private boolean isMCS = false;
    private boolean isEU = false;
    private boolean isCN = false;

    public final static String PROPERTY_BCR_SKU = "persist.sys.bcr.swsku";
    /**
     * Used by dispatchUpdateInfo as the key inside the update-info JSON, not read as a system
     * property.
     */
    public final static String PROPERTY_PARTNUMBER = "persist.sys.rgimg.part_num";
    /**
     * Compared in dispatchUpdateInfo: the first two part numbers mark CN, the third marks EU.
     */
    private final static String JSPH_SKU_PARTNUMBER = "5651N4350108";
    private final static String SPPH_SKU_PARTNUMBER = "5651N4350030";
    private final static String WEU_SKU_PARTNUMBER = "5651N4350010";
    private final static String UPDATE_INFO_ENTRY = "update_info";
    private final static String CURRENT_UPDATE_INFO_PATH = "/Reserved/update_info";

    public McBcrSku() {
        String bcrSku = McSystemProperties.getString(PROPERTY_BCR_SKU);
        // Any value other than "1", "2" or "3" leaves all three SKU flags false.
        switch (bcrSku) {
            case "1":
                isBiMedia = true;
                break;
            case "2":
                isMCS = true;
                break;
            case "3":
                isJanam = true;
                break;
            default:
                break;
        }
        // Runs before the log line so that the region flags it prints are final.
        dispatchUpdateInfo();
        Log.i("McBcrSku", "SKU, BiMedia:" + isBiMedia + ", MCS:" + isMCS + ", Janam:" + isJanam + ", CHN:" + isCN + ", WEU: " + isEU);
    }

    public boolean isBiMedia() {
        return isBiMedia;
    }

    public boolean isJanam() {
        return isJanam;
    }

    public boolean isMCS() {
        return isMCS;
    }

    public boolean isCN() { return isCN; }

    public boolean isEU() { return isEU; }

    /**
     * A missing file, content that isn't a JSON object, or a missing or empty part number returns
     * early and leaves both region flags false.
     */
    private void dispatchUpdateInfo() {
        File file = new File(CURRENT_UPDATE_INFO_PATH);
        if (file.exists()) {
            JsonElement jElement = McSkuUtils.toJson(file);

            if (jElement == null || !jElement.isJsonObject()) {
                return;
            }

            String partNumber = McSkuUtils.getAsString(jElement.getAsJsonObject(), PROPERTY_PARTNUMBER);

            if (Strings.isNullOrEmpty(partNumber)) {
                return;
            }

            switch (partNumber) {
                case JSPH_SKU_PARTNUMBER:
                case SPPH_SKU_PARTNUMBER:
                    isCN = true;
                    break;
                case WEU_SKU_PARTNUMBER:
                    isEU= true;
                    break;
                // An unknown part number clears both flags, which only restates their starting
                // values.
                default:
                    isEU= false;
                    isCN = false;
                    break;
            }
        }
    }
}
