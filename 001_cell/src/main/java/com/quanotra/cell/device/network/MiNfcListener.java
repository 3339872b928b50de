package com.quanotra.cell.device.network;

import android.nfc.Tag;

/**
 * Listener for mi nfc listener.
 * 
 */
public interface MiNfcListener
{
	/**
	 * NFC discoverd
	 * 
	 * @param nTag the tag
	 */
	void onNfcDiscoverd(Tag nTag);
}
