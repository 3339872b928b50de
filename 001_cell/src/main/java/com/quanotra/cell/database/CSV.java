package com.quanotra.cell.database;

import com.quanotra.cell.util.format.DfCsv;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

/**
 * In-memory CSV table with a row cursor; changes reach the file only through commit or close.
 */
public class CSV {

	private String filePath;								// CSV檔案存放路徑
	protected McColumnMap mColumns;						// CSV的Header欄位
	private LinkedList<Row> rowList = new LinkedList<Row>();// Row資料存放List
	private boolean hasHeader = true;						// 是否有Header
	private int curIndex = 0;								// 目前Row的索引值
	private String charset = "UTF-8";						// CSV內容編碼
	private boolean bChanged = false;						// 是否經過修改
	
	/**
	 * CSV開檔方法
	 * charset預設值為UTF-8型式
	 * @param filePath
	 */
	public CSV(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * CSV開檔方法
	 * charset預設值為UTF-8型式
	 * @param filePath
	 * @param hasHeader
	 */
	public CSV(String filePath, boolean hasHeader) {
		this.filePath = filePath;
		this.hasHeader = hasHeader;
	}
	
	/**
	 * CSV開檔方法 
	 * @param filePath
	 * @param hasHeader
	 * @param charset
	 */
	public CSV(String filePath, boolean hasHeader, String charset) {
		this.filePath = filePath;
		this.hasHeader = hasHeader;
		this.charset = charset;
	}
	
	/**
	 * 開檔，將內容刷入rowList
	 */
	public void open() {
		refresh();
	}

	/**
	 * 判斷是否有Header標題欄
	 * @return 有Header標題欄為true，無Header標題欄為false
	 */
	public boolean hasHeader() {
		return hasHeader;
	}
	
	/**
	 * 設定是否有Header標題欄
	 * @param hasHeader 有Header標題欄為true，無Header標題欄為false
	 */
	public void hasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	/**
	 * 將檔案內容刷入rowList
	 */
	public void refresh() {
		rowList.clear();
		
		try {
			FileInputStream fis = new FileInputStream(filePath);
			BufferedReader brCSV = new BufferedReader(new InputStreamReader(fis, charset), 1024);
			
			long fileSize = fis.getChannel().size();
			
			if (fileSize != 0) {
				// An empty file yields no rows and leaves mColumns unset, so later rows get a null
				// column map.
				RetrieveRecords(brCSV);
			}
			
			brCSV.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取得檔案內容
	 * @param brCSV CSV內容
	 */
	private void RetrieveRecords(BufferedReader brCSV) {
		try {
			//Get the Header
			if (hasHeader) {
				// The first line becomes the header; if the file has only that line, rowList stays
				// empty. An empty header line, as commit writes when no columns are known, gives no
				// column map.
				String header = brCSV.readLine();
				mColumns = header.isEmpty() ? null : new McColumnMap(parseCSV(header));
			}

			String curLine ; 
			while((curLine = brCSV.readLine()) != null ) {
				// Goes through addRow, which sets bChanged, so a freshly loaded file counts as
				// modified and is rewritten on commit.
				addRow(curLine);
			}
			
			curIndex = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 於指定位置插入Row
	 * @param Row row  Row
	 * @param int index 指定插要插入的位置
	 */
	public void insertRow(Row row, int index) {
		rowList.add(index, row);
		bChanged = true;
	}
	
	/**
	 * 於指定位置插入Row
	 * @param String csvString   CSV格式的字串
	 * @param int index 指定插要插入的位置
	 */
	public void insertRow(String csvString, int index) {
		insertRow(dispatchRow(csvString), index);
	}
	
	/**
	 * 於尾端加入Row
	 * @param Row row  Row
	 */
	public void addRow(Row row) {
		rowList.add(row);
		bChanged = true;
	}
	
	/**
	 * 於尾端加入Row
	 * @param String csvString   CSV格式的字串
	 */
	public void addRow(String csvString) {
		addRow(dispatchRow(csvString));
	}
	
	/**
	 * 將CSV格式字串轉換成Row格式
	 * @param csvText   CSV格式的字串
	 * @return Row
	 */
	private Row dispatchRow(String csvText) {
		Row row = new Row();
		row.setColumnMap(mColumns);
		row.add(csvText);
		
		return row;
	}
	
	/**
	 * 移到第一筆資料
	 * @return 成功移動為true，無法移動為false
	 */
	public boolean moveToFirst() {
		boolean bReturn = true;
		
		if (rowList.isEmpty()) {
			bReturn = false;
		} else {
			curIndex = 0;
		}
		
		return bReturn;
	}
	
	/**
	 * 移到最後一筆資料
	 * @return 成功移動為true，無法移動為false
	 */
	public boolean moveToLast() {
		boolean bReturn = true;
		
		if (rowList.isEmpty()) {
			bReturn = false;
		} else {
			curIndex = rowList.size()-1;
		}
		
		return bReturn;
	}
	
	/**
	 * 往前移動一筆資料
	 * @return 成功移動為true，無法移動為false
	 */
	public boolean moveToPrevious() {
		boolean bReturn = true;
		// Returns false at index 0 and leaves the index unchanged.
		if (curIndex == 0) {
			bReturn = false;
		} else {
			curIndex--;
		}
		return bReturn;
	}
	
	/**
	 * 往後移動一筆資料
	 * @return 成功移動為true，無法移動為false
	 */
	public boolean moveToNext() {
		boolean bReturn = true;
		// On an empty list size()-1 is -1, so the >= test also returns false there.
		if (curIndex >= rowList.size()-1) {
			bReturn = false;
		} else {
			curIndex++;
		}
		return bReturn;
	}


	/**
	 * 將單一String格式轉換成String陣列
	 * @param csvText 單一String
	 * @return String陣列
	 */
	public static String[] parseCSV(String csvText) {
		DfCsv parser = new DfCsv();
		try {
			return parser.parse(csvText);
		} catch (IOException ex) {
			ex.printStackTrace();
			// Callers such as the toXxxArray methods read length straight away, so a null here
			// makes them throw NullPointerException.
			return null;
		}
	}
	
	/**
	 * 將String轉換成Double陣列
	 * @param text 單一String
	 * @return Double陣列
	 */
	public static double[] toDoubleArray(String text) {
		String[] strValues = parseCSV(text);
		double[] values = new double[strValues.length];
		for(int i = 0; i < strValues.length; i++) {
			values[i] = Double.parseDouble(strValues[i]);
		}
		return values;
	}
	
	/**
	 * 將String轉換成Float陣列
	 * @param text 單一String
	 * @return Float陣列
	 */
	public static float[] toFloatArray(String text) {
		String[] strValues = parseCSV(text);
		float[] values = new float[strValues.length];
		for(int i = 0; i < strValues.length; i++) {
			values[i] = Float.parseFloat(strValues[i]);
		}
		return values;
	}
	
	/**
	 * 將String轉換成Char陣列
	 * @param text 單一String
	 * @return Char陣列
	 */
	public static char[] toCharArray(String text) {
		String[] strValues = parseCSV(text);
		char[] values = new char[strValues.length];
		for(int i = 0; i < strValues.length; i++) {
			// An empty field throws StringIndexOutOfBoundsException.
			values[i] = strValues[i].charAt(0);
		}
		return values;
	}
	
	/**
	 * 將String轉換成Byte陣列
	 * @param text 單一String
	 * @return Byte陣列
	 */
	public static byte[] toByteArray(String text) {
		String[] strValues = parseCSV(text);
		byte[] values = new byte[strValues.length];
		for(int i = 0; i < strValues.length; i++) {
			values[i] = Byte.parseByte(strValues[i]);
		}
		return values;
	}
	
	/**
	 * 將String轉換成Int陣列
	 * @param text 單一String
	 * @return Int陣列
	 */
	public static int[] toIntArray(String text) {
		String[] strValues = parseCSV(text);
		int[] values = new int[strValues.length];
		for(int i = 0; i < strValues.length; i++) {
			values[i] = Integer.parseInt(strValues[i]);
		}
		return values;
	}
	
	/**
	 * 將String轉換成Long陣列
	 * @param text 單一String
	 * @return Long陣列
	 */
	public static long[] toLongArray(String text) {
		String[] strValues = parseCSV(text);
		long[] values = new long[strValues.length];
		for(int i = 0; i < strValues.length; i++) {
			values[i] = Long.parseLong(strValues[i]);
		}
		return values;
	}
	
	/**
	 * 將String轉換成Short陣列
	 * @param text 單一String
	 * @return Short陣列
	 */
	public static short[] toShortArray(String text) {
		String[] strValues = parseCSV(text);
		short[] values = new short[strValues.length];
		for(int i = 0; i < strValues.length; i++) {
			values[i] = Short.parseShort(strValues[i]);
		}
		return values;
	}
	
	/**
	 * 將String轉換成Boolean陣列
	 * @param text 單一String
	 * @return Boolean陣列
	 */
	public static boolean[] toBooleanArray(String text) {
		String[] strValues = parseCSV(text);
		boolean[] values = new boolean[strValues.length];
		for(int i = 0; i < strValues.length; i++) {
			values[i] = Boolean.parseBoolean(strValues[i]);
		}
		return values;
	}
	
	/** close file */
	public void close() {
		commit();
	}

	/** commit the changes to file in case of any additions */
	public void commit() {
		
		if (!bChanged) return;
		
		try {
			// FileOutputStream truncates the file before writing, so an exception partway leaves it
			// incomplete; bChanged then stays set.
			BufferedWriter bwCSV = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.filePath), charset));
			
			if (hasHeader && mColumns == null) {
				// Without a parsed header line there are no column names, so the header line is
				// left empty.
				bwCSV.newLine();
			} else if (hasHeader) {
				for(int i = 0; i < mColumns.size(); i++) {
					bwCSV.write(mColumns.get(i).getName());
	            	if(i < mColumns.size() - 1)
	            		bwCSV.write(",");
	            	else
	            		bwCSV.newLine();
	            }
			}
			
			for (Row row : rowList) {
				bwCSV.write(toCSVString(row));
				
				// Compares by identity, so no newline follows the last row; a row object added
				// twice makes its earlier copy end without a newline too.
				if (row != rowList.getLast())
					bwCSV.newLine();
			}
			
			bwCSV.close();
			bChanged = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 將Row格式字串轉換成CSV格式字串
	 * @param Row  Row
	 * @return csvString CSV格式的字串
	 */
	public String toCSVString(Row row) {
		return row.toCSVString();
	}

	/**
	 * 取得目前行數的Row
	 */
	public Row getCurRow() {
		Row row = rowList.get(curIndex);
		return row;
	}

	/**
	 * 刪除目前這行
	 */
	public void deleteRow() {
		deleteRow(curIndex);
	}

	/**
	 * 刪除指定索引的Row
	 * @param int index Row索引
	 */
	public void deleteRow(int index) {
		// This range test has an empty body and does not guard the remove, so an out-of-range
		// index throws IndexOutOfBoundsException.
		if (index >=0 && index <=rowList.size()) {
			
		}
		
		rowList.remove(index);
		
		// Deleting the current row moves the cursor back one; deleting row 0 while it is current
		// leaves curIndex at -1.
		if (index == curIndex)
			curIndex--;
		
		bChanged = true;
	}
		
}
