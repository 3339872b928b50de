/*
 * Wraps a bound Android service that drives a barcode reader, sending calls through the IRemoteBCR
 * interface and passing the reader's broadcasts on to one MiBcrListener. The constructor starts
 * the service and schedules a bind one second later. onServiceConnected then stores the interface,
 * opens the current decoder and registers the broadcast receiver, which also turns listening on.
 * Most calls come in pairs: the form without a decoder name asks the service for its current
 * decoder and hands off to the named form. Every call does nothing, or returns false or null,
 * while mBCR is null or when a RemoteException is caught, and a lost connection clears the
 * interface and starts a new bind.
 */
package com.quanotra.cell.device.bcr;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.quanotra.cell.Manifest;
import com.quanotra.cell.shell.McContext;
import com.quanotra.cell.util.McConvert;

public class McBcrConnection implements ServiceConnection {
    /**
     * Remote reader interface, null before the first connect, after unbind and after a disconnect;
     * every call below checks it before use.
     */
    private IRemoteBCR mBCR;
    private Context mContext;
    /**
     * Gates delivery to the listener, both in the receiver and in the connection callbacks;
     * registering the receiver sets it and unregistering clears it, as do startListening and
     * stopListening.
     */
    private boolean bListening = false;
    /**
     * Lets the receiver be registered and unregistered only once each, however often open and
     * close run.
     */
    private boolean bRegistered = false;
    /**
     * Result of the delayed bindService call; unbind calls unbindService only while it is true.
     */
    private boolean bBound = false;
    /**
     * Created on the constructing thread's looper, so the delayed bind runs on that thread; unbind
     * drops any bind still pending here.
     */
    private final Handler mHandler = new Handler();
    /**
     * Holds the last setting URI built by the setters below; command(String) takes a parameter of
     * the same name instead of reading this.
     */
    private String uriCmd = "";

    private MiBcrListener mBcrListener;

    public McBcrConnection(Context context) {
        mContext = context;
        bind();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mBCR = IRemoteBCR.Stub.asInterface(service);
        // open() registers the receiver and sets bListening, so a listener that is already set
        // gets the connected status below; if fetching the current decoder throws, neither
        // happens.
        open();
        if (mBcrListener != null && bListening) {
            mBcrListener.onStatusChanged(McBcrMessage.Status_ServiceConnected);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.e("McBcrConnection", "Service Disconnected");
        // unbind also cancels any pending bind; the receiver stays registered and bListening
        // unchanged, so the disconnect status still reaches the listener.
        unbind();
        mBCR = null;
        if (mBcrListener != null && bListening) {
            mBcrListener.onStatusChanged(McBcrMessage.Status_ServiceDisconnected);
        }
        // Reconnects: with mBCR now null, bind starts the service again before scheduling the next
        // bind.
        bind();
    }

    /**
     * Returns true at once; whether binding worked shows only later, in bBound and in
     * onServiceConnected.
     */
    public boolean bind() {
        boolean bounded = false;
        final Intent serviceIntent = new Intent("com.must.service.bcr.BcrService");
        serviceIntent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        final Intent explicitIntent = new Intent(McContext.createExplicitFromImplicitIntent(mContext, serviceIntent));
        // The service is started only while no interface is held; a call while connected just
        // schedules another bind.
        if(mBCR == null){
            McContext.startService(mContext, explicitIntent);
        }
        // Bind after a short delay so the started service has time to come up
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bBound = mContext.bindService(explicitIntent, McBcrConnection.this, Context.BIND_AUTO_CREATE);
            }
        }, 1000);
        return true;
    }

    public void unbind() {
        // Removing every pending message first keeps a scheduled bind from firing after the
        // connection has been released.
        mHandler.removeCallbacksAndMessages(null);
        if (bBound) {
            if (mContext != null) {
                mContext.unbindService(this);
            }
            bBound = false;
        }
        mBCR = null;
    }

    /**
     * True from onServiceConnected until unbind or a disconnect; bBound is not consulted.
     */
    public boolean isBinded() {
        if(mBCR != null){
            return true;
        }
        return false;
    }
    
    public void open() {
        try {
            if (mBCR != null) {
                open(mBCR.getCurDecoder());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The receiver is registered even when mBCR is null or the remote open threw, and registering
     * turns listening on.
     */
    public void open(String decoderName) {
        try {
            if (mBCR != null) {
                mBCR.open(decoderName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        registBroadcastReceiver();
    }

    public void openProfile(String profileName) {
        try {
            if (mBCR != null) {
            	openProfile(mBCR.getCurDecoder(), profileName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Open + load profile
     */
    public void openProfile(String decoderName, String profileName) {
        try {
            if (mBCR != null) {
                mBCR.openProfile(decoderName, profileName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the receiver through close(String), then releases the binding; with mBCR already
     * null only the unbind runs.
     */
    public void close() {
        try {
            if (mBCR != null) {
                close(mBCR.getCurDecoder());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        unbind();
    }
    
    public void setListener(MiBcrListener listener) {
        mBcrListener = listener;
    }
    
    /**
     * Stops broadcast delivery by unregistering the receiver, which also clears bListening.
     */
    public void close(String decoderName) {
        unregistBroadcastReceiver();
    }

    /**
     * Resolves the current decoder and hands off; false when unbound or when a remote call throws.
     */
    public boolean isReady() {
       try {
            if(mBCR != null){
                return isReady(mBCR.getCurDecoder());
            }else{
                return false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isReady(String decoderName) {
        try {
            if(mBCR != null){
                return mBCR.isReady(decoderName);
            }else{
                return false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String get(String key){
        try {
            if(mBCR != null){
                return get(mBCR.getCurDecoder(), key);
            }else{
                return null;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getInteger(String key){
        return McConvert.toInt(get(key));
    }

    public boolean getBoolean(String key){
        return McConvert.toBoolean(get(key));
    }

    /**
     * Returns null without a remote call when unbound or when the decoder name is null or empty,
     * and also when the call throws RemoteException.
     */
    public String get(String decoderName, String key) {
        if(mBCR != null && decoderName != null && !decoderName.isEmpty()){
            try {
                return mBCR.get(decoderName, key);
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }

    public int getInt(String decoderName, String key){
        return McConvert.toInt(get(decoderName, key));
    }

    public boolean getBoolean(String decoderName, String key){
        return McConvert.toBoolean(get(decoderName, key));
    }

    public void set(String uriSetting) {
        try {
            if (mBCR != null) {
                set(mBCR.getCurDecoder(), uriSetting);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void set(String decoderName, String uriSetting) {
        try {
            if (mBCR != null) {
                mBCR.set(decoderName, uriSetting);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void save() {
        try {
            if (mBCR != null) {
                save(mBCR.getCurDecoder());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void save(String decoderName) {
        try {
            if (mBCR != null) {
                mBCR.save(decoderName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void startScan() {
        scan(true);
    }

    public void stopScan() {
        scan(false);
    }

    /**
     * Sent to the current decoder as a command, not as a setting, with the flag rendered by
     * McConvert.toString.
     */
    public void scan(boolean bScan) {
        command(String.format("must://bcr?scan=%s", McConvert.toString(bScan)));
    }
    
    public void setCustomizeScanKey(int number, boolean enabled) {
    	String strKey = McConvert.toKeyName(number);
    	uriCmd = String.format("?customizekey=%s&value=%s", strKey, McConvert.toString(enabled));
    }
    
    /**
     * Builds the URI into uriCmd and applies it as a setting on the current decoder; nothing is
     * sent while unbound.
     */
    public void setIlluminationLevel(int level) {
    	uriCmd = String.format("must://bcr/bcr?illumination_level=%s", McConvert.toString(level));
    	try {
            if (mBCR != null)
            set(mBCR.getCurDecoder(), uriCmd);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Null when unbound or when either remote call throws.
     */
    public String getIlluminationLevel() {
    	try {
    		if (mBCR == null) {
    			return null;
    		}
    		return mBCR.getCurrentIllumLevel(mBCR.getCurDecoder());
    	} catch (RemoteException e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
    public void setContinuousIllumination(boolean Continuous) {
    	uriCmd = String.format("must://bcr/bcr?read_illumination=%s", McConvert.toString(Continuous));
    	try {
            if (mBCR != null)
            set(mBCR.getCurDecoder(), uriCmd);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public void setDecodeTime(int HighAttemp, int MediumAttemp, int LowAttemp) {
    	Log.d("Test", "HighAttemp: " + HighAttemp +
    			", MediumAttemp: " + MediumAttemp +
    			", LowAttemp: " + LowAttemp);
    	uriCmd = String.format("must://bcr/bcr?decode_time=%d,%d,%d", HighAttemp, MediumAttemp, LowAttemp);
    	try {
            if (mBCR != null)
            set(mBCR.getCurDecoder(), uriCmd);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public void setExposureTime(int exposureTime) {
    	Log.d("Test", "ExposureTime: " + exposureTime);
    	uriCmd = String.format("must://bcr/bcr?exposure_time=%d", exposureTime);
    	try {
            if (mBCR != null)
            set(mBCR.getCurDecoder(), uriCmd);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isScanning() {
        try {
            if(mBCR != null){
                return isScanning(mBCR.getCurDecoder());
            }else{
                return false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isScanning(String decoderName) {
        try {
            if (mBCR != null) {
                return mBCR.isScanning(decoderName);
            }else{
                return false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * The parameter shadows the uriCmd field, which is neither read nor changed here.
     */
    public void command(String uriCmd) {
        try {
            if (mBCR != null) {
                command(mBCR.getCurDecoder(), uriCmd);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public void command(String decoderName, String uriCmd) {
        try {
            if (mBCR != null) {
                mBCR.command(decoderName, uriCmd);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only toggles delivery; the receiver stays registered, and broadcasts that arrive while
     * listening is off are dropped.
     */
    public void startListening() {
        bListening = true;
    }

    public void stopListening(){
        bListening = false;
    }

    private void registBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(McBcrMessage.BCR_INTENT);
        // The guard avoids a second registration when open runs again, as on every reconnect. Only
        // senders holding Manifest.permission.BCR reach the receiver, and the null handler makes
        // onReceive run on the main thread.
        if (!bRegistered)
            mContext.registerReceiver(broadcastReceiver, filter, Manifest.permission.BCR, null);
        bRegistered = true;
        // Listening is turned on even when the receiver was already registered.
        startListening();
    }
    
    private void unregistBroadcastReceiver() {
    	// unregisterReceiver throws IllegalArgumentException for a receiver that is not
    	// registered, so the flag guards the call.
    	if (bRegistered) {
    		mContext.unregisterReceiver(broadcastReceiver);
    	}
    	bRegistered = false;
    	stopListening();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops broadcasts while not listening or without a listener, and drops those whose
            // Key extra equals Key_Command.
            if(bListening && mBcrListener != null) {
                if (intent.getAction().equals(McBcrMessage.BCR_INTENT)) {
                    String key = intent.getStringExtra(McBcrMessage.Key);
                    if(McBcrMessage.Key_Command.equals(key)){
                        return;
                    }
                    // A broadcast without a status extra counts as Status_Ready and so is reported
                    // through onStatusChanged.
                    int status = intent.getIntExtra(McBcrMessage.Key_Status, McBcrMessage.Status_Ready);
                    switch (status) {
                        case McBcrMessage.Status_Scanned:
                            // The scanned barcode arrives as a serialized McBarcodeValue, split
                            // into value, type and length for the listener.
                            McBarcodeValue data = (McBarcodeValue) intent.getSerializableExtra(McBcrMessage.Key_Value);
                            mBcrListener.onScanned(data.getValue(), data.getType(), data.length());
                            break;
                        default:
                            mBcrListener.onStatusChanged(status);
                            break;
                    }
                }
            }
        }
    };
}
