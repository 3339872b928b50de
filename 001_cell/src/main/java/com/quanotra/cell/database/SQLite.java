/*
 * Wraps an Android SQLite database behind MiDatabase and also acts as its own Cursor. rawQuery
 * keeps the Android cursor in a field and returns this object, so the move and get methods always
 * work on the latest query's result. open must run before execSQL, rawQuery or close, since only
 * open sets the database handle. The move, count and position methods give false, 0 or -1 before
 * any query, but the column getters need a query and a row position.
 */
package com.quanotra.cell.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanotra.cell.util.McConvert;

import java.util.List;
import java.util.Set;

/** SQLite 資料庫操作類別 */
public class SQLite implements MiDatabase, Cursor
{
	private Context mContext;
	private String dbName;
	private int dbVersion = 1;
	/**
	 * Built in each constructor with the same name and version stored in the fields below.
	 */
	private DBHelper mDBHelper;
	private SQLiteDatabase mDB;
	/**
	 * Replaced by each rawQuery call; null until the first one.
	 */
	private android.database.Cursor mCursor;
	
	class DBHelper extends SQLiteOpenHelper
	{
		/**
		 * Reads the enclosing instance's fields, so those must be set before this helper is built.
		 */
		public DBHelper() {
			super(mContext, dbName, null, dbVersion);
		}
		
		public DBHelper(Context context) {
			super(context, dbName, null, dbVersion);
		}
		
		public DBHelper(Context context, String name) {
			super(context, name, null, dbVersion);
		}
		
		public DBHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}
		
		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Creates no tables here, so the schema has to be made through execSQL after open.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			
		}

		/**
		 * Runs no migration, so raising the version changes no existing tables.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}
	
	public SQLite(Context context, String name) {
		super();
		this.mContext = context;
		this.dbName = name;
		// Without an explicit version the field's default of 1 is used.
		this.mDBHelper = new DBHelper(context, name, dbVersion);
	}
	
	public SQLite(Context context, String name, int version) {
		super();
		this.mContext = context;
		this.dbName = name;
		this.dbVersion = version;
		this.mDBHelper = new DBHelper(context, name, version);
	}
	
	@Override
	public boolean open() {
		mDB = mDBHelper.getWritableDatabase();
		if (mDB != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public void close() {
		mDB.close();
	}

	@Override
	public boolean moveToFirst() {
		if (mCursor == null) {
			return false;
		}
		return mCursor.moveToFirst();
	}

	@Override
	public boolean moveToLast() {
		if (mCursor == null) {
			return false;
		}
		return mCursor.moveToLast();
	}

	@Override
	public boolean moveToNext() {
		if (mCursor == null) {
			return false;
		}
		return mCursor.moveToNext();
	}

	@Override
	public boolean moveToPrevious() {
		if (mCursor == null) {
			return false;
		}
		return mCursor.moveToPrevious();
	}

	@Override
	public boolean moveTo(int rowIndex) {
		if (mCursor == null) {
			return false;
		}
		// Valid positions run from -1 to the row count; any other value returns false.
		return mCursor.moveToPosition(rowIndex);
	}

	@Override
	public boolean move(int offset) {
		if (mCursor == null) {
			return false;
		}
		// The offset is relative to the current row, so a negative value moves backwards.
		return mCursor.move(offset);
	}

	@Override
	public int getCount() {
		if (mCursor == null) {
			return 0;
		}
		return mCursor.getCount();
	}

	@Override
	public int getPosition() {
		if (mCursor == null) {
			return -1;
		}
		return mCursor.getPosition();
	}
	
	@Override
	public byte[] getBlob(String colName) {
		// getColumnIndex gives -1 for an unknown name, and that index is passed to the getter
		// unchecked.
		return mCursor.getBlob(mCursor.getColumnIndex(colName));
	}
	
	@Override
	public String getString(String colName) {
		return mCursor.getString(mCursor.getColumnIndex(colName));
	}
	
	/** 取得 Set 型態的字串 */
	@Override
	public Set<String> getStringSet(String colName) {
		// The column holds one CSV text value that is split into separate strings.
		return McConvert.CSVtoStringSet(this.getString(colName));
	}
	
	/** 取得 List 型態的字串 */
	@Override
	public List<String> getStringList(String colName) {
		return McConvert.CSVtoStringList(this.getString(colName));
	}
	
	/** 取得字串陣列 */
	@Override
	public String[] getStringArray(String colName) {
		return McConvert.CSVtoStringArray(this.getString(colName));
	}
	
	@Override
	public int getInt(String colName) {
		return mCursor.getInt(mCursor.getColumnIndex(colName));
	}

	@Override
	public long getLong(String colName) {
		return mCursor.getLong(mCursor.getColumnIndex(colName));
	}

	@Override
	public float getFloat(String colName) {
		return mCursor.getFloat(mCursor.getColumnIndex(colName));
	}
	
	@Override
	public boolean getBoolean(String colName) {
		// Booleans are stored as integers, so any non-zero value, such as 2, reads as true.
		if (getInt(colName) != 0) {
			return true;
		}
		return false;		
	}

	@Override
	public void execSQL(String sql) {
		mDB.execSQL(sql);
	}

	@Override
	public Cursor rawQuery(String sql) {
		// No bind arguments are passed, so every value must be written into the SQL text itself.
		mCursor = mDB.rawQuery(sql, null);
		return this;
	}

}
