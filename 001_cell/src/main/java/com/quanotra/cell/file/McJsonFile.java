/*
 * Holds one file entry as a JSON object: its stored name, size, data offset, update time,
 * permission, and the raw bytes under "data". Entries are filled from an MiFile, from a byte
 * array, or by copying an existing JSON entry, and McFileTable keeps them in its folder arrays.
 * The setters go through set, which prints and swallows JSON errors.
 */
package com.quanotra.cell.file;

import java.io.File;
import java.sql.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class McJsonFile extends JSONObject 
{
	private static final String KEY_NAME = "name";
	private static final String KEY_OFFSET = "offset";
	private static final String KEY_SIZE = "size";
	private static final String KEY_UPDATED = "updated";
	private static final String KEY_PERMISSION = "permission";
	private static final String KEY_DATA = "data";
	
	public McJsonFile(MiFile file)
	{
		setName(file.getName());
		setData(file);		
	}	
	
	public McJsonFile(String path)
	{
		this(new McFile(path));
	}
	
	/**
	 * The full destination path is stored as the name, and getName returns only its last segment.
	 */
	public McJsonFile(String sourceFile, String destinationFile)
	{
		setName(destinationFile);
		setData(new McFile(sourceFile));
	}	
	
	public McJsonFile(MiFile sourceFile, String destinationFile)
	{
		setName(destinationFile);
		setData(sourceFile);
	}
	
	public McJsonFile(String destinationFile, byte[] bytes)
	{
		setName(destinationFile);
		setData(bytes);
	}	
	
	/**
	 * Copies through the JSON text, so the new entry is a separate object from the source.
	 */
	public McJsonFile(JSONObject jsonFile) throws JSONException
	{
		super(jsonFile.toString());
	}
	
	public void setName(String name)
	{
		set(KEY_NAME, name);
	}
	
	public String getName()
	{
		// Example: a stored name "docs/a.txt" gives "a.txt".
		return new File(optString(KEY_NAME)).getName();
	}
	
	/**
	 * The size comes from the stored bytes, because setData(byte[]) records none.
	 */
	public void update()
	{
		set(KEY_SIZE, getData().length);
	}
	
	public void setData(MiFile file)
	{
		// Nothing is stored for a missing file, which leaves the entry without size or data.
		if (!file.exists())
		{
			return;
		}
		
		set(KEY_SIZE, file.length());
		set(KEY_DATA, file.getBytes());
		set(KEY_UPDATED, file.lastModified());		
	}
	
	public void setData(byte[] bytes)
	{
		set(KEY_DATA, bytes);
		set(KEY_UPDATED, System.currentTimeMillis());
	}
	
	public byte[] getData()
	{
		return (byte[])opt(KEY_DATA);
	}

	public JSONObject toJsonObject()
	{
		try
		{
			// Parses the stored bytes as JSON text; returns null when they do not parse.
			return new JSONObject(new String(getData()));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public void extract(String folderPath) 
	{
		// Uses the full stored name, so any subfolders in it are kept under folderPath. A name
		// with a ".." segment is skipped, so nothing is written outside folderPath.
		String name = optString(KEY_NAME);
		if (hasParentReference(name))
		{
			return;
		}
		String filePath = String.format("%s/%s", folderPath, name);
		new McFile(filePath).save(getData());
	}
	
	private static boolean hasParentReference(String name)
	{
		// Splits on both slash kinds, so "a/../b" and "a\..\b" both match.
		for (String segment : name.split("[/\\\\]"))
		{
			if ("..".equals(segment))
			{
				return true;
			}
		}
		return false;
	}
	
	public void extractTo(String folderPath) 
	{
		// Only the last name segment is used, so the file lands directly in folderPath.
		String filePath = String.format("%s/%s", folderPath, getName());
		new McFile(filePath).save(getData());
	}
	
	public void setUpdatedDate(Date date)
	{
		setUpdatedDate(date.getTime());
	}
	
	public void setUpdatedDate(long date)
	{
		set(KEY_UPDATED, date);
	}
	
	public Date getUpdatedDate()
	{
		return new Date(optLong(KEY_UPDATED));
	}

	public int getSize()
	{
		return optInt(KEY_SIZE);
	}	
	
	public int getOffset()
	{
		return optInt(KEY_OFFSET);
	}

	public void setOffset(int offset)
	{
		set(KEY_OFFSET, offset);
	}
	
	public void setPermission(String permission)
	{
		set(KEY_PERMISSION, permission);
	}
	
	public boolean canRead()
	{
		return true;
	}
	
	public boolean canWrite()
	{
		return true;
	}

	private void set(String name, Object value)
	{
		try
		{
			put(name, value);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}	
}
