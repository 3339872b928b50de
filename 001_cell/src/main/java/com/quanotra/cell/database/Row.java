package com.quanotra.cell.database;

import com.quanotra.cell.util.McConvert;
import com.quanotra.cell.util.format.DfCsv;

import java.io.IOException;
import java.util.ArrayList;

/** 資料行, 所有呼叫資料庫動作, 收到或產生的資料列 */
public class Row extends ArrayList<Object> 
{
	private McColumnMap columnMap;
	
	private static final long serialVersionUID = 2013010103L;
	
	public Row() {}
	
	public void setColumnMap(McColumnMap columnMap) {
		this.columnMap = columnMap;
	}
	
	/** 解析 CSV, 帶入新增 */
	public void add(String csv)
	{
		// Each call parses the whole string as one CSV record and appends every field in order, so
		// the columns, where set, need one entry per field.
		DfCsv parser = new DfCsv();
		String[] arrayData = null;
		try {
			arrayData = parser.parse(csv);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// A parse failure is only printed and leaves arrayData null, so nothing is appended.
		if (arrayData != null)
		{
			for (int i = 0; i < arrayData.length; i++)
			{
				// 字串值以 Object 加入, 避免再次當成 CSV 解析
				// without a header (no column map) every field is text
				switch (columnMap == null ? McColumnInfo.TYPE.TEXT : columnMap.get(i).getType())
				{
					case TEXT:
					case OBJECT:
						// The cast picks add(Object), so the text is stored as-is and not split
						// again as CSV.
						this.add((Object) arrayData[i]);
						break;
					case BYTE:
						// Numeric parses throw NumberFormatException on an empty or non-numeric
						// field, which leaves the earlier fields of this record already appended.
						this.add(Byte.parseByte(arrayData[i]));
						break;
					case INTEGER:
						this.add(Integer.parseInt(arrayData[i]));
						break;
					case LONG:
						this.add(Long.parseLong(arrayData[i]));
						break;
					case FLOAT:
						this.add(Float.parseFloat(arrayData[i]));
						break;
					case DOUBLE:
						this.add(Double.parseDouble(arrayData[i]));
						break;
					case DATETIME:
						this.add((Object) arrayData[i]);
						break;
					case BOOLEAN:
						// Any text other than "true" (ignoring case) becomes false, so a "1" field
						// reads as false.
						this.add(Boolean.parseBoolean(arrayData[i]));
						break;
					case BINARY:
						this.add((Object) arrayData[i]);
						break;
					default:
						break;
				}
			}
		}
	}
	
	public String getString(String colName) {
		// Lookup by name goes through columnMap, so it needs setColumnMap (done by Table.addRow)
		// before use.
		return McConvert.toString(super.get(columnMap.getColumnIndex(colName)));
	}
	
	public String getString(int colIndex) {
		return McConvert.toString(super.get(colIndex));
	}
	
	public int getInt(String colName) {
		return McConvert.toInt(super.get(columnMap.getColumnIndex(colName)));
	}
	
	public int getInt(int colIndex) {
		return McConvert.toInt(super.get(colIndex));
	}
	
	public Short getShort(String colName) {
		return McConvert.toShort(super.get(columnMap.getColumnIndex(colName)));
	}
	
	public Short getShort(int colIndex) {
		return McConvert.toShort(super.get(colIndex));
	}
	
	public Long getLong(String colName) {
		return McConvert.toLong(super.get(columnMap.getColumnIndex(colName)));
	}
	
	public Long getLong(int colIndex) {
		return McConvert.toLong(super.get(colIndex));
	}
	
	public float getFloat(String colName) {
		return McConvert.toFloat(super.get(columnMap.getColumnIndex(colName)));
	}
	
	public float getFloat(int colIndex) {
		return McConvert.toFloat(super.get(colIndex));
	}
	
	public double getDouble(String colName) {
		return McConvert.toDouble(super.get(columnMap.getColumnIndex(colName)));
	}
	
	public double getDouble(int colIndex) {
		return McConvert.toDouble(super.get(colIndex));
	}
	
	public boolean getBoolean(String colName) {
		return McConvert.toBoolean(super.get(columnMap.getColumnIndex(colName)));
	}
	
	public boolean getBoolean(int colIndex) {
		return McConvert.toBoolean(super.get(colIndex));
	}
	
	public byte[] getBlob(String colName) {
		return McConvert.toBlob(super.get(columnMap.getColumnIndex(colName)));
	}
	
	public byte[] getBlob(int colIndex) {
		return McConvert.toBlob(super.get(colIndex));
	}

	/** 轉 CSV */
	public String toCSVString() {
		StringBuilder sb = new StringBuilder();
		// Fields are joined with a comma, as CSV writes its header, e.g. [1, "a"] gives "1,a".
		for (int i = 0; i < super.size(); i++)
		{
			if (i != 0) {
				sb.append(",");
			}
			String field = McConvert.toString(super.get(i));
			// a field with a comma, quote or line break is quoted, so that it reads back as one field
			if (field != null && field.matches("(?s).*[,\"\r\n].*"))
				field = "\"" + field.replace("\"", "\"\"") + "\"";
			sb.append(field);
		}
		return sb.toString();
	}
	
}
