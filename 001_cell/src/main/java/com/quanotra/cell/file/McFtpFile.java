/*
 * Presents a path on an FTP server as an MiFile, running each call through an Apache Commons Net
 * FTPClient. The URL constructors take host, port, user and password from the URL. Child instances
 * share their parent's client and carry only a path, so one open() connection serves a whole tree.
 * Each instance caches the server's listing entry for its path in mFtpFile, found by listing the
 * parent directory, and the queries answer from that cache. open must succeed before any lookup,
 * listing or transfer.
 */
package com.quanotra.cell.file;

import android.net.Uri;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class McFtpFile extends McFile implements MiFile 
{
	private String mProtocol;
	private String mAddress;
	private int mPort;
	private String mUserId;
	private String mPassword;
	/**
	 * Shared with every child built from this instance, so closing any of them ends the connection
	 * for all.
	 */
	FTPClient mFtp;
	/**
	 * Listing entry for this path, or null when it was not found or not looked up yet. Only open
	 * and mkdir look it up again.
	 */
	private FTPFile mFtpFile;
	
	public McFtpFile(URL url)
	{
		super(url.getPath());
		mFtp = new FTPClient();
		patchUrl(url);
	}
	
	public McFtpFile(Uri uri)
	{
		this(uri.toString());
	}
	
	public McFtpFile(String urlString)
	{
		super(urlString);
		mFtp = new FTPClient();
		try
		{
			URL url = new URL(urlString);
			patchUrl(url);
		}
		catch (MalformedURLException e)
		{
			// mFile is cleared and the host stays null, so open returns false.
			mFile = null;
			e.printStackTrace();
		}
	}
	
	public McFtpFile(McFtpFile parent, String child)
	{
		// The child is joined under the parent's path without a leading slash. The lookup lists
		// the parent directory on the server, so the shared client must already be connected.
		super(new File(parent.mFile, child.startsWith("/") ? child.substring(1) : child));			
		mPath = mFile.getPath();
		mFtp = parent.mFtp;
		mFtpFile = getFtpFile();
	}
	
	public McFtpFile(McFtpFile parent, FTPFile ftpFile)
	{
		// Reuses an entry from a directory listing, so no further server call is made.
		super(new File(parent.mFile, ftpFile.getName()));			
		mPath = mFile.getPath();
		mFtp = parent.mFtp;
		mFtpFile = ftpFile;
	}
	
	/**
	 * mkdir uses this to probe a parent directory over the same connection.
	 */
	private McFtpFile(FTPClient client, String urlString)
	{
		super(new File(urlString));							
		mPath = mFile.getPath();
		mFtp = client;
		mFtpFile = getFtpFile();
	}

	private void patchUrl(URL url)
	{
		mPath = url.getPath();
		mFile = new File(mPath);
		mProtocol = url.getProtocol();
		mPort = url.getPort();
		// URL reports -1 when there is no explicit port, and 21 is the standard FTP control port.
		if (mPort == -1)
		{
			mPort = 21;
		}
		mAddress = url.getHost();
		// Without user info the server is logged in to anonymously, as McFtpDownloader does.
		String userInfo = url.getUserInfo() == null ? "anonymous:" : url.getUserInfo();
		// Splits at the first colon only: "bob:x:y" gives user "bob" and password "x:y", and "bob"
		// alone gives an empty password.
		int index = userInfo.indexOf(':');
		mUserId = index < 0 ? userInfo : userInfo.substring(0, index);
		mPassword = index < 0 ? "" : userInfo.substring(index + 1);
	}
	
	public boolean open()
	{
		// Instances built from a parent never set a host, so only instances built from a URL can
		// open.
		if (mAddress == null || mAddress.isEmpty())
		{
			return false;
		}
		
		try
		{
			mFtp.connect(mAddress, mPort);
			
			if (!mFtp.login(mUserId, mPassword))
			{
				mFtp.disconnect();
				return false;
			}
			
			// Binary mode transfers bytes unchanged, and passive mode has the client open each
			// data connection.
			mFtp.setFileType(FTP.BINARY_FILE_TYPE);
			mFtp.enterLocalPassiveMode();
			
			// The lookup needs a logged-in session, so it runs again here.
			mFtpFile = getFtpFile();
			
			return true;
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	public void close()
	{
		if (mFtp == null)
		{
			return;
		}
		
		try
		{
			mFtp.disconnect();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Lists the parent directory and picks the entry with this file's name. Returns null for an
	 * empty path, a failed listing or no match.
	 */
	private FTPFile getFtpFile()
	{
		if (mPath == null || mPath.isEmpty())
		{
			return null;
		}
		
		String parentPath = mFile.getParent();
		try
		{
			FTPFile[] array = mFtp.listFiles(parentPath);
			if (array == null)
			{
				return null;
			}
			
			for (FTPFile mFtpFile : array)
			{
				if (mFtpFile.getName().equals(getName()))
				{
					return mFtpFile;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public String getPath()
	{
		if (mPath == null || mPath.isEmpty())
		{
			return mAddress;
		}
		return String.format("%s/%s", mAddress, mPath);
	}	
	
	public String getRelativePath()
	{
		// The URL text includes the user and the password.
		String root = String.format("ftp://%s:%s@%s:%d", mUserId, mPassword, mAddress, mPort);
		if (mPath == null || mPath.isEmpty())
		{
			return root;
		}
		return String.format("%s/%s", root, mPath);
	}

	public String getHost()
	{
		return mAddress;
	}

	@Override
	public long length() 
	{
		// A file's size comes from the cached entry. Anything else sums the sizes of its listing
		// recursively, with one server listing per directory level.
		if (isFile())
		{
			return mFtpFile.getSize();
		}

		long size = 0L;
		List<MiFile> files = getFiles();
		if (files == null)
		{
			return 0L;
		}
		for (MiFile miFile : files)
		{
			size += miFile.length();
		}
		
		return size;
	}

	@Override
	public boolean isFile()
	{
		if (mFtpFile != null && mFtpFile.isFile())
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean isDirectory() 
	{
		// With no cached entry this reports a directory, so an unknown path counts as one.
		if (mFtpFile != null && !mFtpFile.isDirectory())
		{
			return false;
		}
		return true;
	}	

	@Override
	public boolean exists() 
	{
		// An empty path or "/" is the server root and counts as present; any other path is present
		// only when the lookup found an entry.
		if (mPath == null || mPath.isEmpty() || mPath.equals("/"))
		{
			return true;
		}

		if (mFtpFile != null)
		{
		    return true;
		}
		return false;
	}		
	
	@Override
	public boolean isHidden() 
	{
		return false;		
	}

	@Override
	public boolean canExcute() 
	{
		// With no entry this falls back to exists(), so the root reports true; otherwise the
		// owner's permission bits from the listing decide.
		if (mFtpFile == null)
		{
			return exists();
		}
		return mFtpFile.hasPermission(FTPFile.USER_ACCESS, FTPFile.EXECUTE_PERMISSION);
	}

	@Override
	public boolean canRead() 
	{
		if (mFtpFile == null)
		{
			return exists();
		}
		return mFtpFile.hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION);
	}

	@Override
	public boolean canWrite() 
	{
		if (mFtpFile == null)
		{
			return exists();
		}
		return mFtpFile.hasPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION);
	}	

	@Override
	public long lastModified() 
	{
		if (mFtpFile == null)
		{
			// Returns 0 when the entry is unknown.
			return 0L;
		}
		return mFtpFile.getTimestamp().getTimeInMillis();
	}
	
	@Override
	public List<MiFile> getFiles(String regex)
	{
		ArrayList<MiFile> files = new ArrayList<MiFile>();
		
		FTPFile[] array = null;
		try
		{
			array = mFtp.listFiles(mPath);
		}
		catch (IOException e)
		{
		}
		
		if (array == null)
		{
			return files;
		}
		
		for (FTPFile mFtpFile : array)
		{
			// regex is matched as a plain substring with contains, so "." keeps any name that
			// holds a dot. A failed listing gives an empty list, not null.
			if (regex == null || regex.isEmpty())
			{
				files.add(new McFtpFile(this, mFtpFile));
			}
			else
			{
				if (mFtpFile.getName().contains(regex))
				{
					files.add(new McFtpFile(this, mFtpFile));
				}
			}
		}
		
		return files;		
	}

	@Override
	public boolean mkdir()
	{
		// Example: making "/a/b/c" when only "/a" exists finds "/a/b" missing and makes it first,
		// since its parent "/a" is present, then repeats the call for "/a/b/c". A path whose
		// parent is "/" finds that parent present through the root rule in exists.
		if (exists())
		{
			return true;
		}
		
		try
		{
			File parent = mFile.getParentFile();
			boolean isFolderExist = false;			
			String parentPath = "";
			McFtpFile folder = null;
			if (parent == null)
			{
				isFolderExist = true;
			}
			else
			{
				parentPath = parent.getPath();
				folder = new McFtpFile(mFtp, parentPath);
				isFolderExist = folder.exists();
			}
			
			if (isFolderExist)
			{
				isFolderExist = mFtp.makeDirectory(mPath);
				mFtpFile = getFtpFile();
				
				// The entry is looked up again, so exists() reflects the server after
				// makeDirectory.
				return exists();				
			}
			
			// create the missing parent first, then retry
			isFolderExist = folder.mkdir();
			
			if (isFolderExist)
			{
				return mkdir();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}
		
	@Override
	public boolean delete() 
	{
		try
		{			
			// A directory is emptied child by child first, so removeDirectory acts on an empty
			// directory.
			if (isFile())
			{
				return mFtp.deleteFile(mPath);
			}
			
			List<MiFile> files = getFiles();
			if (files != null)
			{
				for (MiFile mcFtpFile : files)
				{
					mcFtpFile.delete();
				}
			}
			
			return mFtp.removeDirectory(mPath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
    public boolean renameTo(String newName)
	{
		try
		{
			// newName is sent to the server unchanged; it is not joined to this file's folder.
			return mFtp.rename(mPath, newName);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public InputStream getInputStream() 
	{
		try
		{
			// After reading and closing this stream, the caller must call completePendingCommand
			// on the client before the next command, as copyTo does.
			return mFtp.retrieveFileStream(mPath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public OutputStream getOutputStream()
	{
		try
		{
			OutputStream os = mFtp.storeFileStream(mPath);
			if (os == null)
			{
				return null;
			}
			// Closing the stream also reads the transfer's closing reply, so the file is stored
			// and the connection takes further commands.
			return new FilterOutputStream(os)
			{
				// FilterOutputStream would otherwise write the block one byte at a time; this
				// passes it through in a single call.
				@Override
				public void write(byte[] b, int off, int len) throws IOException
				{
					out.write(b, off, len);
				}

				@Override
				public void close() throws IOException
				{
					super.close();
					mFtp.completePendingCommand();
				}
			};
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean copyTo(OutputStream os)
	{
		boolean saved = save(getInputStream(), os);
		try
		{
			// The transfer's closing reply is read, so the connection takes further commands.
			if (saved && !mFtp.completePendingCommand())
			{
				return false;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return saved;
	}
}
