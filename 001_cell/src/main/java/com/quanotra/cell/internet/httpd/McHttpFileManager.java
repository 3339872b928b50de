/*
 * Creates temporary files, each opened for writing at once, and tracks them so that clear can
 * close and delete them all together.
 */
package com.quanotra.cell.internet.httpd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class McHttpFileManager {

	public static class HttpFile {

		private File file;
		private OutputStream fstream;

		public HttpFile(String tempdir) throws IOException {
			// The empty suffix is used as given, so the name is httpd_ plus a generated part with
			// no extension.
			file = File.createTempFile("httpd_", "", new File(tempdir));
			fstream = new FileOutputStream(file);
		}

		public OutputStream open() throws Exception {
			return fstream;
		}

		public void delete() throws Exception {
			McHttpUtil.safeClose(fstream);
			file.delete();
		}

		public String getName() {
			return file.getAbsolutePath();
		}
	}
	
	/**
	 * Default folder, read once from the JVM temp directory property when the class loads.
	 */
	private static final String mTempFolder = System.getProperty("java.io.tmpdir");
	private final List<HttpFile> mFiles = new ArrayList<HttpFile>();
	
	public HttpFile createFile() throws Exception {
		return createFile(mTempFolder);
	}
	
	public HttpFile createFile(String folder) throws Exception {
		HttpFile tempFile = new HttpFile(folder);
		this.mFiles.add(tempFile);
		return tempFile;
	}
	
	public void clear() {
		for (HttpFile file : mFiles) {
			try {
				file.delete();
			} catch (Exception ignored) {
			}
		}
		mFiles.clear();
	}

}
