/*
 * Stores a tree of files inside one file on disk as a small header followed by the file table's
 * bytes, which are run through AES under a key derived from the caller's key and optionally
 * compressed. The nested Header writes and reads the prefix, version, flag byte, reserved byte
 * and, when a key is set, a length-prefixed check value of the key. save writes the header and
 * then the body; load reads the header from the same stream, compares the stored value with the
 * current key, then decompresses and decrypts the rest into the McFileTable. A key must be given
 * through a constructor or setKey before load or save, since both use mKey. Mutating methods write
 * the whole drive to disk after each change while instant save is on.
 */
package com.quanotra.cell.file;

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

	private byte[] mKey;
	private File mFile;

	protected final class Header {
		/**
		 * A stream whose first four bytes differ from these is rejected by setBytes.
		 */
		private final byte[] FILE_PREFIX = { 'E', 'F', 'D', 0x03 };
		private final byte FLAG_TRASHCAN_EANABLED = 0x01;
		private final byte FLAG_COMPRESSED = 0x10;
		private final byte FLAG_HAS_KEY = 0x20;
		
		private final byte[] mVersion = { 0x00, 0x03, 0x01, 0x00 };
		private boolean mCompressed;
		private boolean mTrashcanEnabled;
		/**
		 * Becomes true only through setKey with a non-null key or through setBytes.
		 */
		private boolean mHasKey = false;
		private byte mReservedFlag = (byte) 0xFF;
		private byte[] mPassword;
		
        public Header() {
        	this(true, false, false);
        }
        
		public Header(boolean compressed, boolean encrypted, boolean trashcanEnabled) {
			mCompressed = compressed;
			mTrashcanEnabled = trashcanEnabled;
		}
		
		/**
		 * Each dot-separated part fills one byte in order, so "1.2" changes only the first two
		 * bytes and parts beyond four are ignored; a part above 127 makes Byte.parseByte throw.
		 */
		public final void setVersion(String version) {
			String[] data = version.split("\\.");
	        for (int i = 0; i < data.length && i < 4; i++) {
	        	mVersion[i] = Byte.parseByte(data[i]);
	        }
		}
		
		public final String getVersion() {
			return String.format("%d.%d.%d.%d", mVersion[0], mVersion[1], mVersion[2], mVersion[3]);
		}
		
		/**
		 * A null key leaves the previous value and the flag unchanged, so the key flag cannot be
		 * cleared here.
		 */
		public final void setKey(byte[] key) {
			if (key != null) {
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
		 * Bits combine by OR: compressed with a key gives 0x10 | 0x20 = 0x30, and enabling the
		 * trashcan too gives 0x31.
		 */
		private final byte getFlag() {
			byte flag = 0;
			if (mCompressed) {
				flag |= FLAG_COMPRESSED;
			}
			if (mTrashcanEnabled) {
				flag |= FLAG_TRASHCAN_EANABLED;
			}
			if (mHasKey) {
				flag |= FLAG_HAS_KEY;
			}
			return flag;
		}
		
        public final boolean setBytes(byte[] headerBytes) {
        	return setBytes(new ByteArrayInputStream(headerBytes));
        }
        
        /**
         * Reads the fields in the order getBytes writes them and leaves the stream just past the
         * header, which load relies on to read the body. Returns false on a wrong prefix, a
         * negative length, a key value cut short or an IOException; fields read before the failure
         * stay changed.
         */
        public final boolean setBytes(InputStream bis) {
        	try {
				byte[] header = new byte[4];
				bis.read(header, 0, 4);
				
				if (!Arrays.equals(header, FILE_PREFIX)) {
					return false;
				}
				
				bis.read(mVersion, 0, 4);
				
				byte flag = (byte) bis.read();
				mCompressed = ((flag & FLAG_COMPRESSED) > 0);
				mTrashcanEnabled = ((flag & FLAG_TRASHCAN_EANABLED) > 0);
				mHasKey = ((flag & FLAG_HAS_KEY) > 0);
				// reserved rule flag
				mReservedFlag = (byte) bis.read();
				
				// The length and value follow only when the key bit is set, so without a key the
				// header is exactly 10 bytes.
				if (mHasKey) {
					byte[] lenData = new byte[4];
					bis.read(lenData, 0, 4);
					int len = McConvert.toInt(true, lenData);
					if (len < 0) {
						return false;
					}
					byte[] password = readBytes(bis, len);
					if (password == null) {
						return false;
					}
					mPassword = password;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
        	return true;
        }
        
        /**
         * Loops because read may return fewer bytes than asked; returns null if the stream ends
         * before len bytes, and the 8192 cap bounds the first allocation whatever length was
         * declared.
         */
        private byte[] readBytes(InputStream in, int len) throws IOException {
        	ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
        	byte[] buffer = new byte[Math.min(len, 8192)];
        	int remaining = len;
        	while (remaining > 0) {
        		int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
        		if (read == -1) {
        			return null;
        		}
        		out.write(buffer, 0, read);
        		remaining -= read;
        	}
        	return out.toByteArray();
        }
        
		/**
		 * Returns null if writing throws.
		 */
		public final byte[] getBytes() {
			byte[] header = null;
			try {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				byteArrayOutputStream.write(FILE_PREFIX);
				byteArrayOutputStream.write(mVersion);
				byteArrayOutputStream.write(getFlag());
				byteArrayOutputStream.write(mReservedFlag);
				if (mHasKey) {
					int len = mPassword.length;
					byteArrayOutputStream.write(McConvert.toByteArray(4, true, len));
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

    private Header mHeader = new Header();
    private boolean mUnclocked = false;
    private McFileTable mFileTable;
    /**
     * When true, each mutating method below writes the whole drive to disk at once.
     */
    private boolean mInstantSave = true;
	
    public McEncryptedFileDrive(String path) {
    	this(new File(path));
	}
    
    public McEncryptedFileDrive(String path, String key) {
    	this(path, key.getBytes());
    }
    
    /**
     * Going through setKey also sets the header's key flag.
     */
    public McEncryptedFileDrive(String path, byte[] key) {
    	this(path);
    	setKey(key);
    }
    
    public McEncryptedFileDrive(File file) {
    	mFile = file;
    	mFileTable = new McFileTable();
    }
    
    public boolean unlock(String key) {
    	return mUnclocked;
    }
    
	/**
	 * Checks the header value against mKey derived once more, and against mKey itself.
	 */
	public boolean isSameKey() {
		// a drive written before the check value kept the key itself, and still opens
		return Arrays.equals(McCrypto.encryptMessageByHmacMd5(mKey), mHeader.getKey())
				|| Arrays.equals(mKey, mHeader.getKey());
	}
	
	public void compressed(boolean compressed) {
		mHeader.compressed(compressed);
	}
	
	public boolean compressed() {
		return mHeader.compressed();
	}

	public void enableInstantSave(boolean enable) {
		mInstantSave = enable;
	}
	
	public void setKey(String key) {
		setKey(key.getBytes());
	}
	
	/**
	 * mKey is the derived key used for AES; the header gets the same function applied a second
	 * time, so the stored value is derived from mKey, not from the caller's bytes.
	 */
	public void setKey(byte[] key) {
		mKey = McCrypto.encryptMessageByHmacMd5(key);
		// the header keeps a check value of the key, not the key itself
		mHeader.setKey(McCrypto.encryptMessageByHmacMd5(mKey));
	}
	
	public void setMaxSize(long size) {
	}

	/**
	 * Reports only whether a key has been set.
	 */
	public boolean isEncrypted() {
		if (mKey != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Creates a table only when the field is null; the constructor already sets one.
	 */
	public McFileTable getFileTable() {
		if (mFileTable == null) {
			mFileTable = new McFileTable();
		}
		return mFileTable;
	}
	
	public McJsonFile getFile(String path) {
		return mFileTable.getFile(path);
	}
    
	public List<String> getFiles() {
		return mFileTable.getFiles("/");
	}
	
	public List<String> getFiles(String path) {
		return mFileTable.getFiles(path);
	}
	
	public boolean isDirectory(String folderPath) {
		if (mFileTable.getFolder(folderPath) != null) {
			return true;
		}
		return false;
	}

	public boolean isFile(String path) {
		if (mFileTable.getFile(path) != null) {
			return true;
		}
		return false;
	}

	public boolean exists(String path) {
		if (!isDirectory(path) && !isFile(path)) {
			return false;
		}
		return true;
	}
	
	public boolean addFolder(String folderPath) {
		mFileTable.addFolder(folderPath);
		if (mInstantSave) {
			save();
		}
		return true;
	}
	
	public void addFile(String filePath, byte[] data) {
		mFileTable.addFile(filePath, data);
		if (mInstantSave) {
			save();
		}
	}
    
	/**
	 * A missing source file returns without changing the table or saving.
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
	
	/**
	 * Any path that is not a folder goes to removeFile, and true is returned in every case.
	 */
	public boolean delete(String path) {
		if (isDirectory(path)) {
			mFileTable.removeFolder(path);
		} else {
			mFileTable.removeFile(path);
		}
		if (mInstantSave) {
			save();
		}
		return true;
	}

	public boolean rename(String path, String newName) {
    	mFileTable.rename(path, newName);
		if (mInstantSave) {
			save();
		}
		return true;
	}
	
	public String[] list(String folderName) {
        return null;
	}

	/**
	 * The body starts right after the header because the same buffered stream is handed to
	 * Header.setBytes before the copy loop.
	 */
	public boolean load() {
		InputStream input = null;
		ByteArrayOutputStream output = null;
		byte[] source = null;
		try {
			byte[] buffer = new byte[8096];
			input = new BufferedInputStream(new FileInputStream(mFile));
			mHeader.setBytes(input);
			output = new ByteArrayOutputStream();
			int read = 0;
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
			source = output.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
			}
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
		}

		// A header without the key flag skips the check; with it, a key that does not match
		// returns false before any decompressing or decrypting.
		if (mHeader.hasKey() && !isSameKey()) {
			return false;
		}
		// Rewriting the header value means the next save stores the check value form.
		if (mHeader.hasKey()) {
			// from here on the header keeps the check value, also for a drive written before
			mHeader.setKey(McCrypto.encryptMessageByHmacMd5(mKey));
		}
		
		// Compression is applied last when saving, so it is removed first here.
		if (compressed()) {
			source = McDecompress.decompress(source);
			if (source == null) {
				return false;
			}
		}
		// The whole body goes in one call with 0 as the third argument, where getEncryptedData
		// passes 1 per chunk.
		source = McCrypto.encryptByAES(source, mKey, 0);
		return mFileTable.setBytes(source);
	}

	public void extractFiles(String destinationPath) {
		mFileTable.extractFiles(destinationPath);
	}
	
	/**
	 * The header goes first so load can parse it before the body; returns false when opening or
	 * writing the file fails.
	 */
	public boolean save() {
		try {
			OutputStream os = new FileOutputStream(mFile);
			os.write(mHeader.getBytes());
			byte[] source = getEncryptedData();
			os.write(source);
			os.flush();
			os.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Works in place on the table bytes in 64 KiB chunks and copies back only as many encrypted
	 * bytes as each chunk held, so the result keeps the table's length. For 150000 bytes the
	 * chunks start at 0, 65536 and 131072 with sizes 65536, 65536 and 18928. An empty table skips
	 * the loop. Compression, when on, runs after encryption.
	 */
	private byte[] getEncryptedData() {
		int bufferSize = 64 * 1024;
		byte[] source = mFileTable.getBytes();
		int total = source.length;
		// remains counts unprocessed bytes, so total - remains is the current chunk's offset; the
		// last chunk shrinks bufferSize to what is left.
		for (int remains = source.length; remains > 0; remains -= bufferSize) {
			if (remains < bufferSize) {
				bufferSize = remains;
			}
			byte[] buffer = new byte[bufferSize];
			System.arraycopy(source, total - remains, buffer, 0, bufferSize);
			byte[] encrypted = McCrypto.encryptByAES(buffer, mKey, 1);
			System.arraycopy(encrypted, 0, source, total - remains, bufferSize);
		}
		if (compressed()) {
			return McCompress.compress(source);
		}
		return source;
	}
}
