/*
 * Keeps an in-memory folder tree of files as JSON and packs it into one byte buffer and back. Each
 * folder is a JSONObject whose keys are subfolder names, plus an optional "file" array of
 * McJsonFile entries. The tree hangs under the "EFD" key of mFileTable. Every added or loaded file
 * is also listed in mFileArray, whose order sets the data layout in getBytes and the extraction
 * order, so the add and remove methods update the tree and that list together. setBytes replaces
 * the tree with one parsed from a buffer that getBytes wrote.
 */
package com.quanotra.cell.file;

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

public class McFileTable
{
	/**
	 * Top-level key of mFileTable that holds the folder tree; setBytes reads the root back from
	 * it.
	 */
	private static final String KEY_EFD = "EFD";
	/**
	 * Key of the per-folder array of file entries; getFiles and dispatchFiles read every other key
	 * in a folder object as a subfolder.
	 */
	private static final String KEY_FILE = "file";
	
	/**
	 * Outer object that getBytes serializes; it holds only the root under KEY_EFD.
	 */
	private JSONObject mFileTable = new JSONObject();
	private JSONObject mRoot;
	/**
	 * Flat list of every file in the tree, whatever its folder; its order sets each file's offset
	 * and the order of data in getBytes.
	 */
	private final ArrayList<McJsonFile> mFileArray = new ArrayList<McJsonFile>();
	
	public McFileTable()
	{
		mRoot = new JSONObject();
		try
		{
			// The root is linked in at once, so later changes to mRoot show up in
			// mFileTable.toString().
			mFileTable.put(KEY_EFD, mRoot);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 將檔案存至至EFD中
	 * @param sourceFilePath - 來源檔案路徑
	 * @param destinationPath - EFD檔案路徑
	 */
	public void addFile(String sourceFilePath, String destinationPath) 
	{
		// create parents folder if possible
		JSONObject targetFolder = addFolder(new File(destinationPath).getParent());
		// The entry's name is the full destination path, and lookups match its last segment.
		// Example: "docs/a.txt" creates folder "docs" if needed, and getFile("docs/a.txt") later
		// finds the entry through "a.txt". A second entry with the same name is appended as well;
		// getFile returns the first one and removeFile drops all of them.
		try
		{
			JSONArray filesArray = getFilesArray(targetFolder);
			McJsonFile jsonFile = new McJsonFile(sourceFilePath, destinationPath);
			filesArray.put(filesArray.length(), jsonFile);
			mFileArray.add(jsonFile);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 將檔案寫入EFD中
	 * @param destinationFile - 檔案路徑
	 * @param bytes - 內容
	 */
	public void addFile(String destinationFile, byte[] bytes)
	{
		// A destination with no parent, such as "a.txt", gives null from getParent, which
		// addFolder maps to the root folder.
		JSONObject targetFolder = addFolder(new File(destinationFile).getParent());
		try
		{
			JSONArray filesArray = getFilesArray(targetFolder);
			// These bytes are stored without a size; getBytes sets it through update before
			// writing.
			McJsonFile jsonFile = new McJsonFile(destinationFile, bytes);
			filesArray.put(filesArray.length(), jsonFile);
			mFileArray.add(jsonFile);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 重新命名檔案
	 * @param oldFilePath - 舊檔案名稱(路徑)
	 * @param newFileName - 新檔案名稱
	 */
	public boolean rename(String oldFilePath, String newFileName)
	{
		File f = new File(oldFilePath);
		// A path naming a folder is moved to a new key in its parent. Anything else is treated as
		// a file entry whose stored name becomes newFileName as given.
		JSONObject jsonObject = getFolder(oldFilePath);
		if (jsonObject == null)
		{
			McJsonFile jsonFile = getFile(oldFilePath);
			jsonFile.setName(newFileName);
		}
		else
		{
			// Example: rename("a/b", "c") on a folder takes object "b" out of folder "a" and
			// reinserts it, contents and all, under key "c".
			JSONObject parent = getFolder(f.getParent());
			parent.remove(f.getName());
			try
			{
				parent.putOpt(newFileName, jsonObject);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 從EFD中移除檔案
	 */
	public boolean removeFile(String filePath) 
	{
		File f = new File(filePath);
		
		JSONObject jsonFolder = getFolder(f.getParent());
		if (jsonFolder == null)
		{
			return false;
		}
		
		JSONArray fileArray = jsonFolder.optJSONArray(KEY_FILE);
		if (fileArray == null)
		{
			return false;
		}
		
		// The array is rebuilt without the matching entries, matching only the last path segment.
		// Each dropped entry is also removed from mFileArray.
		JSONArray newArray = new JSONArray();
		boolean removed = false;
		
		String matchName = f.getName();

		for (int i = 0; i < fileArray.length(); i++)
		{
			try
			{
				McJsonFile jsonFile = (McJsonFile)fileArray.get(i);
				if (!matchName.equals(jsonFile.getName()))
				{
					newArray.put(jsonFile);
				}
				else
				{
					mFileArray.remove(jsonFile);
					removed = true;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		try
		{
			jsonFolder.put(KEY_FILE, newArray);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return removed;
	}
	
	/**
	 * Returns every key of the object in its iteration order, or null for an empty object.
	 */
	private String[] getNames(JSONObject jo) 
	{
		int length = jo.length(); 
		if (length == 0) 
		{ 
			return null; 
		}
		
		Iterator<?> iterator = jo.keys();
		String[] names = new String[length]; 
		int i = 0; 
		while (iterator.hasNext()) 
		{ 
			names[i] = (String)iterator.next(); 
			i += 1; 
		} 
		return names;
	}
	
	/**
	 * Lists subfolder names first, then file names. Returns null when the folder is missing or has
	 * no keys; a folder with only an empty "file" array gives an empty list.
	 */
	public ArrayList<String> getFiles(String folderPath) 
	{
		JSONObject jsonFolder = getFolder(folderPath);
		if (jsonFolder == null)
		{
			return null;
		}
		String[] names = getNames(jsonFolder);
		if (names == null)
		{
			return null;
		}
		
		ArrayList<String> files = new ArrayList<String>();
		
		for (String name: names) 
		{
			if (!name.equals(KEY_FILE))
			{
				files.add(name);
			}
		}
		
		JSONArray fileArray = jsonFolder.optJSONArray(KEY_FILE);
		if (fileArray == null)
		{
			return files;
		}
		
		for (int i = 0; i < fileArray.length(); i++)
		{
			try
			{
				McJsonFile jsonFile = (McJsonFile)fileArray.get(i);		
				files.add(jsonFile.getName());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return files;
	}		
	
	/**
	 * Returns the first entry in the parent folder's "file" array whose last name segment matches,
	 * or null when the folder, the array or the entry is missing.
	 */
	public McJsonFile getFile(String filePath)
	{
		File f = new File(filePath);
		
		JSONObject jsonFolder = getFolder(f.getParent());
		if (jsonFolder == null)
		{
			return null;
		}
		
		JSONArray fileArray = jsonFolder.optJSONArray(KEY_FILE);
		if (fileArray == null)
		{
			return null;
		}
		
		String name = f.getName();
		
		for (int i = 0; i < fileArray.length(); i++)
		{
			try
			{
				McJsonFile jsonFile = (McJsonFile)fileArray.get(i);
				if (!name.equals(jsonFile.getName()))
				{
					continue;
				}
				return jsonFile;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Walks one path segment at a time from the root. A null or empty path yields the root, and
	 * any missing segment gives null. Example: "a/b" goes from root to "a" to "b".
	 */
	public JSONObject getFolder(String folderPath)
	{
		if (folderPath == null)
		{
			folderPath = "";
		}
		Uri uri = Uri.parse(folderPath);
		List<String> paths = uri.getPathSegments();
		JSONObject jsonFolder = mRoot;
		for (int i = 0; i < paths.size(); i++)
		{
			JSONObject jsonObj = jsonFolder.optJSONObject(paths.get(i));
			if (jsonObj == null)
			{
				return null;
			}
			jsonFolder = jsonObj;
		}
		return jsonFolder;
	}
	
	/**
	 * An empty array is created and attached first when absent, so the caller's appends land in
	 * the tree.
	 */
	private JSONArray getFilesArray(JSONObject jsonFolder)
	{
		JSONArray fileArray = jsonFolder.optJSONArray(KEY_FILE);
		try
		{
			if (fileArray == null)
			{
				fileArray = new JSONArray();
				jsonFolder.put(KEY_FILE, fileArray);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return fileArray;
	}
	
	/**
	 * Works like getFolder, but creates each missing folder on the way and returns the deepest
	 * one. If a put fails, it returns the folder reached so far.
	 */
	public JSONObject addFolder(String folderPath)
	{
		if (folderPath == null || folderPath.isEmpty())
		{
			return mRoot;
		}
		
		Uri uri = Uri.parse(folderPath);
		List<String> paths = uri.getPathSegments();
		JSONObject jsonFolder = mRoot;
		try
		{
			for (int i = 0; i < paths.size(); i++)
			{
				JSONObject jsonObj = jsonFolder.optJSONObject(paths.get(i));
				if (jsonObj == null)
				{
					jsonObj = new JSONObject();
					jsonFolder.put(paths.get(i), jsonObj);
				}
				jsonFolder = jsonObj;				 
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonFolder;
	}
	
	public boolean removeFolder(String folderPath)
	{
		// Walks to the parent of the last segment and removes that key. When the key held a
		// folder, every file beneath it also leaves mFileArray, so none is written or extracted
		// later. Returns true when the key existed.
		Uri uri = Uri.parse(folderPath);
		List<String> paths = uri.getPathSegments();
		JSONObject jsonFolder = mRoot;
		for (int i = 0; i < paths.size() - 1; i++)
		{
			JSONObject jsonObj = jsonFolder.optJSONObject(paths.get(i));
			if (jsonObj == null)
			{
				return false;
			}
			jsonFolder = jsonObj;				 
		}
		Object obj = jsonFolder.remove(paths.get(paths.size() - 1));
		if (obj instanceof JSONObject)
		{
			removeFolderFiles((JSONObject)obj);
		}
		if (obj != null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Recurses through subfolders and removes each entry of every "file" array from mFileArray.
	 */
	private void removeFolderFiles(JSONObject folder)
	{
		Iterator<?> iter = folder.keys();
		while (iter.hasNext())
		{
			Object child = folder.opt((String)iter.next());
			if (child instanceof JSONObject)
			{
				removeFolderFiles((JSONObject)child);
			}
			else if (child instanceof JSONArray)
			{
				JSONArray fileArray = (JSONArray)child;
				for (int i = 0; i < fileArray.length(); i++)
				{
					mFileArray.remove(fileArray.opt(i));
				}
			}
		}
	}
	
	/**
	 * Writes each file in mFileArray under folderPath, in list order, through the entry's own
	 * extract.
	 */
	public void extractFiles(String folderPath) 
	{
		for (int i = 0; i < mFileArray.size(); i++)
		{
			McJsonFile jsonFile = mFileArray.get(i);
			jsonFile.extract(folderPath);
		}
	}
	
	/**
	 * Reads the layout getBytes writes: a 4-byte table length, converted with the same flag
	 * getBytes uses, then the table's JSON text, then the file data. Example: a length of 100 puts
	 * the text at bytes 4 to 103, and the data starts at 104.
	 */
	public boolean setBytes(byte[] readBuffer)
	{
		ByteArrayInputStream bos = new ByteArrayInputStream(readBuffer);
		try
		{			
			byte[] bytes = new byte[4];
			bos.read(bytes, 0, 4);
			int tableSize = McConvert.toInt(true, bytes);
			bytes = new byte[tableSize];
			bos.read(bytes, 0, bytes.length);
			String tableText = new String(bytes);
			mFileTable = new JSONObject(tableText);
			mRoot = mFileTable.optJSONObject(KEY_EFD);
			int offset = tableSize + 4;
			// Each loaded file is also appended to mFileArray.
			dispatchFiles(readBuffer, mRoot, offset);
			return true;
		}		
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The same offset is passed down the recursion, because each file offset counts from the start
	 * of the data area, not from its folder. Each plain entry is replaced in its array by an
	 * McJsonFile that holds its bytes, so the later casts in getFile and removeFile succeed.
	 * Example: data start 104 and file offset 20 copy fileSize bytes from index 124.
	 */
	private void dispatchFiles(byte[] buffer, JSONObject folder, int offset)
	{
		Iterator<?> iter = folder.keys();
		while(iter.hasNext()) 
		{
			String key = (String)iter.next();
			
			Object child = folder.opt(key);
			if (child instanceof JSONObject)
			{
				dispatchFiles(buffer, (JSONObject)child, offset);
				continue;
			}
			
			if (child instanceof JSONArray)
			{
				JSONArray fileArray = (JSONArray)child;
				for (int i = 0; i < fileArray.length(); i++)
				{
					try
					{
						McJsonFile jsonFile = new McJsonFile((JSONObject)fileArray.get(i));
						int fileOffset = jsonFile.getOffset();
						int fileSize = jsonFile.getSize();
						byte[] bytes = new byte[fileSize];
						System.arraycopy(buffer, offset + fileOffset, bytes, 0, fileSize);
						jsonFile.setData(bytes);
						fileArray.put(i, jsonFile);
						mFileArray.add(jsonFile);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Offsets and sizes are set before the table text is serialized, so the text records where
	 * each file's data lands. Example: files of 10 and 30 bytes get offsets 0 and 10.
	 */
	public byte[] getBytes() 
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
			int offset = 0;
			for (int i = 0; i < mFileArray.size(); i++)
			{
				McJsonFile jsonFile = mFileArray.get(i);
				jsonFile.setOffset(offset);	
				jsonFile.update();
				offset += jsonFile.getSize();
			}
	
			byte[] bytes = mFileTable.toString().getBytes();
			bos.write(McConvert.toByteArray(4, true, bytes.length));
			bos.write(bytes);
			for (int i = 0; i < mFileArray.size(); i++)
			{
				McJsonFile jsonFile = mFileArray.get(i);
				bos.write(jsonFile.getData());
			}
					
			// Pads with zeros to a multiple of 16, and a size that already is one gets a full 16
			// bytes. Example: 154 bytes leave 154 % 16 = 10, so 6 zero bytes make 160.
			int padding = 16 - bos.size() % 16;
			for (int i = 0; i < padding; i++)
			{
				bos.write(0);
			}
			
			return bos.toByteArray();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
