/*
 * An image that stays hidden until the barcode reader broadcasts a Status of reading, and is
 * hidden again when the reader reports a scan or a stopped scan. Broadcasts on the
 * "com.cell.device.bcr" action are delivered only from senders that hold the BCR permission. The
 * receiver is registered in the constructor and again on attach if a detach removed it, with
 * mReceiverRegistered keeping each registration paired with one unregister.
 */
package com.quanotra.cell.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import com.quanotra.cell.Manifest;
import com.quanotra.cell.device.bcr.McBcrMessage;

public class McBcrIlluminator extends McImage {
	private Context mContext;
	private boolean mReceiverRegistered;
	
	public McBcrIlluminator(Context context) {
		super(context);
		mContext = context;
		
		registBroadcastReceiver(context);
		// The image starts hidden until the reader reports that it is reading.
		getView().setVisibility(View.INVISIBLE);
	}
	
	private void registBroadcastReceiver(Context context) {
		IntentFilter filterSend =  new IntentFilter();
	    filterSend.addAction("com.cell.device.bcr");
	    // The permission argument limits delivery to broadcasters that hold it; the null handler
	    // runs onReceive on the main thread.
	    context.registerReceiver(bcrBroadcatReceiver, filterSend, Manifest.permission.BCR, null);
	    mReceiverRegistered = true;
	}
	 
	// shows the illuminator only while the reader reports status 3
	private BroadcastReceiver bcrBroadcatReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.cell.device.bcr")) {
				String key = intent.getStringExtra("key");
				// Broadcasts with any other key are ignored.
				if (key.equals("Status")) {
					// When the extra is missing, the default Status_Ready matches no case, so
					// visibility stays as it is.
					int	status = intent.getIntExtra("Status", McBcrMessage.Status_Ready);
					switch(status) {
						case McBcrMessage.Status_Reading:
							getView().setVisibility(View.VISIBLE);
							break;
						case McBcrMessage.Status_Scanned:
						case McBcrMessage.Status_ScanStopped:
							getView().setVisibility(View.INVISIBLE);
							break;	
					}
				}
			} 
		}
	};
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// After a detach has unregistered the receiver, reattaching registers it again.
		if (!mReceiverRegistered) {
			registBroadcastReceiver(mContext);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Pairs with the registration in the constructor or on attach; a view that is never
		// attached keeps its receiver registered.
		if (mReceiverRegistered) {
			mContext.unregisterReceiver(bcrBroadcatReceiver);
			mReceiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}
	
}
