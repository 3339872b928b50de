package com.quanotra.cell.database;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a JSON file as one JSONObject that is edited in memory and written back by Commit.
 */
public class JSON {
	
	private String filePath;			// JSON檔案路徑
	private String charset = "UTF-8";	// JSON內容格式
	private JSONObject jsonObject = new JSONObject();		// JSON Object file 
	private String mName;
	
	/**
	 * 建構子
	 */
	public JSON() {
	}
	
	/**
	 * 開檔方式，charset預設UTF-8
	 * @param filePath
	 */
	public JSON(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * 開檔方法
	 * @param filePath
	 * @param charset
	 */
	public JSON(String filePath, String charset) {
		this.filePath = filePath;
		this.charset = charset;
	}
	
	/**
	 * 設定charset
	 * @param charset
	 */
	public void charSet(String charset) {
		this.charset = charset;
	}
	
	/**
	 * 開檔方法
	 */
	public void open() {
		 refresh() ;
	}
	
	/**
	 * 載入檔案
	 */
    public void refresh() {
		  try {
	            FileInputStream fis = new FileInputStream(filePath);
	            BufferedReader brCSV = new BufferedReader(new InputStreamReader(fis, charset), 1024);
	            StringBuilder sb = new StringBuilder();
	            String curLine ; 
	            try {
	            	while((curLine = brCSV.readLine()) != null ) {
	            		sb.append(curLine);
	            		sb.append("\n");
	            	}
	            } finally {
	            	brCSV.close();
	            }
	            // If reading or parsing fails, jsonObject keeps its earlier value, which is an
	            // empty object on first load.
	            jsonObject  = new JSONObject(sb.toString());
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
    }
	
	/**
	 * 新增或更新元素值
	 * @param key 指定key值
	 * @param value 指定value值
	 */
	public void put(String key, Object value) {
		try {
			// putOpt does nothing when either key or value is null, so a null value does not
			// remove an existing key.
			jsonObject.putOpt(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 取得指定key值的value
	 * @param key 指定key值
	 */
	public Object get(String key) {
		try {
			return (Object)jsonObject.get(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 將更新結果回存檔案
	 */
    public void Commit() {
        try {
        	// Always writes, with no change check, using charset.
        	BufferedWriter bwCSV = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), charset));
        	bwCSV.write(jsonObject.toString());
        	bwCSV.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    
	/** close file */
	public void close() {
	}

	 
}
