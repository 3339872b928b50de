/*
 * Turns a path or URI string into a URI string and serves it as a local path, a URL or an open
 * stream. A string with no scheme becomes a file URI, and a relative one is placed under the
 * parent directory, which defaults to "/". Failures print a stack trace and give null.
 */
package com.quanotra.cell.database;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class McFileInfo {
	private String mPath;
	private String mParentPath = "/"; 
	
	public McFileInfo(String path){
		init(path);
	}
	
	public McFileInfo(String parentPath, String path){
		mParentPath = parentPath;
		init(path);
	}
	
	private void init(String path){
		Uri uri = Uri.parse(path);
		StringBuilder sbPath = new StringBuilder();
		
		if (uri.getScheme() == null){
			sbPath.append("file://");
			
			if (path.charAt(0) != '/'){
				sbPath.append(mParentPath).append('/');
			}
			
			sbPath.append(path);
			mPath = sbPath.toString(); 
		} else {
			mPath = path;
		}
	}
	
	public String getLocalPath(){
		Uri uri = Uri.parse(mPath);
		String localPath = null;
		
		// Only file URIs give a path, and any other scheme gives null.
		if (uri.getScheme().equals("file")){
			localPath = uri.getPath();
		}
		
		return localPath;
	}
	
	public URL getUrl(){
		try {
			return new URL(mPath);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public InputStream getInputStream(){
		URL url = getUrl();
		if (url == null) {
			return null;
		}
		
		try {
			return url.openStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Reads the app's data directory from its own package info, and gives null if the package
	 * lookup fails.
	 */
	public static String getCurrentPath(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}
}
