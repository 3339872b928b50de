/*
 * Keeps a set of files and folders in one file on disk. An McFileTable holds the contents in
 * memory. save writes a Header and then the table's bytes, AES-processed with a key derived by
 * HMAC-MD5 and compressed when the compressed flag is set. load reverses this: it reads the
 * header, checks the stored key check value against the current key, decompresses if flagged and
 * hands the result back to the table. While instant save is on, the mutating calls rewrite the
 * whole file after each change.
 */
package com.quanotra.cell.io;

import com.quanotra.cell.database.McCompress;
import com.quanotra.cell.database.McDecompress;
import com.quanotra.cell.security.McCrypto;
import com.quanotra.cell.util.McConvert;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class McEncryptedFileDrive {

	private static final String EFD = "EFD";

	/**
	 * Serialized layout: 4 prefix bytes, 4 version bytes, 1 flag byte and 1 reserved byte. Only
	 * when a key is present do a 4-byte length and that many key bytes follow, so a header without
	 * a key is exactly 10 bytes.
	 */
	protected final class Header {

		private final byte[] FILE_PREFIX = { 'E', 'F', 'D', 3 };
		private final byte FLAG_TRASHCAN_EANABLED = 0x01;
		private final byte FLAG_COMPRESSED = 0x10;
		private final byte FLAG_HAS_KEY = 0x20;

		private final byte mVersion[] = { 0, 3, 1, 0 };
		private boolean mCompressed;
		private boolean mTrashcanEnabled;
		private byte[] mPassword;
		private boolean mHasKey = false;
		/**
		 * getBytes writes this as it stands, so a header that was never loaded carries 0xFF in the
		 * reserved byte.
		 */
		private byte mReservedFlag = (byte) -1;

		public Header() {
			this(true, false, false);
		}

		public Header(boolean compressed, boolean encrypted, boolean trashcanEnabled) {
			mCompressed = compressed;
			mTrashcanEnabled = trashcanEnabled;
		}

		/**
		 * Example: "1.2" sets the first two version bytes to 1 and 2 and leaves the last two
		 * unchanged. Parts after the fourth are ignored, and a part that is not a number in
		 * -128..127 makes Byte.parseByte throw.
		 */
		public final void setVersion(String version) {
			String data[] = version.split("\\.");
			for (int i = 0; i < data.length && i < 4; i++)
				mVersion[i] = Byte.parseByte(data[i]);
		}

		public final String getVersion() {
			return String.format("%d.%d.%d.%d", mVersion[0], mVersion[1], mVersion[2], mVersion[3]);
		}
		
		/**
		 * A null key is ignored, which leaves any earlier key and the has-key flag in place.
		 */
		public final void setKey(byte[] key) {
			if (key !=null) {
				mPassword = key;
				mHasKey = true;
			}
		}
		
		public byte[] getKey() {
			return mPassword;
		}

		public final void compressed(boolean compressed) {
			mCompressed = compressed;
		}

		public final boolean compressed() {
			return mCompressed;
		}
		
		public final boolean hasKey() {
			return mHasKey;
		}

		public final void trashcanEnabled(boolean trashcanEnabled) {
			mTrashcanEnabled = trashcanEnabled;
		}

		public final boolean trashcanEnabled() {
			return mTrashcanEnabled;
		}

		/**
		 * Example: compressed with a key gives 0x10 | 0x20 = 0x30, and adding the trashcan bit
		 * makes 0x31.
		 */
		private final byte getFlag() {
			byte flag = 0;
			if (mCompressed)
				flag |= FLAG_COMPRESSED;
			if (mTrashcanEnabled)
				flag |= FLAG_TRASHCAN_EANABLED;
			if (mHasKey)
				flag |= FLAG_HAS_KEY;
			return flag;
		}

		public final boolean setBytes(byte[] headerBytes) {
			return setBytes(new ByteArrayInputStream(headerBytes));
		}

		/**
		 * Reads the same fields in the same order that getBytes writes them, which leaves the
		 * stream at the payload that load then copies. On a prefix mismatch it returns false
		 * before changing any field.
		 */
		public final boolean setBytes(InputStream bis) {

			try {
				byte[] header = new byte[4];
				bis.read(header, 0, 4);
				if (!Arrays.equals(header, FILE_PREFIX))
					return false;
				bis.read(mVersion, 0, 4);
				byte flag = (byte) bis.read();
				mCompressed = (flag & FLAG_COMPRESSED) > 0;
				mTrashcanEnabled = (flag & FLAG_TRASHCAN_EANABLED) > 0;
				mHasKey = (flag & FLAG_HAS_KEY) > 0;				
				mReservedFlag = (byte) bis.read();
				if (mHasKey) {
					byte[] lenData = new byte[4];
					bis.read(lenData, 0, 4);
					int len = McConvert.toInt(true, lenData);
					mPassword = new byte[len];
					bis.read(mPassword, 0, len);
				}			
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		public final byte[] getBytes() {

			byte[] header = null;
			try {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				byteArrayOutputStream.write(FILE_PREFIX); // Prefix: 4 bytes
				byteArrayOutputStream.write(mVersion); // Version: 4 bytes
				byteArrayOutputStream.write(getFlag()); // Flag: 1 byte
				byteArrayOutputStream.write(mReservedFlag); // Reserved: 1 byte 
				// The length is written first so that setBytes knows how many key bytes to read
				// back.
				if (mHasKey) {
					int len = mPassword.length;
					byteArrayOutputStream.write(McConvert.toByteArray(4,true,len));
					byteArrayOutputStream.write(mPassword);
				}
				header = byteArrayOutputStream.toByteArray();				
				byteArrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return header;
		}

	}

	private File mFile;
	private McFileTable mFileTable;
	private Header mHeader;
	private byte[] mKey;
	private boolean mUnclocked = false;
	
	/**
	 * When true, each mutating call rewrites the whole file; turn it off to batch changes, then
	 * call save once.
	 */
	private boolean mInstantSave = true;

	public McEncryptedFileDrive(String path) {
		this(new McFile(path));
	}
	
	public McEncryptedFileDrive(String path, String key) {
		this(path,key.getBytes());
	}
	
	/**
	 * The key is set after the delegating constructor has run, so the header already exists to
	 * receive the check value.
	 */
	public McEncryptedFileDrive(String path, byte[] key) {
		this(path);
		setKey(key);
	}

	public McEncryptedFileDrive(McFile file) {
		mHeader = new Header();
		mFileTable  = new McFileTable();
		mFile = file;
		mFile.exists();
	}

	public boolean unlock(String key) {
		return mUnclocked;
	}

	/**
	 * mKey is already the HMAC-MD5 of the raw key, so the first test compares a second HMAC round
	 * against the stored value.
	 */
	public boolean isSameKey() {
		// a drive written before the check value kept the key itself, and still opens
		return Arrays.equals(McCrypto.encryptMessageByHmacMd5(mKey), mHeader.getKey())
				|| Arrays.equals(mKey, mHeader.getKey());
	}
	
	public void compressed(boolean compressed){
		mHeader.compressed(compressed);
	}
	
	public boolean compressed(){
		return mHeader.compressed();
	}
	
	public void enableInstantSave(boolean enable) {
		mInstantSave = enable;
	}
	
	public void setKey(String key) {
		setKey(key.getBytes());
	}
	
	/**
	 * Two rounds are applied: mKey = H(key) is the AES key, and the header stores H(mKey), a value
	 * one step removed from the AES key.
	 */
	public void setKey(byte[] key) {
		mKey = McCrypto.encryptMessageByHmacMd5(key);
		// the header keeps a check value of the key, not the key itself
		mHeader.setKey(McCrypto.encryptMessageByHmacMd5(mKey));
	}

	public void setMaxSize(long size) {	
	}

	public void length() {	
	}

	public boolean isEncrypted() {
		// True once any setKey call has run, whether from a constructor or directly.
		return mKey==null ? false: true;
	}

	public void setCurPath(String curPath){
		
	}
	
	public McJsonFile getFile(String path) {
		return mFileTable.getFile(path);
	}

	public List<McFile> getFiles() {
		return mFileTable.getFiles("/");
	}

	public List<McFile> getFiles(String path) {
		return mFileTable.getFiles(path);
	}

	public boolean isDirectory(String folderPath) {
		return mFileTable.getFolder(folderPath) != null ? true : false;
	}

	public boolean isFile(String path) {
		return mFileTable.getFile(path) != null ? true : false;
	}

	public boolean exists(String path) {
		return isDirectory(path) || isFile(path);
	}

	public void addFolder(String folderPath) {
		mFileTable.addFolder(folderPath);
		if (mInstantSave) {
			save();
		}
	}

	public void addFile(String filePath, byte[] data) {
		mFileTable.addFile(filePath, data);
		if (mInstantSave) {
			save();
		}
	}
	
	/**
	 * Returns without saving when the source path does not exist on disk.
	 */
	public void addFile(String sourcePath, String destinationPath) {
		File file = new File(sourcePath);
		if (!file.exists()) {
			return;
		}
		mFileTable.addFile(sourcePath, destinationPath);
		if (mInstantSave) {
			save();
		}
	}

	public void copyTo(String orgFilePath, String destinationPath) {
		mFileTable.getFile(orgFilePath).extractTo(destinationPath);
	}

	public void move(String orgfilPath, String destinatinFile) {
	}

	public boolean delete(String path) {
		return remove(path);
	}

	/**
	 * Tries the path as a folder first and falls back to a file, so removed stays true when a
	 * folder was removed. The drive is saved even when nothing matched.
	 */
	public boolean remove(String path) {
		boolean removed = true;
		if (!mFileTable.removeFolder(path)) {
			removed = mFileTable.removeFile(path);
		}
		if (mInstantSave) {
			save();
		}
		return removed;
	}

	public void rename(String path, String newFileName){
		if (mInstantSave) {
			save();
		}
	}

	public void paste(String destinationFolder){
		if (mInstantSave) {
			save();
		}
	}

	public String[] list(String folderName) {
		return null;
	}

	/**
	 * Reads the header straight from the file stream, then copies the rest into source in reads of
	 * up to 8096 bytes. If opening or reading fails, the error is printed and the steps below
	 * still run with whatever was read.
	 */
	public boolean load() {
		InputStream ios = null;
		ByteArrayOutputStream ous = null;
		byte[] source = null;
		try {
			byte[] buffer = new byte[8096];
			ios = new BufferedInputStream(new FileInputStream(mFile));
			mHeader.setBytes(ios);
			ous = new ByteArrayOutputStream();
			int read = 0;
			while ((read = ios.read(buffer)) != -1) {
				ous.write(buffer, 0, read);
			}
			source = ous.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ous != null)
					ous.close();
			} catch (IOException e) {
			}
			try {
				if (ios != null)
					ios.close();
			} catch (IOException e) {
			}
		}		
		// A stored key that matches neither form rejects the load before any payload is processed.
		if (mHeader.hasKey() && !isSameKey()) {
			return false;
		}
		if (mHeader.hasKey()) {
			// from here on the header keeps the check value, also for a drive written before
			mHeader.setKey(McCrypto.encryptMessageByHmacMd5(mKey));
		}
		// Undoes save in reverse order: decompress first, then apply AES with mode 0, where save
		// used mode 1.
		if (this.compressed()) {
			source = McDecompress.decompress(source);
			if (source == null) {
				return false;
			}
		}
		source = McCrypto.encryptByAES(source, mKey, 0);
		return mFileTable.setBytes(source);
	}

	public void extractFiles(String destinationPath) {
		mFileTable.extractFiles(destinationPath);
	}

	/**
	 * FileOutputStream truncates the existing file, so the header and payload written here replace
	 * its contents.
	 */
	public void save() {
		try {
			OutputStream os = new FileOutputStream(mFile);
			os.write(mHeader.getBytes());
			
			byte[] source = getEncryptedData();
			os.write(source);
			os.flush();
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private byte[] getEncryptedData() {
		int bufferSize = 64*1024;
		byte[] source = mFileTable.getBytes();
		byte[] buffer;
		byte[] encrypted;
		// Processes the table in place in 64 KiB chunks. For 150000 bytes the chunks are 65536 and
		// 65536, then remains drops to 18928 and bufferSize shrinks to match. An empty table skips
		// the loop.
		for (int total = source.length, remains = source.length; remains > 0; remains -= bufferSize) {
			if (remains < bufferSize) {
				bufferSize = remains;
			} 
			buffer = new byte[bufferSize];
			System.arraycopy(source, total-remains, buffer, 0, bufferSize);
			encrypted = McCrypto.encryptByAES(buffer, mKey, 1);
			// Only bufferSize bytes of the result are copied back, so source keeps the table's
			// length.
			System.arraycopy(encrypted, 0, source, total-remains, bufferSize);
		}
		// Compression comes after encryption, which matches load, where decompression runs before
		// the AES step.
		if (this.compressed()) {
			source = McCompress.compress(source);
		}
		return source;
	}
}
