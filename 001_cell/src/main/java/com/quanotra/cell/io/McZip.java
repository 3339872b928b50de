package com.quanotra.cell.io;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;

/**
 * Zip archives of whole folders.
 */
public class McZip {

    /**
     * Zips the folder src, with the folder itself as the archive's top entry, into zipPath.
     * @return false if src is no folder or the archive could not be written
     */
    public static boolean zipFolder(String src, String zipPath) {
        File folder = new File(src);
        // A plain file or a missing path is refused before any archive is opened, so nothing is
        // written for it.
        if (!folder.isDirectory()) {
            return false;
        }
        try {
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            new ZipFile(zipPath).addFolder(folder, parameters);
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
    }
}
