/*
 * Stores system update options in secure settings under fixed keys and starts an update activity
 * on request. Callers name an option with a KEY name, and get and set map that name to a settings
 * key. The exception is check_update, which parses a JSON request and launches a fixed activity
 * with the request's fields as extras. Typed getters read the same settings and fill in
 * device-dependent defaults for the battery limits when no value is stored.
 */
package com.quanotra.cell.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quanotra.cell.must.McMustObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class McSystemUpdate extends McMustObject {
    private static final TYPE mType = TYPE.mdm;
    private static final String mName = "SystemUpdate";
    /**
     * These are the option names get and set accept. Lookup lowercases in the default locale, so
     * "HOST_URL" matches host_url, and any other name maps to unknown.
     */
    public enum KEY{
        check_update,
        host_url, response_url,
        min_battery, max_battery, ota_path,
        force_to_download, force_to_update, accept_mobile_data,
        check_at,
        unknown;
        public static KEY get(String key){
            try{
                // A null key throws NullPointerException here, since only IllegalArgumentException
                // is caught.
                return KEY.valueOf(key.toLowerCase(Locale.getDefault()));
            }catch (IllegalArgumentException e){
                return unknown;
            }
        }
        public static boolean isKey(String key){
            return KEY.get(key) != unknown;
        }
    }

    public static final String INTENT_SYSTEM_UPDATE_ACTION = "android.settings.SYSTEM_UPDATE_SETTINGS";

    /**
     * Secure settings keys under which the options are stored; response_url and check_update have
     * no key.
     */
    public static final String KEY_MIN_BATTERY = "system_update.battery.min";
    public static final String KEY_MAX_BATTERY = "system_update.battery.max";
    public static final String KEY_HOST_URL = "system_update.host";
    public static final String KEY_RESPONSE_URL = "system_update.response";
    public static final String KEY_OTA_PATH = "system_update.path";
    public static final String KEY_FORCE_UPDATE = "system_update.force.update";
    public static final String KEY_FORCE_DOWNLOAD = "system_update.force.download";
    public static final String KEY_ACCEPT_MOBILE_DATA = "system_update.accept_mobile_data";
    public static final String KEY_CHECK_AT = "system_update.check_at";

    /**
     * Field initializers run after the superclass constructor returns, so this sees whatever
     * mContext that constructor set.
     */
    private McSettingsSecure mSettings= new McSettingsSecure(mContext);

    public McSystemUpdate(Context context) {
        super(context, mType, mName);
    }

    @Override
    protected boolean isKey(String s) {
        return KEY.isKey(s);
    }

    @Override
    public String get(String key) {
        // response_url and check_update cannot be read back and answer null, as does any unknown
        // name.
        switch (KEY.get(key)){
            case host_url:
                return mSettings.get(KEY_HOST_URL);
            case min_battery:
                return mSettings.get(KEY_MIN_BATTERY);
            case max_battery:
                return mSettings.get(KEY_MAX_BATTERY);
            case ota_path:
                return getOtaPath();
            case force_to_download:
                return mSettings.get(KEY_FORCE_DOWNLOAD);
            case force_to_update:
                return mSettings.get(KEY_FORCE_UPDATE);
            case accept_mobile_data:
                return mSettings.get(KEY_ACCEPT_MOBILE_DATA);
            case check_at:
                return mSettings.get(KEY_CHECK_AT);
            case unknown:
            default:
                return null;
        }
    }

    @Override
    public void set(String key, String value) {
        switch (KEY.get(key)){
            // Starts an update from the JSON text in value instead of storing anything.
            case check_update:
                checkUpdate(value);
                break;
            case host_url:
                mSettings.set(KEY_HOST_URL, value);
                break;
            case min_battery:
                mSettings.set(KEY_MIN_BATTERY, value);
                break;
            case max_battery:
                mSettings.set(KEY_MAX_BATTERY, value);
                break;
            case ota_path:
                mSettings.set(KEY_OTA_PATH, value);
                break;
            case force_to_download:
                mSettings.set(KEY_FORCE_DOWNLOAD, value);
                break;
            case force_to_update:
                mSettings.set(KEY_FORCE_UPDATE, value);
                break;
            case accept_mobile_data:
                mSettings.set(KEY_ACCEPT_MOBILE_DATA, value);
                break;
            case check_at:
                mSettings.set(KEY_CHECK_AT, value);
                break;
            // response_url and unknown names are dropped without being stored.
            case unknown:
            default:
        }
    }

    @Override
    public void build(String key, String value) {

    }

    public void checkUpdate(String value){
        try {
            // Text that is not a JSON object is logged, and nothing is launched.
            JSONObject json = new JSONObject(value);
            // Missing fields become "" for the URLs and false for the flags. For example,
            // {"host_url":"h","force_to_update":true} launches with host "h", response "",
            // download false and update true.
            String hostUrl = json.optString(KEY.host_url.name());
            boolean forceToUpdate = json.optBoolean(KEY.force_to_update.name(), false);
            boolean forceToDownload= json.optBoolean(KEY.force_to_download.name(), false);
            String responseUrl = json.optString(KEY.response_url.name());
            updateSystemImage(hostUrl, responseUrl, forceToDownload ,forceToUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateSystemImage(String hostUri, String responseUrl, boolean forceToDownload, boolean forceToUpdate){
        // The extras are keyed by the same KEY names the request used.
        Intent intent = new Intent(INTENT_SYSTEM_UPDATE_ACTION);
        intent.putExtra(KEY.host_url.name(),hostUri);
        intent.putExtra(KEY.response_url.name(),responseUrl);
        intent.putExtra(KEY.force_to_download.name(),forceToDownload);
        intent.putExtra(KEY.force_to_update.name(),forceToUpdate);
        intent.setComponent(new ComponentName("com.quanotra.update","com.quanotra.update.SystemUpdateActivity"));
        // NEW_TASK lets this start from a non-Activity Context. CLEAR_TOP clears the activities
        // above an instance already running in the task, so the intent goes to that instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public String getOtaPath(){
        return mSettings.get(KEY_OTA_PATH);
    }

    public int getMinBattery(){
        // A stored -1 is treated as unset and replaced by a default: 10 when isGaiaDevice matches,
        // otherwise 60.
        int battery = mSettings.getInt(KEY_MIN_BATTERY);
        if(battery == -1){
            return (isGaiaDevice())?10:60;
        }
        return battery;
    }
    public int getMaxBattery(){
        int battery = mSettings.getInt(KEY_MAX_BATTERY);
        // When unset, the result is 60 if isGaiaDevice matches; on other devices -1 is returned
        // unchanged.
        if(battery == -1){
            return (isGaiaDevice())?60:-1;
        }
        return battery;
    }
    public String getCheckAt(){
        return mSettings.get(KEY_CHECK_AT);
    }
    public long getCheckInterval(){
        // check_at is read as a plain millisecond count. Null or empty gives -1, and non-numeric
        // text makes Long.parseLong throw NumberFormatException.
        String timeAt = mSettings.get(KEY_CHECK_AT);
        if(timeAt != null && !timeAt.isEmpty()){
            long millis = Long.parseLong(timeAt);
            return millis;
        }
        return -1;
    }
    public Date getCheckDate(){
        String date = mSettings.get(KEY_CHECK_AT);
        if(date == null) return null;
        try {
            // The same check_at text is parsed here with the default locale's date pattern; text
            // that does not match is logged and yields null.
            return new SimpleDateFormat().parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean isGaiaDevice(){
        // The device property is compared exactly and case-sensitively, and an unset property
        // counts as no match.
        String device = McSystemProperties.getProp("ro.product.device");
        if(device != null && device.equals("gaia")){
            return true;
        }
        return false;
    }
}
