/*
 * Wraps a java.io.File behind the MiFile interface and adds recursive size, checksums,
 * directory-aware copy and delete, byte and stream helpers, and translation of paths through a
 * folder map supplied by McStorage. Most queries delegate straight to mFile, while the heavier
 * operations build on each other: getBytes and crc32 read through copyTo(OutputStream), which
 * funnels into the static save(InputStream, OutputStream) that closes both streams. I/O errors are
 * printed and turned into false or null results rather than thrown, so callers must check return
 * values. Directory copy recurses through getFiles and each child's copyTo.
 */
package com.quanotra.cell.file;

import com.quanotra.cell.io.McMimeType;
import com.quanotra.cell.io.McStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public class McFile implements MiFile {
    /**
     * Fetched once when the class loads and shared by every instance; keys are unmapped path
     * prefixes and values are their mapped counterparts.
     */
    private static final HashMap<String, String> mMappedFolders = McStorage.getMappedFolder();
    protected File mFile;
    protected File mRootFile;
    protected String mPath;

    public McFile(File parentFile, String path) {
        mFile = new File(parentFile, path);
    }

    public McFile(MiFile parentFile, String path) {
        mFile = new File(parentFile.getPath(), path);
    }

    public McFile(String path) {
        mFile = new File(path);
    }

    public McFile(String path, String filtered) {
        mFile = new File(path, filtered);
    }

    public McFile(File file) {
        mFile = file;
    }

    @Override
    public long length()  {
        // A directory's size is the recursive sum of its children's lengths, since each child
        // McFile repeats this same branch.
        if (isFile()) {
            return mFile.length();
        } else {
            long totalSize = 0;
            for (MiFile f : getFiles()) {
                totalSize = totalSize + f.length();
            }
            return totalSize;
        }
    }

    public long crc32() {
        // Reads the whole content into memory through getBytes before checksumming, so memory use
        // grows with file size.
        CRC32 checksum = new CRC32();
        checksum.update(getBytes());
        return checksum.getValue();
    }

    public boolean matchCrc(long targetCrcValue) {
        if (targetCrcValue == crc32()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isFile() {
        // Defined as the negation of isDirectory, so a path that does not exist counts as a file
        // here, unlike File.isFile.
        return !isDirectory();
    }

    @Override
    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    @Override
    public boolean exists() {
        return mFile.exists();
    }

    @Override
    public boolean isHidden() {
        return mFile.isHidden();
    }

    @Override
    public boolean canExcute() {
        return mFile.canExecute();
    }

    @Override
    public boolean canRead() {
        return mFile.canRead();
    }

    @Override
    public boolean canWrite() {
        return mFile.canWrite();
    }

    @Override
    public long lastModified() {
        return mFile.lastModified();
    }

    @Override
    public String getParent() {
        return mFile.getParent();
    }

    @Override
    public MiFile getParentFile() {
        String parentPath = mFile.getParent();
        // Returns null when the path has no parent segment, for example a filesystem root or a
        // bare relative name such as "a.txt".
        return parentPath == null ? null : new McFile(parentPath);
    }

    @Override
    public List<MiFile> getFiles() {
        return getFiles(null);
    }

    @Override
    public List<MiFile> getFiles(String filtered) {
    	File[] fileObjs = mFile.listFiles();
    	// listFiles yields null when mFile is not a directory or cannot be listed, and that null
    	// is passed on to callers instead of an empty list.
    	if (fileObjs == null) {
    		return null;
    	}
        List<MiFile> files = new ArrayList<MiFile>();
        for (File file : fileObjs) {
        	// The filter is a plain substring test on the name: "log" keeps both "app.log" and
        	// "catalog.txt", while null or empty keeps every entry.
        	if (filtered == null || filtered.isEmpty()) {
        		files.add(new McFile(file));
        	} else if (file.getName().contains(filtered)) {
                files.add(new McFile(file));
            }
        }
        return files;
    }

    @Override
    public String getPath() {
        return mFile.getPath();
    }

    @Override
    public String getRootPath() {
        return "";
    }

    @Override
    public String getMappedPath() {
        String mappedFolder = getPath();
        for (Map.Entry<String, String> pairs : mMappedFolders.entrySet()) {
            String key = pairs.getKey();
            // The first key that prefixes the path wins, and HashMap order decides which key that
            // is when prefixes overlap; replace then substitutes every occurrence of the key in
            // the path, not only the leading one.
            if (mappedFolder.startsWith(key)) {
                mappedFolder = mappedFolder.replace(key, pairs.getValue());
                break;
            }
        }
        return mappedFolder;
    }

    @Override
    public String getUnmappedPath() {
        String unmappedFolder = getPath();
        for (Map.Entry<String, String> pairs : mMappedFolders.entrySet()) {
            // Reverse of getMappedPath: a path is matched against the mapped values and the
            // corresponding unmapped key is put in their place.
            String key = pairs.getValue();
            if (unmappedFolder.startsWith(key)) {
                unmappedFolder = unmappedFolder.replace(key, pairs.getKey());
                break;
            }
        }
        return unmappedFolder;
    }

    @Override
    public String getName() {
        return mFile.getName();
    }

    @Override
    public String getNameWithoutExtension() {
        String filename = getName();
        int dot = filename.lastIndexOf('.');
        // Requiring dot > 0 keeps names that start with a dot whole: ".profile" stays ".profile",
        // while "a.tar.gz" becomes "a.tar".
        if (dot > 0) {
            return filename.substring(0, dot);
        }
        return filename;
    }

    @Override
    public File getFile() {
        return mFile;
    }

    @Override
    public MiFile newFile(String path) {
        return new McFile(mFile, path);
    }

    @Override
    public boolean newFile() {
        try {
            // Returns false when the file already exists, and also when an IOException occurs.
            return mFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public InputStream getInputStream() {
        InputStream is = null;
        // Yields null if the file cannot be opened; the caller owns the returned stream and must
        // close it.
        try {
            is = new BufferedInputStream(new FileInputStream(mFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return is;
    }

    @Override
    public OutputStream getOutputStream() {
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(mFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return os;
    }

    @Override
    public boolean mkdir() {
        // Returns true for any existing path, even a regular file. Otherwise, missing ancestors
        // are created first by recursing on the parent, and then this call retries itself once the
        // parent exists.
        if (exists()) {
            return true;
        }
        File parent = mFile.getParentFile();
        if (parent.exists()) {
        	return mFile.mkdir();
		}
        boolean retValue = new McFile(parent).mkdir();
        if (retValue) {
        	return mkdir();
		}
        return false;
    }

    @Override
    public boolean delete() {
        if (mFile.isDirectory()) {
            // The directory is emptied first because File.delete fails on a non-empty directory.
            clean();
        }
        return mFile.delete();
    }

    public void clean() {
        clean(mFile);
    }

    /**
     * Deletes the contents depth-first but leaves the given directory itself in place. Failures to
     * delete individual entries are ignored.
     */
    public static void clean(File parent) {
        if (!parent.exists()) {
            return;
        }
        File[] files = parent.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clean(file);
            }
            file.delete();
        }
    }

    @Override
    public boolean renameTo(String newPath) {
        // mFile keeps pointing at the old path after a successful rename.
        return mFile.renameTo(new File(newPath));
    }

    @Override
    public byte[] getBytes() {
        // Returns null for a directory or on an I/O error; otherwise the whole file is loaded into
        // one array.
        if (isDirectory()) {
            return null;
        }
        byte[] bytes = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            copyTo(os);
            bytes = os.toByteArray();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    @Override
    public String getExtension() {
        String name = getName();
        int index = name.lastIndexOf('.');
        // lastIndexOf gives -1 when there is no dot, and the increment turns that into 0, so
        // "README" returns the full name lowercased, "readme", while ".bashrc" returns "bashrc".
        ++index;
        return name.substring(index).toLowerCase();
    }

    @Override
    public String getMimeType() {
        return McMimeType.getMimeType(mFile);
    }

    @Override
    public int compareTo(MiFile another, COMPARE_BY compareBy) {
        // Directories sort before files whatever compareBy is. Entries of the same kind are
        // ordered by the chosen key, with the path as the default.
        int compareResult = compareType(another);
        if (compareResult != 0) {
            return compareResult;
        }

        switch (compareBy) {
            case MODIFIED:
                return Long.valueOf(lastModified()).compareTo(another.lastModified());
            case SIZE:
                return Long.valueOf(length()).compareTo(another.length());
            default:
                return getPath().compareTo(another.getPath());
        }
    }

    private int compareType(MiFile another) {
        // Directories go first.
        if (isDirectory() && another.isFile()) {
            return -1;
        } else if (isFile() && another.isDirectory()) {
            return 1;
        } else {
            return 0;
        }
    }

    public boolean save(byte[] bytes) {
        // Missing parent directories are created before the output stream is opened. Null or empty
        // bytes give false.
        if (!getParentFile().exists()) {
            getParentFile().mkdir();
        }
        OutputStream os = getOutputStream();
        if (os == null || bytes == null || bytes.length == 0) {
            return false;
        }
        try {
            os.write(bytes);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean copy(MiFile targetFile) {
        // Writes straight into the target's output stream, without the folder handling that
        // copyTo(MiFile) performs.
        return copyTo(targetFile.getOutputStream());
    }

    @Override
    public boolean copyTo(MiFile targetFileOrFolder) {
        MiFile targetFile = targetFileOrFolder;
        // For a file source, a missing target receives its parent directories and is written at
        // that exact path, an existing directory receives a child with this file's name, and an
        // existing file is overwritten.
        if (isFile()) {
            if (!targetFileOrFolder.exists()) {
                targetFileOrFolder.getParentFile().mkdir();
            } else if (targetFileOrFolder.isDirectory()) {
                targetFile = targetFileOrFolder.newFile(getName());
            }
            try {
                OutputStream os = targetFile.getOutputStream();
                if (os == null) {
                    return false;
                }
                copyTo(os);
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        if (!targetFileOrFolder.exists()) {
            // A new name in the same folder is the copy itself; elsewhere the copy goes into it.
            if (!getParent().equals(targetFileOrFolder.getParent())) {
                targetFileOrFolder.mkdir();
                targetFile = targetFileOrFolder.newFile(getName());
            }
        } else if (targetFileOrFolder.isFile()) {
            return false;
        } else {
            targetFile = targetFileOrFolder.newFile(getName());
        }
        // Each child then sees targetFile as an existing folder, so it lands inside under its own
        // name. The method returns true whatever the children's results.
        targetFile.mkdir();
        // Copy the children
        for (MiFile file : getFiles()) {
            file.copyTo(targetFile);
        }

        return true;
    }

    public boolean copyTo(OutputStream os) {
    	// Both streams are closed by save, so the output stream cannot be reused after this call.
    	return save(getInputStream(), os);
    }

    public boolean save(InputStream is) {
        return save(is, getOutputStream());
    }

    /**
     * Describes this file as a JSON object.
     * @return the JSON description, or null on failure
     */
    public JSONObject toJsonObject() {
    	// putOpt skips null values. For a directory, "length" is the recursive total from
    	// length().
    	JSONObject jFile = new JSONObject();
    	try {
    		jFile.putOpt("path", this.getPath());
    		jFile.putOpt("name", this.getName());
    		jFile.putOpt("length", this.length());
    		jFile.putOpt("is_file", this.isFile());
    		jFile.putOpt("is_directory", this.isDirectory());
    		jFile.putOpt("last_modified", this.lastModified());
    	} catch (JSONException e) {
    		return null;
    	}
        return jFile;
    }


    /**
     * Copy the file contents.
     *
     * @param source
     *            The source file.
     * @param destination
     *            The destination file.
     * @return True if the file contents are copied successfully. False
     *         otherwise.
     */
    public static boolean copy(MiFile source, MiFile destination) {
        // Delegates to copyTo(MiFile), so a directory source is copied recursively.
        return source.copyTo(destination);
    }

    public static boolean save(InputStream is, OutputStream os) {
        if (is == null || os == null) {
            return false;
        }
        final int CAPCITY = 4096;
        // CAPCITY << 10 is 4096 * 1024 = 4,194,304 bytes, a 4 MiB buffer allocated on every call.
        byte[] b = new byte[CAPCITY << 10];
        int len;

        try {
            // The loop stops as soon as read returns 0 or -1.
            while ((len = is.read(b)) > 0) {
                os.write(b, 0, len);
            }
            os.flush();
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static String getMappedPath(String unmappedPath) {
        // Unlike the instance getMappedPath, this is an exact lookup of the whole path with no
        // prefix matching, and it falls back to the input unchanged.
        String mappedPath = mMappedFolders.get(unmappedPath);
        return mappedPath == null ? unmappedPath : mappedPath;
    }

    public static byte[] getMd5Checksum(String filename) {
		try {
			File file = new File(filename);
			// Returns the 16-byte MD5 digest read in 8 KiB chunks, or null when the path is
			// missing, is a directory, or an error occurs.
			if (file.exists() && file.isFile()) {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				InputStream is;
				byte[] buffer = new byte[8192];
				int read = 0;
				is = new BufferedInputStream(new FileInputStream(file));
				while ((read = is.read(buffer)) > 0) {
					digest.update(buffer, 0, read);
				}
				is.close();
				return digest.digest();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
    }
}
