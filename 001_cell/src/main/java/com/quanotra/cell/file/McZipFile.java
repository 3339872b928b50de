/*
 * Presents a zip archive, or one entry path inside it, as an MiFile backed by zip4j. Each
 * constructor works out the archive file (mRootFile) and the entry name (mPath), reads the central
 * directory once through readInfo into mZipModel and mFileHeaders, and looks up the entry's header
 * by exact name. When the archive is absent or unreadable, an empty model is created instead.
 * Objects built with the parent constructor reuse the parent's model, header list, charset,
 * encryption flag and password rather than rereading the archive. Reads go through UnzipEngine,
 * and writes go through ZipEngine when an output stream is closed, or through push, which appends
 * entries at the central directory offset.
 */
package com.quanotra.cell.file;

import android.net.Uri;

import com.quanotra.cell.io.McMimeType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.lingala.zip4j.core.HeaderReader;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.SplitOutputStream;
import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.unzip.UnzipEngine;
import net.lingala.zip4j.util.ArchiveMaintainer;
import net.lingala.zip4j.util.CRCUtil;
import net.lingala.zip4j.util.Zip4jConstants;
import net.lingala.zip4j.util.Zip4jUtil;
import net.lingala.zip4j.zip.ZipEngine;

public class McZipFile extends McFile implements MiFile
{
	/**
	 * Used as a suffix twice: on the MIME type to decide whether a whole path is an archive, and
	 * on lowercased segment names when McZipFile(String) looks for the archive segment.
	 */
	static final String EXT_ZIP = "zip";
	/**
	 * Set by readInfo when at least one header is encrypted, and copied to child objects.
	 */
	private boolean mIsEncrypted = false;
	private ZipModel mZipModel;
	/**
	 * Central directory headers of the archive. This stays null when the archive file is missing
	 * or its headers could not be read, and children share the same list.
	 */
	private List<FileHeader> mFileHeaders;
	/**
	 * Header whose name equals mPath exactly. It is null for the root and for names with no stored
	 * entry, and length, compressedLength, delete and extract of a file dereference it.
	 */
	private FileHeader mFileHeader;
	/**
	 * Passed to readAllHeaders. Only the child constructor assigns it, by copying from the parent,
	 * so readInfo sees it unset.
	 */
	private String mCharset;
	/**
	 * Kept only when setPassword finds no entries. A non-null value switches getZipParameters to
	 * AES-256 encryption.
	 */
	private char[] mPassword = null;
	
	/**
	 * A file whose MIME type ends in "zip" becomes the archive root, and path is the entry name
	 * inside it, matched exactly against stored header names.
	 */
	public McZipFile(File file, String path) {
		super( file );
		if ( isZipFile( file ) ) {
			mRootFile = mFile;
		}
		mPath = path;
		// readInfo fills mZipModel only while it is still null, so it has to run before the
		// fallback to an empty model.
		readInfo();
		if ( mZipModel == null ) {
			createNewZipModel();
		}
		if ( mFileHeaders != null ) {
			mFileHeader = findFileHeader();
		}
	}
	
	public McZipFile(String zipFile, String path) {
		super( zipFile );
		if ( isZipFile( zipFile ) ) {
			mRootFile = mFile;
		}
		mPath = path;
		readInfo();
		if ( mZipModel == null ) {
			createNewZipModel();
		}
		if ( mFileHeaders != null ) {
			mFileHeader = findFileHeader();
		}
	}
	
	/**
	 * Delegates to the String constructor so a combined archive-plus-entry path is split the same
	 * way.
	 */
	public McZipFile(File file) {
		this( file.getPath() );
	}
	
	/**
	 * Splits a combined path into the archive file and an entry name, unless the whole path
	 * already has a zip MIME type and is the archive itself.
	 */
	public McZipFile(String path) {
		super( path );

		if ( !isZipFile( path ) ) {			
			Uri uri = Uri.parse( path );
			List<String> paths = uri.getPathSegments();
			StringBuilder zip = new StringBuilder();
			int i = 0;
			// For segments [sdcard, a.zip, dir, f.txt] the builder gets "/sdcard/a.zip" and breaks
			// with i = 1. If no segment matches, i ends at size, the whole path becomes the root,
			// and the entry name is empty.
			for ( i = 0; i < paths.size(); i++ ) {
				zip.append( "/" );
				zip.append( paths.get( i ) );
				if ( paths.get( i ).toLowerCase().endsWith( EXT_ZIP ) ) {
					break;
				}
			}
			mRootFile = new File( zip.toString() );

			zip = new StringBuilder();
			// The leading i++ skips the archive segment, so collection starts at index 2 and
			// yields "dir/f.txt".
			for ( i++; i < paths.size(); i++ ) {
				if ( zip.length() > 0 ) {
					zip.append( "/" );
				}
				zip.append( paths.get( i ) );
			}
			// Segments are joined without a leading slash, as entry names are stored in the
			// archive ("dir/f.txt").
			mPath = zip.toString();
		}
		else {
			mRootFile = mFile;
		}
			
		readInfo();
		if ( mZipModel == null ) {
			createNewZipModel();
		}
		// mPath is tested because the archive-only branch does not assign it here.
		if ( mPath != null && mFileHeaders != null ) {
			mFileHeader = findFileHeader();
		}
	}
	
	/**
	 * Builds a child or parent view without reading the archive again. The java.io.File handed to
	 * super is only joined from the archive path, and all zip state comes from the parent.
	 */
	public McZipFile(McZipFile parent, String path) {
		super( new File( parent.mRootFile, path ) );
		mRootFile = parent.mRootFile;
		mPath = path;
		mZipModel = parent.mZipModel;
		mFileHeaders = parent.mFileHeaders;
		mFileHeader = mFileHeaders != null ? findFileHeader() : null;
		mCharset = parent.mCharset;
		mIsEncrypted = parent.mIsEncrypted;
		mPassword = parent.mPassword;
	}
	
	/**
	 * Creates a model with no headers that points at the archive path, so ZipEngine and push can
	 * create the archive on first write.
	 */
	private void createNewZipModel() {
		mZipModel = new ZipModel();
		mZipModel.setZipFile( mRootFile.getPath() );
		mZipModel.setFileNameCharset( null );
	}
	
	private boolean isZipFile(String file) {
		return McMimeType.getMimeType( file ).endsWith( EXT_ZIP );
	}
	
	private boolean isZipFile(File file) {
		return McMimeType.getMimeType( file ).endsWith( EXT_ZIP );
	}
	
	public boolean isSplited() {
		return mZipModel.isSplitArchive();
	}
	
	/**
	 * 設置temp file的目錄
	 */
	public void setTempDir(String path) {
		mTempFile = new File( path );
	}
	
	public boolean isEncrypted() {
		return mIsEncrypted;
	}
	
	/**
	 * A null or empty string is rejected with false before anything is changed.
	 */
	public boolean setPassword(String password) {
		if (password == null || password.isEmpty()) { return false; }
		return setPassword( password.toCharArray() );
	}
	
	/**
	 * The bytes are decoded with the platform default charset.
	 */
	public boolean setPassword(byte[] password) {
		if (password != null) {
			return setPassword( new String( password ).toCharArray() );
		}
		return false;
	}
	
	/**
	 * With a single entry, the password is checked against that entry; with no entries, it is kept
	 * for encrypting new ones; otherwise every entry gets it, only the first encrypted entry is
	 * tried, and true is returned when none is encrypted.
	 */
	public boolean setPassword(char[] password) {
		if ( mFileHeader != null ) {
			mFileHeader.setPassword( password );
			return verifyPassword( mFileHeader );
		}
		else if ( mFileHeaders == null || mFileHeaders.size() == 0 ) {
			mPassword = password;
			return true;
		}
		
		// Every header receives the password before the check, so later reads of any entry use it
		// even though only one entry is verified.
		for ( FileHeader header : mFileHeaders ) {
			header.setPassword( password );
		}
		for ( FileHeader header : mFileHeaders ) {
			if ( header.isEncrypted() ) {
				return verifyPassword( header );
			}
		}
		
		return true;
	}
	
	/**
	 * Counts the password as correct when an entry stream opens and up to 1024 bytes are read
	 * without a ZipException or IOException. Either exception is printed and gives false.
	 */
	private boolean verifyPassword(FileHeader header)
	{
		boolean result = false;
		try {
			UnzipEngine engine = new UnzipEngine( mZipModel, header );
			InputStream is = engine.getInputStream();
			is.read( new byte[1024] );
			result = true;
			is.close();
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private void readInfo()
	{
		// A missing archive leaves mZipModel null so the caller creates a new one. Parse errors
		// are printed and leave it null too.
		if (!mRootFile.exists()) { return; }
		RandomAccessFile is = null;
		try {
			is = new RandomAccessFile( mRootFile, "r" );
			if (mZipModel == null) {
				HeaderReader headerReader = new HeaderReader( is );
				mZipModel = headerReader.readAllHeaders( mCharset );

				if (mZipModel != null) {
					// Engines built on this model later open the archive through this path.
					mZipModel.setZipFile( mRootFile.getPath() );

					mFileHeaders = mZipModel.getCentralDirectory().getFileHeaders();

					for ( FileHeader header : mFileHeaders ) {
						if ( header.isEncrypted() ) {
							mIsEncrypted = true;
							break;
						}
					}
				}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ZipException e) {
			e.printStackTrace();
		}
		finally {
			if ( is != null ) {
				try { is.close(); } catch (IOException e) {}
			}
		}

	}
	
	private FileHeader findFileHeader()
	{
		// Matching is exact and case-sensitive. "dir" does not match a directory header stored as
		// "dir/".
		for ( FileHeader fh : mFileHeaders ) {
			if ( fh.getFileName().equals( mPath ) ) {
				return fh;
			}
		}
		return null;
	}
	
	@Override
	public boolean exists() {
		// The archive itself exists when its file does, a path inside it also needs its entry
		// (mFileHeader).
		if (isRoot()) { return mRootFile.exists(); }
		
		if ( mRootFile.exists() ) {
			if ( mFileHeader != null ) { return true; }
			return false;
		}

		return false;
	}
	
	@Override
	public long length() {
		// Root gives the archive's size on disk, and an entry gives its uncompressed size. Entry
		// paths need a header.
		return (isRoot()) ? mRootFile.length() : mFileHeader.getUncompressedSize();
	}
	
	public long compressedLength() {
		return mFileHeader.getCompressedSize();
	}
	
	@Override
	public long lastModified() {
		// Converts the entry's DOS date and time to Java milliseconds.
		return (isRoot()) ? mRootFile.lastModified() : Zip4jUtil.dosToJavaTme( mFileHeader.getLastModFileTime() );
	}

	@Override
	public boolean isDirectory() {
		// A path without a header counts as a directory. This covers the root and folder names
		// such as "dir" that getParentFile produces without the trailing slash.
		if ( mFileHeader == null ) { return true; }
		return mFileHeader.isDirectory();
	}
	
	@Override
	public boolean delete() {

		// Removes this entry by having ArchiveMaintainer rewrite the archive. It returns true
		// unless a ZipException is thrown.
		try {
			ArchiveMaintainer archiveMaintainer = new ArchiveMaintainer();
			archiveMaintainer.initProgressMonitorForRemoveOp( mZipModel, mFileHeader, null );
			archiveMaintainer.removeZipFile( mZipModel, mFileHeader, null, false );
			return true;
		} catch (ZipException e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	@Override
	public boolean renameTo(String newName) {
		mFileHeader.setFileName( newName );
		
		try {
			ZipEngine engine = new ZipEngine( mZipModel );
		} catch (ZipException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public MiFile getParentFile() {
		// The archive's parent is a plain McFile for the folder holding the archive file.
		if (isRoot()) { 
			return new McFile( mRootFile.getParent() );
		}
		
		// java.io.File derives the parent name: "dir/f.txt" gives "dir", and "f.txt" gives null,
		// which maps to "" and so to the root.
		File parent = new File( mPath );
		String result = parent.getParent();
		return new McZipFile( this, result != null ? result : "" );
	}
	
	@Override
	public InputStream getInputStream() {
		// Returns null for directories, for any path without a header, and on ZipException. The
		// caller owns the returned stream.
		if ( isDirectory() ) { return null; }
		
		try {
			UnzipEngine engine = new UnzipEngine( mZipModel, mFileHeader );
			InputStream is = engine.getInputStream();
			return is;
		} catch (ZipException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public OutputStream getOutputStream() {

		// Everything written is kept in memory. The entry is added under mPath only when close()
		// runs, and failures there are printed rather than thrown to the writer.
		ByteArrayOutputStream os = new ByteArrayOutputStream() {
			@Override
			public void close() {
				try {
					ByteArrayInputStream ins = new ByteArrayInputStream( toByteArray() );
					ZipEngine engine = new ZipEngine( mZipModel );
					ZipParameters parameters = getZipParameters();
					parameters.setFileNameInZip( mPath );
					parameters.setSourceExternalStream( true );
					engine.addStreamToZip( ins, parameters );
					ins.close();
					super.close();
				} catch (IOException e) {
					e.printStackTrace(); 
				}catch (ZipException e) {
					e.printStackTrace(); 
				}
			}
		};

		return os;
	}
	
	/**
	 * Uses deflate at normal level. AES-256 with mPassword is added when a password was kept, and
	 * mZipRootPath is added when set.
	 */
	private ZipParameters getZipParameters() {
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod( Zip4jConstants.COMP_DEFLATE );
		parameters.setCompressionLevel( Zip4jConstants.DEFLATE_LEVEL_NORMAL );
		if ( mPassword != null ) {
			parameters.setEncryptFiles( true );
			parameters.setEncryptionMethod( Zip4jConstants.ENC_METHOD_AES );
			parameters.setAesKeyStrength( Zip4jConstants.AES_STRENGTH_256 );
			parameters.setPassword( mPassword );
		}
		
		if ( mZipRootPath != null && !mZipRootPath.isEmpty() ) {
			parameters.setDefaultFolderPath( mZipRootPath );
		}
		
		return parameters;
	}
	
	@Override
	public List<MiFile> getFiles(String cmd) {
		// Returns null for an archive with no entries, but an empty list when entries exist and
		// none match.
		if ( mFileHeaders == null || mFileHeaders.isEmpty() ) { 
			return null; 
		}
		
		Uri current = null;
		List<String> current_paths = null;
		if ( !isRoot() ) {
			current = Uri.parse( mPath );
			current_paths = current.getPathSegments();
		}

		ArrayList<MiFile> files = new ArrayList<MiFile>();
		
		Uri uri;
		// Lists direct children only. At the root these are names with one Uri path segment, so
		// "a.txt" and a folder header "dir/" qualify. Below the root, a name must have one more
		// segment than mPath and share its leading segments.
		for ( FileHeader fh : mFileHeaders ) {
			String filepath = fh.getFileName();
			uri = Uri.parse( filepath );
			List<String> paths = uri.getPathSegments();
			
			// A non-empty cmd also requires the full stored name to contain it as a substring
			// anywhere, not only in the last segment.
			if ( cmd != null && !cmd.isEmpty() ) {
				if ( fh.getFileName().contains( cmd ) ) {
					if ( isRoot() ) {
						if ( uri.getPathSegments().size() == 1 ) {
							if ( filepath.contains( cmd ) ) {
								files.add( new McZipFile( this, filepath ) );
							}
						}
					}
					else {
						if ( uri.getPathSegments().size() == current.getPathSegments().size() + 1 ) {
							// A match is added once, only when it is a child of the current path.
							boolean isChild = true;
							for ( int i = 0; i < current_paths.size(); i++ ) {
								if ( !current_paths.get( i ).equals( paths.get( i ) ) ) {
									isChild = false;
								}
							}
							if ( isChild && filepath.contains( cmd ) ) {
								files.add( new McZipFile( this, filepath ) );
							}
						}
					}
				}
			}
			else{
				if ( isRoot() ) {
					if ( uri.getPathSegments().size() == 1 ) {
						files.add( new McZipFile( this, filepath ) );
					}
				}
				else {
					// With mPath "dir", "dir/a.txt" (two segments, prefix [dir]) is added,
					// "dir/sub/b" (three segments) is skipped, and "other/c" is skipped on the
					// prefix test.
					if ( uri.getPathSegments().size() == current.getPathSegments().size() + 1 ) {
						boolean isChild = true;
						for ( int i = 0; i < current_paths.size(); i++ ) {
							if ( !current_paths.get( i ).equals( paths.get( i ) ) ) {
								isChild = false;
							}
						}
						
						if ( isChild ) {
							files.add( new McZipFile( this, filepath ) );
						}
					}
				}
			}
		}
		return files;
	}
	
	private File[] listFiles()
	{
		for (FileHeader fh : mFileHeaders) {
			
		}
		
		return null;
	}
	
	/**
	 * A null or empty mPath means this object stands for the archive itself.
	 */
	private boolean isRoot() {
		return ( mPath == null || mPath.isEmpty() ) ? true : false; 
	}

	/**
	 * Given to zip4j as the default folder path when entry names are built from source files in
	 * push.
	 */
	private String mZipRootPath;
	public void setZipRootPath(String path) {
		mZipRootPath = path;
	}
	
	private File mTempFile;
	
	/**
	 * Appends a file, or a directory and everything below it, to the archive. Each call opens its
	 * own SplitOutputStream and closes it in finally, and exceptions are printed, not thrown.
	 */
	public void push(MiFile file) {
		SplitOutputStream splitOutputStream = null;
		try {
			// Writing starts again from the archive file with the current model's split length,
			// at the central directory, which finish() writes again after the new entry.
			splitOutputStream = new SplitOutputStream( mRootFile, mZipModel.getSplitLength() );
			if ( mZipModel.getEndCentralDirRecord() != null ) {
				splitOutputStream.seek( mZipModel.getEndCentralDirRecord().getOffsetOfStartOfCentralDir() );
			}
			ZipOutputStream zipOutputStream = new ZipOutputStream( splitOutputStream, mZipModel );

			ZipParameters zipParameters = getZipParameters();
			zipParameters = (ZipParameters)zipParameters.clone();
			
			if ( !file.isDirectory() ) {
				// 這個 file push 到 zip 的根目錄 (設定 zip 的子母錄要用 setZipRootPath)
				zipOutputStream.putNextEntry( file.getFile(), zipParameters );
				InputStream inputStream = file.getInputStream();
				// Copies through a 4 MiB buffer (1024 * 1024 * 4 bytes) until read returns zero or
				// less.
				byte[] readBuff = new byte[1024 * 1024 * 4];
				int readLen = -1;
				while ( (readLen=inputStream.read( readBuff )) > 0 ) {
					zipOutputStream.write( readBuff, 0, readLen );
				}
				
				zipOutputStream.closeEntry();
				if (inputStream != null) { inputStream.close(); }
				zipOutputStream.finish();
			}
			else {
				if ( zipParameters.isEncryptFiles() 
						&& zipParameters.getEncryptionMethod() == Zip4jConstants.ENC_METHOD_STANDARD )	{
					zipParameters.setSourceFileCRC((int) CRCUtil.computeFileCRC(file.getFile().getAbsolutePath(), null));
				}
				// An empty directory entry is stored uncompressed.
				if ( file.length() == 0 ) {
					zipParameters.setCompressionMethod( Zip4jConstants.COMP_STORE );
				}
				
				zipOutputStream.putNextEntry( file.getFile() , zipParameters );
				zipOutputStream.closeEntry();
				zipOutputStream.finish();
				
				// 遞迴 file push 到 sub path
				List<MiFile> files = file.getFiles();
				push( files );
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if ( splitOutputStream != null ) {
				try { splitOutputStream.close(); } catch (IOException e) {}
			}
		}
		
	}
	
	public void push(List<MiFile> files) {
		for ( MiFile file : files ) {
			push( file );
		}
	}
	
	public void push(Set<MiFile> files) {
		
		for ( MiFile file : files ) {
			push( file );
		}
	}
	
	/**
	 * Writes the 22-byte array to path, replacing any existing file. I/O errors are printed and
	 * not reported to the caller.
	 */
	public static void createEmptyZip(String path) {
		// end-of-central-directory record of an empty archive
		byte[] emptyZipFileData = {80, 75, 05, 06, 
				0, 0, 0, 0,  0, 0, 0, 0, 
				0, 0, 0, 0,  0, 0, 0, 0,
				0, 0,};
		
		try {
			FileOutputStream osr = new FileOutputStream( new File( path ) );
			osr.write( emptyZipFileData, 0, 22 );
			osr.flush();
			osr.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getRootPath() {
		// Returns the archive file's path for the root and for every entry.
		return mRootFile.getPath();
	}
	
	private String getRelativePath() {
		// Assumes getPath() begins with the archive path. For "/sdcard/a.zip/dir/f.txt" it gives
		// "/dir/f.txt".
		return getPath().substring( mRootFile.getPath().length() );
	}
	
	/**
	 * Canonical paths resolve ".." and links. The appended separator keeps base "/out" from
	 * accepting "/outside/x".
	 */
	private static boolean isInsideDir(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if ( targetPath.equals( basePath ) ) { return true; }
		String prefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
		return targetPath.startsWith( prefix );
	}
	
	/**
	 * Writes this entry under dest at its path relative to the archive. Targets that resolve
	 * outside dest are silently skipped. Directories are created and their children extracted
	 * recursively into the same dest, while files are streamed through UnzipEngine into
	 * relative.save.
	 */
	public void extract(MiFile dest) {
		try {
			McFile relative = new McFile( dest, getRelativePath() );
			if ( !isInsideDir( dest.getFile(), relative.getFile() ) ) {
				return;
			}
			
			if (isDirectory()) {
				relative.mkdir();
				
				List<MiFile> files = getFiles();
				if (files != null) {
					for (MiFile file : files) {
						((McZipFile)file).extract( dest );
					}
				}
			}
			else {
				UnzipEngine engine = new UnzipEngine( mZipModel, mFileHeader );
				InputStream is = engine.getInputStream();
				relative.save( is );
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
