/*
 * Routes MDM configuration by name: a system_update object goes to a new McSystemUpdate, while an
 * mdm object is split into its keys, each applied through set(String, String), where only auth_key
 * has an effect and is stored Base64-encoded in a file. The get and build methods return null or
 * do nothing.
 */
package com.quanotra.cell.system;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.quanotra.cell.file.McFile;
import com.quanotra.cell.must.MiMust;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * All mdm setting operations manage in this class.
 */
public class McMdm implements MiMust{
    private static final String AuthKeyPath = "/Reserved/must/auth.key";
    public enum TYPE {
        system_update, mdm, unknown;
        /**
         * Matches case-insensitively using the default locale, and any name that is not a constant
         * maps to unknown; a null name throws NullPointerException from toLowerCase, which the
         * catch does not handle.
         */
        public static TYPE get(String key) {
            try {
                return TYPE.valueOf(key.toLowerCase(Locale.getDefault()));
            } catch (IllegalArgumentException e) {
                return TYPE.unknown;
            }
        }
    }
	public enum KEY {
	    auth_key, unknown;
		public static KEY get(String key) {
			try {
				return KEY.valueOf(key.toLowerCase(Locale.getDefault()));
			} catch (IllegalArgumentException e) {
				return KEY.unknown;
			}
		}
	}
	private Context mContext;

	public McMdm(Context context) {
		mContext = context;
	}

    @Override
    public String get(Uri uri) {
        return null;
    }

    @Override
    public String get(String key) {
        return null;
    }

    @Override
    public String get(String name, String key) {
        TYPE type = TYPE.get(name);
        // Every branch falls through to return null, whatever the name.
        switch (type) {
        case system_update:
            break;
        case mdm:
            break;
        default:
            break;
        }
        return null;
    }

	@Override
	public void set(String key, String value) {
        KEY k = KEY.get(key);
        switch (k) {
        case auth_key:
            setAuthKey(value);
            break;
        default:
            break;
        }
	}

    @Override
    public void set(String name, JSONObject jsonObj) {
        TYPE type = TYPE.get(name);
        switch (type) {
        case system_update:
        	// A new McSystemUpdate is made for each call and is handed the whole object.
        	McSystemUpdate systemUpdate = new McSystemUpdate(mContext);
            systemUpdate.set(jsonObj);
            break;
        case mdm:
            setMdmSettigns(jsonObj);
            break;
        default:
            break;
        }
    }

    private void setMdmSettigns(JSONObject jsonObj) {
        if( jsonObj == null ){
            return;
        }
        // Each top-level key is applied in turn, so {"auth_key":"abc","other":1} stores abc and
        // ignores other.
        Iterator<?> itr = jsonObj.keys();

        while (itr.hasNext()) {
            String key = (String) itr.next();
            set(key, jsonObj.optString(key));
        }
    }

    @Override
    public void build(String name, JSONObject jsonObj) {

    }

    @Override
    public void build(String key, String value) {

    }

    public static String getAuthKey() {
    	return "AUTH_KEY_PLACEHOLDER";
    }

    /**
     * Stores the Base64 encoded auth key in the auth key file.
     */
    public static void setAuthKey(String authKey) {
        // Flag 0 is Base64.DEFAULT, which appends a line break, and the bytes come from the
        // platform default charset.
        String cipherKey = new String(Base64.encode(authKey.getBytes(), 0));
        McFile file = new McFile(AuthKeyPath);
        file.save(cipherKey.getBytes());
    }
}
