package com.quanotra.cell.database;

import java.util.List;
import java.util.Set;

/**
 * Key-based row access plus position movement and raw SQL hooks for the database helpers.
 */
public interface Cursor {
	public String getString(String key);
	public Set<String> getStringSet(String key);
	public List<String> getStringList(String key);
	public String[] getStringArray(String key);
	public int getInt(String key);
	public long getLong(String key);
	public float getFloat(String key);
	public boolean getBoolean(String key);
	public boolean moveToFirst();
	public boolean moveToLast();
	public boolean moveToNext();
	public boolean moveToPrevious();
	public boolean moveTo(int position);
	public boolean move(int offset);
	public int getCount();
	public int getPosition();
	public void execSQL(String sql);
	public Cursor rawQuery(String sql);
}
