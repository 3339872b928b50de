/*
 * A database contract that is opened and closed, where each query in SQL text returns one string,
 * a collection of strings, a blob or a number.
 */
package com.quanotra.cell.database;

import java.util.List;
import java.util.Set;

public interface MiDatabase {
	boolean open();
	void close();

	String getString(String sql);
	Set<String> getStringSet(String sql);
	List<String> getStringList(String sql);
	String[] getStringArray(String sql);
	byte[] getBlob(String sql);
	int getInt(String sql);
	long getLong(String sql);	
	float getFloat(String sql);
	boolean getBoolean(String sql);
}
