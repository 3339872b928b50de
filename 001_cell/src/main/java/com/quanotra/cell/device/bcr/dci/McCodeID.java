/*
 * Looks up barcode types by one-character code ID in a map given to the constructor, returning
 * UNKNOWN instead of null when an ID is not in the map.
 */
package com.quanotra.cell.device.bcr.dci;

import android.util.Log;

import com.quanotra.cell.device.bcr.utility.BARCODE;

import java.util.HashMap;

public class McCodeID {

	private HashMap<String, BARCODE.TYPE[]> mCodeIdMap;
    private static final String BLOG_TAG        = "USER_EVENT_LOG";
	
	public McCodeID(HashMap<String, BARCODE.TYPE[]> codemap) {
		mCodeIdMap = codemap;
	}

    public BARCODE.TYPE getType(byte id) {
    	// The byte is turned into a one-character key, for example 0x6A into "j", and then looked
    	// up through getType(String).
    	BARCODE.TYPE type = getType(new StringBuilder().append((char) id).toString());
        if (type != null) {
            Log.i(BLOG_TAG, "BCR: Good Read");
        }else {
            Log.i(BLOG_TAG, "BCR: Read NG");
        }
        return type == null ? BARCODE.TYPE.UNKNOWN : type;
    }
    
    public BARCODE.TYPE[] getTypes(byte id) {
   	 	BARCODE.TYPE[] types = mCodeIdMap.get(new StringBuilder().append((char) id).toString());
    	return types == null ? new BARCODE.TYPE[]{BARCODE.TYPE.UNKNOWN} : types;
    }
    
    /**
     * Only the first type in the ID's array is returned. The full list is available from getTypes.
     */
    public BARCODE.TYPE getType(String id) {
    	BARCODE.TYPE [] type = mCodeIdMap.get(id);
        return type != null ? mCodeIdMap.get(id)[0] : BARCODE.TYPE.UNKNOWN;
    }
    
    public BARCODE.TYPE[] getTypes(String id) {
    	BARCODE.TYPE[] types = mCodeIdMap.get(id);
    	return types == null ? new BARCODE.TYPE[]{BARCODE.TYPE.UNKNOWN} : types;
    }

}
