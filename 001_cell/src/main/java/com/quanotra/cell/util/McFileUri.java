package com.quanotra.cell.util;

import android.net.Uri;

import java.io.File;

/**
 * Get file path from scheme style, such as file:///sdcard/myfile.mcml to /sdcard/myfile.mcml
 *
 */
public class McFileUri {
    Uri mUri;

    /**
     * @param parent  - The parent directory of this directory.
     * @param uriFile - File path. It can be relative path or file:///... style.
     */
    public McFileUri(String parent, String uriFile) {
        // An absolute path is given the file scheme; an empty uriFile throws
        // StringIndexOutOfBoundsException here.
        if (uriFile.charAt(0) == '/') {
            mUri = Uri.parse("file://" + uriFile);
        } else {
            Uri uri = Uri.parse(uriFile);
            if (uri.getScheme() != null) {
                mUri = uri;
            } else {
                mUri = Uri.parse(String.format("file://%s/%s", parent, uriFile));
            }
        }
    }

    public String getFullPath() {
        return mUri.getPath();
    }

    /**
     * Get the full file path from parent with relative path or file:... path.
     * A relative uriFile is resolved against parent.
     * @param parent -The parent directory of this directory
     * @param uriFile -Path of this directory
     *
     * @return path of the file
     *
     */
    public static  String getFilePath(String parent, String uriFile){
        //check first char is '/'
        if (uriFile.charAt(0) == '/') {
            // Absolute paths come back as given, without passing through Uri decoding.
            return uriFile;
        } else {
            //parse Uri using file path
            Uri uri = Uri.parse(uriFile);
            if (uri.getScheme() != null) {
                //uriFile already has a scheme, return its path
                return uri.getPath();
            } else {
                //relative path, return the parent with file name
                return Uri.parse(String.format("file://%s/%s", parent, uriFile)).getPath();
            }
        }
    }

    /**
     * Get the parent path from file full path.
     *
     * @param fullPath : Full path and name of the file
     * @return parent of file
     *
     */
    public static  String getParentPath(String fullPath){
        //get parent object
        File file = new File(fullPath != null ? fullPath : "");
        // A null path is treated as empty, and both return null when there is no parent component.
        return file.getParent();
    }
}
