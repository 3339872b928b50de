/*
 * Routes device settings reads and writes to per-category handler classes, chosen by a category
 * name. Writes and builds take a JSONObject and go to a new handler built on the stored Context.
 * Reads arrive as a URI string or a Uri: the second path segment names the category and the third
 * names the item. A URI with no category segment makes get walk every category and merge the
 * answers into one JSON object. Static helpers read fixed read-only system properties directly.
 */
package com.quanotra.cell.system;

import android.content.Context;
import android.net.Uri;

import com.quanotra.cell.must.MiMust;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class McSystem implements MiMust {
    /**
     * Every handler gets this Context, and a new handler is created on each call rather than kept.
     */
    private Context mContext;

    public McSystem(Context context){
        mContext = context;
    }

    @Override
    public void set(String key, String value) {
        KEY keyEnum = KEY.get(key);
        switch (keyEnum){
            default:
        }

    }

    @Override
    public void set(String key, JSONObject object) {
        // A null or empty key, or a null payload, is ignored rather than passed on.
        if(key == null || key.isEmpty() || object == null ) return;
        // TYPE.get trims and uppercases the name, so " display " reaches DISPLAY. Unmatched names
        // become UNKNOWN, and they and ACCOUNT fall to the empty default and change nothing.
        TYPE keyEnum = TYPE.get(key);
        switch (keyEnum){
            case SOUND:new McSound(mContext).set(object); break;
            case DISPLAY: new McDisplay(mContext).set(object); break;
            // DREAM and SCREEN_SAVER both go to the same handler.
            case DREAM:
            case SCREEN_SAVER:new McDream(mContext).set(object); break;

            case BATTERY: new McBattery(mContext).set(object); break;

            case LOCATION_SERVICE: new McLocation(mContext).set(object);break;
            case SECURITY:new McSecurity(mContext).set(object); break;
            case LANGUAGE:new McLanguage(mContext).set(object); break;
            case DICTIONARY:new McDictionary(mContext).set(object); break;
            case DATE_TIME:new McDateTime(mContext).set(object);break;
            case DEVELOPER_OPTION:new McDeveloperOption(mContext).set(object); break;
            case INPUT:new McInput(mContext).set(object); break;
            case SYSTEM_PROPERTIES:new McSystemProperties(mContext).set(object); break;

            case SETTINGS_SYSTEM:new McSettingsSystem(mContext).set(object); break;
            case SETTINGS_SECURE: new McSettingsSecure(mContext).set(object); break;
            default:
        }
    }

    @Override
    public void build(String key, String value) {
    }

    @Override
    public void build(String key, JSONObject object) {
        if(key == null || key.isEmpty() || object == null ) return;
        TYPE keyEnum = TYPE.get(key);
        // Only DISPLAY supports build; every other category is silently ignored.
        switch (keyEnum){
            case DISPLAY: new McDisplay(mContext).build(object); break;
            default:

        }
    }

    @Override
    public String get(String key) {
        if(key == null || key.isEmpty()) return null;
        return get(Uri.parse(key));
    }

    @Override
    public String get(Uri uriKey) {
        if(uriKey == null)return null;
        // The first segment is skipped; only segments 1 and 2 are read, and any after them are
        // ignored.
        List<String> pathList = uriKey.getPathSegments();
        String key = pathList.size()>1?pathList.get(1):null;
        if(key != null){
            String item = pathList.size()>2?pathList.get(2):null;
            return get(key, item);
        }else{
            JSONObject result = new JSONObject();
            // get(key, null) returns null for every category except DISPLAY, so only a DISPLAY
            // entry can end up in this aggregate.
            for(TYPE keyEnum :TYPE.values()){
                key = keyEnum.name();
                String value = get(key, null);
                try{
                    // Null or empty answers are left out of the result.
                    if(value != null && !value.isEmpty()){
                        JSONObject jsonObject = new JSONObject(value);
                        result.put(key, jsonObject);
                    }
                }catch (JSONException e){
                    // A value that is not JSON-object text, such as "42", is stored as a plain
                    // string under its category name instead.
                    try {
                        result.put(key,value);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
            return result.toString();
        }
    }

    @Override
    public String get(String key, String item) {
        // A null key throws NullPointerException inside TYPE.get. A null item is passed on to
        // McDisplay unchanged; the other categories answer only a named item.
        TYPE keyEnum = TYPE.get(key);
        if(keyEnum != TYPE.DISPLAY && item == null) return null;
        switch (keyEnum){
            case DISPLAY: return new McDisplay(mContext).get(item);
            case SOUND:return new McSound(mContext).get(item);
            case DREAM:
            case SCREEN_SAVER:return new McDream(mContext).get(item);
            case BATTERY: return new McBattery(mContext).get(item);
            case LOCATION_SERVICE: return new McLocation(mContext).get(item);
            case SECURITY:return new McSecurity(mContext).get(item);
            case LANGUAGE:return new McLanguage(mContext).get(item);
            case DATE_TIME:return new McDateTime(mContext).get(item);
            case DEVELOPER_OPTION:return new McDeveloperOption(mContext).get(item);
            case INPUT:return new McInput(mContext).get(item);
            // System properties are read through a static call that needs no Context.
            case SYSTEM_PROPERTIES:return McSystemProperties.getString(item);
            case SETTINGS_SYSTEM:return new McSettingsSystem(mContext).get(item);
            case SETTINGS_SECURE: return new McSettingsSecure(mContext).get(item);
            // DICTIONARY, ACCOUNT and UNKNOWN have no reader here and answer null.
            default:
                return null;
        }
    }

    public enum KEY{
        UNKNOWN;

        public static KEY get(String name){
            try{
                return KEY.valueOf(name.trim().toUpperCase());
            }catch (IllegalArgumentException ex){
                return UNKNOWN;
            }
        }
    }

    public enum TYPE {
        SOUND, DISPLAY, DREAM, SCREEN_SAVER, BATTERY, LOCATION_SERVICE, ACCOUNT, SECURITY, LANGUAGE, DICTIONARY, DATE_TIME,
        DEVELOPER_OPTION, INPUT, SYSTEM_PROPERTIES, SETTINGS_SYSTEM, SETTINGS_SECURE,
        UNKNOWN;

        public static TYPE get(String name){
            try{
                return TYPE.valueOf(name.trim().toUpperCase());
            }catch (IllegalArgumentException ex){
                return UNKNOWN;
            }
        }
    }

    /**
     * Each helper reads one fixed read-only system property; getBuildDate returns its property as
     * an int.
     */
    public static int getBuildDate(){
        return McSystemProperties.getInt("ro.build.date.utc");
    }
    public static String getDeviceId(){
        return McSystemProperties.getProp("ro.product.device");
    }
    public static String getProductId(){
        return McSystemProperties.getProp("ro.quanotra.product");
    }
    public static String getSkuId(){
        return McSystemProperties.getProp("ro.quanotra.sku");
    }
    public static String getRemoteUrl(){
        return McSystemProperties.getProp("ro.quanotra.url");
    }
}
