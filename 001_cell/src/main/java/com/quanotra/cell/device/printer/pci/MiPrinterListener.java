package com.quanotra.cell.device.printer.pci;

/**
 * Listener for mi printer listener.
 * 
 */
public interface MiPrinterListener
{
	/**
	 * McPci reuses this value for its connected status.
	 */
	public static final int STATUS_CONNECTED = 0x1001;

	/**
	 * Printer status has changed.
	 * 
	 * @param status the device status
	 */
	void onStatusChanged(int status);
}
