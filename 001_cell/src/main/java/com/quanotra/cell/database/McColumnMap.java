/*
 * Holds column descriptions as an ordered list whose positions are the column indexes, and adds
 * lookup by name. Name lookups compare with equals and stop at the first match, so a later column
 * with a duplicate name is never found by name.
 */
package com.quanotra.cell.database;

import java.util.ArrayList;

public class McColumnMap extends ArrayList<McColumnInfo> {
	private static final long serialVersionUID = 2013010102L;

	public McColumnMap() {
		super();
	}

	public McColumnMap(String[] columnArray){
		add(columnArray);
	}

	public McColumnMap(McColumnInfo[] columnArray){
		add(columnArray);
	}

	public void add(String columnName) {
		add(new McColumnInfo(columnName));
	}

	public void add(String columnName, McColumnInfo.TYPE type, int length, boolean allowNull) {
		add(new McColumnInfo(columnName, type, length, allowNull));
	}

	public void add(String[] columnArray) {
		for(String columnName : columnArray)
			add(columnName);
	}

	public void add(McColumnInfo[] columnArray) {
		for(McColumnInfo column : columnArray)
			add(column);
	}
 
	/**
	 * Gives null when no column has the name. The match is case-sensitive.
	 */
	public McColumnInfo get(String colName) {
    	McColumnInfo colFound = null;
		for (McColumnInfo col : this) {
			if (col.getName().equals(colName)) {
				colFound = col;
				break;
			}
		}

		return colFound;
	}

	public String getColumnName(int colIndex) {
		return get(colIndex).getName();
	}

	public int getColumnIndex(String colName) {
		int index = 0;
		for (McColumnInfo col : this) {
			if (col.getName().equals(colName))
				break;

			index++;
		}

		// When nothing matches, the loop ends with index equal to size(), which is turned into -1.
		// For example, in a three-column map a missing name leaves index at 3.
		return ( index < size() ? index : -1);
	}

	public void remove(String colName){
		remove(get(colName));
    }
}
