/*
 * Wraps a bound connection to the remote reader service behind IRemoteBcr. The constructor starts
 * the service and schedules bindService one second later on mHandler. onServiceConnected then
 * opens the reader and registers a receiver for "com.cell.device.bcr" broadcasts, which it turns
 * into listener callbacks while listening. Remote calls are skipped when not bound and swallow
 * RemoteException, so get returns null and isReady and isScanning return false. On disconnect the
 * interface is dropped, 202 is reported and binding starts again.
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

import com.quanotra.cell.shell.McContext;
import com.quanotra.cell.utils.McConvert;

public class McBcrConnection implements ServiceConnection {

	private Context mContext;
	private IRemoteBcr mBCR;
	private boolean bListening = false;
	private MiBcrListener mBcrListener;

	private String uriCmd = "";
	private boolean bBound = false;
	private boolean bRegistered = false;
	/**
	 * A Handler built without a Looper uses the constructing thread's Looper, so this object has
	 * to be created on a thread that has one.
	 */
	private final Handler mHandler = new Handler();

	public McBcrConnection(Context context) {
		mContext = context;
		bind();
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The 204 status reaches the listener only if one is set and listening is on. open turns
		// listening on through registBroadcastReceiver.
		mBCR = IRemoteBcr.Stub.asInterface(service);
		open();
		if (mBcrListener != null && bListening) {
			mBcrListener.onStatusChanged(204);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// unbind cancels any pending delayed bind before bind schedules a new one, and bind
		// restarts the service because mBCR is now null.
		Log.e("McBcrConnection", "Service Disconnected");
		unbind();
		mBCR = null;
		if (mBcrListener != null && bListening) {
			mBcrListener.onStatusChanged(202);
		}
		bind();
	}

	public boolean bind() {
		boolean bounded = false;
		final Intent intent = new Intent("com.must.service.bcr.BcrService");
		intent.addFlags(16);

		// The service is started only when no interface is held. bind always returns true, and the
		// real outcome appears in bBound after the one-second delay.
		if (mBCR == null) {
			McContext.startService(mContext, intent);
		}

		// bind one second later
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bBound = mContext.bindService(intent, McBcrConnection.this, Context.BIND_AUTO_CREATE);
			}
		}, 1000);
		return true;
	}

	public void unbind() {
		// Cancels a pending delayed bind so that a late bindService cannot follow this unbind.
		mHandler.removeCallbacksAndMessages(null);
		if (bBound) {
			if (mContext != null)
				mContext.unbindService(this);
			bBound = false;
		}
		mBCR = null;
	}

	public boolean isBinded() {
		return (mBCR != null) ? true : false;
	}

	public void open() {
		try {
			if (mBCR != null) {
				mBCR.open();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		registBroadcastReceiver();
	}

	public void openProfile(String profileName) {
		try {
			if (mBCR != null) {
				mBCR.openProfile(profileName);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void openProfile(String decoderName, String profileName) {
		try {
			if (mBCR != null) {
				mBCR.openProfile(profileName);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the remote reader, then unbinds, unregisters the receiver and stops listening.
	 */
	public void close() {
		try {
			if (mBCR != null) {
				mBCR.close();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbind();
		unregistBroadcastReceiver();
	}

	public void setListener(MiBcrListener listener) {
		mBcrListener = listener;
	}

	public boolean isReady() {
		try {
			if (mBCR == null) {
				return false;
			} else {
				return mBCR.isReady();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public String get(String key) {
		if (mBCR != null) {
			try {
				return mBCR.get(key);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public int getInteger(String key) {
		return McConvert.toInt(get(key));
	}

	public boolean getBoolean(String key) {
		return McConvert.toBoolean(get(key));
	}

	public String get(String decoderName, String key) {
		if (mBCR != null && decoderName != null && !decoderName.isEmpty()) {
			try {
				return mBCR.get(key);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public int getInt(String decoderName, String key) {
		return McConvert.toInt(get(decoderName, key));
	}

	public boolean getBoolean(String decoderName, String key) {
		return McConvert.toBoolean(get(decoderName, key));
	}

	public void set(String uriSetting) {
		try {
			if (mBCR != null) {
				mBCR.set(uriSetting);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void save() {
		try {
			if (mBCR != null) {
				mBCR.save();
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

	public void scan(boolean enableScan) {
		// Goes through command rather than set.
		command(String.format("must://bcr?scan=%s", McConvert.toString(enableScan)));
	}

	public void setCustomizeScanKey(int keyCode, boolean enable) {
		String keyName = McConvert.toKeyName(keyCode);
		uriCmd = String.format("?customizekey=%s&value=%s", keyName, McConvert.toString(enable));
	}

	public void setIlluminationLevel(int Custom) {
		uriCmd = String.format("must://bcr/bcr?illumination_level=%s", McConvert.toString(Custom));

		try {
			if (mBCR != null) {
				mBCR.set(uriCmd);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public String getIlluminationLevel() {
		return null;
	}

	public void setContinuousIllumination(boolean Continuous) {
		uriCmd = String.format("must://bcr/bcr?read_illumination=%s", McConvert.toString(Continuous));

		try {
			if (mBCR != null) {
				mBCR.set(uriCmd);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void setDecodeTime(int HighAttemp, int MediumAttemp, int LowAttemp) {
		Log.d("Test", "HighAttemp: " + HighAttemp + ", MediumAttemp: " + MediumAttemp + ", LowAttemp: " + LowAttemp);

		uriCmd = String.format("must://bcr/bcr?decode_time=%d,%d,%d", HighAttemp, MediumAttemp, LowAttemp);

		set(uriCmd);
	}

	public void setExposureTime(int exposureTime) {
		Log.d("Test", "ExposureTime: " + exposureTime);

		uriCmd = String.format("must://bcr/bcr?exposure_time=%d", exposureTime);
		set(uriCmd);
	}

	public boolean isScanning() {
		try {
			if (mBCR == null) {
				return false;
			} else {
				return mBCR.isScanning();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void command(String commandText) {
		try {
			if (mBCR != null) {
				mBCR.command(commandText);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void startListening() {
		bListening = true;
	}

	public void stopListening() {
		bListening = false;
	}

	/**
	 * Runs on each open. bRegistered keeps unregistBroadcastReceiver from unregistering twice.
	 */
	private void registBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cell.device.bcr");
		mContext.registerReceiver(broadcastReceiver, filter);
		bRegistered = true;
		startListening();
	}

	private void unregistBroadcastReceiver() {
		if (bRegistered) {
			mContext.unregisterReceiver(broadcastReceiver);
			bRegistered = false;
		}
		stopListening();
	}

	/**
	 * Drops every broadcast unless listening is on and a listener is set, and ignores broadcasts
	 * whose "key" extra is "Command". Status 222 carries a McBarcodeValue under "Value" and is
	 * reported as its joined value, type and length. Any other status, including the default 220
	 * when the extra is missing, goes to onStatusChanged.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (bListening && mBcrListener != null) {
				String action = intent.getAction();
				if (action.equals("com.cell.device.bcr")) {
					if ("Command".equals(intent.getStringExtra("key"))) {
						return;
					}
					int status = intent.getIntExtra("Status", 220);
					if (status == 222) {
						McBarcodeValue data = (McBarcodeValue) intent.getSerializableExtra("Value");
						mBcrListener.onScanned(data.getValue(), data.getType(), data.length());
					} else {
						mBcrListener.onStatusChanged(status);
					}

				}
			}
		}
	};
}
