/*
 * Status codes that McSocketIo passes to its listener.
 */
package com.quanotra.cell.device;

public class McIo {
	public static final int STATUS_CONNECTED        = 0x1001;
	public static final int STATUS_DISCONNECTED     = 0x1002;
	public static final int STATUS_FAILED_TO_CONNECT= 0x1003;
}
