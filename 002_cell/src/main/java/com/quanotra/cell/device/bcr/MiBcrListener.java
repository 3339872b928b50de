/*
 * Callback for scan results with their barcode type and length, and for status changes.
 */
package com.quanotra.cell.device.bcr;

import com.quanotra.cell.device.bcr.utility.BARCODE;

public interface MiBcrListener {
	void onScanned(String data, BARCODE.TYPE type, int length);
	void onStatusChanged(int status);
}
