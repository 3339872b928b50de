/*
 * Defines the file operations shared by plain files and archive entries in this package, so
 * callers can list, read, write, rename, compare and sort either kind through one type. McZipFile
 * implements it for paths inside a zip. COMPARE_BY turns a sort key into a Comparator that
 * delegates to compareTo(file, by).
 */
package com.quanotra.cell.file;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.List;

public interface MiFile
{
	public static enum COMPARE_BY {
		NAME, 
		MODIFIED, 
		SIZE, ;
		
		/**
		 * The static form takes the key as an argument, and the instance form uses the constant
		 * itself. Both return a new comparator that defers entirely to lhs.compareTo(rhs, by).
		 */
		public static Comparator<MiFile> getComparator(final COMPARE_BY by) {
			Comparator<MiFile> comparator = new Comparator<MiFile>() {
				
				@Override
				public int compare(MiFile lhs, MiFile rhs) {
					return lhs.compareTo( rhs, by );
				}
			};
			
			return comparator;
		}
		
		public Comparator<MiFile> getComparator() {
			final COMPARE_BY by = this;
			Comparator<MiFile> comparator = new Comparator<MiFile>() {
				
				@Override
				public int compare(MiFile lhs, MiFile rhs) {
					return lhs.compareTo( rhs, by );
				}
			};
			
			return comparator;
		}
	}
	
	public long length();
	public boolean isFile();
	public boolean isDirectory();
	public boolean exists();
	public boolean isHidden();
	public boolean canExcute();
	public boolean canRead();
	public boolean canWrite();
	public long lastModified();
	
	/**
	 * File 或 Directory 有 parent，若存在表示有上一個階層
	 * @return file 的上一個 path
	 */
	public String getParent();
	public MiFile getParentFile();
	
	public List<MiFile> getFiles();
	public List<MiFile> getFiles(String filter);
	
	/**
	 * 檔案的 path
	 * @return 使用者設定的完整的檔名跟路徑
	 */
	public String getPath();
	public String getRootPath();

	public String getUnmappedPath();
	public String getMappedPath();
	public String getName();
	public String getNameWithoutExtension();
	public MiFile newFile(String subPath);
	public boolean newFile();
	public boolean mkdir();
	public boolean delete();
	public boolean renameTo(String name);
	public boolean copyTo(MiFile file);
	
	public File getFile();
	public InputStream getInputStream();
	public OutputStream getOutputStream();
	public byte[] getBytes();
	public String getExtension();
	public String getMimeType();
	
	/**
	 * Orders this file against another by the given key. Both COMPARE_BY comparators rely on it.
	 */
	public int compareTo(MiFile file, COMPARE_BY by);
}
