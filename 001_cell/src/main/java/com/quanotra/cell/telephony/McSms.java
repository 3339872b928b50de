/*
 * Listens for incoming SMS broadcasts, joins the bodies of all PDUs in one broadcast into a single
 * text, and hands it, with the sender of the first PDU, to the one listener set through
 * setListener. A static helper sends text through the default SmsManager. startListen must run
 * before stopListen, because unregistering a receiver that was never registered throws.
 */
package com.quanotra.cell.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

/**
 * Delivers received SMS text to one listener.
 */
public class McSms {
    private Context mContext;
    private MiMessageListener mListener;
    /**
     * The same receiver instance is used for both register and unregister, so the two calls match.
     */
    private SMSReceiver mReceiver = new SMSReceiver();

    public McSms(Context context) {
        mContext = context;
    }

    public void startListen() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        mContext.registerReceiver(mReceiver, filter);
    }

    public void stopListen() {
        mContext.unregisterReceiver(mReceiver);
    }

    public void setListener(MiMessageListener listener) {
        mListener = listener;
    }

    public class SMSReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The "pdus" extra holds one raw PDU per segment of the message.
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");
            StringBuilder message = new StringBuilder();
            SmsMessage shortMessage = SmsMessage.createFromPdu((byte[]) pdus[0]);
            String sender = shortMessage.getOriginatingAddress();

            // The loop starts again at the first PDU, so segments are joined in array order; for
            // example, "Hel" then "lo" give "Hello".
            for (Object pdu : pdus) {
                shortMessage = SmsMessage.createFromPdu((byte[])pdu);
                message.append(shortMessage.getDisplayMessageBody());
            }
            // With no listener set, the joined message is dropped.
            if (mListener != null) {
                mListener.onReceive(sender, message.toString());
            }
        }
    }

    public static void send(String phoneNumber, String message) {
        // The null arguments give no sent or delivery callbacks and leave the service center to
        // the default.
        SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, null, null);
    }
}
