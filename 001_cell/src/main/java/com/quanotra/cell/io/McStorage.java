package com.quanotra.cell.io;

import android.os.Environment;

import java.util.HashMap;

/**
 * Storage folders as the device mounts them, mapped to the short names users see.
 */
public class McStorage {
    public static final String SDCARD = "/sdcard";
    public static final String EXT_SDCARD = "/ext_sdcard";

    /**
     * Mounted folder to user folder: the primary external storage is "/sdcard", the removable
     * storages are "/ext_sdcard", "/ext_sdcard2", ...
     */
    public static HashMap<String, String> getMappedFolder() {
        HashMap<String, String> folders = new HashMap<String, String>();
        String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The primary storage gets an entry only when its mount path is not already "/sdcard", so
        // the map holds only folders that need a new name.
        if (!external.equals(SDCARD)) {
            folders.put(external, SDCARD);
        }
        String[] removables = McFile.getRemovableExternalStorages();
        for (int i = 0; i < removables.length; i++) {
            // The first removable becomes "/ext_sdcard", the second "/ext_sdcard2" (i = 1 gives 1
            // + 1 = 2); there is never an "/ext_sdcard1".
            folders.put(removables[i], i == 0 ? EXT_SDCARD : EXT_SDCARD + (i + 1));
        }
        return folders;
    }
}
