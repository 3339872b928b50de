/*
 * Presents paths inside one encrypted container file as MiFile objects. The path constructor names
 * the container, appending the efd extension when missing, and creates the McEncryptedFileDrive.
 * Objects made by newFile, getParentFile or getFiles share that drive and root and differ only in
 * mPath, the path inside the container. setPassword sets the key and loads an existing container,
 * and save asks the drive to write it. Output streams hand their bytes to the drive only when
 * closed.
 */
package com.quanotra.cell.file;

import com.quanotra.cell.io.McMimeType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class McEfdFile extends McFile
        implements MiFile {

    public static final String
            EXT_EFD = "efd";

    private McEncryptedFileDrive
            mEfd = null;

    public McEfdFile(String filepath) {
        // The assignment also updates the local filepath, so the later substring sees the extended
        // name: "/sd/a" becomes "/sd/a.efd". The check has no dot, so a name such as "/sd/notefd"
        // is left as is.
        super(filepath = filepath.endsWith(EXT_EFD)
                ? filepath
                : filepath+"."+EXT_EFD);

        // get root path
        mRootFile = getEfdFile();
        // set path from root
        mPath = filepath.substring(mRootFile.getPath().length());

        // load efd
        mEfd = new McEncryptedFileDrive(mRootFile);
    }

    public McEfdFile(McEfdFile root, String filepath) {
        // Shares the drive and root of the given object and takes filepath as an in-container path
        // without changes.
        super(root.mFile);

        // get root efd
        mEfd = root.mEfd;
        mRootFile = root.mRootFile;

        // set path from input
        mPath = filepath;
    }

    private File getEfdFile() {
        // set target
        File target = mFile;
        // A file missing on disk is taken as the root itself, so a new container can be created at
        // that path.
        if(!mFile.exists())
            return mFile;

        // find valid target
        while(!target.isFile())
            target = target.getParentFile();
        return target;
    }

    private boolean isEfdFile(String filepath) {
        String mime = McMimeType.getMimeType(filepath);
        return mime.endsWith(EXT_EFD);
    }

    private boolean isEfdFile(File file) {
        String mime = McMimeType.getMimeType(file);
        return mime.endsWith(EXT_EFD);
    }

    //
    // password for efd file
    //
    public boolean setPassword(String password) {
        return setPassword(password.getBytes());
    }

    /**
     * Returns true without loading when the container does not exist yet; otherwise it returns the
     * result of loading with the new key.
     */
    public boolean setPassword(byte[] password) {
        // set password
        mEfd.setKey(password);

        // load if file exist
        return !mFile.exists() || mEfd.load();
    }

    //
    // efd handle
    //
    @Override
    public boolean exists() {
        return mEfd.exists(mPath);
    }

    @Override
    public boolean isDirectory() {
        // A null path means the root, which always counts as a directory.
        if(mPath == null)
            return true;
        return mEfd.isDirectory(mPath);
    }

    @Override
    public boolean mkdir() {
        return mEfd.addFolder(mPath);
    }


    @Override
    public boolean delete() {
        return mEfd.delete(mPath);
    }

    public boolean save() {
        // save
        return mEfd.save();
    }

    @Override
    public boolean renameTo(String filename) {
        // get new path
        final File
                parent = new File(mPath).getParentFile(),
                renamed = new File(parent, filename);

        // apply rename
        return mEfd.rename(mPath, renamed.getPath());
    }

    //
    // efd paths
    //
    @Override
    public String getPath() {
        // A child path joins the container file and mPath, so "/sd/a.efd" with "docs/x" gives
        // "/sd/a.efd/docs/x", which is not a real file on disk.
        return isRoot()
                ? mRootFile.getPath()
                : new File(mFile, mPath).getPath();
    }

    @Override
    public String getRootPath() {
        // Recomputed on demand if the root has not been set.
        if(mRootFile == null)
            mRootFile = getEfdFile();
        return mRootFile.getPath();
    }

    @Override
    public String getMappedPath() {
        return mPath;
    }

    @Override
    public String getUnmappedPath() {
        return mPath;
    }

    public String getRelativePath() {
        // make sure file objects
        if(mRootFile == null)
            mRootFile = getEfdFile();

        // The ".efd" suffix, extension plus dot, is removed: "a.efd" with mPath "docs/x" gives
        // "a/docs/x".
        String path = mRootFile.getName();
        if(path.endsWith(EXT_EFD))
            path = path.substring(0, path.length() - (EXT_EFD.length() + 1));
        return mPath == null || mPath.isEmpty()
                ? path
                : String.format("%s/%s", path, mPath);
    }

    @Override
    public String getName() {
        return isRoot()
                ? mFile.getName()
                : new File(mFile, mPath).getName();
    }

    @Override
    public MiFile newFile(String file) {
        // With a null mPath, new File(null, file) is just file, so the children of the root get
        // top-level paths.
        return new McEfdFile(this, new File(mPath, file).getPath());
    }

    /**
     * get input stream form a file in efd
     *
     * @return InputStream input stream or null
     */
    @Override
    public InputStream getInputStream() {
        // operation rule
        if(isDirectory())
            return null;

        // get data from efd
        byte[] data = mEfd.getFile(mPath).getData();
        // An empty file yields null, not an empty stream.
        if(data == null || data.length == 0)
            return null;

        // create buffered input stream
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        return bis;
    }

    /**
     * get output stream to write data in a file in efd
     *
     * @return OutputStream output stream or null
     */
    @Override
    public OutputStream getOutputStream() {
        // create buffered output stream
        ByteArrayOutputStream bos = new ByteArrayOutputStream(){
            @Override
            public void close() {
                // write data when close
                mEfd.addFile(mPath, this.toByteArray());

                // close stream
                try {
                    super.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        return bos;
    }

    @Override
    public MiFile getParentFile() {
        if(isRoot())
            return null;

        // create parent file
        File parent = new File(mPath).getParentFile();
        // A top-level entry has no parent, so the new object gets a null mPath and acts as the
        // root.
        String path = parent == null ? null : parent.getPath();
        return new McEfdFile(this, path);
    }

    @Override
    public List<MiFile> getFiles(String extension) {
        if(isFile())
            return null;

        // get files
        List<String> files = mEfd.getFiles(mPath);
        if(files == null)
            return null;

        // load files
        List<MiFile> list = new ArrayList<>();
        for(String filename : files) {
            // filter by name
            String filepath = new File(mPath, filename).getPath();
            McEfdFile efdFile = new McEfdFile(this, filepath);
            if(extension == null || extension.isEmpty()) {
                list.add(efdFile);
            }
            else if(filename.contains(extension)) {
                list.add(efdFile);
            }
        }
        return list;
    }

    //
    // file handle
    //
    private boolean isRoot() {
        // Both null and empty paths count as the root, since the constructors can produce either.
        return mPath == null || mPath.isEmpty();
    }
}
