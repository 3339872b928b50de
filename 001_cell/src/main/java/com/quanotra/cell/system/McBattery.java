package com.quanotra.cell.system;

import android.content.Context;
import android.provider.Settings;

import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.util.McConvert;

/**
 * Only eco_charge can be written and read. It is stored as the system setting eco_charge, with 1
 * for on and 0 for off.
 */
public class McBattery extends McMustObject {
    
    private static final TYPE mType = TYPE.system;
    private static final String mName = "Battery";
    
    private static final String KEY_ECO_CHARGE = "eco_charge";
    
    public McBattery(Context context) {
        super(context, mType, mName);
    }

    public enum KEY {
        health,
        level,
        plugged,
        present,
        scale,
        status,
        technology,
        temperature,
        voltage,
        eco_charge,
        unknown;

        /**
         * A null key throws NullPointerException, because the key is lower-cased before lookup.
         */
        public static KEY get(String key) {
            try {
                return valueOf(key.toLowerCase());
            }
            catch(IllegalArgumentException e) {
                return unknown;
            }
        }

        public static boolean isKey(String key) {
            if ( get(key) != unknown )
                return true;
            return false;
        };
    }
    /**
     * Always false, whatever KEY.isKey reports.
     */
    @Override
    protected boolean isKey(String key) {
        return false;
    }

    @Override
    public void set(String key, String data) {
        set(KEY.get(key), data);
    }
    
    /**
     * technology, temperature and voltage are accepted but change nothing.
     */
    private void set(KEY key, String data) {
        switch (key) {
        case eco_charge:
            enableEcoCharge(McConvert.toBoolean(data));
            break;
        case technology:
            break;
        case temperature:
            break;
        case voltage:
            break;
        default:
            break;
        }
    }

    public void enableEcoCharge(boolean enable) {
        Settings.System.putInt(mContext.getContentResolver(), KEY_ECO_CHARGE, enable? 1: 0);
    }
    
    /**
     * Any nonzero value counts as enabled. A missing setting reads as 0, which means disabled.
     */
    public boolean isEchoCharge() {
        int enable = Settings.System.getInt(mContext.getContentResolver(), KEY_ECO_CHARGE, 0);
        
        if ( enable == 0 ) return false;
        return true;
    }
    
    @Override
    public String get(String key) {
        switch (KEY.get(key)) {
        case eco_charge:
            return McConvert.toString(isEchoCharge());
        default:
            return null;
        }
    }

    @Override
    public void build(String key, String data) {
    }
}
