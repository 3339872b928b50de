/*
 * Keeps an in-memory tree of folders and files as nested JSON, and packs that tree into one byte
 * buffer and back. Folders are JSON objects keyed by path segment under the root stored as "EFD".
 * Each folder keeps its file entries in a JSONArray under "file", and every entry is also held in
 * a flat list. The add and remove methods change both the tree and the list. getBytes writes a
 * length-prefixed JSON table followed by each file's data in list order, and setBytes parses that
 * layout back.
 */
package com.quanotra.cell.io;

import android.net.Uri;

import com.quanotra.cell.util.McConvert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McFileTable {

    private static final String KEY_EFD   = "EFD";					//!< A key to the EFD.
    private static final String KEY_FILE  = "file";					//!< A key to the file.
	
    /**
     * Holds every file entry in the tree in the order added or loaded; getBytes lays out data and
     * offsets in this order, so it must stay in step with the tree.
     */
    private final ArrayList<McJsonFile> mFileArray;  		        //!< The file array in the file table.
    private JSONObject mFileTable;				 			        //!< The file table.
    private JSONObject mRoot;							    		//!< The root of the file table.
    
    public McFileTable() {
    	mFileArray = new ArrayList<McJsonFile>();
    	mFileTable = new JSONObject();
    	mRoot = new JSONObject();
    	try {
			mFileTable.put(KEY_EFD, mRoot);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Creates any missing parent folders, then appends an entry whose data is read from the source
     * file. The stored name is the whole destination path, while lookups match only its last
     * segment. Adding the same destination twice leaves two entries.
     */
    public void addFile(String sourceFilePath, String destinationPath) {
    	File destinationFile = new File(destinationPath);
		JSONObject jo = addFolder(destinationFile.getParent());

    	try {

    		JSONArray ja = getFilesArray(jo);
    		McJsonFile file = new McJsonFile(sourceFilePath, destinationPath);
    		ja.put(ja.length(), file);
    		mFileArray.add(file);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Takes the contents from memory instead of a file; the entry's size stays unset until
     * getBytes calls update.
     */
    public void addFile(String destinationFile, byte[] data) {
    	File file = new File(destinationFile);
		JSONObject jo = addFolder(file.getParent());

    	try {

    		JSONArray ja = getFilesArray(jo);

    		McJsonFile jsonFile = new McJsonFile(destinationFile, data);
    		ja.put(ja.length(), jsonFile);
    		mFileArray.add(jsonFile);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }

    
    /**
     * Rebuilds the folder's file array without any entry whose last name segment matches, and
     * drops those entries from the flat list too. Returns true if at least one matched.
     */
    public boolean removeFile(String path) {
    	File file = new File(path);
        JSONObject folder = getFolder(file.getParent());
		if (folder == null) return false;

		JSONArray ja = folder.optJSONArray(KEY_FILE);
		if (ja == null) return false;

		JSONArray temp = new JSONArray();
		boolean removed = false;
		String name = file.getName();
		for (int i=0; i<ja.length(); i++) {
			try {
				McJsonFile kk = (McJsonFile) ja.get(i);
				if (!name.equals(kk.getName())) {
					temp.put(kk);
				}
				else {
					mFileArray.remove(kk);
					removed = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			// The loop only built a new array, so the filtered copy must be stored back in place
			// of the old one.
			folder.put(KEY_FILE,temp);
		} catch (JSONException e) {
			e.printStackTrace();
		}

    	return removed;
    }
    
    /**
     * Returns the keys in iteration order, with one slot per key, or null for an object with no
     * keys.
     */
    private String[] getNames(JSONObject jo) {
        final int length = jo.length();
        if (length == 0) {
            return null;
        }
        Iterator iterator = jo.keys();
        final String[] names = new String[length];
        int i = 0;
        while (iterator.hasNext()) {
            names[i] = (String) iterator.next();
            i++;
        }
        return names;
    }
    
    /**
     * Lists subfolder keys first, then the last name segment of each file. Returns null when the
     * folder is missing or has no keys, so callers must handle null as well as an empty list.
     */
    public ArrayList<McFile> getFiles(String path) {
		JSONObject folder = getFolder(path);
		if (folder == null) return null;
		String[] fileOrFolder = getNames(folder);
		if (fileOrFolder==null) return null;

		ArrayList<McFile> files = new ArrayList<McFile>();
		for (String string:fileOrFolder) {
			if (string.equals(KEY_FILE)) {
				continue;
			}
			files.add(new McFile(string));
		}


		// get files
		JSONArray ja = folder.optJSONArray(KEY_FILE);
		if (ja==null) return files;


		for (int i=0; i<ja.length(); i++) {
			try {
				McJsonFile kk = (McJsonFile) ja.get(i);
				files.add(new McFile(kk.getName()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return files;
    }

    /**
     * Returns the first match in the parent folder; e.g. "docs/a.txt" looks in folder "docs" for
     * name "a.txt". Returns null if the folder, its array or a match is missing.
     */
    public McJsonFile getFile(String path) {
        File file = new File(path);
        JSONObject folder = getFolder(file.getParent());
		if (folder == null) return null;

		JSONArray ja = folder.optJSONArray(KEY_FILE);
		if (ja == null) return null;

		String name = file.getName();

		for (int i=0; i<ja.length(); i++) {
			try {
				McJsonFile kk = (McJsonFile) ja.get(i);

				if (!name.equals(kk.getName())) continue;
				return kk;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
    }

	/**
	 * Walks Uri path segments from the root without creating anything, so "a/b" and "/a/b" both
	 * resolve to root, then a, then b. Any missing segment gives null.
	 */
	public JSONObject getFolder(String folderPath) {
		if (folderPath==null || folderPath.isEmpty()) return mRoot;
		Uri uri = Uri.parse(folderPath);

		List<String> paths = uri.getPathSegments();
		JSONObject jsonFolder = mRoot;

		for (int i=0; i<paths.size(); i++) {
			JSONObject jk = jsonFolder.optJSONObject(paths.get(i));
			if (jk == null) return null;

			jsonFolder = jk;
		}

		return jsonFolder;
	}

	/**
	 * Creates and attaches an empty array on first use, so addFile always has an array to append
	 * to.
	 */
	private JSONArray getFilesArray(JSONObject jsonFolder) {
		// get files
		JSONArray ja = jsonFolder.optJSONArray(KEY_FILE);
		try {
			if (ja == null) {
				ja = new JSONArray();
				jsonFolder.put(KEY_FILE,ja);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ja;
	}

	/**
	 * Like getFolder, but creates each missing segment as an empty object and returns the deepest
	 * folder.
	 */
	public JSONObject addFolder(String path) {

		if (path==null || path.isEmpty()) return mRoot;
		Uri uri = Uri.parse(path);

		List<String> paths = uri.getPathSegments();
		JSONObject jsonFolder = mRoot;

		try {
			for (int i=0; i<paths.size(); i++) {
				JSONObject jk = jsonFolder.optJSONObject(paths.get(i));
				if (jk == null) {
					JSONObject jo = new JSONObject();

					jsonFolder.put(paths.get(i),jo);
					jsonFolder = jo;
				}
				else {
					jsonFolder = jk;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonFolder;
	}

	/**
	 * Walks to the parent of the last segment and removes that key there. If the key held a
	 * folder, its files also leave the flat list, so they are no longer extracted or packed.
	 */
	public boolean removeFolder(String path) {
		Uri uri = Uri.parse(path);

		List<String> paths = uri.getPathSegments();
		JSONObject jsonFolder = mRoot;

		for (int i=0; i<paths.size()-1; i++) {
			JSONObject jk = jsonFolder.optJSONObject(paths.get(i));
			if (jk == null) return false;

			jsonFolder = jk;
		}

		Object jk = jsonFolder.remove(paths.get(paths.size()-1));
		if (jk instanceof JSONObject) removeFolderFiles((JSONObject) jk);
		if (jk != null) return true;
		return false;
	}

	private void removeFolderFiles(JSONObject folder) {
		Iterator<?> iter = folder.keys();
		while (iter.hasNext()) {
			Object child = folder.opt((String) iter.next());
			if (child instanceof JSONObject) {
				removeFolderFiles((JSONObject) child);
			}
			else if (child instanceof JSONArray) {
				JSONArray fileArray = (JSONArray) child;
				// Entries are removed from the flat list one array item at a time, keeping the
				// list in step with the pruned tree.
				for (int i=0; i<fileArray.length(); i++) mFileArray.remove(fileArray.opt(i));
			}
		}
	}

    /**
     * Each file is written using its full stored name, so folders in the name are kept under
     * destinationPath.
     */
    public void extractFiles(String destinationPath) {
        for (int i=0;i<mFileArray.size();i++) {
            McJsonFile file = mFileArray.get(i);
            file.extract(destinationPath);
        }
    }

    /**
     * The 4-byte length is decoded with the same McConvert flag that getBytes uses to write it.
     * Returns false when the table text is not valid JSON.
     */
    public boolean setBytes(byte[] buffer) {

        ByteArrayInputStream bos = new ByteArrayInputStream(buffer);

        try {

            // layout: 4-byte length, JSON table, then the concatenated file data
            byte[] data = new byte[4];
            bos.read(data,0,4);

            int len = McConvert.toInt(true,data);
            data = new byte[len];
            bos.read(data,0,len);

            mFileTable = new JSONObject(new String(data));

            mRoot = mFileTable.optJSONObject(KEY_EFD);


			// File offsets count from the data region; e.g. a 120-byte table puts offset 0 at
			// buffer index 124.
			int startOffset = len+4;
            dispatchFiles(buffer,mRoot,startOffset);

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
    
    /**
     * Depth-first, each plain JSON entry becomes a McJsonFile holding its copied bytes. It
     * replaces the original in its array and joins the flat list, so lookups and getBytes see the
     * same objects.
     */
    private void dispatchFiles(byte[] buffer,JSONObject fileTable,int startOffset) {
		Iterator<?> it = fileTable.keys();
    	while (it.hasNext()) {
    		String key = (String)it.next();
    		Object jo = fileTable.opt(key);
			if (jo instanceof JSONObject) {
				dispatchFiles(buffer,(JSONObject)jo,startOffset);
			}
			else if (jo instanceof JSONArray){
				JSONArray ja = (JSONArray) jo;
				for (int i=0;i<ja.length();i++) {
					try {
						McJsonFile file = new McJsonFile((JSONObject)ja.get(i));
						final int offset = file.getOffset();
						final int size = file.getSize();
						byte[] data = new byte[size];

						System.arraycopy(buffer,startOffset+offset,data,0,size);
						file.setData(data);
						ja.put(i,file);
						mFileArray.add(file);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
    	}
    }

    public byte[] getBytes() {

        try {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // Sizes and offsets must be refreshed before the table is serialized, so the written
            // table carries them. E.g. sizes 10 and 5 get offsets 0 and 10.
            int sumOfOffset = 0;
            for (int i=0;i<mFileArray.size();i++) {
                McJsonFile file = mFileArray.get(i);

                file.setOffset(sumOfOffset);
                file.update();

                sumOfOffset += file.getSize();
            }

            byte[] data = mFileTable.toString().getBytes();


            byteArrayOutputStream.write(McConvert.toByteArray(4,true,data.length));
            byteArrayOutputStream.write(data);

			// Data goes out in the same list order used to assign the offsets, so each offset
			// points at its own file's bytes.
			for (int i=0;i<mFileArray.size();i++) {
				byteArrayOutputStream.write(mFileArray.get(i).getData());
			}

			// pad the output with zeros up to the next 16-byte boundary
			int padding = (16 - byteArrayOutputStream.size() % 16);

			// E.g. 40 bytes so far gives 40 % 16 = 8, so 8 zero bytes are written, ending at 48.
			for (int i=0;i<padding;i++) {
				byteArrayOutputStream.write(0);
			}

            return byteArrayOutputStream.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

}
