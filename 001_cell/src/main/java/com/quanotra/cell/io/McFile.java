/*
 * Treats a path either as an ordinary file on disk or as an entry inside an encrypted drive file
 * ending in .efd, and sends each file operation to one or the other. Each instance finds its drive
 * once, at construction, by walking up the path: an existing .efd file on the path is the drive,
 * or a "name.efd" file beside a missing path component is. Any other existing path ends the
 * search. Opened drives live in one static map shared by all instances; newEfd or loadEfd fill it
 * and closeAllEfd empties it, so a drive must be opened before paths inside it are queried. Static
 * helpers cover plain disk copying, reading, writing, recursive folder creation and deletion, and
 * finding removable storage mounts.
 */
package com.quanotra.cell.io;

import android.content.Context;
import android.net.Uri;

import com.quanotra.cell.security.McCrypto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.zip.CRC32;

/**
 * Extend File object to Encrypted File Drive
 */
public class McFile extends File {
	private static final long serialVersionUID = 1L;
	/**
	 * Drive object for this path, filled lazily from the shared map or set directly by newEfd and
	 * loadEfd.
	 */
	private McEncryptedFileDrive mEfd = null;	// open file
	/**
	 * The .efd file this path belongs to, fixed when the object is built; null means the path is
	 * handled purely on disk.
	 */
	private McFile mEfdFile = null;
	/**
	 * Opened drives keyed by their .efd file; File equality compares paths, so any McFile built
	 * for the same drive path finds the entry.
	 */
	private static final HashMap<McFile, McEncryptedFileDrive> mEfdMap = new HashMap<McFile, McEncryptedFileDrive>();
	
	public McFile(String path) {
		super(path);
		// The drive is resolved only here, so a drive file created later is not seen by this
		// object unless newEfd is called on it.
		mEfdFile = getEfd(this);
	}
	public McFile(File file, String path) {
		super(file, path);
		mEfdFile = getEfd(this);
	}
	
	/** Returns the loaded McEncryptedFileDrive of this file, or null if none
	 * is loaded. */
	public McEncryptedFileDrive getEfd() { 
		// Stays null until the drive is opened; after that the first call caches it in this
		// object.
		if (mEfd == null) mEfd = mEfdMap.get(mEfdFile);
		return mEfd; 
	}
	/** Create an EFD file on this file and map to {@link #mEfdMap} */
	public static void newEfd(McFile file, String key) { 
		// Writes a new drive at the file's own path and registers it, so no loadEfd call is needed
		// afterward; the file becomes its own drive file.
		McEncryptedFileDrive efd = new McEncryptedFileDrive(file.getPath());
		efd.setKey(key);
		efd.save();
		file.mEfdFile = file;
		file.mEfd = efd;
		mEfdMap.put(file, efd);
	}
	/** Returns the EFD File in path hierarchy. */
	public McFile getEfd(McFile file) {
		// An existing path ends the search: it is a drive only if it is the .efd file itself, so a
		// real file or directory that exists on disk never belongs to a drive.
		if (file.exists()) { // EFD file exists
			if (file.getPath().endsWith(".efd")) 
				return file;
			else 
				return null;
		}  

		// Try load (file name).efd file.
		File efdFile = new File(String.format("%s.efd", file.getPath()));
		// For a missing path such as /s/d, an existing /s/d.efd is taken as the drive that holds
		// it.
		if (efdFile.exists()) { // EFD file exists
			return new McFile(efdFile.getPath());
		}

		// Load parent level EFD file
		String parentPath = file.getParent();
		if (parentPath == null || parentPath.isEmpty()) {
			return null;
		} else {
			// The McFile built for the parent runs this same search in its constructor, and the
			// walk ends at the root, where getParent is null.
			return getEfd(new McFile(parentPath));
		}
	}
	public boolean isEfd() {
		// True for the drive file itself and for any path resolved into a drive, whether or not
		// the drive has been opened.
		if (mEfdFile != null) return true;
		return false;
	}
	public boolean isLoaded() {
		// Reads the shared map, so it turns false for every instance after closeAllEfd.
		if (mEfdMap.get(mEfdFile) != null) return true;
		return false;
	}
	public static void closeAllEfd() {
		// Instances that already cached their drive in mEfd keep using it after the map is
		// cleared.
		mEfdMap.clear();
	}
	public boolean loadEfd(String key) {
		if (mEfdFile != null) {
			// The drive file is opened, also when this object is a path inside it or beside it.
			mEfd = new McEncryptedFileDrive(mEfdFile.getPath(), key);
			if (mEfd.load()) {
				// Only a successful load is shared; other instances then reach the same drive
				// through the map.
				mEfdMap.put(mEfdFile, mEfd);
				return true;
			}
		}
		return false;
	}	
	
	
	public boolean isEncrypted() { return true; }
	public boolean checkKey(String key) {
		return Arrays.equals(getKey(), McCrypto.encryptMessageByHmacMd5(key.getBytes()));
	}
	private byte[] getKey() {
		return null;
	}
	/** The location inside the drive: the part of the path after the .efd file's path, e.g.
	 * "/s/d.efd/x/y" gives "/x/y", or, for a drive found as "name.efd" beside the path, the part
	 * after "name", so "/s/d/x/y" gives "/x/y" too. */
	private String getPathInEfd(McFile efdFile) {
		String drivePath = efdFile.getPath();
		// The drive file itself yields an empty path, the drive's root.
		return getPath().substring(getPath().startsWith(drivePath) ? drivePath.length() : drivePath.length() - ".efd".length());
	}
	public boolean isDirectory() {
		// A real file or directory on disk always takes precedence over the drive lookup.
		if (super.exists()) return super.isDirectory();
		if (mEfdFile != null) {
			String efdPath = getPathInEfd(mEfdFile);
			if (mEfd == null) 
				mEfd = mEfdMap.get(mEfdFile);
			// Relies on the drive having been opened by newEfd or loadEfd, since mEfd is only
			// filled from the shared map.
			return mEfd.isDirectory(efdPath);
		}
		return false;
	}
	
	public boolean isFile() {
		if (super.exists()) return super.isFile();
		if (mEfdFile == null) return false;
		
		String efdPath = getPathInEfd(mEfdFile);
		if (mEfd == null) mEfd = mEfdMap.get(mEfdFile);
		return mEfd.isFile(efdPath);

	}
	public long length() {
		if (super.exists()) return super.length();
		if (mEfdFile == null) return 0L;
		String efdPath = getPathInEfd(mEfdFile);
		if (mEfd == null) mEfd = mEfdMap.get(mEfdFile);
		// Size comes from the drive's entry for the inner path; a missing path with no drive
		// reports 0.
		return mEfd.getFile(efdPath).getSize();
	}
	
	public long crc32() {
		CRC32 crc = new CRC32();
	    // toByteArray reads only from disk and returns null for a path inside a drive; the CRC of
	    // no data is 0.
	    byte[] data = toByteArray();
	    if (data != null) crc.update(data);
	    return crc.getValue();
	}
	
	public boolean matchCrc(long crcValue) {
		if (crcValue == crc32()) { 
			return true; 
		}
		return false;
	}
	public long totalLength() {
		long sum = 0;
		// Recurses into every child that is not a file; a folder holding a 10-byte file and a
		// subfolder with a 5-byte file totals 15.
		for (McFile file: getFiles()) {
			if (file.isFile()) sum += file.length();
			else sum += file.totalLength();
		}
		return sum;
	}
	public List<McFile> getFiles(String filter) {
		ArrayList<McFile> fileArray = new ArrayList<McFile>();
		for(McFile file: getFiles()) {
			// Case-sensitive substring match on the name; an empty filter matches every entry
			// because indexOf gives 0.
			if (file.getName().indexOf(filter) >= 0)
				fileArray.add(file);
			// A matching directory is both added and searched, so it appears before the matches
			// beneath it.
			if (file.isDirectory()) {
				List<McFile> files = file.getFiles(filter);
				if (files != null && !files.isEmpty())
					fileArray.addAll(files);
			}
		}
		return fileArray;
	}
	public List<McFile> getFiles() {
		ArrayList<McFile> fileArray = new ArrayList<McFile>();
		// An on-disk directory is listed directly; a plain file on disk or a missing path without
		// a drive gives an empty list.
		if (super.isDirectory())
			for (String name : list())
				fileArray.add(new McFile(this, name));
		else if (isEfd()) {
			String efdPath = getPathInEfd(mEfdFile);
			if (mEfd == null) mEfd = mEfdMap.get(mEfdFile);
			if (mEfd != null) {
				List<McFile> files = mEfd.getFiles(efdPath);
				if (files != null) {
					for (McFile file : files)
						fileArray.add(new McFile(mEfdFile, String.format("%s/%s", efdPath, file.getPath())));
				}
			}
		}
		return fileArray;
	}
	/** Tool to create folder recursively. */
	public static void createFolder(String destinationPath) {
		Uri uri = Uri.parse(destinationPath);
		List<String> paths = uri.getPathSegments();
		// Always builds from the root, creating each missing level in turn: "/a/b" makes /a, then
		// /a/b.
		StringBuilder sb = new StringBuilder("/");
		for (int i=0; i < paths.size(); i++) {
			sb.append(paths.get(i));
			String path = sb.toString();
			File file = new File(path);
			if (!file.exists())
				file.mkdir();
			sb.append('/');
		}
	}
	/** Override super function to create a EFD directory */
	public boolean mkdirs() {
		if (isEfd()) {
			// Adds the folder to the opened drive and returns true without checking the drive's
			// result.
			mEfdMap.get(mEfdFile).addFolder(getPathInEfd(mEfdFile));
			return true;
		}
		return super.mkdirs();
	}

	public boolean delete() {
		if (super.isFile()) {
			return super.delete();
		}
		else if (super.isDirectory()) {
			// The directory is emptied first because File.delete removes only empty directories;
			// if clean fails, the directory stays and false is returned.
			if (clean(this)) return super.delete();
		}
		else {
			if (mEfdFile == null) return false;
			String path = getPathInEfd(mEfdFile);
			if (mEfd == null) mEfd = mEfdMap.get(mEfdFile);
			// Deleting inside a drive reports whether the drive held the entry.
			return mEfd.delete(path);
		}
		return false;
	}
	public boolean clean() {
		return clean(this);
	}
	private boolean clean(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        // A null listing, as for a path that is not on disk, counts as already clean.
	        if (children == null) return true;
	        for (int i = 0; i < children.length; i++) {
	            // Deletion stops at the first child that cannot be removed, leaving the remaining
	            // children in place.
	            boolean success = deleteFolder(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	        return true;
	    }
	    return true;
	}
	/** Tool to delete folder in application */
	public static boolean deleteFolder(String folder) {
		return deleteFolder(new File(folder));
	}
	/** Tool to delete folder in application */
	private static boolean deleteFolder(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        // Depth-first: children go before their directory, since File.delete fails on a
	        // non-empty directory.
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteFolder(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}
	public static String getRemovableExternalStorage() {
		String[] storages = getRemovableExternalStorages();
		// Null when no removable mount is found.
		return (storages.length > 0) ? storages[0] : null;
	}
	public static String[] getRemovableExternalStorages() {
		List<String> mMounts = new ArrayList<String>(10);
		// mount points of vold-managed block devices
		File mountFile = new File("/proc/mounts");
		if(mountFile.exists()) {
			Scanner scanner;
			try {
				scanner = new Scanner(mountFile);
				while(scanner.hasNext()) {
					String line = scanner.nextLine();
					// Each /proc/mounts line holds device, mount point, type and options separated
					// by spaces, so field 1 is the mount point of a vold-managed device.
					if (line.startsWith("/dev/block/vold/")) {
						String[] lineElements = line.split(" ");
						String element = lineElements[1];
						mMounts.add(element);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return mMounts.toArray(new String[mMounts.size()]);
	}
	public static boolean saveToFile(String path, byte[] data) {
		if (data == null) return false;
		File file = new File(path);
		// Parent folders are created first so the write does not fail on a missing directory; an
		// existing file is overwritten.
		createFolder(file.getParent());
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// True once the data has been written.
		return true;
	}
	public static boolean copyFile(Context context, String sourcePath, String destinationPath) {
		File sourceFile = new File(sourcePath);
		if (!sourceFile.exists()) return false;
		
		try {
			// 4 MiB (4 x 1024 x 1024), used for both stream buffers and the copy buffer.
			int bufferSize = 4194304;
			BufferedInputStream sourceStream = new BufferedInputStream(new FileInputStream(sourceFile),bufferSize);
	
			File targetFile = new File(destinationPath);
			// The destination's parent directory is not created here and must already exist; an
			// existing target is overwritten.
			BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetFile),bufferSize);
			byte[] buffer = new byte[bufferSize];
	
			while (sourceStream.available() > 0) {
				int count = sourceStream.read(buffer, 0, bufferSize);
				outputStream.write(buffer, 0, count);
			}
			
			outputStream.flush();
			sourceStream.close();
			outputStream.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/** Returns byte array from the {@link McFile} file */
	public byte[] toByteArray() {
		// exists() is the on-disk check, so paths inside a drive give null.
		if (!exists()) return null;
		try {
			FileReader reader = new FileReader(this);
			@SuppressWarnings("unused")
			BufferedReader breader = new BufferedReader(reader);
			breader.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ByteArrayOutputStream ous = null;
		try {
			byte[] buffer = new byte[1024];
			ous = new ByteArrayOutputStream();
			InputStream ios = new FileInputStream(this);
			int read = 0;
			while ((read = ios.read(buffer)) != -1) ous.write(buffer, 0, read);
			ios.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If opening or reading fails after the buffer exists, the bytes read so far are returned,
		// possibly an empty array.
		byte[] result = ous.toByteArray();
		try {
			ous.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;	
	}	
	/** Returns byte array from the {@link McFile} file */
	public static byte[] toByteArray(File file) {
		if (!file.exists()) return null;
		try {
			FileReader reader = new FileReader(file);
			@SuppressWarnings("unused")
			BufferedReader breader = new BufferedReader(reader);
			breader.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ByteArrayOutputStream ous = null;
		try {
			byte[] buffer = new byte[1024];
			ous = new ByteArrayOutputStream();
			InputStream ios = new FileInputStream(file);
			int read = 0;
			while ((read = ios.read(buffer)) != -1) ous.write(buffer, 0, read);
			ios.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] result = ous.toByteArray();
		try {
			ous.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;	
	}
	/** Returns the lower-case text after the last '.' of the name, or the
	 * whole lower-case name if there is no '.'. */
	public String getExtension() {
		String name = getName();
		int index = name.lastIndexOf('.');
		// "Photo.JPG" gives "jpg"; "archive.tar.gz" gives only "gz".
		return name.substring(index+1).toLowerCase();
	}
	/** Returns the mime type of this file*/
	public String getMimeType() {
		return McMimeType.getMimeType(this);
	}
	/** copy file to destination */
	public void copyTo(McFile destination) {
		if (this.isDirectory()) {
			// A directory is copied as destination/name made with mkdirs, which creates it inside
			// a drive when the destination belongs to one; each child is then copied into it.
			McFile newDestination = new McFile(destination, getName());
			newDestination.mkdirs();
			List<McFile> files = getFiles();
			for (McFile file : files) {
				// Rebuilding the child from its path makes it resolve its own drive.
				new McFile(file.getPath()).copyTo(newDestination);
			}
			return;
		}
		// Four cases follow, from where the source lives and where the destination lives; each
		// drive involved must already be opened.
		if (destination.isEfd()) {
			if (super.isFile()) {
				McFile efdFile = destination.getEfd(destination);
				String newDesination = String.format("%s/%s", destination.getPathInEfd(efdFile), getName());
				McEncryptedFileDrive efd = mEfdMap.get(efdFile);
				// A source on disk is handed to the drive by its disk path and stored under the
				// destination's inner path plus the name.
				efd.addFile(getPath(), newDesination);
			}
			else {
				McFile destinationEfdFile = destination.getEfd(destination);
				String destinationPath = String.format("%s/%s", destination.getPathInEfd(destinationEfdFile), getName());
				McEncryptedFileDrive destinatinEfd = mEfdMap.get(destinationEfdFile);
				String sourcePath = getPathInEfd(mEfdFile);
				String newPath = String.format("%s/%s"
				, destinationEfdFile.getPath().substring(destinationEfdFile.getPath().indexOf(destinationEfdFile.getPath())+destinationEfdFile.getPath().length()), getName());
				// A source in a drive is read as bytes from its drive and added to the destination
				// drive.
				destinatinEfd.addFile(destinationPath, getEfd().getFile(sourcePath).getData());
			}
		}
		else {
			if (super.isFile()) {
				// Disk to disk goes through a full in-memory read and saveToFile.
				saveToFile(new McFile(destination, getName()).getPath(), toByteArray(this));
			}
			else {
				McEncryptedFileDrive efd = getEfd();
				String path = getPathInEfd(mEfdFile);
				// Drive to disk is left to the source drive, given the inner path and the
				// destination directory path.
				efd.copyTo(path, destination.getPath());
			}
		}

	}
	
	/**
	 * Constants representing the compare target for a <code>compareTo</code> operation.
	 */

	public enum COMPARE_BY {
	    NAME, MODIFIED, SIZE;
	    
		public static Comparator<McFile> getComparator(final COMPARE_BY by) {
			return new Comparator<McFile>() {
				public int compare(McFile file1, McFile file2) {
					return file1.compareTo(file2, by);
				}
			};
		}
		public Comparator<McFile> getComparator() {
			final COMPARE_BY by = this;
			return new Comparator<McFile>() {
				public int compare(McFile file1, McFile file2) {
					return file1.compareTo(file2, by);
				}
			};
		}
	};
	public int compareTo(McFile file, COMPARE_BY compareBy) {
		// Directories sort before files whatever the criterion.
		int result = compareType(file);
		if (result != 0) return result;
        switch (compareBy) {
        // Compares full path strings, case-sensitively, not just names.
        case NAME: return getPath().compareTo(file.getPath());
        // lastModified is File's on-disk value, so entries inside a drive compare as 0.
        case MODIFIED: return Long.valueOf(lastModified()).compareTo(file.lastModified());
        case SIZE: 
	        if (isFile()) return Long.valueOf(length()).compareTo(file.length());
	        // For SIZE, directories are ordered by child count, on disk or inside a drive.
	        return Integer.valueOf(getFiles().size()).compareTo(file.getFiles().size());
        }
        return getPath().compareTo(file.getPath());
	}
	
	public int compareType(McFile file) {
        // Two directories, two files, or paths that are neither give 0, leaving the criterion to
        // decide.
        if (isDirectory() && file.isFile()) return -1;
        if (isFile() && file.isDirectory()) return 1;
        return 0;
	}

}
