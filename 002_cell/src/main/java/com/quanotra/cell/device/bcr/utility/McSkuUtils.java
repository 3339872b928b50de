/*
 * Answers barcode-reader SKU questions from two sources that are read once when the class loads:
 * the system property persist.sys.bcr.swsku, held in bcrSku, and the JSON file
 * /Reserved/update_info, parsed into jUpdateInfo. The three SKU checks compare bcrSku with a fixed
 * code. isCnSku and isEuSku both take the part number from that JSON and split on the same two
 * part numbers. Both values live in static finals, so a later change to the property or the file
 * is not seen until the process restarts.
 */
package com.quanotra.cell.device.bcr.utility;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.google.gson.JsonElement;
import com.quanotra.cell.system.McSystemProperties;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

public class McSkuUtils {

    /*
        persist.sys.bcr.swsku=1 : BiMedia
        persist.sys.bcr.swsku=2 : Mcs
        persist.sys.bcr.swsku=3 : Janam
     */

    public final static String bcrSku = McSystemProperties.getString("persist.sys.bcr.swsku");

    public static boolean isBiMediaSku() {
        return bcrSku != null && !bcrSku.isEmpty() && bcrSku.equals("1");
    }

    public static boolean isMcsSku() {
        return bcrSku != null && !bcrSku.isEmpty() && bcrSku.equals("2");
    }

    public static boolean isJanamSku() {
        return bcrSku != null && !bcrSku.isEmpty() && bcrSku.equals("3");
    }

    private static final String JSPH_SKU_PARTNUMBER = "5651N4350108";
    private static final String SPPH_SKU_PARTNUMBER = "5651N4350030";
    private static final String WEU_SKU_PARTNUMBER = "5651N4350010";
    private static final String PROPERTY_PARTNUM = "persist.sys.rgimg.part_num";

    /**
     * True only for the two part numbers listed above; a missing file, missing key or JSON null
     * gives false.
     */
    public static boolean isCnSku() {
        String partNumber = partNumber();
        if (Strings.isNullOrEmpty(partNumber)) {
            return false;
        }

        if (partNumber.equals(JSPH_SKU_PARTNUMBER)
                || partNumber.equals(SPPH_SKU_PARTNUMBER)) {
            return true;
        }

        return false;
    }

    /**
     * Mirrors isCnSku for a known part number: any non-empty value other than those two counts as
     * EU, while an absent part number gives false.
     */
    public static boolean isEuSku() {
        String partNumber = partNumber();
        if (Strings.isNullOrEmpty(partNumber)) {
            return false;
        }

        if (partNumber.equals(JSPH_SKU_PARTNUMBER)
                || partNumber.equals(SPPH_SKU_PARTNUMBER)) {
            return false;
        }

        return true;
    }

    /**
     * Returns null unless the file parsed to a JSON object, so a top-level array or primitive is
     * treated like a missing file.
     */
    private static String partNumber() {
        if (jUpdateInfo != null && jUpdateInfo.isJsonObject()) {
            return getAsString(jUpdateInfo.getAsJsonObject(), PROPERTY_PARTNUM);
        }

        return null;
    }

    // Serial number prefixes of the 378 group
    private static List<String> prefixes378 = Arrays.asList("378","379","529");

    /**
     * Compares the whole string with the list, not its start: "378" matches but "3781234" does
     * not, and null returns false.
     */
    public static boolean is378(String serialNumber) {
        return prefixes378.contains(serialNumber);
    }

    // Serial number prefixes of the 434 group
    private static List<String> prefixes434 = Arrays.asList("434","439","414","419","977","978");

    /**
     * Same whole-string match as is378, here against six values.
     */
    public static boolean is434(String serialNumber) {
        return prefixes434.contains(serialNumber);
    }

    private final static String UPDATE_INFO_ENTRY = "update_info";
    private static final String CURRENT_UPDATE_INFO_PATH = "/Reserved/update_info";

    private static final JsonElement jUpdateInfo = toJson(new File(CURRENT_UPDATE_INFO_PATH));

    // The file's JSON, or null when it is missing or does not parse.
    static JsonElement toJson(File file) {
        try (Reader reader = new FileReader(file)) {
            return JsonParser.parseReader(reader);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the key is absent or holds JSON null; otherwise Gson's getAsString gives
     * the text of a string, number or boolean.
     */
    static String getAsString(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }


}
