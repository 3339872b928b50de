/*
 * Callback that receives a sender's number and the joined SMS text.
 */
package com.quanotra.cell.telephony;

public interface MiMessageListener {
    public void onReceive(String phone, String message);
}
