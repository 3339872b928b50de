/*
 * Starts and binds the service named by INTENT_ACTION_MUST_SERVICE, passing a key extra, and
 * forwards string queries to it once bound. The constructor opens the connection at once;
 * onServiceConnected stores the binder interface and then calls the subclass's onConnected, so
 * query works from that callback on until disconnection or close.
 */
package com.quanotra.cell.must;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.quanotra.cell.shell.McContext;

public abstract class McMustConnection implements ServiceConnection {
	private static String TAG = McMustConnection.class.getSimpleName();

	public static String KEY_CERT_KEY = "cert_key";

	private MiRemoteMust mMust;
	private Context mContext;
	public McMustConnection(Context context, byte[] key){
		// Must be assigned before open, which uses mContext.
		mContext = context;
		open(null, key);
	}
//	 Called when a connection to the MUST service has been established
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		mMust = MiRemoteMust.Stub.asInterface(service);
		onConnected();
		Log.e(TAG, "Service connected");
	}
	 //The MUST service has disconnected.
	@Override
	public void onServiceDisconnected(ComponentName className) {
		Log.e(TAG, "Service Disconnected");
		mMust = null;
	}
	public boolean open(String uri, byte[] key){
		boolean isBounded = false;
		// When already connected nothing is started and false is returned.
		if(mMust==null){
			Intent intent = new Intent(McMustCommand.INTENT_ACTION_MUST_SERVICE);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.putExtra(KEY_CERT_KEY, key);
			// Android 5 and later take only explicit service intents: name the service of the action.
			Intent explicit = McContext.createExplicitFromImplicitIntent(mContext, intent);
			if(explicit!=null)
				intent = explicit;
			mContext.startService(intent);
			isBounded = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		}
		return isBounded;
	}
	public boolean isReady(){
		return (mMust==null)?false:true;
	}
	public String query(String uri){
		try{
			// Returns null while not bound and also when the remote call throws.
			if(mMust==null)
				return null;
			return mMust.query(uri);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	public void close(){
		// Unbinds only while connected; clearing mMust lets a later open bind again.
		if(mMust!=null){
			if(mContext!=null)
				mContext.unbindService(this);
			mMust = null;
		}
	}
	public abstract void onConnected();
}
