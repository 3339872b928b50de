/*
 * Keeps a named, ordered list of rows; addRow gives each row this table's column map so rows can
 * be read by column name.
 */
package com.quanotra.cell.database;

import java.util.LinkedList;

public class Table {
	protected McColumnMap mColumns;	
	protected String mName;
	protected LinkedList<Row> rowList = new LinkedList<Row>();
	
	public Table(String name) {
		super();
		this.mName = name;
	}
	
	public void addRow(Row row) {
		row.setColumnMap(mColumns);
		rowList.add(row);
	}
	
	public Row getRow(int rowIndex) {
		return rowList.get(rowIndex);
	}
	
	public void deleteRow(int rowIndex) {
		rowList.remove(rowIndex);
	}
	
}
