/*
 * Holds the barcode reader settings on top of McSettings, in three categories: bcr, barcode and
 * indication. Entries are addressed by the category, item and key strings declared here. Typed
 * setters turn enum constants into keys by lower-casing their names and then pass them to the
 * inherited set. Typed getters read the bcr category through the inherited getString, getBoolean,
 * getInteger and getTime, and some of them apply a default or an enum lookup. The override of
 * broadcatSettingChanged announces status 240 through McBcrMessage, and static helpers read or
 * write single values in McPreferences, opening and closing it on each call.
 */
package com.quanotra.cell.device.bcr;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quanotra.cell.data.McPreferences;
import com.quanotra.cell.data.McSettings;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.INDICATION;
import com.quanotra.cell.utils.McJsonUtils;

public class McBcrSettings extends McSettings {

    //============ CATEGORY ============
    public static final String CATEGORY_BCR = "bcr";
    /**
     * Top-level category names. Barcode and indication entries are split further by an item, a
     * barcode type or a read result, while this class reads bcr keys with an empty item.
     */
    public static final String CATEGORY_BARCODE = "barcode";
    public static final String CATEGORY_INDICATION = "indication";
    //============ CATEGORY ITEM ============
    public static final String ITEM_GOOD_READ = "good_read";
    /**
     * Item names under the indication category; getIndicationSetting picks good_read or bad_read
     * from its boolean.
     */
    public static final String ITEM_BAD_READ = "bad_read";
    public static final String ITEM_OVERLAY_BUTTON = "overlay_button";
    //============ KEY ============
    public static final String KEY_APP_VERSION = "app_version";
    /**
     * Keys of the bcr category. Several share their text with OPTION_ constants (length,
     * min_length, max_length, prefix), so they stay apart only through the category and item they
     * are used with.
     */
    public static final String KEY_DCI_VERSION = "dci_info";
    public static final String KEY_DECODER_MODEL_NAME = "decoder_model_no";
    public static final String KEY_DECODER_SERIAL_NUMBER = "decoder_serial_no";
    public static final String KEY_POWER = "power";
    public static final String KEY_LED_ENABLE = "led_enable";
    public static final String KEY_LED_COLOR = "led_color";
    public static final String KEY_LED_TIME = "led_time";
    public static final String KEY_BEEP_ENABLE = "beep_enable";
    public static final String KEY_BEEP_TONE = "beep_tone";
    public static final String KEY_VIBRATION_ENABLE = "vibration_enable";
    public static final String KEY_VIBRATION_TIME = "vibration_time";
    public static final String KEY_READ_MODE = "read_mode";
    public static final String KEY_READ_TIME = "read_time";
    public static final String KEY_READ_RESET_TIME = "read_reset_time";
    public static final String KEY_CASE_MODE = "case_mode";
    public static final String KEY_ID_SELECTOR = "id_selector";
    public static final String KEY_PREFIX = "prefix";
    public static final String KEY_SUFFIX = "suffix";
    public static final String KEY_KEYBD_WEDGE = "keybd_wedge";
    public static final String KEY_SIMULATE_KEYBD = "simulate_keybd";
    public static final String KEY_COPY_TO_CLIPBOARD = "copy_to_clipboard";
    public static final String KEY_LABEL = "label";
    public static final String KEY_REMOVE_GS = "remove_gs";
    public static final String KEY_GS1_AI_PREFIX = "gs1_ai_prefix";
    public static final String KEY_GS_REPLACE = "gs_replace";
    public static final String KEY_INVERSE_COLOR = "inverse_color";
    public static final String KEY_OPEN_WEBSITE = "open_website";
    public static final String KEY_LENGTH = "length";
    public static final String KEY_MIN_LENGTH = "min_length";
    public static final String KEY_MAX_LENGTH = "max_length";
    public static final String KEY_READ_ILLUMINATION = "read_illumination";
    public static final String KEY_ILLUMINATION_LEVEL = "illumination_level";
    public static final String KEY_EXTEND_DECODETIME = "decode_time";
    public static final String KEY_EXPOSURE_TIME = "exposure_time";
    public static final String KEY_INTENT_EDITOR = "intent_editor";
    public static final String KEY_INTENT_MECHANISM = "intent_mechanism";
    public static final String KEY_INTENT_PACKAGE = "intent_package";
    public static final String KEY_INTENT_CLASS = "intent_class";
    public static final String KEY_INTENT_ACTION = "intent_action";
    public static final String KEY_INTENT_CATEGORY = "intent_category";
    public static final String KEY_INTENT_EXTRAS = "intent_extras";
    public static final String KEY_CUSTOMER_INTENT = "customer_intent";
    public static final String KEY_CELLPHONE_ENHANCE = "cellphone_enhance";
    public static final String KEY_CENTERING = "centering";
    public static final String KEY_DECODE_SEARCH_MODE = "decode_search_mode";
    public static final String KEY_TRIGGER_MODE = "trigger_mode";
    public static final String KEY_PREFERRED_SYMBOLOGY = "preferred_symbology";

    //ENABLE
    public static final String OPTION_ENABLE = "enable";
    //BARCODE OPTION
    public static final String OPTION_LENGTH = "length";
    /**
     * Option names used as keys inside a barcode type's item, for example setBarcode(type,
     * OPTION_MIN_LENGTH, 4), or OPTION_ENABLE as written by enableBarcode.
     */
    public static final String OPTION_LENGTH_OPTION = "length_option";
    public static final String OPTION_LENGTH1 = "length1";
    public static final String OPTION_LENGTH2 = "length2";
    public static final String OPTION_TRANSMIT_CHECKDIGIT = "transmit_checkdigit";
    public static final String OPTION_VERIFY_CHECKDIGIT = "verify_checkdigits";
    public static final String OPTION_REDUNDANCY = "redundancy";
    public static final String OPTION_ALLOW_ONE_DIGIT_SYMBOL = "allow_one_digit_symbol";
    public static final String OPTION_ALLOW_TWO_DIGIT_SYMBOL = "allow_two_digit_symbol";
    public static final String OPTION_INVERSED = "inversed_label";
    public static final String OPTION_INVERSE = "inverse";
    public static final String OPTION_MIRROR = "mirror";
    public static final String OPTION_MODE_0 = "mode0";
    public static final String OPTION_MODE_1 = "mode1";
    public static final String OPTION_MODE_2 = "mode2";
    public static final String OPTION_MODE_3 = "mode3";
    public static final String OPTION_MODE_4 = "mode4";
    public static final String OPTION_MODE_5 = "mode5";
    public static final String OPTION_MODE_6 = "mode6";
    public static final String OPTION_NEED_QUIET_ZONE = "need_quiet_zone";
    public static final String OPTION_REDUCE_QUIET_ZONE = "reduce_quiet_zone";
    public static final String OPTION_ONE_CHECKSUM_DIGIT = "check_one_checksum";
    public static final String OPTION_TWO_CHECKSUM_DIGIT = "check_two_checksum";
    public static final String OPTION_COLOR_BAR = "color_bar";
    public static final String OPTION_VERTICAL = "vertical_label";
    public static final String OPTION_REVERSED = "reversed_label";
    public static final String OPTION_TRANSMIT_STSP = "transmit_stsp";
    public static final String OPTION_CONCATENATION = "concatenation";
    public static final String OPTION_MIN_LENGTH = "min_length";
    public static final String OPTION_MAX_LENGTH = "max_length";
    public static final String OPTION_APPEND = "append";
    public static final String OPTION_ORIGINAL = "original";
    public static final String OPTION_ADDON_REQUIRED = "addon_required";
    public static final String OPTION_ADDON_SEPARATOR = "addon_separator";
    public static final String OPTION_NUMBER_SYSTEM = "number_system";
    public static final String OPTION_EXPAND = "expand";
    public static final String OPTION_PREFIX = "prefix";
    public static final String OPTION_CHECK_MODE = "check_mode";
    public static final String OPTION_EMULATION = "emulation";
    public static final String OPTION_CODE128_EMULATION = "code128_emulation";
    public static final String OPTION_UPC_EAN = "upc_ean";
    public static final String OPTION_GS1_128 = "gs1_128";
    public static final String OPTION_GS1_DATABAR = "gs1_databar";
    public static final String OPTION_CODE_EXPANSION_OFF = "code_expansion_off";
    public static final String OPTION_EAN8_TO_EAN13 = "ean8_to_ean13";
    public static final String OPTION_CHECK_TABLE = "check_table";
    public static final String OPTION_CHECK_ALGORITHM = "check_algorithm";
    public static final String OPTION_LEADING_DIGIT = "leading_digit";
    public static final String OPTION_LEADING_A = "leading_a";
    public static final String OPTION_CONVERT_TO_EAN13 = "convert_to_ean13";
    public static final String OPTION_CONVERT_TO_UPC_A = "convert_to_upc_a";
    public static final String OPTION_CONVERT_TO_UPC_EAN = "convert_to_upc_ean";
    public static final String OPTION_CONVERT_TO_CODE32 = "convert_to_code32";
    public static final String OPTION_CONVERT_A_TO_X = "convert_a_to_x";
    public static final String OPTION_CONVERT_TO_INTERLEAVED_2OF5 = "convert_to_interleaved_2of5";
    public static final String OPTION_INSERT_SPACE = "insert_space";
    public static final String OPTION_STSP_MODE = "stsp";
    public static final String OPTION_CHECK_GAP = "check_gap";
    public static final String OPTION_MIN_DATA = "min_data";
    public static final String OPTION_ABC_ONLY = "abc_only";
    public static final String OPTION_CX_ONLY = "cx_only";
    public static final String OPTION_CODABAR_ONLY = "codabar_only";
    public static final String OPTION_CODABAR_ABC_CX = "codabar_abc_cx";
    public static final String OPTION_CHECK_DIGIT = "check_digit";
    public static final String OPTION_PREAMBLE = "preamble";
    public static final String OPTION_MODE = "mode";
    public static final String OPTION_TRANSMIT_DASH = "transmit_dash";
    public static final String OPTION_TRANSMIT_APP_ID = "transmit_app_id";
    public static final String OPTION_IGNORE_LINK_FLAG = "ignore_link_flag";
    public static final String OPTION_ON_GS1_DATABAR = "composite_on_gs1_databar";
    public static final String OPTION_ZERO_EXTEND = "zero_extend";
    public static final String OPTION_HIGH_PRIORITY = "high_priority";
    public static final String OPTION_LOW_PRIORITY = "low_priority";
    public static final String OPTION_TIMEOUT = "timeout";
    public static final String OPTION_HOLD_DELAY = "hold_delay";
    public static final String OPTION_FORMAT = "format";
    public static final String OPTION_REPORT = "report";
    public static final String OPTION_FNC4 = "fnc4";
    public static final String OPTION_CLSI = "clsi";
    public static final String OPTION_NOTIS = "notis";
    public static final String OPTION_SECURITY_LEVEL = "security_level";
    public static final String OPTION_SUPPLEMENTALS = "supplementals";
    public static final String OPTION_EAN_PREFIX_378 = "ean_prefix_378";
    public static final String OPTION_EAN_PREFIX_434 = "ean_prefix_434";

    /**
     * Setting values held as text; VALUE_TRUE and VALUE_FALSE are strings, not booleans.
     */
    public static final String VALUE_DEFAULT = "default";
    public static final String VALUE_NONE = "none";
    public static final String VALUE_CHARACTER = "character";
    public static final String VALUE_COUNTRY = "country";
    public static final String VALUE_OLD = "old";
    public static final String VALUE_NEW = "new";
    public static final String VALUE_BOTH = "both";
    public static final String VALUE_TRUE = "true";
    public static final String VALUE_FALSE = "false";
    public static final String VALUE_DISABLE = "disable";
    public static final String VALUE_BROADCAST = "broadcast";
    public static final String VALUE_378 = "378";
    public static final String VALUE_434 = "434";
    /**
     * A one-character string holding the control character U+001D.
     */
    public static final String VALUE_GS = "\u001D";

    /* System Property */
    public static final String SYSTEM_PROPERTY_BCR = "persist.sys.bcr.";
    /**
     * Each property name is the prefix plus a suffix; for example, SYSTEM_PROPERTY_GENERAL is
     * "persist.sys.bcr.general".
     */
    public static final String SYSTEM_PROPERTY_GENERAL = SYSTEM_PROPERTY_BCR + "general";
    public static final String SYSTEM_PROPERTY_BARCODE = SYSTEM_PROPERTY_BCR + "barcode";
    public static final String SYSTEM_PROPERTY_INDICATOR = SYSTEM_PROPERTY_BCR + "indicator";
    public static final String SYSTEM_PROPERTY_READMODE = SYSTEM_PROPERTY_BCR + "readmode";
    public static final String SYSTEM_PROPERTY_SCANMODE = SYSTEM_PROPERTY_BCR + "scanmode";

    /**
     * Fallbacks used by getReadTime and getReadResetTime when the stored time is zero or negative.
     */
    private static final int defaultReadTime = 3000;
    private static final int defaultReadResetTime = 100;
    /**
     * Public and mutable; it starts at Integer.MAX_VALUE, and no method of this class changes it.
     */
    public int mMaxReadTime = Integer.MAX_VALUE;

    /**
     * dcdName is passed unchanged to McSettings.
     */
    public McBcrSettings(Context context, String dcdName) {
        super(context, dcdName);
    }

    /**
     * Gson returns the stored member itself: null if the category is absent, and a
     * ClassCastException if it is not a JSON object. Edits to the result change the current
     * setting tree directly.
     */
    public JsonObject getSettings(String category) {
        return mCurSetting.getAsJsonObject(category);
    }

    /**
     * The String form uses itemName as given, while the BCR.KEY overload lower-cases the constant
     * name, so a constant READ_MODE would address the same entry as KEY_READ_MODE.
     */
    public void setBCR(String itemName, Object itemValue) {
        set(CATEGORY_BCR, null, itemName, itemValue);
    }

    public void setBCR(BCR.KEY key, Object value) {
        set(CATEGORY_BCR, null, key.name().toLowerCase(), value);
    }

    /**
     * barcodeType becomes the item under the barcode category, so each barcode type keeps its own
     * set of options.
     */
    public void setBarcode(String barcodeType, String itemName, Object itemValue) {
        set(CATEGORY_BARCODE, barcodeType, itemName, itemValue);
    }

    /**
     * The enum form lower-cases the type name to build the item, so String callers must pass the
     * same lower-case text to reach the same entry.
     */
    public void setBarcode(BARCODE.TYPE barcodeType, String itemName, Object itemValue) {
        set(CATEGORY_BARCODE, barcodeType.name().toLowerCase(), itemName, itemValue);
    }

    /**
     * Writes the boxed Boolean as the type's enable option, passing it through without conversion.
     */
    public void enableBarcode(String barcodeType, Boolean isEnable) {
        set(CATEGORY_BARCODE, barcodeType, OPTION_ENABLE, isEnable);
    }

    public void enableBarcode(BARCODE.TYPE barcodeType, Boolean isEnable) {
        set(CATEGORY_BARCODE, barcodeType.name().toLowerCase(), OPTION_ENABLE, isEnable);
    }

    /**
     * Both enum names are lower-cased; for example, a status named GOOD_READ would address item
     * good_read, the same item that getIndicationSetting(true, ...) reads.
     */
    public void setIndicator(INDICATION.STATUS status, INDICATION.KEY key, Object value) {
        set(CATEGORY_INDICATION, status.name().toLowerCase(), key.name().toLowerCase(), value);
    }

    /**
     * Reads the case_mode text and leaves its mapping to a constant, for absent or unknown text as
     * well, to BCR.CASE_MODE.get.
     */
    public BCR.CASE_MODE getCaseMode() {
        return BCR.CASE_MODE.get(getString(CATEGORY_BCR, "", KEY_CASE_MODE));
    }

    public BCR.ID_SELECTOR getIDType() {
        return BCR.ID_SELECTOR.get(getString(CATEGORY_BCR, "", KEY_ID_SELECTOR));
    }

    /**
     * Reads the intent_editor key, not intent_mechanism.
     */
    public BCR.INTENT_SELECTOR getIntentSelector() {
        return BCR.INTENT_SELECTOR.get(getString(CATEGORY_BCR, "", KEY_INTENT_EDITOR));
    }

    /**
     * The stored time is cast to int and replaced by 3000 unless it is positive: 1500 stays 1500,
     * while 0 or -1 yields 3000.
     */
    public int getReadTime() {
        int realTime = (int)getTime(CATEGORY_BCR, "",KEY_READ_TIME);
        return realTime>0?realTime:defaultReadTime;
    }

    /**
     * Same rule as getReadTime with a fallback of 100; for example, 0 gives 100 and 250 stays 250.
     */
    public  int getReadResetTime(){
        int realTime = (int)getTime(CATEGORY_BCR, "",KEY_READ_RESET_TIME);
        return realTime>0?realTime:defaultReadResetTime;
    }
    public BCR.READ_MODE getReadMode() {
        return BCR.READ_MODE.get(getString(CATEGORY_BCR, "", KEY_READ_MODE));
    }

    /**
     * Each boolean getter reads one bcr key and adds no default of its own; the result for a
     * missing key comes from the inherited getBoolean.
     */
    public boolean enabledKeybdWedge() {
        return getBoolean(CATEGORY_BCR, "", KEY_KEYBD_WEDGE);
    }

    public boolean simulateKeybd() {
        return getBoolean(CATEGORY_BCR, "", KEY_SIMULATE_KEYBD);
    }

    public boolean openWebsite() {
        return getBoolean(CATEGORY_BCR, "", KEY_OPEN_WEBSITE);
    }

    public boolean readIllumination() {
        return getBoolean(CATEGORY_BCR, "", KEY_READ_ILLUMINATION);
    }

    /**
     * Integer getters return getInteger's value unchecked; unlike the read times, no fallback
     * replaces zero or negative values.
     */
    public int getIlluminationLevel() {
        return getInteger(CATEGORY_BCR, "", KEY_ILLUMINATION_LEVEL);
    }

    /**
     * Returns the raw text of decode_time without parsing it into a number.
     */
    public String getExtendDecodeTime() {
        String strExtendTime=getString(CATEGORY_BCR,"",KEY_EXTEND_DECODETIME);
        return strExtendTime;
    }

    public int getExposureTime(){
        return getInteger(CATEGORY_BCR,"",KEY_EXPOSURE_TIME);
    }

    public boolean copyToClipboard() {
        return getBoolean(CATEGORY_BCR, "", KEY_COPY_TO_CLIPBOARD);
    }

    /**
     * Sends status 240, which McBcrListener forwards through onStatusChanged because it is not
     * 222.
     */
    @Override
    protected void broadcatSettingChanged() {
        McBcrMessage.sendStatus(mContext, McBcrMessage.Status_SettingChanged);
    }

    public String getPrefix() {
        return getString(CATEGORY_BCR, "", KEY_PREFIX);
    }

    public String getSuffix() {
        return getString(CATEGORY_BCR, "", KEY_SUFFIX);
    }

    /**
     * isGoodRead selects item good_read or bad_read, and key names the entry within it; for
     * example, (false, "beep_tone") reads bad_read's beep_tone.
     */
    public String getIndicationSetting(boolean isGoodRead, String key) {
        return getString(CATEGORY_INDICATION, isGoodRead?ITEM_GOOD_READ:ITEM_BAD_READ, key);
    }

    // stores the value serialized as JSON text
    public static void setPreference(Context context, String key, Object value) {
        // Each static helper creates its own McPreferences and calls open before and close after
        // its single access; no instance is kept between calls.
        McPreferences preference = new McPreferences(context);
        preference.open();
        preference.put(key, McJsonUtils.toJson(value).toString());
        preference.close();
    }

    /**
     * Does no JSON parsing of its own, so callers must parse values written through the Object
     * overload of setPreference.
     */
    public static String getPreferenceString(Context context, String key) {
        McPreferences preference = new McPreferences(context);
        preference.open();
        String value = preference.getString(key);
        preference.close();
        return value;
    }

    /**
     * Java picks this overload for a primitive boolean, but a boxed Boolean matches the Object
     * overload first and is stored as JSON text instead.
     */
    public static void setPreference(Context context, String key, boolean value) {
        McPreferences preference = new McPreferences(context);
        preference.open();
        preference.put(key, value);
        preference.close();
    }

    /**
     * No default is passed, so the result for a missing key is whatever McPreferences.getBoolean
     * yields.
     */
    public static boolean getPreferenceBoolean(Context context, String key) {
        McPreferences preference = new McPreferences(context);
        preference.open();
        boolean turnedOn = preference.getBoolean(key);
        preference.close();
        return turnedOn;
    }

    public static int getPreferenceInteger(Context context, String key) {
        McPreferences preference = new McPreferences(context);
        preference.open();
        int value = preference.getInt(key);
        preference.close();
        return value;
    }

	/**
	 * Reads customer_intent from the bcr category as plain text.
	 */
	public String getCustomerIntent() {
        return getString(CATEGORY_BCR, "", KEY_CUSTOMER_INTENT);
    }

}
