package com.quanotra.cell.io;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Mime type of a file by its extension; never null, unknown types give "application/octet-stream".
 */
public class McMimeType {
    public static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    /**
     * Checked before MimeTypeMap, so these entries add to or override its types.
     */
    private static final HashMap<String, String> sTypes = new HashMap<String, String>();
    static {
        sTypes.put("zip", "application/zip");
        sTypes.put("efd", "application/efd");
        sTypes.put("mst", "application/efd");
        sTypes.put("apk", "application/vnd.android.package-archive");
    }

    public static String getMimeType(File file) {
        return getMimeType(file.getName());
    }

    public static String getMimeType(String path) {
        // Only the file name is looked at, so a dot in a folder name such as "/a.b/c" gives the
        // default.
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return DEFAULT_MIME_TYPE;
        }
        // Lower-cased so "APP.APK" matches. A name ending in "." has an empty extension, which
        // falls through to the default.
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = sTypes.get(extension);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type == null ? DEFAULT_MIME_TYPE : type;
    }
}
