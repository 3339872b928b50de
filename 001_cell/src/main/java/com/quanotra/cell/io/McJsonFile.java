/*
 * Represents one file entry as a JSON object holding its name, size, offset, updated time,
 * permission and raw bytes. Constructors fill these from a file on disk or from memory. The table
 * code sets the offset and calls update before packing. Extraction writes the bytes to disk, but
 * skips any target path that resolves outside the chosen directory.
 */
package com.quanotra.cell.io;

import java.io.File;
import java.io.IOException;
import java.sql.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class McJsonFile extends JSONObject  {

	private static final String KEY_NAME = "name";  						//!< A key to the name.
    private static final String KEY_OFFSET = "offset";  					//!< A key to the file offset.
    private static final String KEY_SIZE = "size";  						//!< A key to the size.
    private static final String KEY_UPDATED = "updated";  					//!< A key to the updated date.
    private static final String KEY_PERMISSION = "permission";  			//!< A key to the permission.
    private static final String KEY_DATA = "data";                           //!< A key to the data.

    public McJsonFile(File sourceFile) {
        setName(sourceFile.getName());
        setData(sourceFile);
    }

    public McJsonFile(String filePath) {
        this(new File((filePath)));
    }

    /**
     * The name is the destination path, while data, size and updated time come from the source
     * file.
     */
    public McJsonFile(String sourceFile,String destinationFile) {
        setName(destinationFile);
        setData(new File(sourceFile));
    }

    public McJsonFile(File sourceFile,String destinationFile) {
        setName(destinationFile);
        setData(sourceFile);
    }

    public McJsonFile(String destinationFile,byte[] data) {
        setName(destinationFile);
        setData(data);
    }

	/**
	 * Copies another entry by reparsing its JSON text, as done for entries read from a packed
	 * table.
	 */
	public McJsonFile(JSONObject jsonFile) throws JSONException {
		super(jsonFile.toString());
	}

	public void setName(String name) {
		set(KEY_NAME, name);
	}

    /**
     * E.g. a stored name "docs/a.txt" gives "a.txt".
     */
    public String getName() {
        final File file = new File(optString(KEY_NAME));
        return file.getName();
    }

    /**
     * Sets size from the current data length, which setData(byte[]) leaves unset.
     */
    public void update() {
        set(KEY_SIZE, getData().length);
    }

    /**
     * A missing file leaves the entry without data, size or updated time.
     */
    public void setData(File file) {
        if (!file.exists()) return;

        set(KEY_SIZE, file.length());
        set(KEY_DATA, McFile.toByteArray(file));
        set(KEY_UPDATED, file.lastModified());
    }

    public void setData(byte[] data) {
        set(KEY_DATA,data);
        set(KEY_UPDATED,System.currentTimeMillis());
    }

    public byte[] getData() {
        return (byte[])opt(KEY_DATA);
    }

    public JSONObject toJsonObject() {
        try {
			return new JSONObject(new String(getData()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return null;
    }

    public void extract(String destinationPath) {
        final String path = String.format("%s/%s",destinationPath,optString(KEY_NAME));
        if (!isWithin(destinationPath, path)) return;
        McFile.saveToFile(path,getData());
    }

    /**
     * Unlike extract, drops any folders in the name and writes straight into destinationPath.
     */
    public void extractTo(String destinationPath) {
        final String path = String.format("%s/%s",destinationPath,getName());
        if (!isWithin(destinationPath, path)) return;
        McFile.saveToFile(path,getData());
    }

    /**
     * A separator is forced onto the canonical base, so "/out" does not accept "/outx/f". An I/O
     * error while resolving counts as outside.
     */
    private static boolean isWithin(String destinationPath, String path) {
        try {
            String basePath = new File(String.format("%s/",destinationPath)).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) basePath += File.separator;
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setUpdatedDate(Date date) {
        setUpdatedDate(date.getTime());
    }

    public void setUpdatedDate(long date) {
        set(KEY_UPDATED,date);
    }

    /**
     * Gives the epoch time when no updated value is stored.
     */
    public Date getUpdatedDate() {
        return new Date(optLong(KEY_UPDATED));
    }

    /**
     * Both this and getOffset return 0 when the key is absent.
     */
    public int getSize() {
        return optInt(KEY_SIZE);
    }

    public int getOffset() {
        return optInt(KEY_OFFSET);
    }

    public void setOffset(int value) {
        set(KEY_OFFSET,value);
    }

    public void setPermission(String value) {
        set(KEY_PERMISSION,value);
    }

    public boolean canRead() {
        return true;
    }

    public boolean canWrite() {
        return true;
    }

    /**
     * If put rejects a value, the error is logged and the key keeps its previous value.
     */
    private void set(String key,Object value) {
        try {
            put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
