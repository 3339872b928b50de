/*
 * Loads the system Configuration from Settings.System into a private object. Callers change it
 * through get() and write it back with set(). With a null context both fields stay null, so get
 * returns null.
 */
package com.quanotra.cell.device;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

public class McConfiguration {
	private Configuration mConfig;
	private ContentResolver mContentResolver;
	public McConfiguration(Context context) {
		if(context == null)return;
		mContentResolver = context.getContentResolver();
		mConfig = new Configuration();
		Settings.System.getConfiguration(mContentResolver, mConfig);
	}
	  
	public Configuration get(){
		return mConfig;
	}
	
	public void set(){
		Settings.System.putConfiguration(mContentResolver, mConfig);
	}    
    
}
