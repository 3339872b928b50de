/*
 * Declares a callback interface that receives an integer status through onStatusChanged.
 */
package com.quanotra.cell.device;

public interface MiIoListener {
	public void onStatusChanged(int status);
}
