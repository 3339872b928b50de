/*
 * Serves the remote barcode-reader binder interface by keeping a map from decoder name to decoder
 * instance and sending each call to the entry for a given name. When the name is null or empty,
 * most of these calls use the current decoder in mDecoder instead. The constructor registers a
 * broadcast receiver, detects the installed decoder, records it as current and puts it in the map.
 * If detection fails, it stops the bound service. Command, reset and trigger broadcasts become the
 * same open, close and command calls that binder clients use, and a missing map entry yields null,
 * false or no action.
 */
package com.quanotra.cell.device.bcr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;
import android.util.Log;

import com.quanotra.cell.Manifest;
import com.quanotra.cell.device.bcr.dci.DciCr8000;
import com.quanotra.cell.device.bcr.dci.DciMDI3100;
import com.quanotra.cell.device.bcr.dci.DciN5600;
import com.quanotra.cell.device.bcr.dci.DciOpticon;
import com.quanotra.cell.device.bcr.dci.DciPl4507;
import com.quanotra.cell.device.bcr.dci.DciSE4710;
import com.quanotra.cell.device.bcr.dci.DciZbar;
import com.quanotra.cell.device.bcr.dci.McDCI;
import com.quanotra.cell.device.bcr.dci.MiDCI;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.shell.McContext;
import com.quanotra.cell.shell.McLauncherProvider;
import com.quanotra.cell.system.McConfigurationId;
import com.quanotra.cell.util.McConvert;

import java.util.HashMap;

public class McRemoteBCR extends IRemoteBCR.Stub {

	private static final String TAG = McRemoteBCR.class.getSimpleName();
	private Context mContext;
    private String mDecoder;

	public static final String APPSOLUT_INTENT_ACTION_BIND_SERVICE = "com.must.service.bcr.BcrService";
	private McConfigurationId mConfigID = null;
    /**
     * Set to true when no BCR code is configured; only the constructor reads it.
     */
    private boolean enabledAutoDetectMode = false;
	/**
	 * Keyed by decoder name and filled by the constructor with the detected decoder and by open()
	 * for the names it recognises.
	 */
	private HashMap<String, MiDCI> mDciMap;

    public McRemoteBCR(Context context) {
    	mContext = context;
		registBroadcastReceiver(context);
	    mConfigID = new McConfigurationId(mContext);
	    
	    mDciMap = new HashMap<String, MiDCI>();
	    
	    McDCI dci = getInstalled();
	    String ConfigurationId = mConfigID.get();
        boolean hasBCR = mConfigID.hasBcr();

        String hasBcrConfig = mConfigID.getBcrCode();
        if( hasBcrConfig == null || hasBcrConfig.isEmpty() ) {
        	enabledAutoDetectMode = true;
        }

        // With a configured code, clearExceptID keeps that code and clears the others; in
        // auto-detect mode nothing is cleared.
        if( !enabledAutoDetectMode) {
        	// disable unsupport models from launcher
        	McBcrConfigurationId.clearExceptID( mConfigID.getBcrCode() );        		
        }

	    if (dci != null ) { // result
	    	mDecoder = dci.getDciName();
	    	Log.e(TAG, String.format("Installed Decoder is : %s", mDecoder));
		    // After a successful detection, a missing or empty configuration id or no BCR flag
		    // makes both the service and reader packages visible in the launcher again, undoing
		    // the hide done by getInstalled on failure.
		    if (ConfigurationId == null || ConfigurationId.isEmpty() || !hasBCR){
				String servicePackageName = mContext.getPackageName();
				String readerPackageName = "com.cell.bcr.reader";
				McLauncherProvider.showApp(mContext,servicePackageName);
				McLauncherProvider.showApp(mContext,readerPackageName);
		    }
	    	mDciMap.put(dci.getDciName(), (MiDCI)dci);
	    }
	    else { // no result
	    	Log.e(TAG, String.format("Installed Fail Decoder is : %s, Stop BCR Service", mDecoder));
	    	// The failure status is broadcast before the service is stopped through an explicit
	    	// intent resolved from the bind action.
	    	McBcrMessage.sendStatus(mContext, McBcrMessage.Status_DecoderDetectFailed);
	    	Intent bcrServiceIntent = new Intent(McContext.createExplicitFromImplicitIntent(mContext, new Intent(APPSOLUT_INTENT_ACTION_BIND_SERVICE)));	    	
	    	mContext.stopService(bcrServiceIntent);
	    }
    }    
        
	/**
	 * Makes at most two attempts, because cnt reaches 2 after two failures. It publishes
	 * persist.sys.bcr.support as 1 or 0, stores current_bcr on success and hides both launcher
	 * entries on failure, returning null unless the instance is ready.
	 */
	private McDCI getInstalled() {
		McDCI dci = null;
		Log.e(TAG, "Start to detect decoder.");
		int cnt=0;
	    do{
	    	dci = new McConfigurationId(mContext).getBcrInstance();
		    if(dci == null ||  !dci.isReady()) {
		    	cnt++;
		    }else {
		    	break;
		    }
	    }while( cnt < 2 );

	    if (dci != null && dci.isReady()) {
	    	SystemProperties.set("persist.sys.bcr.support", "1");
	    	McBcrSettings.setPreference(mContext, "current_bcr", dci.getDciName());
	    } else {
	    	SystemProperties.set("persist.sys.bcr.support", "0");
    		Log.e(TAG, "Hide BCR icon.");
    		String servicePackageName = mContext.getPackageName();
    		String readerPackageName = "com.cell.bcr.reader";
    		McLauncherProvider.hideApp(mContext,servicePackageName);
    		McLauncherProvider.hideApp(mContext,readerPackageName);    
    		// A non-null instance that never became ready is dropped, so callers only have to test
    		// for null.
    		dci = null;
	    }
	    return dci;
	}
	
		
	// ===========================================================
	// Method
	// ===========================================================
	
	private void registBroadcastReceiver(Context context) {
		IntentFilter filterSend = new IntentFilter();
		
		filterSend.addAction("com.cell.device.bcr");
		filterSend.addAction("com.cell.device.bcr.reset");
		filterSend.addAction("oem.android.bcr.ACTION_BCR_TRIGGER");
		// Only senders holding Manifest.permission.BCR can deliver these three actions to the
		// receiver.
		context.registerReceiver(bcrBroadcatReceiver, filterSend, Manifest.permission.BCR, null);
	}
	
	private BroadcastReceiver bcrBroadcatReceiver = new BroadcastReceiver() {
		public void onReceive(Context ctx, Intent intent) {
			if ( intent.getAction().equals("com.cell.device.bcr") ) {
				String act = intent.getStringExtra("key");
				if ( act != null && act.equals("Command") ) {
					// A named decoder missing from the map is opened first, while a missing or
					// empty name falls back to mDecoder. The Command extra then goes to that entry
					// only if one exists.
					String dcdName = intent.getStringExtra("Name");
					if (dcdName != null && !dcdName.isEmpty()) {
						if(mDciMap.get(dcdName) == null)
							open(dcdName);
					}
					else 
						dcdName = mDecoder;
					
					if(mDciMap.get(dcdName) != null)
						mDciMap.get(dcdName).command(intent.getStringExtra("Command"));
				}
			} else if ( intent.getAction().equals("com.cell.device.bcr.reset") ) {
				// Closes and then reopens the current decoder; since it is already in the map,
				// open() calls that instance's open().
				close(mDecoder);
				open(mDecoder);
			} else if ( intent.getAction().equals("oem.android.bcr.ACTION_BCR_TRIGGER") ) {
				// Goes through command(String), which can pick and open a decoder from the uri
				// when none is current.
				command("?scan=true");

			}
		}
	};

	@Override
	public String getCurDecoder() {
		return mDecoder;
	}
	
	/**
	 * A recognised name with no entry gets a new instance stored in the map, and an existing entry
	 * gets its open() called. An unrecognised name changes nothing. A null or empty name reruns
	 * detection, but its result goes neither into the map nor into mDecoder.
	 */
	@Override
	public void open(String dcdName) {
		
		if (dcdName != null && !dcdName.isEmpty()) {
			MiDCI bcr = null;

			if ((bcr = mDciMap.get(dcdName)) == null) {
				if(dcdName.equals("cr8000")) {					
					bcr = new DciCr8000(mContext);
				}else if(dcdName.equals("n5600")) {					
					bcr = new DciN5600(mContext);
				}else if(dcdName.equals("pl4507")) {					
					bcr = new DciPl4507(mContext);
				}else if(dcdName.equals("opticon")) {					
					bcr = new DciOpticon(mContext);
				}else if(dcdName.equals(DciMDI3100.NAME)) {					
					bcr = new DciMDI3100(mContext);
				}else if(dcdName.equals("zbar")) {					
					bcr = new DciZbar(mContext);
				}else if(dcdName.equals(DciSE4710.NAME)) {
					bcr = new DciSE4710(mContext);
				}	
				if (bcr != null) {
					mDciMap.put(dcdName, bcr);
				}
			} else {
				mDciMap.get(dcdName).open();
			}
		} 
		else {
			getInstalled();
		}
		
	}

	public void openProfile(String profile) {
	    openProfile(mDecoder, profile);
	}
	
	@Override
	public void openProfile(String dcdName, String profile) {
		if (dcdName == null || dcdName.isEmpty())
			dcdName = mDecoder;

		MiDCI dci = mDciMap.get(dcdName);
		if (dci != null)
			dci.openProfile(profile);
	}
	
	
	/**
	 * Unregisters the receiver first, then closes every entry; the entries stay in the map.
	 */
	public void close() {
		mContext.unregisterReceiver(bcrBroadcatReceiver);
		
		for (String key : mDciMap.keySet()) {
			mDciMap.get(key).close();
		}
	    try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void close(String dcdName) {
		// The instance's close() is reached only when that decoder reports ready.
		if (dcdName == null || dcdName.isEmpty())
			dcdName = mDecoder;
		
		if (dcdName != null && !dcdName.isEmpty()) {
			if (isReady(dcdName)) {
				mDciMap.get(dcdName).close();
			}
		    try {
				finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}		
	}
	
	/**
	 * Sends Status_NotReady both when no decoder is current and when the current one is not ready.
	 */
	public boolean isReady() {

		if (mDecoder == null || mDecoder.isEmpty()) {
			McBcrMessage.sendStatus(mContext, McBcrMessage.Status_NotReady);
			return false;
		}
		
		McConvert.toBoolean(get("must://bcr/bcr/power"));
		
		boolean bStatus = isReady(mDecoder);
	
		if (!bStatus )
			McBcrMessage.sendStatus(mContext, McBcrMessage.Status_NotReady);
		
		return bStatus;
	}
	
	@Override
	public boolean isReady(String dcdName) {
		if (dcdName == null || dcdName.isEmpty())
			dcdName = mDecoder;
		MiDCI dci = mDciMap.get(dcdName);
		return dci != null && dci.isReady();
	}
	
	public boolean isFWCorrect(String dcdName) {
		if (dcdName == null || dcdName.isEmpty())
            dcdName = mDecoder;

		MiDCI dci = mDciMap.get(dcdName);
		return dci != null && dci.isFWCorrect();
	}

	public boolean isJSCorrect(String dcdName) {
		if (dcdName == null || dcdName.isEmpty())
			dcdName = mDecoder;

		MiDCI dci = mDciMap.get(dcdName);
		return dci != null && dci.isJSCorrect();
	}

	@Override
	public boolean isScanning(String dcdName) {
		// Unlike its siblings, this method does not fall back to mDecoder, so a null or empty name
		// just looks up that key.
		MiDCI dci = mDciMap.get(dcdName);
		return dci != null && dci.isScanning();
	}
	
	public String get(String uri) {
		// With no current decoder, the decoder name parsed from the uri becomes current and is
		// opened before the lookup.
		if (mDecoder == null)
			setDecoder(uri);
		
		return get(mDecoder, uri);
	}
	@Override
	public String get(String dcdName, String uri) {
		
		if (dcdName == null || dcdName.isEmpty())
			dcdName = mDecoder;
		
		if (dcdName != null && !dcdName.isEmpty()) {
			// Returns null only when the map has no entry; an entry that is present but not ready
			// is still queried.
			if (!isReady(dcdName) && mDciMap.get(dcdName) == null)
				return null;
			
			return mDciMap.get(dcdName).get(uri);
		}
		
		return null;
		
	}
	
	public void set(String uri) {
		if (mDecoder == null)
			setDecoder(uri);
		set(mDecoder, uri);
	}
	@Override	
	public void set(String dcdName, String uri) {
		if (dcdName == null || dcdName.isEmpty())
			dcdName = mDecoder;
		
		if (dcdName != null && !dcdName.isEmpty()) {
			// set, save and command all reach only a decoder that reports ready; otherwise they
			// return silently.
			if (isReady(dcdName))
				mDciMap.get(dcdName).set(uri);
		}
	}
	
	/**
	 * mDecoder is overwritten even when the uri yields no name, and it is opened only when that
	 * name is non-empty.
	 */
	private void setDecoder(String uri) {
		McBcrUri bcrUri = new McBcrUri(uri);
		
		mDecoder = bcrUri.getDecoderName();
		
		if (mDecoder != null && !mDecoder.isEmpty()) {
			open(mDecoder);
		}
	}
	
	public void save() {
		save(mDecoder);
	}
	@Override
	public void save(String dcdName) {
		if (dcdName == null || dcdName.isEmpty())
			dcdName = mDecoder;
		
		if (dcdName != null && !dcdName.isEmpty()) {
			if (isReady(dcdName))
				mDciMap.get(dcdName).save();
		}
	}
	
	public void command(String uri) {
		if (mDecoder == null)
			setDecoder(uri);
		command(mDecoder, uri);
	}
	@Override
	public void command(String dcdName, String uri) {
		if (dcdName == null || dcdName.isEmpty())
			dcdName = mDecoder;
		
		if (dcdName != null && !dcdName.isEmpty()) {
			if (isReady(dcdName))
				mDciMap.get(dcdName).command(uri);
		}
	}
	
	public void setInverseColor() {
		if (mDecoder != null)
			mDciMap.get(mDecoder).enableInverseColor();
	}
	
	public void setBCRSleep(boolean enabledSleep) {
		// The sleep setting is forwarded only when the current decoder is cr8000.
		if ( mDecoder != null && !mDecoder.isEmpty() && mDecoder.equals("cr8000") ){
    		mDciMap.get(mDecoder).setBCRSleep(enabledSleep);
		}
	}
	
	public void stop() {	
        Log.d("BcrService", "McRemoteBCR Stop procedure");
		if (mDecoder != null && !mDecoder.isEmpty()){
            // The scan is terminated before the decoder itself is stopped.
            mDciMap.get(mDecoder).terminateScan();
            mDciMap.get(mDecoder).stop();
		}
	}
	
	public void setScreenOff(boolean isScreenOff) {
	    Log.d("BcrService", "McRemoteBCR setScreenOff");
	    if (mDecoder != null && !mDecoder.isEmpty()){
	        mDciMap.get(mDecoder).setScreenOff(isScreenOff);
	    }
	}
	
	@Override
	public String getCurrentIllumLevel(String dcdName){
		if (dcdName == null || dcdName.isEmpty())
			dcdName = mDecoder;
		
		MiDCI dci = mDciMap.get(dcdName);
		// Converts the numeric level to a string, or returns null when the map has no entry.
		return dci == null ? null : String.valueOf(dci.getCurrentIllumLevel());
	}

}
