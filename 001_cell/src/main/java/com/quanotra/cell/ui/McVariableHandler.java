/*
 * A Handler subclass that only defines message codes: one for a changed variable and four prefixed
 * BCR.
 */
package com.quanotra.cell.ui;

import android.os.Handler;

public class McVariableHandler extends Handler {

	public final static int VARIABLE_CHANGED = 10001;

	public final static int BCR_STATUS_READY = 20001;

	public final static int BCR_READING = 20010;
	public final static int BCR_GOODREAD = 20011; 
	public final static int BCR_FAIL = 20012;		
	
}
