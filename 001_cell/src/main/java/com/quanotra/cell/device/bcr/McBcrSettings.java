/*
 * Wraps the settings store inherited from McBcrSettings's base class, McSettings, with named
 * accessors for one decoder's configuration, and adds static helpers for a separate key-value
 * preference store. Settings are addressed by a category, an item within it and a key. The setters
 * forward those parts plus a value to the inherited set. The getters read typed values back from
 * the bcr, barcode or indication category. Read-timing getters substitute defaults for values that
 * are not positive, and the overridden change hook broadcasts a status; the static helpers each
 * open a McPreferences, do their work and close it, keeping no shared state.
 */
package com.quanotra.cell.device.bcr;

import android.content.Context;

import com.quanotra.cell.database.McPreferences;
import com.quanotra.cell.database.McSettings;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.INDICATION;

import org.json.JSONObject;

public class McBcrSettings extends McSettings {
    
    /**
     * Top-level categories of the settings JSON; getSettings and every setter and getter below
     * pick one of these as the first addressing part.
     */
    public static final String CATEGORY_BCR = "bcr";
    public static final String CATEGORY_BARCODE = "barcode";
    public static final String CATEGORY_INDICATION = "indication";
    
    /**
     * Item names under the indication category; getIndicationSetting chooses between them with its
     * isGoodRead flag.
     */
    public static final String ITEM_GOOD_READ = "good_read";
    public static final String ITEM_BAD_READ = "bad_read";
    
    /**
     * Keys inside the bcr category, read by the getters below with an empty item. Some strings
     * differ from their constant names, for example KEY_EXTEND_DECODETIME is decode_time, so
     * stored data must use the string rather than the constant name.
     */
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

    /**
     * These strings are the same as OPTION_LENGTH, OPTION_MIN_LENGTH and OPTION_MAX_LENGTH, so
     * either constant addresses the same stored name.
     */
    public static final String KEY_LENGTH = "length";
    public static final String KEY_MIN_LENGTH = "min_length";
    public static final String KEY_MAX_LENGTH = "max_length";
    
    public static final String KEY_FLOATING_SCAN_BUTTON = "floating_scan_button";

    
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
    
    /**
     * Option names used as the last addressing part under a barcode type in the barcode category;
     * OPTION_ENABLED is what enableBarcode writes.
     */
    public static final String OPTION_ENABLED = "enable";
    public static final String OPTION_LENGTH = "length";
    public static final String OPTION_LENGTH_OPTION = "length_option";
    public static final String OPTION_LENGTH1 = "length1";
    public static final String OPTION_LENGTH2 = "length2";
    public static final String OPTION_TRANSMIT_CHECKDIGIT = "transmit_checkdigit";
    public static final String OPTION_VERIFY_CHECKDIGIT = "verify_checkdigits";
    public static final String OPTION_REDUNDANCY = "redundancy";
    public static final String OPTION_ALLOW_ONE_DIGIT_SYMBOL = "allow_one_digit_symbol";
    public static final String OPTION_ALLOW_TWO_DIGIT_SYMBOL = "allow_two_digit_symbol";
    public static final String OPTION_INVERSED = "inversed_label";
    public static final String OPTION_MODE_0 = "mode0";
    public static final String OPTION_MODE_1 = "mode1";
    public static final String OPTION_MODE_2 = "mode2";
    public static final String OPTION_MODE_3 = "mode3";
    public static final String OPTION_MODE_4 = "mode4";
    public static final String OPTION_MODE_5 = "mode5";
    public static final String OPTION_MODE_6 = "mode6";
    public static final String OPTION_NEED_QUIET_ZONE = "need_quiet_zone";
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
    public static final String OPTION_CHECK_MODE = "check_mode";
    public static final String OPTION_EMULATION = "emulation";
    public static final String OPTION_UPC_EAN = "upc_ean";
    public static final String OPTION_GS1_128 = "gs1_128";
    public static final String OPTION_GS1_DATABAR = "gs1_databar";
    public static final String OPTION_CODE_EXPANSION_OFF = "code_expansion_off";
    public static final String OPTION_EAN8_TO_EAN13 = "ean8_to_ean13";
    public static final String OPTION_NONE = "none";
    public static final String OPTION_LEADING_DIGIT = "leading_digit";
    public static final String OPTION_LEADING_A = "leading_a";
    public static final String OPTION_CONVERT_TO_UPC_A = "convert_to_upc_a";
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
    public static final String OPTION_MODE = "mode";
    public static final String OPTION_TRANSMIT_DASH = "transmit_dash";
    public static final String OPTION_TRANSMIT_APP_ID = "transmit_app_id";
    public static final String OPTION_IGNORE_LINK_FLAG = "ignore_link_flag";
    public static final String OPTION_ON_GS1_DATABAR = "composite_on_gs1_databar";
    public static final String OPTION_HIGH_PRIORITY = "high_priority";
    public static final String OPTION_LOW_PRIORITY = "low_priority";
    public static final String OPTION_DEFAULT = "default";
    public static final String OPTION_TIMEOUT = "timeout";
    
    /**
     * Fallbacks used by getReadTime and getReadResetTime when the stored time is zero or negative.
     */
    private static final int defaultReadTime = 3000;
    private static final int defaultReadResetTime = 100;
    
    /**
     * Names in the McPreferences store rather than in the settings categories; the static helpers
     * and setDecoderValues use them.
     */
    public static final String PREFERENCE_CURRENT_BCR = "current_bcr";
    public static final String PREFERENCE_POWER ="power";
    public static final String PREFERENCE_BAUDRATE = "baudrate";
    public static final String PREFERENCE_DECODER_VERSION = "decoder_version";
    public static final String PREFERENCE_DECODER_ID = "decoder_id";
    public static final String PREFERENCE_ENGINE_ID = "engine_id";
    public static final String PREFERENCE_FACTORY_FW = "factory_fw";
    public static final String PREFERENCE_JS_NAME = "js_name";
    public static final String PREFERENCE_FACTORY_JS_NAME = "factory_js_name";
    public static final String PREFERENCE_CODE_LIBRARY = "code_library";

    
    /**
     * Value getReadTime returns in single read mode instead of the stored read_time; it is public
     * and mutable, so a caller can replace the Integer.MAX_VALUE default on this instance only.
     */
    public int mMaxReadTime = Integer.MAX_VALUE;
    
    /**
     * Both arguments go straight to the McSettings constructor; mMaxReadTime is the only field
     * this class adds.
     */
    public McBcrSettings(Context context, String decoderName) {
        super(context, decoderName);
    }

    /**
     * Returns the whole object for one category from the current settings; org.json's
     * optJSONObject yields null when the category is absent or is not an object, so callers must
     * check for null.
     */
    public JSONObject getSettings(String category){
        return mCurSetting.optJSONObject(category);
    }
    
    
    public void setBCR(String key, Object value) {
        set(CATEGORY_BCR, null, key, value);
    }
    
    /**
     * Lowercases the enum constant name to form the key, so a constant named READ_MODE would
     * address read_mode, the same key as KEY_READ_MODE.
     */
    public void setBCR(BCR.KEY key, Object value) {
        set(CATEGORY_BCR, null, key.name().toLowerCase(), value);
    }
    
    /**
     * type names the symbology item inside the barcode category and option is normally one of the
     * OPTION_ names.
     */
    public void setBarcode(String type, String option, Object value) {
        set(CATEGORY_BARCODE, type, option, value);
    }
    
    /**
     * Lowercases the enum constant name to form the item, so a constant named EAN13 would address
     * ean13.
     */
    public void setBarcode(BARCODE.TYPE type, String option, Object value) {
        set(CATEGORY_BARCODE, type.name().toLowerCase(), option, value);
    }
    
    /**
     * Stores the flag under OPTION_ENABLED, the string enable, for the given type; the value is
     * forwarded as the boxed Boolean it arrives as.
     */
    public void enableBarcode(String type, Boolean enabled) {
        set(CATEGORY_BARCODE, type, OPTION_ENABLED, enabled);
    }
    
    public void enableBarcode(BARCODE.TYPE type, Boolean enabled) {
        set(CATEGORY_BARCODE, type.name(), OPTION_ENABLED, enabled);
    }
    
    public void setIndicator(INDICATION.STATUS status, INDICATION.KEY key, Object value) {
        set(CATEGORY_INDICATION, status.name(), key.name(), value);
    }

    /**
     * Each enum getter reads the raw string for its bcr key and hands it to that enum's own get
     * lookup, so how a missing or unknown string maps is decided there, not here.
     */
    public BCR.CASE_MODE getCaseMode(){
        return BCR.CASE_MODE.get(getString(CATEGORY_BCR, "", KEY_CASE_MODE));
    }

    public BCR.ID_SELECTOR getIDType(){
        return BCR.ID_SELECTOR.get(getString(CATEGORY_BCR, "", KEY_ID_SELECTOR));
    }
    
    public BCR.FLOATING_SCAN_BUTTON getButtonType(){
        return BCR.FLOATING_SCAN_BUTTON.get(getString(CATEGORY_BCR, "", KEY_FLOATING_SCAN_BUTTON));
    }
    
    
    /**
     * The selector is read from the intent_editor key, not from a key named after the selector.
     */
    public BCR.INTENT_SELECTOR getIntentSelector(){
        return BCR.INTENT_SELECTOR.get(getString(CATEGORY_BCR, "", KEY_INTENT_EDITOR));
    }

    /**
     * Example: in single mode this returns mMaxReadTime, Integer.MAX_VALUE unless changed; in any
     * other mode a stored read_time of 5000 gives 5000, while 0 or a negative value gives
     * defaultReadTime, 3000.
     */
    public int getReadTime(){ 
        if (getReadMode() == BCR.READ_MODE.SINGLE){
            return mMaxReadTime;
        }else {
            // The stored time is cast to int before the positive check, so the fallback test runs
            // on the cast value.
            int readTime = (int)getTime(CATEGORY_BCR, "", KEY_READ_TIME);
            return readTime > 0 ? readTime : defaultReadTime;
        }
    }
    /**
     * Same fallback rule as getReadTime but with no mode check: a stored read_reset_time of 0 or
     * below yields 100.
     */
    public int getReadResetTime(){
        int resetTime = (int)getTime(CATEGORY_BCR, "", KEY_READ_RESET_TIME);
        return resetTime > 0 ? resetTime : defaultReadResetTime;
    }
    /**
     * getReadTime calls this first, so the read_mode string decides whether the stored read time
     * is consulted at all.
     */
    public BCR.READ_MODE getReadMode(){
        return BCR.READ_MODE.get(getString(CATEGORY_BCR, "", KEY_READ_MODE)) ;
    }
    

    /**
     * The flag getters read a boolean from the bcr category through the inherited getBoolean; what
     * an absent key yields is decided there.
     */
    public boolean enabledKeybdWedge(){
        return getBoolean(CATEGORY_BCR, "", KEY_KEYBD_WEDGE);
    }   
    
    public boolean simulateKeybd(){
        return getBoolean(CATEGORY_BCR, "", KEY_SIMULATE_KEYBD);
    }
    
    public boolean openWebsite(){
        return getBoolean(CATEGORY_BCR, "", KEY_OPEN_WEBSITE);
    }
    
    public boolean readIllumination(){
        return getBoolean(CATEGORY_BCR, "", KEY_READ_ILLUMINATION);
    }
    
    /**
     * Returned through getInteger with no range check or default applied here.
     */
    public int getIlluminationLevel(){
        return getInteger(CATEGORY_BCR, "", KEY_ILLUMINATION_LEVEL);
    }
    
    /**
     * Returned as the raw string stored under decode_time, not parsed into a number.
     */
    public String getExtendDecodeTime(){
        String strExtendTime = getString(CATEGORY_BCR, "", KEY_EXTEND_DECODETIME);
        return strExtendTime;
    }
    
    /**
     * Like the illumination level, returned through getInteger with no range check or default
     * applied here.
     */
    public int getExposureTime(){
        return getInteger(CATEGORY_BCR, "", KEY_EXPOSURE_TIME);
    }
    
    public boolean copyToClipboard(){
        return getBoolean(CATEGORY_BCR, "", KEY_COPY_TO_CLIPBOARD);
    }
    
    /**
     * Overrides the base class hook to announce a change by sending Status_SettingChanged through
     * McBcrMessage with the inherited context.
     */
    @Override
    protected void broadcatSettingChanged() {
        McBcrMessage.sendStatus(mContext, McBcrMessage.Status_SettingChanged);    
    }
    
    /**
     * Prefix and suffix are returned as stored, with no default applied here.
     */
    public String getPrefix() {
        return getString(CATEGORY_BCR, "", KEY_PREFIX);
    }
    
    public String getSuffix() {
        return getString(CATEGORY_BCR, "", KEY_SUFFIX);
    }
    
    /**
     * isGoodRead selects the good_read item, otherwise bad_read; key is an indication key such as
     * led_enable or beep_tone.
     */
    public String getIndicationSetting(boolean isGoodRead, String key) {
        return getString(CATEGORY_INDICATION, isGoodRead ? ITEM_GOOD_READ : ITEM_BAD_READ, key);
    }
        
    /**
     * Each static helper creates its own McPreferences, opens it, performs one operation and
     * closes it, so calls are independent and need no instance of this class. A boxed Boolean
     * argument resolves to this Object overload, since Java prefers it over the one needing
     * unboxing; only a primitive boolean reaches the putBoolean overload.
     */
    public static void setPreference(Context context, String what, Object value){
        McPreferences preference = new McPreferences(context);
        preference.open();
        preference.put(what, value);
        preference.close();
    }
    
    /**
     * The string is read and kept in a local before close, so it is returned after the store is
     * closed.
     */
    public static String getPreferenceString(Context context, String what){
        McPreferences preference = new McPreferences(context);
        preference.open();
        String value = preference.getString(what);
        preference.close();
        return value;
    }
    
    /**
     * Chosen for primitive boolean arguments and stored with putBoolean, so it pairs with
     * getPreferenceBoolean.
     */
    public static void setPreference(Context context, String what, boolean value){
        McPreferences preference = new McPreferences(context);
        preference.open();
        preference.putBoolean(what, value);
        preference.close();
    }
    
    /**
     * Reads through getBoolean; the result for a name never written comes from McPreferences.
     */
    public static boolean getPreferenceBoolean(Context context, String what){
        McPreferences preference = new McPreferences(context);
        preference.open();
        boolean turnedOn = preference.getBoolean(what);
        preference.close();
        return turnedOn;
    }
    
    
    /**
     * Uses getInt in the same open, read, close sequence; the result for a missing name comes from
     * McPreferences.
     */
    public static int getPreferenceInteger(Context context, String what){
        McPreferences preference = new McPreferences(context);
        preference.open();
        int value = preference.getInt(what);
        preference.close();
        return value;
    }
    
    /**
     * Writes all seven decoder preference names inside one open and close, instead of seven
     * separate sessions as repeated setPreference calls would need.
     */
    public static void setDecoderValues(Context context, String decoderVersion, String decoderId, String engineId, 
                                        String factory_fw,String jsName, String factoryJsName, String codeLibrary){
        McPreferences preference = new McPreferences(context);
        preference.open();
        preference.put(PREFERENCE_DECODER_VERSION, decoderVersion);
        preference.put(PREFERENCE_DECODER_ID, decoderId);
        preference.put(PREFERENCE_ENGINE_ID, engineId);
        preference.put(PREFERENCE_FACTORY_FW, factory_fw);
        preference.put(PREFERENCE_JS_NAME, jsName);
        preference.put(PREFERENCE_FACTORY_JS_NAME, factoryJsName);
        preference.put(PREFERENCE_CODE_LIBRARY, codeLibrary);
        preference.close();
    }
    
    /**
     * Resets every decoder preference by writing an empty string to each of the seven names
     * through setDecoderValues.
     */
    public static void initDecoderValue(Context context){
        setDecoderValues(context, "", "", "", "", "", "", "");
    }
    
    /**
     * Read from the customer_intent key of the bcr category, with no default applied here.
     */
    public String getCustomerIntent(){
        return getString(CATEGORY_BCR, "", KEY_CUSTOMER_INTENT);
    }
    
}
