/*
 * Delivers the barcode reader's broadcasts to one MiBcrListener without binding to the reader
 * service. start registers the receiver, which only accepts senders holding
 * Manifest.permission.BCR, and stop unregisters it. Dispatch matches McBcrConnection's receiver,
 * except that there is no listening flag.
 */
package com.quanotra.cell.device.bcr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quanotra.cell.Manifest;

public class McBcrListener {
    private Context mContext;

    private MiBcrListener mBcrListener;

    public McBcrListener(Context context) {
        mContext = context;
    }

    private void registBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(McBcrMessage.BCR_INTENT);
        mContext.registerReceiver(broadcastReceiver, filter, Manifest.permission.BCR, null);
    }

    private void unregistBroadcastReceiver() {
        // Android throws IllegalArgumentException for a receiver that is not registered, so stop
        // without an earlier start, or a second stop, only prints the stack trace.
        try {
            mContext.unregisterReceiver(broadcastReceiver);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    public void start(){
        registBroadcastReceiver();
    }

    public void stop(){
        unregistBroadcastReceiver();
    }
    
    public void setListener(MiBcrListener bcrListener) {
        mBcrListener = bcrListener;
    }
    
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for every matching broadcast while registered and a listener is set; command
            // echoes, whose Key extra equals Key_Command, are skipped.
            if(mBcrListener != null) {
                if (intent.getAction().equals(McBcrMessage.BCR_INTENT)) {
                    String key = intent.getStringExtra(McBcrMessage.Key);
                    if(McBcrMessage.Key_Command.equals(key)){
                        return;
                    }
                    // A broadcast without a status extra counts as Status_Ready and goes to
                    // onStatusChanged.
                    int status = intent.getIntExtra(McBcrMessage.Key_Status, McBcrMessage.Status_Ready);
                    switch (status) {
                        case McBcrMessage.Status_Scanned:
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
