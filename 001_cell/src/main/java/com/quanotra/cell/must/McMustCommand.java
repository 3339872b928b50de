/*
 * Turns commands into Bundles sent to the service named by INTENT_ACTION_MUST_SERVICE. Each
 * request puts an action string, and optionally a path or serial, into a params Bundle that
 * startService wraps under KEY_PARAMS. Install, apply and try first copy the given file into the
 * mustTemp folder on external storage and pass the copy's path, not the original's; build instead
 * runs locally through McMust. command parses a uri's query and dispatches to these methods.
 */
package com.quanotra.cell.must;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.quanotra.cell.io.McFile;
import com.quanotra.cell.shell.McContext;

import java.io.File;

public class McMustCommand {
	public static final String INTENT_ACTION_MUST_SERVICE = "com.must.service.must.MUSTService";
	public static final String KEY_ACTION = "action";
	public static final String KEY_PATH = "path";
	public static final String KEY_PARAMS = "params";
	public static final String KEY_PASSWORD = "key";
	public static final String KEY_IS_DEFAULT = "isDefault";
	public static final String KEY_STATE = "state";
	public static final String KEY_SERIAL = "serial";
	
	public static final String ACTION_INSTALL = "INSTALL";
	public static final String ACTION_BUILD = "BUILD";
	public static final String ACTION_APPLY = "APPLY";
	public static final String ACTION_TRY = "TRY";
	public static final String ACTION_REMOVE = "REMOVE";
	public static final String ACTION_STAMP_SERIAL = "STAMP_SERIAL";
	
	public static final int VALUE_STATE_INITIALIZED = 0x01;
	
	/**
	 * Each state pairs a stage in the high nibble with a result in the low bit, 1 for success and
	 * 0 for failure: 0x21 is build OK, 0x20 build failed.
	 */
	public static final int VALUE_STATE_INSTALL_OK = 0x11;
	public static final int VALUE_STATE_INSTALL_FAIL = 0x10;
	
	public static final int VALUE_STATE_BUILD_OK = 0x21;
	public static final int VALUE_STATE_BUILD_FAIL = 0x20;
	
	public static final int VALUE_STATE_RESULT_OK = 0x91;
	public static final int VALUE_STATE_RESULT_FAIL = 0x90;
	
	/**
	 * Sent as KEY_IS_DEFAULT with every install request.
	 */
	private static final boolean mIsDefault = true;
	private static McFile getTempFile(){
		return new McFile(Environment.getExternalStorageDirectory(),"mustTemp");
	}
	public static void startFromBootup(Context context){
		Bundle bundle = new Bundle();
		// The platform's boot-completed action string is sent as the command action in place of
		// one of the ACTION_ constants.
		bundle.putString(KEY_ACTION,Intent.ACTION_BOOT_COMPLETED);
		startService(context, bundle);
	}
	
	public static void build(Context context, String path){
		McMust must = new McMust(context);
		must.build(path);
	}
	public static void install(Context context, String path){
		McFile mFile = new McFile(path);
		McFile mTempFile = getTempFile();
		McFile mDest = new McFile(mTempFile, mFile.getName());
		// The file is copied into the temp folder, and mDest, built from that folder and the file
		// name, is the path the service receives.
		mFile.copyTo(mTempFile);
		Bundle params = new Bundle();
		params.putString(KEY_ACTION, ACTION_INSTALL);
		
		params.putString(KEY_PATH, mDest.getPath());
		params.putBoolean(KEY_IS_DEFAULT, mIsDefault);
		startService(context, params);
	}

	public static void apply(Context context){
		apply(context, null);
	}
	public static void apply(Context context, String path){
		Bundle params = new Bundle();
		params.putString(KEY_ACTION, ACTION_APPLY);
		// Without a path only the action is sent.
		if(path!=null){
			McFile mFile = new McFile(path);
			McFile mTempFile = getTempFile();
			McFile mDest = new McFile(mTempFile, mFile.getName());
			mFile.copyTo(mTempFile);
			params.putString(KEY_PATH, mDest.getPath());
		}
		startService(context, params);
	}
	public static void evaluate(Context context, String path){
		Bundle params = new Bundle();
		params.putString(KEY_ACTION, ACTION_TRY);
		if(path!=null){
			McFile mFile = new McFile(path);
			McFile mTempFile = getTempFile();
			McFile mDest = new McFile(mTempFile, mFile.getName());
			mFile.copyTo(mTempFile);
			params.putString(KEY_PATH, mDest.getPath());
		}
		startService(context, params);
	}
	public static void stampSerial(Context context, String serial){
		Bundle params = new Bundle();
		params.putString(KEY_ACTION, ACTION_STAMP_SERIAL);
		if(serial != null){
			params.putString(KEY_SERIAL, serial);
		}
		startService(context,params);
	}
	/**
	 * Carries out a command given as a uri, such as must://command?action=INSTALL&path=/sdcard/a.mst,
	 * with the query parameters named by KEY_ACTION, KEY_PATH and KEY_SERIAL.
	 */
	public static void command(Context context, String uri){
		Uri command = Uri.parse(uri);
		String action = command.getQueryParameter(KEY_ACTION);
		String path = command.getQueryParameter(KEY_PATH);
		// Matching ignores case, so action=install works; an unknown or missing action sends
		// nothing.
		if(ACTION_INSTALL.equalsIgnoreCase(action)){
			install(context, path);
		}else if(ACTION_BUILD.equalsIgnoreCase(action)){
			build(context, path);
		}else if(ACTION_APPLY.equalsIgnoreCase(action)){
			apply(context, path);
		}else if(ACTION_TRY.equalsIgnoreCase(action)){
			evaluate(context, path);
		}else if(ACTION_STAMP_SERIAL.equalsIgnoreCase(action)){
			stampSerial(context, command.getQueryParameter(KEY_SERIAL));
		}else if(ACTION_REMOVE.equalsIgnoreCase(action)){
			// REMOVE carries only the action.
			Bundle params = new Bundle();
			params.putString(KEY_ACTION, ACTION_REMOVE);
			startService(context, params);
		}
	}
	/**
	 * Delivery goes through McContext.startServiceAsUser rather than Context.startService
	 * directly.
	 */
	private static void startService(Context context, Bundle params){
		Intent service = new Intent(INTENT_ACTION_MUST_SERVICE);
		service.putExtra(KEY_PARAMS, params);
		McContext.startServiceAsUser(context, service);
	}
}
